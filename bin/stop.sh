#!/usr/bin/env bash
# Stops the T809 server over RMI (the address is in ../tmp/T809.dat, written at start).
cd "$(dirname "$0")"
exec java -DLOG_DIR=T809 -Dlog4j.configuration=file:../config/T809/log4j.properties \
	-cp "../002_T809/target/002_T809-1.0.0.jar:../002_T809/target/lib/*" \
	cn.com.allevel.vms.common.shutdown.ShutDownClient

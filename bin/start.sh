#!/usr/bin/env bash
# Starts the T809 server; run from bin/ (the config and tmp folders are ../config and ../tmp).
cd "$(dirname "$0")"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED -Ddubbo.application.qos.enable=false -DLOG_DIR=T809 \
	-DDUBBO_IP_TO_BIND="$(hostname)" -DDUBBO_IP_TO_REGISTRY="$(hostname)" -Djava.rmi.server.hostname=127.0.0.1 \
	-Dlog4j.configuration=file:../config/T809/log4j.properties \
	-cp "../002_T809/target/002_T809-1.0.0.jar:../002_T809/target/lib/*" \
	cn.com.allevel.vms.protocols.tcp.T809.server.T809_Server ../config/T809/ server.xml

#!/usr/bin/env bash
# Starts the stand-ins of the other servers (stubs/services): a real ZooKeeper on 127.0.0.1 and the
# Dubbo providers, with ../config/stubs/stubs.properties; run from bin/, stop with Ctrl-C or kill.
cd "$(dirname "$0")"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED \
	-Ddubbo.application.qos.enable=false -DDUBBO_IP_TO_BIND="$(hostname)" -DDUBBO_IP_TO_REGISTRY="$(hostname)" \
	-cp "../stubs/services/target/services-stub-1.0.0.jar:../stubs/services/target/lib/*" \
	cn.com.allevel.vms.stubs.StubsMain "$@"

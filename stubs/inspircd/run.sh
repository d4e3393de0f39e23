#!/usr/bin/env bash
# Starts or stops the stand-in IRC server (InspIRCd 3, stubs/inspircd/inspircd.conf) on
# 127.0.0.1:6667. Usage: run.sh start|stop [RUNTIME_DIR]   (default /tmp/jalreno-ircd)
set -e
CONF="$(cd "$(dirname "$0")" && pwd)/inspircd.conf"
export IRCD_DIR="$(mkdir -p "${2:-/tmp/jalreno-ircd}" && cd "${2:-/tmp/jalreno-ircd}" && pwd)"
PID="$IRCD_DIR/inspircd.pid"
case "$1" in
start)
	[ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null && { echo "inspircd already running"; exit 0; }
	echo "Servidor IRC local" > "$IRCD_DIR/inspircd.motd"
	inspircd --config="$CONF" --runasroot > "$IRCD_DIR/start.log" 2>&1 || { cat "$IRCD_DIR/start.log"; exit 1; }
	for i in $(seq 50); do
		(exec 3<>/dev/tcp/127.0.0.1/6667) 2>/dev/null && { echo "inspircd on 127.0.0.1:6667 (pid $(cat "$PID"))"; exit 0; }
		sleep 0.2
	done
	echo "inspircd did not start:"; cat "$IRCD_DIR/start.log"; exit 1 ;;
stop)
	P=$(cat "$PID" 2>/dev/null || true)
	[ -n "$P" ] && kill "$P" 2>/dev/null && while kill -0 "$P" 2>/dev/null; do sleep 0.1; done
	rm -f "$PID" ;;
*)
	echo "usage: $0 start|stop [RUNTIME_DIR]"; exit 2 ;;
esac

#!/bin/sh
# Starts the backend stand-in (stubs/backend): stand-in for the remote backend the clients call.
# Usage: stubs/backend/run.sh [--port 8090] [--data DIR] [--tls] [--token-ttl SECONDS]
#   --tls  serve HTTPS with a self-signed localhost key kept in DIR/backend-stub.p12 (made on first use)
# Builds the jar first if it is missing.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jar="$here/target/backend-stub.jar"
[ -f "$jar" ] || (cd "$here/../.." && mvn -B -q -pl stubs/backend package -DskipTests)
port=8090; data="$here/target/backend-data"; tls=""; ttl=0
while [ $# -gt 0 ]; do
  case "$1" in
    --port) port=$2; shift 2;;
    --data) data=$2; shift 2;;
    --token-ttl) ttl=$2; shift 2;;
    --tls) tls=1; shift;;
    *) echo "unknown option $1" >&2; exit 2;;
  esac
done
mkdir -p "$data"
set -- --port "$port" --data "$data" --token-ttl "$ttl"
if [ -n "$tls" ]; then
  ks="$data/backend-stub.p12"
  [ -f "$ks" ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
      -dname CN=localhost -ext SAN=dns:localhost -storetype PKCS12 -keystore "$ks" \
      -storepass changeit -keypass changeit >/dev/null
  set -- "$@" --tls "$ks" --tls-password changeit
fi
exec java -jar "$jar" "$@"

#!/usr/bin/env bash
# Build step: makes the TLS certificate of the stand-in servers in stubs/ (server.example and this
# machine) and a trust store holding it, which the tests and the start give the JVM
# (javax.net.ssl.trustStore). Made once per build directory.
set -euo pipefail
dir=${1:?target dir}/stub-cert
[ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=server.example -ext SAN=dns:server.example,dns:gateway.example,dns:api.weixin.qq.com,dns:localhost,ip:127.0.0.1 \
  -keystore "$dir/server.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$dir/server.jks" -storepass changeit -file "$dir/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$dir/server.crt" \
  -keystore "$dir/truststore.jks" -storepass changeit >/dev/null 2>&1

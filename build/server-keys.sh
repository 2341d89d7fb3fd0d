#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate for the hosts in stubs/hosts, and a trust
# store holding it for the JVM that runs the app (-Djavax.net.ssl.trustStore).
# Argument: the folder to write keystore.p12 and truststore.p12 into.
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver -ext "SAN=$san" -noprompt
keytool -exportcert -keystore "$dir/keystore.p12" -storepass changeit -alias server -file "$dir/server.cer"
keytool -importcert -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit -alias server \
    -file "$dir/server.cer" -noprompt

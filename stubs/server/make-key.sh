#!/usr/bin/env bash
# Stand-in server: makes its HTTPS key (self-signed, for the host names in stubs/hosts.txt) at
# build time, once per build directory. Tests trust it through javax.net.ssl.trustStore.
set -euo pipefail
store=$1
[ -f "$store" ] && exit 0
mkdir -p "$(dirname "$store")"
hosts=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/../hosts.txt")
keytool -genkeypair -keystore "$store" -storetype PKCS12 -storepass stubpass -keypass stubpass \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" -ext "SAN=$hosts" >/dev/null

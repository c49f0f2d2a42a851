#!/bin/bash
# Makes, once, the certificate the backend replacement serves https with, and
# the trust store the app's clients check it against (keytool only).
set -euo pipefail
D=target/tls
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext "SAN=dns:localhost,ip:127.0.0.1,dns:api.example,dns:api.shop-mall.example,dns:api.shop.example,dns:graph.qq.com,dns:images.example,dns:www.app-server.example,dns:www.mall.example,dns:www.shop-api.example,dns:www.shop.example" -storetype PKCS12 \
  -keystore "$D/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$D/server.cer" -storetype PKCS12 \
  -keystore "$D/truststore.p12" -storepass changeit >/dev/null 2>&1

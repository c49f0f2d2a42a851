#!/bin/bash
# Makes the certificate the backend replacement serves https with, and the trust
# store the app's clients check it against (keytool only); again when this script
# is newer, so a changed host list takes effect.
set -euo pipefail
D=target/tls
[ "$D/truststore.p12" -nt "$0" ] && exit 0
rm -rf "$D" && mkdir -p "$D"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext "SAN=dns:localhost,ip:127.0.0.1,dns:api.example,dns:api.shop-mall.example,dns:api.shop.example,dns:demo-bos.bj.bcebos.com,dns:example-bucket.bj.bcebos.com,dns:graph.qq.com,dns:images.example,dns:scsj-v2-bos.bj.bcebos.com,dns:shop-api.example,dns:shop.example,dns:t.app-host.example,dns:t.mall.example,dns:t.shop.example,dns:www.api-host.example,dns:www.api.example,dns:www.app-host.example,dns:www.app-server.example,dns:www.app.example,dns:www.carshop.example,dns:www.mall-api.example,dns:www.mall-pay.example,dns:www.mall-server.example,dns:www.mall-service.example,dns:www.mall.example,dns:www.mallserver.example,dns:www.shop-api.example,dns:www.shop-server.example,dns:www.shop.example,dns:www.shopapp.example" -storetype PKCS12 \
  -keystore "$D/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$D/server.cer" -storetype PKCS12 \
  -keystore "$D/truststore.p12" -storepass changeit >/dev/null 2>&1

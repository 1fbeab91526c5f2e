#!/usr/bin/env bash
# Maven's generate-test-resources step: lets the tests' JVM reach the local replacement server (stubs/java/stubs/server)
# at the app's own host names. Writes into <dir>: hosts (every name -> 127.0.0.1, for -Djdk.net.hosts.file),
# server.p12 (a keytool certificate with every name in its SAN, for the server's https) and trust.p12 (for
# -Djavax.net.ssl.trustStore), password changeit. Remade only when the list of names changes.
set -euo pipefail
keytool=$1 dir=$2 pass=changeit
# the app's hosts (grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java), NetUrl's, and Qiniu's zone, upload and log hosts
hosts="api.craftsman.example api.example api.invoice-shop.example api.server.example api.shop.example api.unicorn.example
app.example test.app-host.example test.service.example www.api-host.example www.api-server.example www.api.example
www.app-server.example www.app-service.example www.app.example www.appserver.example www.beauty-api.example
www.beauty-service.example www.booking-api.example www.booking-service.example www.coupon-shop.example www.fenronix.com
www.jobs-portal.example www.payapp.example www.salon-booking.example www.salon.example www.salonbooking.example
www.service.example www.shop-api.example www.shop.example www.studio-api.example www.studio-app.example
www.unicorn-host.example www.unicorn.example www.vendor.example www.salon-app.example test.salon-app.example
uc.qbox.me uplog.qbox.me upload.qbox.me up.qbox.me upload.qiniup.com up.qiniup.com upload-jjh.qiniup.com up-jjh.qiniup.com
upload-xs.qiniup.com up-xs.qiniup.com upload-z1.qiniup.com up-z1.qiniup.com upload-z1.qbox.me up-z1.qbox.me
upload-z2.qiniup.com up-z2.qiniup.com upload-dg.qiniup.com up-dg.qiniup.com upload-fs.qiniup.com up-fs.qiniup.com
upload-z2.qbox.me up-z2.qbox.me upload-na0.qiniup.com up-na0.qiniup.com upload-na0.qbox.me up-na0.qbox.me
upload-as0.qiniup.com up-as0.qiniup.com upload-as0.qbox.me up-as0.qbox.me"
mkdir -p "$dir"
names=$(echo $hosts)
if [ "$(cat "$dir/names" 2>/dev/null)" != "$names" ] || [ ! -s "$dir/server.p12" ] || [ ! -s "$dir/trust.p12" ]; then
  rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.crt"
  san=$(for h in $names; do printf 'dns:%s,' "$h"; done)
  "$keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.salon-app.example" \
    -ext "SAN=${san%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
  "$keytool" -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt"
  "$keytool" -importcert -noprompt -alias server -file "$dir/server.crt" -keystore "$dir/trust.p12" -storetype PKCS12 -storepass "$pass"
  echo "$names" > "$dir/names"
fi
for h in $names; do printf '127.0.0.1 %s\n' "$h"; done > "$dir/hosts"

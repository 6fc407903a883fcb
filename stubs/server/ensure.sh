#!/bin/bash
# Starts the stand-in server (stubs/server/StandInServer.java) for the sites the app reads, unless
# something already listens on 127.0.0.1:443. Its key store (keystore.p12) is kept in git, so all
# checkouts share one key; it is made again only if missing.
# Idempotent. Log: target/standin.log.
set -e
cd "$(dirname "$0")/../.."
D=stubs/server
if [ ! -f $D/keystore.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=www.juegosonce.es" \
    -ext "SAN=dns:www.juegosonce.es,dns:goo.gl,dns:docs.google.com,dns:onedrive.live.com,dns:www.dropbox.com,dns:bitbucket.org" \
    -storetype PKCS12 -keystore $D/keystore.p12 -storepass changeit -keypass changeit
fi
listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if ! listening; then
  mkdir -p target
  nohup java $D/StandInServer.java $D < /dev/null > target/standin.log 2>&1 &
  for i in $(seq 1 60); do
    listening && break
    sleep 0.5
  done
  listening || { echo "stand-in server did not start, see target/standin.log" >&2; exit 1; }
fi

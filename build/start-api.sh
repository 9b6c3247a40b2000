#!/usr/bin/env bash
# Starts the API stand-in (stubs/api_server.py) over HTTPS on 127.0.0.1:443 in the background, logging
# to target/api_server.log, and waits until it answers. Does nothing when it already answers.
# Its certificate (target/tls/api.pem, for the host names that the app's URLs use and 127.0.0.1) is made
# here, with the trust store that the tests' JVM reads (target/tls/trust.p12, see the pom's argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
url='https://127.0.0.1/api/?key=android&v=beta&ne=altinci'
answers() {
    python3 -c "import ssl, urllib.request; urllib.request.urlopen('$url', timeout=2,
        context=ssl.create_default_context(cafile='target/tls/api.pem'))" 2>/dev/null
}
[ -f target/tls/api.pem ] && answers && exit 0
mkdir -p target/tls
rm -f target/tls/*
san="IP:127.0.0.1$(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#https?://#,DNS:#' | sort -u | tr -d '\n')"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api stand-in" -addext "subjectAltName=$san" \
    -keyout target/tls/api.key -out target/tls/api.pem 2>/dev/null
keytool -importcert -noprompt -alias api -file target/tls/api.pem -keystore target/tls/trust.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
nohup python3 -u stubs/api_server.py 443 target/tls/api.pem target/tls/api.key > target/api_server.log 2>&1 &
for _ in $(seq 50); do
    answers && exit 0
    sleep 0.2
done
echo "the API stand-in did not start: see target/api_server.log" >&2
exit 1

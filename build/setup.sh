#!/usr/bin/env bash
# Installs what the build needs when it is missing (Debian's aapt, android-framework-res, python3, maven, openssl)
# and points every host name that the app's URLs use at this machine, where the API stand-in
# (stubs/api_server.py) listens. The host list is read from src/main.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v python3 >/dev/null || need+=(python3)
command -v mvn >/dev/null || need+=(maven)
command -v openssl >/dev/null || need+=(openssl)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
for host in $(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#https?://##' | sort -u); do
    grep -qE "^127\.0\.0\.1[[:space:]]+$host\$" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done

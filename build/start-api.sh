#!/usr/bin/env bash
# Starts the API stand-in (stubs/api_server.py) on 127.0.0.1:80 in the background, logging to
# target/api_server.log, and waits until it answers. Does nothing when it already answers.
set -euo pipefail
cd "$(dirname "$0")/.."
url='http://127.0.0.1/api/?key=android&v=beta&ne=altinci'
python3 -c "import urllib.request; urllib.request.urlopen('$url', timeout=2)" 2>/dev/null && exit 0
mkdir -p target
nohup python3 -u stubs/api_server.py > target/api_server.log 2>&1 &
for _ in $(seq 50); do
    python3 -c "import urllib.request; urllib.request.urlopen('$url', timeout=2)" 2>/dev/null && exit 0
    sleep 0.2
done
echo "the API stand-in did not start: see target/api_server.log" >&2
exit 1

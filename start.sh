#!/usr/bin/env bash
# The start: runs the server replacement (stubs/server/WebService.java) on this machine, then
# HomeActivity123 under Robolectric against it; prints the home grid, saves target/home.png and
# stops the server. What the app sends it (contact forms, tokens) is kept in target/received.tsv.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-18080}
mkdir -p target
java stubs/server/WebService.java "$port" stubs/data target/received.tsv &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=HomeStart -Dserver.port="$port" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
  | grep -vE '^\s+at |CloseGuard|A resource was acquired|^java.lang.Throwable|^Invalid ID'

#!/usr/bin/env bash
# Starts the app: the server stand-in (stubs/server) in the background, then the driver
# (stubs/start/appstart/AppStart.java) that plays the Android host's part under Robolectric;
# the server is stopped by its process id when the driver ends.
set -eu
cd "$(dirname "$0")/.."
port=18080
mkdir -p target
java stubs/server/stubserver/StubServer.java "$port" 18081 stubs/server/data > target/stub-server.log 2>&1 &
pid=$!
trap 'kill "$pid"' EXIT
for _ in $(seq 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  sleep 0.2
done
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="$port"

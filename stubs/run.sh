#!/usr/bin/env bash
# Starts the RaldaNor service stand-in, then RaldaNor itself on a copy of the stand-in data folder
# (target/stub-home, kept across runs). Sign in as demo / demo-password. Lines typed here go to the
# stand-in game as chat messages ("Bob: hi").
set -e
cd "$(dirname "$0")/.."
[ -f target/raldanor-0.2.30.jar ] || mvn -B -q package -DskipTests
mkdir -p target/stub-home target/stub-service/client
[ -f target/stub-home/servers.properties ] || cp stubs/home/servers.properties target/stub-home/
[ -f target/stub-service/client/version ] || echo 0.2.30 > target/stub-service/client/version
export RALDANOR_SERVICE_PORT=${RALDANOR_SERVICE_PORT:-8480}
java -cp "target/classes:target/test-classes:target/lib/*" stubs.RaldaNorServiceStub target/stub-service &
service=$!
trap 'kill $service' EXIT
for _ in $(seq 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$RALDANOR_SERVICE_PORT") 2>/dev/null && break
    sleep 0.2
done
RALDANOR_API_URL="http://localhost:$RALDANOR_SERVICE_PORT" RALDANOR_HOME=target/stub-home \
    java -jar target/raldanor-0.2.30.jar

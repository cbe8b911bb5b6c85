#!/usr/bin/env bash
# Builds the library, starts the platform stand-in on this machine, runs the example against it, stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-18080}
mvn -B -q package -DskipTests
mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p target/example
javac -d target/example stubs/src/standin/PlatformStandIn.java
javac -cp "$cp" -d target/example example/Example.java
java -cp target/example standin.PlatformStandIn "$port" &
standin=$!
trap 'kill $standin' EXIT
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
java -cp "$cp:target/example" -Dplat.url="http://127.0.0.1:$port" -Dplat.cert.path=stubs/keys/platform.crt.der Example
echo "--- target/60000100_$(date +%Y%m%d).txt:"
cat "target/60000100_$(date +%Y%m%d).txt"

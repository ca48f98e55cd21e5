#!/usr/bin/env bash
# Starts the host stand-in's launcher with the three mods and the Mixin agent (built by `mvn -B verify` or `mvn -B -DskipTests package`).
# Run from the project root; config/ and world/ are made in the working directory. Pass --nogui for a server without the client.
set -eu
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
[ -f stubs/target/classpath.txt ] || mvn -q -B dependency:build-classpath -pl stubs -Dmdep.outputFile=target/classpath.txt
cp="stubs/target/stubs-1.0.jar:002_pmweather/target/classes:003_cm1/target/classes:001_haildamage/target/classes:$(cat stubs/target/classpath.txt)"
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED --sun-misc-unsafe-memory-access=allow \
  -javaagent:stubs/target/stubs-1.0.jar -cp "$cp" net.neoforged.fml.loading.Launcher "$@"

#!/bin/sh
# Starts the game with the host example (see README): Unity calls and the player's commands are
# read from standard input, one a line.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  "$@" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.velvato.game.HostExample

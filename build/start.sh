#!/usr/bin/env bash
# The start command: builds the game and launches it under Robolectric; engine calls are read
# from standard input, one a line (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.logging.enabled=false \
  com.pelravex.project.x2.GameSession

#!/bin/bash
# Starts the score server stand-in and the game under DeviceRunner, which reads its commands from
# standard input (see DeviceRunner.java). Shots need Robolectric's native graphics (x86_64).
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
java stubs/server/scoreserver/ScoreServer.java >&2 &
server=$!
trap 'kill $server' EXIT
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
java -Djdk.net.hosts.file=src/test/hosts -Djava.io.tmpdir=target/tmp -Drobolectric.usePreinstrumentedJars=false \
	-Drobolectric.graphicsMode=$graphics -Drobolectric.logging=stderr \
	-cp target/test-classes:target/classes:target/aar/monitor/classes.jar:"$(cat target/classpath.txt)" \
	org.junit.runner.JUnitCore net.garlelia.android.animals_puzzles_4_kids.DeviceRunner

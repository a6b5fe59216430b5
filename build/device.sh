#!/usr/bin/env bash
# The start command (README): builds the app, its tests and stand-ins, then runs the device stand-in
# (Device) in this shell, so that it reads the commands typed on standard input (or the file given).
# Maven gets no standard input: its aapt step (exec:exec) would pass this one to build/resources.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/device.classpath < /dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/device.classpath)" ru.bralevan.lovehunter.device.Device "$@"

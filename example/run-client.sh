#!/usr/bin/env bash
# Starts the desktop client with the example application on the display named by DISPLAY: builds
# the framework, compiles the example plug-in into example/target/classes, then runs
# org.torrirex.client.Client. The client runs at the DEVELOPMENT stage and takes its plug-ins from
# the class path (example/src holds the plug-in's plugin.xml).
# Extra arguments are passed on to the client (e.g. -aurora.log.level DEBUG).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
javac -nowarn -d example/target/classes -cp target/classes example/src/example/*.java
exec java --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "target/classes:example/target/classes:example/src:$(cat target/classpath.txt)" \
    org.torrirex.client.Client \
    -aurora.application.descriptor work://example/application.xml \
    -aurora.storage.folder example/target/client-storage \
    -aurora.tmp.folder example/target/tmp \
    -aurora.log.console true "$@"

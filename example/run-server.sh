#!/usr/bin/env bash
# Starts the server program with the example application: builds the framework and the example
# plug-in's jar (into example/target/repository), then runs org.torrirex.server.Server.
# The plug-in is not on the class path: the server fetches it from the repository.
# Extra arguments are passed on to the server (e.g. -aurora.log.level DEBUG).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
example/build-plugin.sh > /dev/null
exec java --add-opens java.base/java.lang=ALL-UNNAMED -cp "target/classes:$(cat target/classpath.txt)" \
    org.torrirex.server.Server \
    -aurora.application.descriptor work://example/application.xml \
    -aurora.storage.folder example/target/storage \
    -aurora.tmp.folder example/target/tmp \
    -aurora.log.console true "$@"

#!/usr/bin/env bash
# Builds the example plug-in's jar into a maven2 repository folder, with its .sha1 beside it.
# Usage: example/build-plugin.sh [repository folder] (default: example/target/repository).
# Needs the framework compiled first (mvn compile; FRAMEWORK_CLASSES names another classes folder).
set -euo pipefail
cd "$(dirname "$0")/.."
repository="$(realpath -m "${1:-example/target/repository}")"
classes="$(mktemp -d)"
trap 'rm -rf "$classes"' EXIT

javac -nowarn -d "$classes" -cp "${FRAMEWORK_CLASSES:-target/classes}" example/src/example/*.java
cp example/src/example/plugin.xml "$classes/example/"
mkdir -p "$repository/example/hello/1.0"
jar="$repository/example/hello/1.0/hello-1.0.jar"
rm -f "$jar"
(cd "$classes" && jar cf "$jar" .)
sha1sum "$jar" | cut -d' ' -f1 > "$jar.sha1"
echo "$jar"

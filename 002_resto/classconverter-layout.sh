#!/usr/bin/env bash
# Lays the compiled classes of the build out as ClassConverter reads them: one folder per part,
# with the part's classes in <part>/build/classes and its sources in <part>/src (the converter
# reads the Javadoc of a class from <classes folder>/../../src), and the folder that
# ApiV3VersionFileGenerator writes its file to (API/src/resto/api/v3/protocol/versions).
# Run from the project root after `mvn compile`: 002_resto/classconverter-layout.sh [build dir]
# (default target); the layout goes to <build dir>/classconverter.
# 001_resto is left out: the converter refuses two of its entities (IikoNetPriceListSnapshotItem
# holds an array, IikoBizCustomersExchangeEvent has a private constructor).
set -euo pipefail
root=$PWD
build=$(cd "${1:-target}" && pwd)
out=$build/classconverter
rm -rf "$out"
mkdir -p "$out/API/src/resto/api/v3/protocol/versions"
parts=$(sed -n '/<id>add-sources<\/id>/,/<\/sources>/p' pom.xml | grep -o '[0-9][0-9][0-9]_[A-Za-z0-9]*' | grep -v '^001_resto$')
(cd "$build/classes" && find . -name '*.class' | sed 's|^\./||') > "$out/classes.list"
for p in $parts; do
    mkdir -p "$out/$p/build/classes"
    ln -s "$root/$p/src/main/java" "$out/$p/src"
    # the classes compiled from the part's sources: X.class and its nested X$*.class
    (cd "$p/src/main/java" && find . -name '*.java' | sed 's|^\./||; s|\.java$||') > "$out/$p.sources"
    awk 'NR == FNR { src[$0]; next } { top = $0; sub(/(\$[^\/]*)?\.class$/, "", top) } top in src' \
        "$out/$p.sources" "$out/classes.list" \
        | (cd "$build/classes" && xargs -r cp --parents -t "$out/$p/build/classes")
    rm "$out/$p.sources"
done
rm "$out/classes.list"

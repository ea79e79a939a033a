#!/usr/bin/env bash
# Compiles every Java file under src/main/java, the list of files not yet compiled aside, with the
# stand-ins in stubs/ and R, into OUT_DIR, and prints every error (no count limit); they are also
# kept in OUT_DIR/errors.txt. Helpers run it side by side, each with an output folder of its own.
# Usage: tools/compile-all.sh OUT_DIR [FILE_LIST]   (FILE_LIST: compile only these files, one a line)
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:?usage: tools/compile-all.sh OUT_DIR [FILE_LIST]}
list=${2:-}
# Maven makes the class path, the AAR classes, R and the Kotlin class once, and again when the pom or
# a resource changes; helpers side by side take turns at it.
mkdir -p target
(
    flock 9
    if [ ! -f target/classpath.txt ] || [ ! -d target/generated-sources/r ] \
            || [ ! -f target/classes/com/galmeto/kkcommon/util/RoomLinkHandler.class ] \
            || [ pom.xml -nt target/classpath.txt ] \
            || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer target/resources.ap_ 2>/dev/null | head -1)" ]; then
        mvn -q -B process-sources >&2 || exit 1
        touch target/classpath.txt
    fi
) 9> target/.prepare.lock || exit 1
rm -rf "$out"
mkdir -p "$out/classes" "$out/kotlin"
# The one Kotlin file, as Maven compiled it.
cp target/classes/com/galmeto/kkcommon/util/RoomLinkHandler*.class "$out/kotlin/" 2>/dev/null
mkdir -p "$out/kotlin/com/galmeto/kkcommon/util" && mv "$out"/kotlin/*.class "$out/kotlin/com/galmeto/kkcommon/util/" 2>/dev/null
if [ -n "$list" ]; then
    cp "$list" "$out/files.txt"
else
    find src/main/java -name '*.java' | sort > "$out/files.txt"
fi
find stubs target/generated-sources/r -name '*.java' >> "$out/files.txt"
javac -J-Xmx1g -d "$out/classes" -encoding UTF-8 -nowarn -proc:none -implicit:none -sourcepath "" \
    -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -Xlint:none \
    -cp "target/aar-classes:$out/kotlin:$(cat target/classpath.txt)" @"$out/files.txt" 2>&1 | tee "$out/errors.txt"
[ "${PIPESTATUS[0]}" -le 1 ] || exit 2
echo "$(grep -c ': error:' "$out/errors.txt") errors"

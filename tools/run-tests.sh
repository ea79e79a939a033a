#!/usr/bin/env bash
# Runs test classes against a compile of its own, so that helpers side by side test without
# Maven's target/: compiles every file in the build (src/main/java, the not-compiled list aside)
# plus the files that EXTRA names (a file, one src/main/java/... path a line: the part's files that
# compile now), with stubs/ and R, into OUT_DIR, then the given tests, and runs them under JUnit.
# Usage: [EXTRA=FILE] tools/run-tests.sh OUT_DIR src/test/java/.../SomeTest.java [...]
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:?usage: tools/run-tests.sh OUT_DIR TEST_FILE...}
shift
[ $# -gt 0 ] || { echo "name at least one test file" >&2; exit 1; }
mkdir -p "$out"
list="$out.files.txt"
python3 tools/not-compiled.py read | sed 's|^|src/main/java/|' | sort > "$list.out"
find src/main/java -name '*.java' | sort | comm -23 - "$list.out" > "$list"
if [ -n "${EXTRA:-}" ]; then cat "$EXTRA" >> "$list"; sort -u -o "$list" "$list"; fi
# Files that fail (another helper's half-done work) are left out, round by round, unless EXTRA
# names them; what is left out is printed.
for round in 1 2 3 4 5 6; do
    bash tools/compile-all.sh "$out" "$list" > "$out.compile.log" 2>&1
    grep -q ': error:' "$out/errors.txt" 2>/dev/null || break
    grep -o '^src/main/java/[^:]*\.java' "$out/errors.txt" | sort -u > "$list.failing"
    [ -n "${EXTRA:-}" ] && { sort -u "$EXTRA" | comm -23 "$list.failing" - > "$list.drop"; } || cp "$list.failing" "$list.drop"
    [ -s "$list.drop" ] || break
    echo "run-tests: left out for now: $(tr '\n' ' ' < "$list.drop")" >&2
    comm -23 "$list" "$list.drop" > "$list.next"; mv "$list.next" "$list"
done
if grep -q ': error:' "$out/errors.txt" 2>/dev/null || [ ! -d "$out/classes/com" ]; then
    cat "$out.compile.log"; echo "run-tests: the main code does not compile" >&2; exit 1
fi
cp=".:$out/classes:target/aar-classes:$out/kotlin:$(cat target/classpath.txt)"
mkdir -p "$out/test-classes"
javac -d "$out/test-classes" -encoding UTF-8 -nowarn -proc:none -sourcepath src/test/java \
    -cp "$cp" "$@" || { echo "run-tests: the tests do not compile" >&2; exit 1; }
classes=$(printf '%s\n' "$@" | sed 's|^src/test/java/||; s|\.java$||; s|/|.|g')
java -Drobolectric.usePreinstrumentedJars=false -Xmx2g \
    -cp "$out/test-classes:src/test/resources:target/test-config:$cp" org.junit.runner.JUnitCore $classes

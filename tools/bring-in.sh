#!/usr/bin/env bash
# Brings into the build every file of the list of files not yet compiled (the not-compiled block of
# pom.xml's <excludes>) that now compiles together with all that is already in, and rewrites the list.
# A file comes in when it and all it uses compile. The list only shrinks: a file already in that no
# longer compiles stops the run, and is named.
set -uo pipefail
cd "$(dirname "$0")/.."
work=target/bring-in
mkdir -p "$work"
python3 tools/not-compiled.py read > "$work/listed.txt"
find src/main/java -name '*.java' | sed 's|^src/main/java/||' | sort > "$work/all.txt"
cp "$work/all.txt" "$work/candidates.txt"
round=0
while :; do
    round=$((round + 1))
    sed 's|^|src/main/java/|' "$work/candidates.txt" > "$work/files.txt"
    if ! bash tools/compile-all.sh "$work/out" "$work/files.txt" > /dev/null; then
        echo "bring-in: the build's preparation (Maven, aapt) failed; the list is left as it was" >&2
        exit 1
    fi
    grep -o '^src/main/java/[^:]*\.java:[0-9]*: error' "$work/out/errors.txt" | sed 's|^src/main/java/||; s|:.*||' | sort -u > "$work/failing.txt"
    # errors outside src/main/java (stubs, R) stop the run
    if grep -v '^src/main/java/' "$work/out/errors.txt" | grep -q ': error:'; then
        grep -v '^src/main/java/' "$work/out/errors.txt" | grep -A2 ': error:' | head -40
        echo "bring-in: errors outside src/main/java; mend them first" >&2
        exit 1
    fi
    [ -s "$work/failing.txt" ] || break
    git ls-tree -r --name-only "$(git rev-list --max-parents=0 HEAD | tail -1)" src/main/java | sed 's|^src/main/java/||' | sort > "$work/first.txt"
    regress=$(comm -23 "$work/failing.txt" "$work/listed.txt" | comm -12 - "$work/first.txt")
    if [ -n "$regress" ]; then
        echo "bring-in: files already in the build no longer compile:" >&2
        echo "$regress" >&2
        for f in $regress; do grep -A2 "^src/main/java/$f:" "$work/out/errors.txt" | head -12; done >&2
        exit 1
    fi
    comm -23 "$work/candidates.txt" "$work/failing.txt" > "$work/next.txt"
    mv "$work/next.txt" "$work/candidates.txt"
    echo "round $round: $(wc -l < "$work/failing.txt") files left out, $(wc -l < "$work/candidates.txt") compile so far" >&2
done
comm -23 "$work/all.txt" "$work/candidates.txt" > "$work/left.txt"
python3 tools/not-compiled.py write < "$work/left.txt"

# Tests: those whose classes are not all in the build wait in the tests-waiting list.
find src/test/java -name '*.java' | sort > "$work/tests.txt"
while [ -s "$work/tests.txt" ]; do
    rm -rf "$work/test-out"; mkdir -p "$work/test-out"
    javac -d "$work/test-out" -encoding UTF-8 -nowarn -proc:none -implicit:none -sourcepath "" \
        -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 \
        -cp "$work/out/classes:target/aar-classes:$work/out/kotlin:$(cat target/classpath.txt)" @"$work/tests.txt" \
        > "$work/test-errors.txt" 2>&1
    grep -o '^src/test/java/[^:]*\.java:[0-9]*: error' "$work/test-errors.txt" | sed 's|:.*||' | sort -u > "$work/test-failing.txt"
    [ -s "$work/test-failing.txt" ] || break
    comm -23 "$work/tests.txt" "$work/test-failing.txt" > "$work/tests-next.txt"
    mv "$work/tests-next.txt" "$work/tests.txt"
done
find src/test/java -name '*.java' | sort | comm -23 - "$work/tests.txt" | sed 's|^src/test/java/||' \
    | python3 tools/not-compiled.py write --tests
echo "tests waiting for their classes: $(python3 tools/not-compiled.py read --tests | grep -c .)"
echo "in the build: $(wc -l < "$work/candidates.txt") files; not yet compiled: $(wc -l < "$work/left.txt") (pom.xml, not-compiled block)"

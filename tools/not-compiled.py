"""Reads or rewrites the list of files not yet compiled: the not-compiled block of pom.xml's <excludes>,
or, with --tests, the tests-waiting block of its <testExcludes> (tests whose classes are not all in yet).

python3 tools/not-compiled.py read [--tests]          prints the list, a path under src/main/java (src/test/java) a line
python3 tools/not-compiled.py write [--tests] < LIST  writes the list (the not-compiled one may only shrink)
"""
import re
import subprocess
import sys

POM = "pom.xml"
FIRST = subprocess.run(["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
TESTS = "--tests" in sys.argv
NAME = "tests-waiting" if TESTS else "not-compiled"
BLOCK = re.compile(r"(<!-- %s:begin[^\n]*\n)(.*?)(\s*<!-- %s:end -->)" % (NAME, NAME), re.S)


def read(text):
    return re.findall(r"<exclude>([^<]+)</exclude>", BLOCK.search(text).group(2))


def main():
    text = open(POM, encoding="utf-8").read()
    if sys.argv[1] == "read":
        print("\n".join(sorted(read(text))))
        return
    old = set(read(text))
    new = sorted(l.strip() for l in sys.stdin if l.strip())
    first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", FIRST, "src/main/java"], capture_output=True,
                               text=True, check=True).stdout.replace("src/main/java/", "").split())
    grown = [] if TESTS else [f for f in new if f not in old and f in first]
    if grown:
        sys.exit("not-compiled: the list may only shrink; these are new: " + " ".join(grown))
    body = "".join("            <exclude>%s</exclude>\n" % f for f in new).rstrip("\n")
    text = BLOCK.sub(lambda m: m.group(1) + body + m.group(3), text)
    open(POM, "w", encoding="utf-8").write(text)


if __name__ == "__main__":
    main()

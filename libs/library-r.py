#!/usr/bin/env python3
"""Writes R.java for each library package from the library's own R.txt, with the values that aapt2's
link gave (its --output-text-symbols file), as the Android build does for AAR libraries.
Arguments: the linked R.txt, the output source folder, then package=R.txt pairs."""
import collections, os, sys

linked, out = sys.argv[1], sys.argv[2]
values = {}
for line in open(linked):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)

packages = collections.defaultdict(collections.OrderedDict)
for pair in sys.argv[3:]:
    package, symbols = pair.split("=", 1)
    classes = packages[package]
    for line in open(symbols):
        parts = line.split(" ", 3)
        if len(parts) < 4:
            continue
        key = (parts[1], parts[2])
        # android:lStar (API 31) is left out of the link against API 29; its styleable index takes
        # that of the library's own lStar attribute, so code that reads it on newer SDKs finds a field.
        if key not in values and parts[1] == "styleable" and parts[2].endswith("_android_lStar"):
            key = ("styleable", parts[2].replace("_android_lStar", "_lStar"))
        if key not in values:
            continue
        kind, value = values[key]
        classes.setdefault(parts[1], {})[parts[2]] = f"    public static final {kind} {parts[2]} = {value};"

for package, classes in packages.items():
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for typ, lines in classes.items():
            f.write(f"  public static final class {typ} {{\n" + "\n".join(lines.values()) + "\n  }\n")
        f.write("}\n")

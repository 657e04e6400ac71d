#!/usr/bin/env python3
"""Rewrites a library's res/ folder in place into the forms that Debian's aapt (API 29) reads:
<id> tags become <item type="id">, <macro> values are inlined where used, framework attributes newer than
API 29 (android:lStar) are dropped, and android: attributes re-declared with a format lose the format,
forward @id references become @+id, and folders for API 30 and later go."""
import os, re, shutil, sys

root = sys.argv[1]
for d in os.listdir(root):  # folders for API 30 and later name framework resources that API 29 lacks
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(root, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
macros = {}
for path in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding='utf-8').read()):
        macros[name] = value
for path in files:
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'\s*<attr name="android:lStar"/>', '', new)
    new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', new)
    new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'"@id/', '"@+id/', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)

#!/usr/bin/env python3
# Writes src/main/res/values/public.xml: every resource under src/main/res gets the id that
# src/main/java/com/galrero/R.java gives it, so that aapt's table matches the committed R.
# Run it after adding a resource: python3 .ci/public-xml.py
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main")
ids = {}
kind = None
for line in open(os.path.join(root, "java/com/galrero/R.java"), encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.search(r"static final int (\w+) = (-?\d+);", line)
	if m and kind != "styleable":
		ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
found, new_ids = set(), set()
res = os.path.join(root, "res")
for path in glob.glob(res + "/*/*"):
	folder = os.path.basename(os.path.dirname(path)).split("-")[0]
	name = os.path.basename(path)
	text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
	if folder == "values":
		if name == "public.xml":
			continue
		for tag, n in re.findall(r"<(string|style|color|dimen|string-array|integer-array|array|attr|bool|integer|item type=\"id\")\s[^>]*?name=\"([^\"]+)\"", text):
			t = {"string-array": "array", "integer-array": "array", 'item type="id"': "id"}.get(tag, tag)
			found.add((t, n.replace(".", "_")))
	else:
		found.add((folder, name.split(".")[0]))
	for n in re.findall(r"@\+id/(\w+)", text):
		found.add(("id", n))
		new_ids.add(n)
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
out += ['\t<item type="id" name="%s"/>' % n for n in sorted(new_ids)]
for t, n in sorted(found):
	if n not in ids.get(t, {}):
		raise SystemExit("not in R.java: %s/%s" % (t, n))
	out.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[t][n]))
out.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w").write("\n".join(out) + "\n")

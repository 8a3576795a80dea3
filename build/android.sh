#!/usr/bin/env bash
# Turns the unpacked AARs into what javac, kotlinc and Robolectric need: their classes in
# target/classes (androidx.test's in target/test-classes), and R plus the packed resources made
# by Debian's aapt from the app's and the libraries' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/res-fixed

# 1. unpack each AAR once; its classes go where javac, kotlinc and surefire see them
for f in $T/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$T/aar/$name/
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out=$T/classes
  case "$name" in androidx.test*) out=$T/test-classes;; esac
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$out" || [ $? -eq 11 ]; }
  done
done


# 2. copies of the libraries' res/ that aapt v1 (API 29) reads: no dirs for API 30+, <id> as
#    <item type="id">, material's <macro>s inlined, no format on android: attrs in styleables,
#    and every id that a layout names declared up front
python3 - $T/aar $T/res-fixed <<'PY'
import os, re, shutil, sys
src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
# androidx first: an attr that the support library defines again (with another format) is kept
# as androidx has it
libs = sorted(os.listdir(src), key=lambda l: (not l.startswith(('androidx.', 'com.google.')), l))
ATTR = re.compile(rb'<attr\b([^>]*?)(/>|>.*?</attr>)', re.S)
defined, ids, order = set(), set(), []
def attrs(block, styleable, seen, mine):
    def one(m):
        name = re.search(rb'name="([^"]+)"', m.group(1)).group(1)
        if styleable:
            if name in seen:
                return b''
            seen.add(name)
        is_def = b'format=' in m.group(1) or m.group(2) != b'/>'
        if name.startswith(b'android:'):
            return re.sub(rb'\s+format="[^"]*"', b'', m.group(0)) if is_def else m.group(0)
        if is_def and name in defined:
            return b'<attr name="' + name + b'"/>' if styleable else b''
        if is_def:
            mine.add(name)
        return m.group(0)
    return ATTR.sub(one, block)
for lib in libs:
    res = os.path.join(src, lib, 'res')
    if not os.path.isdir(res):
        continue
    texts = {}
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(res, d)):
            texts[os.path.join(d, f)] = open(os.path.join(res, d, f), 'rb').read()
    macros = {}
    for k, v in texts.items():
        if k.endswith('.xml'):
            for m in re.finditer(rb'<macro name="([^"]+)">([^<]*)</macro>', v):
                macros[m.group(1)] = m.group(2)
    mine = set()
    for k, v in texts.items():
        if k.endswith('.xml'):
            v = re.sub(rb'\s*<macro name="[^"]+">[^<]*</macro>', b'', v)
            for _ in range(5):
                v = re.sub(rb'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], v)
            v = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', v)
            v = re.sub(rb'<dimen name="([^"]+)">([0-9.]+%)</dimen>', rb'<item name="\1" type="dimen" format="fraction">\2</item>', v)
            if k.startswith('values'):
                parts = re.split(rb'(<declare-styleable\b.*?</declare-styleable>)', v, flags=re.S)
                v = b''.join(attrs(p, i % 2 == 1, set(), mine) for i, p in enumerate(parts))
            ids.update(re.findall(rb'@\+?id/([A-Za-z0-9_]+)', v))
        out = os.path.join(dst, lib, k)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, 'wb').write(v)
    defined |= mine
    if os.path.isdir(os.path.join(dst, lib)):
        order.append(lib)
os.makedirs(os.path.join(dst, '0ids', 'values'))
with open(os.path.join(dst, '0ids', 'values', 'ids.xml'), 'wb') as f:
    f.write(b'<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        f.write(b'    <item type="id" name="' + i + b'"/>\n')
    f.write(b'</resources>\n')
open(os.path.join(dst, 'order'), 'w').write('\n'.join(['0ids'] + order) + '\n')
PY

# 3. R for the app and each library package, and the packed resources Robolectric loads
res_args=(-S src/main/res)
while read -r lib; do res_args+=(-S "$T/res-fixed/$lib"); done < $T/res-fixed/order
pkgs=io.github.pritavio.colorslider:io.github.pritavio.updater
for d in $T/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ -n "$p" ] && pkgs=$pkgs:$p
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.symezo.app.shoppinglist
PROPS

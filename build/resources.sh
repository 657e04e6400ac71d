#!/bin/bash
# Build step run by Maven in generate-sources (see pom.xml):
# 1. unpacks each AAR (copied to target/aar-files by Maven) and its classes (and bundled jars) into target/classes, so javac, kotlinc and the tests see them;
# 2. links the app's res/ with every library's res/ with Debian's aapt into target/resources.ap_ and writes
#    watch.kino.R and one R per library package (same ids) into target/generated-sources/r;
# 3. copies the files in the build (the lists in build/sources/*.txt, paths under src/main/java) and the
#    stand-ins in stubs/java to target/src, which both compilers read;
# 4. tells Robolectric where the resources apk and the manifest are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/res-libs" "$T/test-classes/com/android/tools"
res_args=()
pkgs=()
for f in "$T"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$T/aars/$name
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$T/res-libs/$name"
    cp -r "$d/res" "$T/res-libs/$name"
    python3 build/fixres.py "$T/res-libs/$name"
    res_args+=(-S "$T/res-libs/$name")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, which aapt (API 29) cannot declare: point it at the
# library's own lStar attribute, which the compat inflater reads next anyway.
find "$T/generated-sources/r" -name R.java -exec sed -i -E 's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
rm -rf "$T/src"
mkdir -p "$T/src"
ls build/sources/*.txt | grep -v -F "${KINO_SKIP_SOURCES:-//}" | xargs cat | grep -v '^#' | grep . | (cd src/main/java && xargs cp --parents -p -t "$T/src")
if [ -d stubs/java ]; then cp -rp stubs/java/. "$T/src/"; fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=watch.kino
PROPS

#!/usr/bin/env bash
# Build glue that pom.xml runs in generate-sources, with the build directory as its argument.
# Each AAR copied to aar/SCOPE/ is unpacked beside itself; its classes.jar goes to the app's
# classes (compile scope) or the tests' (test scope), and its res/ and package go to one run of
# Debian's aapt, which writes every R class and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
res=()
packages=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for file in "$target"/aar/*/*.aar; do
  aar=${file%.aar}
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  case $aar in */aar/test/*) classes=test-classes ;; *) classes=classes ;; esac
  (cd "$target/$classes" && jar xf "$aar/classes.jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"

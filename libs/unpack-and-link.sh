#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in TARGET/aar: their classes.jar and libs/*.jar go into
# TARGET/classes; their resources and the app's (SRC/res, SRC/AndroidManifest.xml) are compiled and
# linked by aapt2 into TARGET/resources.apk, with R.java for the app's and the libraries' packages.
set -euo pipefail
target=$1 src=$2 framework=$3
work=$target/aar-unpacked
here=$(dirname "$0")
# Up to date when nothing it reads is newer than what it wrote last.
if [ -f "$target/resources.apk" ] && [ -z "$(find "$src/res" "$src/AndroidManifest.xml" "$here" "$target/aar" \
    -newer "$target/resources.apk" -print -quit 2>/dev/null)" ]; then
  exit 0
fi
rm -rf "$work" "$target/generated-sources/r" "$target/flat"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/flat"
packages=()
links=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt2 links against API 29: folders qualified -v30 and up, and android:lStar, are left out.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
    links+=(-R "$target/flat/$name.zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -s "$dir/R.txt" ] && packages+=("$package=$dir/R.txt")
  fi
done
app=()
if [ -d "$src/res" ]; then
  aapt2 compile --dir "$src/res" -o "$target/flat/app.zip"
  app=(-R "$target/flat/app.zip")
fi
own="com.brabevel.ui:com.brabevel.core:com.valsafen.android:com.valsafen.android.ads.ima:tech.jalmerel.reactnative"
aapt2 link -I "$framework" --manifest "$src/AndroidManifest.xml" --auto-add-overlay \
  "${links[@]}" "${app[@]}" --java "$target/generated-sources/r" \
  --extra-packages "$own" --output-text-symbols "$target/R.txt" -o "$target/resources.apk"
python3 "$here/library-r.py" "$target/R.txt" "$target/generated-sources/r" "${packages[@]}"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.mitatix.awsevents
PROPS

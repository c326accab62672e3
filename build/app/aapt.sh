#!/bin/bash
# Makes the app's R classes, app.wms.BuildConfig and the resource package that Robolectric loads, with
# Debian's aapt: aapt.sh SRC_MAIN AAR_DIR FRAMEWORK_RES TARGET
# R is made for com.tortarel.JustErp, for every package whose code uses its own R, and for each library
# whose AAR has resources.
set -euo pipefail
main=$1 aars=$2 framework=$3 target=$4
gen=$target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen" "$target/test-config/com/android/tools"

# R packages of the app's code: those it imports, and those of files that use R without an import.
packages=$( { grep -rhoE '^import [A-Za-z0-9_.]+\.R;?\s*$' "$target/src" | sed -E 's/^import (.*)\.R;?\s*$/\1/'
  for f in $(grep -rlE '(^|[^A-Za-z0-9_.])R\.[a-z]+\.' "$target/src" --include=*.java --include=*.kt); do
    grep -qE '^import [A-Za-z0-9_.]+\.R;?\s*$' "$f" || sed -nE 's/^package ([A-Za-z0-9_.]+);?\s*$/\1/p' "$f"
  done; } | sort -u | grep -vxE 'com\.tortarel\.JustErp|com\.luck\.picture\.lib|com\.bumptech\.glide|cn\.bingoogolapple\.refreshlayout' || true)

res=(-S "$main/res")
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=" $(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
extra=$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res[@]}" -A "$main/assets" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$gen/com/tortarel/JustErp/app/wms"
cat > "$gen/com/tortarel/JustErp/app/wms/BuildConfig.java" <<JAVA
package com.tortarel.JustErp.app.wms;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
JAVA

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.tortarel.JustErp
PROPS

#!/usr/bin/env bash
# One aapt run makes the app's R (with every library package's R) and the resources apk, and tells
# Robolectric where they are.
set -euo pipefail
main=$1 libs=$2 framework=$3 target=$4
gen="$target/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
args=()
while read -r dir; do args+=(-S "$dir"); done < "$libs/res-dirs.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${args[@]}" -I "$framework" --custom-package com.welravan.app.member \
    --extra-packages "$(paste -sd: "$libs/r-packages.txt")" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welravan.app.member
PROPS

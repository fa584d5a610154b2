#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, and their
# res/ joins the app's in one aapt run. That run writes R for the app (com.galviza.android) and for
# every library package that has resources, and the resource APK that Robolectric loads
# (src/test/resources/com/android/tools/test_config.properties).
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
main=$(cd "$(dirname "$0")" && pwd)

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/assets"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    --custom-package com.galviza.android \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The committed com.galviza.android.Manifest stays; aapt's twin of it is not compiled.
rm -f "$target/generated-sources/r/com/galviza/android/Manifest.java"

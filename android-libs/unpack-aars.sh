#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in target/aars: merges its classes.jar and libs/*.jar
# (META-INF kept, so Kotlin sees each module) into target/classes, and lists its res dir and, where
# its R.txt is not empty, its package, for app's aapt step.
set -euo pipefail
target=$1
rm -rf "$target/classes" "$target/aar-unpacked"
mkdir -p "$target/classes" "$target/aar-unpacked"
: > "$target/res-dirs.txt"
: > "$target/r-packages.txt"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads no AAPT2-style <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        echo "$dir/res" >> "$target/res-dirs.txt"
    fi
    if [ -s "$dir/R.txt" ]; then
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$target/r-packages.txt"
    fi
done
rm -rf "$target/aars"

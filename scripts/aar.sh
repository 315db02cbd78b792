#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven lists (target/aars-*.txt) onto the class path and links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ and R sources.
set -euo pipefail
target=$1
base=$2
out=$target/aar
rm -rf "$out" && mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()

unpack() { # aar, classes dir
    local dir=$out/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" > /dev/null 2>&1
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither <id name=".."/> nor a format on an android: attr in a styleable
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
            -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

tr ':' '\n' < "$target/aars-compile.txt" > "$out/compile.lst"
echo >> "$out/compile.lst"
while read -r aar; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done < "$out/compile.lst"
tr ':' '\n' < "$target/aars-test.txt" | grep -vxFf "$out/compile.lst" > "$out/test.lst" || true
while read -r aar; do [ -n "$aar" ] && unpack "$aar" "$target/test-classes"; done < "$out/test.lst"

# Library layouts name @id/x that another library declares: declare every such id once more
mkdir -p "$out/ids/values"
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$base/src/main/res" "$out"/*/res 2>/dev/null | sort -u \
        | sed -E 's#@id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$out/ids/values/ids.xml"
res_args+=(-S "$out/ids")

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.valdavex.radiovalevo$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" --output-text-symbols "$target" \
    -F "$target/resources.ap_" 2> >(grep -v 'libpng warning' >&2)

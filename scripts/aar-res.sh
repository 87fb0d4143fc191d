#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aar, puts their classes on the classpath and
# compiles src/main/res with their resources (Debian's aapt) into target/resources.ap_ and R.java.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res_args=() packages=()
unpack() { # aar, folder for its classes
    local dir="$target/aar/x/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        python3 -m zipfile -e "$1" "$dir"
        # aapt v1 rejects <id name=".."/> in some libraries' values
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" "$2"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do # the test scope's own AARs (Robolectric's)
    [ -e "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

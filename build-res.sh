#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource table with Debian's aapt.
# Called by the pom in generate-sources; needs the apt packages aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")"
t="${1:-$PWD/target}"
mkdir -p "$t/classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    d="${aar%.aar}"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
        done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/cikala.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/cikala.ap_
android_custom_package=com.dorvito.cikala
PROPS

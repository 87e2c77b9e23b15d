#!/usr/bin/env bash
# Does what the Android build does with resources, using Debian's aapt (packages aapt and
# android-framework-res): unpacks each AAR that Maven copied to TARGET/aars, puts its classes in
# TARGET/classes, compiles the app's res (first, so it wins) with each AAR's res as overlays into
# R classes and a resource apk, and writes the test_config.properties that points Robolectric at
# that apk and the manifest.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r" "$target/robolectric-config"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" \
    "$target/robolectric-config/com/android/tools" "$target/tmp"

res=(-S "$root/src/main/res")
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/crazymaze.apk" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.v7.cardview:android.support.v7.recyclerview:android.support.transition:android.support.graphics.drawable:android.support.coreui:android.support.fragment

cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/crazymaze.apk
android_custom_package=com.galdevia.crazymaze
PROPS

#!/usr/bin/env bash
# Unpacks the support and constraint-layout aars into target/, builds the resources with Debian's
# aapt and writes the Robolectric config that points at them. Run by Maven in generate-sources.
set -euo pipefail
repo="$1"
gen="$2"
cd "$(dirname "$0")/.."
target="$PWD/target"
mkdir -p "$target/classes" "$target/aar" "$gen" "$target/robolectric-config/com/android/tools"

unpack() { # aar path, folder name
    mkdir -p "$target/aar/$2"
    (cd "$target/aar/$2" && jar xf "$1")
}
unpack "$repo/com/android/support/support-v4/23.2.1/support-v4-23.2.1.aar" support-v4
unpack "$repo/com/android/support/constraint/constraint-layout/1.1.3/constraint-layout-1.1.3.aar" constraint-layout
unpack "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" monitor
for jar in "$target/aar/support-v4/classes.jar" "$target/aar/support-v4"/libs/*.jar "$target/aar/constraint-layout/classes.jar"; do
    (cd "$target/classes" && jar xf "$jar")
done
rm -rf "$target/classes/META-INF"

res=()
[ -d src/main/res ] && res=(-S src/main/res)
aapt package -f --auto-add-overlay --extra-packages android.support.constraint \
    -M src/main/AndroidManifest.xml "${res[@]}" -S "$target/aar/constraint-layout/res" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/robolectric-config/com/android/tools/test_config.properties"

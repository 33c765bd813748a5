#!/usr/bin/env bash
# Compiles the app's resources with the AAR libraries' ones (unpacked by the libs module): R classes into
# target/generated-sources/r, the resources package into target/resources.ap_, and the file through which
# Robolectric finds them (binary resources mode) on the test class path.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
libs="$root/libs/target"
out="$app/target"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
while read -r dir; do res+=(-S "$dir"); done < "$libs/aar-res.txt"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" "${res[@]}" \
  --extra-packages "$(cat "$libs/aar-packages.txt")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.welvibex.tools
PROPS

#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that Maven copied, puts their classes on the class path, compiles
# src/main/res with the AARs' resources through Debian's aapt (R.java for the app and for each
# library package) and points Robolectric at the manifest, assets and resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for file in "$out"/aars/*.aar; do
    name=$(basename "$file" .aar)
    [ -d "$out/aar/$name" ] || unzip -qo "$file" -d "$out/aar/$name"
done
for aar in "$out"/aar/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$OLDPWD/$jar"); fi
    done
    if [ -n "$(ls -A "${aar}res" 2>/dev/null)" ]; then
        res+=(-S "${aar}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$out/classes/META-INF"
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.talverel.dev.voicedubmaker
PROPS

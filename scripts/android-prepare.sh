#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by the pom's antrun step).
#   unpack    DIR: unzip every AAR in DIR/aars to DIR/aar/<artifact>/
#   resources DIR: merge the AAR classes into one jar (for kotlinc) and into DIR/classes,
#                  run Debian's aapt over the app and AAR resources (R.java + resources.ap_),
#                  and write Robolectric's test_config.properties
set -euo pipefail
step=$1; target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

if [ "$step" = unpack ]; then
    rm -rf "$target/aar"; mkdir -p "$target/aar"
    for aar in "$target"/aars/*.aar; do
        name=$(basename "$aar" .aar); name=${name%-[0-9]*}
        mkdir -p "$target/aar/$name"
        unzip -qo "$aar" -d "$target/aar/$name"
    done
    exit 0
fi

# classes
rm -rf "$target/aar-merged"; mkdir -p "$target/aar-merged" "$target/classes"
for dir in "$target"/aar/*/; do
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-merged" -x 'META-INF/*'
        # kotlinc finds the top-level functions of Kotlin AARs (core-ktx) through their .kotlin_module
        [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/aar-merged" || true; }
    done
done
(cd "$target/aar-merged" && rm -f "$target/aar-classes.jar" && zip -qr "$target/aar-classes.jar" .)
cp -r "$target/aar-merged/." "$target/classes/"

# resources: aapt (v1) reads no aapt2-only <id name="x"/>
gen="$target/generated-sources/aapt"; rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$base/src/main/res"); packages=com.cylelor.crm.mobile:com.weldera.itolib
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    "${args[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"; mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cylelor.dafang
PROPS

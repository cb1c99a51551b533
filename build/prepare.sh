#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied: their
# classes into target/classes (test-only AARs into target/test-classes), their res/ and package
# names for aapt. Then Debian's aapt makes R for the app and for each library, and the resource
# apk that Robolectric loads, and this writes the test_config.properties that points Robolectric
# at it.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res_args=()
packages=()
for aar in $(cd $t/aars/test && find . -name '*.aar' | sort); do
    dest=$t/aar/${aar%.aar}
    classes=$t/test-classes
    [ -f $t/aars/main/$aar ] && classes=$t/classes
    rm -rf "$dest" && mkdir -p "$dest"
    unzip -q -o $t/aars/test/$aar 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dest" 2>/dev/null || true
    if [ -f "$dest/classes.jar" ]; then
        unzip -qq -o "$dest/classes.jar" -x 'META-INF/*' -d $classes 2>/dev/null || [ $? -eq 11 ]
    fi
    if [ $classes = $t/classes ]; then
        if [ -d "$dest/res" ]; then res_args+=(-S "$dest/res"); fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
        if [ -n "$package" ]; then packages+=("$package"); fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
# The app keeps its own copy of the Manifest class that aapt makes for the declared permission.
rm -f $t/generated-sources/r/com/dortavio/construction_AP/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.dortavio.construction_AP
PROPS

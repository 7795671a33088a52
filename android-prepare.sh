#!/bin/sh
# Turns the manifest and resources into R.java and a resources APK with Debian's aapt, unpacks the
# classes of the AAR dependencies into target/classes and tells Robolectric where all of it is.
set -e
mkdir -p target/generated-sources/r target/classes target/test-classes/com/android/tools target/aar-res
RES="-S src/main/res"
PKGS=""
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "target/aar-res/$name"
  (cd "target/aar-res/$name" && unzip -qo "../../../$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
  [ -f "target/aar-res/$name/classes.jar" ] && (cd target/classes && unzip -qo "../aar-res/$name/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "target/aar-res/$name/res" ] && [ -n "$(ls -A target/aar-res/$name/res)" ]; then
    RES="$RES -S target/aar-res/$name/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar-res/$name/AndroidManifest.xml" | head -1)"
  fi
done
EXTRA=""
[ -n "$PKGS" ] && EXTRA="--extra-packages ${PKGS#:}"
aapt package -f -m --auto-add-overlay $EXTRA -J target/generated-sources/r -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
mkdir -p target/aar-test/monitor
(cd target/aar-test/monitor && unzip -qo ../monitor-1.8.0.aar classes.jar)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evrerel.chinamobile\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties

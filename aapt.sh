#!/usr/bin/env bash
# What Android's Gradle plugin would do here: unpacks the AARs that Maven copied to target/aar (their
# classes into target/classes, their res/ to aapt), then Debian's aapt makes R and the resources apk,
# which Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")"
t=$PWD/target res=(-S src/main/res) pkgs=
mkdir -p "$t/aar-x" "$t/classes" "$t/r" "$t/test-classes/com/android/tools"
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -s "$d/R.txt" ] || continue
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -d "$d/res" ] || continue
  # aapt v1 takes no <id name="x"/>
  sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' "$d"/res/values/*.xml
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.apk" --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$t/resources.apk" \
  "$PWD/src/main/AndroidManifest.xml" com.evvivan.wifiroutersetup.wifinetworkinfo > "$t/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Run by the build in target/: unpacks each AAR's classes into classes/, makes R for the app and
# for every AAR package with Debian's aapt, and points Robolectric at the manifest and resources.
set -e
base=$1
rm -rf aars gen; mkdir -p aars gen classes test-classes/com/android/tools; res=; pkgs=
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" $res \
  --non-constant-id -J gen -F resources.ap_ --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.metadesign.gallerylib\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into target/classes and has Debian's aapt
# make R and target/resources.ap_ from the app's and the AARs' resources. Args: target dir, base dir.
set -e
target=$1; base=$2
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(); pkgs=com.example.admin.printtst
for aar in "$target"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -f "$d/R.txt" ] && [ "$p" != androidx.core ] && pkgs=$pkgs:$p
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mibetec.collectionagent
END

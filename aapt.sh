#!/usr/bin/env bash
# Run by Maven at generate-sources: unzips the AARs that Maven copied, puts their classes on the
# class path and compiles the app's and the AARs' resources with aapt into R and one resource apk
# for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk

for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  case "$aar" in "$T"/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]  # 11: nothing to extract
  done
done

# The app's res first (highest priority), then every AAR's res as an overlay.
res=(-S src/main/res) pkgs=()
for d in "$T"/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$(ls -A "$d"res 2>/dev/null)" ] && res+=(-S "$d"res)
  [ -s "$d"R.txt ] && pkgs+=("$p")
done
mkdir -p "$T"/generated-sources/r "$T"/tmp
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T"/generated-sources/r -F "$T"/resources.ap_

mkdir -p "$T"/test-classes/com/android/tools
cat > "$T"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.obtenia.bluetoothraffle
PROPS

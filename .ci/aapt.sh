#!/bin/bash
# Called by pom.xml (generate-sources): one aapt call makes R for the app and for every
# library (aar) package that has resources, and the resource table Robolectric loads.
# Usage: aapt.sh <unpacked aar dir> <build dir> <framework-res.apk>
set -euo pipefail
aar=$1 out=$2 framework=$3
args=() pkgs=()
if [ -d src/main/res ]; then args+=(-S src/main/res); fi   # first: the app's res overrides
for d in "$aar"/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

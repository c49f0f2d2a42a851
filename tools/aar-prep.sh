#!/bin/bash
# Unpacks the AAR dependencies: their classes go into target/classes (main) or
# target/test-classes (test); for main, Debian's aapt then builds R and the
# resources file Robolectric reads from the app's res and the AARs' res.
# usage: aar-prep.sh main <framework-res.apk> | aar-prep.sh test
set -euo pipefail
KIND=$1; T=target
mkdir -p "$T/aars"; : > "$T/aars/$KIND.list"
if [ "$KIND" = main ]; then DEST=$T/classes; else DEST=$T/test-classes; fi
mkdir -p "$DEST"
for f in "$T"/aar-files/"$KIND"/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  if [ "$KIND" = test ] && [ -e "$T/aar-files/main/$name.aar" ]; then continue; fi
  d=$T/aars/$name
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$DEST" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  echo "$name" >> "$T/aars/$KIND.list"
done
[ "$KIND" = main ] || exit 0
FRAMEWORK=$2
RES_ARGS=(-S src/main/res); PKGS=()
[ -d stubs/sdk/res ] && { RES_ARGS+=(-S stubs/sdk/res); }
for name in $(sort -u "$T/aars/main.list"); do
  d=$T/aars/$name
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
ASSET_ARGS=(); [ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"

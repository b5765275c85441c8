#!/usr/bin/env bash
# Resource step: unpacks each AAR copied to target/aar (its classes into target/classes, its res and manifest
# beside), then links the app's resources with Debian's aapt against framework-res.apk, writing R for the app,
# the stand-ins' packages and every AAR package, and the resource apk that Robolectric loads.
set -euo pipefail
base="$1"; target="$2"
work="$target/aar-unpacked"; gen="$target/generated-sources/r"; classes="$target/classes"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work" "$gen" "$classes"
resdirs=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && resdirs+=(-S "$base/stubs/res")
packages="com.qb.adsdk:com.library_zxing:com.aspsine.irecyclerview"
# The support library that material-dialogs is built on declares the same attributes as androidx with other
# formats; its resources are left out and its R classes are made from the androidx ones of the same names.
support_only_r='-27\.0\.2$|^runtime-1\.0\.3$'
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not take <id name="x"/> inside values files
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  # the classes go into target/classes (again after a clean)
  if [ ! -f "$classes/.aar-$name" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    touch "$classes/.aar-$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [[ "$name" =~ $support_only_r ]]; then
    packages="$packages:$pkg"
  elif [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
mkdir -p "$target/res-out"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
  --extra-packages "$packages" \
  -I "$framework" -J "$gen" -F "$target/res-out/resources.ap_"

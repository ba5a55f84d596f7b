#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path and links src/main/res with
# their res/ into R classes and the apk that Robolectric reads. $1 is the build directory (target).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi

res_dirs=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/aar"
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 knows no API 30+ attributes, nor the <id> tag.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done

gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" \
  -I "$framework" -J "$gen" -F "$target/app.ap_" ${extra:+--extra-packages "$extra"}
echo "android_resource_apk=$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

#!/bin/sh
# Builds src/main/assets/<id>.apk from each stubs/plugins/<id>/ folder (what the Maven build does
# in generate-sources before the app's aapt step): aapt packs <id>/AndroidManifest.xml as the
# binary manifest and <id>/assets/ (plugin.meta) as the APK's assets. Run from anywhere.
set -e
cd "$(dirname "$0")"
ASSETS=../../src/main/assets
mkdir -p "$ASSETS"
for d in */; do
  id=${d%/}
  aapt package -f -M "$id/AndroidManifest.xml" -A "$id/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$ASSETS/$id.apk"
done

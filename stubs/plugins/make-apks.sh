#!/bin/sh
# Zips each stubs/plugins/<id>/ folder into src/main/assets/<id>.apk (what the Maven build does
# in generate-sources before aapt). Run from anywhere.
set -e
cd "$(dirname "$0")"
ASSETS=../../src/main/assets
mkdir -p "$ASSETS"
for d in */; do
  id=${d%/}
  rm -f "$ASSETS/$id.apk"
  (cd "$id" && python3 -c 'import sys,os,zipfile
z=zipfile.ZipFile(sys.argv[1],"w",zipfile.ZIP_DEFLATED)
for root,ds,fs in os.walk("."):
    ds.sort()
    for f in sorted(fs):
        p=os.path.join(root,f)[2:]
        z.write(p,p)
z.close()' "../$ASSETS/$id.apk")
done

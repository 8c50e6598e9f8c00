#!/bin/bash
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies put the AARs in target/aar-files/{main,test}/.
# 1. unzips each main AAR into target/aar/ (classes.jar, libs/, res/, AndroidManifest.xml);
# 2. unzips every classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes),
#    since Maven never puts an AAR on a class path;
# 3. aapt: src/main/res (first, so it wins) and every AAR's res give R for com.zenvinex, each library
#    package and mall.ola.vn, and target/aapt/resources.ap_, the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target OUT=target/aapt GEN=target/generated-sources/r
rm -rf $T/aar "$OUT" "$GEN"; mkdir -p $T/aar $T/classes $T/test-classes "$OUT" "$GEN"
unjar() { unzip -qq -o "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]; }   # 11: nothing to exclude
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for f in $T/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$scope/$(basename "$f" .aar); mkdir -p "$d"
    unzip -qq -o "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" $dest; done
  done
done
S=(-S src/main/res); PKGS=()
for d in $T/aar/main/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
PKGS+=(mall.ola.vn)   # mall.ola.vn.MainApplication reads its own R (same resources)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"
echo "android-prep: $(( ${#S[@]} / 2 )) res dirs linked; R generated for com.zenvinex:$EXTRA"

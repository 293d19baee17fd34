#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied into
# target/aars on the class path, and links the app's and the libraries' resources with Debian's
# aapt into a resources apk for Robolectric, with the libraries' R classes as generated sources.
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$t/android-prepared.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/pom.xml" "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" | head -1)" ]; then
  exit 0
fi
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes
  # androidx.test's AARs are only needed by Robolectric's tests.
  case "$name" in monitor-*|espresso-idling-resource-*) dest=$t/test-classes ;; esac
  work=$t/aar-res/$name
  rm -rf "$work" && mkdir -p "$work"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$dest"
  done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ] && [ "$dest" = "$t/classes" ]; then
    # Debian's aapt does not read <id name="x"/> in values files.
    find "$work/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$work/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done

# framework-res.apk is API 29: a one-attribute "android" package adds attr lStar at its public id.
lstar=$t/lstar
rm -rf "$lstar" && mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"

gen=$t/r-all
rm -rf "$gen" "$t/generated-sources/r" && mkdir -p "$gen" "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" -I "$lstar/lstar.apk" \
  "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F "$t/resources.ap_" 2> >(grep -v "is beyond type entryCount" >&2)
# The app's own R.java is kept as committed, with its pinned ids.
rm -f "$gen/com/welvelia/tv/R.java"
cp -r "$gen"/. "$t/generated-sources/r/"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welvelia.tv
EOF
touch "$stamp"

#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in the generate-sources phase).
# args: <basedir> <target dir> <app package>
# in:  target/aar-files/main/*.aar (compile scope), target/aar-files/all/*.aar (compile+runtime+test scope)
# out: target/generated-sources/aapt/**/R.java (app package + every library package, one ID space)
#      target/app-resources.ap_ (compiled res + assets + binary manifest, read by Robolectric)
#      target/generated-test-resources/aapt/com/android/tools/test_config.properties
#      AAR classes.jar contents in target/classes (compile scope) / target/test-classes (test-only AARs)
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# 0. tools: Debian's aapt (v1, Android 10) and framework-res.apk (API 29)
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "[aapt-build] installing aapt + android-framework-res via apt-get"
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi

AARS=$TARGET/aars
GEN=$TARGET/generated-sources/aapt
CFG_DIR=$TARGET/generated-test-resources/aapt/com/android/tools
APK=$TARGET/app-resources.ap_
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$CFG_DIR" "$TARGET/classes" "$TARGET/test-classes"

# 1. unzip AARs (maven-dependency-plugin has no 'aar' unarchiver, so it only copies them)
for f in "$TARGET"/aar-files/all/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AARS/$n"; (cd "$AARS/$n" && jar xf "$f")
  # 2. classes onto plain-Maven classpaths: target/classes is on compile/test/exec classpaths
  if [ -f "$TARGET/aar-files/main/$n.aar" ]; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  for j in "$AARS/$n"/classes.jar "$AARS/$n"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done
done

# 3. aapt2-only syntax in AAR res that aapt v1 rejects, rewritten to equivalent aapt v1 syntax:
#   <id name="x"/>                                   -> <item type="id" name="x"/>
#   <attr format="float" name="android:alpha"/>      -> <attr name="android:alpha"/>  (re-declared framework attr)
#   "@id/x" forward reference inside a layout        -> "@+id/x"
find "$AARS" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
find "$AARS" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

# 4. library res dirs and package names (compile-scope AARs only)
RES_ARGS=(); PKGS=()
for f in "$TARGET"/aar-files/main/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
ASSET_ARGS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

# 5. aapt: app res first (highest priority), libraries after it as auto-added overlays
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$APK"

# 6. Robolectric "build system API" config (read by org.robolectric.internal.DefaultManifestFactory:
#    only these three keys; assets are read from the resource apk)
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "[aapt-build] $(find "$GEN" -name R.java | wc -l) R classes generated; apk $(stat -c %s "$APK") bytes"

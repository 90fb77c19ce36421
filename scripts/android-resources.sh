#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, or
# target/aar-test-classes for the test libraries; resources to aapt), then runs Debian's aapt:
# R.java for the app and every package whose code uses R, and the resource apk that
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties), and one
# resource apk per app under target/apps/, its manifest renamed to the app's package name,
# so that each com.taldavik.<app>.Main runs under its own package.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
mkdir -p "$T/aar" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r"
LIB_RES=()
PACKAGES=com.dalvevex.arbstandard:com.dalvevex.arbdatabase:com.dalvevex.arbactivity:com.dalvevex.arbprintgeneral:com.dalvevex.arbbarcode:com.dalvevex.arbabout:com.taldavik.acclib
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  case $name in
    androidx.test.*) dest=$T/aar-test-classes ;;
    *) dest=$T/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
  fi
  if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    LIB_RES+=(-S "$dir/res")
    PACKAGES=$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${LIB_RES[@]}" \
  -A "$ROOT/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$PACKAGES" \
  -F "$T/resources.ap_"
mkdir -p "$T/apps"
for app in "$ROOT"/src/main/java/com/taldavik/*/Main.java; do
  app=$(basename "$(dirname "$app")")
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${LIB_RES[@]}" \
    -A "$ROOT/src/main/assets" -I "$FRAMEWORK" \
    --rename-manifest-package "com.taldavik.$app" -F "$T/apps/$app.ap_" >/dev/null &
done
wait

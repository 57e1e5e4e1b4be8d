#!/usr/bin/env bash
# Turns the AARs copied by maven-dependency-plugin into things Maven/javac/Robolectric understand:
#  - jetifies support-library-era AARs (picasso, materialdatetimepicker 3.x)
#  - unpacks classes.jar (+ libs/*.jar) of main AARs into target/classes, of test-only AARs into target/test-classes
#  - runs aapt over app res + all library res: R.java for the app and every library package, and a resource apk
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf $T/aar/jetified $T/aar/x $T/generated-sources/r $T/android
mkdir -p $T/aar/jetified $T/aar/x $T/generated-sources/r $T/android $T/classes $T/test-classes/com/android/tools

# 1. jetify (libs already on androidx are copied unchanged)
java -cp "$JETIFIER_CP" tools/Jetify.java $T/aar/jetified $T/aar/main/*.aar

# 2. unpack
res_args=(); asset_args=(); pkgs=()
if [ -d src/main/assets ]; then asset_args+=(-A src/main/assets); fi
for a in $T/aar/jetified/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/x/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aar/test/*.aar; do   # all AARs of the test class path, minus those of the main one
  [ -f "$a" ] || continue
  [ -f "$T/aar/main/$(basename "$a")" ] && continue
  n=$(basename "$a" .aar); d=$T/aar/x/test-$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/test-classes; fi
done

# materialdatetimepicker 3.x ships a layout (combined date+time dialog, unused by its DatePickerDialog) that needs
# the design library's attrs (layout_scrollFlags, layout_behavior); the design library is not on Maven Central
rm -f $T/aar/x/materialdatetimepicker-*/res/layout/mdtp_date_time_picker_dialog.xml
# androidx.core >= 1.7 declares android:lStar (API 31) in styleable ColorStateListItem; the framework-res.apk aapt
# compiles against is API 29. Drop it here and alias R.styleable.ColorStateListItem_android_lStar to the
# app:lStar index below (ColorStateListInflaterCompat reads android:lStar first, then app:lStar).
sed -i '/<attr name="android:lStar"\/>/d' $T/aar/x/core-*/res/values/values.xml

# 3. resources: app res first (wins), then libraries
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r \
  -F $T/android/resources.ap_

find $T/generated-sources/r -name R.java -exec sed -i \
  's/^\([[:space:]]*\)public static final int ColorStateListItem_lStar *= *\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +

# 4. Robolectric build-system API
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.brisavel.brisavel
PROPS
echo "android-prepare: ${#pkgs[@]} library res packages"

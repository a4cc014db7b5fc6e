#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project directory:
#   bash tools/aar-prep.sh <app package>
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars (main) and
#     target/aars-test (test only): classes.jar + libs/*.jar -> target/classes | target/test-classes
#  2. rewrites the few aapt2-era resource constructs that Debian's aapt (v1) rejects
#  3. one aapt run: app R.java (final ids) + target/resources.ap_ (resource APK)
#  4. library R classes (androidx.appcompat.R, ...) as empty subclasses of the app's R classes
#  5. writes com/android/tools/test_config.properties, which Robolectric reads from the class path
set -euo pipefail
APP_PKG=$1
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "aar-prep: aapt, unzip or $FW missing: running tools/setup.sh (apt-get)" >&2
  bash "$(dirname "$0")/setup.sh"
fi
rm -rf "$T/aar" "$T/app-res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = class output dir; prints the unpacked dir
  local d="$T/aar/$(basename "$1" .aar)" j
  unzip -q -o "$1" -d "$d" >/dev/null
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" >/dev/null; fi
  done
  echo "$d"
}
RES=() PKGS=()
for aar in "$T"/aars/*.aar; do
  d=$(unpack "$aar" "$T/classes")
  # the pre-AndroidX support library (ucrop's) repeats appcompat's attributes: its classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! grep -q 'package="android\.support' "$d/AndroidManifest.xml"; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars-test/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" "$T/test-classes" >/dev/null; fi
done
cp -r src/main/res "$T/app-res"

# --- make aapt2-era resources acceptable to aapt v1 + the API-29 framework-res.apk ---
ALL_RES=("$T/app-res" "$T"/aar/*/res)
# resource dirs for API 30+ (-v30 .. -v39) need a newer framework: drop them (base versions remain)
find "${ALL_RES[@]}" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
# res/navigation/ is unknown to aapt v1: compile it as res/xml/ (R.navigation is aliased below)
NAV=
for d in $(find "${ALL_RES[@]}" -mindepth 1 -maxdepth 1 -type d -name 'navigation*'); do
  x="$(dirname "$d")/xml${d##*/navigation}"; mkdir -p "$x"; mv "$d"/* "$x"/; rmdir "$d"; NAV=1
done
find "${ALL_RES[@]}" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="android:lStar"\/>//g' \
  -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g'
# (<id name=x/> tags; format= on framework attrs; android:lStar is API 31; fraction <dimen>)
# ids referenced before their @+id declaration (aapt2 allows it, aapt v1 does not); @navigation/
find "${ALL_RES[@]}" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i \
  -e 's/="@id\//="@+id\//g' -e 's/"@navigation\//"@xml\//g'

ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S "$T/app-res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# --- library R classes ---
# aapt --extra-packages would write a full copy of every field for each of ~40 packages (+20 s of
# javac). Instead androidx.appcompat.R.attr etc. are empty subclasses of the app R.attr:
# the libraries' bytecode (getstatic androidx/appcompat/R$attr.x) resolves to the inherited field.
R_APP="$T/generated-sources/r/${APP_PKG//.//}/R.java"
sed -i 's/^\(\s*public static \)final \(class [a-z]* {\)/\1\2/' "$R_APP"
# core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar: alias the app-level lStar
sed -i 's/^\(\s*public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' "$R_APP"
if [ -n "$NAV" ]; then sed -i 's/^}$/    public static class navigation extends xml {}\n}/' "$R_APP"; fi
TYPES=$(sed -n 's/^\s*public static class \([a-z]*\) {.*/\1/p' "$R_APP")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  if [ "$p" = "$APP_PKG" ]; then continue; fi
  f="$T/generated-sources/r/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done

# --- Robolectric build-system properties (read from the test class path) ---
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aar-prep: $(ls "$T"/aars/*.aar | wc -l) AARs, R classes for $APP_PKG + ${#PKGS[@]} library packages"
# dependency:copy re-copies them on every build; removing them keeps a changed version list clean
rm -rf "$T/aars" "$T/aars-test"

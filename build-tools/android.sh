#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources, from the project folder):
# $1 is the build folder (target); $2 the pom's app.excluded.
#  - lays src/main/java into target/app-src, less the paths in $2;
#  - puts the classes of every AAR on the class path (Maven puts none there): runtime AARs into
#    target/classes, test-only ones into target/test-classes;
#  - runs aapt once over the app's and the libraries' resources: the generated R classes and
#    target/resources.ap_;
#  - writes Robolectric's test_config.properties.
set -euo pipefail
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources
rm -rf "$T/app-src" && mkdir -p "$T/app-src"
cp -rs "$PWD/src/main/java/." "$T/app-src/"
for pattern in $2; do
  (cd "$T/app-src" && rm -rf -- $pattern)
done

# AARs: unpack once per AAR list; classes onto the class path
runtime=$(tr ':' '\n' < "$T/aars-runtime.txt" | sed '/^$/d')
testall=$(tr ':' '\n' < "$T/aars-test.txt" | sed '/^$/d')
stamp=$(printf '%s\n%s' "$runtime" "$testall" | md5sum | cut -d' ' -f1)
if [ "$(cat "$T/aars.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$T/aar" "$T/classes" "$T/test-classes" "$T/aar-res-ids"
  mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
  while read -r aar; do
    [ -n "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"
    grep -qxF "$aar" <<<"$runtime" || dest="$T/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    # aapt v1 reads no aapt2-only values: rewrite them in the unpacked copy
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{(<declare-styleable.*?</declare-styleable>)}{ my $s=$1; $s =~ s{<attr\b[^>]*name="android:[^>]*>}{ my $a=$&; $a =~ s/\s+format="[^"]*"//; $a }ge; $s }gse;
        s{<dimen name="([^"]+)">([-0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
      ' {} +
    fi
  done <<<"$testall"
  echo "$stamp" > "$T/aars.stamp"
fi

# Resources: the app's first, then the libraries in class-path order
sdirs=(-S src/main/res)
packages=()
while read -r aar; do
  [ -n "$aar" ] || continue
  dir="$T/aar/$(basename "$aar" .aar)"
  # support-compat's values repeat androidx core's attrs; its classes are enough
  case "$dir" in */support-compat-*) continue ;; esac
  [ -d "$dir/res" ] && sdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done <<<"$runtime"
# aapt v1 wants each @+id declared before a layout refers to it by @id
mkdir -p "$T/aar-res-ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T/aar" --include='*.xml' 2>/dev/null | sed 's/@+id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/aar-res-ids/values/ids.xml"
sdirs+=(-S "$T/aar-res-ids")

mkdir -p "$T/generated-sources/r" src/main/assets
rm -rf "$T/generated-sources/r"/*
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${sdirs[@]}" \
  -A src/main/assets --custom-package com.galsato.qrcode ${extra:+--extra-packages "$extra"} \
  -m -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Robolectric finds the manifest and the resources through this class-path file
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galsato.qrcode
PROPS

#!/usr/bin/env bash
# Android build steps Maven cannot do, run by exec-maven-plugin in generate-sources (see pom.xml),
# after maven-dependency-plugin copied every AAR (transitive ones too) to target/aar/.
#  1. unzip each AAR to target/aar/<name>/, and its classes.jar (+ libs/*.jar) into target/classes,
#     which Maven puts on the compile and the test class path;
#  2. link the app's res with every AAR's res using Debian's aapt (v1) against API 29 framework-res:
#     -> target/app.ap_ : resources.arsc + binary AndroidManifest.xml + res/ + assets/ (Robolectric reads it)
#     -> target/generated-sources/r : R.java for the manifest package and for every AAR package, same ids.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  echo "android-res.sh: installing Debian packages aapt android-framework-res unzip" >&2
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
T="${1:-target}"
res=(-S src/main/res)   # first -S wins: the app's resources override the libraries'
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # AAPT2-only syntax that aapt v1 rejects: <id name=".."/> and a format on a framework attr
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    fi
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
pkgs+=(com.ixlelio.sdk)   # the pay SDK stand-in (stubs/) reads its own R.string.app_name
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

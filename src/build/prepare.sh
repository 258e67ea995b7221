#!/bin/bash
# Unpacks the aars that Maven copied to target/aars: their classes go onto the class path
# (target/classes; androidx first, so the support library's copies of shared classes win), their
# resources and packages go to Debian's aapt, which makes R and target/resources.ap_.
# Usage: prepare.sh BASEDIR FRAMEWORK_RES_APK   (run in target/)
set -e
base=$1
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
for f in aars/*.aar; do
    n=$(basename "$f" .aar)
    mkdir "aar/$n"
    unzip -qo "$f" -d "aar/$n"
done
for d in aar/androidx.* $(ls -d aar/* | grep -v '^aar/androidx[.]'); do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
    done
done
res=()
pkgs=
for d in aar/*; do
    case $d in
        aar/androidx.*) ;;
        *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
    esac
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$2" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_

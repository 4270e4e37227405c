#!/usr/bin/env bash
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#
# Input : target/aar-files/main/*.aar  (copied there by maven-dependency-plugin, all
#         compile/runtime AARs, transitive)  and target/aar-files/test/*.aar (test-only AARs)
# Output: target/aar/<groupId.artifactId>/   unpacked AARs (res/, R.txt, AndroidManifest.xml, ...)
#         target/classes/                    classes.jar (+ libs/*.jar) of every main AAR
#         target/test-classes/               classes.jar of every test AAR (androidx.test:monitor, ...)
#         target/generated-sources/r/        R.java for the app package and for every library package
#         target/resources.ap_               resource APK (binary manifest + resources.arsc + res/)
#
# Needs: unzip, aapt, and
#        /usr/share/android-framework-res/framework-res.apk (API 29):
#        apt-get install -y aapt android-framework-res unzip
set -euo pipefail

BASEDIR=${1:?basedir}
OUT=${2:?build directory}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

die() { echo "prepare-android: $*" >&2; exit 1; }
command -v unzip >/dev/null || die "unzip not found (apt-get install -y unzip)"
command -v "$AAPT" >/dev/null || die "$AAPT not found (apt-get install -y aapt android-framework-res)"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES not found (apt-get install -y android-framework-res)"

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

# 1. unpack AARs; their classes go straight into the output folders, which javac and
#    surefire put on the class path (Maven itself never puts an .aar on a class path)
unpack_aars() { # <dir with .aar files> <classes destination>
    local src=$1 classes=$2 aar name dir jar
    [ -d "$src" ] || return 0
    mkdir -p "$classes"
    for aar in "$src"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$OUT/aar/$name
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d "$classes"
        done
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
}
unpack_aars "$OUT/aar-files/main" "$OUT/classes"
unpack_aars "$OUT/aar-files/test" "$OUT/test-classes"

# 2. resources of the main AARs: one -S per library res/ folder (after the app's own
#    res/, which wins), and one --extra-packages entry per library package that has
#    resources (R.txt not empty), so that each library finds its own <package>.R
res_args=(-S "$APP_RES")
asset_args=()
rm -rf "$OUT/assets"
[ -d "$APP_ASSETS" ] && asset_args+=(-A "$APP_ASSETS")
packages=()
for aar in "$OUT"/aar-files/main/*.aar; do
    [ -e "$aar" ] || continue
    dir=$OUT/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    # aapt (v1) takes a single -A: library assets are merged with the app's into target/assets
    if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
        mkdir -p "$OUT/assets"; cp -r "$dir/assets/." "$OUT/assets/"
    fi
done
if [ -d "$OUT/assets" ]; then
    [ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"
    asset_args=(-A "$OUT/assets")
fi
# FilterView's library module (com.calleren.android.ui_library) is built from the app's res/
packages+=(com.calleren.android.ui_library)
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
    extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    "${res_args[@]}" "${asset_args[@]}" \
    "${extra_args[@]}" \
    -J "$GEN" \
    -F "$APK"

#!/usr/bin/env bash
# Android build steps Maven lacks, run by the pom as `tools/android-build.sh ${java.home}` from the project root:
# unpack the AARs (their classes into target/classes, test-only ones into target/test-classes), run aapt over
# the app's and the AARs' res/, compile the native stand-in and write Robolectric's test config.
# Each step is skipped while its output is up to date.
set -euo pipefail
JAVA_HOME=$1
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/native"

# unpack AAR $1 beside itself; on a fresh unpack (or fresh classes dir) extract its classes.jar into $2
unpack() {
    local d=${1%.aar}
    if [ ! -d "$d" ] || [ "$1" -nt "$d" ] || [ ! -f "$2/.aar-classes" ]; then
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && "$JAVA_HOME/bin/jar" xf "$1") && touch "$d"
        if [ -f "$d/classes.jar" ]; then (cd "$2" && "$JAVA_HOME/bin/jar" xf "$d/classes.jar" && rm -rf META-INF); fi
    fi
}
res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*.aar; do
    unpack "$aar" "$T/classes"
    d=${aar%.aar}
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for aar in "$T"/aar-test/*.aar; do unpack "$aar" "$T/test-classes"; done
touch "$T/classes/.aar-classes" "$T/test-classes/.aar-classes"

ap=$T/resources.ap_
if [ ! -f "$ap" ] || [ "$T/aar" -nt "$ap" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$ap")" ]; then
    rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$ap"
fi

so=$T/native/lib_kcp_client_sdk.so
if [ ! -f "$so" ] || [ stubs/native/kcp_client_sdk.c -nt "$so" ]; then
    gcc -shared -fPIC -O2 -I "$JAVA_HOME/include" -I "$JAVA_HOME/include/linux" \
        -o "$so" stubs/native/kcp_client_sdk.c -lpthread
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$ap
android_custom_package=com.brarinor.bjy_live
PROPS

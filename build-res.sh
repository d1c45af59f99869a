#!/bin/sh
# Unzips the AARs that Maven copied, puts their classes in target/classes, and makes R and the
# resource apk with Debian's aapt; Robolectric finds them through test_config.properties.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-config/com/android/tools
RES=""; PKGS=""
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename $a .aar)
    unzip -qo $a -d $d
    if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
    if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $RES --extra-packages ${PKGS#:} -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garverix.statusdownloader\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-config/com/android/tools/test_config.properties

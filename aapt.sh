#!/bin/bash
# Unpacks the AARs (classes onto the class output, res/ to aapt), then makes R and the resource apk
# with aapt. Argument: the build directory (default target).
set -e
cd "$(dirname "$0")"
B=$(realpath -m "${1:-target}")
mkdir -p $B/classes $B/generated-sources/r $B/test-classes/com/android/tools
S=""; PK=""
for f in $B/aar/*.aar; do a=${f%.aar}; mkdir -p $a; (cd $a && unzip -qo $f);
  [ -f $a/classes.jar ] && (cd $B/classes && unzip -qo $a/classes.jar -x 'META-INF/*' || [ $? = 11 ])
  if [ -d $a/res ] && [ -n "$(ls $a/res)" ]; then S="$S -S $a/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1); PK="$PK:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $B/generated-sources/r -F $B/resources.ap_ --extra-packages ${PK#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pelmevex.zozo\n' "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $B/test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Unpacks the AARs (classes onto target/classes, res/ to aapt), then makes R and the resource apk with aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
S=""; PK=""
for f in target/aar/*.aar; do a=${f%.aar}; mkdir -p $a; (cd $a && unzip -qo ../$(basename $f));
  [ -f $a/classes.jar ] && (cd target/classes && unzip -qo ../../$a/classes.jar -x 'META-INF/*' || [ $? = 11 ])
  if [ -d $a/res ] && [ -n "$(ls $a/res)" ]; then S="$S -S $a/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1); PK="$PK:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ --extra-packages ${PK#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pelmevex.zozo\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties

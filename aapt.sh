#!/bin/bash
# Unpacks the AARs (classes into the class path, res/ for aapt) and makes R and resources.ap_ with Debian's aapt.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(); P=(hannah.com.hannahlib com.velveto)
for a in $T/aars/*.aar; do d=$T/aars/$(basename $a .aar)
  if [ ! -d $d ]; then mkdir -p $d; unzip -q -o $a -d $d
    sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml 2>/dev/null || true
    [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar -x 'META-INF/*'); fi
  [ -d $d/res ] && S+=(-S $d/res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$pkg" ] && P+=($pkg)
done
# the old support library only for Glide 3's class references: classes, no resources
[ -f $T/classes/android/support/v4/app/Fragment.class ] || for a in $T/support-aars/*.aar; do unzip -p $a classes.jar > $T/x.jar && (cd $T/classes && unzip -q -o ../x.jar -x "META-INF/*"); done
[ -d $T/test-classes/androidx/test ] || for a in $T/test-aars/*.aar; do [ -f "$a" ] && unzip -p $a classes.jar > $T/x.jar && (cd $T/test-classes && unzip -q -o ../x.jar -x "META-INF/*"); done
IFS=:; EXTRA="${P[*]}"; unset IFS
# nothing to do when no resource changed since the last run
[ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer $T/resources.ap_ | head -1)" ] && exit 0
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
P

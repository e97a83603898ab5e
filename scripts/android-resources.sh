#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes where javac and surefire
# see them, and links the app's res with theirs into R.java and the resources APK that Robolectric
# loads (Debian's aapt against Debian's framework-res.apk).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # $1 aar, $2 classes dir
  local name; name=$(basename "$1" .aar)
  if [ ! -d "$T/aar/$name" ]; then unzip -qo "$1" -d "$T/aar/$name"; fi
  if [ -f "$T/aar/$name/classes.jar" ]; then unzip -qo "$T/aar/$name/classes.jar" -d "$2" -x 'META-INF/*'; fi
}
for f in $T/aars/main/*.aar; do unpack "$f" $T/classes; done
for f in $T/aars/test/*.aar; do [ -e "$f" ] && unpack "$f" $T/test-classes; done
RES=(-S src/main/res)
for f in $T/aars/main/*.aar; do d=$T/aar/$(basename "$f" .aar)/res; [ -d "$d" ] && RES+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${RES[@]}" \
  -A src/main/assets --min-sdk-version 21 --target-sdk-version 34 \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat:android.support.transition:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar:de.hdodenhof.circleimageview \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvitec
PROPS

#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar(-test),
# runs Debian's aapt over the app's res/ and theirs, and writes the
# test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$dir/res")
  fi
done
for aar in $T/aar-test/*.aar; do
  unzip -p "$aar" classes.jar > $T/test.jar && unzip -qo $T/test.jar -x 'META-INF/*' -d $T/test-classes
done
rm -f $T/test.jar
PKGS=br.gov.miterio.receita.perguntas:br.gov.miterio.receita.captcha:br.gov.miterio.receita.rfb
PKGS=$PKGS:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.browser:androidx.cardview
PKGS=$PKGS:com.google.android.material:androidx.coordinatorlayout:androidx.constraintlayout.widget
PKGS=$PKGS:androidx.savedstate:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages $PKGS -F $T/resources.ap_
B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=br.gov.miterio.receita.pessoajuridica
P

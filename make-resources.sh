#!/usr/bin/env bash
# Build step run by maven-antrun at generate-sources: unpacks the AAR dependencies that
# copy-dependencies left in target/aars, puts their classes into target/classes (the androidx.test
# ones into target/test-classes), makes R with Debian's aapt from the app's and the AARs' resources,
# and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$1" && pwd)
cd "$base"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=()
for f in $t/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  unzip -qo "$f" -d "$d"
  dest=$t/classes
  case "$n" in monitor-*|espresso-idling-resource-*) dest=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'
  done
  [ "$dest" = $t/classes ] && [ -d "$d/res" ] || continue
  # Android 10's aapt rejects these forms; the unpacked copies are rewritten.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment
packages=$packages:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.media:androidx.recyclerview
packages=$packages:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.gms.base
packages=$packages:com.google.android.gms.common:com.google.android.material
packages=$packages:com.orangegangsters.github.swipyrefreshlayout.library
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -A src/main/assets \
  -F $t/resources.ap_ --extra-packages $packages -S src/main/res "${res[@]}"
# The app has its own Manifest.java; aapt writes one into every package.
find $t/generated-sources/r -name Manifest.java -delete
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.multiplatform.mashhadfoolad
EOF

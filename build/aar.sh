#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path (target/classes; androidx.test:monitor into target/test-classes), and runs Debian's
# aapt over src/main/res and the AARs' res/: it generates R for the app and for
# each AAR package, and packages the resources and manifest that Robolectric is given.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(); pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "../../$name.aar")
    dest=$t/classes; case "$name" in *.monitor-*|*.espresso-*) dest=$t/test-classes;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res ${res_args[@]+"${res_args[@]}"} \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# each variant (src/variants/NAME/res, a small overlay of values, as a product flavor) gets its own package
for v in $(ls -d src/variants/*/ 2>/dev/null); do
  [ -d "$v/res" ] || continue
  name=$(basename "$v"); mkdir -p $t/variants/$name
  aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $framework \
    -S "$v/res" -S src/main/res ${res_args[@]+"${res_args[@]}"} \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) -F $t/variants/$name/resources.ap_
done
# Robolectric reads the packaged resources through this file on the test class path
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.zaltatro.shanyu
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes,
# and has Debian's aapt make the R classes from src/main/res and the AARs' resources.
set -euo pipefail
base=$(cd "$1" && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
cd "$t/aars"
res_args=()
packages=(com.normerel.sdk com.zalbetia.dxa.core servicechat)
for aar in *.aar; do
  name=${aar%.aar}
  if [ ! -d "$name" ] || [ "$aar" -nt "$name" ]; then
    rm -rf "$name" && mkdir "$name" && unzip -qo "$aar" -d "$name"
    # aapt v1 knows <item type="id"> but not the <id> tag of newer libraries
    # and it wants no format on a framework attribute, and no id used before its @+id
    find "$name/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} + 2>/dev/null || true
    find "$name/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    for jar in "$name/classes.jar" "$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar-classes"
    done
  fi
  [ -d "$name/res" ] && res_args+=(-S "$name/res")
  pkg=$(grep -o 'package="[^"]*"' "$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
# the compilers and surefire find the AARs' classes in target/classes; it starts from them alone,
# so no class of an earlier build outlives its source
rm -rf "$t/classes" && cp -a "$t/aar-classes" "$t/classes"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.fentafen.AtHome
PROPS

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs, makes R and the
# resource apk with Debian's aapt, builds the FMOD stand-in libraries and writes
# Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
aar_dir="$t/aar"
rm -rf "$aar_dir" "$t/generated-sources/r"
mkdir -p "$aar_dir" "$t/classes" "$t/generated-sources/r" "$t/native" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aar_dir/$name"
  unzip -q -o "$aar" -d "$dir"
  # The AARs' classes are put beside the project's own, so javac, surefire and the start see them.
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt is older than these AARs: ids become items and lStar is left out.
    for values in "$dir"/res/values*/*.xml; do
      [ -f "$values" ] || continue
      sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
             -e '/<attr name="android:lStar"/d' "$values"
    done
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}:com.netease.mpay.oversea")

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# The FMOD libraries that X2UnityActivity loads: empty stand-ins from one C file.
for lib in fmod fmodL fmodstudio fmodstudioL; do
  gcc -shared -fPIC -o "$t/native/lib$lib.so" "$root/stubs/fmod/fmod_stub.c"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.pelravex.project.x2
PROPS

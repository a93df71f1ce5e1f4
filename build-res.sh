#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AAR libraries that maven-dependency-plugin copied
# (their classes into target/classes, or target/test-classes for test-only ones), compiles the
# app's and the libraries' resources with aapt into R classes and target/resources.ap_, and writes
# the test_config.properties through which Robolectric finds the manifest and those resources.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=() pkgs=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ $aar == */test/* ]]; then
    [[ -e $t/aars/main/$name.aar ]] && continue
    out=$t/test-classes
  else
    out=$t/classes
  fi
  dir=$t/aar/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [[ -f $jar ]]; then (cd "$out" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF); fi
  done
  [[ $out == "$t/classes" ]] || continue
  if [[ -d $dir/res ]]; then
    # aapt v1 reads no <id name="x"/> element.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  # Each library whose code may read an R of its own gets one.
  if [[ -s $dir/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.prilaria.viewer.reader.pdfreader
EOF

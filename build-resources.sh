#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs), compiles the
# resources with Debian's aapt into R.java and a resource table, and writes the config Robolectric
# reads. Needs the packages aapt, android-framework-res and unzip.
set -euo pipefail
cd "$(dirname "$0")"
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar"

# Remove what an earlier run extracted, so that a changed library list leaves nothing behind.
if [[ -f $target/aar-extracted.txt ]]; then
  while read -r f; do rm -f "$f"; done < "$target/aar-extracted.txt"
fi
: > "$target/aar-extracted.txt"

runtime=$(tr ':' '\n' < "$target/aars-runtime.txt" | grep . || true)
testonly=$(tr ':' '\n' < "$target/aars-test.txt" | grep . | grep -vxF -f <(echo "$runtime") || true)

res_args=()
packages=()
unpack() { # $1 aar, $2 folder its jars go to
  local aar=$1 into=$2 dir jar
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] || continue
    unzip -q -o "$jar" -d "$into"
    unzip -Z1 "$jar" | grep -v '/$' | sed "s|^|$into/|" >> "$target/aar-extracted.txt"
  done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt2-only forms that Debian's aapt does not read
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's{(<declare-styleable.*?</declare-styleable>)}{ my $s = $1; $s =~ s{(<attr\b[^>]*>)}{ my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a }ge; $s }gse' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in $runtime; do unpack "$aar" "$target/classes"; done
for aar in $testonly; do unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

base=$(pwd)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.pelbero.player
EOF

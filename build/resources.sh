#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: their classes go into target/classes, their
# resources (rewritten where Debian's aapt v1 rejects newer forms) go with the app's into one aapt
# run that writes net.allavia.matecha.R and every AAR package's R, and the resource package that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
unpacked=$target/aar
gen=$target/generated-sources/aapt
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
resources=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$unpacked/$name
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*'
	done
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	[ -d "$dir/res" ] || continue
	find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
	find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
		-e 's#<id name=("[^"]*")[^/]*/>#<item type="id" name=\1/>#g' \
		-e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
		-e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
	find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
	resources+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --custom-package net.allavia.matecha \
	--extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$root/src/main/AndroidManifest.xml" \
	"$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs on the class path, links the app's
# resources with theirs through Debian's aapt into R classes and one resource package, and writes
# the config that tells Robolectric where the manifest and that package are.
# Usage: tools/prepare.sh TARGET_DIR CLASSPATH_FILE
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
cpfile=${2:-$target/classpath.txt}
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
mkdir -p "$aars" "$target/aar-classes" "$target/classes"
target=$(cd "$target" && pwd)
aars=$target/aar

# The packages whose R the code imports; the AARs' own packages are added below.
packages="com.galmeto.future:com.galmeto.meshow.room:com.galmeto.meshow.push:com.galmeto.kkcommon:com.galmeto.bangim"
packages="$packages:com.galmeto.kkfillmoney:com.galmeto.kkpush:com.lxj.xpopup:com.facebook"

resargs=()
for aar in $(tr ':' '\n' < "$cpfile" | grep '\.aar$'); do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            rm -rf "$dir/classes"
            unzip -q -o "$jar" -d "$dir/classes"
            # An AAR built against the old support library is pointed at AndroidX (tools/Jetify.java).
            if grep -rqs "android/support/annotation/\|android/support/v7/" "$dir/classes"; then
                java -cp "$(tr ':' '\n' < "$cpfile" | grep '/org/ow2/asm/' | paste -sd:)" tools/Jetify.java "$dir/classes"
                if [ -d "$dir/res" ]; then
                    { grep -rl "android.support.v7.widget" "$dir/res" || true; } | xargs -r sed -i \
                        's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g; s/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
                fi
            fi
            cp -r "$dir/classes/." "$target/aar-classes/"
        done
        # Debian's aapt reads <item type="id"> but not the newer <id> tag.
        if [ -d "$dir/res/values" ]; then
            sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' "$dir"/res/values/*.xml
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
# The AARs' classes go with the app's, so that javac and Robolectric find them (Maven leaves AARs off).
cp -r "$target/aar-classes/." "$target/classes/"

gen=$target/generated-sources/r
rm -rf "$gen.new"
mkdir -p "$gen.new"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$packages" \
    -J "$gen.new" -F "$target/resources.ap_.new"
rm -rf "$gen"
mv "$gen.new" "$gen"
mv "$target/resources.ap_.new" "$target/resources.ap_"

# Robolectric reads these from the test class path.
config=$target/test-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galmeto.meshow
PROPS

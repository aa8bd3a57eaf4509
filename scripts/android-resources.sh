#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars (their classes into target/classes)
# and builds the resource table with Debian's aapt: R.java for the app and each library, and the
# resource APK that Robolectric loads.
set -euo pipefail
target=$1
rdir=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
classes=$target/classes
mkdir -p "$unpacked" "$classes" "$rdir"

res_args=()
packages=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt knows API 29: drop the folders for API 30 and later, and the forms it can't read.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com\.lornetra\.pms\.trivxapp$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" --extra-packages "$extra" \
  -J "$rdir" -F "$target/resources.apk"

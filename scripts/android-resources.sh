#!/usr/bin/env bash
# Packages the app's Android resources with those of its AARs for Robolectric, with Debian's aapt.
# Run by Maven (generate-sources) after the AARs were copied to target/aar/{main,all}:
# - each AAR's classes go to target/classes (test-only AARs to target/test-classes);
# - aapt writes target/resources.ap_ and the AARs' R classes to target/generated-sources/r;
#   the app's own R is the committed src/main/java/com/jalberen/app/R.java, pinned by public.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$T/classes"
  [ -f "$T/aar/main/$name.aar" ] || dest="$T/test-classes"
  dir="$T/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || true
  done
  # Only the resources of the app's own (main) AARs are packaged.
  if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ]; then
    # aapt1 reads neither <id name="x"/> inside <resources> nor the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -F "$T/resources.ap_" -m -J "$T/generated-sources/r"
rm -f "$T/generated-sources/r/com/jalberen/app/R.java"

# Dropping android:lStar removed ColorStateListItem_android_lStar from androidx.core's R, which
# ContextCompat.getColorStateList reads: put the field (index 2) back and move the later ones up.
core_r="$T/generated-sources/r/androidx/core/R.java"
python3 - "$core_r" <<'PY'
import re, sys
path = sys.argv[1]
src = open(path).read()
arr = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)\}', src)
if not arr or 'ColorStateListItem_android_lStar' in src:
    sys.exit('androidx.core R: ColorStateListItem not as expected; the lStar patch no longer applies')
ids = [x.strip() for x in arr.group(2).split(',') if x.strip()]
ids.insert(2, '0x01010647')
src = src.replace(arr.group(0), arr.group(1) + ', '.join(ids) + ' }')
def shift(m):
    i = int(m.group(2))
    return m.group(1) + str(i + 1 if i >= 2 else i) + ';'
src = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, src)
src = src.replace('public static final int ColorStateListItem_alpha',
                  'public static final int ColorStateListItem_android_lStar = 2;\n        public static final int ColorStateListItem_alpha', 1)
open(path, 'w').write(src)
PY

#!/usr/bin/env bash
# Pre-compile step for the Maven-only Android build, run by exec-maven-plugin in generate-sources.
#   1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#      putting classes.jar (+ libs/*.jar) of main-scope AARs into target/classes and of
#      test-only AARs into target/test-classes, so kotlinc, javac and surefire all see them;
#   2. runs Debian's aapt over src/main/res + every AAR's res/ to make target/resources.ap_ and
#      R.java for the app package and for every library package that has resources;
#   3. writes com/android/tools/test_config.properties for Robolectric (binary resources);
#   4. copies src/main/java less the left-out files to <builddir>/app-src (the compiled source
#      root).
# Usage: android-res.sh <basedir> <builddir> <main-aar-list> <test-aar-list> <app-package> [left-out]
#   left-out: paths relative to src/main/java, separated by white space (the pom's app.excluded).
set -euo pipefail
BASE=$1 OUT=$2 MAIN_LIST=$3 TEST_LIST=$4 APP_PKG=$5 EXCLUDED=${6:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$OUT/app-src"
cp -r "$BASE/src/main/java" "$OUT/app-src"
for f in $EXCLUDED; do rm -f "$OUT/app-src/$f"; done
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs Debian's aapt (apt-get install -y aapt) and $FRAMEWORK" >&2
  exit 1
fi

AARS=$OUT/aars GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes TEST_CLASSES=$OUT/test-classes
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools"

aars_in() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }

unpack_classes() { # <aar-dir> <dest>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}

# AARs are built with aapt2, which accepts a few forms that aapt (v1) rejects. Rewrite them in
# the unpacked copy:
#  - <macro name="m">v</macro> + @macro/m  -> v substituted, macro dropped (material 1.6+)
#  - "@id/x" in layouts etc.               -> "@+id/x" (aapt2 allows forward references to ids
#                                             declared later in the same file; aapt: "No resource")
#  - <id name="x"/>                        -> <item type="id" name="x"/> (lifecycle 2.3+)
#  - <dimen name="d">30%</dimen>           -> <item name="d" type="dimen" format="fraction">
#  - <attr format="..." name="android:x"/> -> <attr name="android:x"/> (aapt: "already defined";
#                                             constraintlayout 2.x)
normalize_res() {
  if grep -rqs '<macro ' "$1"; then
    find "$1" -name '*.xml' -print0 | xargs -0 perl -0777 -e '
      my %m; my @files = @ARGV;
      for my $f (@files) { open(my $h, "<", $f) or die; local $/; my $t = <$h>;
        while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $m{$1} = $2 } }
      for my $i (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge } }
      for my $f (@files) { open(my $h, "<", $f) or die; local $/; my $t = <$h>; my $o = $t;
        $t =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\n?}{}sg;
        $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die("unknown macro $1 in $f\n")}ge;
        if ($t ne $o) { open(my $w, ">", $f) or die; print $w $t } }'
  fi
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#"@id/#"@+id/#g'
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

res_args=(-S "$BASE/src/main/res")
declare -A seen_pkg=() pkg_rtxt=()
pkgs=()
main_aars=$(aars_in "$MAIN_LIST")
for aar in $main_aars; do
  dir=$AARS/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$CLASSES"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    normalize_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  # A library's classes read <its package>.R at run time; make one wherever R.txt is not empty.
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then
    if [ -z "${seen_pkg[$pkg]:-}" ]; then seen_pkg[$pkg]=1; pkgs+=("$pkg"); fi
    pkg_rtxt[$pkg]+=" $dir/R.txt"   # two AARs of one package: both symbol lists
  fi
done
for aar in $(aars_in "$TEST_LIST"); do
  if grep -qxF "$aar" <<<"$main_aars"; then continue; fi
  dir=$AARS/test-only/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$TEST_CLASSES"
done

# aapt takes one -A: merge AAR assets, then the app's (which win), into one folder.
assets=()
rm -rf "$OUT/merged-assets"
for aar in $main_aars; do
  a=$AARS/$(basename "$aar" .aar)/assets
  if [ -d "$a" ]; then mkdir -p "$OUT/merged-assets"; cp -r "$a/." "$OUT/merged-assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then mkdir -p "$OUT/merged-assets"; cp -r "$BASE/src/main/assets/." "$OUT/merged-assets/"; fi
[ -d "$OUT/merged-assets" ] && assets=(-A "$OUT/merged-assets")
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages com.elmevik.screenrecorder -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null
# Library R classes: only each AAR's own symbols (its R.txt), with the app's final ids. (aapt's
# --extra-packages would instead copy the whole app R into every package: ~2 MB of source each.)
for pkg in "${pkgs[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -f "$BASE/src/build/lib-r.awk" "$OUT/R.txt" ${pkg_rtxt[$pkg]} > "$GEN/${pkg//.//}/R.java"
done

# Compile all R classes now, straight into target/classes: they need no class path, and kotlinc
# and javac then read them as classes instead of parsing megabytes of R.java sources.
find "$GEN" -name '*.java' > "$OUT/r-sources.txt"
if ! javac -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$OUT/r-sources.txt" > "$OUT/r-javac.log" 2>&1; then
  cat "$OUT/r-javac.log" >&2; echo "android-res.sh: javac of the R classes failed" >&2; exit 1
fi

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: $(echo "$main_aars" | wc -w) AARs, R for $APP_PKG + ${#pkgs[@]} library packages"

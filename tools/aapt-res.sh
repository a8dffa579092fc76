#!/bin/bash
# Resource step, run by Maven (exec-maven-plugin, generate-sources); also runnable by hand.
# In : src/main/AndroidManifest.xml, src/main/res, src/main/assets, target/aar/*.aar (put there by maven-dependency-plugin)
# Out: target/classes/           <- every AAR's classes.jar + libs/*.jar, unzipped (javac, kotlinc, surefire see them)
#      target/app.ap_            <- compiled resources + assets + binary manifest (Robolectric loads it)
#      target/generated-sources/r/<pkg>/R.java   <- one per package: the app's and each AAR's (same ids)
#      target/test-classes/com/android/tools/test_config.properties   <- tells Robolectric where app.ap_ is
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}; M=src/main/AndroidManifest.xml; R=$T/generated-sources/r   # $1: the build directory (default target/)
FW=/usr/share/android-framework-res/framework-res.apk   # API 29; aapt 10 cannot read android-all's API 35 resources.arsc
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app=$(pkg $M)

res=(-S src/main/res); pkgs=()
for a in "$T"/aar/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      # AARs are built for aapt2 and API 35; make their res/ acceptable to aapt 1 + API 29 framework-res:
      # drop API 31+ folders (system_* colors, android:lStar), then fix what aapt 1 rejects.
      find "$d/res" -maxdepth 1 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' \
        -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' \
        -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' \
        -e 's|<attr name="android:lStar"/>||g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +   # forward id refs
      if grep -qs '<macro' "$d/res/values/values.xml"; then                          # material 1.9+: inline <macro>s
        perl -0ne 'while(/<macro name="([^"]+)">([^<]*)<\/macro>/g){print "$1\t$2\n"}' "$d/res/values/values.xml" > "$d/macros.tsv"
        perl -0pi -e 's/<macro name="[^"]+">[^<]*<\/macro>//g' "$d/res/values/values.xml"
        MAC="$d/macros.tsv" find "$d/res" -name '*.xml' -exec perl -pi -e \
          'BEGIN{open F,"<",$ENV{MAC};while(<F>){chomp;($k,$v)=split/\t/;$m{$k}=$v}} 1 while s/\@macro\/([\w.]+)/$m{$1}/g' {} +
      fi
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
    done
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(pkg "$d/AndroidManifest.xml")")
done

# skip aapt when nothing changed since the last app.ap_ (keeps javac from recompiling all R classes)
if [ -f "$T/app.ap_" ] && [ -d "$R" ] && [ -z "$(find src/main/res src/main/assets $M "$T/aars" -newer "$T/app.ap_" 2>/dev/null | head -1)" ]; then
  exit 0
fi
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$R" "$T/r-app"; mkdir -p "$T/r-app" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M $M "${res[@]}" "${assets[@]}" -I "$FW" -J "$T/r-app" -F "$T/app.ap_"
# One R.java per package, same content (= aapt's --extra-packages, but 6x faster), javadoc stripped (R shrinks 4x);
# alias core's R.styleable.ColorStateListItem_android_lStar (attr dropped above) to ColorStateListItem_lStar.
sed -e '/^\s*\/\*\*.*\*\//d' -e '/^\s*\/\*\*/,/\*\//d' \
    -e 's|^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);|&\n\1public static final int ColorStateListItem_android_lStar = \2;|' \
    "$T/r-app/${app//.//}/R.java" > "$T/R.java.txt"
for p in "$app" "${pkgs[@]}"; do
  mkdir -p "$R/${p//.//}" && sed "s/^package .*;/package $p;/" "$T/R.java.txt" > "$R/${p//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/$M
android_resource_apk=$T/app.ap_
android_custom_package=$app
EOP

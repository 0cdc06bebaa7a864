#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin wrote target/aars.txt: every AAR, transitive and
# test-scoped ones too, in Maven's order. 1) Each AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes,
# so it is on the compile and test class paths. 2) Debian's aapt compiles src/main/res over every AAR's res/ into
# the app's R.java and target/resources.ap_; each library package gets an R.java with the symbols of its R.txt.
# 3) com/android/tools/test_config.properties tells Robolectric where the manifest and the resources apk are.
set -e; export LC_ALL=C
T=target
rm -rf $T/aar $T/r-txt $T/generated-sources/r
mkdir -p $T/aar $T/r-txt $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$T/r-txt/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  if [ -d "$d/res" ]; then
    # aapt (v1) rejects what aapt2 accepts: <id name=".."/>, format= on android: attrs, @id/ used before its @+id/
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
  fi
done
# the AARs' assets (e.g. libphonenumber's metadata) are merged with the app's, as an Android build does
rm -rf $T/assets; mkdir -p $T/assets
for d in $T/aar/*/assets src/main/assets; do [ -d "$d" ] && cp -r "$d"/. $T/assets/; done
ASSETS="-A $T/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_
for f in $T/r-txt/*; do   # the ids are those aapt gave in target/R.txt
  p=$(basename "$f"); dir=$T/generated-sources/r/$(echo "$p" | tr . /); mkdir -p "$dir"
  awk 'NR == FNR { v[$2 " " $3] = $0; next } { k = $2 " " $3; print (k in v) ? v[k] : $0 }' $T/R.txt "$f" |
  sort -u -k2,3 | awk -v p="$p" 'BEGIN { print "package " p ";\npublic final class R {" }
    $2 != t { if (t) print "  }"; t = $2; print "  public static final class " t " {" }
    { k = $1; n = $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); print "    public static final " k " " n " = " $0 ";" }
    END { if (t) print "  }"; print "}" }' > "$dir/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=e.memeimessage.app
P

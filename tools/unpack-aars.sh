#!/usr/bin/env bash
# Run by Maven (process-sources): unpacks the classes of the AARs and jars that pom.xml copied,
# target/aar into target/classes and target/aar-test into target/test-classes, then builds
# target/resources.ap_ (the resource APK that Robolectric reads) with aapt and compiles the
# libraries' R classes. The app's R.java stays hand-written.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/gen
mkdir -p $t/aar-x $t/gen $t/classes $t/test-classes
res=() pkgs=()
for kind in aar aar-test; do
  out=$t/classes; [ $kind = aar-test ] && out=$t/test-classes
  for f in $t/$kind/*; do
    case "$f" in
      *.jar) unzip -qo "$f" -d $out -x 'META-INF/versions/*' ;;
      *.aar)
        x=$t/aar-x/$(basename "$f" .aar)
        unzip -qo "$f" -d "$x"
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out -x 'META-INF/versions/*'
        [ $kind = aar ] || continue
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
        if [ -d "$x/res" ]; then
          # aapt 10 knows neither aapt2's <id name=...> nor the android:lStar attribute
          find "$x/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
          res+=(-S "$x/res")
        fi ;;
    esac
  done
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/gen \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"
javac --release 17 -nowarn -d $t/classes $(find $t/gen -name '*.java')

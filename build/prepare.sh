#!/bin/bash
# Build step run by Maven in generate-sources: puts the classes of the AndroidX AARs on the
# class paths, makes R and the resource apk with Debian's aapt, and makes the stand-in
# backend's https certificate.
set -e
cd "$(dirname "$0")/.."
T=target
X=$T/aar/unzipped
rm -rf "$X" && mkdir -p "$X" $T/classes $T/test-classes $T/generated-sources/r
resdirs=() packages=()
for kind in main test; do
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ $kind = main ]; then
      if [ -d "$d/res" ]; then
        # aapt v1 does not take the short form <id name="x"/>
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        resdirs+=(-S "$d/res")
      fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && packages+=("$p")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/melnetia.ap_

# certificate of the backend stand-in, naming every https host of the code
if [ ! -f $T/stubs.jks ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{print "dns:"$2}' | paste -sd, -)
  keytool -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "san=$san,ip:127.0.0.1" >/dev/null 2>&1
fi

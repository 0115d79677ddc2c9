#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put
# under target/aar, makes R.java and target/resources.ap_ with Debian's aapt (v1), and compiles the
# Qt core stand-in's native library under every name QtThread loads.
set -euo pipefail
TARGET="$1"; JAVA_HOME_DIR="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
X="$TARGET/aar-x"; RES="$TARGET/aar-res"; GEN="$TARGET/generated-sources/r"
mkdir -p "$X" "$RES" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

unpack() { # $1 scope (main|test), $2 classes dir
  for aar in "$TARGET/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"; dir="$X/$1/$name"
    [ -d "$dir" ] && continue
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    true
  done
}
unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

# Copies of each AAR's res with the fixes aapt v1 needs (the AARs themselves stay untouched).
args=(); pkgs=()
for dir in $(ls -d "$X"/main/*/ | sort); do
  name="$(basename "$dir")"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  if [ ! -d "$RES/$name" ]; then
    cp -r "$dir/res" "$RES/$name"
    find "$RES/$name" -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/android:lStar/android_lStar/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g'
    find "$RES/$name" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
    if grep -rq 'android_lStar' "$RES/$name"; then
      mkdir -p "$RES/$name/values"
      printf '<?xml version="1.0" encoding="utf-8"?>\n<resources><attr name="android_lStar" format="float"/></resources>\n' > "$RES/$name/values/lstar.xml"
    fi
  fi
  args+=(-S "$RES/$name")
  [ "$pkg" = "androidx.cardview" ] || pkgs+=("$pkg")
done
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$ROOT/src/main/res" "${args[@]}" -A "$ROOT/src/main/assets" \
  -J "$GEN" --extra-packages "$extra" -F "$TARGET/resources.ap_"

# Qt core stand-in: one library, placed under every file name QtThread loads.
NATIVE="$TARGET/native"; mkdir -p "$NATIVE"
gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
  -o "$NATIVE/libqtcore_standin.so" "$ROOT/stubs/native/qtcore_standin.c"
for lib in c++_shared Qt5Core Qt5Network Qt5Sql Qt5AndroidExtras Qt5Concurrent IxviVikLib; do
  if [ "$lib" = c++_shared ]; then names="$lib"; else names="${lib}_armeabi-v7a ${lib}_arm64-v8a"; fi
  for n in $names; do cp "$NATIVE/libqtcore_standin.so" "$NATIVE/lib$n.so"; done
done

# Certificate for the album-server replacement (stubs/server), made for each build; the tests'
# JVM trusts it through javax.net.ssl.trustStore (see the pom's argLine).
CERTS="$TARGET/standin"; rm -rf "$CERTS"; mkdir -p "$CERTS"
KEYTOOL="$JAVA_HOME_DIR/bin/keytool"
"$KEYTOOL" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 2 -dname CN=album.example \
  -ext SAN=dns:album.example,dns:upload.qiniup.com,dns:localhost,ip:127.0.0.1 \
  -keystore "$CERTS/server.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
"$KEYTOOL" -exportcert -alias server -keystore "$CERTS/server.p12" -storepass changeit -file "$CERTS/server.cer" 2>/dev/null
"$KEYTOOL" -importcert -noprompt -alias server -file "$CERTS/server.cer" -keystore "$CERTS/trust.p12" \
  -storetype PKCS12 -storepass changeit 2>/dev/null

#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources, run by maven-antrun-plugin, which sets
# the variables below) after maven-dependency-plugin copied the AARs to target/aars/{main,test}.
#  1) unzips each AAR to target/aars/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (main) or target/test-classes (test only): javac, kotlinc, surefire see them;
#  2) writes target/AndroidManifest.xml: the app's, with what Gradle would add (package, versions,
#     uses-sdk, ${applicationId}), and target/generated-sources/r/<app>/BuildConfig.java;
#  3) aapt 1: app res + every AAR's res -> target/resources.ap_, plus R.java for the app and for
#     every library package whose classes use their own R (target/generated-sources/r);
#  4) writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
: "${BASE:?} ${BUILD:?} ${APP_PACKAGE:?}"
FW=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}  # apk, jar or dir, API <= 34
API=${AAPT_API:-29}                                                        # its API level
PKG=$APP_PACKAGE
command -v aapt >/dev/null && [ -e "$FW" ] || {
  echo "build-res.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unz() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
fixres() { # aapt 1 rejects some aapt2-era resources; this rewrites copies only
  local d n   # drop res dirs for a newer API than the framework's (values-v31 uses API 31 attrs...)
  for d in "$1"/*-v[0-9]*; do n=${d##*-v}; if [[ $n =~ ^[0-9]+$ ]] && (( n > API )); then rm -rf "$d"; fi; done
  find "$1" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +  # forward refs
  if grep -rqs '<macro ' "$1"; then   # aapt2's <macro> (material 1.9+): inline them
    find "$1" -name '*.xml' -print0 | perl -0ne 'chomp; push @f, $_; END { my (%m, %s);
      for my $f (@f) { open my $h, "<", $f or die; local $/; $s{$f} = <$h>;
        $m{$1} = $2 while $s{$f} =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs }
      for my $f (@f) { my $x = $s{$f}; $x =~ s/[ \t]*<macro name="[^"]+">.*?<\/macro>\n?//gs;
        for (1..3) { $x =~ s/\@macro\/(\w+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
        if ($x ne $s{$f}) { open my $h, ">", $f or die; print $h $x } } }'
  fi
}

rm -rf "$BUILD/app-res"; cp -r "$BASE/src/main/res" "$BUILD/app-res"; fixres "$BUILD/app-res"
res=(-S "$BUILD/app-res")              # the app first: the leftmost -S wins on duplicates
declare -A aarpkg=()
for scope in main test; do
  out="$BUILD/classes"; [ $scope = test ] && out="$BUILD/test-classes"
  for aar in "$BUILD/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"; rm -rf "$d"; unz "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unz "$j" "$out"; fi; done
    [ $scope = main ] || continue
    aarpkg[$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)]=1
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then fixres "$d/res"; res+=(-S "$d/res"); fi
  done
done
rm -f "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

# R classes that library classes use: scan the class files once for "<pkg>/R$<type>" and keep
# the AAR packages found (the byte before a match may be a length byte, hence the boundary)
refs=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$[a-z]+' "$BUILD/classes" | sed 's#/R\$.*##; s#/#.#g' | sort -u)
pkgs=()
for p in $(printf '%s\n' "${!aarpkg[@]}" | sort); do
  if [ "$p" != "$PKG" ] && grep -qE "(^|[^a-z_])${p//./\\.}\$" <<<"$refs"; then pkgs+=("$p"); fi
done
pkgs+=(shared com.midatec.videoplayer)   # the code imports shared.R and com.midatec.videoplayer.R
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

# what Gradle's manifest merger would add from build.gradle (only where the manifest lacks it)
PKG=$PKG VC=${VERSION_CODE:-1} VN=${VERSION_NAME:-1.0} MIN=${MIN_SDK:-21} TGT=${TARGET_SDK:-34} perl -0pe '
  s/\$\{applicationId\}/$ENV{PKG}/g;
  s/<manifest\b(?![^>]*\bpackage=)/<manifest package="$ENV{PKG}"/;
  s/<manifest\b(?![^>]*versionCode=)/<manifest android:versionCode="$ENV{VC}"/;
  s/<manifest\b(?![^>]*versionName=)/<manifest android:versionName="$ENV{VN}"/;
  s/(<manifest\b[^>]*>)/$1\n    <uses-sdk android:minSdkVersion="$ENV{MIN}" android:targetSdkVersion="$ENV{TGT}"\/>/ unless /<uses-sdk/;
' "$BASE/src/main/AndroidManifest.xml" > "$BUILD/AndroidManifest.xml"

gen="$BUILD/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen/${PKG//.//}"
aapt package -f -m --auto-add-overlay -M "$BUILD/AndroidManifest.xml" -I "$FW" "${res[@]}" "${assets[@]}" \
  --custom-package "$PKG" ${extra:+--extra-packages "$extra"} -J "$gen" -F "$BUILD/resources.ap_"
cat > "$gen/${PKG//.//}/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${VERSION_CODE:-1};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
}
JAVA

cfg="$BUILD/test-classes/com/android/tools"; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$BUILD/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$PKG
PROPS
echo "build-res.sh: R for $PKG and ${#pkgs[@]} library packages: $extra"

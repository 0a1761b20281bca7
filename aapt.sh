# Run by the pom in generate-sources: unpacks the AARs (classes into target/classes), makes R and the
# resource package with Debian's aapt, points Robolectric at them, and makes the lookup stub's certificate.
set -e
cd target
rm -rf aar r stub.p12
mkdir -p aar r classes test-classes/com/android/tools
res=() packages=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.britevan.britevan
END
keytool -genkeypair -keystore stub.p12 -storepass britevan -alias stub -keyalg RSA -validity 3650 \
  -dname CN=downloader.example -ext SAN=dns:downloader.example,dns:media.example

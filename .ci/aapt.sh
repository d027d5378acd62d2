# Unpacks the AARs that the build copied to target/aars, puts their classes into target/classes, and has
# Debian's aapt make R.java for com.norlarex and for every AAR with resources, and target/resources.ap_.
set -e
aars=target/aars
mkdir -p target/generated-sources/r target/classes
res=""
packages=""
for aar in $aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then (cd target/classes && unzip -qqo "../../$dir/classes.jar" -x 'META-INF/*'); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_

# Unpacks the AARs that the build copied to BUILD/aars, puts their classes into BUILD/classes, and has
# Debian's aapt make R.java for com.norlarex and for every AAR with resources, and BUILD/resources.ap_.
# Usage: bash .ci/aapt.sh BUILD (the Maven build directory, target/ by default)
set -e
build=${1:-target}
mkdir -p "$build/generated-sources/r" "$build/classes"
res=""
packages=""
for aar in "$build"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$build/classes"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"

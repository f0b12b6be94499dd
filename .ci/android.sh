#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aars, puts the AARs' classes
# into target/classes, and makes R (target/generated-sources/r) and target/resources.ap_
# with Debian's aapt from the app's res/ and the res/ of each of them.
set -eu
cd "$(dirname "$0")/.."
framework=$1
mkdir -p target/aar target/classes target/generated-sources/r src/main/assets
for a in target/aars/*; do
  name=$(basename "${a%.*}")
  dir=target/aar/$name
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$a" -d "$dir"; }
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]
  fi
done
rm -f target/aar/*/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
      target/aar/*/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
args=() pkgs=()
for manifest in target/aar/*/AndroidManifest.xml; do
  dir=$(dirname "$manifest")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I "$framework" -A src/main/assets -F target/resources.ap_

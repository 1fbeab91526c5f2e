#!/usr/bin/env bash
# Maven's generate-sources step (exec-maven-plugin), after maven-dependency-plugin copied each resolved AAR
# to <target>/aars/main (compile scope) and <target>/aars/test (test only):
#  1. unzips each AAR's classes.jar and libs/*.jar into <target>/classes (main) or <target>/test-classes (test);
#  2. runs aapt on the manifest and res/ (and assets/), writing R.java and the resource apk Robolectric loads;
#  3. compiles aapt's R.java into <target>/classes (src/main/java/.../R.java, the first commit's copy, stays out).
# Needs: bash, unzip, aapt, javac (Debian packages unzip, aapt, android-framework-res).
set -euo pipefail
target=$1 manifest=$2 res=$3 framework=$4 gen=$5 apk=$6 assets=${7:-}

for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  mkdir -p "$out"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$scope/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
  done
done

rm -rf "$gen" && mkdir -p "$gen"
asset_args=()
if [ -n "$assets" ] && [ -d "$assets" ]; then asset_args=(-A "$assets"); fi
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${asset_args[@]}" \
  -I "$framework" -J "$gen" -F "$apk"
javac --release 17 -nowarn -d "$target/classes" "$gen"/com/fenronix/unicorn/R.java

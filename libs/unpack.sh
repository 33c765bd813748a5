#!/usr/bin/env bash
# Unpacks each AAR copied to target/aars: its classes (and the jars it carries) into target/classes, its res and
# manifest into target/aar/<name>, for the app module's aapt run (aar-res.txt lists res dirs, aar-packages.txt packages).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
: > aar-res.txt
packages=()
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  dir="aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes -x "META-INF/*" >/dev/null 2>&1 || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 rejects <id name="x"/> in values files
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    echo "$PWD/$dir/res" >> aar-res.txt
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
(IFS=:; echo "${packages[*]}") > aar-packages.txt
rm -rf test-aar-classes && mkdir -p test-aar-classes
for f in test-aars/*.aar; do
  unzip -p "$f" classes.jar > test-aar.jar && unzip -q -o test-aar.jar -d test-aar-classes -x "META-INF/*" >/dev/null 2>&1 || true
done
rm -f test-aar.jar

#!/bin/sh
# Called by Maven with the AARs' paths joined by ':'. Each AAR is unzipped into a numbered folder
# (two of them share a file name), its classes go to target/classes, its res/ to aapt; then aapt
# makes R for the app and each library with resources, and target/res.apk for Robolectric.
set -e
mkdir -p target/classes target/aar target/r
res="-S src/main/res"
pkgs=""
n=0
for aar in $(echo "$1" | tr ':' ' '); do
    n=$((n + 1))
    dir=target/aar/$n
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r \
    --extra-packages "$pkgs" -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name R.java)

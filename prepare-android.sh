#!/bin/sh
# Build step run by Maven in generate-sources: Maven puts no AAR on a class path, so this unpacks
# the AARs that maven-dependency-plugin copied, puts their classes on the class path and links the
# app's and the AARs' resources with Debian's aapt into R.java and target/resources.ap_.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/test-aar $T/aar-ids $T/generated-sources/r
mkdir -p $T/aar $T/test-aar $T/aar-ids/values $T/generated-sources/r

# $1: folder of AARs, $2: where each is unpacked, $3: where its classes go
unpack() {
    for a in "$1"/*.aar; do
        d=$2/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi
        done
    done
}
unpack $T/aars $T/aar $T/classes
unpack $T/test-aars $T/test-aar $T/test-classes

# aapt v1 rejects <id name="x"/> and a format on android: attributes in the AARs' values
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +

# material refers to ids declared in other AARs' files: declare them all once
{
    echo '<resources>'
    cat $T/aar/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > $T/aar-ids/values/ids.xml

RES=""
PACKAGES=""
for d in $T/aar/*; do
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    [ -s "$d/R.txt" ] && PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res $RES -S $T/aar-ids -A src/main/assets --extra-packages "${PACKAGES#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_

#!/usr/bin/env bash
# Build step (run by Maven in the initialize phase): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class path (target/classes), and links the app's
# res/ with theirs using Debian's aapt. The resource ids are pinned to those of the hand-written
# R.java, which stays the app's only R class.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_JAVA=src/main/java/ro/talvatia/smsresponder/R.java
rm -rf "$T/aar-unpacked" "$T/res-app" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"

res_args=() packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The app's res/ with its ids pinned: one <public> a field of R.java (a style's "_" is a "."),
# and every id declared, since an id that only a layout creates cannot be made public.
cp -r src/main/res "$T/res-app"
awk '
    /static final class [a-z]+/ { type = $5 }
    /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
        name = $4; value = $6; sub(";", "", value)
        if (type == "style") gsub("_", ".", name)
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, value
        if (type == "id") ids = ids sprintf("    <item type=\"id\" name=\"%s\"/>\n", name)
    }
    BEGIN { print "<resources>" }
    END { printf "%s</resources>\n", ids }
' "$R_JAVA" > "$T/res-app/values/public.xml"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S "$T/res-app" "${res_args[@]}" \
    -I "$T/link/framework.jar" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"

# The hand-written R.java is the app's R class; aapt's copy of it would clash.
rm "$T/generated-sources/r/ro/talvatia/smsresponder/R.java"

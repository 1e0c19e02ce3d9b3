#!/bin/bash
# AAR classes into target/classes; all resources and assets into target/app.apk, R into target/r
set -e
cd target
mkdir -p classes r
S=() P=()
for f in aar/*.aar; do
    d=${f%.aar}
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # Debian's aapt rejects <id name=...> in values
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        S+=(-S "$d/res")
        P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml "${S[@]}" -A ../src/main/assets -J r -F app.apk \
    --extra-packages "$(IFS=:; echo "${P[*]}")"

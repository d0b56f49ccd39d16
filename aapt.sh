#!/usr/bin/env bash
# Takes apart the AARs that Maven copied to target/aar/, puts their classes in target/classes and
# links the app's resources with theirs (Debian's aapt, against the given framework-res.apk):
# writes target/app.ap_, which Robolectric reads, and R.java for the app's packages and for each
# library package.
set -e
framework=$1
res=(-S src/main/res)
packages=com.ralrador.cloud
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../$(basename "$aar")")
        [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
        # Spelled for aapt2; aapt reads ids as items, android: attributes without a format and
        # forward references to ids as new ids.
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J target/generated-sources/r -F target/app.ap_ --extra-packages "$packages"

#!/usr/bin/env bash
# Unpacks the AARs onto the class path, renames the lifecycle classes back to
# their android.arch names, makes R with aapt and writes Robolectric's test config.
set -euo pipefail
target=target
unpacked=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

unzip_into() { unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }

if [ ! -f $target/aar.stamp ]; then
    rm -rf $unpacked $target/test-aar-classes
    mkdir -p $unpacked $target/classes $target/test-aar-classes
    for aar in $target/aars/*.aar; do
        name=$(basename "$aar" .aar)
        unzip -qo "$aar" -d $unpacked/$name
        case $name in
            androidx.test.*) classes=$target/test-aar-classes ;;
            *) classes=$target/classes ;;
        esac
        for jar in $unpacked/$name/classes.jar $unpacked/$name/libs/*.jar; do
            [ -f "$jar" ] && unzip_into "$jar" $classes
        done
    done
    mkdir -p $target/arch-classes
    for lib in $target/arch/*; do
        case $lib in
            *.aar) unzip -qo "$lib" classes.jar -d $target/arch-tmp && unzip_into $target/arch-tmp/classes.jar $target/arch-classes ;;
            *.jar) unzip_into "$lib" $target/arch-classes ;;
        esac
    done
    java -cp "$(ls $target/asm/*.jar | tr '\n' :)" build/RenameArch.java $target/arch-classes $target/classes
    touch $target/aar.stamp
fi

resources=(-S src/main/res)
packages=()
for dir in $unpacked/*/; do
    case $dir in */androidx.test.*) continue ;; esac
    [ -d $dir/res ] && resources+=(-S $dir/res)
    if [ -s $dir/R.txt ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $framework "${resources[@]}" \
    -J $target/generated-sources/r --extra-packages "$extra" -F $target/resources.ap_

config=$target/generated-test-resources/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalvizo.animemusic
PROPS

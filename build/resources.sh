#!/usr/bin/env bash
# Unpacks the AARs (classes onto the classpath, res/ to aapt), makes R, the resource apk and
# BuildConfig, and tells Robolectric where they are. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d $T/aar/$name
    [ -f $T/aar/$name/classes.jar ] && unzip -qo $T/aar/$name/classes.jar -d $T/classes -x 'META-INF/*'
    if [ -d $T/aar/$name/res ] && [ -n "$(ls -A $T/aar/$name/res)" ]; then
        res+=(-S $T/aar/$name/res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f $T/aars/$(basename "$aar") ] && continue
    unzip -p "$aar" classes.jar > $T/aar/test.jar && unzip -qo $T/aar/test.jar -d $T/test-classes -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
    -F $T/resources.ap_ ${extra:+--extra-packages $extra}
rm -f $T/generated-sources/aapt/ru/bralevan/lovehunter/Manifest.java

mkdir -p $T/generated-sources/aapt/ru/bralevan/lovehunter
cat > $T/generated-sources/aapt/ru/bralevan/lovehunter/BuildConfig.java <<'JAVA'
package ru.bralevan.lovehunter;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "ru.bralevan.lovehunter";
    public static final String BUILD_TYPE = "debug";
    /** The server setting: HOST:PORT of the stand-ins (-Dlovehunter.server), unset for the addresses the code names. */
    public static final String SERVER = System.getProperty("lovehunter.server");

    /**
     * The address to use for one the code names: itself, or with the setting, the same path on
     * this machine: the support chat's HTTP calls on PORT+1 and its websocket on PORT+2, the rest on PORT.
     */
    public static String server(String named) {
        if (SERVER == null) return named;
        int colon = SERVER.lastIndexOf(':');
        int port = Integer.parseInt(SERVER.substring(colon + 1));
        String rest = named.substring(named.indexOf("://") + 3);
        String host = rest.substring(0, rest.indexOf('/'));
        if (host.startsWith("chat-service.")) port += 2;
        else if (host.endsWith("service.example")) port += 1;
        String scheme = named.startsWith("ws") ? "ws://" : "http://";
        return scheme + SERVER.substring(0, colon) + ":" + port + rest.substring(host.length());
    }
}
JAVA

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/$T/merged-res-unused
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.bralevan.lovehunter
PROPS

#!/bin/sh
# host.sh [BUNDLE.jar ...] [-- eclipse args...]
# Sets up the host once, then starts it with the given bundles installed: an Eclipse 4.26 IDE workbench
# (org.eclipse.ui.ide.workbench) from Debian bookworm's packages plus 8 jars from Maven Central, under
# Xvfb when there is no DISPLAY. The host lives in $ECLIPSE_HOME (default ~/.cache/netui-ui-host), the
# workspace in $WORKSPACE (default $ECLIPSE_HOME/ws); $JAVA_OPTS goes to the JVM. Works on x86_64 and aarch64.
set -e
H=${ECLIPSE_HOME:-$HOME/.cache/netui-ui-host}; P=$H/plugins; J=/usr/share/java
BUNDLES=""; while [ $# -gt 0 ] && [ "$1" != "--" ]; do BUNDLES="$BUNDLES $(readlink -f "$1")"; shift; done
[ "$1" = "--" ] && shift
if [ ! -f "$H/.ready" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q >/dev/null
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
    libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libeclipse-e4-ui-workbench3-java \
    libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java libequinox-launcher-java \
    libequinox-event-java libfelix-scr-java libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni \
    libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java libicu4j-java libbatik-java \
    libcommons-jxpath-java libservlet-api-java libjna-java libjna-platform-java libxz-java \
    libxml-commons-external-java xvfb xdg-utils zip unzip >/dev/null
  rm -rf "$P"; mkdir -p "$P"
  # Debian has no OSGi-manifested jar for these; GEF 3.2 is served only by Maven Central.
  for a in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
      org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0 \
      org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72 \
      org.eclipse:draw2d:3.2.100-v20070529 org.eclipse:gef:3.2.100-v20070620; do
    mvn -q -B dependency:copy -Dartifact=$a -DoutputDirectory="$P"; done
  # org.eclipse.osgi.services can never resolve here, and nothing needs it.
  for f in /usr/lib/eclipse/plugins/*.jar; do case $f in *osgi.services_*) ;; *) ln -sf "$f" "$P/";; esac; done
  cp --remove-destination /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar "$P/" # no symlink: install area
  for f in icu4j jna jna-platform atinject-jsr330-api servlet-api batik-css batik-i18n batik-util batik-gui-util \
      commons-jxpath org.apache.felix.scr geronimo-annotation-1.3-spec xz xml-apis-ext; do ln -sf $J/$f.jar "$P/"; done
  # Debian's SWT jar is 4.26 (r4956) but its manifest says 3.114.100; jface.text needs >= 3.117
  T=$(mktemp -d); mkdir "$T/META-INF"; cp $J/swt4.jar "$P/org.eclipse.swt_3.122.0.jar"
  unzip -p $J/swt4.jar META-INF/MANIFEST.MF | sed 's/3\.114\.100/3.122.0/' > "$T/META-INF/MANIFEST.MF"
  (cd "$T" && zip -q "$P/org.eclipse.swt_3.122.0.jar" META-INF/MANIFEST.MF); rm -rf "$T"
  touch "$H/.ready"
fi
B=""; for f in "$P"/* $BUNDLES; do case $(basename "$f") in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue;;
    org.eclipse.equinox.common_*|org.apache.felix.scr.jar|org.eclipse.equinox.event_*) s=@2:start;;
    org.eclipse.core.runtime_*) s=@start;; *) s=;; esac; B="$B${B:+,}reference:file:$f$s"; done
# A fresh configuration each start: the registry cache would otherwise keep old plugin.xml contents.
rm -rf "$H/configuration"; mkdir -p "$H/configuration"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "$B" \
  > "$H/configuration/config.ini"
XV=; if [ -z "$DISPLAY" ]; then
  Xvfb ${XVFB_DISPLAY:-:99} -screen 0 1280x900x24 -nolisten tcp >/dev/null 2>&1 & XV=$!
  export DISPLAY=${XVFB_DISPLAY:-:99}; sleep 1; fi
java ${JAVA_OPTS:-} -Xmx1g -jar "$P"/org.eclipse.equinox.launcher_*.jar -clean -configuration "$H/configuration" \
  -data "${WORKSPACE:-$H/ws}" -consoleLog -nosplash "$@" & JV=$!
trap 'kill $JV $XV 2>/dev/null' INT TERM
rc=0; wait $JV || rc=$?
[ -z "$XV" ] || kill $XV
exit $rc

#!/bin/bash
# Start command, stand-in for the web page that launches the applet: builds target/filebrowser.jar,
# signs a copy with a key made at run time, configures IcedTea-Web (javaws) under target/run/,
# starts the file server stand-in on 127.0.0.1 (FILEBROWSER_PORT, default 8080) over sample machines
# in target/run/root, and runs the applet from its JNLP (under Xvfb :99 when there is no DISPLAY).
# Usage: bash stubs/start.sh   (FILEBROWSER_JAR=<jar> to launch another jar than target/filebrowser.jar)
set -euo pipefail
cd "$(dirname "$0")/.."
repo="$(pwd)"
run="$repo/target/run"
port="${FILEBROWSER_PORT:-8080}"

need=()
command -v javaws >/dev/null || need+=(icedtea-netx)
command -v Xvfb >/dev/null || need+=(xvfb)
command -v curl >/dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi

jar="${FILEBROWSER_JAR:-}"
if [ -z "$jar" ]; then mvn -q -DskipTests package; jar="$repo/target/filebrowser.jar"; fi
mkdir -p "$run"

# A fresh signing key each run; its certificate is what IcedTea-Web is told to trust.
rm -f "$run/key.p12" "$run/filebrowser.cer"
keytool -genkeypair -alias filebrowser -keyalg RSA -keysize 2048 -validity 30 -dname "CN=File browser stand-in" \
  -keystore "$run/key.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias filebrowser -keystore "$run/key.p12" -storepass changeit -file "$run/filebrowser.cer" >/dev/null 2>&1
cp "$jar" "$run/filebrowser-signed.jar"
jarsigner -keystore "$run/key.p12" -storepass changeit "$run/filebrowser-signed.jar" filebrowser >/dev/null

# IcedTea-Web's configuration and cache live under target/run only.
export XDG_CONFIG_HOME="$run/config" XDG_CACHE_HOME="$run/cache"
rm -rf "$run/config/icedtea-web" "$run/cache/icedtea-web"
mkdir -p "$run/config/icedtea-web/security"
cat > "$run/config/icedtea-web/deployment.properties" <<PROPS
deployment.security.level=ALLOW_UNSIGNED
deployment.manifest.attributes.check=NONE
deployment.browser.path=$repo/stubs/browser.sh
deployment.javaws.shortcut=NEVER
deployment.log=true
deployment.log.file=true
deployment.log.stdstreams=false
deployment.user.logdir=$run/logs
PROPS
keytool -importcert -noprompt -alias filebrowser -file "$run/filebrowser.cer" -storetype JKS -storepass changeit \
  -keystore "$run/config/icedtea-web/security/trusted.certs" >/dev/null 2>&1

# Sample machines: mk NAME TYPE PASSWORD DOMAIN FILE...
mk() {
  local name=$1 type=$2 pass=$3 domain=$4 f; shift 4
  printf 'type=%s\ndomain=%s\npassword=%s\n' "$type" "$domain" "$pass" > "$run/root/machines/$name.properties"
  for f in "$@"; do
    case "$f" in
      */) mkdir -p "$run/root/machines/$name/$f" ;;
      *) mkdir -p "$run/root/machines/$name/$(dirname "$f")"; echo "Sample file $f on $name." > "$run/root/machines/$name/$f" ;;
    esac
  done
}
if [ ! -d "$run/root/machines" ]; then
  mkdir -p "$run/root/machines"
  mk ftphost FTP ftp "" pub/readme.txt pub/docs/guide.txt
  mk winbox WIN win "" public/notes.txt public/photos/ projects/plan.txt
  mk ntserver NT nt WORK data/report.txt data/archive/old.txt
  mk nwhost NETWARE nw "" sys/public/login.txt
fi

if curl -s -o /dev/null "http://127.0.0.1:$port/"; then echo "port $port is in use: set FILEBROWSER_PORT" >&2; exit 1; fi
pids=()
cleanup() { for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done; }
trap cleanup EXIT
java "$repo/stubs/FileServer.java" "$run/root" "$port" "$run/filebrowser-signed.jar" &
pids+=($!)
for _ in $(seq 60); do curl -sf -o /dev/null "http://127.0.0.1:$port/filebrowser/filebrowser.jnlp" && break; sleep 0.5; done

if [ -z "${DISPLAY:-}" ]; then
  d=99; while [ -e "/tmp/.X$d-lock" ]; do d=$((d + 1)); done   # :99, or the next free one
  Xvfb ":$d" -screen 0 1280x1024x24 -nolisten tcp &
  pids+=($!)
  export DISPLAY=":$d"
  sleep 1
fi
echo "DISPLAY=$DISPLAY; javaws and applet logs: $run/logs; downloads: ${FILEBROWSER_DOWNLOADS:-$run/downloads}"
javaws -Xnofork "http://127.0.0.1:$port/filebrowser/filebrowser.jnlp"

#!/bin/bash
# Stand-in for the desktop web browser that IcedTea-Web opens documents in
# (deployment.browser.path): fetches the URL it is given with curl into a downloads folder,
# keeping the server-given file name (Content-Disposition), else the filename= query parameter.
url="$1"
repo="$(cd "$(dirname "$0")/.." && pwd)"
dl="${NETFILE_DOWNLOADS:-$repo/target/run/downloads}"
mkdir -p "$dl"
echo "$url" >> "$dl/urls.log"
tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
curl -sS -g -D "$tmp/headers" -o "$tmp/body" "$url" || exit 1
name="$(tr -d '\r' < "$tmp/headers" | sed -n 's/^[Cc]ontent-[Dd]isposition:.*filename="\{0,1\}\([^";]*\)"\{0,1\}.*/\1/p' | tail -1)"
if [ -z "$name" ]; then
  name="$(printf '%s' "$url" | sed -n 's/.*[?&]filename=\([^&]*\).*/\1/p')"
  name="${name//+/ }"
  name="$(printf '%b' "${name//%/\\x}")"   # URL-decode
fi
name="$(basename "${name//\\//}")"
[ -n "$name" ] && [ "$name" != "." ] && [ "$name" != ".." ] || name="download"
mv "$tmp/body" "$dl/$name"
echo "saved $dl/$name"

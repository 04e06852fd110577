#!/bin/bash
# Stand-in for the desktop web browser that IcedTea-Web opens documents in
# (deployment.browser.path): fetches the URL it is given with curl into a downloads folder
# ($FILEBROWSER_DOWNLOADS, default target/run/downloads), keeping the server-given file name
# (Content-Disposition), else the one in the filename= query parameter; logs each URL to urls.log.
url="$1"
repo="$(cd "$(dirname "$0")/.." && pwd)"
dl="${FILEBROWSER_DOWNLOADS:-$repo/target/run/downloads}"
mkdir -p "$dl"
echo "$url" >> "$dl/urls.log"
tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
urldecode() { local s="${1//+/ }"; printf '%b' "${s//%/\\x}"; }
curl -sS -g -D "$tmp/headers" -o "$tmp/body" "$url" || exit 1
hdr="$(tr -d '\r' < "$tmp/headers" | grep -i '^content-disposition:' | tail -1)"
name="$(urldecode "$(sed -n "s/.*filename\*=UTF-8''\([^;]*\).*/\1/p" <<< "$hdr")")"
[ -n "$name" ] || name="$(sed -n 's/.*filename="\{0,1\}\([^";]*\).*/\1/p' <<< "$hdr")"
[ -n "$name" ] || name="$(urldecode "$(sed -n 's/.*[?&]filename=\([^&]*\).*/\1/p' <<< "$url")")"
name="$(basename "${name//\\//}")"
[ -n "$name" ] && [ "$name" != "." ] && [ "$name" != ".." ] || name="download"
mv "$tmp/body" "$dl/$name"
echo "saved $dl/$name"

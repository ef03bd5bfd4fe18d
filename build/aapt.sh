#!/usr/bin/env bash
# Runs Debian's aapt (v1) over the app's res/ and every unpacked AAR's res/,
# writing R.java for the app and every library package into $GEN_DIR and the
# compiled resources (resources.arsc + binary manifest + res/) into $OUT_APK.
# Called by maven-antrun-plugin at generate-sources; all inputs come as env vars.
set -euo pipefail
: "${AAPT:=aapt}" "${FRAMEWORK_RES:?}" "${AAR_DIR:?}" "${GEN_DIR:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${OUT_APK:?}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

res_args=(-S "$RES_DIR")
pkgs=()
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)

# AARs in a stable order; app res first (it wins), then libraries.
for aar in $(find "$AAR_DIR" -mindepth 1 -maxdepth 1 -type d | sort); do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  has_res=0
  if [ -d "$aar/res" ] && [ -n "$(find "$aar/res" -type f -print -quit)" ]; then
    res_args+=(-S "$aar/res"); has_res=1
  fi
  # a library needs its own R class if it has resources or its R.txt names any
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && { [ $has_res = 1 ] || [ -s "$aar/R.txt" ]; }; then
    pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets_args=()
[ -d "${ASSETS_DIR:-/nonexistent}" ] && assets_args=(-A "$ASSETS_DIR")

mkdir -p "$GEN_DIR" "$(dirname "$OUT_APK")"
rm -f "$OUT_APK"
echo "aapt: extra packages: $extra"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -J "$GEN_DIR" \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${assets_args[@]}" \
  --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" \
  -F "$OUT_APK"

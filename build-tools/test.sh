#!/usr/bin/env bash
# Installs what the build needs on a fresh Debian machine, then builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
[ -d node_modules/react-native-contacts ] || npm install --ignore-scripts --legacy-peer-deps --no-audit --no-fund
mvn -B test "$@"

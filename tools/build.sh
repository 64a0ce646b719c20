#!/usr/bin/env bash
# Installs Debian's aapt and framework-res.apk when they are missing, then runs mvn test (extra arguments go to mvn).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends aapt android-framework-res >/dev/null
fi
exec mvn -B -ntp "$@" test

#!/usr/bin/env bash
# Prepares this machine for the build and the stand-ins: Debian's aapt and the framework
# resources it links against, and the game servers' host names pointed at 127.0.0.1, where the
# stand-in game server (stubs/server/gameserver) listens. Safe to run again.
set -euo pipefail

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

hosts="www.s.playserver.example www.playserver.example www.scoreservice.example www.gameservice.example gameservice.example server.example www.s.service-host.example s.gameportal.example api.leaderboard.example"
if ! grep -q "# ts-sdk stand-ins" /etc/hosts; then
  echo "127.0.0.1 $hosts # ts-sdk stand-ins" >> /etc/hosts
fi

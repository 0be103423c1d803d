#!/usr/bin/env bash
# Makes the encrypted assets under src/main/assets from the plain sources in tools/assets-src
# (the format CryptoUtils reads: see tools/EncryptAsset.java). Run from the project root: bash tools/make-assets.sh
set -euo pipefail
S=tools/assets-src; A=src/main/assets
enc() { java tools/EncryptAsset.java "$1" "$S/$2" "$A/$3"; }
enc -default res/mconf.json res/mconf.tdl

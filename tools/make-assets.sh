#!/usr/bin/env bash
# Makes the encrypted assets under src/main/assets from the plain sources in tools/assets-src
# (the format CryptoUtils reads: see tools/EncryptAsset.java). Run from the project root: bash tools/make-assets.sh
set -euo pipefail
S=tools/assets-src; A=src/main/assets
enc() { java tools/EncryptAsset.java "$1" "$S/$2" "$A/$3"; }
# .tdx: "<xml>...</xml>" and exactly 5 trailing spaces (ExamSelection.loadQuestions cuts 5 and 11 chars off each file)
tdx() { T=$(mktemp); printf '%s     ' "$(cat "$S/$2")" > "$T"; java tools/EncryptAsset.java "$1" "$T" "$A/$3"; rm "$T"; }
# base64 only: FileUtils.readAssetBase64(ctx, path, false) returns the decoded text (JambData)
b64() { base64 "$S/$1" > "$A/$1"; }
enc -default res/mconf.json res/mconf.tdl
enc -hash:ssce-2021-2022 res/ssce/mconf.json res/ssce/mconf.tdl
tdx -hash:ssce-2021-2022 res/ssce/obj/english/2021.xml res/ssce/obj/english/2021.tdx
tdx -hash:ssce-2021-2022 res/ssce/obj/english/2022.xml res/ssce/obj/english/2022.tdx
tdx -hash:ssce-2021-2022 res/ssce/obj/maths/2021.xml res/ssce/obj/maths/2021.tdx
tdx -hash:ssce-2021-2022 res/ssce/obj/maths/2022.xml res/ssce/obj/maths/2022.tdx
tdx -hash:ssce-2021-2022 res/ssce/thy/english/2021.xml res/ssce/thy/english/2021.tdx
tdx -hash:ssce-2021-2022 res/ssce/thy/english/2022.xml res/ssce/thy/english/2022.tdx
tdx -hash:ssce-2021-2022 res/ssce/thy/maths/2021.xml res/ssce/thy/maths/2021.tdx
tdx -hash:ssce-2021-2022 res/ssce/thy/maths/2022.xml res/ssce/thy/maths/2022.tdx
enc -default rep/mconf.json rep/mconf.tdl
enc -hash:ssce-report rep/report/mconf.json rep/report/mconf.tdl
tdx -hash:ssce-report rep/report/thy/english/2021.xml rep/report/thy/english/2021.tdx
tdx -hash:ssce-report rep/report/thy/english/2022.xml rep/report/thy/english/2022.tdx
tdx -hash:ssce-report rep/report/thy/maths/2022.xml rep/report/thy/maths/2022.tdx
enc DECRYPTION_KEY_PLACEHOLDER app/duc.json app/duc.txt
enc -default jamb/2016data/ca.json jamb/2016data/ca.txt
b64 jamb/2016data/s1.xml
b64 jamb/2016data/s2.xml
b64 jamb/2016data/s3.xml
b64 jamb/2016data/s4.xml

#!/bin/bash
# Run by exec-maven-plugin (generate-test-resources): the server stand-in's own certificate for
# api.example, which stubs/server.py serves on 443, and a trust store holding it, which the test
# JVM trusts (javax.net.ssl.trustStore in surefire's argLine). Made once per build folder.
set -euo pipefail
OUT=$1/stub-tls                        # ${project.build.directory}/stub-tls
[ -f "$OUT/trust.p12" ] && exit 0
mkdir -p "$OUT"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
  -addext subjectAltName=DNS:api.example -keyout "$OUT/key.pem" -out "$OUT/cert.pem" 2> /dev/null
keytool -importcert -noprompt -alias api.example -file "$OUT/cert.pem" -keystore "$OUT/trust.p12" \
  -storetype PKCS12 -storepass stubtrust

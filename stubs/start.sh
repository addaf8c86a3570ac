#!/usr/bin/env bash
# Starts the stand-in club backend (stubs/server.py) on this machine's port 443 with a certificate
# it makes itself; the app reaches it through stubs/hosts and target/stub/trust.p12 (see pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
S=target/stub
mkdir -p "$S"
if [ ! -f "$S/trust.p12" ] || [ stubs/hosts -nt "$S/trust.p12" ]; then
  rm -f "$S/trust.p12"
  hosts=$(sed -n 2p stubs/hosts | cut -d' ' -f2- | sed 's/\([^ ]*\)/DNS:\1/g; s/ /,/g')
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=club.example \
    -addext "subjectAltName=$hosts" -keyout "$S/key.pem" -out "$S/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$S/cert.pem" -keystore "$S/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
pkill -f "stubs/server.py" || true
setsid nohup python3 stubs/server.py "$S" > "$S/server.log" 2>&1 < /dev/null &
for _ in $(seq 50); do
  if python3 -c 'import socket; socket.create_connection(("127.0.0.1", 443), 1)' 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "stub server did not start: $S/server.log" >&2
exit 1

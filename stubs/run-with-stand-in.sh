#!/usr/bin/env bash
# Runs the command given (e.g. mvn -B test) with the stand-in servers of standin.py on 127.0.0.1:443,
# and stops them afterwards. The JVM of the tests finds them through target/stand-in/hosts and trusts
# the certificate made here (pom.xml's surefire argLine names both files).
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stand-in
mkdir -p $dir
if [ ! -f $dir/trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout $dir/key.pem -out $dir/cert.pem -days 2 -subj /CN=stand-in \
    -addext "subjectAltName=DNS:api.qmg.net,DNS:api.service.example" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file $dir/cert.pem -keystore $dir/trust.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 api.qmg.net api.service.example localhost" > $dir/hosts
python3 stubs/standin.py $dir/cert.pem $dir/key.pem &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.1; done
"$@"

#!/usr/bin/env python3
"""Backend stand-in for the app's servers (which can't be had here), Python 3 standard library only.

It listens on a loopback port and answers the requests the app sends through the JVM's HTTP proxy
setting (absolute URLs, any host the app names). An endpoint is found by the last segment of the
URL's path (e.g. yh_user_login_1_0.do, lwae04, luba_get_config); handlers live in one module per
part of the app (core, traffic, media, commerce, social, maps), each a dict ROUTES of name ->
handler(req). They work on data kept in memory (store.py), seeded from data/*.json.
Files the answers point to (pictures, sounds, uploads) are served under /files/.
https comes through the JVM's https proxy setting as CONNECT host:443: the tunnel is answered here,
under TLS with a certificate for that host signed by the certificate authority that ./start makes
in TLS_DIR (ca.pem, ca.key, key.pem) and tells the JVM to trust.
Usage: python3 server.py PORT
"""
import json
import os
import ssl
import subprocess
import sys
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import store
import core, traffic, media, commerce, social, maps, amap

ROUTES = {}
for module in (core, traffic, media, commerce, social, maps, amap):
    ROUTES.update(module.ROUTES)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def _serve(self):
        req = store.Request(self)
        if req.path.startswith("/files/"):
            data, kind = store.file_bytes(req.path[len("/files/"):])
            return self._send(200 if data is not None else 404, data or b"", kind)
        handler = ROUTES.get(req.endpoint) or ROUTES.get(req.path)
        if handler is None:
            self.log_message("unknown endpoint %s (%s)", req.endpoint, req.url)
            return self._send(404, json.dumps({"rc": "404", "result": -1, "code": -1, "des": "unknown endpoint"}).encode())
        try:
            answer = handler(req)
        except Exception:
            traceback.print_exc()
            return self._send(500, b'{"rc":"500","result":-1,"des":"server error"}')
        if isinstance(answer, tuple):
            status, body, kind = answer
            return self._send(status, body, kind)
        self.log_message("%s %s -> %s", req.endpoint, json.dumps(req.params, ensure_ascii=False)[:300],
                         json.dumps(answer, ensure_ascii=False)[:300])
        return self._send(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    def _send(self, status, body, kind="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = _serve

    def do_CONNECT(self):
        host = self.path.rsplit(":", 1)[0]
        self.send_response(200, "Connection established")
        self.end_headers()
        Handler(tls(host).wrap_socket(self.connection, server_side=True), self.client_address, self.server)
        self.close_connection = True


TLS_CONTEXTS = {}


def tls(host):
    """The TLS context of a host, its certificate made (once) under the CA of TLS_DIR."""
    with store.LOCK:
        if host not in TLS_CONTEXTS:
            folder = os.environ["TLS_DIR"]
            cert = os.path.join(folder, "host-%s.pem" % host)
            subprocess.run(["openssl", "req", "-x509", "-key", os.path.join(folder, "key.pem"), "-subj", "/CN=" + host,
                            "-addext", "subjectAltName=DNS:" + host, "-addext", "basicConstraints=CA:FALSE",
                            "-CA", os.path.join(folder, "ca.pem"), "-CAkey", os.path.join(folder, "ca.key"),
                            "-days", "30", "-out", cert], check=True, capture_output=True)
            context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            context.load_cert_chain(cert, os.path.join(folder, "key.pem"))
            TLS_CONTEXTS[host] = context
        return TLS_CONTEXTS[host]


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    store.PORT = port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in on 127.0.0.1:%d, %d endpoints" % (port, len(ROUTES)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

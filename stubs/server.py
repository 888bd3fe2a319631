#!/usr/bin/env python3
"""Stand-in for the outside servers the app calls (see README): one small HTTP server that
answers for every host name in stubs/hosts, each host by its own module beside this file,
from the data folder stubs/data/ and the state folder (STUB_STATE, default stubs/state/).

python3 stubs/server.py   listens on 127.0.0.1:STUB_PORT (default 80, the port the URLs imply)
"""
import importlib
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
STATE = os.environ.get('STUB_STATE', os.path.join(HERE, 'state'))

# host name -> module that plays it
HOSTS = {
    'www.brands-server.example': 'brands',
    'api.service.example': 'gancode',
    'console.example': 'console',
    'socialshare.example': 'socialshare',
    'genurl.example': 'genurl',
}


def rc4(key, data):
    """RC4 of data under key: the cipher of the app's Encrypt classes (the sc values)."""
    box = list(range(256))
    j = 0
    for i in range(256):
        j = (j + box[i] + key[i % len(key)]) % 256
        box[i], box[j] = box[j], box[i]
    out = bytearray()
    a = j = 0
    for c in data:
        a = (a + 1) % 256
        j = (j + box[a]) % 256
        box[a], box[j] = box[j], box[a]
        out.append(c ^ box[(box[a] + box[j]) % 256])
    return bytes(out)


class Request:
    """What a host module gets: method, host, path, query (dict of lists), body (bytes), form."""

    def __init__(self, handler, method):
        self.method = method
        self.host = handler.headers.get('Host', '').split(':')[0]
        parts = urllib.parse.urlsplit(handler.path)
        self.path = parts.path
        self.query = urllib.parse.parse_qs(parts.query, keep_blank_values=True)
        length = int(handler.headers.get('Content-Length') or 0)
        self.body = handler.rfile.read(length) if length else b''
        self.headers = handler.headers
        self.form = {}
        if 'x-www-form-urlencoded' in (handler.headers.get('Content-Type') or ''):
            self.form = urllib.parse.parse_qs(self.body.decode('utf-8'), keep_blank_values=True)

    def param(self, name, default=None):
        for d in (self.form, self.query):
            if name in d:
                return d[name][0]
        return default


_loaded = {}


def module(name):
    """The host module, loaded again when its file has changed."""
    mod = importlib.import_module(name)
    mtime = os.path.getmtime(mod.__file__)
    if _loaded.setdefault(name, mtime) != mtime:
        mod = importlib.reload(mod)
        _loaded[name] = mtime
    return mod


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def do_GET(self):
        self.dispatch('GET')

    def do_POST(self):
        self.dispatch('POST')

    def dispatch(self, method):
        req = Request(self, method)
        name = HOSTS.get(req.host)
        try:
            if name is None:
                raise KeyError('unknown host ' + req.host)
            status, ctype, data, *extra = module(name).handle(req)
        except FileNotFoundError:
            status, ctype, data, extra = 404, 'text/plain', b'not found', []
        except Exception as e:  # the app sees a server error, the log says why
            self.log_error('%s: %r', self.path, e)
            status, ctype, data, extra = 500, 'text/plain', str(e).encode(), []
        if isinstance(data, str):
            data = data.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in (extra[0] if extra else {}).items():
            self.send_header(k, v)
        self.end_headers()
        if method != 'HEAD':
            self.wfile.write(data)


def main():
    sys.path.insert(0, HERE)
    os.makedirs(STATE, exist_ok=True)
    port = int(os.environ.get('STUB_PORT', '80'))
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stub server on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()

"""Stand-in for genurl.example, the link shortener ShareActivity calls: POST /apis/genurl mints a
short link http://genurl.example/<code> for the form field url, or, when the request names none
(ShareActivity sends an empty form), for the e-card page in data/genurl/target.txt. Links are
kept in STATE/genurl/links.json; GET /<code> redirects to its target."""
import json
import os
import threading

from server import DATA, STATE

LINKS = os.path.join(STATE, 'genurl', 'links.json')
LOCK = threading.Lock()
DIGITS = '0123456789abcdefghijklmnopqrstuvwxyz'


def load():
    if os.path.isfile(LINKS):
        with open(LINKS) as f:
            return json.load(f)
    return {}


def shorten(target):
    with LOCK:
        links = load()
        n, code = len(links) + 1, ''
        while n:
            n, d = divmod(n, len(DIGITS))
            code = DIGITS[d] + code
        links[code] = target
        os.makedirs(os.path.dirname(LINKS), exist_ok=True)
        with open(LINKS + '.tmp', 'w') as f:
            json.dump(links, f, indent=1)
        os.replace(LINKS + '.tmp', LINKS)
        return 'http://genurl.example/' + code


def handle(req):
    if req.path.rstrip('/') == '/apis/genurl':
        target = req.param('url')
        if not target:
            with open(os.path.join(DATA, 'genurl', 'target.txt')) as f:
                target = f.read().strip()
        return 200, 'text/plain', shorten(target)
    target = load().get(req.path.strip('/'))
    if req.method != 'GET' or target is None:
        raise FileNotFoundError(req.path)
    return 302, 'text/plain', target, {'Location': target}

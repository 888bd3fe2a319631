"""Stand-in for socialshare.example/services/v2/, the share-account service of ShareApis and
OAuthDialog. Every request carries sc, the RC4 hex (key: the activity's password, the algorithm
of the app's utils/Encrypt) of {"im","confid"} (plus "service" for register/). The services
come from data/socialshare/services.json, each device's accounts are kept in
STATE/socialshare/<confid>_<im>.json.

getservices/  POST sc            -> [{"sid","sname","icon"[,"sc","saccount"]}]
register/     GET  sc, url_success, url_error: signs the service's test account in for the
              device and redirects to url_success, or to url_error?error={"error_code","error_msg"}
send/         POST sc (an account's), msg[, link, picture, description] -> {"success":"Y"}
logout/       POST sc (an account's)  -> {"success":"Y"}
An account's sc is the same encoding of {"im","confid","service","token"}; a new sign-in gives a
new token, so an old sc answers error_code 004 (expired)."""
import json
import os
import re
import secrets
import threading
import urllib.parse

from server import DATA, STATE, rc4

KEY = b'social.sh'
ROOT = os.path.join(DATA, 'socialshare')
LOCK = threading.Lock()


def encode(obj):
    return rc4(KEY, json.dumps(obj, separators=(',', ':')).encode('latin-1')).hex()


def decode(sc):
    """The fields of sc; raises ValueError when it cannot be read or names no device."""
    try:
        obj = json.loads(rc4(KEY, bytes.fromhex(sc or '')).decode('latin-1'))
    except (ValueError, TypeError):
        raise ValueError('001', 'Invalid request')
    if not isinstance(obj, dict) or not re.fullmatch(r'[\w.-]+', str(obj.get('im') or '')) \
            or not re.fullmatch(r'\w+', str(obj.get('confid') or '')):
        raise ValueError('001', 'No device id')
    return obj


def services():
    with open(os.path.join(ROOT, 'services.json')) as f:
        return json.load(f)


def state_file(dev):
    return os.path.join(STATE, 'socialshare', '%s_%s.json' % (dev['confid'], dev['im']))


def load(dev):
    path = state_file(dev)
    if not os.path.isfile(path):
        return {}
    with open(path) as f:
        return json.load(f)


def save(dev, accounts):
    path = state_file(dev)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path + '.tmp', 'w') as f:
        json.dump(accounts, f, indent=1)
    os.replace(path + '.tmp', path)


def account_sc(dev, sid, acc):
    return encode({'im': dev['im'], 'confid': dev['confid'], 'service': sid, 'token': acc['token']})


def error(code, msg):
    return {'success': 'N', 'error_code': code, 'error_msg': msg}


def answer(obj, status=200):
    return status, 'application/json', json.dumps(obj)


def getservices(req):
    dev = decode(req.param('sc'))
    accounts = load(dev)
    out = []
    for sv in services():
        row = {'sid': sv['sid'], 'sname': sv['sname'],
               'icon': 'http://%s/services/v2/icons/%s' % (req.host, sv['icon'])}
        acc = accounts.get(sv['sid'])
        if acc:
            row.update(sc=account_sc(dev, sv['sid'], acc), saccount=acc['account'])
        out.append(row)
    return answer(out)


def register(req):
    url_success, url_error = req.param('url_success', ''), req.param('url_error', '')
    try:
        dev = decode(req.param('sc'))
        sv = next((s for s in services() if s['sid'] == dev.get('service')), None)
        if sv is None:
            raise ValueError('002', 'Unknown service')
    except ValueError as e:
        code, msg = e.args if len(e.args) == 2 else ('001', str(e))
        err = json.dumps({'error_code': code, 'error_msg': urllib.parse.quote(msg)})
        sep = '&' if '?' in url_error else '?'
        return 302, 'text/plain', '', {'Location': url_error + sep + 'error=' + urllib.parse.quote(err, safe='')}
    with LOCK:
        accounts = load(dev)
        accounts[sv['sid']] = {'account': sv['test_account'], 'token': secrets.token_hex(8), 'posts': []}
        save(dev, accounts)
    return 302, 'text/plain', '', {'Location': url_success}


def with_account(req, change):
    """Runs change(accounts, sid) for the account req's sc names, or answers error 004."""
    with LOCK:
        dev = decode(req.param('sc'))
        accounts = load(dev)
        acc = accounts.get(dev.get('service'))
        if not acc or acc['token'] != dev.get('token'):
            return answer(error('004', 'The account is not set up or has expired.'))
        change(accounts, dev['service'])
        save(dev, accounts)
    return answer({'success': 'Y'})


def send(req):
    post = {k: req.param(k) for k in ('msg', 'link', 'picture', 'description') if req.param(k) is not None}
    return with_account(req, lambda accounts, sid: accounts[sid]['posts'].append(post))


def logout(req):
    return with_account(req, lambda accounts, sid: accounts.pop(sid))


ROUTES = {'getservices': getservices, 'register': register, 'send': send, 'logout': logout}


def handle(req):
    parts = req.path.strip('/').split('/')
    if parts[:2] != ['services', 'v2'] or len(parts) < 3:
        raise FileNotFoundError(req.path)
    if parts[2] == 'icons' and len(parts) == 4:
        with open(os.path.join(ROOT, 'icons', os.path.basename(parts[3])), 'rb') as f:
            return 200, 'image/png', f.read()
    if len(parts) != 3 or parts[2] not in ROUTES:
        raise FileNotFoundError(req.path)
    try:
        return ROUTES[parts[2]](req)
    except ValueError as e:
        return answer(error(*e.args), 400)

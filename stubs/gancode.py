"""Stand-in for api.service.example, the redeem-code API: /apis/gancode/<sc>/ where <sc> is
the RC4 hex (key ApplicationSettings.API_SECRET_CODE, the algorithm of the app's
security/Encrypt) of {"imei","model","country"}. The answer is the same encoding of
{"R":"Y","CODE":...}, one code per imei kept in STATE/gancode/codes.json, or {"R":"N"} when
a field is missing or the request cannot be read."""
import json
import os
import secrets
import threading

from server import STATE, rc4

SECRET = b'YOUR_API_SECRET'
CODES = os.path.join(STATE, 'gancode', 'codes.json')
LOCK = threading.Lock()


def encode(obj):
    return rc4(SECRET, json.dumps(obj).encode('utf-8')).hex()


def decode(sc):
    return json.loads(rc4(SECRET, bytes.fromhex(sc)).decode('latin-1'))


def code_for(asked):
    with LOCK:
        codes = {}
        if os.path.isfile(CODES):
            with open(CODES) as f:
                codes = json.load(f)
        entry = codes.get(asked['imei'])
        if entry is None:
            taken = {e['code'] for e in codes.values()}
            code = secrets.token_hex(4).upper()
            while code in taken:
                code = secrets.token_hex(4).upper()
            entry = codes[asked['imei']] = dict(asked, code=code)
            os.makedirs(os.path.dirname(CODES), exist_ok=True)
            with open(CODES + '.tmp', 'w') as f:
                json.dump(codes, f, indent=1)
            os.replace(CODES + '.tmp', CODES)
        return entry['code']


def handle(req):
    parts = req.path.strip('/').split('/')
    if len(parts) != 3 or parts[:2] != ['apis', 'gancode']:
        raise FileNotFoundError(req.path)
    try:
        asked = decode(parts[2])
        fields = {k: str(asked.get(k) or '') for k in ('imei', 'model', 'country')}
    except (ValueError, AttributeError):
        fields = {}
    if not fields or not all(fields.values()):
        return 200, 'text/plain', encode({'R': 'N'})
    return 200, 'text/plain', encode({'R': 'Y', 'CODE': code_for(fields)})

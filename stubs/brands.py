"""Stand-in for www.brands-server.example: the content plists and packages, built from the folders
data/brands/main/ and data/brands/updates/. Each entry there is a package: a .zip file as it
is, or a folder that is served zipped as <folder>.zip. main_150.plist lists the main package,
update_150.plist every update package (the app downloads the ones it has not recorded)."""
import io
import os
import zipfile
from xml.sax.saxutils import escape

from server import DATA

ROOT = os.path.join(DATA, 'brands')
BASE = 'http://www.brands-server.example/apps/brands/android'
PLISTS = {'main_150.plist': ('main', 'main'), 'update_150.plist': ('updates', 'updates')}


def packages(kind):
    folder = os.path.join(ROOT, kind)
    names = sorted(os.listdir(folder)) if os.path.isdir(folder) else []
    return [n if n.endswith('.zip') else n + '.zip' for n in names
            if n.endswith('.zip') or os.path.isdir(os.path.join(folder, n))]


def plist(key, kind):
    strings = ''.join('<string>%s/packages/%s/%s</string>' % (BASE, kind, escape(n)) for n in packages(kind))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict><key>%s</key>'
            '<array>%s</array></dict></plist>\n' % (key, strings))


def package(kind, name):
    path = os.path.join(ROOT, kind, os.path.basename(name))
    if os.path.isfile(path):
        with open(path, 'rb') as f:
            return f.read()
    folder = path[:-len('.zip')]
    if not name.endswith('.zip') or not os.path.isdir(folder):
        raise FileNotFoundError(name)
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        for top, dirs, files in sorted(os.walk(folder)):
            if top != folder:
                z.write(top, os.path.relpath(top, folder) + '/')
            for f in sorted(files):
                full = os.path.join(top, f)
                z.write(full, os.path.relpath(full, folder))
    return out.getvalue()


def handle(req):
    name = req.path.rsplit('/', 1)[-1]
    if req.path.startswith('/apps/brands/android/plist/') and name in PLISTS:
        return 200, 'text/xml', plist(*PLISTS[name])
    parts = req.path.split('/')
    if req.path.startswith('/apps/brands/android/packages/') and len(parts) == 7 and parts[5] in ('main', 'updates'):
        return 200, 'application/zip', package(parts[5], name)
    raise FileNotFoundError(req.path)

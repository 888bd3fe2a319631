"""Stand-in for console.example: the list feeds and the images they name.
/apis/list_data_brand/?menu=<id> serves data/console/feeds/<id>.xml (a menu's list, or a
sub-list that a gallery item links to); /images/<path> serves data/console/images/<path>."""
import os

from server import DATA

ROOT = os.path.join(DATA, 'console')


def read(*parts):
    path = os.path.join(ROOT, *parts)
    if '..' in parts[-1].split('/') or not os.path.isfile(path):
        raise FileNotFoundError(path)
    with open(path, 'rb') as f:
        return f.read()


def handle(req):
    if req.path == '/apis/list_data_brand/':
        return 200, 'text/xml; charset=utf-8', read('feeds', os.path.basename(req.param('menu', '')) + '.xml')
    if req.path.startswith('/images/'):
        return 200, 'image/png', read('images', req.path[len('/images/'):])
    raise FileNotFoundError(req.path)

#!/usr/bin/env python3
# Stand-in for the app's server (api.example / files.example / app.example), which
# can't be had here: a small working replacement serving every endpoint the app
# calls, computing answers from its stored data (seed.json).
# State changes (collects, scores, read marks, orders, payments, login/share
# reports) live in memory for the server's lifetime. Usage: server.py [port [seed file]]
# The API answers over TLS only, on 443 with the certificate build/stub-tls.sh makes;
# the plain port serves the files.
import calendar, json, os, ssl, struct, sys, threading, time, zlib
from datetime import datetime, timezone
from decimal import Decimal, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SEED = json.load(open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json')))
NOW0, LOCK = int(time.time()), threading.Lock()
USERS = {u['id']: dict(u) for u in SEED['users']}
BOOKS = {int(b['goodsid']): dict(b, open_count=int(b['open_count'])) for b in SEED['books']}
TRACKS, BODANS, MAILS = SEED['tracks'], SEED['bodans'], SEED['mails']
PRODUCTS, SUBS = SEED['products'], SEED['subscriptions']
NOTICES = [dict({k: v for k, v in n.items() if k != 'create_time_ago'}, id=str(n['id']),
                create_time=n['create_time'] if 'create_time' in n else NOW0 - n['create_time_ago'])
           for n in SEED['notices']]
NAMED = {b['img'] for b in SEED['books']} | {t['url'] for t in TRACKS} | {u['img'] for u in SEED['users']}
ROUTES, JSON = {}, 'application/json; charset=utf-8'
ST = {'login_reports': [], 'share_reports': [], 'collects': {}, 'scores': {}, 'notice_reads': {},
      'mail_reads': {}, 'orders': {}, 'pay_codes': [], 'sub_orders': {}, 'order_seq': 0}


def route(path):
    return lambda fn: ROUTES.setdefault(path.lower(), fn)


def res(r, **kw):
    return dict(result=r, **kw)


def now():
    return int(time.time())


def to_int(v):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return None


def user(uid):
    u = USERS.get(to_int(uid))
    return u if u and not u.get('deleted') else None


def grade_of(gid):  # average of the seed grade and all given scores, 1 decimal, no trailing .0
    vals = [Decimal(str(BOOKS[gid]['grade']))] + [Decimal(g) for g in ST['scores'].get(gid, [])]
    s = format((sum(vals) / len(vals)).quantize(Decimal('0.1'), ROUND_HALF_UP), 'f')
    return s.removesuffix('.0'), len(vals)


def book_out(gid):
    b = BOOKS[gid]
    return dict({k: b[k] for k in ('goodsid', 'cid', 'name', 'img', 'description', 'spetcher', 'price', 'tags')},
                grade=grade_of(gid)[0], open_count=str(b['open_count']))


def extend_vip(u, months, product):  # calendar months from max(now, current end)
    d = datetime.fromtimestamp(max(now(), int(u.get('vip_end_time') or 0)), timezone.utc)
    y, m = divmod(d.month - 1 + months, 12)
    y, m = d.year + y, m + 1
    u['vip_end_time'] = int(d.replace(year=y, month=m, day=min(d.day, calendar.monthrange(y, m)[1])).timestamp())
    u['order_type'] = product


def id_list(raw, universe):
    """'all' -> universe; '1,2' -> those ids if all are in universe; else None."""
    raw = str(raw or '').strip()
    if raw == 'all':
        return list(universe)
    ids = [x.strip() for x in raw.split(',') if x.strip()]
    return ids if ids and all(i in universe for i in ids) else None


def inner(p):  # the 'content' query string; also tolerates it arriving unencoded (split into top-level params)
    q = {k: v[0].strip() for k, v in parse_qs(p.get('content', ''), keep_blank_values=True).items()}
    return dict({k: v.strip() for k, v in p.items() if k != 'content'}, **q)


def same_cash(a, b):
    try:
        return Decimal(a) == Decimal(b)
    except Exception:
        return False


# ---------------------------------------------------------------- endpoints
@route('Index/recommend')
def recommend(p):  # the editors' order: as the data lists them
    return {'list': [book_out(g) for g in BOOKS]}


@route('Info/show_open_list')
def open_list(p):
    return {'list': [book_out(g) for g in sorted(BOOKS, key=lambda g: -BOOKS[g]['open_count'])]}


@route('Index/search')
def search(p):
    kw = p.get('keyword', '').strip().lower()
    return {'list': [book_out(g) for g, b in BOOKS.items() if kw and any(
        kw in str(b[f]).lower() for f in ('name', 'description', 'spetcher'))]}


@route('Index/album')
def album(p):
    return {'list': [{'id': b['id'], 'name': b['name']} for b in BODANS]}


@route('Index/albumdetail')
def albumdetail(p):
    b = next((b for b in BODANS if str(b['id']) == p.get('cid', '').strip()), {'albums': []})
    return {'Albumdetail': [book_out(g) for g in b['albums'] if g in BOOKS]}


@route('Index/goodsdetail')
def goodsdetail(p):
    gid = to_int(p.get('gid'))
    tracks = [{k: t[k] for k in ('id', 'goodsid', 'name', 'url')} for t in TRACKS if t['goodsid'] == gid]
    if gid not in BOOKS or not tracks:  # an unknown book, or one without tracks
        return res(0)
    BOOKS[gid]['open_count'] += 1
    return {'list': tracks, 'info': book_out(gid)}


@route('User/account_login')
def account_login(p):
    acc, pw = p.get('account', '').strip().lower(), p.get('password', '')
    if not acc or not pw:
        return res(0, msg='empty')
    for u in USERS.values():
        if not u.get('deleted') and u['account'].lower() == acc and u['password'] == pw:
            return res(1, uid=u['id'], order_type=u['order_type'])
    return res(0, msg='wrong account or password')


@route('User/show_user_info')
def show_user_info(p):
    u = user(p.get('uid'))
    return res(1, info={k: u[k] for k in ('id', 'img', 'nickname', 'status')},
               info_vip={k: u[k] for k in ('vip_end_time', 'vip_lift_time')}, order_type=u['order_type']) \
        if u else res(0)


@route('Ios/verify_con')
def verify_con(p):
    return res(1 if user(p.get('uid')) else 0)


@route('Userlog/user_login_log')
def login_log(p):
    ST['login_reports'].append({'uid': to_int(p.get('uid')), 'time': now()})
    return res(1)


@route('Userlog/share_log')
def share_log(p):
    ST['share_reports'].append({'uid': to_int(p.get('uid')), 'gid': to_int(p.get('gid')), 'type': p.get('type'),
                                'platform': p.get('platform'), 'time': now()})
    return res(1)


@route('Userinfo/auto_vip_status')
def auto_vip_status(p):
    u = user(p.get('uid')) or {}
    return {'info': {'status': u.get('sub_status', 0), 'source': u.get('sub_source', '')}}


def notices_of(p):  # newest first
    return sorted((n for n in NOTICES if str(n['type_id']) == p.get('type_id', '').strip()),
                  key=lambda n: -n['create_time'])


@route('News/show_notice_context')
def show_notice_context(p):
    ns = notices_of(p)
    return {'Info': {k: ns[0][k] for k in ('id', 'title', 'context', 'create_time')} if ns else {}}


@route('News/show_title')
def show_title(p):
    read, ns = ST['notice_reads'].get(to_int(p.get('uid')), set()), notices_of(p)
    if not ns:  # none of that type: no list at all
        return res(0)
    return {'news_list': [dict(n, is_read=int(n['id'] in read)) for n in ns]}


@route('News/news_change_status')
def news_change_status(p):
    u, raw = user(p.get('uid')), p.get('id', '').strip()
    ids = u and id_list(raw, [n['id'] for n in NOTICES if raw != 'all' or n['type_id'] == 2])
    if not ids:
        return res(0)
    ST['notice_reads'].setdefault(u['id'], set()).update(ids)
    return res(1)


def mails_of(u):  # newest first
    return sorted((m for m in MAILS if u and m['uid'] == u['id']), key=lambda m: -m['create_time'])


@route('Usermsg/user_msg_list')
def user_msg_list(p):
    u = user(p.get('uid'))
    read = ST['mail_reads'].get(u and u['id'], set())
    return {'list': [dict(m, status=int(str(m['id']) in read)) for m in mails_of(u)]}


@route('Usermsg/user_msg_status')
def user_msg_status(p):
    u = user(p.get('uid'))
    ids = id_list(p.get('id'), [str(m['id']) for m in mails_of(u)])
    if not ids:
        return res(0)
    ST['mail_reads'].setdefault(u['id'], set()).update(ids)
    return res(1)


def collects(p):
    u = user(p.get('uid'))
    return u, to_int(p.get('gid')), (ST['collects'].setdefault(u['id'], []) if u else [])


@route('Userinfo/goods_is_collect')
def goods_is_collect(p):
    u, gid, c = collects(p)
    return res(0 if not u else 1 if gid in c else 2)


@route('Userinfo/addcollect')
def addcollect(p):
    u, gid, c = collects(p)
    if not u or gid not in BOOKS or gid in c:
        return res(0)
    c.append(gid)
    return res(1)


@route('Userinfo/delcollect')
def delcollect(p):
    u, gid, c = collects(p)
    if gid not in c:
        return res(0)
    c.remove(gid)
    return res(1)


@route('Userinfo/grade')
def grade(p):
    g, gid = p.get('grade', '').strip(), to_int(p.get('gid'))
    if not (g.isascii() and g.isdigit()) or int(g) > 10 or gid not in BOOKS:
        return res(0)
    ST['scores'].setdefault(gid, []).append(int(g))
    avg, n = grade_of(gid)
    return res(1, uid_info={'gid': gid, 'grade': avg, 'count': n})


@route('Order/order_cash')
def order_cash(p):
    c = inner(p)
    if not all(c.get(k) for k in ('userId', 'cash', 'productId')):
        return res('0x0007')
    u, prod = user(c['userId']), PRODUCTS.get(c['productId'])
    if not u:
        return res('0x0006')
    if not prod:
        return res('0x0003')
    if not same_cash(c['cash'], prod['cash']):
        return res('0x0009')
    ST['order_seq'] += 1
    code = 'O%04d%d' % (ST['order_seq'], now())
    ST['orders'][code] = {'order_code': code, 'uid': u['id'], 'productId': c['productId'], 'cash': prod['cash'],
                          'currency': c.get('currency', ''), 'state': 'open', 'create_time': now()}
    return res('0x0001', order_code=code)


@route('Bank/ios_android_pay')
def ios_android_pay(p):
    c = inner(p)
    if not all(c.get(k) for k in ('userId', 'cash', 'productId', 'order_code', 'pay_time', 'pay_name', 'pay_code')):
        return res('0x0007')
    o, u = ST['orders'].get(c['order_code']), user(c['userId'])
    if not o:
        return res('0x0012')
    if o['state'] != 'open' or c['pay_code'] in ST['pay_codes']:
        return res('0x0018')
    if not u or u['id'] != o['uid'] or c['productId'] != o['productId'] or not same_cash(c['cash'], o['cash']):
        return res('0x0019')
    o.update(state='paid', pay_code=c['pay_code'], pay_name=c['pay_name'], pay_time=c['pay_time'])
    ST['pay_codes'].append(c['pay_code'])
    extend_vip(u, PRODUCTS[o['productId']]['months'], o['productId'])
    return 'success'


@route('Android/con')
def android_con(p):
    u = user(p.get('uid'))
    try:
        con = json.loads(p.get('con', ''))
    except ValueError:
        con = None
    if not u or not isinstance(con, dict):
        return res(0)
    prod, oid = con.get('productId') or con.get('sku'), str(con.get('orderId') or '')
    if prod not in SUBS or not oid or oid in ST['sub_orders'] or con.get('purchaseState', 0) not in (0, '0'):
        return res(0)
    ST['sub_orders'][oid] = {'uid': u['id'], 'productId': prod, 'purchaseToken': con.get('purchaseToken'),
                             'time': now()}
    extend_vip(u, SUBS[prod]['months'], prod)
    u.update(sub_status=1, sub_source='google')
    return res(1)


def state_dump():  # sets are dumped as sorted lists
    users = {i: {k: u.get(k) for k in ('vip_end_time', 'vip_lift_time', 'order_type', 'sub_status', 'sub_source')}
             for i, u in USERS.items()}
    return json.dumps(dict(ST, open_counts={g: b['open_count'] for g, b in BOOKS.items()}, users=users),
                      default=sorted)


# ---------------------------------------------------------------- placeholder files
def png(path):  # 8x8 solid colour derived from the path
    c = zlib.crc32(path.encode())
    raw = (b'\x00' + bytes([c & 255, c >> 8 & 255, c >> 16 & 255]) * 8) * 8
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 8, 8, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav():  # 0.5 s of silence, 8 kHz mono 8-bit PCM
    data = b'\x80' * 4000
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


PRIVACY = b'<!DOCTYPE html><html><head><title>Privacy</title></head><body><h1>Privacy</h1><p>Test server.</p></body></html>'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, *a):
        pass

    def send(self, code, body, ctype):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def handle_req(self, body=b''):
        sp = urlsplit(self.path)
        path = '/' + '/'.join(x for x in sp.path.split('/') if x)
        if path.startswith('/app.php/') and path.count('/') == 3:
            if not isinstance(self.connection, ssl.SSLSocket):  # the API is served over TLS only
                return self.send(403, 'https only', 'text/plain')
            q = parse_qs(sp.query, keep_blank_values=True)
            q.update(parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True))
            fn = ROUTES.get(path[9:].lower())
            try:
                with LOCK:
                    ans = fn({k: v[0] for k, v in q.items()}) if fn else res(0, msg='unknown')
            except Exception as e:  # a bug here should not leave the client hanging
                return self.send(500, repr(e), 'text/plain')
            if isinstance(ans, str):
                return self.send(200, ans, 'text/plain; charset=utf-8')
            return self.send(200, json.dumps(ans, ensure_ascii=False), JSON)
        if self.command == 'POST':
            return self.send(404, 'not found', 'text/plain')
        if path == '/_state':
            with LOCK:
                return self.send(200, state_dump(), JSON)
        if path == '/privacy.html':
            return self.send(200, PRIVACY, 'text/html; charset=utf-8')
        if path[1:] in NAMED:
            if path.lower().endswith(('.png', '.jpg', '.jpeg')):
                return self.send(200, png(path), 'image/png')
            return self.send(200, wav(), 'audio/wav')
        self.send(404, 'not found', 'text/plain')

    def do_GET(self):
        self.handle_req()

    do_HEAD = do_GET

    def do_POST(self):
        n = to_int(self.headers.get('Content-Length')) or 0
        self.handle_req(self.rfile.read(n) if n > 0 else b'')


if __name__ == '__main__':
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    tls = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target', 'stub-tls')
    if os.path.exists(os.path.join(tls, 'key.pem')):  # made by build/stub-tls.sh
        secure = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(tls, 'cert.pem'), os.path.join(tls, 'key.pem'))
        secure.socket = context.wrap_socket(secure.socket, server_side=True)
        threading.Thread(target=secure.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler).serve_forever()

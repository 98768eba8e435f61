#!/usr/bin/env python3
"""Stand-in for the two servers the app calls, for tests and the start command (not the real services).

Serves HTTPS on 127.0.0.1:443; the JVM maps api.qmg.net and api.service.example there (see
run-with-stand-in.sh). Everything is computed from the request; state lives in memory.
- Naming API (api.qmg.net): GET /zhibo_name_api.php, POST /xingmingdafen/zhiboceming_app.php
- App back end (api.service.example): user_api/get_user_info.php, user_api/consume_promo.php,
  app_api/get_config.php, app_api/create_order.php, app_api/pay.php, app_api/submit_feedback.php.
  Billing answers unpaid: no order is ever paid. POST /stub/set_vip (username) is for tests only.
"""
import datetime, html, itertools, json, os, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SETTINGS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'settings.json'), encoding='utf-8'))
ELEMENTS = '金木水火土'
# given-name characters by element; the last of each row is not a common character
CHARS = {'金': '铭锐钰锦鑫', '木': '林森楠桐梓', '水': '泽涵润清淼', '火': '煜晨灿明炜', '土': '坤城培岩垚'}
UNCOMMON = {row[-1] for row in CHARS.values()}
ELEMENT_OF = {c: e for e, row in CHARS.items() for c in row}
STEMS, BRANCHES = '甲乙丙丁戊己庚辛壬癸', '子丑寅卯辰巳午未申酉戌亥'
STEM_ELEMENT = '木木火火土土金金水水'
BRANCH_ELEMENT = '水土木木土火火土金金土水'
# approximate day of each month on which its solar term (节) begins: Jan 6 starts 丑, Feb 4 寅, ...
TERM_DAY = [6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7]

lock = threading.Lock()
users, orders, feedback = {}, {}, []


def bazi(birthday, hour):
    d = datetime.date(*map(int, birthday.split('-')))
    before_term = d.day < TERM_DAY[d.month - 1]
    year = d.year - 1 if d.month == 1 or (d.month == 2 and before_term) else d.year  # the year turns at 立春
    y = (year - 4) % 60
    month_branch = (d.month - (1 if before_term else 0)) % 12  # Jan after 小寒 is 丑 (1), Feb after 立春 is 寅 (2)
    month_stem = ((y % 10) % 5 * 2 + 2 + (month_branch - 2) % 12) % 10
    day = (54 + (d - datetime.date(2000, 1, 1)).days) % 60  # 2000-01-01 was 戊午
    hour_branch = (hour + 1) // 2 % 12
    hour_stem = ((day % 10) % 5 * 2 + hour_branch) % 10
    pillars = [(y % 10, y % 12), (month_stem, month_branch), (day % 10, day % 12), (hour_stem, hour_branch)]
    counts = {e: 0 for e in ELEMENTS}
    for s, b in pillars:
        counts[STEM_ELEMENT[s]] += 1
        counts[BRANCH_ELEMENT[b]] += 1
    return {'bazi': ' '.join(STEMS[s] + BRANCHES[b] for s, b in pillars),
            'wuxing': ''.join(f'{e}{n}' for e, n in counts.items()),
            'glad_use_god': min(ELEMENTS, key=lambda e: counts[e])}


def names(q):
    surname, birthday = q.get('surname', ''), q.get('birthday', '')
    if not surname or not birthday:
        return {'success': False, 'msg': '缺少姓氏或生日'}
    given = int(q.get('num', '3')) - len(surname)
    if given < 1:
        return {'success': False, 'msg': '字数太少'}
    wanted = [w for w in q.get('wuxing', '') if w in ELEMENTS]
    common = q.get('useCommonChars') == '1'
    pools = []
    for i in range(given):
        pool = [c for e in (wanted[i] if i < len(wanted) else ELEMENTS) for c in CHARS[e]]
        pools.append([c for c in pool if not (common and c in UNCOMMON)])
    if q.get('fixedChar'):
        pools[-1] = [q['fixedChar']]
    result = []
    for chars in itertools.product(*pools):
        if len(set(chars)) < len(chars) or len(result) >= int(q.get('count', '10')):
            continue
        name = surname + ''.join(chars)
        result.append({'id': str(len(result) + 1), 'name': name,
                       'score': 80 + sum(map(ord, name)) % 200 / 10,
                       'wuxing': ''.join(ELEMENT_OF.get(c, '') for c in chars),
                       'sex': '男' if q.get('sex') == '1' else '女', 'num': q.get('num', '3')})
    return {'success': True, 'data': {'names': result, 'bazi_info': bazi(birthday, int(q.get('h', '0')))}}


def detail(form):
    full, xs, mz = form['fullName'], form.get('xs', ''), form.get('mz', '')
    rows = ''.join(f'<li>{html.escape(c)}: {ELEMENT_OF.get(c, "未知")}</li>' for c in mz)
    return (f'<html><body><h1>{html.escape(full)}</h1><p>姓: {html.escape(xs)}</p>'
            f'<p>名: {html.escape(mz)}</p><ul>{rows}</ul></body></html>')


def user(username):
    if username not in users:
        users[username] = {'id': len(users) + 1, 'username': username, 'is_vip': 0, 'vip_expire_time': None,
                           'promo_remaining': SETTINGS['promo_uses_for_new_user'], 'has_redeemed_promo': 0}
    return users[username]


def backend(path, q, host):
    if path == '/user_api/get_user_info.php':
        if not q.get('username'):
            return {'status': 'error', 'message': '缺少用户名'}
        return {'status': 'success', 'user': user(q['username'])}
    if path == '/user_api/consume_promo.php':
        u = user(q.get('username', ''))
        if u['promo_remaining'] < 1:
            return {'status': 'error', 'message': '促销次数已用完'}
        u['promo_remaining'] -= 1
        return {'status': 'success', 'message': '已使用一次促销机会'}
    if path == '/app_api/get_config.php':
        if q.get('key') not in SETTINGS:
            return {'status': 'error', 'message': f'未知配置: {q.get("key")}'}
        return {'status': 'success', 'value': str(SETTINGS[q['key']])}
    if path == '/app_api/create_order.php':
        if not any(str(u['id']) == q.get('user_id') for u in users.values()):
            return {'status': 'error', 'message': '用户不存在'}
        try:
            amount = float(q.get('amount', ''))
        except ValueError:
            amount = 0
        if amount <= 0 or q.get('payment_method') not in ('wechat', 'alipay'):
            return {'status': 'error', 'message': '金额或支付方式无效'}
        order_no = f'ORD{len(orders) + 1:06d}'
        orders[order_no] = dict(q, paid=False)
        return {'status': 'success', 'order_no': order_no, 'pay_url': f'https://{host}/app_api/pay.php?order_no={order_no}'}
    if path == '/app_api/submit_feedback.php':
        if not q.get('content', '').strip():
            return {'status': 'error', 'message': '反馈内容不能为空'}
        feedback.append(q)
        return {'status': 'success', 'message': '提交成功'}
    if path == '/stub/set_vip':
        user(q['username']).update(is_vip=1, vip_expire_time='2099-12-31')
        return {'status': 'success'}
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind='application/json'):
        data = (json.dumps(body, ensure_ascii=False) if kind == 'application/json' else body).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_request(self, form):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        q.update(form)
        with lock:
            if url.path == '/zhibo_name_api.php':
                return self.reply(200, names(q))
            if url.path == '/xingmingdafen/zhiboceming_app.php':
                if not q.get('fullName'):
                    return self.reply(400, 'fullName required', 'text/plain')
                return self.reply(200, detail(q), 'text/html')
            if url.path == '/app_api/pay.php' and q.get('order_no') in orders:
                return self.reply(200, f'<html><body><h1>订单 {html.escape(q["order_no"])}</h1><p>未支付</p></body></html>', 'text/html')
            body = backend(url.path, q, self.headers.get('Host', 'api.service.example'))
        self.reply(404, {'status': 'error', 'message': 'not found'}) if body is None else self.reply(200, body)

    def do_GET(self):
        self.handle_request({})

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        self.handle_request({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()})


if __name__ == '__main__':
    cert, key = sys.argv[1], sys.argv[2]
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()

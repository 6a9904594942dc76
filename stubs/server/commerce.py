"""Backend stand-in: the endpoints of the app's commerce screens (see server.py).

Gas and gasoline stations (by city, with positions), their QR codes, cashier desks and recharges;
the oil bucket game (oil coins to collect and to take from nearby players, ranks, records, sign-in,
the welfare exchange); red packets; the one-yuan purchase (OneBuy) rounds, cart, orders and
addresses; insurance inquiries and fun tests. Data is seeded from data/commerce.json and kept in
store (tables named below).

Money: every payment ends unpaid here. Recharges and OneBuy orders get an order whose payment
never completes (the app's pay stand-ins answer unpaid), so balances only hold what was seeded or
earned in the game; a cashier desk payment needs a balance and is refused without one; withdrawals
of cash to Alipay or WeChat are refused.
"""
import random
import time

import store

ROUTES = {}


def route(*names):
    def put(fn):
        for n in names:
            ROUTES[n] = fn
        return fn
    return put


def rc(code, des="", **more):
    answer = {"rc": str(code), "des": des}
    answer.update(more)
    return answer


def result(code=0, msg="", **more):
    answer = {"result": code, "msg": msg}
    answer.update(more)
    return answer


def user(uid):
    for u in store.table("users"):
        if str(u.get("id")) == str(uid):
            return u
    return None


def uid_of(req):
    return str(req.get("userid", "userId", "uid", "user_id"))


def gps_of(value):
    """(lat, lng) from "lat,lng", or None."""
    try:
        a, b = [float(x) for x in str(value).split(",")[:2]]
    except (TypeError, ValueError):
        return None
    return (a, b) if abs(a) <= 90 else (b, a)


def row(table_name, key, value):
    for r in store.table(table_name):
        if str(r.get(key)) == str(value):
            return r
    return None


def today():
    return time.strftime("%Y-%m-%d")


# --- gas (hjq_*) and gasoline (hjy_*) stations, QR codes, cashier desks, recharges ------------

def gas_account(uid, kind):
    acc = next((a for a in store.table("gas_accounts") if a["userid"] == uid and a["kind"] == kind), None)
    if acc is None:
        acc = store.add("gas_accounts", {"userid": uid, "kind": kind, "balance": "0.00", "accountname": "",
                                         "bindcitycode": "", "bindcityname": ""})
    return acc


def stations_answer(req, kind):
    uid = uid_of(req)
    cities = [dict(c) for c in store.table("gas_cities") if c.get("kind") == kind]
    for c in cities:
        c.pop("kind", None)
    acc = gas_account(uid, kind)
    bind = {k: acc[k] for k in ("balance", "accountname", "bindcitycode", "bindcityname")}
    return rc(0, "", bind=bind, citylst=cities)


@route("hjq_applbs_2.0")
def gas_stations(req):
    return stations_answer(req, "gas")


@route("hjy_applbs")
def gasoline_stations(req):
    return stations_answer(req, "gasoline")


def user_plate(uid):
    for name in ("oil_cars", "plates", "cars"):
        for r in store.table(name):
            if str(r.get("userid")) == uid and (r.get("plate") or r.get("plateno") or r.get("cph")):
                return r.get("plate") or r.get("plateno") or r.get("cph")
    return ""


def qr_answer(req, kind):
    uid = uid_of(req)
    u = user(uid)
    if u is None or not u.get("tel"):
        return rc(201, "请先绑定手机号")
    if not user_plate(uid):
        return rc(0, "", xxwsbz="0")
    code = next((q for q in store.table("gas_qrcodes") if q["userid"] == uid and q["kind"] == kind), None)
    if code is None or str(req.get("isRepeat")) == "1":
        if code is not None:
            store.table("gas_qrcodes").remove(code)
        ewmbh = "%s%d%04d" % ("Q" if kind == "gas" else "Y", int(time.time()), random.randint(0, 9999))
        code = store.add("gas_qrcodes", {"userid": uid, "kind": kind, "ewmbh": ewmbh})
    img = store.file_url("qr_%s.png" % code["ewmbh"])
    return rc(0, "", xxwsbz="1", ewmbh=code["ewmbh"], imgUrl=img, downloadUrl=img, errmsg="")


@route("hjq_getCode")
def gas_qrcode(req):
    return qr_answer(req, "gas")


@route("hjy_getCode")
def gasoline_qrcode(req):
    return qr_answer(req, "gasoline")


def desk_user(req, kind):
    """The user whose QR code a station's cashier desk scanned."""
    code = row("gas_qrcodes", "ewmbh", req.get("ewmbh"))
    if code is None or code["kind"] != kind:
        return None, None
    return code["userid"], user(code["userid"])


def desk_user_answer(req, kind):
    uid, u = desk_user(req, kind)
    if u is None:
        return rc(1, "二维码无效，请让用户刷新二维码")
    acc = gas_account(uid, kind)
    models = [{"model": "92", "modelname": "92#汽油"}, {"model": "95", "modelname": "95#汽油"},
              {"model": "0", "modelname": "0#柴油"}] if kind == "gasoline" else []
    return rc(0, "", sjh=u.get("tel", ""), cph=user_plate(uid), ye=acc["balance"], jqzbh="", jqzxx="",
              jqqlb=[], modellst=models)


@route("hjqyfk_getUser")
def gas_desk_user(req):
    return desk_user_answer(req, "gas")


@route("hjy_getUser")
def gasoline_desk_user(req):
    return desk_user_answer(req, "gasoline")


def desk_pay(req, kind):
    """A station takes a payment from the user's prepaid balance: refused when it does not cover it
    (balances only grow by recharges, which never complete here)."""
    uid, u = desk_user(req, kind)
    if u is None:
        return rc(1, "二维码无效")
    acc = gas_account(uid, kind)
    try:
        amount = float(req.get("ysje"))
    except (TypeError, ValueError):
        return rc(1, "金额不正确")
    if amount <= 0 or amount > float(acc["balance"]):
        return rc(2, "余额不足")
    acc["balance"] = "%.2f" % (float(acc["balance"]) - amount)
    store.add("gas_charge_logs", {"userid": uid, "kind": kind, "type": "消费", "je": "-%.2f" % amount,
                                  "giveamount": "0", "time": store.now(), "details_page_url": ""})
    return rc(0, "支付成功")


@route("hjqyfk_ddxxlr")
def gas_desk_pay(req):
    return desk_pay(req, "gas")


@route("hjy_ddxxlr")
def gasoline_desk_pay(req):
    return desk_pay(req, "gasoline")


@route("hjy_yexx")
def gasoline_balance(req):
    acc = gas_account(uid_of(req), "gasoline")
    names = sorted({y["shkmc"] for c in store.table("gas_cities") if c.get("kind") == "gasoline"
                    for y in c.get("yjshlst", [])}) or ["加油卡"]
    return rc(0, "", msg=[{"shkmc": n, "zhye": acc["balance"]} for n in names])


def recharge(req, kind):
    """A recharge order for WeChat Pay; the payment never completes here, so no balance moves."""
    try:
        amount = float(req.get("czje"))
    except (TypeError, ValueError):
        return rc(1, "金额不正确")
    if amount <= 0:
        return rc(1, "金额不正确")
    order = store.add("recharge_orders", {"userid": uid_of(req), "kind": kind, "czje": "%.2f" % amount,
                                          "citycode": req.get("citycode"), "yjshdm": req.get("yjshdm"),
                                          "status": "unpaid", "time": store.now()})
    return rc(0, "", result={"partnerid": "stand-in", "prepayid": "prepay%d" % order["id"],
                             "noncestr": "%08x" % random.getrandbits(32), "timestamp": str(int(time.time())),
                             "paySign": "unsigned"})


@route("appcz")
def gas_recharge(req):
    return recharge(req, "gas")


@route("hjy_cz")
def gasoline_recharge(req):
    return recharge(req, "gasoline")


def charge_log(req, kind):
    uid = uid_of(req)
    rows = [dict((k, v) for k, v in r.items() if k not in ("userid", "kind", "id"))
            for r in store.table("gas_charge_logs") if r["userid"] == uid and r["kind"] == kind]
    start = int(req.num("startno", default=0))
    size = int(req.num("pagesize", default=10) or 10)
    return rc(0, "", msg=rows[start:start + size])


@route("hjq_czls")
def gas_charge_log(req):
    return charge_log(req, "gas")


@route("hjy_czls")
def gasoline_charge_log(req):
    return charge_log(req, "gasoline")


# --- the oil bucket: coins to collect, taking from nearby players, ranks, records -------------

def oil(uid):
    acc = row("oil_accounts", "userid", uid)
    if acc is None:
        u = user(uid) or {}
        acc = store.add("oil_accounts", {
            "userid": uid, "name": u.get("nickname", "用户%s" % uid), "head": u.get("headimgurl", store.file_url("head%s.png" % uid)),
            "level": 1, "honour": "加油新手", "coin_total": 0.0, "coin_yday": 0.0, "oil_total": 0, "oil_yday": 0,
            "card_total": 0.0, "cash_total": 0.0, "gps": "", "times": 5, "signs": [],
            "coins": [new_coin(0.0105), new_coin(0.0231), new_coin(0.0087)], "stealrec": []})
    return acc


def new_coin(v):
    return {"guid": "c%d" % store.new_id(), "v": round(v, 4), "ct": store.now()}


def coin_record(uid, kind, what, value, income, note=""):
    store.add("oil_coin_records", {"userid": uid, "type": kind, "w": what, "t": store.now(),
                                   "io": 1 if income else 0, "v": round(value, 4), "n": note})


def totals(acc):
    return {k: acc[k] for k in ("coin_total", "coin_yday", "oil_total", "oil_yday", "coins")}


@route("lwyhz01")
def my_oil(req):
    acc = oil(uid_of(req))
    answer = {k: acc[k] for k in ("name", "head", "level", "honour", "stealrec")}
    answer.update(totals(acc))
    return answer


def take_coin(req, own):
    uid = uid_of(req)
    me = oil(uid)
    guid = str(req.get("guid"))
    owner = next((a for a in store.table("oil_accounts") if any(c["guid"] == guid for c in a["coins"])), None)
    if owner is None or (own and owner is not me) or (not own and owner is me):
        return {"result": 1, "coin_total": me["coin_total"]}
    if not own:
        if me["times"] <= 0:
            return {"result": 2, "coin_total": me["coin_total"]}
        me["times"] -= 1
    coin = next(c for c in owner["coins"] if c["guid"] == guid)
    owner["coins"].remove(coin)
    value = coin["v"] if own else round(coin["v"] / 2, 4)
    me["coin_total"] = round(me["coin_total"] + value, 4)
    coin_record(uid, 1, "收取油币" if own else "偷取%s的油币" % owner["name"], value, True)
    if not own:
        owner["stealrec"].insert(0, {"h": me["head"], "n": me["name"], "t": store.now(), "v": value})
        coin_record(owner["userid"], 1, "被%s取走油币" % me["name"], value, False)
    return {"result": 0, "coin_total": me["coin_total"]}


@route("lwyhz02")
def take_my_oil(req):
    return take_coin(req, True)


@route("lwyhz03")
def take_others_oil(req):
    return take_coin(req, False)


@route("lwyhz04")
def take_oil_main(req):
    uid = uid_of(req)
    me = oil(uid)
    pos = gps_of(req.get("gps"))
    if pos:
        me["gps"] = "%f,%f" % pos
    owners = []
    for a in store.table("oil_accounts"):
        if a is me or not a["coins"]:
            continue
        there = gps_of(a.get("gps"))
        d = store.distance(pos[0], pos[1], there[0], there[1]) if pos and there else None
        owners.append((d if d is not None else 1e12, a))
    owners.sort(key=lambda x: x[0])
    answer = totals(me)
    answer["times"] = me["times"]
    answer["owner"] = [{"userid": a["userid"], "name": a["name"], "head": a["head"],
                        "dnce": ("%.1fkm" % (d / 1000) if d >= 1000 else "%dm" % d) if d < 1e12 else "未知"}
                       for d, a in owners[:10]]
    return answer


@route("lwyhz05")
def take_oil_user_coins(req):
    return totals(oil(str(req.get("ownerid"))))


@route("lwyhz06")
def oil_rank(req):
    """type 1 ranks by oil coins, otherwise by oil; area 1 keeps the players within 50 km of gps."""
    kind, area = int(req.num("type", default=1)), int(req.num("area", default=0))
    rows = list(store.table("oil_accounts"))
    pos = gps_of(req.get("gps"))
    if area == 1 and pos:
        rows = [a for a in rows if gps_of(a.get("gps")) and store.distance(pos[0], pos[1], *gps_of(a["gps"])) <= 50000]
    key = "coin_total" if kind == 1 else "oil_total"
    rows.sort(key=lambda a: -a[key])
    start, limit = int(req.num("start", default=0)), int(req.num("limit", default=50) or 50)
    return result(0, list=[{"no": i + 1, "head": a["head"], "name": a["name"], "level": a["level"],
                            "honour": a["honour"], "total": a[key]}
                           for i, a in enumerate(rows)][start:start + limit])


@route("lwyhz07")
def oil_drops(req):
    uid = uid_of(req)
    rows = [r for r in store.table("oil_drops") if str(r.get("userid")) == uid]
    lastid = int(req.num("lastid", default=0))
    if lastid:
        rows = [r for r in rows if r["god_id"] < lastid]
    rows.sort(key=lambda r: -r["god_id"])
    limit = int(req.num("limit", default=10) or 10)
    return result(0, total=sum(r["val"] if r["inout"] == 1 else -r["val"] for r in store.table("oil_drops")
                               if str(r.get("userid")) == uid),
                  list=[{k: r[k] for k in ("tp", "way", "tm", "val", "inout", "et", "cm", "god_id")} for r in rows[:limit]])


@route("lwyhz08")
def oil_coin_records(req):
    """type 1: oil coin records, type 2: oil card records; the records before time, newest first."""
    uid, kind = uid_of(req), int(req.num("type", default=1))
    before = str(req.get("time")) or "9999"
    rows = [r for r in store.table("oil_coin_records") if r["userid"] == uid and r["type"] == kind and r["t"] < before]
    rows.sort(key=lambda r: r["t"], reverse=True)
    acc = oil(uid)
    return result(0, total=acc["coin_total"] if kind == 1 else acc["card_total"],
                  list=[{k: r[k] for k in ("w", "t", "io", "v", "n")} for r in rows[:int(req.num("limit", default=10) or 10)]])


def exchange_totals(acc):
    return {"coin_total": acc["coin_total"], "card_total": acc["card_total"], "cash_total": acc["cash_total"]}


@route("lwyhz09")
def oil_exchange_list(req):
    acc = oil(uid_of(req))
    done = {r["gid"] for r in store.table("oil_exchanges") if r["userid"] == acc["userid"] and r["day"] == today()}
    goods = [dict(g, status=1 if g["gid"] in done else 0) for g in store.table("oil_goods")]
    return result(0, list=goods, **exchange_totals(acc))


@route("lwyhz10")
def oil_exchange(req):
    """Trades oil coins (or oil card credit) for the goods' value, once a day per goods."""
    acc = oil(uid_of(req))
    goods = row("oil_goods", "gid", req.get("cid"))
    if goods is None:
        return result(1, "商品不存在")
    if any(r["gid"] == goods["gid"] and r["userid"] == acc["userid"] and r["day"] == today()
           for r in store.table("oil_exchanges")):
        return result(1, "今天已经兑换过了")
    pay = "card_total" if goods["pay"] == "card" else "coin_total"
    if acc[pay] < goods["cost"]:
        return result(1, "余额不足")
    acc[pay] = round(acc[pay] - goods["cost"], 4)
    if goods["type"] == "油卡":
        acc["card_total"] = round(acc["card_total"] + float(goods["val"]), 4)
        coin_record(acc["userid"], 2, "兑换油卡", float(goods["val"]), True)
    elif goods["type"] == "现金":
        acc["cash_total"] = round(acc["cash_total"] + float(goods["val"]), 2)
    if pay == "coin_total":
        coin_record(acc["userid"], 1, "兑换" + goods["type"], goods["cost"], False)
    else:
        coin_record(acc["userid"], 2, "兑换" + goods["type"], goods["cost"], False)
    store.add("oil_exchanges", {"userid": acc["userid"], "gid": goods["gid"], "day": today()})
    return result(0, **{k: str(v) for k, v in exchange_totals(acc).items()})


@route("lwyhz11")
def oil_bind_car(req):
    uid = uid_of(req)
    plate, owner, mb = str(req.get("plate")), str(req.get("owner")), str(req.get("mb"))
    if not plate or not owner or len(mb) != 11:
        return result(1, "请填写完整的车辆信息")
    old = row("oil_cars", "userid", uid)
    if old:
        store.table("oil_cars").remove(old)
    store.add("oil_cars", {"userid": uid, "plate": plate, "owner": owner, "mb": mb, "code": req.get("code")})
    return result(0, "绑定成功")


@route("lwyhz13")
def oil_sign(req):
    """act 0 asks today's state; act 1 signs in (10 oil drops, and 5 more each day in a row)."""
    acc = oil(uid_of(req))
    signs = acc["signs"]
    signed = today() in signs
    success = 0
    if str(req.get("act")) == "1" and not signed:
        signs.append(today())
        signed, success = True, 1
    days = 0
    day = time.time()
    if not signed:
        day -= 86400
    while time.strftime("%Y-%m-%d", time.localtime(day)) in signs:
        days += 1
        day -= 86400
    drops = 10 + 5 * max(days - 1, 0)
    if success:
        acc["oil_total"] += drops
        store.add("oil_drops", {"userid": acc["userid"], "tp": 1, "way": "签到", "tm": store.now(), "val": drops,
                                "inout": 1, "et": "", "cm": "第%d天签到" % days, "god_id": store.new_id()})
    return result(0, icon=min(days, 7), isSign=1 if signed else 0, days=days, oil=drops, isSuccess=success)


@route("lwyhz17")
def withdraw_amounts(req):
    return result(0, list=[10, 20, 50, 100])


@route("lwyhz18", "fm_lw_4007")
def withdraw(req):
    """Cash out to Alipay/WeChat: a payment, so refused here."""
    store.add("withdraw_requests", {"userid": uid_of(req), "account": req.get("zfb", "zfbid"),
                                    "amount": req.get("card", "money"), "time": store.now(), "status": "refused"})
    return result(1, "提现暂不可用")


# --- insurance ------------------------------------------------------------------------------

@route("payment_request")
def insurance_ask_price(req):
    uid = uid_of(req)
    u = user(uid)
    if u is None or not u.get("tel"):
        return rc(201, "请先绑定手机号")
    if not req.get("plateno"):
        return rc(1, "请填写车牌号")
    store.add("insurance_inquiries", {"userid": uid, "sjh": req.get("sjh") or u.get("tel"),
                                      "plateno": req.get("plateno"), "time": store.now()})
    return rc(0, "询价已提交")


@route("gatheringForBusinessToUser")
def insurance_collect(req):
    """An agent's collection request to a user's phone: stored as an unpaid order."""
    if len(str(req.get("tosjh"))) != 11:
        return rc(1, "手机号不正确")
    try:
        float(req.get("price"))
    except (TypeError, ValueError):
        return rc(1, "金额不正确")
    store.add("insurance_orders", {"userid": uid_of(req), "tosjh": req.get("tosjh"), "plateno": req.get("plateno"),
                                   "price": req.get("price"), "bdzje": req.get("bdzje"), "note": req.get("note"),
                                   "insurance": req.params.get("insurance"), "insurance_types": req.params.get("insurance_types"),
                                   "status": "unpaid", "time": store.now()})
    return rc(0, "已发送收款请求")


# --- fun tests ------------------------------------------------------------------------------

def test_row(mid):
    return row("fun_tests", "mid", mid)


@route("lw4501")
def fun_test_list(req):
    """Tests of class cType, by mid descending: from the top (maxId 0) or below minId."""
    uid = uid_of(req)
    rows = [t for t in store.table("fun_tests") if str(t.get("class")) == str(req.get("cType", default="1"))]
    min_id = int(req.num("minId", default=0))
    if min_id:
        rows = [t for t in rows if t["mid"] < min_id]
    rows.sort(key=lambda t: -t["mid"])
    done = {r["mid"] for r in store.table("fun_test_answers") if r["userid"] == uid}
    keys = ("mid", "type", "title", "sub_title", "tag", "pic_url", "person_time", "truth_score")
    return {"list": [dict({k: t[k] for k in keys}, participated=1 if t["mid"] in done else 0)
                     for t in rows[:int(req.num("limit", default=15) or 15)]]}


def test_detail(req, klass):
    t = test_row(req.get("mid"))
    if t is None or t["class"] != klass:
        return result(1, "测试不存在")
    answer = {k: t[k] for k in ("title", "link_pic", "link_text", "tag", "small_pg_code", "link_pic_size",
                                "questions", "analysis")}
    return result(0, **answer)


@route("lw4504")
def score_test_detail(req):
    return test_detail(req, 1)


@route("lw4503")
def skip_test_detail(req):
    return test_detail(req, 2)


@route("lw4506")
def submit_test_answer(req):
    t = test_row(req.get("mid"))
    if t is None:
        return result(1, "测试不存在")
    uid = uid_of(req)
    if not any(r["userid"] == uid and r["mid"] == t["mid"] for r in store.table("fun_test_answers")):
        t["person_time"] += 1
    store.add("fun_test_answers", {"userid": uid, "mid": t["mid"], "questions": req.params.get("questions"),
                                   "analysis": req.params.get("analysis"), "time": store.now()})
    return result(0, person_time=t["person_time"], truth_score=float(t["truth_score"]))


@route("lw4507")
def submit_test_score(req):
    t = test_row(req.get("mid"))
    try:
        score = int(req.get("content"))
    except (TypeError, ValueError):
        score = 0
    if t is None or not 1 <= score <= 5:
        return result(1, "评分无效")
    n = t.setdefault("ratings", 20)
    t["truth_score"] = "%.1f" % ((float(t["truth_score"]) * n + score) / (n + 1))
    t["ratings"] = n + 1
    return result(0, result_details="您给出了%d星，当前平均%s星" % (score, t["truth_score"]),
                  person_time=t["person_time"], truth_score=float(t["truth_score"]))


# --- red packets on the map, their comments and games; FM voice red packets -------------------

def packet_left(p):
    return p["rp_num"] - len(p["receivers"])


def packet_view(p, pos, uid):
    there = gps_of(p["gps"])
    near = bool(pos and there and store.distance(pos[0], pos[1], there[0], there[1]) <= 3000)
    live = packet_left(p) > 0 and p["expires"] >= store.now() and uid not in p["receivers"]
    keys = ("mid", "type", "gps", "nick", "head", "intro", "pics", "m_name", "m_url", "url", "view", "praise", "share")
    answer = {k: p[k] for k in keys}
    answer.update(area=1 if near else 0, stat=1 if live else 0,
                  comm=len([c for c in store.table("rp_comments") if c["rid"] == p["mid"]]))
    return answer


@route("lwhb01")
def red_packet_index(req):
    """The red packets around the position sent (area 1 within 3 km), the pond and the user's oil coins."""
    uid = uid_of(req)
    pos = gps_of(req.get("gps"))
    packets = [packet_view(p, pos, uid) for p in store.table("red_packets")]
    pond = sum(p.get("pond", 0) for p in store.table("red_packets"))
    return result(0, pond=pond, rp_time=int(time.time()), rp_list=packets, icon_total=oil(uid)["coin_total"])


@route("lwhb02")
def red_packet_receive(req):
    """An ordinary packet: its value in oil (ml), a tenth of it rolling into the pond."""
    uid = uid_of(req)
    p = row("red_packets", "mid", req.get("mid"))
    if p is None or p["type"] != 1:
        return result(1, "红包不存在")
    if uid in p["receivers"] or packet_left(p) <= 0 or p["expires"] < store.now():
        return result(2, "红包已领完或已领取")
    p["receivers"].append(uid)
    value = p["rp_value"]
    pond = value // 10
    p["pond"] = p.get("pond", 0) + pond
    acc = oil(uid)
    acc["oil_total"] += value - pond
    store.add("oil_drops", {"userid": uid, "tp": 1, "way": "红包", "tm": store.now(), "val": value - pond, "inout": 1,
                            "et": "", "cm": p["intro"], "god_id": store.new_id()})
    return result(0, value=value, pond=pond, recp=len(p["receivers"]))


@route("lwhb04")
def red_packet_comments(req):
    rid = str(req.get("mid"))
    rows = [c for c in store.table("rp_comments") if c["rid"] == rid]
    lastid = str(req.get("lastid"))
    if lastid not in ("", "0"):
        rows = [c for c in rows if int(c["mid"]) < int(lastid)]
    rows.sort(key=lambda c: -int(c["mid"]))
    return result(0, total=len(rows), list=[{k: c[k] for k in ("mid", "head", "nick", "time", "comm")}
                                            for c in rows[:int(req.num("limit", default=10) or 10)]])


def game_view(p):
    return {"gamers": [p["rp_num"], len(p["receivers"]), p["open_at"]],
            "toplist": sorted(p["scores"], key=lambda s: -s["score"])[:10]}


@route("lwhb11")
def red_packet_game(req):
    """A game packet: joining adds the player; the big prizes go to the best scores once open_at
    players have joined."""
    uid = uid_of(req)
    p = row("red_packets", "mid", req.get("mid"))
    if p is None or p["type"] != 2:
        return result(1, "红包不存在")
    if uid not in p["receivers"]:
        if p["expires"] < store.now():
            return result(2, "红包已过期")
        p["receivers"].append(uid)
    return result(0, **game_view(p))


@route("lwhb12")
def red_packet_game_score(req):
    uid = uid_of(req)
    p = row("red_packets", "mid", req.get("gid"))
    if p is None or uid not in p["receivers"]:
        return result(1, "请先参与游戏")
    acc = oil(uid)
    p["scores"] = [s for s in p["scores"] if s.get("userid") != uid] + [
        {"userid": uid, "head": acc["head"], "nick": acc["name"], "time": store.now(), "level": acc["level"],
         "honour": acc["honour"], "score": int(req.num("key", default=0))}]
    return result(0, **game_view(p))


@route("lwhb13")
def red_packet_issuer(req):
    """The publisher's level and whether the free new-user packet (nr_use 0) is still there."""
    uid = uid_of(req)
    acc = oil(uid)
    used = any(p.get("userid") == uid and p.get("pay") == 0 for p in store.table("red_packets"))
    return result(0, level=acc["level"], honour=acc["honour"], tr_use=0, nr_use=1 if used else 0)


@route("lwhb05")
def red_packet_publish(req):
    """pay 0 is the free new-user packet (once); 1 takes the money from the cash balance; 2 is
    WeChat Pay, which does not complete here."""
    uid = uid_of(req)
    acc = oil(uid)
    pay, money = int(req.num("pay", default=0)), float(req.num("money", default=0))
    if pay == 0:
        if red_packet_issuer(req)["nr_use"] == 1:
            return result(1, "新人红包已使用")
    elif pay == 1:
        if acc["cash_total"] < money:
            return result(1, "余额不足")
        acc["cash_total"] = round(acc["cash_total"] - money, 2)
    else:
        return result(1, "支付未完成")
    box = (req.params.get("area_box") or [{}])[0]
    days = int(req.num("indate", default=7) or 7)
    p = {"mid": str(store.new_id()), "userid": uid, "type": int(req.num("type", default=1)), "pay": pay,
         "gps": box.get("gps", ""), "addr": box.get("addr", ""), "nick": req.get("nick") or acc["name"],
         "head": req.get("head") or acc["head"], "intro": req.get("intro"), "pics": req.params.get("pics") or [],
         "m_name": "", "m_url": req.get("music"), "url": req.get("url"), "view": 0, "praise": 0, "share": 0,
         "rp_num": int(req.num("rp_num", default=1)), "rp_value": int(req.num("rp_value", default=10)),
         "tags": req.params.get("tags") or [], "receivers": [], "scores": [], "open_at": int(req.num("rp_num", default=1)) * 2,
         "expires": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() + days * 86400))}
    store.add("red_packets", p)
    return result(0, "发布成功", mid=p["mid"])


def fm_packets(uid):
    rows = [r for r in store.table("fm_red_packets") if r["uid"] == uid]
    if not rows:
        acc = oil(uid)
        for money, place in ((0.88, "经十路"), (1.66, "二环东路")):
            rows.append(store.add("fm_red_packets", {
                "rcID": store.new_id(), "rbID": str(store.new_id()), "uid": uid, "nick": acc["name"], "head": acc["head"],
                "fmName": "交通广播", "locname": place, "time": store.now(), "money": money, "mtype": 1, "length": 5,
                "url": store.file_url("voice_%s.mp3" % place), "originurl": "", "videourl": "", "state": 0,
                "goodNum": 0, "complain": 0, "is_dianzan": False, "playing": False}))
    return rows


def rp_money(uid):
    acc = oil(uid)
    return round(acc.setdefault("rp_money", 0.0), 2)


@route("fm_get_lkhb_home_new")
def fm_red_packet_home(req):
    uid = uid_of(req)
    rows = [dict((k, v) for k, v in r.items() if k != "id") for r in fm_packets(uid)]
    return {"result": 0, "total": round(sum(r["money"] for r in rows), 2), "sumMoney": rp_money(uid),
            "rcNum": len(rows), "rcList": rows, "list": rows}


@route("fm_get_lkhb_rule")
def fm_red_packet_rule(req):
    return {"result": 0, "type": 1, "initVal": 0.5, "maxVal": 5.0}


@route("fm_receive_lkhb")
def fm_red_packet_open(req):
    uid = uid_of(req)
    r = next((r for r in fm_packets(uid) if str(r["rcID"]) == str(req.get("rcID"))), None)
    if r is None or r["state"] != 0:
        return {"result": 1, "msg": "红包不存在或已打开"}
    r["state"] = 1
    acc = oil(uid)
    acc["rp_money"] = round(rp_money(uid) + r["money"], 2)
    return {"result": 0, "money": r["money"]}


@route("fm_lw_4006")
def exchange_log(req):
    """The user's withdrawal requests (all refused here), by id descending below minid."""
    uid = uid_of(req)
    rows = [w for w in store.table("withdraw_requests") if w["userid"] == uid]
    minid = int(req.num("minid", default=0))
    if minid:
        rows = [w for w in rows if w["id"] < minid]
    rows.sort(key=lambda w: -w["id"])
    return result(0, count=len(rows), list=[{"exName": "红包兑换", "exMoney": float(w["amount"] or 0), "exAccount": w["account"],
                                            "exTime": w["time"], "exid": w["id"], "exStatus": 2, "userid": uid, "exType": 1}
                                           for w in rows[:int(req.num("limit", default=10) or 10)]])


@route("fm_lw_4008")
def exchange_rule(req):
    return result(0, list=["红包满10元可兑换", "每次兑换收取2%手续费", "兑换到账时间为1-3个工作日"], cost=0.02, minM=10, maxM=200)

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
import hashlib
import random
import time

import store

ROUTES, route = store.routes()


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
    """The plate bound to the user (social's lwyhz11), else the number of one of the user's cars."""
    u = user(uid) or {}
    if u.get("plate"):
        return u["plate"]
    car = next((c for c in store.table("cars") if str(c.get("owner")) == uid), None)
    return car["carnumber"] if car else ""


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
    u = user(uid) or {}
    if acc is None:
        acc = store.add("oil_accounts", {
            "userid": uid, "name": "用户%s" % uid, "head": store.file_url("head%s.png" % uid),
            "level": 1, "honour": level_row(1)["name"], "coin_total": 0.0, "coin_yday": 0.0, "oil_total": 0, "oil_yday": 0,
            "card_total": 0.0, "cash_total": 0.0, "gps": "", "times": 5, "signs": [],
            "coins": [new_coin(0.0105), new_coin(0.0231), new_coin(0.0087)], "stealrec": []})
    acc.update(name=u.get("name") or acc["name"], head=u.get("head_img") or acc["head"])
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
                        "dnce": "%.1f" % (d / 1000) if d < 1e12 else "未知"}
                       for d, a in owners[:10]]
    return answer


@route("lwyhz05")
def take_oil_user_coins(req):
    return totals(oil(str(req.get("ownerid"))))


@route("lwyhz06")
def oil_rank(req):
    """type 1 ranks by oil drops, 2 by oil coins; area 1 is the whole country, 2 keeps the players
    within 50 km of gps (the city)."""
    kind, area = int(req.num("type", default=1)), int(req.num("area", default=1))
    rows = list(store.table("oil_accounts"))
    pos = gps_of(req.get("gps"))
    if area == 2 and pos:
        rows = [a for a in rows if gps_of(a.get("gps")) and store.distance(pos[0], pos[1], *gps_of(a["gps"])) <= 50000]
    key = "oil_total" if kind == 1 else "coin_total"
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
    """The welfare goods; status 1 while the user may still have one (a goods with limit "once" is
    had once, "day" once a day)."""
    acc = oil(uid_of(req))
    goods = [dict(((k, v) for k, v in g.items() if k in OIL_GOODS_KEYS), status=0 if exchanged(acc, g) else 1)
             for g in store.table("oil_goods")]
    return result(0, list=goods, **exchange_totals(acc))


OIL_GOODS_KEYS = ("gid", "type", "control", "val", "unit", "cm", "way")


def exchanged(acc, g):
    return any(r["gid"] == g["gid"] and r["userid"] == acc["userid"] and (g["limit"] == "once" or r["day"] == today())
               for r in store.table("oil_exchanges")) if g["limit"] else False


@route("lwyhz10")
def oil_exchange(req):
    """One goods by its rule: what it costs (oil coins or oil cards), what it needs (a bound car,
    days signed in a row), what it gives (oil cards, cash, a fuel card sent out) and how often."""
    acc = oil(uid_of(req))
    goods = row("oil_goods", "gid", req.get("cid"))
    if goods is None:
        return result(1, "商品不存在")
    if not goods["gives"]:
        return result(1, goods["cm"])
    if exchanged(acc, goods):
        return result(1, "已经领取过了" if goods["limit"] == "once" else "今天已经兑换过了")
    if goods.get("need_car") and not user_plate(acc["userid"]):
        return result(1, "请先绑定车辆")
    if sign_days(acc) < goods.get("need_days", 0):
        return result(1, "连续签到%d天即可兑换" % goods["need_days"])
    pay = "card_total" if goods["pay"] == "card" else "coin_total"
    if acc[pay] < goods["cost"]:
        return result(1, "余额不足")
    acc[pay] = round(acc[pay] - goods["cost"], 4)
    if goods["cost"]:
        coin_record(acc["userid"], 2 if pay == "card_total" else 1, "兑换" + goods["type"], goods["cost"], False)
    if goods["gives"] == "card":
        acc["card_total"] = round(acc["card_total"] + float(goods["val"]), 4)
        coin_record(acc["userid"], 2, goods["cm"], float(goods["val"]), True)
    elif goods["gives"] == "cash":
        acc["cash_total"] = round(acc["cash_total"] + float(goods["val"]), 2)
    store.add("oil_exchanges", {"userid": acc["userid"], "gid": goods["gid"], "day": today()})
    return result(0, **{k: str(v) for k, v in exchange_totals(acc).items()})


def sign_days(acc):
    """Days signed in a row up to today (or up to yesterday while today is not signed yet)."""
    days = 0
    day = time.time()
    if today() not in acc["signs"]:
        day -= 86400
    while time.strftime("%Y-%m-%d", time.localtime(day)) in acc["signs"]:
        days += 1
        day -= 86400
    return days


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
    days = sign_days(acc)
    drops = 10 + 5 * max(days - 1, 0)
    if success:
        acc["oil_total"] += drops
        store.add("oil_drops", {"userid": acc["userid"], "tp": 1, "way": "签到", "tm": store.now(), "val": drops,
                                "inout": 1, "et": "", "cm": "第%d天签到" % days, "god_id": store.new_id()})
    return result(0, icon=min(days, 7), isSign=1 if signed else 0, days=days, oil=drops, isSuccess=success)


@route("lwyhz14")
def oil_reward(req):
    """Oil drops for what the user did (way: a report, a publish, a share...), by that way's rule;
    type 2 (mineral) drops expire after the rule's days."""
    rule = row("oil_rewards", "way", req.get("way"))
    if rule is None:
        return result(1, "没有这项奖励")
    acc = oil(uid_of(req))
    acc["oil_total"] += rule["value"]
    et = time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() + rule.get("days", 0) * 86400)) if rule["type"] == 2 else ""
    store.add("oil_drops", {"userid": acc["userid"], "tp": rule["type"], "way": rule["name"], "tm": store.now(),
                            "val": rule["value"], "inout": 1, "et": et, "cm": rule["name"], "god_id": store.new_id()})
    return result(0, value=rule["value"], type=rule["type"])


@route("lwyhz17")
def withdraw_amounts(req):
    return result(0, list=[10, 50, 100])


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
    keys = ("mid", "type", "title", "sub_title", "pic_url", "person_time", "truth_score")
    # the list's bean reads the tags as one string; the detail's reads them as a list
    return {"list": [dict({k: t[k] for k in keys}, tag=",".join(t["tag"]), participated=1 if t["mid"] in done else 0)
                     for t in rows[:int(req.num("limit", default=15) or 15)]]}


def test_detail(req, klass):
    t = test_row(req.get("mid"))
    if t is None or t["class"] != klass:
        return result(1, "测试不存在")
    answer = {k: t[k] for k in ("title", "link_pic", "link_text", "tag", "small_pg_code", "link_pic_size",
                                "questions", "analysis")}
    return result(0, mid=t["mid"], type=klass, **answer)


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
    return result(0, "附近3公里内有%d个红包" % len([p for p in packets if p["area"] == 1]), pond=pond, rp_time=int(time.time()), rp_list=packets,
                  icon_total=oil(uid)["coin_total"])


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


@route("lwyh03")
def red_packet_comment(req):
    """A comment on the red packet mid, listed by lwhb04."""
    p = row("red_packets", "mid", req.get("mid"))
    if p is None:
        return result(1, "红包不存在")
    if not req.get("comm"):
        return result(1, "请输入评论")
    acc = oil(uid_of(req))
    store.add("rp_comments", {"mid": str(store.new_id()), "rid": p["mid"], "userid": acc["userid"], "head": req.get("head") or acc["head"],
                              "nick": req.get("nick") or acc["name"], "time": store.now(), "comm": req.get("comm")})
    return result(0, stat=1)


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


def fm_packets(req):
    """The voice red packets of the station fmid: the host's page (type 1) lists them all, a
    listener's (type 2) their own."""
    uid, fmid = uid_of(req), str(req.get("fmid", "fmID"))
    return [r for r in store.table("fm_red_packets") if str(r["fmid"]) == fmid and (str(req.get("type")) == "1" or r["uid"] == uid)]


def rp_money(uid):
    """The money of the user's opened voice red packets (withdrawals are refused here)."""
    return round(sum(r["money"] for r in store.table("fm_red_packets") if r["uid"] == uid and r["state"] == 1), 2)


@route("fm_get_lkhb_home_new")
def fm_red_packet_home(req):
    uid = uid_of(req)
    rows = [dict((k, v) for k, v in r.items() if k not in ("id", "fmid")) for r in fm_packets(req)]
    return {"result": 0, "total": rp_money(uid), "sumMoney": round(sum(r["money"] for r in rows), 2),
            "rcNum": len(rows), "rcList": rows, "list": rows}


@route("fm_get_lkhb_rule")
def fm_red_packet_rule(req):
    """The station's rule for its red packets: type 1 random amounts from initVal to maxVal, 2 fixed."""
    r = row("fm_red_packet_rules", "fmid", req.get("fmID", "fmid"))
    if r is None:
        return {"result": 1, "msg": "该电台未设置红包"}
    return {"result": 0, "type": r["type"], "initVal": r["initVal"], "maxVal": r["maxVal"]}


@route("fm_receive_lkhb")
def fm_red_packet_open(req):
    uid = uid_of(req)
    r = row("fm_red_packets", "rcID", req.get("rcID"))
    if r is None or r["uid"] != uid or r["state"] != 0:
        return {"result": 1, "msg": "红包不存在或已打开"}
    r["state"] = 1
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


# --- the one-yuan purchase (OneBuy): rounds paid in spirit stones or oil coins, numbers, draws,
# --- the ant-coin shop with cart and orders, addresses, the answer competition -------------------

FIRST_CODE = 10000001


def wallet(uid):
    acc = oil(uid)
    acc.setdefault("stones", 0)
    acc.setdefault("ant_coins", 0)
    acc.setdefault("gift_taken", False)
    return acc


def stone_record(uid, kind, what, value, income):
    """kind 1: spirit stones, 2: ant coins (the two detail pages)."""
    store.add("onebuy_details", {"userid": uid, "type": kind, "tp": what, "tm": store.now(), "val": int(value),
                                 "inout": 1 if income else 0, "gid": store.new_id()})


def round_view(r):
    sold = sum(len(j["codes"]) for j in r["joins"])
    keys = ("aid", "gname", "tu", "np", "gdesc", "apn", "oil", "ps", "sf", "cname", "ul", "stoneoroil", "oilcoin", "type")
    answer = {k: r[k] for k in keys if k in r}
    answer["rpn"] = r["apn"] - sold
    answer["top"] = [j["nick"] for j in top_joins(r)]
    return answer


def top_joins(r):
    per = {}
    for j in r["joins"]:
        p = per.setdefault(j["userid"], {"userid": j["userid"], "nick": j["nick"], "cnp": 0})
        p["cnp"] += len(j["codes"])
    return sorted(per.values(), key=lambda p: -p["cnp"])[:5]


def rounds(kind):
    return [r for r in store.table("onebuy_rounds") if r["kind"] == kind]


def rounds_answer(req, kind):
    acc = wallet(uid_of(req))
    rows = rounds(kind)
    aid = str(req.get("aid"))
    if aid not in ("", "0"):
        rows = [r for r in rows if str(r["aid"]) == aid]
    return {"result": 0, "oilcoin": acc["coin_total"], "stone": acc["stones"], "list": [round_view(r) for r in rows]}


@route("lwae02")
def onebuy_goods(req):
    return rounds_answer(req, "ant")


@route("lwae23")
def onebuy_competitions(req):
    return rounds_answer(req, "competition")


def draw(r):
    """All numbers sold: the winning number is (sum of the join times' HHMMSSmmm values) % apn
    plus the first number; the round is kept as history and the next period starts."""
    sumdata = sum(j["tnum"] for j in r["joins"])
    win = FIRST_CODE + sumdata % r["apn"]
    joins = r["joins"]
    winner = next(j for j in joins if str(win) in j["codes"])
    store.add("onebuy_history", {"aid": r["aid"], "np": r["np"], "gname": r["gname"], "tu": r["tu"], "apn": r["apn"],
                                 "joins": joins, "sumdata": sumdata, "win_code": str(win), "winner": winner["userid"],
                                 "winner_nick": winner["nick"], "winner_ip": winner["ip"], "time": store.now()})
    r["np"] += 1
    r["joins"] = []


@route("lwae03")
def onebuy_join(req):
    """Buys cnp numbers of a round with spirit stones (or oil coins for stoneoroil 2)."""
    uid = uid_of(req)
    acc = wallet(uid)
    r = row("onebuy_rounds", "aid", req.get("id"))
    cnp = int(req.num("cnp", default=0))
    if r is None or cnp <= 0:
        return result(1, "请选择参与人次")
    left = r["apn"] - sum(len(j["codes"]) for j in r["joins"])
    if cnp > left:
        return result(1, "剩余人次不足")
    if r["stoneoroil"] == 2:
        if sum(len(j["codes"]) for j in r["joins"] if j["userid"] == uid) + cnp > 3:
            return result(1, "每人最多参与3次")
        cost = r["oilcoin"] * cnp
        if acc["coin_total"] < cost:
            return result(1, "油币不足")
        acc["coin_total"] = round(acc["coin_total"] - cost, 4)
        coin_record(uid, 1, "参与" + r["gname"], cost, False)
    else:
        cost = r["ps"] * cnp
        if acc["stones"] < cost:
            return result(1, "灵石不足")
        acc["stones"] -= cost
        stone_record(uid, 1, "参与" + r["gname"], cost, False)
    sold = r["apn"] - left
    now = time.time()
    join = {"jid": store.new_id(), "oid": store.new_id(), "userid": uid, "nick": acc["name"], "ip": "127.0.0.1",
            "codes": [str(FIRST_CODE + sold + i) for i in range(cnp)], "time": store.now(),
            "tnum": int(time.strftime("%H%M%S", time.localtime(now))) * 1000 + int(now * 1000) % 1000,
            "aid": r["aid"], "np": r["np"]}
    r["joins"].append(join)
    store.add("onebuy_joins", dict(join, gname=r["gname"], tu=r["tu"], apn=r["apn"]))
    if left == cnp:
        draw(r)
    return result(0, stone=acc["stones"], orderid=join["oid"])


@route("lwae10")
def onebuy_my_numbers(req):
    """The numbers of one join, named by its order id or join id (sent as oid, or as aid by the
    record list's multi-number row)."""
    uid = uid_of(req)
    ids = {str(req.get("oid")), str(req.get("aid"))} - {""}
    joins = [j for j in store.table("onebuy_joins") if j["userid"] == uid and ids & {str(j["oid"]), str(j["jid"])}]
    if not joins:
        return result(1, "没有参与记录")
    codes = [c for j in joins for c in j["codes"]]
    return result(0, list=codes, ts=joins[-1]["time"], nickname=joins[0]["nick"], nick=joins[0]["ip"], mc="M%s" % joins[0]["oid"])


def history_of(aid, np):
    return next((h for h in store.table("onebuy_history") if str(h["aid"]) == str(aid) and str(h["np"]) == str(np)), None)


@route("lwae09")
def onebuy_join_records(req):
    uid = uid_of(req)
    rows = [j for j in store.table("onebuy_joins") if j["userid"] == uid and j.get("kind", "ant") == "ant"]
    lastid = int(req.num("lastid", default=0))
    if lastid:
        rows = [j for j in rows if j["jid"] < lastid]
    rows.sort(key=lambda j: -j["jid"])
    out = []
    for j in rows[:10]:
        h = history_of(j["aid"], j["np"])
        r = row("onebuy_rounds", "aid", j["aid"])
        addr = row("onebuy_win_addresses", "jid", j["jid"])
        left = 0 if h else r["apn"] - sum(len(x["codes"]) for x in r["joins"])
        won = bool(h) and h["winner"] == uid
        out.append({"name": j["gname"], "tu": j["tu"], "np": str(j["np"]), "wr": h["winner_nick"] if h else "",
                    "apn": j["apn"], "bpn": sum(len(x["codes"]) for x in h["joins"] if x["userid"] == h["winner"]) if h else 0,
                    "wc": h["win_code"] if h else "", "wf": (1 if won else 2) if h else 0,
                    "wt": h["time"] if h else "", "addr": 1 if addr else 0, "so": "", "smf": 1 if won and not addr else 0,
                    "oid": j["oid"], "bingoid": h["win_code"] if h else "", "ct": j["time"], "jid": j["jid"],
                    "mypn": len(j["codes"]), "npn": left, "winip": h["winner_ip"] if h else ""})
    return result(0, list=out)


@route("lwae14")
def onebuy_calculation(req):
    """How a finished period's winning number came out (id: the join whose period it was)."""
    j = row("onebuy_joins", "jid", req.get("id")) or row("onebuy_joins", "oid", req.get("id"))
    h = history_of(j["aid"], j["np"]) if j else None
    if h is None:
        return result(1, "尚未开奖")
    slist = [{"username": x["nick"], "ip": x["ip"], "time": x["time"], "ecode": "M%s" % x["oid"],
              "ecodeData": str(x["tnum"]), "gajl_code": x["codes"]} for x in h["joins"]]
    return result(0, rsum={"sumdata": h["sumdata"], "allcount": h["apn"], "remainder": h["sumdata"] % h["apn"]},
                  slist=slist)


@route("lwae22")
def onebuy_top(req):
    r = row("onebuy_rounds", "aid", req.get("aid"))
    if r is None:
        return result(1, "活动不存在")
    return result(0, list=[{"cnp": p["cnp"], "gajl_userid": p["userid"], "name": p["nick"]} for p in top_joins(r)])


@route("lwae16")
def onebuy_marquee(req):
    rows = sorted(store.table("onebuy_history"), key=lambda h: h["time"], reverse=True)[:10]
    return result(0, list=[{"nick": h["winner_nick"], "np": str(h["np"]), "name": h["gname"]} for h in rows])


@route("lwae01")
def onebuy_ads(req):
    return result(0, nf=0, pop_url="", pop_gw=0,
                  list=[{"aid": r["aid"], "u": r["tu"], "dl": "", "tu": r["tu"]} for r in rounds("ant")[:3]])


COIN_PER = 10  # oil coins a spirit stone costs


def level_row(level):
    return row("onebuy_levels", "level", level)


@route("lwae04")
def onebuy_stones(req):
    """The stones held, flags (1: the new-user gift taken / today's exchange done), the next level
    as [level, name, stones, drops, price] and the apprentice reward as [stones, drops, min level]."""
    acc = wallet(uid_of(req))
    nxt, appr = level_row(acc["level"] + 1), (store.table("onebuy_apprentice") or [None])[0]
    return result(0, stone=acc["stones"], new_flag=1 if acc["gift_taken"] else 0,
                  coin_flag=1 if acc.get("exchange_day") == today() else 0, coin_per=COIN_PER,
                  next_level=[str(nxt[k]) for k in ("level", "name", "stones", "drops", "price")] if nxt else [],
                  appr_info=[str(appr[k]) for k in ("stones", "drops", "min_level")] if appr else [])


@route("lwae05")
def onebuy_get_stones(req):
    """classes 1: the new-user gift of 200 oil coins (once); 2: 100 oil coins buy stones at COIN_PER
    coins each; 3: the same exchange, once a day."""
    uid = uid_of(req)
    acc = wallet(uid)
    if str(req.get("classes")) == "1":
        if acc["gift_taken"]:
            return result(1, "新人礼包已领取")
        acc["gift_taken"] = True
        acc["coin_total"] = round(acc["coin_total"] + 200, 4)
        coin_record(uid, 1, "新人礼包", 200, True)
        return result(0, "领取成功")
    daily = str(req.get("classes")) == "3"
    if daily and acc.get("exchange_day") == today():
        return result(1, "今日已兑换")
    if acc["coin_total"] < 100:
        return result(1, "油币余额不足")
    acc["coin_total"] = round(acc["coin_total"] - 100, 4)
    acc["stones"] += 100 // COIN_PER
    if daily:
        acc["exchange_day"] = today()
    coin_record(uid, 1, "兑换灵石", 100, False)
    stone_record(uid, 1, "油币兑换", 100 // COIN_PER, True)
    return result(0, "兑换成功")


@route("lwae07")
def onebuy_details(req):
    uid = uid_of(req)
    acc = wallet(uid)
    kind = int(req.num("type", default=1))
    rows = [d for d in store.table("onebuy_details") if d["userid"] == uid and d["type"] == kind]
    lastid = int(req.num("lastid", default=0))
    if lastid:
        rows = [d for d in rows if d["gid"] < lastid]
    rows.sort(key=lambda d: -d["gid"])
    return result(0, accoin=acc["ant_coins"], oilcoin=acc["coin_total"], stonecoin=acc["stones"],
                  list=[{k: d[k] for k in ("tp", "tm", "val", "inout", "gid")} for d in rows[:10]])


@route("lwae32")
def onebuy_balance(req):
    """type 1: the oil coins (and stones); 2: the ant coins."""
    acc = wallet(uid_of(req))
    return result(0, coin_total=acc["ant_coins"] if str(req.get("type")) == "2" else acc["coin_total"], store_total=acc["stones"])


@route("lwae33")
def onebuy_user(req):
    uid = uid_of(req)
    acc = wallet(uid)
    u = user(uid) or {}
    return result(0, head=acc["head"], nick=acc["name"], mobile=u.get("tel", ""), level=acc["level"],
                  honour=acc["honour"], oil_total=float(acc["oil_total"]), coin_total=acc["coin_total"], stones=acc["stones"])


@route("lwae34")
def onebuy_tags(req):
    return result(0, list=[{"tab_name": "宗门竞技", "sub_tab": "竞技奖励"}, {"tab_name": "蚂蚁攒油", "sub_tab": "宗门奖励"},
                           {"tab_name": "交易所", "sub_tab": "交易记录"}])


@route("lwae30")
def onebuy_rules(req):
    return result(0, rule=[{"val": v} for v in store.table("onebuy_rules")],
                  qa=[{"q": q["q"], "a": q["a"]} for q in store.table("onebuy_qa")])


@route("lwae29")
def onebuy_upgrade(req):
    """A paid level upgrade from ulevel to the next level at its price: an Alipay order whose payment
    never completes here."""
    uid = uid_of(req)
    acc = wallet(uid)
    nxt = level_row(int(req.num("ulevel", default=acc["level"])) + 1)
    if nxt is None:
        return result(1, "已是最高等级")
    order = store.add("onebuy_orders", {"userid": uid, "orderid": "U%d" % store.new_id(), "kind": "upgrade", "level": nxt["level"],
                                        "cash": float(nxt["price"]), "coin": 0, "goods": [], "stat": 0, "time": store.now()})
    return result(0, money=order["cash"], honour=nxt["name"], nextlevel=nxt["level"], orderno=order["orderid"],
                  aliString="stand-in-order=%s" % order["orderid"])


# the ant-coin shop

def shop_goods(gid):
    return row("onebuy_shop", "id", gid)


def cart(uid):
    return [c for c in store.table("onebuy_cart") if c["userid"] == uid]


def goods_view(g, num=0):
    return {"id": str(g["id"]), "n": g["n"], "u": g["u"], "v": g["v"], "num": num}


@route("lwae17")
def onebuy_shop_list(req):
    acc = wallet(uid_of(req))
    return result(0, ac=acc["ant_coins"], list=[goods_view(g) for g in store.table("onebuy_shop")][:int(req.num("limit", default=20) or 20)])


@route("lwae18")
def onebuy_cart_change(req):
    """type 1 with act add/del adds one or removes the goods; another type sets gcount."""
    uid = uid_of(req)
    g = shop_goods(req.get("id"))
    if g is None:
        return result(1, "商品不存在")
    item = next((c for c in cart(uid) if str(c["gid"]) == str(g["id"])), None)
    if str(req.get("type")) == "1":
        if req.get("act") == "add":
            if item is None:
                item = store.add("onebuy_cart", {"userid": uid, "gid": g["id"], "num": 0})
            item["num"] += 1
            return result(0, "已加入购物车")
        if item is not None:
            store.table("onebuy_cart").remove(item)
        return result(0, "已删除")
    count = int(req.num("gcount", default=0))
    if count <= 0:
        if item is not None:
            store.table("onebuy_cart").remove(item)
        return result(0, "已删除")
    if item is None:
        item = store.add("onebuy_cart", {"userid": uid, "gid": g["id"], "num": 0})
    item["num"] = count
    return result(0, "")


@route("lwae19")
def onebuy_cart_list(req):
    uid = uid_of(req)
    acc = wallet(uid)
    return result(0, ac=acc["ant_coins"], list=[goods_view(shop_goods(c["gid"]), c["num"]) for c in cart(uid) if shop_goods(c["gid"])])


@route("lwae20")
def onebuy_order(req):
    """Pays the coin part with ant coins at once; a cash part makes an Alipay order whose payment
    never completes here (stat stays 0)."""
    uid = uid_of(req)
    acc = wallet(uid)
    items = [(shop_goods(i.get("id")), int(i.get("num", 0))) for i in (req.params.get("list") or [])]
    items = [(g, n) for g, n in items if g and n > 0]
    if not items or not req.get("addr"):
        return result(1, "订单信息不完整")
    coin, cash = int(req.num("coin", default=0)), int(req.num("cash", default=0))
    if coin > acc["ant_coins"]:
        return result(1, "蚂蚁币不足")
    if coin + cash < sum(g["v"] * n for g, n in items):
        return result(1, "金额不正确")
    order = {"userid": uid, "orderid": "O%d" % store.new_id(), "kind": "shop", "coin": coin, "cash": cash,
             "goods": [goods_view(g, n) for g, n in items], "addr": req.get("addr"), "stat": 0 if cash else 1,
             "time": store.now()}
    order["aliString"] = "stand-in-order=%s" % order["orderid"] if cash else ""
    if not cash:
        acc["ant_coins"] -= coin
        stone_record(uid, 2, "兑换商品", coin, False)
    store.add("onebuy_orders", order)
    ids = {str(g["id"]) for g, n in items}
    for c in [c for c in cart(uid) if str(c["gid"]) in ids]:
        store.table("onebuy_cart").remove(c)
    return result(0, aliString=order["aliString"])


@route("lwae21")
def onebuy_order_list(req):
    uid = uid_of(req)
    rows = [o for o in store.table("onebuy_orders") if o["userid"] == uid and o["kind"] == "shop"]
    lastid = int(req.num("lastid", default=0))
    if lastid:
        rows = [o for o in rows if o["id"] < lastid]
    rows.sort(key=lambda o: -o["id"])
    # the list's stat: 1 waits for payment (pay/cancel offered), 2 is paid
    return result(0, list=[{"orderid": o["orderid"], "time": o["time"], "stat": 2 if o["stat"] == 1 else 1,
                            "goodsCount": sum(g["num"] for g in o["goods"]), "coin": o["coin"], "cash": o["cash"],
                            "aliString": o.get("aliString", ""), "goods": o["goods"]} for o in rows[:10]])


@route("lwae06")
def onebuy_payment_result(req):
    o = row("onebuy_orders", "orderid", req.get("orderid"))
    return result(0, stat=o["stat"] if o else 0)


@route("lwae13")
def onebuy_sunlight(req):
    uid = uid_of(req)
    if not req.get("comm"):
        return result(1, "请填写晒单内容")
    store.add("onebuy_sunlight", {"userid": uid, "jid": req.get("id"), "goodname": req.get("goodname"), "comm": req.get("comm"),
                                  "score": req.get("score"), "pics": req.params.get("pics") or [], "time": store.now()})
    return result(0, "晒单成功")


# addresses

@route("lwae11")
def onebuy_address(req):
    a = row("onebuy_addresses", "userid", uid_of(req))
    return result(0, list=[{"name": a["name"], "mb": a["mb"], "addr": a["addr"]}] if a else [])


def save_address(uid, req):
    a = row("onebuy_addresses", "userid", uid)
    if a is None:
        a = store.add("onebuy_addresses", {"userid": uid})
    a.update(name=req.get("name"), mb=req.get("mb"), addr=req.get("addr"))


@route("lwae31")
def onebuy_modify_address(req):
    if not req.get("name") or len(str(req.get("mb"))) != 11 or not req.get("addr"):
        return result(1, "请填写完整的收货信息")
    save_address(uid_of(req), req)
    return result(0, "保存成功")


@route("lwae12")
def onebuy_win_address(req):
    """The address a won prize is sent to (id: the winning join)."""
    uid = uid_of(req)
    j = row("onebuy_joins", "jid", req.get("id")) or row("onebuy_joins", "oid", req.get("id"))
    h = history_of(j["aid"], j["np"]) if j else None
    if h is None or h["winner"] != uid:
        return result(1, "未中奖，无需填写地址")
    if not req.get("name") or len(str(req.get("mb"))) != 11 or not req.get("addr"):
        return result(1, "请填写完整的收货信息")
    store.add("onebuy_win_addresses", {"jid": j["jid"], "userid": uid, "name": req.get("name"), "mb": req.get("mb"),
                                       "addr": req.get("addr")})
    save_address(uid, req)
    return result(0, "提交成功")


# the answer competition: answer all questions fastest to rank

@route("lwae24")
def onebuy_questions(req):
    """A question round; each answer is given as the screen checks it: the last 8 of the upper-case
    MD5 of "[ID:id][VAL:letter of the right option][TS:ts]"."""
    r = row("onebuy_rounds", "aid", req.get("aid"))
    if r is None or r["kind"] != "competition":
        return result(1, "竞技不存在")
    s = store.add("onebuy_sessions", {"sid": store.new_id(), "aid": r["aid"], "np": r["np"], "userid": uid_of(req),
                                      "start": time.time(), "done": False})
    qs, ts = r["questions"], store.now()
    ans = ["[ID:%d][VAL:%s][TS:%s]" % (i + 1, "ABCDEFGHI"[int(q["ans"]) - 1], ts) for i, q in enumerate(qs)]
    return result(0, sid=s["sid"], ts=ts, sec=r.get("sec", 60), num=len(qs),
                  list=[{"id": str(i + 1), "title": q["title"], "val": q["val"],
                         "ans": hashlib.md5(a.encode("utf-8")).hexdigest().upper()[-8:]} for i, (q, a) in enumerate(zip(qs, ans))])


def competition_entries(aid, np):
    return sorted([s for s in store.table("onebuy_sessions") if str(s["aid"]) == str(aid) and s["np"] == np and s.get("succ")],
                  key=lambda s: s["secs"])


def achievement(s):
    r = row("onebuy_rounds", "aid", s["aid"])
    acc = oil(s["userid"])
    return {"name": r["gname"], "np": str(s["np"]), "nickname": acc["name"], "nick": "127.0.0.1", "time": s["time"],
            "uc": "S%s" % s["sid"], "sec": "%.2f" % s["secs"]}


@route("lwae25")
def onebuy_answer_submit(req):
    uid = uid_of(req)
    s = row("onebuy_sessions", "sid", req.get("sid"))
    if s is None or s["userid"] != uid or s["done"]:
        return result(1, "答题已结束")
    s["done"] = True
    s["time"] = store.now()
    try:
        s["secs"] = float(req.get("sec"))
    except (TypeError, ValueError):
        s["secs"] = time.time() - s["start"]
    s["succ"] = str(req.get("succ")) == "1"
    if not s["succ"]:
        return result(0, pos=0)
    pos = competition_entries(s["aid"], s["np"]).index(s) + 1
    store.add("onebuy_joins", {"jid": store.new_id(), "oid": s["sid"], "userid": uid, "kind": "competition", "aid": s["aid"],
                               "np": s["np"], "sid": s["sid"], "codes": [], "time": s["time"]})
    return result(0, pos=pos, **achievement(s))


@route("lwae26")
def onebuy_achievement(req):
    """A competition result, by its session id or (from the record list) its join id."""
    j = row("onebuy_joins", "jid", req.get("sid"))
    s = row("onebuy_sessions", "sid", j["sid"] if j and j.get("sid") else req.get("sid"))
    if s is None or not s.get("succ"):
        return result(1, "没有成绩")
    return result(0, **achievement(s))


@route("lwae27")
def onebuy_competition_results(req):
    r = row("onebuy_rounds", "aid", req.get("aid"))
    if r is None:
        return result(1, "竞技不存在")
    rows = competition_entries(r["aid"], r["np"])
    return result(0, lasttime=rows[-1]["time"] if rows else "",
                  list=[{"sid": s["sid"], "nickname": oil(s["userid"])["name"], "sec": "%.2f" % s["secs"], "time": s["time"]}
                        for s in rows[:20]])


@route("lwae28")
def onebuy_competition_records(req):
    uid = uid_of(req)
    rows = [j for j in store.table("onebuy_joins") if j["userid"] == uid and j.get("kind") == "competition"]
    lastid = int(req.num("lastid", default=0))
    if lastid:
        rows = [j for j in rows if j["jid"] < lastid]
    rows.sort(key=lambda j: -j["jid"])
    out = []
    for j in rows[:10]:
        r = row("onebuy_rounds", "aid", j["aid"])
        entries = competition_entries(j["aid"], j["np"])
        mine = row("onebuy_sessions", "sid", j["sid"])
        best = entries[0] if entries else mine
        out.append({"aid": j["aid"], "name": r["gname"], "np": j["np"], "rank": entries.index(mine) + 1 if mine in entries else 0,
                    "s_sec": mine["secs"], "s_ts": mine["time"], "s_win": 1 if best is mine else 0,
                    "w_jid": str(best["sid"]), "w_nick": oil(best["userid"])["name"], "w_sec": "%.2f" % best["secs"],
                    "w_ts": best["time"], "tu": r["tu"], "jid": j["jid"], "status": 1})
    return result(0, list=out)

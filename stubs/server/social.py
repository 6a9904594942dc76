"""Backend stand-in: the endpoints of the app's social screens (see server.py).

Profiles (lw4204 reads, lw4207 saves, lw5000 completes), signatures (lw4202), the friend list
(lw4203) and relations (lw4212), my cars (get_carlst / add_car / set_maincar / del_car), plate
binding (lwyhz11, rewarded with oil drops), the violation page of a plate (violation), the home header's news (luba_index_news), real-name checks (lwtt20 / lwtt21), picture uploads (luba_upload_pic and the chat's
yh_cy_imgmic_upload_1_0.do) and orders (ddlb). Users are core's, kept under J_Usr's field names; the
extra profile fields (nick/head are the user's name/head_img) live on the same record.
"""
import os
import html
import time
import urllib.parse

import store
import core
from core import user_by

ROUTES, route = store.routes()


def result(code=0, **more):
    answer = {"result": code}
    answer.update(more)
    return answer


OPTIONS = {
    "all_age": ["5", "6", "7", "8", "9", "0"],
    "all_hobby": ["自驾游", "摄影", "音乐", "美食", "运动", "电影", "读书", "钓鱼"],
    "all_personality": ["开朗", "幽默", "稳重", "热情", "安静", "直爽", "细心", "随和"],
    "man_special": ["老司机", "车友会", "修车达人", "路况通"],
    "woman_special": ["女司机", "自驾达人", "美食家", "路况通"],
}

CONSTELLATIONS = [(120, "摩羯座"), (219, "水瓶座"), (321, "双鱼座"), (420, "白羊座"), (521, "金牛座"), (622, "双子座"),
                  (723, "巨蟹座"), (823, "狮子座"), (923, "处女座"), (1024, "天秤座"), (1123, "天蝎座"), (1222, "射手座"),
                  (1232, "摩羯座")]


def constellation(birthday):
    digits = "".join(c for c in str(birthday or "") if c.isdigit())
    if len(digits) < 4:
        return ""
    md = int(digits[-4:])
    for limit, name in CONSTELLATIONS:
        if md < limit:
            return name
    return ""


def age_label(code):
    """The label of an age code as the screens show it: "9" is "90后", "5" is "60前"."""
    code = str(code or "")
    return "" if not code else "60前" if code == "5" else code + "0后"


def profile(user):
    """The user as UserInfoEntity reads it (lw4204); location is "lat,lng" of the last position."""
    cars = [c for c in store.table("cars") if c["owner"] == user["id"]]
    return {
        "uid": user["id"], "head": user.get("head_img", ""), "nick": user.get("name", ""), "sex": str(user.get("sex", "1")),
        "age": age_label(user.get("age")), "birthDate": user.get("birthday", ""),
        "constellation": user.get("constellation") or constellation(user.get("birthday")),
        "special": user.get("special", ""), "signature": user.get("signature", user.get("sign", "")),
        "location": "%s,%s" % (user["latitude"], user["longitude"]) if user.get("latitude") else "", "num": str(len(user.get("question", []))),
        "quizNum": len(user.get("question", [])),
        "hobby": user.get("hobby", []), "personality": user.get("personality", []),
        "picture": user.get("picture", []), "gpsaddr": user.get("gpsaddr", []),
        "modelName": [{"car_name": user["car_name"], "car_img": user.get("car_img", "")}] if user.get("car_name") else
        [{"car_name": c["cb"], "car_img": c.get("car_img", "")} for c in cars[:1]],
        "question": user.get("question", []), "quizList": [],
    }


@route("lw4204")
def user_detail(req):
    user = user_by("id", req.get("userid"))
    if user is None:
        return result(1, des="用户不存在")
    answer = result(0)
    answer.update(OPTIONS)
    answer.update(profile(user))
    return answer


@route("lw4207")
def save_info(req):
    user = user_by("id", req.get("userid"))
    if user is None:
        return result(1, des="用户不存在")
    p = req.params
    for key in ("hobby", "personality", "picture", "question"):
        if isinstance(p.get(key), list):
            user[key] = p[key]
    if isinstance(p.get("gpsAddr"), list):
        user["gpsaddr"] = p["gpsAddr"]
    for key in ("special", "signature", "age", "constellation"):
        if p.get(key) not in (None, ""):
            user[key] = str(p[key])
    if p.get("signature") not in (None, ""):
        user["sign"] = str(p["signature"])
    if p.get("head"):
        user["head_img"] = p["head"]
    if p.get("nick"):
        user["name"] = p["nick"]
    if p.get("sex") not in (None, ""):
        user["sex"] = str(p["sex"])
    if p.get("birthDate"):
        user["birthday"] = str(p["birthDate"])
    car = (p.get("car") or [{}])[0] if isinstance(p.get("car"), list) else {}
    if car.get("car_name"):
        user["car_name"], user["car_img"] = car["car_name"], car.get("car_img", "")
    return result(0)


def complete(user):
    """A profile is complete with what the completion screen sets (lw5000): nick, head, sex and age."""
    pr = profile(user)
    return all([pr["nick"], pr["head"], user.get("sex"), pr["age"]])


@route("lw4209")
def need_complete(req):
    """complete_set "0": the profile lacks something, so the app opens the completion screen."""
    user = user_by("id", req.get("userid"))
    if user is None:
        return result(1, des="用户不存在")
    gps = str(req.get("gps"))
    if "," in gps:
        user["latitude"], user["longitude"] = gps.split(",", 1)
    return result(0, complete_set="1" if complete(user) else "0")


@route("lw5000")
def complete_info(req):
    user = user_by("id", req.get("userid"))
    if user is None or core.SESSIONS.get(req.get("sid")) != user["id"]:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    if not req.get("nick"):
        return {"rc": "500", "des": "请填写昵称"}
    user["name"] = str(req.get("nick"))
    for key, field in (("sex", "sex"), ("age", "age"), ("head", "head_img")):
        if req.get(key) not in (None, ""):
            user[field] = str(req.get(key))
    return {"rc": "0", "des": "", "msg": "资料已保存"}


SIGN_PAGE = [0]   # where the next batch of signatures starts


@route("lw4202")
def signatures(req):
    """The next five stored signatures (换一批 asks again), from the top after the last."""
    rows = store.table("signs")
    with store.LOCK:
        start = SIGN_PAGE[0] if SIGN_PAGE[0] < len(rows) else 0
        SIGN_PAGE[0] = start + 5
    signs = rows[start:start + 5]
    return result(0, signlist=[s["signName"] for s in signs], signAndUrlList=signs)


def relation(me, other_id):
    mine, theirs = other_id in core.follows(me), me in core.follows(other_id)
    return "好友" if mine and theirs else "关注" if mine else "粉丝" if theirs else ""


@route("lw4203")
def friend_list(req):
    """The people I follow (type 1) or my friends, who follow me back (type 2), each with what
    the contact row shows."""
    me = str(req.get("userid"))
    rows = []
    for fid in core.follows(me):
        u = user_by("id", fid)
        if u is None or str(req.get("type")) == "2" and me not in core.follows(fid):
            continue
        birthday = str(u.get("birthday", ""))
        rows.append({"uid": u["id"], "head": u.get("head_img", ""), "nick": u.get("name", ""), "sex": str(u.get("sex", "1")),
                     "age": u.get("age") or (birthday[2] if len(birthday) >= 4 else ""),
                     "constellation": u.get("constellation") or constellation(birthday), "special": u.get("special", ""),
                     "signature": u.get("signature", u.get("sign", "")), "isAddressList": 1, "addrNick": ""})
    return result(0, list=rows)


@route("lw4212")
def relations(req):
    me = str(req.get("userid"))
    ulist = req.params.get("ulist") or []
    return result(0, list=[{"uid": str(u), "relation": relation(me, str(u))} for u in ulist if u])


# --- my cars -------------------------------------------------------------------------------------
def car_owner(req):
    return core.session_user(req)


def car_view(c):
    """A car as MyCarEntity reads it; url is the violation query page of its plate."""
    view = {k: str(c.get(k, "")) for k in ("carid", "carnumber", "cb", "car_img", "carcode", "cardrive", "tel", "ismain")}
    view["url"] = "http://www.webhost.example/rooodad/violation?plate=" + urllib.parse.quote(c["carnumber"])
    return view


@route("violation")
def violation_page(req):
    """The violation query page of a plate: its stored violations, newest first."""
    plate = str(req.get("plate")).upper()
    rows = sorted((v for v in store.table("violations") if v["plate"] == plate), key=lambda v: v["time"], reverse=True)
    items = "".join("<li>%s %s：%s，罚款%s元，记%s分</li>" % (html.escape(v["time"]), html.escape(v["place"]), html.escape(v["act"]),
                                                       v["fine"], v["points"]) for v in rows)
    body = "<html><head><meta charset=\"utf-8\"><title>违章查询</title></head><body><h3>%s 违章记录</h3>%s</body></html>" % (
        html.escape(plate), "<ul>%s</ul>" % items if rows else "<p>暂无违章记录</p>")
    return 200, body.encode("utf-8"), "text/html; charset=utf-8"


@route("get_carlst_1_0.do")
def car_list(req):
    user = car_owner(req)
    if user is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    cars = [c for c in store.table("cars") if c["owner"] == user["id"]]
    return {"rc": "0", "des": "", "msg": [car_view(c) for c in cars]}


@route("add_car_1_0.do")
def car_add(req):
    user = car_owner(req)
    if user is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    number = str(req.get("carnumber")).upper()
    if len(number) < 7:
        return {"rc": "500", "des": "车牌号不正确"}
    cars = [c for c in store.table("cars") if c["owner"] == user["id"]]
    if any(c["carnumber"] == number for c in cars):
        return {"rc": "500", "des": "该车辆已添加"}
    store.add("cars", {"owner": user["id"], "carid": str(store.new_id()), "carnumber": number, "cb": req.get("cb"),
                       "car_img": req.get("car_img"), "carcode": req.get("carcode"), "cardrive": req.get("cardrive"),
                       "tel": user.get("tel", ""), "ismain": "0" if cars else "1"})
    return {"rc": "0", "des": "添加成功"}


@route("set_maincar_1_0.do")
def car_set_main(req):
    user = car_owner(req)
    if user is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    cars = [c for c in store.table("cars") if c["owner"] == user["id"]]
    if not any(c["carid"] == str(req.get("carid")) for c in cars):
        return {"rc": "500", "des": "车辆不存在"}
    for c in cars:
        c["ismain"] = "1" if c["carid"] == str(req.get("carid")) else "0"
    return {"rc": "0", "des": "设置成功"}


@route("del_car_1_0.do")
def car_delete(req):
    user = car_owner(req)
    if user is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    cars = store.table("cars")
    with store.LOCK:
        before = len(cars)
        cars[:] = [c for c in cars if not (c["owner"] == user["id"] and c["carid"] == str(req.get("carid")))]
    return {"rc": "0", "des": "删除成功"} if len(cars) < before else {"rc": "500", "des": "车辆不存在"}


@route("lwyhz11")
def bind_plate(req):
    """Binds a plate and its owner to the user (the gas QR code needs it)."""
    user = user_by("id", req.get("userid"))
    plate = str(req.get("plate")).upper()
    if user is None:
        return result(1, msg="用户不存在")
    if len(plate) < 7 or not req.get("owner"):
        return result(1, msg="车牌号或车主姓名不正确")
    if req.get("code") and not core.check_code(req.get("mb"), req.get("code")):
        return result(1, msg="验证码错误")
    first = not user.get("plate")
    user["plate"], user["plate_owner"] = plate, str(req.get("owner"))
    if first:
        import commerce
        commerce.oil(user["id"])["oil_total"] += 100
        store.add("oil_drops", {"userid": user["id"], "tp": 1, "way": "绑定车辆", "tm": store.now(), "val": 100, "inout": 1,
                                "et": "", "cm": plate, "god_id": store.new_id()})
    return result(0, msg="绑定成功")


# --- real name -----------------------------------------------------------------------------------
@route("lwtt20")
def real_name_state(req):
    user = user_by("id", req.get("userid"))
    if user is None:
        return result(1, msg="用户不存在")
    return result(0, celebrity=int(user.get("celebrity", 0)), realname=user.get("shimin", {}).get("status", "0"))


@route("lwtt21")
def real_name_submit(req):
    user = user_by("id", req.get("userid"))
    id_card = str(req.get("id_card"))
    if user is None:
        return result(1, msg="用户不存在")
    if not req.get("realname") or len(id_card) != 18 or not id_card[:17].isdigit():
        return result(1, msg="姓名或身份证号不正确")
    if req.get("mobile") and str(req.get("mobile")) != str(user.get("tel")) and not core.check_code(req.get("mobile"), req.get("code")):
        return result(1, msg="验证码错误")
    user.setdefault("shimin", {}).update({"name": req.get("realname"), "sfz_id": id_card, "status": "2"})
    if req.get("mobile"):
        user["auth_mobile"] = str(req.get("mobile"))
    return result(0, msg="认证成功")


# --- uploads -------------------------------------------------------------------------------------
@route("luba_upload_pic")
def upload_pictures(req):
    pics = []
    for name in sorted(req.files):
        sent = req.filenames.get(name) or name
        url = store.save_upload(req.files[name], os.path.splitext(sent)[1] or ".jpg")
        pics.append({"name": sent, "url": url, "turl": url})
    if not pics:
        return result(1, msg="没有图片")
    return result(0, list=pics)


@route("yh_cy_imgmic_upload_1_0.do")
def upload_chat_media(req):
    """A chat picture (type 1) or sound (type 2) as base64 data; the answer gives its url."""
    import base64
    if core.session_user(req) is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    try:
        data = base64.b64decode(str(req.get("data")))
    except ValueError:
        return {"rc": "500", "des": "数据不正确"}
    url = store.save_upload(data, ".amr" if str(req.get("type")) == "2" else ".jpg")
    return {"rc": "0", "des": "", "url": url, "bjurl": url}


# --- orders --------------------------------------------------------------------------------------
@route("ddlb", "ddlb_search")
def orders(req):
    """My orders, newest first: type 2 only those under way; business filters by kind; paged by
    startno (an index) and pagesize."""
    uid = str(req.get("userid"))
    rows = [o for o in store.table("orders") if o["owner"] == uid]
    if str(req.get("type")) == "2":
        rows = [o for o in rows if o.get("ordertop_status") == "1"]
    if req.get("business") not in (None, ""):
        rows = [o for o in rows if str(o.get("business")) == str(req.get("business"))]
    start, size = int(req.num("startno", default=0)), int(req.num("pagesize", default=10) or 10)
    page = [{k: v for k, v in o.items() if k not in ("owner", "business")} for o in rows[start:start + size]]
    return {"rc": "0", "count": len(rows), "msg": {"ddlb": page}}


# --- push token, anchor rights, channels, insurance collections ----------------------------------
@route("gg_report_token")
def report_token(req):
    user = user_by("id", req.get("userid"))
    if user is None:
        return result(1, msg="用户不存在")
    user["push_token"], user["app_ver"] = req.get("token"), req.get("ver")
    return result(0)


@route("fm_lw_4108")
def anchor_permission(req):
    """What the user may broadcast: fm_type 1 is a certified anchor; nobody is one unless set."""
    user = user_by("id", req.get("uid"))
    if user is None:
        return result(1, msg="用户不存在")
    return result(0, info={"fm_type": int(user.get("fm_type", 0)), "fm_canvideo": int(user.get("fm_canvideo", 0)),
                           "fm_canaudio": int(user.get("fm_canaudio", 0))})


CHANNELS = {}   # channel id -> [user ids], in joining order


@route("yh_cy_pduser_op_1_0.do")
def channel_op(req):
    """op 1 joins channel pd_id, 2 leaves it; the answer lists who is in it now."""
    user = core.session_user(req)
    if user is None:
        return {"rc": "100", "des": "登录已过期，请重新登录"}
    members = CHANNELS.setdefault(str(req.get("pd_id")), [])
    if str(req.get("op")) == "1" and user["id"] not in members:
        members.append(user["id"])
    elif str(req.get("op")) == "2" and user["id"] in members:
        members.remove(user["id"])
    people = [user_by("id", m) for m in members]
    return {"rc": "0", "des": "", "user": [{"userid": u["id"], "name": u.get("name", ""), "head_img": u.get("head_img", ""),
                                            "car_img": u.get("car_img", ""), "index_img": u.get("head_img", ""),
                                            "zjb_id": u.get("zjb_id", ""), "label": u.get("special", ""),
                                            "current_latitude": str(u.get("latitude", "")),
                                            "current_longitude": str(u.get("longitude", "")),
                                            "locationinfo": u.get("city", "")} for u in people if u]}


@route("gatheringForAppTalk")
def insurance_collect(req):
    """A car insurance collection sent in a chat to touserid; the answer's msg is its page."""
    if not req.get("touserid") or not req.get("plateno"):
        return {"rc": "500", "des": "缺少收款信息"}
    try:
        price = float(req.get("price"))
    except (TypeError, ValueError):
        return {"rc": "500", "des": "金额不正确"}
    ddh = "C%d" % store.new_id()
    store.add("collections", {"touserid": str(req.get("touserid")), "ddh": ddh, "plateno": req.get("plateno"),
                              "price": "%.2f" % price, "note": req.get("note"), "insurance": req.get("insurance"),
                              "insurance_types": req.get("insurance_types"), "zt": "01", "time": store.now()})
    return {"rc": "0", "des": "", "msg": "http://www.webhost.example/rooodad/gathering?ddh=" + ddh}


@route("payment_projectQueryForSend")
def insurance_query(req):
    """The newest collection sent to touserid (zt: 01 waiting for payment; 09/10 price inquiry)."""
    mine = [c for c in store.table("collections") if c["touserid"] == str(req.get("touserid"))]
    if not mine:
        return {"rc": "1", "des": "暂无车险信息"}
    import json
    return {"rc": "0", "des": "", "msg": json.dumps({k: v for k, v in mine[0].items() if k != "touserid"}, ensure_ascii=False)}


@route("luba_index_news")
def index_news(req):
    """The home page header's news (ViewpagerNewsEntity): type 1 opens FM, 2 an FM room (fmid), else the link."""
    return result(msg=store.table("index_news"))

"""Backend stand-in: account, session and messaging-relay endpoints (see server.py).

Account: gg_user_getvc_1_0.do makes a verify code for a phone and logs it (no SMS here);
yh_user_login_1_0.do accepts that code for that phone and gives a session id (sid) and the user.
Other com.sd endpoints that send a sid get rc "100" (session timeout) when it is unknown.
Third-party sign-in is refused. The upgrade check (gg_upgrade_1_0.do) compares the app's c_v with
the current version stored in data/core.json (app_version).
The web pages the app opens (settings' agreement, privacy and contact, help, the malls) are plain
pages, a title and a line each (data/core.json web_pages, by the last part of their path).
Live rooms: those users open, and those data/core.json keeps (live_rooms) that other users broadcast.
Relay for the messaging client stand-in (stubs/java/com/belroria/sooonersocket), as stubs/SOCKET.md
says: POST /socket/emit with {"uid", "event", "data"}, GET /socket/poll?uid= for the queued events.
"""
import random
import sys
import threading
import time

import store

ROUTES, route = store.routes()
CODES = {}       # phone -> verify code
SESSIONS = {}    # sid -> user id


def rc(code, des="", **more):
    answer = {"rc": str(code), "des": des}
    answer.update(more)
    return answer


def user_by(key, value):
    for u in store.table("users"):
        if str(u.get(key)) == str(value):
            return u
    return None


def session_user(req):
    """The user whose session the request carries (sid), or None."""
    uid = SESSIONS.get(req.get("sid"))
    return user_by("id", uid) if uid is not None else None


@route("gg_user_getvc_1_0.do")
def verify_code(req):
    tel = str(req.get("tel"))
    if len(tel) != 11 or not tel.isdigit():
        return rc(500, "手机号码不正确")
    code = "%06d" % random.randint(0, 999999)
    CODES[tel] = code
    print("verify code for %s: %s" % (tel, code), file=sys.stderr, flush=True)
    return rc(0, "验证码已发送")


@route("yh_user_login_1_0.do")
def login(req):
    """Login by phone and verify code (type 3) or phone and password (type 0); the answer carries
    the sid and the user under J_Usr's field names."""
    tel, code, kind = str(req.get("user_tel")), str(req.get("user_code")), str(req.get("type"))
    if req.get("third_id"):
        return rc(500, "第三方登录不可用")
    if kind == "0":
        user = user_by("tel", tel)
        if user is None or not req.get("user_pwd") or user.get("pwd") != req.get("user_pwd"):
            return rc(500, "手机号或密码错误")
    else:
        if not code or CODES.get(tel) != code:
            return rc(500, "验证码错误")
        del CODES[tel]
        user = user_by("tel", tel) or new_user(tel)
    user["dlsj"] = store.now()
    answer = rc(0, "登录成功", sid=open_session(user))
    answer.update(usr_view(user))
    return answer


def new_user(tel, pwd=""):
    uid = str(store.new_id())
    return store.add("users", {"id": uid, "tel": tel, "pwd": pwd, "name": "用户" + tel[-4:],
                               "head_img": store.file_url("head%s.png" % uid), "sex": "1", "myim_id": uid})


def open_session(user):
    sid = "s%s%06d" % (user["id"], random.randint(0, 999999))
    SESSIONS[sid] = user["id"]
    return sid


USR_FIELDS = ("id", "name", "head_img", "tel", "sex", "sign", "birthday", "province", "city", "car_name",
              "car_img", "car_id", "zjb_id", "is_pos", "is_vip", "myim_id", "point", "sum", "wx_id")


def usr_view(user):
    """The user as J_Usr reads it (Gson field names), every field a string but jslst, a list."""
    view = {k: str(user.get(k, "") if user.get(k) is not None else "") for k in USR_FIELDS}
    view["point"] = str(user.get("point", 0))
    view["sum"] = str(unread_count(user["id"]))
    view["jslst"] = user.get("jslst", [])
    return view


def unread_count(uid):
    return len([m for m in store.table("board") if str(m.get("to")) == str(uid) and not m.get("read")])


@route("yh_user_logout_1_0.do")
def logout(req):
    SESSIONS.pop(req.get("sid"), None)
    return rc(0)


# --- messaging relay (the protocol is stubs/SOCKET.md) ---------------------------------------
QUEUES = {}      # uid -> [events]
ROOMS = {}       # room id -> set of uids
PEOPLE = {}      # uid -> {"id", "name", "hImg", "ext"}
HISTORY = {}     # room id -> [entries], oldest first
RELAY = threading.Lock()


def deliver(uid, event, data):
    with RELAY:
        QUEUES.setdefault(str(uid), []).append({"event": event, "data": data})


def ms():
    return int(time.time() * 1000)


ROBOT = "AI#rooodad#toutiao#"   # the news player's traffic robot
ROBOT_RADIUS = 3000             # metres around the position sent to it


def robot(uid, coordinate):
    """The traffic robot answers a position ("lng,lat") with the stored traffic reports within
    ROBOT_RADIUS that it has not sent to uid yet, nearest first, each a traffic photo message (type
    201): its words (lk) read out as a sound (audio, aTime seconds), the place and picture in list.
    What it sent is kept in robot_messages, whose len is the served sound's length."""
    try:
        lng, lat = [float(x) for x in str(coordinate).split(",")[:2]]
    except ValueError:
        return
    sent = {m["report"] for m in store.table("robot_messages") if m["userid"] == uid}
    near = []
    for r in store.table("traffic_reports"):
        rlat, rlng = [float(x) for x in str(r["gps"]).split(",")[:2]]
        d = store.distance(lat, lng, rlat, rlng)
        if d <= ROBOT_RADIUS and r["id"] not in sent:
            near.append((d, r))
    for d, r in sorted(near, key=lambda x: x[0]):
        t, words, pic = ms(), "%s，%s" % (r["loc"], r["sm"]), r.get("pic") or ""
        m = store.add("robot_messages", {"userid": uid, "report": r["id"], "audio": store.file_url("robot%d.mp3" % store.new_id()),
                                         "len": len(words) // 4 + 1})
        msgid = "%d%d" % (t, m["id"])
        deliver(uid, "privateMessage", {"msgid": msgid, "time": t, "user": {"id": ROBOT, "name": "路况播报", "hImg": ""},
                                        "msg": {"msgid": msgid, "type": 201, "time": t, "audio": m["audio"], "aTime": str(m["len"]),
                                                "lk": words, "list": [{"address": r["loc"], "url": "", "len": "",
                                                                       "data": pic if pic.startswith("http") else store.file_url(pic)}] if pic else []}})


@route("poll")
def poll(req):
    with RELAY:
        events = QUEUES.pop(str(req.get("uid")), [])
    return {"code": 0, "events": events}


@route("emit")
def emit(req):
    uid, event, data = str(req.get("uid")), req.params.get("event"), req.params.get("data") or {}
    if event == "connect":
        return {"code": 0, "data": "ok"}
    if event == "regist":
        user = data.get("user") or {}
        uid = str(user.get("id", uid))
        PEOPLE[uid] = {"id": user.get("id", uid), "name": user.get("name", ""), "hImg": user.get("hImg", ""), "ext": {}}
        QUEUES.setdefault(uid, [])
        return {"code": 0, "data": "ok"}
    me = PEOPLE.setdefault(uid, {"id": uid, "name": "", "hImg": "", "ext": {}})
    room = str(data.get("room", data.get("id", "")))
    if event == "joinRoom":
        me["ext"] = data.get("ext") or {}
        with RELAY:
            others = ROOMS.setdefault(room, set()) - {uid}
            ROOMS[room].add(uid)
        for other in others:
            deliver(other, "join", {"room": room, "user": me})
        return {"code": 0, "data": "ok"}
    if event == "leaveRoom":
        with RELAY:
            ROOMS.get(room, set()).discard(uid)
            others = set(ROOMS.get(room, set()))
        for other in others:
            deliver(other, "leave", {"room": room, "user": me})
        return {"code": 0, "data": "ok"}
    if event == "sendRoomMessage":
        t = ms()
        msg = dict(data.get("msg") or {}, time=t, msgId=(data.get("msg") or {}).get("msgid"))
        entry = {"room": room, "time": t, "user": me, "msg": msg}
        with RELAY:
            HISTORY.setdefault(room, []).append(entry)
            members = ROOMS.get(room, set()) | {uid}
        for member in members:
            deliver(member, "roomMessage", dict(entry, msg=dict(msg, fromSelf=member == uid)))
        return {"code": 0, "data": {"time": str(t)}}
    if event == "sendPrivateMessage":
        t = ms()
        to = str((data.get("user") or {}).get("id", ""))
        msg = dict(data.get("msg") or {}, time=t)
        if to == ROBOT:
            robot(uid, msg.get("coordinate"))
        else:
            deliver(to, "privateMessage", {"msgid": msg.get("msgid"), "time": t,
                                           "user": {"id": me["id"], "name": me["name"], "hImg": me["hImg"]}, "msg": msg})
        return {"code": 0, "data": {"time": str(t)}}
    if event == "queryMessage":
        before = int(data.get("ts") or 0) or ms() + 1
        n = int(data.get("n") or 20)
        with RELAY:
            rows = [e for e in HISTORY.get(room, []) if e["time"] < before]
        rows = rows[::-1][:n]
        answer = [dict(e, msg=dict(e["msg"], fromSelf=str(e["user"]["id"]) == uid)) for e in rows]
        return {"code": 0, "data": {"list": answer}}
    return {"code": -1, "data": "unknown event %s" % event}


# --- account, profile, friends, messages and photos (com.sd.http.protocol) ----------------------
# Users are kept under J_Usr's field names, plus pwd, position (latitude, longitude, speed, addrlist),
# photos, follows and blacklist; the message board is the table "board".

def with_session(fn):
    """Handlers that need a signed-in user get it as second argument; an unknown sid is rc 100."""
    def run(req):
        user = session_user(req)
        if user is None:
            return rc(100, "登录已过期，请重新登录")
        return fn(req, user)
    return run


def check_code(tel, code):
    if not code or CODES.get(str(tel)) != str(code):
        return False
    del CODES[str(tel)]
    return True


def age_of(user):
    b = str(user.get("birthday") or "")
    return str(int(time.strftime("%Y")) - int(b[:4])) if len(b) >= 4 and b[:4].isdigit() else ""


def follows(uid):
    return [str(x) for x in user_by("id", uid).get("follows", [])] if user_by("id", uid) else []


def friend_view(user, me=None, lat=None, lng=None):
    """A user as the friend protocols read them (J_Friend and its detail replies)."""
    me_id = me["id"] if me else ""
    jl = ""
    if lat not in (None, "") and user.get("latitude") not in (None, ""):
        jl = "%.1f" % (store.distance(lat, lng, user["latitude"], user["longitude"]) / 1000.0)
    photos = user.get("photos", [])
    return {
        "id": user["id"], "userid": user["id"], "name": user.get("name", ""), "usernic": user.get("name", ""),
        "head_img": user.get("head_img", ""), "car_img": user.get("car_img", ""), "car_name": user.get("car_name", ""),
        "index_img": photos[0]["img_b"] if photos else user.get("head_img", ""),
        "age": age_of(user), "sex": str(user.get("sex", "1")), "sign": user.get("sign", ""),
        "birthday": user.get("birthday", ""), "province": user.get("province", ""), "city": user.get("city", ""),
        "is_gz": "1" if user["id"] in follows(me_id) else "0", "status": 1 if user.get("online") else 0,
        "type": "1" if me_id in follows(user["id"]) and user["id"] in follows(me_id) else "0",
        "room_id": user.get("room_id", ""), "roomid": user.get("room_id", ""),
        "lts_type": user.get("lts_type", "0"), "lts_id": user.get("lts_id", ""), "lts_img": user.get("lts_img", ""),
        "current_latitude": str(user.get("latitude", "")), "current_longitude": str(user.get("longitude", "")),
        "tel": user.get("tel", "") if me_id == user["id"] else "", "code": "",
        "zjb_id": user.get("zjb_id", ""), "is_zjb": user.get("zjb_id", ""), "is_shimin": str(user.get("shimin", {}).get("status", "0")),
        "wx_id": "", "wx_name": "", "yhs": str(user.get("point", 0)), "title": user.get("title", ""), "jl": jl,
        "dlsj": user.get("dlsj", ""), "dldd": user.get("city", ""),
        "addrlist": user.get("addrlist", [])[-20:],
        "frequentlist": [{"location": a} for a in user.get("frequent", [])],
        "imglist": [{"img": p["img_b"]} for p in photos],
        "lycount": str(len([m for m in store.table("board") if str(m.get("to")) == user["id"]])),
        "gzcount": str(len([u for u in store.table("users") if user["id"] in [str(x) for x in u.get("follows", [])]])),
    }


def paged(rows, req):
    """Rows after start_id (an index; 0 from the top), at most sum of them."""
    start = int(req.num("start_id", default=0) or 0)
    n = int(req.num("sum", default=20) or 20)
    return rows[start:start + n]


@route("yh_user_reg_submit_1_0.do")
def register(req):
    tel = str(req.get("user_tel"))
    if len(tel) != 11 or not tel.isdigit():
        return rc(500, "手机号码不正确")
    if user_by("tel", tel):
        return rc(500, "该手机号已注册")
    if not check_code(tel, req.get("vccode")):
        return rc(500, "验证码错误")
    if len(str(req.get("user_pwd"))) < 6:
        return rc(500, "密码至少6位")
    user = new_user(tel, str(req.get("user_pwd")))
    return rc(0, "注册成功", sid=open_session(user), user_id=user["id"], myim_id=user["myim_id"],
              head_img=user["head_img"], is_vip="0")


@route("yh_user_retrieve_pwd_1_0.do")
def retrieve_pwd(req):
    user = user_by("tel", req.get("tel"))
    if user is None:
        return rc(500, "该手机号未注册")
    if not check_code(req.get("tel"), req.get("vccode")):
        return rc(500, "验证码错误")
    user["pwd"] = str(req.get("new_pwd"))
    return rc(0, "密码已重置")


@route("yh_user_modifypwd_1_0.do")
@with_session
def modify_pwd(req, user):
    if user.get("pwd") and user["pwd"] != req.get("user_oldpwd"):
        return rc(500, "原密码错误")
    user["pwd"] = str(req.get("user_newpwd"))
    return rc(0, "密码已修改")


@route("yh_user_bindtel_1_0.do")
@with_session
def bind_tel(req, user):
    tel = str(req.get("user_tel"))
    other = user_by("tel", tel)
    if other is not None and other is not user:
        return rc(500, "该手机号已绑定其他帐号")
    if not check_code(tel, req.get("code")):
        return rc(500, "验证码错误")
    user["tel"] = tel
    return rc(0, "绑定成功")


@route("yh_user_combinetel_1_0.do")
def combine_tel(req):
    return rc(500, "第三方帐号不可用")


@route("yh_user_modifynamesex_1_0.do")
@with_session
def modify_info(req, user):
    for k in ("name", "sex", "sign", "birthday", "province", "city", "car_name", "car_img", "zjb_id", "is_pos"):
        if req.params.get(k) is not None and (req.params[k] != "" or k not in ("car_name", "car_img")):
            user[k] = str(req.params[k])
    if req.get("car_aid"):
        user["car_id"] = str(req.get("car_aid"))
    return rc(0, "修改成功")


def save_image(data_b64):
    import base64
    try:
        data = base64.b64decode(data_b64 or "")
    except (ValueError, TypeError):
        data = b""
    return store.save_upload(data, ".jpg")


@route("yh_user_modifyhead_1_0.do")
@with_session
def modify_head(req, user):
    url = save_image(req.get("imgdata"))
    user["head_img"] = url
    return rc(0, "头像已更新", img=url, s_img=url)


@route("yh_user_img_list_1_0.do")
@with_session
def photo_list(req, user):
    owner = user_by("id", req.get("user_id")) or user
    photos = owner.get("photos", [])
    return rc(0, maxxh=str(max([int(p["tpxh"]) for p in photos] or [0])), imglist=photos)


@route("yh_user_img_up_1_0.do")
@with_session
def photo_up(req, user):
    """type 1 puts a picture in slot id (base64 imgdata); another type removes the picture of that slot."""
    pid = str(req.get("id"))
    photos = user.setdefault("photos", [])
    photos[:] = [p for p in photos if p["tpxh"] != pid]
    if str(req.get("type")) != "1":
        return rc(0, "已删除")
    url = save_image(req.get("imgdata"))
    photos.append({"tpxh": pid, "img_b": url, "img_s": url})
    return rc(0, **{"img_%s_s" % pid: url, "img_%s_b" % pid: url})


@route("yh_user_pointinfo_1_0.do")
@with_session
def point_info(req, user):
    return rc(0, sum=str(unread_count(user["id"])), sign="1" if user.get("signed") == time.strftime("%Y-%m-%d") else "0",
              point=str(user.get("point", 0)))


@route("yh_user_pointin_1_0.do")
@with_session
def point_in(req, user):
    """Daily sign-in: 10 points once a day."""
    today = time.strftime("%Y-%m-%d")
    if user.get("signed") == today:
        return rc(500, "今天已签到")
    user["signed"] = today
    user["point"] = int(user.get("point", 0)) + 10
    return rc(0, "签到成功", point=str(user["point"]))


@route("yh_user_pointout_1_0.do")
@with_session
def point_out(req, user):
    cost = int(req.num("point", default=0))
    if cost < 0 or cost > int(user.get("point", 0)):
        return rc(500, "积分不足")
    user["point"] = int(user.get("point", 0)) - cost
    to = user_by("id", req.get("to_userid"))
    if to is not None:
        to["point"] = int(to.get("point", 0)) + cost
    return rc(0, point=str(user["point"]))


@route("yh_user_posup_1_0.do")
@with_session
def position_up(req, user):
    """Keeps the position; with needIB 1 the answer lists the highway voice-reminder fences near it."""
    user["latitude"], user["longitude"] = str(req.get("latitude")), str(req.get("longitude"))
    user.setdefault("addrlist", []).append({"latitude": user["latitude"], "longitude": user["longitude"],
                                            "time": store.now(), "speed": str(req.get("speed", default="0"))})
    del user["addrlist"][:-50]
    if str(req.get("needIB")) == "1":
        import traffic
        return rc(0, ibData=traffic.fences_near(user["latitude"], user["longitude"]))
    return rc(0)


@route("yh_mobile_reg_1_0.do")
@with_session
def push_register(req, user):
    user["push_id"] = req.get("cid")
    return rc(0)


@route("yh_user_setpolicy_1_0.do")
@with_session
def set_policy(req, user):
    """Privacy switches, "1" on and "2" off: type 2 sets them, type 1 reads them."""
    policy = user.setdefault("policy", {"cityinfo": "1", "receiveinfo": "1"})
    for k in ("cityinfo", "receiveinfo"):
        if str(req.get("type")) == "2" and str(req.get(k)) in ("1", "2"):
            policy[k] = str(req.get(k))
    user["is_pos"] = policy["cityinfo"]
    return rc(0, **policy)


@route("yh_user_shiminxinxi_tj_1_0.do")
@with_session
def auth_submit(req, user):
    if not req.get("name") or len(str(req.get("sfz_id"))) != 18:
        return rc(500, "请填写正确的姓名和身份证号")
    user.setdefault("shimin", {}).update({"name": req.get("name"), "sfz_id": req.get("sfz_id"), "status": "1"})
    return rc(0, "已提交，等待审核")


@route("yh_user_shimin_xinxi_1_0.do")
@with_session
def auth_info(req, user):
    s = user.get("shimin", {})
    imgs = user.get("auth_imgs", {})
    return rc(0, img_sfz_z=imgs.get("1", ""), img_sfz_b=imgs.get("2", ""), img_sfz_s=imgs.get("3", ""),
              img_xsz=imgs.get("4", ""), shimin={"status": s.get("status", "0"), "name": s.get("name", ""),
                                                 "sfz_id": s.get("sfz_id", "")})


@route("yh_user_shimin_upimage_1_0.do")
@with_session
def auth_image(req, user):
    url = save_image(req.get("imgdata"))
    user.setdefault("auth_imgs", {})[str(req.get("id"))] = url
    return rc(0, img=url)


@route("yh_cy_list_1_0.do")
@with_session
def nearby_users(req, user):
    """Users within km of the position sent, nearest first (the map's tabs: type 0 friends, those I
    follow; 1 everyone near; 2 men; 3 women; 4 those broadcasting live)."""
    lat, lng, km = req.get("latitude"), req.get("longitude"), req.num("km", default=50) or 50
    kind = str(req.get("type"))
    rows = []
    for u in store.table("users"):
        if u is user or u.get("latitude") in (None, "") or lat in (None, ""):
            continue
        if kind == "0" and u["id"] not in follows(user["id"]) or kind in ("2", "3") and str(u.get("sex")) != str(int(kind) - 1) \
                or kind == "4" and not u.get("room_id"):
            continue
        d = store.distance(lat, lng, u["latitude"], u["longitude"])
        if d <= km * 1000:
            rows.append((d, u))
    rows.sort(key=lambda r: r[0])
    return rc(0, user=[friend_view(u, user, lat, lng) for _, u in paged(rows, req)])


@route("yh_cy_gzlist_1_0.do")
@with_session
def follow_list(req, user):
    key = str(req.get("search_key"))
    rows = [user_by("id", f) for f in follows(user["id"])]
    rows = [u for u in rows if u is not None and key in u.get("name", "")]
    return rc(0, sum=len(rows), user=[friend_view(u, user) for u in paged(rows, req)])


@route("yh_cy_hmdlist_1_0.do")
@with_session
def black_list(req, user):
    rows = [user_by("id", b) for b in user.get("blacklist", [])]
    rows = [u for u in rows if u is not None]
    return rc(0, sum=len(rows), user=[friend_view(u, user) for u in paged(rows, req)])


@route("yh_cy_gz_1_0.do")
@with_session
def friend_operate(req, user):
    """type 1 follows user_id, 2 unfollows; 3 puts them on the blacklist, 4 takes them off."""
    other = user_by("id", req.get("user_id"))
    if other is None or other is user:
        return rc(500, "用户不存在")
    kind = str(req.get("type"))
    f, b = user.setdefault("follows", []), user.setdefault("blacklist", [])
    if kind == "1" and other["id"] not in f:
        f.append(other["id"])
    elif kind == "2" and other["id"] in f:
        f.remove(other["id"])
    elif kind == "3" and other["id"] not in b:
        b.append(other["id"])
    elif kind == "4" and other["id"] in b:
        b.remove(other["id"])
    return rc(0, {"1": "已关注", "2": "已取消关注", "3": "已加入黑名单", "4": "已移出黑名单"}.get(kind, ""))


@route("yh_cy_getinfo_1_0.do")
@with_session
def friend_detail_list(req, user):
    other = user_by("id", req.get("user_id"))
    return rc(0, user=[friend_view(other, user)] if other else [])


@route("yh_cy_user_info_1_0.do")
@with_session
def friend_detail(req, user):
    other = user_by("id", req.get("lts_userid"))
    if other is None:
        return rc(500, "用户不存在")
    return rc(0, **friend_view(other, user))


@route("yh_cy_msglist_1_0.do")
@with_session
def message_list(req, user):
    """The messages left for me, newest first, each with its replies; reading marks them read."""
    rows = [m for m in store.table("board") if str(m.get("to")) == user["id"]]
    page = paged(rows, req)
    for m in page:
        m["read"] = True
    fields = ("id", "userid", "head_img", "car_img", "user_name", "time", "latitude", "longitude", "content")
    msgs = []
    for m in page:
        one = {k: str(m.get(k, "")) for k in fields}
        one["is_gz"] = "1" if m.get("userid") in follows(user["id"]) else "0"
        one["replylist"] = m.get("replylist", [])
        msgs.append(one)
    return rc(0, sum=len(rows), msg=msgs)


@route("yh_cy_reply_1_0.do")
@with_session
def message_reply(req, user):
    """With msg_id: a reply to that message. Without: a new message for user_id."""
    item = {"id": str(store.new_id()), "user_id": user["id"], "user_name": user.get("name", ""),
            "time": store.now(), "latitude": str(req.get("latitude")), "longitude": str(req.get("longitude")),
            "content": str(req.get("content"))}
    if not item["content"]:
        return rc(500, "留言内容不能为空")
    if req.get("msg_id"):
        msg = next((m for m in store.table("board") if m["id"] == str(req.get("msg_id"))), None)
        if msg is None:
            return rc(500, "留言不存在")
        msg.setdefault("replylist", []).append(item)
        return rc(0, "回复成功")
    to = user_by("id", req.get("user_id"))
    if to is None:
        return rc(500, "用户不存在")
    item.update({"to": to["id"], "userid": user["id"], "head_img": user.get("head_img", ""),
                 "car_img": user.get("car_img", ""), "replylist": []})
    store.add("board", item)
    return rc(0, "留言成功")


@route("yh_cy_msgdelete_1_0.do")
@with_session
def message_delete(req, user):
    board = store.table("board")
    with store.LOCK:
        board[:] = [m for m in board if not (m["id"] == str(req.get("msg_id")) and user["id"] in (str(m.get("to")), str(m.get("userid"))))]
    return rc(0, "已删除")


def html_page(title, text):
    """A plain web page: its title and a line of text."""
    body = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>'
    return 200, (body % (title, title, text)).encode("utf-8"), "text/html; charset=utf-8"


@route(*[p["name"] for p in store.table("web_pages")])
def web_page(req):
    """A web page the app opens, by the last part of its path."""
    p = next(p for p in store.table("web_pages") if p["name"] == req.endpoint)
    return html_page(p["title"], p["text"])


def version_key(v):
    return [int(x) if x.isdigit() else 0 for x in str(v).split(".")]


@route("gg_upgrade_1_0.do")
def upgrade(req):
    """The stored current version against the app's c_v: rc 0 the app is the latest, 1 an update
    is offered, 2 it is forced."""
    current = store.table("app_version")[0]
    if version_key(req.get("c_v")) >= version_key(current["version"]):
        return rc(0, "已是最新版本", url="")
    return rc(2 if current.get("force") else 1, "发现新版本 %s：%s" % (current["version"], current.get("notes", "")), url=current["url"])


# --- live rooms (J_CreateLTSProtocol, J_JoinLTSProtocol, J_CloseLTSProtocol) ---------------------
LIVE = {r["lts_id"]: r for r in store.table("live_rooms")}   # lts id -> {"host", "title", "is_video", "back_img", "audience": [uids]}


@route("yh_cy_lts_pub_1_0.do")
@with_session
def live_open(req, user):
    lts_id = str(store.new_id())
    LIVE[lts_id] = {"host": user["id"], "title": str(req.get("title")), "is_video": str(req.get("is_video", default="0")),
                    "back_img": user.get("head_img", ""), "audience": []}
    user.update({"lts_id": lts_id, "room_id": lts_id, "lts_type": "3" if LIVE[lts_id]["is_video"] == "1" else "2", "lts_img": user.get("head_img", ""),
                 "latitude": str(req.get("latitude", default=user.get("latitude", ""))),
                 "longitude": str(req.get("longitude", default=user.get("longitude", "")))})
    return rc(0, "直播已开始", lts_id=lts_id, live_url="rtmp://live.example/rooodad/" + lts_id, zb_jf=str(user.get("point", 0)))


@route("yh_cy_ltsuser_op_1_0.do")
@with_session
def live_join(req, user):
    """op 1 joins the room, 2 leaves it; the answer describes the room and its audience."""
    room = LIVE.get(str(req.get("lts_id")))
    if room is None:
        return rc(500, "直播已结束")
    if str(req.get("op")) == "1" and user["id"] not in room["audience"]:
        room["audience"].append(user["id"])
    elif str(req.get("op")) == "2" and user["id"] in room["audience"]:
        room["audience"].remove(user["id"])
    host = user_by("id", room["host"]) or {}
    people = [user_by("id", a) for a in room["audience"]]
    return rc(0, back_img=room["back_img"], live_url=room.get("live_url", "rtmp://live.example/rooodad/" + str(req.get("lts_id"))),
              is_video=room["is_video"], zb_userid=room["host"], zb_headimg=host.get("head_img", ""),
              zb_nic=host.get("name", ""), is_gz="1" if room["host"] in follows(user["id"]) else "0",
              zb_title=room["title"], zb_jf=str(host.get("point", 0)),
              audiencelist=[{"id": p["id"], "name": p.get("name", ""), "headImage": p.get("head_img", "")} for p in people if p])


@route("yh_cy_ltszb_close_1_0.do")
@with_session
def live_close(req, user):
    LIVE.pop(user.get("lts_id", ""), None)
    user.update({"lts_id": "", "room_id": "", "lts_type": "0", "lts_img": ""})
    return rc(0, "直播已结束")

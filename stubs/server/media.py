"""Backend stand-in: the endpoints of the app's media screens (see server.py).

FM radio: the stations of a city (fm_lw_4110) with their audio stream, programmes and anchors
(fm_lw_4001), follows of stations and anchors, likes, comments on anchors and their replies, the
listeners' road reports (voice, picture or video) that the host lines up, plays or rewards with a
red packet, the red packet log, topics, mutes and reports of users and their states, the host's pictures and going live.
News audio (lwtt02) with what each listener heard and liked (lwtt01), the page of an item's original
link (news_original.html), news pages (hsad_list_1_0.do); scans, likes and shares of music, books,
red packets or news (lwtt07, each looked up where its kind is kept); music and audio books with their chapters
and comments; the background music and tags of a published voice (lwtt13, lwtt15); TV stations and
the comments and likes of a live channel; the interphone channels (city and personal, and search);
highway snapshot cameras with their pictures and live streams; uploads (getserver, luba_upload_file).
Live streams (FM stations, cameras, TV channels) are files served silent, of the length (len) their rows give.
Times a row shows as an age are kept as minutes ago (ago) and answered as the app parses them.
Data is seeded from data/media.json and kept in store (tables named below); what is posted shows
up in later lists. Stream publishing answers no push address (there is no media server here).
"""
import re
import time

import store

ROUTES, route = store.routes()


def ok(**more):
    answer = {"result": 0, "msg": "ok"}
    answer.update(more)
    return answer


def fail(msg, code=1):
    return {"result": code, "msg": msg}


def rc(code, des="", **more):
    answer = {"rc": str(code), "des": des}
    answer.update(more)
    return answer


def ts():
    return int(time.time())


def user(uid):
    for u in store.table("users"):
        if str(u.get("id")) == str(uid):
            return u
    return None


def session_uid(req):
    """The user id of the session the request carries (sid), or ""."""
    import core
    return str(core.SESSIONS.get(req.get("sid"), ""))


def nick(uid):
    u = user(uid)
    return (u or {}).get("name") or ("用户%s" % uid if uid else "游客")


def head(uid):
    u = user(uid)
    return (u or {}).get("head_img") or store.file_url("head_%s.png" % uid)


def latlng(value):
    """(lat, lng) from "lat,lng", "lat/lng: (lat,lng)" or a dict, or None."""
    if isinstance(value, dict):
        value = "%s,%s" % (value.get("latitude"), value.get("longitude"))
    nums = re.findall(r"-?\d+(?:\.\d+)?", str(value or ""))
    if len(nums) < 2:
        return None
    a, b = float(nums[0]), float(nums[1])
    return (a, b) if abs(a) <= 90 else (b, a)


def by_id(name, key, value):
    for r in store.table(name):
        if str(r.get(key)) == str(value):
            return r
    return None


# ---------------------------------------------------------------- FM stations

def station_view(s, uid=""):
    row = dict(s)
    listeners = len([f for f in store.table("fm_listeners") if f["fmid"] == s["rid"]])
    row["onlineNum"] = {"clinks": s.get("clinks", 0) + listeners, "total": s.get("total", 0) + listeners}
    row["attend"] = 1 if focused(uid, s["rid"], 1) else 0
    row["goodStatus"] = 1 if liked(uid, s["rid"]) else 0
    row["goodNum"] = s.get("goodNum", 0) + len([z for z in store.table("fm_zans") if z["fmid"] == s["rid"]])
    return row


def stations(uid="", city=""):
    rows = store.table("fm_stations")
    if city and city != "CHN":
        rows = [s for s in rows if s.get("cityCode") in (city, "CHN")]
    rows = sorted(rows, key=lambda s: (-s.get("cityTop", 0), s["rid"]))
    return [station_view(s, uid) for s in rows]


def station(fmid):
    return by_id("fm_stations", "rid", fmid)


for _s in store.table("fm_stations"):   # a station seeded live went on air some minutes before the stand-in started
    if _s.get("liveState") == 1 and not _s.get("kbTime"):
        _s["kbTime"] = ts() - 25 * 60


@route("fm_lw_4110")
def fm_list(req):
    """The stations of a city (cityCode; none or CHN: all), the city's top ones first."""
    return ok(list=stations(str(req.get("userid")), str(req.get("cityCode"))))


@route("fm_lw_4001")
def fm_info(req):
    """A station with its programmes (the one on air marked) and its anchors."""
    s = station(req.get("fmid"))
    if s is None:
        return fail("电台不存在")
    uid = str(req.get("userid"))
    hour = time.localtime().tm_hour
    progs = []
    for p in store.table("fm_programmes"):
        if p["fmid"] == s["rid"]:
            start, end = [int(x.split(":")[0]) for x in p["proTime"].split("-")]
            progs.append({"proName": p["proName"], "proTime": p["proTime"],
                          "isLiving": "1" if start <= hour < (end or 24) else "0"})
    anchors = [anchor_view(a, uid) for a in store.table("fm_anchors") if a["fmid"] == s["rid"]]
    view = station_view(s, uid)
    info = {"fmName": s["name"], "fmid": s["rid"], "fmAtten": 1 if view["attend"] else 0, "logo": s["logo"],
            "fmLike": view["goodStatus"], "viewNum": s.get("totalVisit", 0) + view["onlineNum"]["total"]}
    return ok(fmInfo=info, Prolist=progs, Authlist=anchors)


def anchor_view(a, uid):
    fans = [f for f in store.table("fm_focus") if f["type"] == 2 and str(f["rid"]) == str(a["aid"])]
    return {"aHeadImg": a["aHeadImg"], "aName": a["aName"], "program": a["program"], "introduce": a["introduce"],
            "aid": a["aid"], "fansNum": a.get("fansNum", 0) + len(fans),
            "attenStatus": "1" if any(f["userid"] == uid for f in fans) else "0"}


def focused(uid, rid, kind):
    return any(f["userid"] == uid and str(f["rid"]) == str(rid) and f["type"] == kind for f in store.table("fm_focus"))


def liked(uid, fmid):
    return any(z["userid"] == uid and str(z["fmid"]) == str(fmid) for z in store.table("fm_zans"))


def set_focus(uid, rid, kind, on):
    rows = store.table("fm_focus")
    with store.LOCK:
        rows[:] = [f for f in rows if not (f["userid"] == uid and str(f["rid"]) == str(rid) and f["type"] == kind)]
        if on:
            rows.append({"userid": uid, "rid": int(rid), "type": kind})


@route("fm_user_action")
def fm_focus(req):
    """Follow (add) or unfollow (del) a station (type 1) or a host (type 2)."""
    uid = str(req.get("userid"))
    if not uid or not req.get("rid"):
        return fail("参数错误")
    set_focus(uid, req.get("rid"), int(req.num("type", default=1)), req.get("action") == "add")
    return ok()


@route("fm_user_station")
def fm_focus_state(req):
    """The stations the user follows (only the one asked with rid), with their follower counts."""
    uid = str(req.get("userid"))
    rows = []
    for s in store.table("fm_stations"):
        if req.get("rid") not in ("", None) and str(s["rid"]) != str(req.get("rid")):
            continue
        fans = len([f for f in store.table("fm_focus") if f["type"] == 1 and f["rid"] == s["rid"]])
        if req.get("rid") in ("", None) and not focused(uid, s["rid"], 1):
            continue
        rows.append({"rid": s["rid"], "rname": s["name"], "fans": s.get("fans", 0) + fans,
                     "attend": 1 if focused(uid, s["rid"], 1) else 0})
    return ok(list=rows)


@route("fm_lw_4009")
def fm_zan(req):
    """Like (type 1) or unlike (other) a station."""
    uid, fmid = str(req.get("userid")), req.get("fmid")
    if station(fmid) is None:
        return fail("电台不存在")
    rows = store.table("fm_zans")
    with store.LOCK:
        rows[:] = [z for z in rows if not (z["userid"] == uid and str(z["fmid"]) == str(fmid))]
        if int(req.num("type", default=1)) == 1:
            rows.append({"userid": uid, "fmid": int(fmid)})
    return ok()


@route("fm_lw_4003")
def fm_attention_anchor(req):
    """Follow (type 1) or unfollow a host (zbid)."""
    if by_id("fm_anchors", "aid", req.get("zbid")) is None:
        return fail("主播不存在")
    set_focus(str(req.get("userid")), req.get("zbid"), 2, int(req.num("type", default=1)) == 1)
    return ok()


@route("fm_lw_4002")
def fm_anchor_comments(req):
    """A host's comments (aid), newest first, below maxid (or above minid), each with its replies."""
    uid, aid = str(req.get("userid")), str(req.get("aid"))
    limit = int(req.num("limit", default=10) or 10)
    rows = [c for c in store.table("fm_anchor_comments") if str(c["aid"]) == aid and not c.get("pid")]
    if req.num("minid") > 0:
        rows = [c for c in rows if c["lyid"] > req.num("minid")]
    elif req.num("maxid") > 0:
        rows = [c for c in rows if c["lyid"] < req.num("maxid")]
    rows = sorted(rows, key=lambda c: -c["lyid"])

    def view(c):
        zans = [z for z in store.table("fm_comment_zans") if z["msgid"] == str(c["lyid"])]
        return {"lyid": c["lyid"], "sid": c["sid"], "sName": c["sName"], "sHead": c["sHead"], "sInfo": c["sInfo"],
                "sTime": c["sTime"], "goodNum": c.get("goodNum", 0) + len(zans),
                "status": "1" if any(z["userid"] == uid for z in zans) else "0"}
    out = []
    for c in rows[:limit]:
        v = view(c)
        v["preLy"] = [view(r) for r in store.table("fm_anchor_comments") if str(r.get("pid")) == str(c["lyid"])]
        out.append(v)
    return ok(count=len(rows), list=out)


@route("fm_lw_4004")
def fm_comment(req):
    """A comment on a host (type 1, toid = aid) or a reply to a comment (type 2, toid = lyid)."""
    uid, text, toid = str(req.get("userid")), str(req.get("c")).strip(), str(req.get("toid"))
    if not text:
        return fail("评论内容不能为空")
    row = {"lyid": store.new_id(), "sid": uid, "sName": req.get("userName") or nick(uid),
           "sHead": req.get("userHead") or head(uid), "sInfo": text, "sTime": store.now(), "goodNum": 0}
    if int(req.num("type", default=1)) == 2:
        parent = by_id("fm_anchor_comments", "lyid", toid)
        if parent is None:
            return fail("评论不存在")
        row.update(aid=parent["aid"], pid=parent["lyid"])
    else:
        if by_id("fm_anchor_comments", "aid", toid) is None and by_id("fm_anchors", "aid", toid) is None:
            return fail("主播不存在")
        row.update(aid=int(toid), pid=0)
    store.add("fm_anchor_comments", row)
    return ok()


@route("fm_lw_4005")
def fm_comment_zan(req):
    """Like (type 1) or unlike a comment or reply (msgid)."""
    uid, msgid = str(req.get("userid")), str(req.get("msgid"))
    if by_id("fm_anchor_comments", "lyid", msgid) is None:
        return fail("评论不存在")
    rows = store.table("fm_comment_zans")
    with store.LOCK:
        rows[:] = [z for z in rows if not (z["userid"] == uid and z["msgid"] == msgid)]
        if int(req.num("type", default=1)) == 1:
            rows.append({"userid": uid, "msgid": msgid})
    return ok()


@route("fm_interaction")
def fm_interaction(req):
    """A listener enters (rtype 1) or leaves (other) a station's interaction."""
    uid, fmid = str(req.get("userid")), int(req.num("fmid"))
    if station(fmid) is None:
        return fail("电台不存在")
    rows = store.table("fm_listeners")
    with store.LOCK:
        rows[:] = [r for r in rows if not (r["userid"] == uid and r["fmid"] == fmid)]
        if int(req.num("rtype", default=1)) == 1:
            rows.append({"userid": uid, "fmid": fmid, "time": ts()})
    return ok()


@route("fm_remark_afm")
def fm_topic(req):
    s = station(req.get("fmid"))
    if s is None:
        return fail("电台不存在")
    return ok(topic=s.get("topic", ""), rules=s.get("rules", ""))


@route("fm_silence_state")
def fm_silence(req):
    """Whether the user may speak in the rooms (msg "ok" with the state): muted (notSpeaking 1) while
    the newest mute lasts; lastLength is the seconds left (-1 for ever), lastTime when it began."""
    uid = str(req.get("userid"))
    row = by_id("fm_silence", "userid", uid) or {}
    forever = row.get("length", 0) < 0
    left = -1 if forever else int(row.get("start", 0) + row.get("length", 0) - ts())
    muted = 1 if row and (forever or left > 0) else 0
    return {"msg": "ok", "result": muted, "notSpeaking": muted, "lastLength": left if muted else 0,
            "lastTime": row.get("start", 0), "userid_zb": row.get("userid_zb", "")}


@route("fm_silence_to")
def fm_silence_to(req):
    """type 4: userid mutes userid_zb from startTime (ms) for length ms (-1 for ever); type 5:
    userid reports userid_zb."""
    target, kind = str(req.get("userid_zb")), int(req.num("type"))
    if user(target) is None or kind not in (4, 5):
        return fail("用户不存在")
    if kind == 5:
        store.add("user_reports", {"userid": str(req.get("userid")), "target": target, "time": store.now()})
        return ok()
    length = int(req.num("length"))
    with store.LOCK:
        rows = store.table("fm_silence")
        rows[:] = [r for r in rows if r["userid"] != target]
    store.add("fm_silence", {"userid": target, "userid_zb": str(req.get("userid")), "start": int(req.num("startTime") / 1000),
                             "length": -1 if length < 0 else length // 1000})
    return ok()


@route("gl_query_files")
def host_pictures(req):
    """The files kept under a key (f_key, e.g. a host's album), newest first, at most limit."""
    rows = [f for f in store.table("fm_files") if f["f_key"] == str(req.get("f_key"))]
    limit = int(req.num("limit", default=20) or 20)
    return ok(list=[{"id": f["id"], "url": f["url"], "time": f["time"]} for f in rows[:limit]])


def host_station(uid):
    return next((s for s in store.table("fm_stations") if str(s.get("kbUser")) == str(uid)), None)


def own_first(uid):
    """The stations, the host's own first (the app takes the first as the one it opened)."""
    return sorted(stations(uid), key=lambda s: str(s.get("kbUser")) != str(uid))


@route("fm_lw_4101")
def fm_change_state(req):
    """The host (userid) starts (state 1) or ends (0) the live show of their station with a topic;
    answers the stations, the host's own first."""
    uid = str(req.get("userid"))
    s = host_station(uid)
    if s is None:
        return {"result": 1, "des": "您还不是主播"}
    s["liveState"] = 1 if int(req.num("state")) == 1 else 0
    if req.get("topic"):
        s["topic"] = req.get("topic")
    s["kbTime"] = ts() if s["liveState"] else 0
    return {"result": 0, "des": "", "list": own_first(uid)}


@route("fm_lw_4103")
def fm_anchor_open(req):
    """A user opens a personal station (type 1 video, 2 audio) with a topic and cover, or takes up
    the one they have; it is live at once. Answers the stations, the user's own first."""
    uid = str(req.get("userid"))
    if not uid:
        return {"result": 1, "des": "请先登录"}
    s = host_station(uid)
    if s is None:
        rid = max([x["rid"] for x in store.table("fm_stations")] + [100]) + 1
        s = {"rid": rid, "name": "%s的电台" % nick(uid), "kbUser": uid, "fmStyle": 1, "cityCode": "CHN",
             "cityName": "", "logo": head(uid), "url": store.file_url("fm_%d.mp3" % rid), "roomID": "fm%d" % rid,
             "hdState": 1, "clinks": 0, "total": 0, "abstract": "", "currentProgram": ""}
        store.table("fm_stations").append(s)
    topic = req.get("topic") or s.get("topic", "")
    s.update(liveState=1, kbTime=ts(), topic=topic, currentProgram=topic, personalFMstatus=int(req.num("type", default=1)))
    if req.get("cover"):
        s["coverurl"] = req.get("cover")
    return {"result": 0, "des": "", "list": own_first(uid)}


@route("yh_cy_fmuser_op_1_0.do", "yh_cy_fmuser_op_1_0")
def fm_room(req):
    """The live room of a station (fm_no), or of the city's first live one; for a live host id
    (lts_id) the host's room details."""
    if req.get("lts_id"):
        s = host_station(req.get("lts_id")) or station(req.get("lts_id"))
        if s is None:
            return rc(500, "直播间不存在")
        kb = str(s.get("kbUser", ""))
        return {"rc": "0", "back_img": s.get("coverurl") or s["logo"], "voice_url": s["url"], "live_url": s["url"],
                "is_video": "1" if s.get("personalFMstatus") == 1 else "0", "zb_userid": kb, "zb_headimg": head(kb),
                "zb_nic": nick(kb), "is_gz": "1" if focused(session_uid(req), kb, 2) else "0",
                "zb_title": s.get("topic", ""), "zb_jf": "0",
                "audiencelist": [{"id": r["userid"], "name": nick(r["userid"]), "headImage": head(r["userid"])}
                                 for r in store.table("fm_listeners") if r["fmid"] == s["rid"]]}
    live = [s for s in store.table("fm_stations") if s.get("liveState") == 1]
    s = station(req.get("fm_no")) if req.get("fm_no") else next(
        (x for x in live if x.get("cityCode") == req.get("citycode")), live[0] if live else None)
    if s is None:
        return rc(500, "暂无直播")
    kb = str(s.get("kbUser", ""))
    uid = session_uid(req)
    fans = len([f for f in store.table("fm_focus") if f["type"] == 2 and str(f["rid"]) == kb])
    msg = {"fm_no": str(s["rid"]), "interaction_no": s["roomID"], "userid": kb, "nickname": nick(kb),
           "headimg": head(kb), "chattitle": s.get("topic", ""), "state": str(s.get("liveState", 0)),
           "starttime": str(s.get("kbTime", 0)), "pull": s["url"], "follow_count": fans,
           "is_follow": "1" if focused(uid, kb, 2) else "2", "num": str(station_view(s)["onlineNum"]["total"]),
           "imglst": [f["url"] for f in store.table("fm_files") if f["f_key"].endswith("_" + kb)]}
    fmlst = [{"fm_no": str(x["rid"]), "chattitle": x.get("topic", ""), "headimg": head(x.get("kbUser", "")),
              "nickname": nick(x.get("kbUser", ""))} for x in live]
    return rc(0, "", msg=msg, fmlst=fmlst)


@route("/")
def push_stream(req):
    """The push address of the stream path the app names (BELRORIA_URL header); 404 without one."""
    path = req.headers.get("BELRORIA_URL")
    if not path:
        return 404, b"", "text/plain"
    stream = path[:-len(".flv")] if path.endswith(".flv") else path
    return 200, ("rtmp://" + stream).encode(), "text/plain"


# ------------------------------------------------- road reports and red packets of a station

def report_view(r, uid):
    row = dict((k, v) for k, v in r.items() if k not in ("id", "likes", "complaints", "fmid", "ago"))
    if "ago" in r:
        row["time"] = str(ts() - 60 * r["ago"])
    row["goodNum"] = len(r.get("likes", []))
    row["is_dianzan"] = uid in r.get("likes", [])
    row["complain"] = len(r.get("complaints", []))
    return row


@route("fm_lw_4109")
def fm_report_road(req):
    """A listener's road report to a station (voice aurl/alen, picture imgurl or video videourl)."""
    rid, uid = int(req.num("rid")), str(req.get("uid"))
    if station(rid) is None:
        return fail("电台不存在")
    if not uid:
        return fail("请先登录")
    if not (req.get("aurl") or req.get("imgurl") or req.get("videourl")):
        return fail("内容不能为空")
    store.add("fm_reports", {"rcID": store.new_id(), "rbID": "", "fmid": rid, "uid": uid,
                             "nick": req.get("nick") or nick(uid), "head": req.get("avatar") or head(uid),
                             "fmName": station(rid)["name"], "locname": req.get("locname"), "time": str(ts()),
                             "money": 0, "mtype": int(req.num("mtype")), "length": int(req.num("alen")),
                             "url": req.get("aurl") or req.get("imgurl"), "originurl": req.get("imgurl"),
                             "videourl": req.get("videourl"), "state": 0, "likes": [], "complaints": []})
    return ok()


@route("fm_get_yylk_new")
def fm_reports(req):
    """A station's road reports: the new ones (type 0) or those waiting to be played (type 1),
    newest first, below maxid or above minid, at most limit."""
    fmid, kind = int(req.num("fmID")), int(req.num("type"))
    rows = [r for r in store.table("fm_reports") if r["fmid"] == fmid and r["state"] >= 0
            and (r["state"] == 1) == (kind == 1)]
    if req.num("minid") > 0:
        rows = [r for r in rows if r["rcID"] > req.num("minid")]
    elif req.num("maxid") > 0:
        rows = [r for r in rows if r["rcID"] < req.num("maxid")]
    rows = sorted(rows, key=lambda r: -r["rcID"])[:int(req.num("limit", default=20) or 20)]
    uid = str(req.get("userid"))
    views = [report_view(r, uid) for r in rows]
    return ok(total=round(sum(r["money"] for r in rows), 2), sumMoney=0, rcNum=len(rows), rcList=views, list=views)


@route("fm_modify_lkhb_state")
def fm_report_state(req):
    """The host changes a report's state: -1 reported, 0 new, 1 waiting, 2 played, 3 rewarded with a
    red packet (its id in rbId, logged in the station's red packet log)."""
    r = by_id("fm_reports", "rcID", req.get("rcID"))
    if r is None:
        return fail("路况不存在")
    state = int(req.num("state"))
    if state == 3:
        r["rbID"] = "rb%d" % store.new_id()
        r["money"] = 1.0
        store.add("fm_redbag_logs", {"fmid": r["fmid"], "c": 1, "t_key": ts(), "sender": nick(req.get("userid")),
                                     "gainer": r["nick"]})
        r["state"] = 2
        return ok(rbId=r["rbID"])
    r["state"] = state
    if req.get("remark"):
        r["remark"] = req.get("remark")
    return ok()


@route("fm_hblk_action")
def fm_report_action(req):
    """A listener likes (action 1) or complains about (2) a road report, once each."""
    r = by_id("fm_reports", "rcID", req.get("rcID"))
    uid = str(req.get("userid"))
    if r is None:
        return fail("路况不存在")
    key = "likes" if int(req.num("action", default=1)) == 1 else "complaints"
    if uid in r[key]:
        return fail("请勿重复操作")
    r[key].append(uid)
    return ok()


@route("fm_redbags_log")
def fm_redbag_log(req):
    """The red packets given out in a station since t_key (seconds)."""
    fmid, since = int(req.num("fmid")), int(req.num("t_key"))
    rows = [dict((k, v) for k, v in l.items() if k not in ("id", "fmid")) for l in store.table("fm_redbag_logs")
            if l["fmid"] == fmid and l["t_key"] > since]
    return ok(ts=ts(), type=1, rblogs=rows)


# ---------------------------------------------------------------- listeners and nearby users

def swipe_view(uid, me=None):
    """A user's card as SwipeEntity reads it: the profile's fields (age label, "lat,lng" location,
    car), and isAttention 1 when me follows them."""
    import core, social
    u = user(uid)
    p = social.profile(u) if u else {}
    return {"uid": str(uid), "nick": nick(uid), "head": head(uid), "sex": p.get("sex", "1"), "signature": p.get("signature", ""),
            "location": p.get("location", ""), "status": 1, "age": p.get("age", ""), "constellation": p.get("constellation", ""),
            "special": p.get("special", ""), "picture": p.get("picture", []), "answer_num": p.get("num", "0"),
            "quizNum": p.get("quizNum", 0), "car": p.get("modelName", []),
            "isAttention": 1 if me and str(uid) in core.follows(str(me)) else 0}


@route("lw4211")
def users_in_fm(req):
    """The users of the given ids (userlist), as cards."""
    return ok(list=[swipe_view(uid, req.get("userid")) for uid in req.get("userlist", default=[]) if uid])


@route("lw4210")
def users_by_gps(req):
    """The users nearest to gps (at most num) with a known position, nearest first."""
    me = latlng(req.get("gps"))
    rows = []
    for u in store.table("users"):
        pos = latlng(u.get("gps")) or latlng("%s,%s" % (u.get("latitude"), u.get("longitude")))
        if me and pos and str(u.get("id")) != str(req.get("userid")):
            v = swipe_view(u["id"], req.get("userid"))
            v["distance"] = store.distance(me[0], me[1], pos[0], pos[1])
            rows.append(v)
    rows.sort(key=lambda v: v["distance"])
    return ok(list=rows[:int(req.num("num", default=20) or 20)])


# ---------------------------------------------------------------- uploads

@route("getserver")
def upload_server(req):
    """Where files go up (luba_upload_file is answered here)."""
    return {"result": 0, "uploadurl": "http://upload.example/"}


@route("luba_upload_file")
def upload_file(req):
    """A multipart file (file1): kept and served back under the answered url."""
    data = req.files.get("file1") or next(iter(req.files.values()), None)
    if not data:
        return fail("没有文件")
    name = str(req.get("name"))
    suffix = "." + name.rsplit(".", 1)[-1] if "." in name else {"15": ".amr", "79": ".jpg"}.get(str(req.get("type")), ".bin")
    return ok(url=store.save_upload(data, suffix))


# ---------------------------------------------------------------- news audio and news pages

@route("lwtt02")
def news_audio(req):
    """The news audio of the day, newest first (music and books included, class 1 and 2)."""
    rows = sorted(store.table("news_audio"), key=lambda n: (-n.get("top", 0), n.get("order_index", 0)))
    return ok(list=[dict(n, time=store.ago(n["ago"])) if "ago" in n else n for n in rows])


@route("lwtt04")
def news_location_settings(req):
    """How often (seconds) and after how far (metres) the news player reports where the user is."""
    return {"distance": 500, "timespan": 60}


@route("hsad_list_1_0.do")
def news_list(req):
    """News pages after start_id (a row index), sum of them."""
    rows = store.table("news_pages")
    start = int(req.num("start_id"))
    return rc(0, "", msg=rows[start:start + int(req.num("sum", default=10) or 10)])


@route("news_original.html")
def news_original(req):
    """The page a news item's original link (s_link) opens (mid): its title and its source."""
    n = by_id("news_audio", "mid", req.get("mid"))
    if n is None:
        return 404, b"", "text/plain"
    import core
    return core.html_page(n["title"], "来源：%s" % n.get("source", ""))


# where the items of each class are kept: table, id field, and the scan, like and share counts
KINDS = {10: ("red_packets", "mid", ("view", "praise", "share")), 11: ("music", "id", ("pv", "zan", "share")),
         12: ("books", "id", ("pv", "zan", "share"))}
NEWS = ("news_audio", "mid", ("acount", "zan", "share"))


@route("lwtt07")
def news_action(req):
    """A user scanned (rtype 1), liked (2) or shared (3) an item (mid) of a class: a red packet
    (10), music (11), a book (12; rtype -1 takes it off the user's shelf), else a news item."""
    name, key, counts = KINDS.get(int(req.num("class")), NEWS)
    n = by_id(name, key, req.get("mid"))
    if n is None:
        return fail("内容不存在")
    rtype = int(req.num("rtype", default=1))
    if rtype == -1 and name == "books":
        shelf = store.table("book_shelf")
        with store.LOCK:
            shelf[:] = [r for r in shelf if not (r["uid"] == str(req.get("userid")) and r["id"] == n["id"])]
        return ok()
    kind = counts[rtype - 1] if rtype in (1, 2, 3) else counts[0]
    n[kind] = int(n.get(kind, 0)) + 1
    return ok()


def heard_item(mid):
    """The news item, music or book a player's mid names (a book's chapter is "book_chapter")."""
    return by_id("news_audio", "mid", mid) or by_id("music", "id", mid) or by_id("books", "id", str(mid).split("_")[0])


@route("lwtt01")
def news_favor(req):
    """How much of each item heard (mid: news, music or a book's chapter) the user heard (ratio
    0..1) and whether they kept it (like 0) or skipped it (-1): counted on the item, the ratio kept
    in news_rates."""
    items = [c for c in req.params.get("content") or [] if heard_item(c.get("mid"))]
    if not items:
        return fail("内容不存在")
    for c in items:
        n = heard_item(c["mid"])
        kind = "zan" if str(c.get("like")) == "0" else "dislike"
        n[kind] = n.get(kind, 0) + 1
        store.add("news_rates", {"mid": str(c["mid"]), "userid": str(req.get("userid")), "ratio": float(c.get("ratio") or 0)})
    return ok()


# ---------------------------------------------------------------- music, books, comments

@route("lwfm04")
def music_list(req):
    return ok(list=store.table("music"))


@route("lwfm09")
def book_chapter_url(req):
    """The sound of chapter pg of a book (id)."""
    b = by_id("books", "id", req.get("id"))
    if b is None:
        return fail("书籍不存在")
    pg = int(req.num("pg", default=1))
    if pg < 1 or pg > b.get("ap", 1):
        return fail("没有该章节")
    return ok(url=store.file_url("book_%s_%d.mp3" % (b["id"], pg)), isDeduct=0)


@route("lwfm10")
def book_play_list(req):
    """The chapters of a book (id) after maxId (or before minId), at most limit."""
    b = by_id("books", "id", req.get("id"))
    if b is None:
        return fail("书籍不存在")
    first = int(req.num("maxId")) + 1 if req.get("maxId") not in ("", None) else 1
    limit = int(req.num("limit", default=50) or 50)
    return ok(list=[{"p": str(i), "s": "第%d章" % i, "l": 300} for i in range(max(first, 1), b.get("ap", 1) + 1)][:limit])


def book_view(b, uid):
    shelf = store.table("book_shelf")
    return dict(b, fav=1 if any(r["uid"] == uid and r["id"] == b["id"] for r in shelf) else 0)


@route("lwfm05")
def my_library(req):
    """The books on a user's shelf, latest added first."""
    uid = str(req.get("userid"))
    ids = [r["id"] for r in reversed(store.table("book_shelf")) if r["uid"] == uid]
    return ok(list=[book_view(b, uid) for i in ids for b in store.table("books") if b["id"] == i])


@route("lwfm07")
def book_list(req):
    """Recommended books in sid order after the book sid lastid (1: from the first), at most limit."""
    uid, last = str(req.get("userid")), int(req.num("lastid", default=1) or 1)
    rows = [b for b in sorted(store.table("books"), key=lambda b: b["sid"]) if last <= 1 or b["sid"] > last]
    return ok(list=[book_view(b, uid) for b in rows[:int(req.num("limit", default=10) or 10)]])


@route("lwfm08")
def book_collect(req):
    """A user puts a book (id) on the shelf; answers the shelf."""
    uid, bid = str(req.get("userid")), str(req.get("id"))
    if by_id("books", "id", bid) is None:
        return fail("书籍不存在")
    shelf = store.table("book_shelf")
    if not any(r["uid"] == uid and r["id"] == bid for r in shelf):
        shelf.append({"uid": uid, "id": bid})
    return my_library(req)


@route("lwfm11")
def comments(req):
    """Comments of a news item, music (ctype 3) or book chapter (ctype 4: mid and pid), older than
    lastid, newest first, at most limit."""
    kind, mid, pid = int(req.num("ctype")), str(req.get("mid")), int(req.num("pid"))
    rows = [c for c in store.table("media_comments") if c["ctype"] == kind and str(c["target"]) == mid
            and c.get("pid", 0) == pid]
    last = int(req.num("lastid"))
    if last > 0:
        rows = [c for c in rows if c["mid"] < last]
    rows = sorted(rows, key=lambda c: -c["mid"])
    return ok(total=len(rows), list=[{"mid": c["mid"], "head": c["head"], "nick": c["nick"], "time": c["time"],
                                      "comm": c["comm"]} for c in rows[:int(req.num("limit", default=10) or 10)]])


@route("lwtt13")
def voice_choices(req):
    """The background music and the tags a published voice can take."""
    return ok(musicList=store.table("bg_music"), tagsUgcList=[t["name"] for t in store.table("ugc_tags")])


@route("lwtt15")
def publish_voice(req):
    """A user publishes a voice (voice url, len seconds) with title, background and tags; it joins
    the news audio."""
    uid = str(req.get("userid"))
    if not uid or not req.get("voice"):
        return fail("请先录音")
    tid = str(store.new_id())
    store.table("news_audio").append({
        "mid": tid, "class_id": 0, "class_name": "路友", "title": req.get("title") or "路友语音",
        "url": req.get("voice"), "ttl": int(req.num("len")), "tags": req.get("tags", default=[]),
        "backgroud": req.get("bg"), "announcer": req.get("nick") or nick(uid), "source": "路友",
        "nick": req.get("nick") or nick(uid), "time": store.now(), "order_index": 0, "top": 0})
    return ok(tid=tid)


# ---------------------------------------------------------------- TV and live channel comments

@route("luba_zjblk_television")
def tv_stations(req):
    return ok(list=store.table("tv_stations"))


@route("hd_live_getpllist_1_0.do")
def live_comments(req):
    """The comments of a live channel (pdid), oldest first, from start_id (a count from the newest),
    ctsum of them."""
    rows = [c for c in store.table("live_comments") if str(c["pdid"]) == str(req.get("pdid"))]
    start, n = int(req.num("start_id")), int(req.num("ctsum", default=20) or 20)
    newest = sorted(rows, key=lambda c: c["pltime"], reverse=True)[start:start + n]
    return rc(0, "", sum=len(rows), list=[dict((k, v) for k, v in c.items()) for c in newest])


@route("hd_live_pl_op_1_0.do")
def live_comment(req):
    """A comment on a live channel: text (ctype 0) or voice (ctype 1, curl and clen)."""
    uid = str(req.get("userid")) or session_uid(req)
    if not uid:
        return rc(100, "请先登录")
    if not (req.get("content") or req.get("curl")):
        return rc(500, "评论内容不能为空")
    store.add("live_comments", {"id": str(store.new_id()), "userid": uid, "username": req.get("username") or nick(uid),
                                "headurl": req.get("headurl") or head(uid), "pltime": store.now(),
                                "content": req.get("content"), "pdid": str(req.get("pdid")),
                                "ctype": str(req.get("ctype", default="0")), "curl": req.get("curl"),
                                "clen": str(req.get("clen"))})
    return rc(0, "评论成功")


@route("hd_live_upvote_1_0.do")
def live_upvote(req):
    pdid = str(req.get("pdid"))
    row = by_id("live_upvotes", "pdid", pdid)
    if row is None:
        row = store.add("live_upvotes", {"pdid": pdid, "count": 0})
    row["count"] += 1
    return rc(0, "点赞成功", count=row["count"])


# ---------------------------------------------------------------- interphone channels

def channel_members(pd_id):
    """The users in a channel's room now (joined through the messaging relay)."""
    import core
    return sorted(core.ROOMS.get(str(pd_id), set()))


def channel_view(c):
    online = len(channel_members(c["pd_id"]))
    return {"pd_id": c["pd_id"], "pd_name": c["pd_name"], "type": c["type"],
            "pd_ucount": str(c.get("pd_ucount", 0) + online), "pd_online": str(c.get("pd_online", 0) + online)}


@route("hd_cspd_pdlst_1_0.do")
def channel_list(req):
    """The city channels (type 1) or the personal channels (type 2)."""
    want = "3" if str(req.get("type")) == "2" else None
    rows = [c for c in store.table("channels") if (c["type"] == want if want else c["type"] != "3")]
    return rc(0, "", pd=[channel_view(c) for c in rows])


@route("yh_cy_pduser_list_1_0.do")
def channel_users(req):
    """The users in a channel (pd_id) now, with their count."""
    uids = channel_members(req.get("pd_id"))
    users = [{"userid": u, "name": nick(u), "head_img": head(u), "label": (user(u) or {}).get("label", "")} for u in uids]
    return rc(0, "", num=len(users), user=users)


@route("hd_cspd_searchpd_1_0.do")
def channel_search(req):
    """Channels whose name or number holds the key (all for an empty key)."""
    key = str(req.get("searchkey")).strip()
    rows = [c for c in store.table("channels") if not key or key in c["pd_name"] or key in str(c["pd_id"])]
    return rc(0, "", pd=[channel_view(c) for c in rows])


# ---------------------------------------------------------------- highway snapshot cameras

@route("luba_gslk_index")
def high_cameras(req):
    """Highway cameras within radius (km) of location, nearest first."""
    me = latlng(req.get("location"))
    radius = req.num("radius", default=50) * 1000
    rows = []
    for c in store.table("high_cameras"):
        pos = latlng(c["g"])
        d = store.distance(me[0], me[1], pos[0], pos[1]) if me else 0
        if d <= radius:
            rows.append((d, c))
    rows.sort(key=lambda x: x[0])
    return ok(list=[dict(c, t=store.ago(c["ago"])) for _, c in rows])


@route("luba_gslk_campic")
def high_camera_pictures(req):
    """The latest pictures of a camera (cid)."""
    c = by_id("high_cameras", "cid", req.get("cid"))
    if c is None:
        return fail("摄像头不存在")
    return ok(list=[{"u": store.file_url("cam_%s_%d.jpg" % (c["cid"], i)), "tu": store.file_url("cam_%s_%d.jpg" % (c["cid"], i)),
                     "t": time.strftime("%H:%M", time.localtime(time.time() - 60 * i))} for i in range(c.get("pics", 5))])


@route("lwzhgs05")
def high_live_road_cameras(req):
    """The live cameras along one highway (hc_code): name, road code and name, position."""
    rows = [c for c in store.table("high_cameras") if c.get("rc") == req.get("hc_code")]
    return ok(list=[{"cn": c["cn"], "rc": c["rc"], "rn": c["rn"], "g": c["g"]} for c in rows])

"""Backend stand-in: the endpoints of the app's traffic screens (see server.py).

Cities: the service city list (luba_zjblk_servcity) and the city cameras with their live stream (u,
served silent and long) and picture (mapurl) (luba_zjblk_getcitycam), the camera comments being
posted (lwfm12; media's lwfm11 lists them).
City traffic: the road friends' pictures and videos around a point (luba_zjblk_newindex), a new
picture (luba_zjblk_trreport, allowed by luba_get_config), its share link (luba_s_1), the cars
with a recorded trip (luba_zjblk_cartraffic) and one car's trip with its pictures (luba_zjblk_carinfo), the nearest
ones for the home card (luba_road_condition), the pictures around a point
(luba_zjblk_getuserphoto) and praises of a picture, video or car (roadpraise).
Reports on the map: the reports and cameras within a radius of a point (lwfm01), the latest
reporters (lwfm02), a new report (lwfm03, stored and listed from then on) and a report marked
useful or wrong (lwfm06).
Highways: the roads (luba_gslk_roadlist), their events, stations and service areas
(luba_gslk_eventlist, by road or all; lwzhgs01 for a province), a road's cameras
(luba_gslk_traffic), the live cameras (luba_gslk_stream_list, lwzhgs04), a road's event counts and
route (luba_gslk_stat), a toll station's picture and neighbours (luba_gslk_eventdetail), the police
hotline of the road nearest to a point (luba_gslk_servicehotline), the travel notice (hsnotice) and
the voice-reminder fences (listed by core's position upload; their words: ib_info_content_request_1_0.do).
Tables: cities, city_cameras, traffic_reports, pm_points, car_tracks, high_roads, high_events,
hotlines, high_provs, high_notice, geofences (data/traffic.json), road_praises; high_cameras and media_comments are shared
with media.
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


def latlng(value):
    """(lat, lng) of the first point in "lat,lng[,lat,lng...]", or None."""
    nums = re.findall(r"-?\d+(?:\.\d+)?", str(value or ""))
    return (float(nums[0]), float(nums[1])) if len(nums) >= 2 else None


def metres(a, b):
    return store.distance(a[0], a[1], b[0], b[1]) if a and b else 0


def near(rows, me, radius, key):
    """The rows within radius metres of me (all when me is unknown), nearest first."""
    found = []
    for r in rows:
        d = metres(me, latlng(r.get(key)))
        if me is None or radius <= 0 or d <= radius:
            found.append((d, r))
    found.sort(key=lambda x: x[0])
    return [r for _, r in found]


def nick(uid):
    for u in store.table("users"):
        if str(u.get("id")) == str(uid):
            return u.get("name") or "路友"
    return "路友%s" % uid if uid else "路友"


# ---------------------------------------------------------------- cities and city cameras

@route("luba_zjblk_servcity")
def service_cities(req):
    """The cities the service covers, the one nearest to gps first."""
    return ok(list=near(store.table("cities"), latlng(req.get("gps")), 0, "d_gps"))


@route("luba_zjblk_getcitycam")
def city_cameras(req):
    """Every city camera: ordinary ones under list, high-definition ones under hsList."""
    cams = store.table("city_cameras")
    return ok(list=[c for c in cams if not c.get("hd")], hsList=[c for c in cams if c.get("hd")])


@route("lwfm12")
def comment(req):
    """A comment (comm) on a camera, programme, music or book (ctype, mid; a reply names pid)."""
    text = str(req.get("comm")).strip()
    if not text or not req.get("mid"):
        return fail("评论内容不能为空")
    store.table("media_comments").append({
        "ctype": int(req.num("ctype")), "target": str(req.get("mid")), "pid": int(req.num("pid")),
        "mid": store.new_id(), "head": req.get("head") or store.file_url("head_%s.png" % req.get("userid")),
        "nick": req.get("nick") or nick(req.get("userid")), "time": store.ago(0, "%Y-%m-%d %H:%M"), "comm": text})
    return ok()


# ---------------------------------------------------------------- city traffic

def movie_view(p):
    view = {k: p[k] for k in ("id", "cid", "oid", "un", "rt", "st", "rs", "as", "gps")}
    view["t"] = store.ago(p.get("ago")) if "at" not in p else p["at"]
    view["u"] = p.get("u") or store.file_url("pm_%s.%s" % (p["id"], "jpg" if p["rt"] == 1 else "mp4"))
    view["tu"] = p.get("tu") or store.file_url("pm_%s_s.jpg" % p["id"])
    return view


@route("luba_zjblk_newindex")
def city_traffic(req):
    """The road friends' pictures (rt 1) and videos (rt 2) of the city within radius metres of
    location, nearest first."""
    city = req.get("city")
    rows = [p for p in store.table("pm_points") if not city or p.get("c") == city]
    return ok(list=[movie_view(p) for p in near(rows, latlng(req.get("location")), req.num("radius"), "gps")])


@route("luba_get_config")
def config(req):
    """Whether road friends may upload traffic pictures."""
    return ok(conf={"allow_upload": {"switch": 1, "desc": "拍摄路况，分享给路友"}})


@route("luba_zjblk_trreport")
def publish_picture(req):
    """A road friend's traffic picture (file1) taken at gps: it joins the city traffic pictures."""
    data = req.files.get("file1") or next(iter(req.files.values()), None)
    if not data or not latlng(req.get("gps")):
        return fail("上传失败")
    url = store.save_upload(data, ".jpg")
    here = latlng(req.get("gps"))
    city = min(store.table("cities"), key=lambda c: metres(here, latlng(c["d_gps"])))["code"] if store.table("cities") else ""
    store.table("pm_points").insert(0, {
        "id": "p%d" % store.new_id(), "cid": str(req.get("userid")), "oid": "", "un": nick(req.get("userid")),
        "rt": 1, "st": 1, "rs": "", "as": 0, "gps": req.get("gps"), "at": store.ago(0), "u": url, "tu": url, "c": city})
    return ok()


@route("luba_s_1")
def share_link(req):
    """The page a shared traffic picture or video (id) opens."""
    return ok(s_url="http://app.example/s/%s?from=%s" % (req.get("id"), req.get("userid")))


@route("luba_road_condition")
def road_condition(req):
    """The limit pictures and videos nearest to gps."""
    rows = near(store.table("pm_points"), latlng(req.get("gps")), 0, "gps")
    return ok(list=[movie_view(p) for p in rows[:int(req.num("limit", default=5) or 5)]])


def car_picture(car, i, end):
    """A picture taken at point i of the trip: g is its point and the next one (the heading), as/is the speeds."""
    g = ",".join(p.replace("_", ",") for p in car["pg"][i:i + 2])
    return {"id": "%s_%d" % (car["oid"], i), "tu": store.file_url("car_%s_%d_s.jpg" % (car["oid"], i)),
            "u": store.file_url("car_%s_%d.jpg" % (car["oid"], i)), "g": g, "as": car["avs"], "is": car["avs"],
            "t": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(end - car["jt"] * (1 - i / (len(car["pg"]) - 1)))),
            "rs": car.get("rs", ""), "rt": 1}


@route("luba_zjblk_cartraffic")
def car_traffic(req):
    """The cars of the city whose trip ends within radius metres of location."""
    me, radius, rows = latlng(req.get("location")), req.num("radius"), []
    for car in store.table("car_tracks"):
        if req.get("city") and car.get("c") != req.get("city"):
            continue
        last = latlng(car["pg"][-1].replace("_", ","))
        if me is None or radius <= 0 or metres(me, last) <= radius:
            end = time.time() - 60 * car["ago"]
            third = {"time": car["jt"] / 3, "dis": car["tl"] / 3}
            rows.append({"oid": car["oid"], "stime": int(end - car["jt"]), "etime": int(end), "jt": car["jt"],
                         "avs": car["avs"], "tl": car["tl"], "pg": car["pg"],
                         "res": [car_picture(car, i, end) for i in range(2)],
                         "linfo": {"red": third, "blue": third, "green": third}})
    return ok(list=rows)


@route("luba_zjblk_carinfo")
def car_info(req):
    """The trip of the car obdid: its track (pg) and the pictures it took between start_time and
    end_time ("yyyy-MM-dd HH:mm:ss"), each with its time of day; ids are those pictures' ids."""
    car = next((c for c in store.table("car_tracks") if c["oid"] == req.get("obdid")), None)
    if car is None:
        return fail("车辆不存在")
    end = time.time() - 60 * car["ago"]
    shots = [car_picture(car, i, end) for i in range(len(car["pg"]) - 1)]
    shots = [dict(p, t=p["t"][11:]) for p in shots if str(req.get("start_time")) <= p["t"] <= str(req.get("end_time"))]
    if not shots:
        return fail("该时段没有图片")
    return ok(list=shots, pg=track(car), ids=[p["id"] for p in shots])


def track(car, step=200):
    """The trip's GPS fixes as a recorder logs them, "lat_lng_speed" about every step metres along
    the stored points."""
    points = [latlng(p.replace("_", ",")) for p in car["pg"]]
    fixes = []
    for a, b in zip(points, points[1:]):
        n = max(int(metres(a, b) // step), 1)
        fixes += [(a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n) for k in range(n)]
    return ["%.6f_%.6f_%d" % (lat, lng, car["avs"]) for lat, lng in fixes + points[-1:]]


@route("luba_zjblk_getuserphoto")
def user_photos(req):
    """The road friends' pictures within radius metres of location, nearest first."""
    rows = [p for p in store.table("pm_points") if p["rt"] == 1]
    return ok(list=[movie_view(p) for p in near(rows, latlng(req.get("location")), req.num("radius"), "gps")])


@route("roadpraise")
def praise(req):
    """A praise for a traffic picture or video (id), or for each of a car's pictures (ids)."""
    known = {p["id"] for p in store.table("pm_points")} | {"%s_%d" % (c["oid"], i) for c in store.table("car_tracks")
                                                           for i in range(len(c["pg"]) - 1)}
    ids = [str(i) for i in (req.params.get("ids") or [req.get("id")])]
    if not ids or any(i not in known for i in ids):
        return fail("路况不存在")
    for i in ids:
        store.add("road_praises", {"target": i, "userid": str(req.get("userid")), "time": store.now()})
    return ok(num=len([p for p in store.table("road_praises") if p["target"] == ids[0]]))


# ---------------------------------------------------------------- reports on the map

def report_view(r):
    view = {k: r.get(k) for k in ("id", "type", "sclass", "loc", "gps", "sr", "sm", "hp", "us", "wr")}
    view["time"] = int(time.time() - 60 * float(r.get("ago", 0))) if "at" not in r else r["at"]
    pic = r.get("pic") or ""
    view["u"] = pic if pic.startswith("http") else (store.file_url(pic) if pic else "")
    view["tu"] = view["u"]
    return view


def camera_view(c):
    return {"id": c["id"], "type": 7, "sclass": 2, "loc": c["loc"], "gps": c["g"], "sr": "", "sm": c["loc"],
            "time": int(time.time()), "u": c["mapurl"], "tu": c["tu"], "hp": 0, "us": 0, "wr": 0}


@route("lwfm01")
def map_index(req):
    """The reports and city cameras within radius metres of gps, nearest first."""
    me, radius = latlng(req.get("gps")), req.num("radius", default=20000)
    rows = [report_view(r) for r in store.table("traffic_reports")] + [camera_view(c) for c in store.table("city_cameras")]
    return ok(list=near(rows, me, radius, "gps"))


@route("lwfm02")
def latest_reporters(req):
    """The latest reports, newest first (their reporters head the scrolling line)."""
    rows = sorted((report_view(r) for r in store.table("traffic_reports")), key=lambda r: -r["time"])
    return ok(list=[{"sr": r["sr"], "loc": r["loc"], "type": r["type"]} for r in rows[:10]])


@route("lwfm03")
def new_report(req):
    """A road friend reports an accident (1), construction (2), jam (3), water (4) or closed road
    (5) at loc / gps, with an optional picture, on the same or the opposite side (way)."""
    kind = int(req.num("type"))
    if kind < 1 or kind > 6 or not latlng(req.get("gps")):
        return fail("上报信息不完整")
    pic = str(req.get("pic")).split("|")[0]
    store.table("traffic_reports").append({
        "id": "r%d" % store.new_id(), "type": kind, "sclass": 1, "loc": req.get("loc"), "gps": req.get("gps"),
        "sr": nick(req.get("userid")), "sm": "%s %s" % (req.get("way"), req.get("loc")), "at": int(time.time()),
        "hp": 0, "us": 0, "wr": 0, "pic": pic, "way": req.get("way"), "userid": req.get("userid")})
    return ok()


@route("lwfm06")
def judge_report(req):
    """A report marked useful (stat 1) or wrong (2, 3, 4); each user judges a report once."""
    for r in store.table("traffic_reports"):
        if str(r["id"]) == str(req.get("id")):
            judges = r.setdefault("judges", [])
            if req.get("userid") in judges:
                return fail("您已评价过")
            judges.append(req.get("userid"))
            r["us" if int(req.num("stat")) == 1 else "wr"] = r.get("us" if int(req.num("stat")) == 1 else "wr", 0) + 1
            return ok()
    return fail("路况信息不存在")


# ---------------------------------------------------------------- highways

def event_view(e):
    view = {k: e.get(k, "") for k in ("eid", "et", "rc", "rn", "pn", "dn", "t", "c", "g", "pn2", "adminType")}
    view["pt"] = store.ago(e.get("ago"))
    view["occurTime"] = store.ago(e.get("ago"))
    if "box" in e:
        view["box"] = dict(e["box"], pt=view["pt"], startTime=view["pt"])
    return view


def road_events(codes):
    return [event_view(e) for e in store.table("high_events") if not codes or e["rc"] in codes]


@route("luba_gslk_roadlist")
def high_roads(req):
    return ok(list=sorted(store.table("high_roads"), key=lambda r: r["order"]))


@route("luba_gslk_eventlist")
def high_events(req):
    """The events, toll stations and service areas of the roads in roadList (all when none)."""
    return ok(list=road_events(req.get("roadList", default=[])))


@route("lwzhgs01")
def high_index(req):
    """A province's highway events, which of the six map tools it shows (mod) and the provinces."""
    provs = store.table("high_provs")
    name = str(req.get("prov_name"))
    known = [p for p in provs if p["prov_name"].replace("高速", "") in name or name in p["prov_name"]]
    events = road_events([]) if (not name or known and known[0]["prov_id"] == 1) else []
    return ok(event=events, mod=[1, 1, 1, 1, 1, 1], prov=provs)


@route("luba_gslk_traffic")
def high_road_cameras(req):
    """The cameras of the roads in roadCode, each with the time of its latest picture."""
    codes = req.get("roadCode", default=[])
    return ok(list=[dict(c, t=store.ago(c["ago"])) for c in store.table("high_cameras") if not codes or c.get("rc") in codes])


@route("luba_gslk_stream_list")
def high_streams(req):
    """The live highway cameras, nearest to gps first: their stream (s) and latest picture (u)."""
    rows = near(store.table("high_cameras"), latlng(req.get("gps")), 0, "g")
    return ok(list=[{"id": c["cid"], "rc": c.get("rc"), "g": c["g"], "url": c["s"], "tu": c["tu"], "cn": c.get("cn"),
                     "fg": "", "mapurl": c["u"], "channelID": "", "v": "0", "show_home": 1} for c in rows])


@route("lwzhgs04")
def high_live_roads(req):
    """The highways with live cameras and how many each has."""
    counts = {}
    for c in store.table("high_cameras"):
        key = (c.get("rc"), c.get("rn"))
        counts[key] = counts.get(key, 0) + 1
    return ok(list=[{"hc_code": k[0], "hc_name": k[1], "cam_num": n} for k, n in counts.items()])


@route("luba_gslk_stat")
def high_stat(req):
    """A road's event counts by kind and its start, end and middle points."""
    code = req.get("rc")
    road = next((r for r in store.table("high_roads") if r["code"] == code), None)
    if road is None:
        return fail("道路不存在")
    events = [e for e in store.table("high_events") if e["rc"] == code]
    count = lambda word: len([e for e in events if word in e["et"]])
    return ok(startGps=road["startGps"], endGps=road["endGps"], midGps=road["midGps"], jtsg=count("交通事故"),
              jtgz=count("交通管制"), dlqz=count("道路清障"), yhsg=count("养护施工"), dlyd=count("道路拥堵"))


@route("luba_gslk_eventdetail")
def high_event_detail(req):
    """A toll station's camera picture, place and the other stations of its road."""
    e = next((x for x in store.table("high_events") if x["eid"] == req.get("eventid")), None)
    if e is None:
        return fail("事件不存在")
    others = [x for x in store.table("high_events") if x["rc"] == e["rc"] and x["eid"] != e["eid"] and "收费站" in x["et"]]
    return ok(stName=e["t"], location=e["rn"] + e["t"], gps=e["g"], pileNo=e["pn"],
              url=store.file_url("station_%s.jpg" % e["eid"]), turl=store.file_url("station_%s_s.jpg" % e["eid"]),
              stlist=[{"stid": x["eid"], "name": x["t"], "gps": x["g"], "pipeno": x["pn"], "roadCode": x["rc"],
                       "roadName": x["rn"], "adminType": x.get("adminType", "")} for x in others])


@route("luba_gslk_servicehotline")
def police_hotline(req):
    """The police hotline of the road section nearest to gps (within 20 km), or none."""
    rows = near(store.table("hotlines"), latlng(req.get("gps")), 20000, "g")
    if not rows:
        return fail("您不在高速公路上")
    h = rows[0]
    return ok(**{k: h[k] for k in ("roadCode", "roadName", "attachName", "hotline", "startPileNo", "endPileNo")})


def fences_near(lat, lng, km=50):
    """The highway voice-reminder fences within km of a point, as HighSpeedGeoFenceEntity reads them
    (lnglat is "lng,lat", scope in metres)."""
    rows = []
    for f in store.table("geofences"):
        f_lng, f_lat = f["lnglat"].split(",")
        if store.distance(lat, lng, f_lat, f_lng) <= km * 1000:
            rows.append({k: f[k] for k in ("code", "lnglat", "scope", "direction")})
    return rows


@route("ib_info_content_request_1_0.do")
def fence_content(req):
    """What the voice reminder of fence code says: rc 0 with the content, 1 when there is no such fence."""
    f = next((x for x in store.table("geofences") if x["code"] == str(req.get("code"))), None)
    return {"rc": "1", "content": ""} if f is None else {"rc": "0", "content": f["content"]}


@route("hsnotice")
def high_notice(req):
    notices = store.table("high_notice")
    if not notices:
        return {"rc": "1", "des": "暂无提示"}
    return {"rc": "0", "des": "", "msg": notices[0]}

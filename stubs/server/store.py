"""Request parsing and the in-memory data the backend stand-in keeps (seeded from data/*.json)."""
import cgi
import io
import json
import math
import os
import threading
import time
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = 18080
LOCK = threading.RLock()
DATA = {}      # table name -> list of dicts
UPLOADS = {}   # file name -> (bytes, content type)
_next_id = [1000]


def _seed():
    folder = os.path.join(HERE, "data")
    for name in sorted(os.listdir(folder)):
        if name.endswith(".json"):
            with open(os.path.join(folder, name), encoding="utf-8") as f:
                for table, rows in json.load(f).items():
                    DATA.setdefault(table, []).extend(rows)


_seed()


class Request:
    """What a handler reads: url, path, endpoint (last path segment), params (query, form or JSON
    body merged; a JSON array body is under "_list"), files (multipart uploads, name -> bytes),
    raw body and headers."""

    def __init__(self, h):
        target = h.path
        parts = urllib.parse.urlsplit(target)
        self.host = parts.netloc or h.headers.get("Host", "")
        self.url = target
        self.path = parts.path or "/"
        segs = [s for s in self.path.split("/") if s]
        self.endpoint = segs[-1] if segs else ""
        self.headers = h.headers
        self.params = {k: v[-1] for k, v in urllib.parse.parse_qs(parts.query, keep_blank_values=True).items()}
        self.files = {}
        self.filenames = {}   # a file part's name -> the file name the app sent with it
        length = int(h.headers.get("Content-Length") or 0)
        self.body = h.rfile.read(length) if length else b""
        kind = h.headers.get("Content-Type", "")
        if self.body:
            text = self.body.decode("utf-8", "replace").strip()
            if kind.startswith("multipart/"):
                self._multipart(kind)
            elif text[:1] in ("{", "["):
                self._json(text)
            elif "x-www-form-urlencoded" in kind:
                self.params.update({k: v[-1] for k, v in urllib.parse.parse_qs(self.body.decode("utf-8", "replace"), keep_blank_values=True).items()})
            else:
                self._json(self.body.decode("utf-8", "replace"))

    def _json(self, text):
        try:
            value = json.loads(text)
        except ValueError:
            self.params.setdefault("_text", text)
            return
        if isinstance(value, dict):
            self.params.update(value)
        else:
            self.params["_list"] = value

    def _multipart(self, kind):
        env = {"REQUEST_METHOD": "POST", "CONTENT_TYPE": kind, "CONTENT_LENGTH": str(len(self.body))}
        form = cgi.FieldStorage(fp=io.BytesIO(self.body), environ=env, keep_blank_values=True)
        for i, item in enumerate(form.list or []):
            if item.filename is not None or item.name is None:
                self.files[item.name or "file%d" % i] = item.value if isinstance(item.value, bytes) else item.value.encode()
                self.filenames[item.name or "file%d" % i] = item.filename or ""
            elif item.type and "json" in item.type:
                self._json(item.value if isinstance(item.value, str) else item.value.decode("utf-8", "replace"))
            else:
                self.params[item.name] = item.value

    def get(self, *names, default=""):
        """The first of the given parameter names that was sent."""
        for n in names:
            if n in self.params and self.params[n] not in (None, ""):
                return self.params[n]
        return default

    def num(self, *names, default=0.0):
        try:
            return float(self.get(*names, default=default))
        except (TypeError, ValueError):
            return default


def routes():
    """A module's endpoint table and its @route(name, ...) decorator, which puts a handler in it."""
    table = {}

    def route(*names):
        def put(fn):
            for n in names:
                table[n] = fn
            return fn
        return put
    return table, route


def new_id():
    with LOCK:
        _next_id[0] += 1
        return _next_id[0]


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def ago(minutes, fmt="%Y-%m-%d %H:%M:%S"):
    """The time the given minutes ago, as the app parses it (fmt)."""
    return time.strftime(fmt, time.localtime(time.time() - 60 * float(minutes or 0)))


def table(name):
    with LOCK:
        return DATA.setdefault(name, [])


def add(name, row):
    with LOCK:
        row.setdefault("id", new_id())
        DATA.setdefault(name, []).insert(0, row)
        return row


def page(rows, req, size_names=("pagesize", "page_size", "size", "pageSize", "num"), page_names=("page", "pageno", "page_no", "pageNo", "p")):
    """One page of rows, as asked by the request's page and size parameters (page counts from 1;
    a page of 0 is the first too)."""
    size = int(req.num(*size_names, default=20) or 20)
    p = int(req.num(*page_names, default=1))
    start = max(p - 1, 0) * size
    return rows[start:start + size]


def distance(lat1, lng1, lat2, lng2):
    """Metres between two points on the earth."""
    r = 6371000.0
    p1, p2 = math.radians(float(lat1)), math.radians(float(lat2))
    dp, dl = p2 - p1, math.radians(float(lng2) - float(lng1))
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def file_url(name):
    """The URL through which the app fetches a served file (any host: the proxy brings it here)."""
    return "http://files.example/files/" + name


def save_upload(data, suffix=".bin"):
    name = "up%d%s" % (new_id(), suffix)
    with LOCK:
        UPLOADS[name] = (data, "application/octet-stream")
    return file_url(name)


def file_bytes(name):
    """A served file: an upload, or a plain one made on demand (a PNG square, a silent WAV)."""
    if name in UPLOADS:
        return UPLOADS[name]
    if name.endswith(".png") or name.endswith(".jpg"):
        return _png(name), "image/png"
    if name.endswith(".mp3") or name.endswith(".wav") or name.endswith(".amr") or name.endswith(".aac"):
        return _wav(_seconds(file_url(name))), "audio/wav"
    return None, "text/plain"


LENGTHS = ("ttl", "length", "len", "alen", "clen")   # the fields in which rows give a sound's seconds


def _seconds(url):
    """The length the data gives to the sound at url: the first row naming it with a length, else 30 s."""
    with LOCK:
        for rows in DATA.values():
            for row in rows:
                if isinstance(row, dict) and url in row.values():
                    for key in LENGTHS:
                        if str(row.get(key, "")).isdigit() and int(row[key]) > 0:
                            return int(row[key])
    return 30


def _png(name):
    import struct, zlib
    w = h = 64
    c = zlib.crc32(name.encode()) & 0xFFFFFF
    rgb = bytes(((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF))
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def _wav(secs):
    """A silent WAV (8 kHz, 8-bit mono) of secs seconds."""
    import struct
    rate = 8000
    samples = b"\x80" * (rate * secs)
    return b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + \
        b"data" + struct.pack("<I", len(samples)) + samples

#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, on 127.0.0.1, answered from data.json:
the portal (pairing, licence check that always refuses, profiles, favourites, progress, updates,
error reports), the IPTV panel (player_api.php, XMLTV guide, media) and TMDB search.
Media answers for every live, movie and episode id in data.json; a live stream marked "offline": true gets 404.
Prints "PORT <n>" once it listens. Run: python3 standin.py [--port N]
"""
import argparse, base64, io, json, math, os, random, string, struct, sys, threading, time, zipfile, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
# A category long enough for two pages of the Movies list.
DATA["vod"]["categories"].append({"category_id": "12", "category_name": "Documentaries"})
DATA["vod"]["streams"] += [{"stream_id": 3100 + i, "name": "EN | Documentary %d" % i, "category_id": "12",
                            "container_extension": "mp4", "stream_type": "movie"} for i in range(1, 56)]
LOCK = threading.Lock()
STATE = {"sessions": {}, "favorites": {}, "progress": {}, "logs": [], "licence_checks": 0}


def wav_tone(seconds=1.0, rate=8000):
    samples = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(int(seconds * rate)))
    return b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) + b"data" + struct.pack("<I", len(samples)) + samples


def png(rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * 32 for _ in range(48))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 48, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def apk():
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w") as z:
        z.writestr("AndroidManifest.xml", b"\x03\x00\x08\x00" + os.urandom(64))
        z.writestr("classes.dex", os.urandom(300_000))
    return out.getvalue()


# Ten seconds of tone: a played title passes the player's 3 s threshold for saving progress.
MEDIA, APK = wav_tone(10.0), apk()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def base(self):
        return "http://127.0.0.1:%d" % self.server.server_port

    def send(self, code, body, ctype="application/json", chunked=False):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        if chunked:
            self.send_header("Transfer-Encoding", "chunked")
            self.end_headers()
            for i in range(0, len(body), 65536):
                part = body[i:i + 65536]
                self.wfile.write(b"%x\r\n%s\r\n" % (len(part), part))
            self.wfile.write(b"0\r\n\r\n")
            return
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        try:
            return json.loads(raw or b"{}")
        except ValueError:
            return {}

    def config_for(self, profile):
        return {"profileName": profile["name"], "serverUrl": self.base(), "username": profile["username"],
                "password": profile["password"], "epgUrl": self.base() + "/xmltv.php", "streamFormat": "",
                "startupFilter": profile.get("startupFilter", ""), "appToken": DATA["token"],
                "licenseUrl": self.base() + "/api/device/check", "profileId": profile["id"]}

    # --- portal -------------------------------------------------------------------------------
    def do_POST(self):
        path, body = urlparse(self.path).path, self.body()
        with LOCK:
            if path == "/api/pairing/sessions":
                code = "".join(random.choice(string.ascii_uppercase + string.digits) for _ in range(6))
                STATE["sessions"][code] = None
                return self.send(200, {"code": code, "expiresAt": "2099-01-01T00:00:00Z"})
            if path.startswith("/api/pairing/sessions/") and path.endswith("/complete"):
                code = path.split("/")[4]
                if code not in STATE["sessions"]:
                    return self.send(404, {"ok": False})
                STATE["sessions"][code] = body.get("config") or self.config_for(DATA["profiles"][0])
                return self.send(200, {"ok": True})
            if path == "/api/device/check":
                STATE["licence_checks"] += 1
                return self.send(200, {"message": "This device has no active licence."})
            if body.get("token") != DATA["token"] and path != "/api/app/log":
                return self.send(401, {"ok": False})
            if path == "/api/pairing/profiles/list":
                return self.send(200, {"ok": True, "profiles": [dict(p, serverUrl=self.base()) for p in DATA["profiles"]]})
            if path == "/api/pairing/config":
                profile = next((p for p in DATA["profiles"] if p["id"] == body.get("profileId")), None)
                return self.send(200, {"ok": profile is not None, "config": profile and self.config_for(profile)})
            if path == "/api/favorites/toggle":
                items = STATE["favorites"].setdefault((body.get("profileId"), body.get("listId")), [])
                sid = body.get("streamId")
                items.remove(sid) if sid in items else items.append(sid)
                return self.send(200, items)
            if path == "/api/pairing/vod/progress":
                stored = STATE["progress"].setdefault(body.get("profileId"), {})
                for entry in body.get("progress") or []:
                    if entry.get("updatedAt", "") >= stored.get(entry.get("key"), {}).get("updatedAt", ""):
                        stored[entry["key"]] = entry
                return self.send(200, {"ok": True, "clearedAt": "", "progress": list(stored.values())})
            if path == "/api/app/log":
                STATE["logs"].append(body)
                if self.server.log_file:
                    with open(self.server.log_file, "a", encoding="utf-8") as f:
                        f.write(json.dumps(body) + "\n")
                return self.send(200, {"ok": True})
        self.send(404, {"ok": False})

    def do_GET(self):
        url = urlparse(self.path)
        path, q = url.path, {k: v[0] for k, v in parse_qs(url.query).items()}
        with LOCK:
            if path.startswith("/api/pairing/sessions/") and path.endswith("/config"):
                config = STATE["sessions"].get(path.split("/")[4])
                return self.send(200, {"status": "ready", "config": config} if config else {"status": "pending"})
            if path == "/api/app/latest":
                return self.send(200, DATA["latest"])
            if path == "/api/app/log":
                return self.send(200, STATE["logs"])
            if path.startswith("/api/favorites/lists"):
                if q.get("token") != DATA["token"]:
                    return self.send(401, [])
                parts = path.split("/")
                if len(parts) == 6 and parts[5] == "items":
                    return self.send(200, STATE["favorites"].get((int(q.get("profileId", 0)), int(parts[4])), []))
                return self.send(200, DATA["favoriteLists"])
        if path == "/files/app.apk":
            return self.send(200, APK, "application/vnd.android.package-archive", chunked="chunked" in q)
        if path == "/player_api.php":
            return self.panel(q)
        if path == "/xmltv.php":
            return self.send(200, self.xmltv(), "application/xml")
        if path.split("/")[1:2] in (["live"], ["movie"], ["series"]):
            parts = path.split("/")
            known = {str(s["stream_id"]) for u in DATA["live"].values() for s in u["streams"] if not s.get("offline")} | \
                {str(s["stream_id"]) for s in DATA["vod"]["streams"]} | \
                {str(e["id"]) for i in DATA["series"]["info"].values() for season in i["episodes"].values() for e in season}
            sid = parts[-1].split(".")[0] if len(parts) == 5 else ""
            if DATA["users"].get(parts[2] if len(parts) > 2 else "") != (parts[3] if len(parts) > 3 else None) or sid not in known:
                return self.send(404, b"not found", "text/plain")
            return self.send(200, MEDIA, "audio/wav")
        if path.startswith("/tmdb/3/search/"):
            if q.get("api_key") != DATA["tmdb"]["apiKey"]:
                return self.send(401, {"status_message": "Invalid API key"})
            kind, query = path.rsplit("/", 1)[1], q.get("query", "").lower()
            hits = [r for r in DATA["tmdb"].get(kind, []) if query and query in (r.get("title") or r.get("name")).lower()]
            return self.send(200, {"results": hits})
        if path.startswith("/tmdb/img/"):
            return self.send(200, png((0xE8, 0x79, 0xF9)), "image/png")
        self.send(404, b"not found", "text/plain")

    # --- IPTV panel --------------------------------------------------------------------------
    def panel(self, q):
        user = q.get("username", "")
        if DATA["users"].get(user) != q.get("password"):
            return self.send(200, {"user_info": {"auth": 0}})
        live, action, cat = DATA["live"].get(user, {"categories": [], "streams": []}), q.get("action"), q.get("category_id")
        pick = lambda items: [i for i in items if cat in (None, "", str(i.get("category_id")))]
        if action == "get_live_categories":
            return self.send(200, live["categories"])
        if action == "get_live_streams":
            return self.send(200, [dict(s, stream_type="live") for s in pick(live["streams"])])
        if action == "get_short_epg":
            now = int(time.time()) // 3600 * 3600
            titles = DATA["shortEpg"].get(q.get("stream_id"), [])[: int(q.get("limit", 12))]
            b64 = lambda s: base64.b64encode(s.encode()).decode()
            return self.send(200, {"epg_listings": [
                {"title": b64(t), "description": b64(t + " (description)"), "start_timestamp": str(now + (i - 1) * 3600),
                 "stop_timestamp": str(now + i * 3600)} for i, t in enumerate(titles)]})
        if action == "get_vod_categories":
            return self.send(200, DATA["vod"]["categories"])
        if action == "get_vod_streams":
            return self.send(200, pick(DATA["vod"]["streams"]))
        if action == "get_vod_info":
            return self.send(200, {"info": DATA["vod"]["info"].get(q.get("vod_id"), {})})
        if action == "get_series_categories":
            return self.send(200, DATA["series"]["categories"])
        if action == "get_series":
            return self.send(200, pick(DATA["series"]["list"]))
        if action == "get_series_info":
            return self.send(200, DATA["series"]["info"].get(q.get("series_id"), {"info": {}, "episodes": {}}))
        self.send(200, [])

    def xmltv(self):
        now = int(time.time()) // 3600 * 3600
        fmt = lambda t: time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(t))
        out = ['<?xml version="1.0" encoding="UTF-8"?><tv>']
        for cid, name in DATA["xmltv"]["channels"].items():
            out.append('<channel id="%s"><display-name>%s</display-name></channel>' % (cid, name))
        for cid, titles in DATA["xmltv"]["titles"].items():
            for i, t in enumerate(titles):
                out.append('<programme start="%s" stop="%s" channel="%s"><title>%s</title><desc>%s today</desc></programme>'
                           % (fmt(now + (i - 1) * 3600), fmt(now + i * 3600), cid, t, t))
        out.append("</tv>")
        return "".join(out).encode()


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--log-file", default="")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.log_file = args.log_file
    print("PORT %d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for the retired Google AJAX Search API that GoogleActivity queries.

GET /ajax/services/search/<images|video|news|web>?q=...&start=N&rsz=M answers
{"responseData": {"results": [...]}}: the items of that kind in data.json (beside this file)
that match q's words (split on "+" and spaces, case-insensitive), those matching more words
first, then the slice of rsz items from start. Images, thumbnails and the pages that results
link to are served here too, under the host and port the request came to.

Usage: python3 stubs/search/server.py PORT
"""
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
KINDS = {"images": "image", "video": "video", "news": "news", "web": "web"}


def png(width, height, seed):
    """A solid PNG whose colour follows the seed, so different items look different."""
    rgb = bytes(((seed * 67) % 200 + 30, (seed * 131) % 200 + 30, (seed * 29) % 200 + 30))
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def result(kind, index, item, base, words):
    name = "%s-%d" % (kind, index)
    plain = item["title"]
    page = base + "/pages/" + name
    if kind == "image":
        return {"url": base + "/images/%s.png" % name, "tbUrl": base + "/thumbs/%s.png" % name,
                "titleNoFormatting": plain}
    if kind == "video":
        return {"title": plain, "tbUrl": base + "/thumbs/%s.png" % name,
                "playUrl": page + "?autoplay=1&feature=search"}
    bold = re.sub(r"(?i)\b(%s)\b" % "|".join(map(re.escape, words)), r"<b>\1</b>", plain) if words else plain
    out = {"title": bold, "titleNoFormatting": plain, "content": item["content"], "url": page}
    if kind == "web":
        out["visibleUrl"] = base.split("//", 1)[1]
        return out
    for key in ("location", "publisher", "publishedDate"):
        out[key] = item[key]
    if item.get("image"):
        out["image"] = {"tbUrl": base + "/thumbs/%s.png" % name}
    out["signedRedirectUrl"] = base + "/redirect/" + name
    return out


def search(kind, query, base):
    words = [w.lower() for w in re.split(r"[+ ]+", query.get("q", [""])[0]) if w]
    scored = []
    for index, item in enumerate(DATA[kind]):
        text = (item["title"] + " " + item.get("content", "")).lower()
        score = sum(1 for w in words if re.search(r"\b%s\b" % re.escape(w), text))
        if score:
            scored.append((-score, index, item))
    scored.sort(key=lambda s: s[:2])
    start = int(query.get("start", ["0"])[0])
    size = int(query.get("rsz", ["4"])[0])
    return [result(kind, index, item, base, words) for _, index, item in scored[start:start + size]]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        base = "http://" + self.headers.get("Host", "localhost")
        parts = url.path.strip("/").split("/")
        if url.path.startswith("/ajax/services/search/") and parts[-1] in KINDS:
            results = search(KINDS[parts[-1]], parse_qs(url.query), base)
            self.send(200, "application/json", json.dumps({"responseData": {"results": results}}).encode())
        elif len(parts) == 2 and parts[0] in ("images", "thumbs") and parts[1].endswith(".png"):
            seed = sum(parts[1].encode())
            self.send(200, "image/png", png(64, 48, seed) if parts[0] == "images" else png(16, 12, seed))
        elif len(parts) == 2 and parts[0] == "redirect":
            self.send_response(302)
            self.send_header("Location", base + "/pages/" + parts[1])
            self.end_headers()
        elif len(parts) == 2 and parts[0] == "pages" and re.fullmatch(r"(image|video|news|web)-\d+", parts[1]):
            kind, index = parts[1].rsplit("-", 1)
            item = DATA[kind][int(index)] if int(index) < len(DATA[kind]) else {"title": parts[1]}
            body = "<html><body><h1>%s</h1><p>%s</p></body></html>" % (item["title"], item.get("content", ""))
            self.send(200, "text/html", body.encode())
        else:
            self.send(404, "text/plain", b"not found")

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()

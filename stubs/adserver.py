#!/usr/bin/env python3
"""A plain stand-in for the ad server that the library talks to; the real server can't be had.

It serves the data file given to it, read anew for each request:
    {"slots": {"<slot id>": {<the slot's answer: sid, psid, app_key, module, layoutType,
                              landing_size, displayType, resType, eid, refpid,
                              promoters: [{id, url, title, description, ad_words, price,
                                           promoterPrice, sell, icon, img}]}}},
     "wake": {"valid_duration": "<ms>", "rules": [{url_pattern, start_time, end_time,
                                                   min_version}]}}
    GET  /slot?id=ID    the slot's answer; an icon or img that is a file name becomes the url of
                        that file on this server
    GET  /wake/config   the wake config
    GET  /images/NAME   a file of the images folder (default: "images" beside the data file)
    POST /report/...    an impression or stat report, appended to the record file as one JSON
                        line {"path": ..., "body": ...}

Start: python3 stubs/adserver.py DATA.json [--port 8765] [--images DIR] [--record FILE]
It prints "listening on http://127.0.0.1:PORT" once it serves (--port 0 takes a free port).
"""
import argparse
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

args = None
record_lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, content_type="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        with open(args.data, encoding="utf-8") as f:
            data = json.load(f)
        if url.path == "/slot":
            slot = data.get("slots", {}).get(parse_qs(url.query).get("id", [""])[0])
            if slot is None:
                return self.answer(404, b"{}")
            for promoter in slot.get("promoters", []):
                for field in ("icon", "img"):
                    name = promoter.get(field, "")
                    if name and "://" not in name:
                        promoter[field] = "http://%s/images/%s" % (self.headers["Host"], name)
            return self.answer(200, json.dumps(slot).encode())
        if url.path == "/wake/config" and "wake" in data:
            return self.answer(200, json.dumps(data["wake"]).encode())
        if url.path.startswith("/images/"):
            path = os.path.join(args.images, os.path.basename(url.path))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.answer(200, f.read(), "image/png")
        self.answer(404, b"{}")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if not self.path.startswith("/report/"):
            return self.answer(404, b"{}")
        with record_lock, open(args.record, "a", encoding="utf-8") as f:
            f.write(json.dumps({"path": self.path, "body": json.loads(body or b"{}")}) + "\n")
        self.answer(200, b"{}")

    def log_message(self, format, *values):
        pass


def main():
    global args
    parser = argparse.ArgumentParser(description="A stand-in for the ad server.")
    parser.add_argument("data")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--images")
    parser.add_argument("--record", default="adserver-record.jsonl")
    args = parser.parse_args()
    if args.images is None:
        args.images = os.path.join(os.path.dirname(os.path.abspath(args.data)), "images")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

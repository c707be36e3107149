#!/usr/bin/env python3
"""Stand-in for Facebook's Graph API, for running the app and its tests on this machine.

It is not Facebook's service: it keeps users, posts, likes and comments in memory, loaded at
start from a JSON seed file (see seed.json beside it), and answers the calls that the app makes:

  GET  /me                      the user of the access token
  GET  /me/home                 all posts, newest first, paged by "after" (paging.next)
  POST /me/feed                 message: a new post by the user; answers its id
  GET  /{post}                  one post
  POST, DELETE /{post}/likes    adds or removes the user's like
  GET  /{post}/comments         comments, oldest first, paged by "after" (paging.cursors.after)
  POST /{post}/comments         message: a new comment by the user; answers its id
  GET  /{user}/picture          the user's picture (a PNG, no token needed)

Posts with a picture point it at a second, plain HTTP port (/pictures/...). Errors come in the
Graph API's shape, {"error": {"message", "type", "code"}}, with a 4xx status. The app keeps
calling https://graph.facebook.com: the test JVM's hosts file (stubs/hosts) points that name here.

  python3 stubs/graph_stub.py --seed stubs/seed.json --cert CERT.pem --key KEY.pem
"""
import argparse
import gzip
import json
import re
import ssl
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit


class GraphError(Exception):
    def __init__(self, status, message, code=100, kind="GraphMethodException"):
        super().__init__(message)
        self.status, self.message, self.code, self.kind = status, message, code, kind


def png(width, height, rgb):
    """A solid-colour PNG image."""
    row = b"\0" + bytes(rgb) * width
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def colour_of(name):
    h = zlib.crc32(name.encode())
    return (h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF)


def graph_time(seconds):
    return time.strftime("%Y-%m-%dT%H:%M:%S+0000", time.gmtime(seconds))


class Graph:
    """The users, posts, likes and comments, and the calls on them."""

    def __init__(self, seed, picture_base):
        self.lock = threading.Lock()
        self.picture_base = picture_base
        self.page_size = seed.get("page_size", 25)
        self.comments_page_size = seed.get("comments_page_size", 25)
        self.users = {u["id"]: u for u in seed["users"]}
        self.tokens = {u["token"]: u["id"] for u in seed["users"] if "token" in u}
        self.posts = {}
        self.counter = 0
        now = time.time()
        for p in seed["posts"]:
            post = dict(p)
            post["created"] = now - 60 * p.get("age_minutes", 0)
            post["likes"] = list(p.get("likes", []))
            post["comments"] = [self.new_comment(post["id"], c["from"], c["message"],
                                                 now - 60 * c.get("age_minutes", 0))
                                for c in p.get("comments", [])]
            self.posts[post["id"]] = post

    def next_id(self, prefix):
        self.counter += 1
        return "%s_%d" % (prefix, 1000 + self.counter)

    def new_comment(self, post_id, user_id, message, created):
        return {"id": self.next_id(post_id), "from": user_id, "message": message, "created": created}

    def user_of(self, params):
        token = params.get("access_token")
        if not token:
            raise GraphError(400, "An active access token must be used to query information about the current user.", 2500, "OAuthException")
        if token not in self.tokens:
            raise GraphError(400, "Invalid OAuth access token.", 190, "OAuthException")
        return self.tokens[token]

    def post(self, post_id):
        if post_id not in self.posts:
            raise GraphError(404, "Unsupported get request. Object with ID '%s' does not exist" % post_id)
        return self.posts[post_id]

    @staticmethod
    def message_of(params):
        message = params.get("message", "").strip()
        if not message:
            raise GraphError(400, "(#100) Missing message or attachment")
        return message

    def person(self, user_id):
        return {"id": user_id, "name": self.users[user_id]["name"]}

    def comment_json(self, c):
        return {"id": c["id"], "from": self.person(c["from"]), "message": c["message"],
                "created_time": graph_time(c["created"]), "like_count": 0}

    def comments_page(self, post, after, embedded):
        comments = post["comments"]
        start = 0
        if after:
            ids = [c["id"] for c in comments]
            start = ids.index(after) + 1 if after in ids else len(comments)
        page = comments[start:start + self.comments_page_size]
        body = {"data": [self.comment_json(c) for c in page]}
        if page or embedded:
            body["paging"] = {"cursors": {"before": page[0]["id"] if page else "",
                                          "after": page[-1]["id"] if page else ""}}
        return body

    def post_json(self, post):
        body = {"id": post["id"], "from": self.person(post["from"]), "created_time": graph_time(post["created"]),
                "type": post.get("type", "status")}
        for key in ("message", "status_type", "name", "caption", "description", "link", "object_id"):
            if key in post:
                body[key] = post[key]
        if post.get("to"):
            body["to"] = {"data": [self.person(u) for u in post["to"]]}
        if post.get("picture"):
            body["picture"] = "%s/pictures/%s_s.jpg" % (self.picture_base, post["id"])
        if post.get("application"):
            body["application"] = {"name": post["application"], "id": "app_" + post["application"].lower()}
        body["likes"] = {"data": [self.person(u) for u in post["likes"]],
                         "summary": {"total_count": len(post["likes"])}}
        body["comments"] = self.comments_page(post, None, True)
        body["comments"]["summary"] = {"total_count": len(post["comments"])}
        return body

    def handle(self, method, path, params, request_url):
        """Answers one call: (status, JSON value)."""
        with self.lock:
            parts = [p for p in path.split("/") if p]
            if parts and re.fullmatch(r"v\d+\.\d+", parts[0]):
                parts = parts[1:]
            if method == "GET" and parts == ["me"]:
                return self.person(self.user_of(params))
            if method == "GET" and parts == ["me", "home"]:
                self.user_of(params)
                return self.home(params, request_url)
            if method == "POST" and parts == ["me", "feed"]:
                user = self.user_of(params)
                post = {"id": self.next_id(user), "from": user, "message": self.message_of(params),
                        "type": "status", "status_type": "mobile_status_update", "created": time.time(),
                        "likes": [], "comments": []}
                self.posts[post["id"]] = post
                return {"id": post["id"]}
            if len(parts) == 1 and method == "GET":
                self.user_of(params)
                return self.post_json(self.post(parts[0]))
            if len(parts) == 2 and parts[1] == "likes" and method in ("POST", "DELETE"):
                user = self.user_of(params)
                likes = self.post(parts[0])["likes"]
                if method == "POST" and user not in likes:
                    likes.append(user)
                elif method == "DELETE":
                    if user not in likes:
                        raise GraphError(400, "(#100) The user has not liked this object")
                    likes.remove(user)
                return True
            if len(parts) == 2 and parts[1] == "comments":
                user = self.user_of(params)
                post = self.post(parts[0])
                if method == "GET":
                    return self.comments_page(post, params.get("after"), False)
                if method == "POST":
                    comment = self.new_comment(post["id"], user, self.message_of(params), time.time())
                    post["comments"].append(comment)
                    return {"id": comment["id"]}
            raise GraphError(400, "Unsupported %s request." % method)

    def home(self, params, request_url):
        posts = sorted(self.posts.values(), key=lambda p: (p["created"], p["id"]), reverse=True)
        limit = int(params.get("limit", self.page_size))
        start = 0
        if params.get("after"):
            ids = [p["id"] for p in posts]
            start = ids.index(params["after"]) + 1 if params["after"] in ids else len(posts)
        page = posts[start:start + limit]
        body = {"data": [self.post_json(p) for p in page]}
        if page:
            query = dict(params, after=page[-1]["id"], limit=str(limit))
            body["paging"] = {"next": "%s?%s" % (request_url, urlencode(query))}
        return body


def handler_for(graph):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"

        def answer(self, status, body, content_type="application/json"):
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def params(self):
            params = dict(parse_qsl(urlsplit(self.path).query, keep_blank_values=True))
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length) if length else b""
            if self.headers.get("Content-Encoding") == "gzip":
                body = gzip.decompress(body)
            if body and "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
                params.update(parse_qsl(body.decode(), keep_blank_values=True))
            return params

        def serve(self, method):
            url = urlsplit(self.path)
            params = self.params()
            picture = re.fullmatch(r"/pictures/(.+)_[sn]\.jpg", url.path) or re.fullmatch(r"(?:/v\d+\.\d+)?/+([^/]+)/picture", url.path)
            if method == "GET" and picture:
                size = min(int(params.get("width", 96)), 400), min(int(params.get("height", 96)), 400)
                return self.answer(200, png(size[0], size[1], colour_of(picture.group(1))), "image/png")
            try:
                result = graph.handle(method, url.path, params, "https://%s%s" % (self.headers.get("Host", "graph.facebook.com"), url.path))
                self.answer(200, json.dumps(result).encode())
            except GraphError as e:
                error = {"error": {"message": e.message, "type": e.kind, "code": e.code}}
                self.answer(e.status, json.dumps(error).encode())

        def do_GET(self):
            self.serve("GET")

        def do_POST(self):
            self.serve("POST")

        def do_DELETE(self):
            self.serve("DELETE")

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--seed", required=True)
    parser.add_argument("--cert", required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--picture-port", type=int, default=8090)
    args = parser.parse_args()
    with open(args.seed) as f:
        graph = Graph(json.load(f), "http://localhost:%d" % args.picture_port)
    handler = handler_for(graph)
    pictures = ThreadingHTTPServer((args.host, args.picture_port), handler)
    threading.Thread(target=pictures.serve_forever, daemon=True).start()
    secure = ThreadingHTTPServer((args.host, args.port), handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    print("graph stub ready", flush=True)
    secure.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for the club backend, which can't be had here. It answers the requests the app sends
to the *.example hosts from data.json beside it, keeping what the app posts (presence, results,
tokens, chat) in memory; and, for Facebook sign-in, the Graph "me" request (graph_me) for the
Facebook accounts in data.json. Usage: server.py DIR (DIR holds cert.pem and key.pem; see start.sh)."""
import base64, html, json, os, ssl, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
LOCK = threading.Lock()
PRESENCE = {}   # (booking, member card) -> last status
RESULTS = []    # exam results as the app sent them
TOKENS = {}     # member card -> {device: token}
TERMS = set()   # member cards that approved the terms
for room in DATA["chat_rooms"]:
    for n, m in enumerate(room["messages"], 1):
        m.update(id=n, is_removed=0)


def member(card, security=None):
    for m in DATA["members"]:
        if m["card"] == str(card) and (security is None or m["security"] == str(security)):
            return m
    return None


def company(cid):
    return next((c for c in DATA["companies"] if c["id"] == cid), None)


def social_member(p):
    for m in DATA["members"]:
        if {"from": p.get("social_from"), "id": p.get("social_member_id")} in m["social"]:
            return m
    return None


def login_answer(m, extra=False):
    if m is None:
        return {"apiMsg": "unknown member", "apiNum": "-3"}
    if not m["active"]:
        return {"apiMsg": "inactive member", "apiNum": "-7" if extra else "-4"}
    answer = {"apiMsg": "ok", "apiNum": m["card"]}
    if extra:
        answer.update(apiSec=m["security"], memberID=m["card"], memberSec=m["security"])
    return answer


def app_login(p):
    return login_answer(member(p.get("member_id"), p.get("sn")))


def app_categories(p):
    m = member(p.get("member_id"), p.get("sn"))
    if m is None:
        return 403, {"apiMsg": "unknown member", "apiNum": "-3"}
    return {"id": m["card"], "company_id": m["company"], "active": "1" if m["active"] else "0",
            "register_approved": m["register_approved"], "categories": m["categories"]}


def app_social_login(p):
    m = social_member(p)
    if m and company(m["company"])["app"] != p.get("app_name"):
        m = None
    return login_answer(m, extra=True)


def app_phone_login(p):
    m = social_member(p)
    if m is None and p.get("mobile"):
        m = next((x for x in DATA["members"] if x["mobile"] == p["mobile"]), None)
        if m is not None:
            m["social"].append({"from": p.get("social_from"), "id": p.get("social_member_id")})
    if m is not None and m["company"] != p.get("comp_id"):
        m = None
    return login_answer(m, extra=True)


def app_group_login(p):
    comps = [c for c in DATA["companies"] if c["app"] == p.get("app_name")]
    if len(comps) > 1:
        return {"apiMsg": "MULTY", "apiArr": [{"title": c["title"], "id": c["id"]} for c in comps]}
    if len(comps) == 1:
        return {"apiMsg": "SINGLE_COMPANY", "apiTitle": comps[0]["title"], "apiId": comps[0]["id"]}
    return {"apiMsg": "NO_COMPANY"}


def app_terms_approved(p):
    m = member(p.get("member_id"), p.get("sn"))
    if m is None:
        return {"apiNum": "-3"}
    TERMS.add(m["card"])
    return {"apiNum": "1"}


def firebase_controller(p):
    m = member(p.get("member_id"), p.get("member_sn"))
    if p.get("handler") != "post_set_token" or m is None or not p.get("token"):
        return {"apiNum": "-3"}
    TOKENS.setdefault(m["card"], {})[p.get("device", "")] = p["token"]
    return {"apiNum": "1"}


def app_booking_presence(p):
    booking = next((b for b in DATA["bookings"] if b["id"] == p.get("booking_id")
                    and b["module"] == p.get("module") and b["company"] == p.get("company_id")), None)
    if booking is None:
        return {"apiNum": "0", "apiNote": "Unknown booking"}
    m = member(p.get("member_id"))
    if m is None:
        return {"apiNum": "-3", "apiNote": "Unknown member"}
    if not m["active"]:
        return {"apiNum": "-4", "apiNote": "Inactive member"}
    key, status = (booking["id"], m["card"]), p.get("status")
    if PRESENCE.get(key) == status:
        return {"apiNum": "-7", "apiNote": "%s is already %s" % (m["name"], status)}
    PRESENCE[key] = status
    return {"apiNum": "-5", "apiNote": "%s: %s at %s" % (m["name"], status, p.get("time", ""))}


def app_api_exams_list(p):
    m = member(p.get("member_id"))
    if m is None:
        return {"apiMsg": "2", "apiNum": "-3"}
    exams = [e for e in DATA["exams"] if e["company"] == m["company"]
             and p.get("exam_id") in (None, e["id"])]
    answer = {"member_name": m["name"], "exams_title": DATA["exams_title"].get(m["company"], "")}
    if not exams:
        answer.update(apiMsg="3", apiNum="0")
        return answer
    answer.update(apiMsg="1", apiNum="1", exams_arr=[
        {"id": e["id"], "title": e["title"], "terms": e["terms"], "num_of_q": e["num_of_q"],
         "clock": e["clock"], "exams_qs_arr": e["questions"]} for e in exams])
    return answer


def app_api_exams_results(p):
    try:
        result = json.loads(base64.b64decode(p.get("user", "")).decode("utf-8"))
    except ValueError:
        return {"apiNum": "-1"}
    if member(result.get("member_id")) is None:
        return {"apiNum": "-3"}
    RESULTS.append(result)
    return {"apiNum": "1"}


def app_chat(p):
    try:
        dto = json.loads(base64.b64decode(p.get("dto", "")).decode("utf-8"))
    except ValueError:
        return {"apiNum": "-1"}
    m = member(dto.get("member_id"), dto.get("secure_num"))
    if m is None:
        return {"apiNum": "-3"}
    room = next((r for r in DATA["chat_rooms"] if r["module"] == dto.get("room_module")
                 and r["id"] == str(dto.get("room_id")) and r["company"] == str(dto.get("company_id"))), None)
    if room is None or m["company"] != room["company"]:
        return {"apiNum": "-4"}
    moderator = "%s/%s" % (room["module"], room["id"]) in m["moderator_rooms"]
    data, action = dto.get("data") or {}, p.get("action")
    if action == "load":
        return {"apiNum": "1", "is_moderator": "true" if moderator else "false", "messages": [
            {"id": x["id"], "member_id": int(x["member"]), "member_name": member(x["member"])["name"],
             "message": x["message"], "date_added": x["date_added"], "is_removed": x["is_removed"],
             "images_data": x["images"]} for x in room["messages"]]}
    if action == "send" and str(data.get("message", "")).strip():
        room["messages"].append({"id": len(room["messages"]) + 1, "member": m["card"], "message": data["message"],
                                 "date_added": time.strftime("%Y-%m-%d %H:%M:%S"), "images": [], "is_removed": 0})
        return {"apiNum": "1", "id": len(room["messages"])}
    if action in ("delete", "recover"):
        if not moderator:
            return {"apiNum": "-2"}
        target = next((x for x in room["messages"] if x["id"] == data.get("id")), None)
        if target is None:
            return {"apiNum": "-5"}
        target["is_removed"] = 1 if action == "delete" else 0
        return {"apiNum": "1"}
    return {"apiNum": "0"}


def graph_me(path, q):
    """Stand-in for the one Facebook Graph request the app sends (GET /<version>/me, which can't be
    reached here): the fields asked for of the account whose access token the request carries."""
    account = next((a for a in DATA["facebook_accounts"] if a["token"] == q.get("access_token")), None)
    if account is None or not path.endswith("/me"):
        return 400, {"error": {"message": "Invalid OAuth access token.", "type": "OAuthException", "code": 190}}
    return 200, {f: account[f] for f in q.get("fields", "id,name").split(",") if f in account and f != "token"}


def page(title, body):
    return 200, "<html><head><meta charset='utf-8'><title>%s</title></head><body><h1>%s</h1>%s</body></html>" % (
        html.escape(title), html.escape(title), body)


def get_page(host, path, q):
    parts = [x for x in path.split("/") if x]
    if path == "/_stub/state":  # what the app has posted, for the tests to check
        return 200, json.dumps({"presence": {"%s/%s" % k: v for k, v in PRESENCE.items()},
                                "results": RESULTS, "tokens": TOKENS, "terms": sorted(TERMS)})
    if q.get("app") == "app_terms":
        return page("Terms of use", "<p>Members keep the club's rules.</p>")
    if q.get("app") == "exam_scores":
        rows = "".join("<li>%s: %s/%s %s</li>" % (html.escape(member(r["member_id"])["name"]), r["num_of_ga"],
                       r["num_of_q"], html.escape(str(r["time"]))) for r in RESULTS
                       if str(r.get("exam_id")) == q.get("exam_id"))
        return page("Scores", "<ol>%s</ol>" % rows)
    if len(parts) == 3 and parts[0] == "mycard":
        m = member(parts[1], parts[2])
        if m:
            return page("Member card", "<p>%s</p><p>%s</p>" % (html.escape(m["name"]), m["card"]))
    if len(parts) == 2 and parts[1] == "join":
        return page("Join the club", "<form method='post'><input name='name'></form>")
    if len(parts) == 3:
        m = member(parts[1], parts[2])
        if m and company(m["company"])["app"] == parts[0]:
            return page("Welcome " + m["name"], "<p>%s</p>" % html.escape(company(m["company"])["title"]))
    return 404, "<html><body>Not found</body></html>"


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if self.headers.get("Host", "").split(":")[0] == "graph.facebook.com":
            status, result = graph_me(url.path, q)
            return self.answer(status, json.dumps(result), "application/json; charset=utf-8")
        with LOCK:
            status, body = get_page(self.headers.get("Host", ""), url.path, q)
        self.answer(status, body, "text/html; charset=utf-8")

    def do_POST(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length", 0))
        p = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        p.update({k: v for k, v in q.items() if k not in ("app", "action")})
        if url.path.endswith("/_source/firebase/controller.php"):
            handler = firebase_controller
        else:
            handler = globals().get("app_" + q.get("app", ""))
        if handler is None:
            return self.answer(404, json.dumps({"apiNum": "0", "apiMsg": "no such request"}), "application/json")
        with LOCK:
            result = handler(dict(p, action=q.get("action")))
        status, result = result if isinstance(result, tuple) else (200, result)
        self.answer(status, json.dumps(result, ensure_ascii=False), "application/json; charset=utf-8")


if __name__ == "__main__":
    folder = sys.argv[1]
    port = int(os.environ.get("STUB_PORT", "443"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(folder, "cert.pem"), os.path.join(folder, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()

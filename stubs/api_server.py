#!/usr/bin/env python3
"""Stand-in for the FiniteBase backend API, which can't be had here: a small working replacement with
the endpoints that the app's ApiService calls, its data in memory, on 127.0.0.1.

    python3 stubs/api_server.py [port]        (port 8080 when none is given)

No email is sent: verification and reset links are printed on the console. Settings from the
environment: PAYMENT_MODE (default "razorpay"), RAZORPAY_KEY_ID and RAZORPAY_KEY_SECRET."""
import hashlib, hmac, json, os, re, secrets, sys, threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
BASE = f"http://127.0.0.1:{PORT}/"
ENGINE = BASE + "engine"
KEY_ID = os.environ.get("RAZORPAY_KEY_ID", "rzp_test_local")
KEY_SECRET = os.environ.get("RAZORPAY_KEY_SECRET", "local_secret")
PAYMENT_MODE = os.environ.get("PAYMENT_MODE", "razorpay")


def plan(code, name, price, projects, storage, bandwidth, rate, documents):
    return {"code": code, "name": name, "priceInr": price, "maxProjects": projects, "maxStorageGb": storage,
            "maxBandwidthGbMonth": bandwidth, "maxApiRequestsPerMin": rate, "maxDbDocuments": documents}


PLANS = [plan("free", "Free", 0, 1, 1, 5, 60, 10_000),
         plan("pro", "Pro", 499, 5, 10, 50, 600, 1_000_000),
         plan("business", "Business", 1999, 20, 100, 500, 6000, 50_000_000)]
PLAN = {p["code"]: p for p in PLANS}
SIGNED_UP = "Account created. Check your inbox to verify your email."
LINK_SENT = "If the account exists, a link is on its way."

users, sessions, verify_tokens, reset_tokens, projects, orders = {}, {}, {}, {}, {}, {}
lock = threading.Lock()


class Fail(Exception):
    def __init__(self, status, error, code=None):
        super().__init__(error)
        self.status, self.error, self.code = status, error, code


def now(delta=timedelta()):
    return (datetime.now(timezone.utc) + delta).isoformat(timespec="seconds")


def new_id(prefix):
    return prefix + secrets.token_hex(8)


def field(body, name):
    value = body.get(name)
    if not isinstance(value, str) or not value.strip():
        raise Fail(400, f"{name} is required.")
    return value.strip()


def send_link(email, kind, tokens, path):
    token = secrets.token_urlsafe(24)
    tokens[token] = email
    print(f"[{kind}] {email}: {BASE}{path}?token={token}", flush=True)


def public_user(user):
    return {"id": user["id"], "email": user["email"]}


def owned(user):
    return [p for p in projects.values() if p["owner"] == user["email"]]


def own_project(user, pid):
    project = projects.get(pid)
    if project is None or project["owner"] != user["email"]:
        raise Fail(404, "Project not found.")
    return project


def project_json(project):
    return {k: v for k, v in project.items() if k not in ("owner", "keys")}


def key_json(key, with_secret=False):
    return {k: v for k, v in key.items() if with_secret or k != "secret"}


def signup(body, _):
    email, password = field(body, "email").lower(), body.get("password") or ""
    if "@" not in email or len(password) < 8:
        raise Fail(400, "Enter a valid email and a password of at least 8 characters.")
    if email in users:
        raise Fail(409, "An account with this email already exists.")
    users[email] = {"id": new_id("usr_"), "email": email, "password": password, "verified": False,
                    "plan": "free", "currentPeriodEnd": None}
    send_link(email, "verify", verify_tokens, "api/auth/verify")
    return {"message": SIGNED_UP}


def verify(query):
    email = verify_tokens.pop(query.get("token", [""])[0], None)
    if email is None:
        raise Fail(400, "This verification link is invalid or used.")
    users[email]["verified"] = True
    return {"message": "Email verified. You can log in now."}


def resend_verify(body, _):
    user = users.get(field(body, "email").lower())
    if user and not user["verified"]:
        send_link(user["email"], "verify", verify_tokens, "api/auth/verify")
    return {"message": LINK_SENT}


def forgot_password(body, _):
    email = field(body, "email").lower()
    if email in users:
        send_link(email, "reset", reset_tokens, "reset-password")
    return {"message": LINK_SENT}


def login(body, _):
    user = users.get(field(body, "email").lower())
    if user is None or not hmac.compare_digest(user["password"], body.get("password") or ""):
        raise Fail(401, "Wrong email or password.")
    if not user["verified"]:
        raise Fail(403, "Verify your email before logging in.", "EMAIL_NOT_VERIFIED")
    token = secrets.token_urlsafe(32)
    sessions[token] = user["email"]
    return {"token": token, "user": public_user(user), "engineEndpoint": ENGINE}


def logout(_, user, token):
    sessions.pop(token, None)
    return {"message": "Logged out."}


def account(_, user, __):
    p = PLAN[user["plan"]]
    return {"user": public_user(user), "engineEndpoint": ENGINE, "paymentMode": PAYMENT_MODE,
            "subscription": {"plan": p["code"], "name": p["name"], "paymentMode": PAYMENT_MODE,
                             "currentPeriodEnd": user["currentPeriodEnd"],
                             "maxProjects": p["maxProjects"], "projectCount": len(owned(user))}}


def list_plans(*_):
    return {"plans": PLANS}


def list_projects(_, user, __):
    return {"projects": [project_json(p) for p in owned(user)]}


def create_project(body, user, _):
    name = field(body, "name")
    limit = PLAN[user["plan"]]["maxProjects"]
    if len(owned(user)) >= limit:
        raise Fail(403, f"Your plan allows {limit} project(s). Upgrade to create more.", "PROJECT_LIMIT")
    pid = new_id("prj_")
    projects[pid] = {"id": pid, "name": name, "region": "ap-south-1", "status": "active",
                     "engineProjectId": new_id("eng_"), "createdAt": now(), "owner": user["email"], "keys": []}
    return {"project": project_json(projects[pid])}


def project_detail(_, user, __, pid):
    project = own_project(user, pid)
    return {"project": project_json(project), "keys": [key_json(k) for k in project["keys"]],
            "usage": {"storageBytes": 0, "documents": 0, "requests": 0, "executions": 0},
            "publicEndpoint": f"{ENGINE}/{project['engineProjectId']}"}


def delete_project(_, user, __, pid):
    own_project(user, pid)
    del projects[pid]
    return {"message": "Project deleted."}


def create_key(body, user, _, pid):
    project = own_project(user, pid)
    key = {"id": new_id("key_"), "keyId": new_id("fbk_"), "label": field(body, "label"),
           "secret": "fbs_" + secrets.token_hex(24), "revoked": False, "createdAt": now(), "projectId": pid}
    project["keys"].append(key)
    return {"key": key_json(key, with_secret=True)}


def revoke_key(_, user, __, pid, key_id):
    key = next((k for k in own_project(user, pid)["keys"] if k["keyId"] == key_id), None)
    if key is None:
        raise Fail(404, "Key not found.")
    key["revoked"] = True
    return {"message": "Key revoked."}


def create_order(body, user, _):
    p = PLAN.get(field(body, "plan"))
    if p is None or p["priceInr"] == 0:
        raise Fail(400, "Choose a paid plan.", "INVALID_PLAN")
    order_id = new_id("order_")
    orders[order_id] = (user["email"], p["code"])
    return {"orderId": order_id, "amount": p["priceInr"] * 100, "currency": "INR", "keyId": KEY_ID,
            "name": "FiniteBase", "description": f"{p['name']} plan", "prefillEmail": user["email"]}


def verify_payment(body, user, _):
    order_id, payment_id = field(body, "razorpay_order_id"), field(body, "razorpay_payment_id")
    expected = hmac.new(KEY_SECRET.encode(), f"{order_id}|{payment_id}".encode(), hashlib.sha256).hexdigest()
    order = orders.get(order_id)
    if order is None or order[0] != user["email"] or not hmac.compare_digest(expected, body.get("razorpay_signature") or ""):
        raise Fail(400, "Payment could not be verified.")
    del orders[order_id]
    p = PLAN[order[1]]
    user["plan"], user["currentPeriodEnd"] = p["code"], now(timedelta(days=30))
    return {"plan": p["code"], "name": p["name"], "currentPeriodEnd": user["currentPeriodEnd"]}


PUBLIC = {("POST", "api/auth/signup"): signup, ("POST", "api/auth/login"): login,
          ("POST", "api/auth/resend-verify"): resend_verify, ("POST", "api/auth/forgot-password"): forgot_password}
ROUTES = [("POST", r"api/auth/logout", logout), ("GET", r"api/account", account), ("GET", r"api/plans", list_plans),
          ("GET", r"api/projects", list_projects), ("POST", r"api/projects", create_project),
          ("GET", r"api/projects/([^/]+)", project_detail), ("DELETE", r"api/projects/([^/]+)", delete_project),
          ("POST", r"api/projects/([^/]+)/keys", create_key),
          ("POST", r"api/projects/([^/]+)/keys/([^/]+)/revoke", revoke_key),
          ("POST", r"api/billing/order", create_order), ("POST", r"api/billing/verify", verify_payment)]


def route(method, path, query, body, token):
    if (method, path) == ("GET", "api/auth/verify"):
        return verify(query)
    if (method, path) in PUBLIC:
        return PUBLIC[(method, path)](body, None)
    for m, pattern, fn in ROUTES:
        match = re.fullmatch(pattern, path)
        if m == method and match:
            user = users.get(sessions.get(token))
            if user is None:
                raise Fail(401, "Log in again.", "UNAUTHORIZED")
            return fn(body, user, token, *match.groups())
    raise Fail(404, "Not found.")


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlsplit(self.path)
        auth = self.headers.get("Authorization", "")
        token = auth[7:] if auth.startswith("Bearer ") else None
        try:
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
            if not isinstance(body, dict):
                raise Fail(400, "The body must be a JSON object.")
            with lock:
                status, out = 200, {"ok": True, **route(self.command, url.path.strip("/"), parse_qs(url.query), body, token)}
        except Fail as f:
            status, out = f.status, {"ok": False, "error": f.error, **({"code": f.code} if f.code else {})}
        except ValueError:
            status, out = 400, {"ok": False, "error": "The body is not valid JSON."}
        data = json.dumps(out).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = answer


if __name__ == "__main__":
    print(f"FiniteBase API stand-in on {BASE}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()

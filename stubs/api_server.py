#!/usr/bin/env python3
"""Stand-in for the app's HTTP API server, which can't be had here.

Python 3 standard library only. Serves HTTPS on 127.0.0.1:443, or on the port given as the first argument,
with the certificate and key files given as the second and third (build/start-api.sh makes them), and
keeps all state in memory, seeded from seed.json beside this file, and changes it as the app acts.
Every call is GET|POST /api/?key=android&v=beta&ne=<name>&...; parameters may come in the query,
a form-encoded body or a multipart/form-data body. Answers are JSON (utf-8).

Endpoints (ne=...):
  altinci            GET   -> [{altsayfa_adi, icerik_24saat, altsayfa_url}]
  basliklar          GET   [altsayfa_url] -> {error, basliklar[{baslik_id, baslik, baslik_desc, baslik_foto, baslik_tarih,
                           baslik_kategori_foto, kategori, suku, cugu, entry_sayisi}]}
  entry_listele      GET   baslik, islem=eski|yeni|populer|sahibi|eniyi, sayfa, ekstra=once|sonra, img, token
                           -> {error, title_description{baslik, baslik_id, sayfa, sayfalar, entrysayisi, baslik_image}, entryler[...]}
  entry_detay        GET   entry_id -> {error, baslik, yorumlar[...]}
  entry_detay_salt   GET   entry_id -> {error, metin}
  entry_ekle         POST  (multipart or form) baslik, entry, token, [image], [altinci] -> {error, entry_id}
  yorum_ekle         POST  entry_id, entry, token -> {error, entry_id}
  entry_guncelle     POST  entry_id, entry, token -> {error, entry_id}
  entry_sil          GET   entry_id, token -> {error, mesaj, baslik}
  oylama             GET   entry_id, oy=suku|cugu, token -> {error, error_msg}
  bildirim           yap=listele (GET) | yap=notification (POST), token
  olanbiten          GET   token -> {error, liste[{mod, olan, tarih}]}
  profil             GET   uye_id -> {error, sonentryleri, sonsukulanan, soncugulenen, encoksukulanan, uyebilgileri{...}}
  mesaj              yap=gelen_listele|giden_listele (GET sayfa) | gelen_sil|giden_sil (GET mesaj_id) | gonder (POST metin, kimlere), token
  login              POST  kuladi, sifre -> {error, uye_id, kuladi, token, tema}
  register           POST  kuladi, email, sifre, telefon -> {error, uye_id}; prints "SMS uye_id=N kod=NNNNNN" (the SMS gateway)
  sms_dogrula        POST  uye_id, kod -> {error}
Images: GET /img/<kind>/<anything>.png is a solid-colour placeholder PNG, sent as application/octet-stream (kind profil, cover, baslik, kategori);
        GET /img/up/<n>.<ext> serves an image uploaded with entry_ekle.
Errors are {"error": true, "error_msg": "..."}; an unknown ne is a 404.
entry_listele with img=goster puts a title-image row first on page 1 of a title that has an image: entry_id 0, no yorum_sayisi.
"""
import html
import json
import os
import re
import secrets
import ssl
import struct
import sys
import threading
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

SAYFA = 20
SPOILER = "--`spoiler`--"
LOCK = threading.Lock()
S = {}  # the whole state
API = {}


class Fail(Exception):
    pass


def fail(msg):
    raise Fail({"error": True, "error_msg": msg})


def api(name):
    def deco(f):
        API[name] = f
        return f
    return deco


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M")


def next_id(d):
    return max(d, default=0) + 1


def load():
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
        d = json.load(f)
    S["uyeler"] = {u["uye_id"]: u for u in d["uyeler"]}
    S["altincilar"] = d["altincilar"]
    S["basliklar"] = {t["baslik_id"]: t for t in d["basliklar"]}
    S["entryler"] = {e["entry_id"]: e for e in d["entryler"]}
    for g in d.get("uret", []):  # compact seed line -> many entries (paging)
        bas = datetime.strptime(g["bas"], "%Y-%m-%d %H:%M")
        for n in range(1, g["adet"] + 1):
            yazar = g["yazarlar"][n % len(g["yazarlar"])]
            others = [u for u in S["uyeler"] if u != yazar]
            eid = next_id(S["entryler"])
            S["entryler"][eid] = {"entry_id": eid, "baslik_id": g["baslik_id"], "uye_id": yazar,
                                  "tarih": (bas + timedelta(hours=n)).strftime("%Y-%m-%d %H:%M"),
                                  "metin": g["metin"].format(n=n), "suku": others[:n % 4],
                                  "cugu": others[-1:] if n % 7 == 0 else []}
    S["son_entry_id"] = max(S["entryler"], default=0)  # running counter: a deleted entry's id is not given again
    S["oylar"] = []  # (uye_id, entry_id, oy) in the order given, for "latest voted" lists
    for e in S["entryler"].values():
        e.setdefault("parent", None)
        e.setdefault("foto", "")
        for oy in ("suku", "cugu"):
            S["oylar"] += [(u, e["entry_id"], oy) for u in e.setdefault(oy, [])]
    S["mesajlar"] = d["mesajlar"]
    for m in S["mesajlar"]:
        m.setdefault("silen_alicilar", [])
        m.setdefault("gonderen_sildi", False)
    S["bildirimler"] = d["bildirimler"]
    S["olanbiten"] = d["olanbiten"]
    S["tokens"] = {u["token"]: u["uye_id"] for u in S["uyeler"].values() if u.get("token")}
    S["resimler"] = {}  # "/img/up/N.ext" -> (bytes, content type)


# ---------------------------------------------------------------- lookups

def lower_tr(s):
    return " ".join(s.replace("I", "ı").replace("İ", "i").lower().split())


def norm(s):  # for matching names: "-" is a space, case and dotted/dotless i don't count
    return " ".join(s.replace("-", " ").replace("İ", "i").replace("I", "i").lower().replace("ı", "i").split())


def find_title(name):
    n = norm(name)
    return next((t for t in S["basliklar"].values() if norm(t["baslik"]) == n), None)


def find_altinci(s):
    n = norm(s)
    return next((a for a in S["altincilar"] if n and n in (norm(a["altsayfa_adi"]), norm(a["altsayfa_url"]))), None)


def uye_by_name(name):
    n = norm(name)
    return next((u for u in S["uyeler"].values() if norm(u["kuladi"]) == n), None)


def get_entry(p):
    try:
        return S["entryler"][int(p.get("entry_id", ""))]
    except (ValueError, KeyError):
        fail("böyle bir entry yok.")


def order(es):
    return sorted(es, key=lambda e: (e["tarih"], e["entry_id"]))


def top_entries(bid):
    return order(e for e in S["entryler"].values() if e["baslik_id"] == bid and e["parent"] is None)


def comments(eid):
    return order(e for e in S["entryler"].values() if e["parent"] == eid)


def sira(e):
    sib = top_entries(e["baslik_id"]) if e["parent"] is None else comments(e["parent"])
    return [x["entry_id"] for x in sib].index(e["entry_id"]) + 1


def member_of(p):
    tok = p.get("token", "")
    if not tok:
        fail("giriş yapmalısın.")
    if tok not in S["tokens"]:
        fail("oturumun geçersiz, tekrar giriş yap.")
    return S["uyeler"][S["tokens"][tok]]


def to_int(s, default):
    try:
        return int(s)
    except (TypeError, ValueError):
        return default


# ---------------------------------------------------------------- html

def link(kind, x, text=None):
    return '<a href="sozluk://%s|%s">%s</a>' % (kind, x, x if text is None else text)


def render_text(text):
    parts = []
    for part in html.escape(text.replace("\r\n", "\n")).split(SPOILER):  # spoiler markers stay as they are
        part = re.sub(r"\(bkz: ?([^()\n]+?)\)", lambda m: "(bkz: %s)" % link("bkz", m[1]), part)
        part = re.sub(r"`([^`\n]+)`", lambda m: link("bkz2", m[1]), part)
        part = re.sub(r"~([^~\n]+)~", lambda m: link("gizlibkz", m[1]), part)
        parts.append(part)
    return SPOILER.join(parts).replace("\n", "<br>")


def render(r, e):
    out = render_text(e["metin"])
    if e["foto"]:
        out += ("<br>" if out else "") + link("entryfoto", r.url(e["foto"]), "[fotoğraf]")
    return out


def entry_list_html(es):
    return "".join('<a href="sozluk://entry|%d">#%d %s</a><br>' % (
        e["entry_id"], e["entry_id"], html.escape(S["basliklar"][e["baslik_id"]]["baslik"])) for e in es) or "henüz yok."


def entry_row(r, e, n):
    a = S["uyeler"][e["uye_id"]]
    return {"entry_id": e["entry_id"], "uye_id": a["uye_id"], "entry_sirasi": n, "entry": render(r, e),
            "suku": len(e["suku"]), "cugu": len(e["cugu"]), "kuladi": a["kuladi"], "uye_foto": r.url(a["profil_foto"]),
            "tarih": e["tarih"], "yorum_sayisi": len(comments(e["entry_id"]))}


def notify(uid, tip, metin):
    S["bildirimler"].append({"bildirim_id": next_id([b["bildirim_id"] for b in S["bildirimler"]]), "uye_id": uid,
                             "tip": tip, "metin": metin, "tarih": now(), "yeni": True, "gonderildi": False})


def entry_ref(e):
    return link("entry", e["entry_id"], "#%d" % e["entry_id"])


# ---------------------------------------------------------------- endpoints: titles and entries

@api("altinci")
def ep_altinci(r):
    since = (datetime.now() - timedelta(hours=24)).strftime("%Y-%m-%d %H:%M")
    out = []
    for a in S["altincilar"]:
        n = sum(1 for e in S["entryler"].values()
                if e["tarih"] >= since and S["basliklar"][e["baslik_id"]]["altinci"] == a["altsayfa_url"])
        out.append({"altsayfa_adi": a["altsayfa_adi"], "icerik_24saat": str(n), "altsayfa_url": a["altsayfa_url"]})
    return out


@api("basliklar")
def ep_basliklar(r):
    url = r.p.get("altsayfa_url")
    rows = []
    for t in S["basliklar"].values():
        if url is not None and t["altinci"] != url:
            continue
        a = find_altinci(t["altinci"])
        es = top_entries(t["baslik_id"])
        alle = [e for e in S["entryler"].values() if e["baslik_id"] == t["baslik_id"]]
        son = max([(e["tarih"], e["entry_id"]) for e in alle] or [(t["tarih"], 0)])
        ilk = es[0]["metin"] if es else ""
        rows.append((son, {
            "baslik_id": t["baslik_id"], "baslik": t["baslik"],
            "baslik_desc": html.escape(ilk[:120] + ("..." if len(ilk) > 120 else "")).replace("\n", "<br>"),
            "baslik_foto": r.url(t["baslik_image"]), "baslik_tarih": son[0],
            "baslik_kategori_foto": r.url("/img/kategori/%s.png" % t["altinci"]),
            "kategori": a["altsayfa_adi"] if a else None,
            "suku": sum(len(e["suku"]) for e in es), "cugu": sum(len(e["cugu"]) for e in es), "entry_sayisi": len(es)}))
    rows.sort(key=lambda x: x[0], reverse=True)
    return {"error": False, "basliklar": [row for _, row in rows]}


@api("entry_listele")
def ep_entry_listele(r):
    t = find_title(r.p.get("baslik", ""))
    if t is None:
        fail("böyle bir başlık yok.")
    es = top_entries(t["baslik_id"])
    numara = {e["entry_id"]: i + 1 for i, e in enumerate(es)}
    islem = r.p.get("islem", "eski")
    if islem == "yeni":
        es = es[::-1]
    elif islem == "populer":
        es = sorted(es, key=lambda e: -(len(e["suku"]) + len(e["cugu"])))
    elif islem == "eniyi":
        es = sorted(es, key=lambda e: -(len(e["suku"]) - len(e["cugu"])))
    elif islem == "sahibi":
        es = [e for e in es if e["uye_id"] == t["uye_id"]]
    sayfalar = max(1, -(-len(es) // SAYFA))
    sayfa = to_int(r.p.get("sayfa"), 1) + {"once": -1, "sonra": 1}.get(r.p.get("ekstra"), 0)
    sayfa = min(max(sayfa, 1), sayfalar)
    rows = [entry_row(r, e, numara[e["entry_id"]]) for e in es[(sayfa - 1) * SAYFA:sayfa * SAYFA]]
    if r.p.get("img") == "goster" and t["baslik_image"] and sayfa == 1:
        # title-image row: entry_id 0 and no yorum_sayisi (EntrysActivity special-cases it; a tap on row 0 opens ImageActivity)
        rows.insert(0, {"entry_id": 0, "uye_id": 0, "entry_sirasi": 0, "suku": 0, "cugu": 0, "kuladi": "", "uye_foto": "",
                        "tarih": t["tarih"], "entry": link("entryfoto", r.url(t["baslik_image"]), "[başlığın resmi]")})
    return {"error": False, "title_description": {
        "baslik": t["baslik"], "baslik_id": t["baslik_id"], "sayfa": sayfa, "sayfalar": list(range(1, sayfalar + 1)),
        "entrysayisi": len(es), "baslik_image": r.url(t["baslik_image"])}, "entryler": rows}


@api("entry_detay")
def ep_entry_detay(r):
    e = get_entry(r.p)
    rows = [dict(entry_row(r, e, sira(e)), derinlik="1")]
    rows += [dict(entry_row(r, c, i + 1), derinlik="2") for i, c in enumerate(comments(e["entry_id"]))]
    return {"error": False, "baslik": S["basliklar"][e["baslik_id"]]["baslik"], "yorumlar": rows}


@api("entry_detay_salt")
def ep_entry_detay_salt(r):
    return {"error": False, "metin": get_entry(r.p)["metin"]}


def save_image(data):
    if not data:
        return ""
    ext, ctype = next(((x, c) for magic, x, c in ((b"\x89PNG", "png", "image/png"), (b"GIF8", "gif", "image/gif"))
                       if data.startswith(magic)), ("jpg", "image/jpeg"))
    path = "/img/up/%d.%s" % (len(S["resimler"]) + 1, ext)
    S["resimler"][path] = (data, ctype)
    return path


def add_entry(t, me, metin, parent=None, foto=""):
    S["son_entry_id"] += 1
    eid = S["son_entry_id"]
    e = S["entryler"][eid] = {"entry_id": eid, "baslik_id": t["baslik_id"], "uye_id": me["uye_id"], "tarih": now(),
                              "metin": metin, "parent": parent, "foto": foto, "suku": [], "cugu": []}
    return e


@api("entry_ekle")
def ep_entry_ekle(r):
    me = member_of(r.p)
    ad = " ".join(r.p.get("baslik", "").split())
    metin = r.p.get("entry", "").strip()
    if not ad:
        fail("başlık boş olamaz.")
    if not metin and not r.files.get("image"):
        fail("entry boş olamaz.")
    t = find_title(ad)
    if t is None:
        a = find_altinci(r.p.get("altinci", ""))
        if a is None:
            fail("bir altsayfa seçmelisin! ")
        bid = next_id(S["basliklar"])
        t = S["basliklar"][bid] = {"baslik_id": bid, "baslik": lower_tr(ad),
                                   "altinci": a["altsayfa_url"], "uye_id": me["uye_id"], "baslik_image": "", "tarih": now()}
    e = add_entry(t, me, metin, foto=save_image(r.files.get("image")))
    return {"error": False, "entry_id": str(e["entry_id"])}


@api("yorum_ekle")
def ep_yorum_ekle(r):
    me = member_of(r.p)
    parent = get_entry(r.p)
    metin = r.p.get("entry", "").strip()
    if not metin:
        fail("yorum boş olamaz.")
    e = add_entry(S["basliklar"][parent["baslik_id"]], me, metin, parent=parent["entry_id"])
    if parent["uye_id"] != me["uye_id"]:
        notify(parent["uye_id"], "yorum", "<b>%s</b> %s nolu entry'ne yorum yazdı." % (me["kuladi"], entry_ref(parent)))
    return {"error": False, "entry_id": str(e["entry_id"])}


def log(me, olan):
    S["olanbiten"].append({"mod": me["kuladi"], "olan": olan, "tarih": now()})


@api("entry_guncelle")
def ep_entry_guncelle(r):
    me = member_of(r.p)
    e = get_entry(r.p)
    if e["uye_id"] != me["uye_id"]:
        fail("sadece kendi entry'ni editleyebilirsin.")
    metin = r.p.get("entry", "").strip()
    if not metin:
        fail("entry boş olamaz.")
    e["metin"] = metin
    log(me, "#%d nolu entry editlendi (başlık: %s)" % (e["entry_id"], S["basliklar"][e["baslik_id"]]["baslik"]))
    return {"error": False, "entry_id": str(e["entry_id"])}


@api("entry_sil")
def ep_entry_sil(r):
    me = member_of(r.p)
    e = get_entry(r.p)
    if e["uye_id"] != me["uye_id"]:
        fail("sadece kendi entry'ni silebilirsin.")
    gone, todo = [], [e["entry_id"]]
    while todo:  # the entry and every comment under it
        eid = todo.pop()
        gone.append(eid)
        todo += [c["entry_id"] for c in comments(eid)]
    for eid in gone:
        del S["entryler"][eid]
    baslik = S["basliklar"][e["baslik_id"]]["baslik"]
    log(me, "#%d nolu entry silindi (başlık: %s)" % (e["entry_id"], baslik))
    return {"error": False, "mesaj": "entry silindi.", "baslik": baslik}


@api("oylama")
def ep_oylama(r):
    me = member_of(r.p)
    e = get_entry(r.p)
    oy = r.p.get("oy")
    if oy not in ("suku", "cugu"):
        fail("oy suku ya da cugu olmalı.")
    if e["uye_id"] == me["uye_id"]:
        fail("kendi entry'ne oy veremezsin.")
    if me["uye_id"] in e["suku"] + e["cugu"]:
        fail("bu entry'e zaten oy verdin.")
    e[oy].append(me["uye_id"])
    S["oylar"].append((me["uye_id"], e["entry_id"], oy))
    fiil = "şukuladı" if oy == "suku" else "çüğüledi"
    notify(e["uye_id"], "oy", "<b>%s</b> %s nolu entry'ni %s." % (me["kuladi"], entry_ref(e), fiil))
    return {"error": False, "error_msg": "şukuladın." if oy == "suku" else "çüğüledin."}


# ---------------------------------------------------------------- endpoints: notifications, log, profile, messages

@api("bildirim")
def ep_bildirim(r):
    me = member_of(r.p)
    mine = [b for b in reversed(S["bildirimler"]) if b["uye_id"] == me["uye_id"]]
    yap = r.p.get("yap")
    if yap == "notification":
        yeni = [b for b in mine if not b["gonderildi"]]
        for b in yeni:
            b["gonderildi"] = True
        if not yeni:
            return {"error": False}
        return {"error": False, "yeni_sayisi": str(len(yeni)), "bildirimler": [{"metin": b["metin"]} for b in yeni]}
    if yap == "listele":
        out = [{"bildirim_id": str(b["bildirim_id"]), "yeni": b["yeni"], "tip": b["tip"], "metin": b["metin"],
                "tarih": b["tarih"]} for b in mine]
        for b in mine:
            b["yeni"], b["gonderildi"] = False, True
        return {"error": False, "bildirimler": out}
    fail("yap listele ya da notification olmalı.")


@api("olanbiten")
def ep_olanbiten(r):
    member_of(r.p)
    return {"error": False, "liste": [dict(x) for x in reversed(S["olanbiten"])]}


@api("profil")
def ep_profil(r):
    u = S["uyeler"].get(to_int(r.p.get("uye_id"), -1))
    if u is None:
        fail("böyle bir yazar yok.")
    uid = u["uye_id"]
    mine = [e for e in S["entryler"].values() if e["uye_id"] == uid]
    top = [e for e in mine if e["parent"] is None]

    def voted(oy):
        ids = []
        for v, eid, o in reversed(S["oylar"]):
            if v == uid and o == oy and eid in S["entryler"] and eid not in ids:
                ids.append(eid)
        return [S["entryler"][i] for i in ids[:5]]
    return {"error": False,
            "sonentryleri": entry_list_html(order(top)[::-1][:5]),
            "sonsukulanan": entry_list_html(voted("suku")),
            "soncugulenen": entry_list_html(voted("cugu")),
            "encoksukulanan": entry_list_html(sorted([e for e in mine if e["suku"]], key=lambda e: -len(e["suku"]))[:5]),
            "uyebilgileri": {"uye_id": uid, "kuladi": u["kuladi"], "nesil": u["nesil"],
                             "basliksayisi": str(sum(1 for t in S["basliklar"].values() if t["uye_id"] == uid)),
                             "entrysayisi": str(len(top)),
                             "incipuan": str(sum(len(e["suku"]) - len(e["cugu"]) for e in mine)),
                             "profil_foto": r.url(u["profil_foto"]), "cover_foto": r.url(u["cover_foto"])}}


@api("mesaj")
def ep_mesaj(r):
    yap = r.p.get("yap", "")
    me = member_of(r.p)
    uid = me["uye_id"]
    if yap == "gonder":
        metin = r.p.get("metin", "").strip()
        adlar = [a.strip() for a in r.p.get("kimlere", "").split(",") if a.strip()]
        if not metin or not adlar:
            fail("boş alanları doldur.")
        alicilar = []
        for ad in adlar:
            u = uye_by_name(ad)
            if u is None:
                fail("%s diye bir yazar yok." % ad)
            if u["uye_id"] == uid:
                fail("kendine mesaj atamazsın.")
            alicilar.append(u["uye_id"])
        S["mesajlar"].append({"mesaj_id": next_id([m["mesaj_id"] for m in S["mesajlar"]]), "gonderen": uid,
                              "alicilar": alicilar, "metin": metin, "tarih": now(), "silen_alicilar": [],
                              "gonderen_sildi": False})
        for a in alicilar:
            notify(a, "mesaj", "<b>%s</b> sana mesaj gönderdi." % me["kuladi"])
        return {"error": False}
    gelen = yap.startswith("gelen")
    if yap in ("gelen_listele", "giden_listele"):
        if gelen:
            ms = [m for m in S["mesajlar"] if uid in m["alicilar"] and uid not in m["silen_alicilar"]]
        else:
            ms = [m for m in S["mesajlar"] if m["gonderen"] == uid and not m["gonderen_sildi"]]
        sayfa = max(1, to_int(r.p.get("sayfa"), 1))
        out = []
        for m in ms[::-1][(sayfa - 1) * SAYFA:sayfa * SAYFA]:
            kim = [S["uyeler"][m["gonderen"]]] if gelen else [S["uyeler"][a] for a in m["alicilar"]]
            out.append({"mesaj_id": str(m["mesaj_id"]), "kuladi": ", ".join(u["kuladi"] for u in kim),
                        "profil_foto": r.url(kim[0]["profil_foto"]), "mesaj": render_text(m["metin"]), "tarih": m["tarih"]})
        return {"error": False, "mesajlar": out}
    if yap in ("gelen_sil", "giden_sil"):
        m = next((m for m in S["mesajlar"] if str(m["mesaj_id"]) == r.p.get("mesaj_id")), None)
        if m and gelen and uid in m["alicilar"] and uid not in m["silen_alicilar"]:
            m["silen_alicilar"].append(uid)
        elif m and not gelen and m["gonderen"] == uid and not m["gonderen_sildi"]:
            m["gonderen_sildi"] = True
        else:
            fail("böyle bir mesaj yok.")
        return {"error": False, "error_msg": "mesaj silindi."}
    fail("bilinmeyen mesaj işlemi.")


# ---------------------------------------------------------------- endpoints: accounts

@api("login")
def ep_login(r):
    u = uye_by_name(r.p.get("kuladi", ""))
    if u is None or u["sifre"] != r.p.get("sifre", ""):
        fail("kullanıcı adı ya da şifre yanlış.")
    if not u["verified"]:
        fail("önce telefonuna gelen kodu onaylamalısın.")
    u["token"] = secrets.token_hex(16)  # older tokens of the member stay valid
    S["tokens"][u["token"]] = u["uye_id"]
    return {"error": False, "uye_id": str(u["uye_id"]), "kuladi": u["kuladi"], "token": u["token"], "tema": u["tema"]}


@api("register")
def ep_register(r):
    f = {k: r.p.get(k, "").strip() for k in ("kuladi", "email", "sifre", "telefon")}
    if not all(f.values()):
        fail("boş alanları doldur.")
    if uye_by_name(f["kuladi"]):
        fail("bu kullanıcı adı alınmış.")
    if any(u["email"].lower() == f["email"].lower() for u in S["uyeler"].values()):
        fail("bu e-posta ile kayıtlı biri var.")
    uid = next_id(S["uyeler"])
    kod = "%06d" % secrets.randbelow(1000000)
    S["uyeler"][uid] = dict(f, uye_id=uid, token="", tema="gunduz", profil_foto="/img/profil/%d.png" % uid,
                            cover_foto="/img/cover/%d.png" % uid, nesil="yeni nesil", verified=False, kod=kod)
    print("SMS uye_id=%d kod=%s" % (uid, kod), flush=True)
    return {"error": False, "uye_id": str(uid)}


@api("sms_dogrula")
def ep_sms_dogrula(r):
    u = S["uyeler"].get(to_int(r.p.get("uye_id"), -1))
    if u is None:
        fail("böyle bir üye yok.")
    if not u["verified"]:
        if r.p.get("kod", "").strip() != u.get("kod"):
            fail("kod yanlış.")
        u["verified"] = True
    return {"error": False}


# ---------------------------------------------------------------- images

COLOURS = {"profil": ((0, 137, 123), 96, 96), "cover": ((230, 126, 34), 480, 200),
           "baslik": ((52, 101, 164), 320, 200), "kategori": ((142, 68, 173), 48, 48)}


def png(rgb, w, h):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image(path):
    if path in S["resimler"]:
        return S["resimler"][path]
    kind = path.split("/")[2] if path.count("/") >= 3 else ""
    return png(*COLOURS.get(kind, ((150, 150, 150), 64, 64))), "application/octet-stream"  # the JVM's getContent() gives a stream


# ---------------------------------------------------------------- http

def multipart(body, ctype):
    fields, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return fields, files
    for part in body.split(b"--" + m[1].encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'[; ]name="([^"]*)"', head)
        if name and re.search(r'filename="', head):
            files[name[1]] = data
        elif name:
            fields[name[1]] = data.decode("utf-8", "replace")
    return fields, files


class Req:
    def __init__(self, p, files, base):
        self.p, self.files, self.base = p, files, base

    def url(self, path):
        return self.base + path if path and path.startswith("/") else path


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def answer(self, body):
        try:  # raw UTF-8 bytes in the request line (clients normally %-encode)
            u = urlsplit(self.path.encode("latin-1").decode("utf-8"))
        except UnicodeError:
            u = urlsplit(self.path)
        if u.path.startswith("/img/"):
            with LOCK:
                data, ctype = image(u.path)
            return self.send(200, ctype, data)
        p = dict(parse_qsl(u.query, keep_blank_values=True))
        files = {}
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/form-data"):
            fields, files = multipart(body, ctype)
            p.update(fields)
        elif body:
            p.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
        f = API.get(p.get("ne")) if u.path.rstrip("/") == "/api" else None
        if f is None:
            return self.send(404, "application/json; charset=utf-8",
                             json.dumps({"error": True, "error_msg": "bilinmeyen istek"}, ensure_ascii=False).encode())
        base = "https://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        with LOCK:
            try:
                out = f(Req(p, files, base))
            except Fail as e:
                out = e.args[0]
        self.send(200, "application/json; charset=utf-8", json.dumps(out, ensure_ascii=False).encode("utf-8"))

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)


def main():
    load()
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(sys.argv[2], sys.argv[3])
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    server.daemon_threads = True
    print("api stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

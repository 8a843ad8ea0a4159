#!/usr/bin/env python3
"""Stand-in for scrapper-service, the scraping program that the back end posts to.

Listens on 127.0.0.1:8000 and answers from the fixtures file named on its command line,
read at each request, one match a line: yyyy/MMM/dd/ HH:mm;competition;home;away;score
(the score empty until played). The real service's selection rules are not rebuilt.
Usage: python3 stubs/scrapper-service.py stubs/fixtures.csv
"""
import json
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATE_FORMAT = "%Y/%b/%d/ %H:%M"


def fixtures():
    with open(sys.argv[1], encoding="utf-8") as f:
        rows = [line.rstrip("\n").split(";") for line in f if line.strip()]
    return [dict(date=datetime.strptime(r[0], DATE_FORMAT), text=r[0], competition=r[1],
                 home=r[2], away=r[3], score=r[4].strip()) for r in rows]


def next_match(team):
    """The team's earliest unplayed fixture from now on and the count of its unplayed fixtures."""
    unplayed = [f for f in fixtures() if team in (f["home"], f["away"]) and not f["score"]]
    coming = sorted((f for f in unplayed if f["date"] >= datetime.now()), key=lambda f: f["date"])
    if not coming:
        return ""
    f = coming[0]
    return f"{f['text']};{f['home']};{f['away']};{len(unplayed)}"


def ft_result(body):
    home, away, date = body.split(";")
    return next((f["score"] for f in fixtures()
                 if (f["home"], f["away"], f["text"]) == (home, away, date)), "")


def report():
    """A header, then each unplayed fixture with the head-to-head count and goals of the two teams."""
    all_fixtures = fixtures()
    lines = ["Datetime;Competition;Match;H2H Matches;H2H Goals"]
    for f in (f for f in all_fixtures if not f["score"]):
        h2h = [p["score"] for p in all_fixtures
               if p["score"] and {p["home"], p["away"]} == {f["home"], f["away"]}]
        goals = sum(int(g) for score in h2h for g in score.split("-"))
        lines.append(f"{f['text']};{f['competition']};{f['home']}: {f['away']};"
                     f"H2H Matches: {len(h2h)};H2H Goals: {goals}")
    return json.dumps(lines, ensure_ascii=False)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8").strip()
        if self.path == "/next-match":
            answer = next_match(body)
        elif self.path == "/ft-result":
            answer = ft_result(body)
        elif self.path in ("/btts-one-half/generate-csv", "/goals-fest/generate-csv"):
            answer = report()
        else:
            self.send_error(404)
            return
        data = answer.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 8000), Handler).serve_forever()

#!/usr/bin/env python3
"""Stand-in for the Telegram Bot API on 127.0.0.1:8081: prints each sendMessage's chat id and
text and answers {"ok":true}. Start the back end with TELEGRAM_API=http://localhost:8081.
"""
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        if self.path.endswith("/sendMessage"):
            print(f"chat {form.get('chat_id', [''])[0]}:\n{form.get('text', [''])[0]}\n", flush=True)
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.end_headers()
        self.wfile.write(b'{"ok":true}')


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 8081), Handler).serve_forever()

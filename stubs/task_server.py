"""Stand-in for the servers the service names but can't reach here: the task server, the holiday
service and the file server, in one small HTTP server on 127.0.0.1.

Serves the devices, weekly windows and holiday dates of stubs/data.json, keeps the times that
setcron reports and the files that are uploaded (in a temporary folder) while it runs.
Usage: python3 stubs/task_server.py PORT
"""
import datetime
import email.parser
import email.policy
import json
import os
import sys
import tempfile
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
MEDIA = tempfile.mkdtemp(prefix='task-server-media-')
CRONS = {}
WEEKDAYS = ['周一', '周二', '周三', '周四', '周五', '周六', '周日']


def beijing_today():
    return datetime.datetime.now(datetime.timezone(datetime.timedelta(hours=8))).date()


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, status=200, content_type='application/json; charset=utf-8'):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def ok_or_502(self, data):
        self.reply({'code': 0, 'data': data} if data else {'code': 502, 'data': None})

    def status(self, device_id):
        day = beijing_today().strftime('%Y%m%d')
        host = self.headers.get('Host')
        names = {'am_url': '_AM.png', 'pm_url': '_PM.png', 'am_mp4': '_AM.mp4', 'pm_mp4': '_PM.mp4'}
        status = {}
        for key, suffix in names.items():
            stored = os.path.isfile(os.path.join(MEDIA, device_id, day + suffix))
            status[key] = 'http://%s/file/daking/media/%s/%s' % (host, device_id, day + suffix) if stored else ''
        return status

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = dict(urllib.parse.parse_qsl(url.query))
        parts = url.path.strip('/').split('/')
        if url.path == '/v1/api/device/alllist':
            self.ok_or_502(DATA['devices'])
        elif url.path == '/v1/api/task/getWeeksByDeviceId':
            self.ok_or_502([t for t in DATA['times'] if t['deviceId'] == query.get('deviceId')])
        elif url.path == '/v1/api/task/getcron':
            self.reply({'code': 0, 'data': [t for t in DATA['times'] if str(t['week']) == query.get('week')]})
        elif url.path == '/v1/api/task/getDevicesAndTimes':
            self.reply({'code': 0, 'data': {'devices': DATA['devices'], 'times': DATA['times']}})
        elif url.path == '/v1/api/task/checkstatus':
            self.reply({'code': 0, 'data': self.status(query.get('deviceId', ''))})
        elif url.path == '/v1/api/daking/status':
            self.reply({'code': 0, 'data': self.status(DATA['devices'][0]['deviceId'])})
        elif parts[:3] == ['api', 'holiday', 'info'] and len(parts) == 4:
            day = datetime.date.fromisoformat(parts[3])
            if parts[3] in DATA['holidays']:
                kind, name = 2, DATA['holidays'][parts[3]]
            elif parts[3] in DATA['workdays']:
                kind, name = 3, DATA['workdays'][parts[3]]
            else:
                kind, name = (1 if day.isoweekday() > 5 else 0), WEEKDAYS[day.weekday()]
            self.reply({'code': 0, 'type': {'type': kind, 'name': name, 'week': day.isoweekday()}, 'holiday': None})
        elif parts[:3] == ['file', 'daking', 'media'] and len(parts) == 5:
            path = os.path.join(MEDIA, os.path.basename(parts[3]), os.path.basename(parts[4]))
            if os.path.isfile(path):
                with open(path, 'rb') as f:
                    self.reply(f.read(), content_type='application/octet-stream')
            else:
                self.reply(b'not found', 404, 'text/plain')
        else:
            self.reply(b'not found', 404, 'text/plain')

    def do_POST(self):
        url = urllib.parse.urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        parts = url.path.strip('/').split('/')
        if url.path == '/v1/api/task/setcron':
            form = dict(urllib.parse.parse_qsl(body.decode('utf-8')))
            times = CRONS.setdefault(form.get('deviceId'), {})
            times.update({k: form[k] for k in ('amdaking', 'pmdaking') if k in form})
            print('setcron %s %s' % (form.get('deviceId'), times), flush=True)
            self.reply({'code': 0, 'data': times})
        elif parts[:3] == ['file', 'daking', 'media'] and len(parts) == 4:
            head = ('Content-Type: %s\r\n\r\n' % self.headers.get('Content-Type')).encode('utf-8')
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
            for part in message.iter_parts():
                if part.get_param('name', header='content-disposition') == 'file' and part.get_filename():
                    folder = os.path.join(MEDIA, os.path.basename(parts[3]))
                    os.makedirs(folder, exist_ok=True)
                    name = os.path.basename(part.get_filename())
                    with open(os.path.join(folder, name), 'wb') as f:
                        f.write(part.get_payload(decode=True))
                    self.reply({'code': 0, 'data': '/file/daking/media/%s/%s' % (parts[3], name)})
                    return
            self.reply({'code': 1, 'data': None}, 400)
        else:
            self.reply(b'not found', 404, 'text/plain')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('task server stand-in on http://127.0.0.1:%d, media in %s' % (server.server_port, MEDIA), flush=True)
    server.serve_forever()

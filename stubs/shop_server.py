#!/usr/bin/env python3
"""Stand-in for the shop's server, which can't be had here (see README).

It serves the app's api over HTTPS on port 443 for the host names
store.example, shop.example and backend.example, which stubs/hosts points at this machine. Its
starting data is stubs/shop-data.json; carts, orders and wallet changes live in memory only.
On first start it makes one certificate for the three names, and the trust store the JVM needs,
in stubs/cert/ (kept out of git). The merchant salt of the hash call is the setting
SHOP_MERCHANT_SALT. It prints "ready" once the port listens.
"""
import hashlib
import json
import os
import shutil
import ssl
import struct
import subprocess
import tempfile
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
CERT_DIR = os.path.join(HERE, 'cert')
NAMES = ('store.example', 'shop.example', 'backend.example')
SALT = os.environ.get('SHOP_MERCHANT_SALT', 'stand-in-salt')
# unit code of a product -> the unit family SingleOrderAdapter switches on
UNIT_FAMILIES = {'1': 'Kg', '2': 'Piece', '3': 'Packet', '4': 'Bottle', '5': 'Plate', '6': 'Box',
                 '7': 'Gutti', '8': 'Kg Large', '9': 'Gram', '10': 'Small Gram', '11': 'ML', '12': 'Ltr'}


class ShopError(Exception):
    pass


class Shop:
    def __init__(self, data):
        self.users = {u['id']: dict(u) for u in data['users']}
        self.products = {p['id']: p for p in data['products']}
        self.offers = data['offers']
        self.locations = data['locations']
        self.time_slots = data['time_slots']
        self.carts = {}
        self.orders = []
        self.lock = threading.Lock()

    def call(self, name, f):
        if name == 'hash':
            digest = hashlib.sha512((f['hashData'] + SALT).encode('utf-8')).hexdigest()
            return {'error': False, 'hash': digest}
        handler = getattr(self, 'api_' + name, None)
        if handler is None:
            raise ShopError('Unknown api ' + name)
        user = self.users.get(str(f.get('userid')))
        if user is None or user['usertoken'] != f.get('usertoken'):
            raise ShopError('Invalid user')
        with self.lock:
            data = handler(user, f)
        return {'error': False, 'message': 'Success', 'data': data}

    def product(self, product_id):
        product = self.products.get(str(product_id))
        if product is None:
            raise ShopError('No such product')
        return product

    def api_products(self, user, f):
        category = f.get('category', '')
        return [p for p in self.products.values() if category in ('', p['category'])]

    def api_singleProduct(self, user, f):
        return self.product(f['product'])

    def api_cart(self, user, f):
        lines = []
        for product_id, line in self.carts.get(user['id'], {}).items():
            product = self.products[product_id]
            lines.append(dict(line, product_id=product_id,
                              **{k: product[k] for k in ('price1', 'price2', 'price3', 'price4')}))
        return lines

    def api_addCart(self, user, f):
        product = self.product(f['product_id'])
        line = {'quantity': int(f['quantity']), 'price_type': str(f['price_type'])}
        self.carts.setdefault(user['id'], {})[product['id']] = line
        return line

    def api_deleteCart(self, user, f):
        cart = self.carts.get(user['id'], {})
        if str(f['product_id']) not in cart:
            raise ShopError('Product is not in the cart')
        return cart.pop(str(f['product_id']))

    def api_offerCode(self, user, f):
        return self.offers

    def api_deliverAddress(self, user, f):
        return self.locations.get(user['id'], [])

    def api_timeSlot(self, user, f):
        return [{'name': slot} for slot in self.time_slots]

    def api_userWalletAmount(self, user, f):
        return {'total_amount': user['wallet']}

    def api_order_payment(self, user, f):
        cart = self.carts.get(user['id'])
        if not cart:
            raise ShopError('Your cart is empty')
        if f['payment_method'] == 'wallet':
            amount = float(f['total_amount'])
            if user['wallet'] < amount:
                raise ShopError('Insufficient amount in wallet')
            user['wallet'] -= amount
        lines = [{'product_id': pid, 'quantity': line['quantity'], 'price_type': line['price_type'],
                  'price': self.products[pid]['price' + line['price_type']]} for pid, line in cart.items()]
        fields = {k: v for k, v in f.items() if k != 'usertoken'}
        self.orders.append({'id': str(len(self.orders) + 1), 'fields': fields, 'lines': lines})
        self.carts[user['id']] = {}
        return {'order_payment_id': self.orders[-1]['id']}

    def api_orderProducts(self, user, f):
        for order in self.orders:
            if order['id'] == str(f['order_payment_id']) and order['fields']['userid'] == user['id']:
                rows = []
                for line in order['lines']:
                    product = self.products[line['product_id']]
                    # each row carries its order's fields too, as the order was placed
                    rows.append(dict(order['fields'], **line, delivery_type=UNIT_FAMILIES[product['unit_name']], name=product['name'],
                                     image=product['image'], unit_name=product['unit_name'],
                                     start_date=order['fields'].get('order_date', '')))
                return rows
        raise ShopError('No such order')

    def image(self, path):
        parts = path.strip('/').split('/')
        if len(parts) != 2 or parts[0] not in ('shop', 'store'):
            return None
        for product in self.products.values():
            if product['image'] == parts[1]:
                shade = hashlib.md5(parts[1].encode()).digest()
                return solid_png(64, 64, (shade[0] // 2 + 64, shade[1] // 2 + 64, shade[2] // 2 + 64))
        return None


def solid_png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    header = struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(raw))
            + chunk(b'IEND', b''))


def make_handler(shop):
    class Handler(BaseHTTPRequestHandler):
        def send(self, status, kind, body):
            self.send_response(status)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def do_GET(self):
            picture = shop.image(urlparse(self.path).path)
            if picture is None:
                self.send(404, 'text/plain', b'not found')
            else:
                self.send(200, 'image/png', picture)

        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
            if self.headers.get('Content-Type', '').startswith('application/json'):
                fields = {k: str(v) for k, v in json.loads(body or '{}').items()}
            else:
                fields = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
            name = urlparse(self.path).path.rstrip('/').split('/')[-1]
            try:
                answer = shop.call(name, fields)
            except ShopError as e:
                answer = {'error': True, 'message': str(e)}
            except (KeyError, ValueError) as e:
                answer = {'error': True, 'message': 'Missing or bad field: %s' % e}
            self.send(200, 'application/json', json.dumps(answer).encode('utf-8'))

        def log_message(self, fmt, *args):
            pass
    return Handler


def ensure_certificate():
    """Makes stubs/cert/ once: server.pem for this server, truststore.p12 for the JVM."""
    if os.path.exists(os.path.join(CERT_DIR, 'truststore.p12')):
        return
    work = tempfile.mkdtemp(dir=HERE)
    store = os.path.join(work, 'server.p12')
    crt = os.path.join(work, 'server.crt')
    san = 'SAN=' + ','.join('dns:' + n for n in NAMES)
    for cmd in (['keytool', '-genkeypair', '-alias', 'server', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
                 '-dname', 'CN=' + NAMES[0], '-ext', san, '-keystore', store, '-storetype', 'PKCS12',
                 '-storepass', 'changeit', '-keypass', 'changeit'],
                ['keytool', '-exportcert', '-alias', 'server', '-keystore', store, '-storepass', 'changeit',
                 '-rfc', '-file', crt],
                ['keytool', '-importcert', '-noprompt', '-alias', 'store-example', '-file', crt,
                 '-keystore', os.path.join(work, 'truststore.p12'), '-storetype', 'PKCS12', '-storepass', 'changeit'],
                ['openssl', 'pkcs12', '-in', store, '-passin', 'pass:changeit', '-nodes',
                 '-out', os.path.join(work, 'server.pem')]):
        subprocess.run(cmd, check=True, capture_output=True)
    shutil.rmtree(CERT_DIR, ignore_errors=True)
    os.rename(work, CERT_DIR)


def main():
    ensure_certificate()
    with open(os.path.join(HERE, 'shop-data.json'), encoding='utf-8') as f:
        shop = Shop(json.load(f))
    handler = make_handler(shop)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(CERT_DIR, 'server.pem'))
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    print('ready', flush=True)
    secure.serve_forever()


if __name__ == '__main__':
    main()

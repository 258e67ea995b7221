#!/usr/bin/env python3
# Makes src/main/res/raw/archives, the vendor table read by util/VendorLookupTask, from the
# IEEE MA-L (OUI) list in Debian's ieee-data package (/usr/share/ieee-data/oui.txt).
#
# Usage: python3 make_archives.py [oui.txt [output]]
#
# Layout (little-endian): "ieee_oui", int64 timestamp (seconds, the input's mtime),
# uint16 bucket count N, N 3-byte slots (0 = empty, else offset from the slot's end to its
# bucket), buckets (1-byte count, then count pairs of 3-byte key and 3-byte offset from the
# pair's end to the record), records (1-byte length, then UTF-8 "name\nCC" or "name").
import os
import re
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
src = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/ieee-data/oui.txt'
out = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'res', 'raw', 'archives')

entries = {}  # key -> [name, address lines]; the first assignment of a key wins
current = None
with open(src, encoding='utf-8') as f:
    for line in f:
        line = line.rstrip('\r\n')
        m = re.match(r'([0-9A-F]{2})-([0-9A-F]{2})-([0-9A-F]{2})\s+\(hex\)\s*(.*)', line)
        if m:
            key = int(''.join(m.group(1, 2, 3)), 16)
            current = None
            # Bits 0x10000|0x20000 are multicast/local: the reader clears them before lookup.
            if not key & 0x30000 and key not in entries:
                current = entries[key] = [m.group(4).strip(), []]
        elif current is not None and line.strip() and '(base 16)' not in line:
            current[1].append(line.strip())


def record(name, address):
    country = address[-1] if address and re.fullmatch(r'[A-Z]{2}', address[-1]) else ''
    suffix = ('\n' + country).encode() if country else b''
    # Length is one unsigned byte in the reader: cut the name at a character boundary.
    data = name.encode()[:255 - len(suffix)].decode('utf-8', 'ignore').encode() + suffix
    return bytes([len(data)]) + data if data else None


def is_prime(n):
    return n > 1 and all(n % d for d in range(2, int(n ** 0.5) + 1))


records = {k: r for k, r in ((k, record(*v)) for k, v in entries.items()) if r}
n = len(records) // 8
while True:  # smallest prime giving no bucket of more than 127 entries
    n += 1
    if is_prime(n):
        buckets = [[] for _ in range(n)]
        for k in sorted(records):
            buckets[k % n].append(k)
        if max(map(len, buckets)) <= 127:
            break

# Bucket data starts right after the table, behind one zero byte that keeps the last slot's
# offset from being 0 ("empty"); records follow, each distinct record text stored once.
start = 18 + 3 * n
buckets_end = start + 1 + sum(1 + 6 * len(b) for b in buckets if b)
pool, where = bytearray(), {}
for k in sorted(records):
    if records[k] not in where:
        where[records[k]] = buckets_end + len(pool)
        pool += records[k]

table, data = bytearray(), bytearray(1)  # data[0] is the zero byte
for i, b in enumerate(buckets):
    slot_end = 18 + 3 * i + 3
    table += (start + len(data) - slot_end if b else 0).to_bytes(3, 'little')
    if b:
        data.append(len(b))
        for k in b:
            data += k.to_bytes(3, 'little')
            pair_end = start + len(data) + 3
            data += (where[records[k]] - pair_end).to_bytes(3, 'little')
assert start + len(data) == buckets_end and buckets_end + len(pool) < 1 << 24

os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
with open(out, 'wb') as f:
    f.write(b'ieee_oui' + struct.pack('<qH', int(os.stat(src).st_mtime), n))
    f.write(table + data + pool)
print('%d OUIs, %d distinct records, %d buckets, %d bytes -> %s'
      % (len(records), len(where), n, buckets_end + len(pool), out))

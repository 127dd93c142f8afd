#!/usr/bin/env python3
"""Writes the game's data files, in their plainest working form, to src/main/resources.

Art is blank placeholder data in the format ASprite reads, sounds are silent WAVs, strings are
short labels, and the level tables rise with the level. Run from the repository root:
    python3 tools/make_data.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# Resource table of cGame (resources_getPackageFileName / Offset / Size): file -> [(id, size)].
PACKS = [
    ('SPRITES_GAMELOFT', [(0, 28354)]),
    ('SPRITES_COMMON', [(1, 15448), (2, 565), (3, 8448), (4, 32658), (5, 11612), (6, 2026), (7, 23014),
                        (8, 44965), (9, 12400), (10, 28957), (11, 4422), (12, 223), (13, 2576),
                        (14, 15157), (15, 502), (16, 1354), (17, 2206), (18, 2516)]),
    ('SPRITES_BG', [(19, 560)]),
    ('SPRITES_MENU', [(20, 13718), (21, 451), (22, 9134)]),
    ('SPRITES_COUNTDOWN', [(23, 2140), (24, 8062)]),
    ('SPRITES_COMBINE', [(25, 5889)]),
    ('SPRITES_BUBBLES', [(26, 19309), (27, 6434), (28, 8930)]),
    ('SPRITES_SAILORFROG', [(29, 7045), (30, 1520)]),
    ('SPRITES_CONSTELLATIONS', [(31, 4110), (32, 216), (33, 851)]),
    ('SPRITES_ILLUMINATE', [(34, 5985)]),
    ('SPRITES_PITSTOP', [(35, 1164), (36, 17229)]),
    ('SPRITES_FRACTIONS', [(37, 40980), (38, 5228), (39, 16318)]),
    ('SPRITES_YESORNO', [(40, 9582)]),
    ('SPRITES_DOMINO', [(41, 33976)]),
    ('STRINGS', [(42, 29452)]),
    ('SPRITES_INTRO', [(43, 38188), (44, 28445)]),
    ('SPRITES_GRADE', [(45, 4521), (46, 5371)]),
    ('SPRITES_STRESS', [(47, 4910), (48, 1228)]),
    ('SPRITES_NUMBERS', [(49, 16905)]),
    ('SPRITES_ESCAPE', [(50, 6640)]),
    ('COMMON_GAMESOUNDS', [(i, s) for i, s in zip(range(51, 71), [
        63, 222, 849, 605, 277, 174, 188, 123, 123, 154, 143, 292, 339, 397, 165, 165, 176, 297, 697, 1257])]),
]
FONTS = {1, 5, 7, 8, 9, 10, 13, 24}
SOUNDS = {22} | set(range(51, 71))
# Fractions draws fmodules of these by index, up to 15.
FMODULES = {37: 16, 39: 16}


def u16(v):
    return struct.pack('<H', v)


def blank_sprite(size, fmodules=32):
    """No modules: frames with no fmodules (and their rects), fmodules that point at frame 0,
    one aframe and animations that all play it. Every paint is a no-op."""
    anims = 10
    frames = min(200, (size - 21 - 4 * fmodules - 4 * anims) // 8)
    d = u16(0) + struct.pack('<I', 0)                         # flags, frame flags: rects present
    d += u16(0)                                               # modules
    d += u16(fmodules) + bytes([0, 0, 0, 0x10]) * fmodules    # fmodule -> frame 0
    d += u16(frames) + bytes(4) * frames + bytes(4) * frames  # frames, then their rects
    d += u16(1) + bytes([0, 1, 0, 0, 0])                      # one aframe
    d += u16(anims) + bytes([1, 0, 0, 0]) * anims             # animations of one aframe
    assert len(d) <= size
    return d


def blank_font():
    """One empty 0x0 glyph module; 26 fmodules (digits use 16..25); 190 glyph frames."""
    d = u16(0) + struct.pack('<I', 0x1000) + u16(1) + bytes([0, 0])
    d += u16(26) + bytes(4) * 26
    d += u16(190) + b''.join(bytes([1, 0]) + u16(c if c < 26 else 0) for c in range(190))
    d += u16(0) + u16(0)                                       # no aframes, no animations
    d += u16(0x8888) + bytes([0, 1])                           # palettes: none
    d += u16(0x5602) + u16(0)                                  # raw data, module 0 empty
    return d


def silent_wav(size):
    samples = max(0, size - 44)
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVE' + b'fmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' +
            struct.pack('<I', samples) + b'\x80' * samples)


# ---------------------------------------------------------------- strings
def strings():
    s = {}
    titles = ['Sailor Frog', 'Combine', 'Escape', 'Fractions', 'Domino', 'Countdown', 'Pit Stop',
              'Constellations', 'Mnemonic', 'Bubbles', 'Yes or No', 'Illuminate', 'Numbers',
              'Keycode', 'Encase']
    for i, t in enumerate(titles):
        s[i] = t
        s[158 + i] = t + ' help 1'
        s[178 + i] = t + ' help 2'
    s.update({15: 'Brain Test', 20: 'Training', 21: 'My Record', 24: 'Options', 25: 'About',
              26: 'Resume', 27: 'Main Menu', 28: 'Restart', 29: 'Help', 291: 'Exit',
              311: 'Live', 312: 'More Games', 711: 'Online', 36: 'Sound', 35: 'Vibration',
              39: 'Tutorial', 37: 'On', 38: 'Off', 40: 'User Info', 51: 'Reset',
              30: 'Brain Chart', 31: 'High Scores', 32: 'Stress Test', 33: 'Training', 34: 'Results',
              84: 'Score', 86: 'Level', 491: 'Statistics',
              58: 'Logic', 59: 'Memory', 60: 'Math', 61: 'Perception', 62: 'Speed', 63: 'Random',
              64: 'Logic', 65: 'Memory', 66: 'Math', 67: 'Perception', 68: 'Speed',
              75: 'Easy', 76: 'Normal', 77: 'Hard', 90: 'Time over',
              195: 'Legal text', 196: 'Version X.X.X', 197: 'Enable sound?', 198: 'Yes', 199: 'No',
              200: 'True', 201: 'False', 204: 'Press any key', 207: 'Loading',
              228: 'Pop the %1 bubbles', 231: 'Guide the %1 frog', 230: 'Guide the frog',
              232: 'Choose the %1 part', 625: 'Stress level %1',
              251: 'Red', 252: 'Green', 253: 'Blue', 254: 'Yellow', 255: 'Purple', 256: 'Orange',
              257: 'White'})
    for i, m in enumerate(['January', 'February', 'March', 'April', 'May', 'June', 'July',
                           'August', 'September', 'October', 'November', 'December']):
        s[92 + i] = m
    for k in range(50):
        s[370 + 2 * k] = 'Question %d' % (k + 1)
        s[371 + 2 * k] = 'Answer %d' % (k + 1)
    s[596] = str(len(WORDS))
    for i, w in enumerate(WORDS):
        s[497 + i] = w
    out = []
    for i in range(739):
        out.append(s.get(i, 'Text %d' % i))
    return out


# Mnemonic's words: distinct, 3 to 8 letters, 15 of each length.
WORDS = ('cat dog sun car hat pen box cup map bed egg fox ice jam key '
         'bird fish tree star moon book door lamp ship rain snow wind rose leaf ring '
         'apple bread chair cloud dream earth glass heart horse house lemon money music '
         'paper river '
         'animal basket bottle bridge candle castle carpet circle doctor flower forest '
         'garden island jacket letter '
         'balloon cabinet chicken diamond dolphin factory feather giraffe harvest kitchen '
         'library machine monster network pyramid '
         'airplane alphabet baseball calendar computer dinosaur elephant envelope football '
         'hospital mountain notebook painting squirrel treasure').split()
assert len(WORDS) == len(set(WORDS)) == 90


def string_pack(texts):
    count = len(texts)
    body = b''
    offsets = []
    for t in texts:
        offsets.append(len(body))
        body += t.encode('ascii') + b'\0'
    head = bytes([2]) + struct.pack('>H', count) + b''.join(struct.pack('>H', o) for o in offsets)
    return head + body


# ---------------------------------------------------------------- resource 15: scoring table
def scoring_table():
    H, S = 8, 12
    t = [0] * 251
    t[0] = 15
    t[1], t[2] = H, S
    # bonus percentages: fast, slow, 5/10/15 in a row, (unused), fast and slow time scale
    t[3:11] = [150, 50, 110, 120, 150, 100, 120, 80]
    for m in range(15):
        base = 3 + H + S * m
        t[base:base + S] = [10, 20, 30,            # points per level band (brain test)
                            10, 20, 30,            # points per level band (training)
                            60, 160,               # score at level 1 and at level 100
                            3000, 1500,            # fast answer: easy, hard (ms)
                            8000, 5000]            # slow answer: easy, hard (ms)
    return b''.join(struct.pack('>H', v) for v in t)


# ---------------------------------------------------------------- /levels.dat
def lerp(a, b, level, n=100):
    """Value at level (1-based) rising from a to b over n levels."""
    return a + (b - a) * (level - 1) // (n - 1)


def levels():
    data = bytearray(13469)

    def put(off, values, fmt='b'):
        for i, v in enumerate(values):
            if fmt == 'b':
                data[off + i] = v & 0xff
            elif fmt == 's':
                struct.pack_into('>h', data, off + 2 * i, v)
            else:
                struct.pack_into('>i', data, off + 4 * i, v)

    def table(off, n, fields):
        """A level table: X = 1..n, then each field as f(level)."""
        put(off, range(1, n + 1))
        pos = off + n
        for f, fmt in fields:
            put(pos, [f(l) for l in range(1, n + 1)], fmt)
            pos += n * {'b': 1, 's': 2, 'i': 4}[fmt]
        return pos

    def direct(off, fields, n=100):
        """Tables read as table[level], level 0..99."""
        pos = off
        for f, fmt in fields:
            put(pos, [f(l + 1) for l in range(n)], fmt)
            pos += n * {'b': 1, 's': 2, 'i': 4}[fmt]
        return pos

    L = lambda a, b: (lambda l: lerp(a, b, l))
    # Bubbles: count, horizontal speed, vertical jitter min and max (px/s), gravity (px/s/s),
    # gravity randomness; the rise curves of all bubbles share 180 steps of 62 ms
    assert table(0, 98, [(L(3, 7), 'b'), (L(5, 20), 'b'), (L(5, 10), 'b'), (L(30, 50), 'b'),
                         (L(150, 250), 's'), (L(20, 50), 's')]) == 882
    # Combine: pieces, minus allowed, answers, shapes
    assert table(1666, 100, [(L(2, 4), 'b'), (lambda l: 1 if l > 50 else 0, 'b'),
                             (L(3, 4), 'b'), (L(1, 3), 'b')]) == 2166
    # Constellations: segments, hidden segments, fake stars
    assert table(2166, 99, [(L(3, 8), 'b'), (L(1, 3), 'b'), (L(0, 4), 'b')]) == 2562
    # Countdown: min, max (short), distribution, near, far, 4 expression types, flip
    assert direct(2662, [(L(1, 10), 'b'), (L(20, 99), 's'), (L(0, 2), 'b'), (L(2, 3), 'b'),
                         (L(5, 8), 'b'), (L(0, 3), 'b'), (L(0, 4), 'b'), (L(1, 5), 'b'),
                         (L(1, 9), 'b'), (lambda l: 1 if l > 66 else 0, 'b')]) == 3762
    # Domino: X (unused), blocks, numbers, element size, min, max; a chip's values stay below
    # max - 1, and the spare chip must differ from all others, so the range holds 6 or more
    assert direct(4162, [(lambda l: l, 'b'), (L(2, 3), 'b'), (lambda l: 1 if l > 33 else 0, 'b'),
                         (L(1, 2), 'b'), (L(1, 2), 'b'), (L(8, 12), 'b')]) == 4762
    # Encase: wide grow, narrow grow, min/max/start thickness, thickness change, rotation,
    # displacement, wide blink, narrow blink, polygons
    assert direct(4762, [(L(1, 3), 'b'), (L(1, 4), 'b'), (L(4, 2), 'b'), (L(12, 6), 'b'),
                         (L(8, 4), 'b'), (L(0, 2), 'b'), (L(0, 4), 'b'), (L(0, 2), 'b'),
                         (lambda l: 1 if l > 80 else 0, 'b'), (lambda l: 1 if l > 60 else 0, 'b'),
                         (L(1, 4), 'b')]) == 5862
    # Fractions: shapes, divisions, colors, answers, same numerator, same denominator
    assert table(7062, 99, [(L(1, 3), 'b'), (L(2, 8), 'b'), (L(1, 3), 'b'), (L(2, 4), 'b'),
                            (lambda l: 1 if l > 50 else 0, 'b'),
                            (lambda l: 1 if l > 75 else 0, 'b')]) == 7755
    # Illuminate: waves, bulbs per row, per column, visible time (ms)
    assert direct(7755, [(L(1, 8), 'b'), (L(3, 5), 'b'), (L(3, 5), 'b'), (L(1500, 600), 's')]) == 8255
    # Keycode: 12 levels 1, 10, .. 100; digits, show time (ms, int), special characters (%)
    put(8255, [1 + 9 * i for i in range(12)])
    put(8267, [3 + i // 2 for i in range(12)])
    put(8279, [3000 - 150 * i for i in range(12)], 'i')
    put(8327, [5 * i for i in range(12)])
    # Mnemonic: shown, answers, find missing, time (x100 ms), length min, length max
    assert table(8689, 100, [(L(3, 8), 'b'), (L(2, 4), 'b'), (lambda l: 1 if l > 50 else 0, 'b'),
                             (L(40, 20), 'b'), (L(3, 5), 'b'), (L(5, 8), 'b')]) == 9389
    # Numbers: total, variations
    assert table(9389, 100, [(L(3, 9), 'b'), (L(1, 4), 'b')]) == 9689
    # Yes or no (perception): icons, colors, question type, numbers, letters, animals, vehicles,
    # things, upside down, moving h, moving v, zigzag, shadowed, rolling, pulsing
    on = lambda lo: (lambda l: 1 if l > lo else 0)
    assert direct(9789, [(L(4, 16), 'b'), (L(1, 4), 'b'), (L(1, 4), 'b'), (on(0), 'b'), (on(30), 'b'),
                         (on(0), 'b'), (on(0), 'b'), (on(0), 'b'), (on(50), 'b'), (on(40), 'b'),
                         (on(60), 'b'), (on(80), 'b'), (on(70), 'b'), (on(85), 'b'),
                         (on(90), 'b')]) == 11289
    # Sailor frog: streams, turns, noise (noise 3 and up gives every stream a crossing)
    assert table(11289, 98, [(L(2, 8), 'b'), (L(0, 4), 'b'), (L(3, 6), 'b')]) == 11681
    # Pit stop: min groups, max groups, min cars, max cars, colors, HQ probability (short),
    # answers, pit delay (short, ms), car speed
    assert table(12281, 99, [(L(1, 3), 'b'), (L(2, 4), 'b'), (L(1, 2), 'b'), (L(2, 4), 'b'),
                             (L(2, 5), 'b'), (L(10, 40), 's'), (L(3, 4), 'b'), (L(1500, 700), 's'),
                             (L(2, 5), 'b')]) == 13469
    return bytes(data)


# ---------------------------------------------------------------- /constellations.dat
def constellations():
    """Figures of 5 to 11 stars on the 16x16 grid, each with a path through all its stars."""
    figs = []
    for n in range(5, 12):
        for variant in range(2):
            stars = []
            for i in range(n):
                x = 1 + (i * 13) // (n - 1)
                y = (3 + 5 * ((i + variant) % 3)) if i % 2 == 0 else (2 + 4 * ((i + variant) % 2))
                stars.append((x, y))
            figs.append(('Figure %d%s' % (n, 'ab'[variant]), stars, list(range(n))))
    d = bytes([len(figs)])
    for name, stars, path in figs:
        d += name.encode('ascii') + b'\0' + bytes([len(stars)])
        d += bytes((x << 4) | y for x, y in stars)
        d += bytes([len(path)]) + bytes(path)
    return d


def mazes():
    """Escape's mazes: count, then per maze its size, width, height, one character a cell
    ('-' and '|' are walls, '+' both, anything else open), the ball's cell and the exit's.
    Open boards of 4x4 to 8x8, the ball in a corner and the exit on the far border."""
    d = bytes([10])
    for i in range(10):
        w = h = 4 + i % 5
        cells = b'.' * (w * h)
        body = bytes([w, h]) + cells + bytes([0, 0, w - 1, 1 + i % (h - 2)])
        d += bytes([len(body)]) + body
    return d


def blank_png(w=1, h=1, palette=False):
    """Fully transparent: RGBA, or two palette colours (black, white) with tRNS."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    pixel = 1 if palette else 4
    head = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3 if palette else 6, 0, 0, 0))
    if palette:
        head += chunk(b'PLTE', bytes(3) + b'\xff' * 3) + chunk(b'tRNS', bytes(2))
    return (b'\x89PNG\r\n\x1a\n' + head + chunk(b'IDAT', zlib.compress(bytes((1 + pixel * w) * h))) +
            chunk(b'IEND', b''))


# ---------------------------------------------------------------- /dataIGP (read by IGP)
# One language; three promo pages named after the descriptor's URL-PHBJ, URL-LMNS, URL-PSDK;
# one-item new-games and best-sellers lists (the item links to URL-WN / URL-BS when set).
IGP_PROMOS = ['PHBJ', 'LMNS', 'PSDK']
IGP_TEXTS = ['Game one', 'Game two', 'Game three', 'Promotion', 'New games', 'Best sellers',
             'Operator', 'Catalog', 'Visit your portal', 'Press 5 to visit', 'Press 5 to get it',
             'Select', 'Back', 'Touch to visit', 'Touch to get it', 'Press OK to visit',
             'Press OK to get it', 'Play online', 'With friends', 'Press 5', 'Touch here',
             'Leave the game?', 'More new games', 'More best sellers']


def data_igp():
    def text(t):
        return u16(len(t)) + t.encode('ascii')

    def texts(items):
        return u16(len(items)) + b''.join(text(t) for t in items)

    def image(png):
        return u16(len(png)) + png
    header = (u16(0) + texts(['EN']) + texts(IGP_PROMOS) + texts(['WN']) + texts(['BS']) + texts([]) +
              u16(0) + u16(0) + text('1.8'))                # no orange catalog, no GLive
    body = ''.join(IGP_TEXTS).encode('ascii')
    ends = []
    for t in IGP_TEXTS[:-1]:
        ends.append((ends[-1] if ends else 0) + len(t))
    table = b''.join(u16(e) for e in ends)
    language = u16(len(body)) + body + u16(len(table)) + u16(len(IGP_TEXTS)) + table
    glyphs = range(32, 127)                                   # 6x10 cells at 0,0 of a blank image
    font = (image(blank_png(6, 10, True)) + u16(6 * len(glyphs)) + u16(126) +
            b''.join(u16(c) + bytes([0, 0, 6, 10]) for c in glyphs))
    chunks = [header, u16(len(language)) + language, font,
              b''.join(image(blank_png(16, 16)) for _ in range(12))]
    chunks += [image(blank_png(120, 90)) for _ in IGP_PROMOS] + [image(blank_png(120, 60))]
    offsets = [0]
    for c in chunks:
        offsets.append(offsets[-1] + len(c))
    return u16(len(offsets)) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(chunks)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, res in PACKS:
        data = b''
        for rid, size in res:
            if rid == 42:
                blob = string_pack(strings())
            elif rid == 15:
                blob = scoring_table()
            elif rid in SOUNDS:
                blob = silent_wav(size)
            elif rid in FONTS:
                blob = blank_font()
            else:
                blob = blank_sprite(size, FMODULES.get(rid, 32))
            assert len(blob) <= size, (rid, len(blob), size)
            data += blob + bytes(size - len(blob))
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    with open(os.path.join(OUT, 'levels.dat'), 'wb') as f:
        f.write(levels())
    with open(os.path.join(OUT, 'constellations.dat'), 'wb') as f:
        f.write(constellations())
    with open(os.path.join(OUT, 'mazes.dat'), 'wb') as f:
        f.write(mazes())
    with open(os.path.join(OUT, 'new.png'), 'wb') as f:
        f.write(blank_png())
    with open(os.path.join(OUT, 'dataIGP'), 'wb') as f:
        f.write(data_igp())


if __name__ == '__main__':
    main()

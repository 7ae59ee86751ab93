#!/usr/bin/env python3
"""Writes blank placeholder art and silent music for the game (standard library only).

Run from anywhere: python3 tools/placeholders.py
Output goes to src/main/resources/:
  unnamed/res/NAME.mpng  packs read by GameCanvas.loadImages: entries 0..max, each a two-byte
                         little-endian length followed by that many bytes of PNG
  res/*.png, 0.png       images read by Image.createImage("/res/...") and ("/0.png")
  res/N.mid              tracks read by playTrack(N, loop): silent Standard MIDI Files
Every image is fully transparent; sizes are 16x16 except the few in SPECIAL.
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# Pack name -> highest entry index any loadImages(images, index, NAME, n, m) call loads (its m).
PACKS = {
    "attri": 23, "bg0": 11, "bg1": 14, "bg15": 4, "bg2": 8,
    "bg3": 7,        # drawStageBackground loads 0..images_d.length-1 = 0..4; loadAssets and handleTitleScreensKey load 5..7
    "bg4": 13, "bg5": 23, "bg6": 14,
    "bg7": 29,       # loadAssets and advanceStep (which loads 2*10 .. 2*10+4)
    "bg8": 6, "bg81": 6,
    "boss0": 7, "boss1": 11, "boss2": 4, "boss3": 7, "boss4": 6,
    "case": 9, "d": 29, "dialog": 17, "effect": 25, "end": 3, "hp": 12, "item": 36,
    "loading": 7,
    "loading1": 10,  # loadIndex (keyPressed: stages 1-9, 15, 16 -> 0..10) and levelStart (11 map levels 0..10)
    "logo": 0, "logo1": 2, "menu": 12, "monkey": 38,
    "monster0": 7, "monster1": 10, "monster2": 2, "monster3": 0, "monster5": 1, "monster7": 5,
    "monster8": 9, "monster11": 9, "monster12": 4, "monster13": 7, "monster15": 5,
    "npc": 12, "popup": 15, "promotion": 4, "shot": 7, "skill": 5, "star": 3, "store": 1,
    "vol": 9,
}

# Single images loaded with Image.createImage(path), path relative to the resources root.
FILES = ["res/paranm.png", "res/word.png", "res/logo_002.png", "0.png"]

# Track numbers: every playTrack(N, loop) call in GameCanvas uses one of these.
TRACKS = [0, 1, 2, 3, 6]

DEFAULT = (16, 16)
# Images whose size the drawing code depends on: (pack, entry) or file path -> (width, height).
SPECIAL = {
    # drawClock (stage 7, backgroundImages2[9]): drawNumber cuts digit d at x = 6*d, 5x5, and
    # the colon is cut at x 60, 1 px wide.
    ("bg6", 7): (61, 5),
    # barImages[34]: digits cut at x = 5*d, 5x7 (cards, items screen).
    ("item", 34): (50, 7),
    # barImages[22]: four 24x24 icons cut at x = 25*f (items screen, phase 1).
    ("item", 22): (100, 24),
    # barImages[25..28]: item icon sheets, 24x22 cells 25 px apart: 15, 15, 5 and 4 cells
    # (positions 0-14, 15-29, 30-34, 35-38).
    ("item", 25): (375, 22),
    ("item", 26): (375, 22),
    ("item", 27): (125, 22),
    ("item", 28): (100, 22),
    # barImages[35]: two 9x6 arrows cut at y 0 and 6.
    ("item", 35): (9, 12),
    # uiImages[0]: enemy state icons, 13x13 cells cut at x = 13*attacking, attacking 0..4.
    ("logo", 0): (65, 13),
    # popupImages[5], [6] in the in-game menu (state 13): rows of 14 px cut at y = 14*row, 5 rows,
    # 70 px wide.
    ("popup", 5): (70, 70),
    ("popup", 6): (70, 70),
    # buttonImage: main-menu labels, rows of 15 px cut at y = 15*eventFlag, eventFlag 0..6;
    # centred by its width.
    "res/word.png": (80, 105),
    # dialogImages[0] in states 1, 2, 15, 19 and 20: the screen's background, drawn first.
    ("menu", 0): (240, 320),
    # popupImages[0]: the 15 px tile drawFrame fills a frame's inside with (help, options, menus).
    ("popup", 0): (15, 15),
}
# Images that cover what lies under them, because the screen has no other background: these are
# one flat dark colour instead of transparent.
OPAQUE = [("menu", 0), ("popup", 0)]


def png(width, height, opaque=False):
    """A fully transparent RGBA PNG of the given size, or a flat dark one when opaque."""
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    pixel = b"\x20\x20\x30\xff" if opaque else b"\x00\x00\x00\x00"
    raw = (b"\x00" + pixel * width) * height  # filter 0, then one RGBA pixel repeated per row
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def midi():
    """A silent format 0 Standard MIDI File: a tempo event, then end of track one second later."""
    division = 96                                  # ticks per quarter note
    track = (b"\x00\xff\x51\x03\x07\xa1\x20"       # delta 0, tempo 500000 us per quarter
             + b"\x81\x40\xff\x2f\x00")            # delta 192 ticks (1 s), end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, division)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def write(path, data):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def main():
    for name, last in sorted(PACKS.items()):
        out = bytearray()
        for i in range(last + 1):
            image = png(*SPECIAL.get((name, i), DEFAULT), opaque=(name, i) in OPAQUE)
            out += struct.pack("<H", len(image)) + image
        write("unnamed/res/%s.mpng" % name, bytes(out))
    for path in FILES:
        write(path, png(*SPECIAL.get(path, DEFAULT)))
    for track in TRACKS:
        write("res/%d.mid" % track, midi())


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Writes the level data that GameCanvas.loadLevel reads with loadIntMatrix, in its plainest form.

Run from anywhere: python3 tools/levels.py
Each src/main/resources/unnamed/res/NAME.bin holds the row count and the column count as
little-endian ints, then the rows' values, little-endian ints row by row.
  bgNN, bg06_k  {x, y, columns, rows, image}: background tiles; none here
  rNN           {x, top y, width}: the floors the player and monsters stand on
  i01           {x, y, 0}: closed chests
  mNN           {x, foot y, left, right, type, -1}: monsters patrolling left..right; loadUnits
                drops the last rows as the story goes, so those are the stage's boss
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "unnamed", "res")

BACKGROUNDS = ["bg01", "bg02", "bg03", "bg04", "bg05", "bg06_0", "bg06_1", "bg06_2", "bg08", "bg09", "bg10", "bg16"]

LEVELS = {
    "r01": [[0, 278, 3000]],
    "r02": [[0, 225, 1200]],
    # stage 3 is a shaft 240 wide and 2000 deep: ledges to drop from, down to the exit floor
    "r03": [[0, 146, 160], [80, 420, 160], [0, 700, 160], [80, 980, 160], [0, 1260, 160],
            [80, 1540, 160], [0, 1800, 160], [0, 1988, 240]],
    "r16": [[0, 183, 3000]],
    "i01": [[700, 278, 0], [1500, 278, 0], [2400, 278, 0]],
    "m01": [[500, 278, 400, 600, 0, -1], [1000, 278, 900, 1100, 1, -1], [1400, 278, 1300, 1500, 0, -1],
            [1900, 278, 1800, 2000, 1, -1], [2300, 278, 2200, 2400, 0, -1], [2850, 278, 2610, 2860, 18, -1]],
    "m05": [[600, 226, 500, 700, 0, -1], [1200, 226, 1100, 1300, 2, -1], [1800, 226, 1700, 1900, 20, -1]],
    "m06": [[800, 200, 700, 900, 1, -1], [1600, 200, 1500, 1700, 11, -1], [3000, 200, 2900, 3100, 19, -1]],
    "m10": [[500, 191, 400, 600, 5, -1], [900, 191, 800, 1000, 12, -1]],
    "m11": [[500, 191, 400, 600, 11, -1], [900, 191, 800, 1000, 13, -1]],
    "m12": [[500, 191, 400, 600, 5, -1], [900, 191, 800, 1000, 7, -1]],
    "m13": [[500, 191, 400, 600, 0, -1], [900, 191, 800, 1000, 3, -1]],
    "m14": [[500, 191, 400, 600, 1, -1], [900, 191, 800, 1000, 8, -1]],
    "m15": [[300, 230, 200, 400, 12, -1], [700, 230, 600, 800, 12, -1]],
    "m16": [[800, 183, 700, 900, 3, -1], [1600, 183, 1500, 1700, 5, -1], [2800, 183, 2700, 2900, 22, -1]],
}


def write(name, rows, columns):
    data = struct.pack("<ii", len(rows), columns)
    for row in rows:
        data += struct.pack("<%di" % columns, *row)
    with open(os.path.join(OUT, name + ".bin"), "wb") as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
for name in BACKGROUNDS:
    write(name, [], 5)
for name, rows in LEVELS.items():
    write(name, rows, len(rows[0]))

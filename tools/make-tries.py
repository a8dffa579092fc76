#!/usr/bin/env python3
"""Builds the word-list tries that app.game.Dictionary reads, from Debian's word lists.

Each file is a flat array of big-endian 32-bit ints, one per edge: bits 0-4 the letter (a=1..z=26),
bit 6 end of word, bit 7 last sibling, bits 8 and up the index of the first child (0 = none).
Identical child lists are merged bottom-up (a minimized DAWG), the lists are laid out from index 1,
unused ints are zero and the root (pointing at the first-level list) is the last int.
The int counts are the ones the app passes when it loads each file.

    tools/make-tries.py [OUTDIR [WORDSDIR]]   (OUTDIR defaults to the repository root; WORDSDIR gets
    the filtered word lists, one word a line, for checking. Needs wamerican-large, wamerican-huge,
    wbritish-huge, wfrench, witalian, and scowl for the abbreviations left out of the English lists)
"""
import os
import glob
import re
import struct
import sys
import unicodedata

DICT = "/usr/share/dict/"
TRIES = [
    # (output path, source lists, int count read by the app, English: abbreviations left out)
    ("src/main/res/raw/twl", ["american-english-large"], 134827, True),
    ("src/main/res/raw/sow", ["american-english-huge", "british-english-huge"], 190448, True),
    ("src/main/res/raw/french", ["french"], 104436, False),
    ("stubs/server/Italian.trie", ["italian"], 169520, False),
]
# SCOWL's abbreviations, hacker terms and roman numerals (the English lists hold them in lower case),
# unless SCOWL also lists them as words
NOT_WORDS = glob.glob(DICT + "scowl/*-abbreviations.*") + glob.glob(DICT + "scowl/special-*")
WORDS = glob.glob(DICT + "scowl/*-words.*")
WORD = re.compile(r"^[a-z]{2,15}$")


def fold(word):
    """Lower-case words only (no names); accents and ligatures folded to a-z."""
    if word != word.lower():
        return None
    word = word.replace("\u0153", "oe").replace("\u00e6", "ae")
    word = "".join(c for c in unicodedata.normalize("NFD", word) if not unicodedata.combining(c))
    return word if WORD.match(word) else None


def read_words(names, english):
    words = set()
    for name in names:
        with open(DICT + name, encoding="utf-8", errors="replace") as f:
            for line in f:
                w = fold(line.strip())
                if w:
                    words.add(w)
    if english:
        if not NOT_WORDS:
            raise SystemExit("scowl is not installed")
        drop = set()
        for name in NOT_WORDS:
            with open(name, encoding="latin-1") as f:
                drop.update(line.strip() for line in f)
        for name in WORDS:
            with open(name, encoding="latin-1") as f:
                drop.difference_update(line.strip() for line in f)
        words -= drop
    return sorted(words)


def build(words):
    """Returns (lists, root_list): each list is a tuple of (letter, eow, child_list_id) edges."""
    trie = {}
    for w in words:
        node = trie
        for c in w:
            node = node.setdefault(c, {})
        node[""] = True
    ids = {}
    lists = []

    def reduce(node):
        edges = []
        for c in sorted(k for k in node if k):
            child = node[c]
            has_kids = any(k for k in child)
            edges.append((ord(c) - ord("a") + 1, "" in child, reduce(child) if has_kids else 0))
        key = tuple(edges)
        if key not in ids:
            lists.append(key)
            ids[key] = len(lists)   # ids start at 1; 0 = no children
        return ids[key]

    root = reduce(trie)
    return lists, root


def encode(lists, root, size):
    start = {}
    pos = 1
    for i, edges in enumerate(lists, 1):
        start[i] = pos
        pos += len(edges)
    if pos + 1 > size:
        raise SystemExit("trie needs %d ints, the app reads %d" % (pos + 1, size))
    out = [0] * size
    pos = 1
    for edges in lists:
        for n, (letter, eow, child) in enumerate(edges):
            v = letter | (eow << 6) | ((n == len(edges) - 1) << 7)
            if child:
                v |= start[child] << 8
            out[pos] = v
            pos += 1
    out[size - 1] = start[root] << 8
    return struct.pack(">%di" % size, *out), pos - 1


def main():
    outdir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "..")
    for path, sources, size, english in TRIES:
        words = read_words(sources, english)
        lists, root = build(words)
        data, used = encode(lists, root, size)
        target = os.path.join(outdir, path)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(data)
        if len(sys.argv) > 2:
            with open(os.path.join(sys.argv[2], os.path.basename(path) + ".words"), "w") as f:
                f.write("\n".join(words) + "\n")
        print("%s: %d words, %d edges used of %d" % (path, len(words), used, size))


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Builds the content databases of R.raw.base and R.raw.fts from the SQL in src/main/content.

For each language: schema.sql, then the language's data file, into a fresh SQLite file
target/generated-res/<raw folder>/base. The article rows become the blocks table: the text of
TERMS_PER_BLOCK terms (definition, then keywords, for each) compressed with zlib and the preset
dictionary of dictionary_compression row 0, and each term's Ref and KwRef point into it.
"""
import os, sqlite3, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CONTENT = os.path.join(ROOT, "src/main/content")
OUT = os.path.join(ROOT, "target/generated-res")
LANGUAGES = {"raw": "en.sql", "raw-ru": "ru.sql"}
TERMS_PER_BLOCK = 8

DERIVED = """
INSERT INTO row2categories (_id, categoryid)
    SELECT d._id + 77891174, a.Category FROM dictionary d JOIN article a ON a.Url = d.Url;
INSERT INTO fts_names (Name, _id) SELECT Name, _id FROM dictionary;
CREATE VIRTUAL TABLE temp.names_vocab USING fts5vocab('main', 'fts_names', 'row');
INSERT INTO spell_vocab (word) SELECT term FROM names_vocab;
"""

# The full-text index (raw fts, the full-text module): names and definitions, with its own spelling vocabulary.
FTS = """
CREATE TABLE fts.parameters (ParameterName TEXT PRIMARY KEY, ParameterValue);
INSERT INTO fts.parameters (ParameterName, ParameterValue) VALUES ('dbversion', 21);
CREATE VIRTUAL TABLE fts.fts USING fts5(Name, Definition, _id UNINDEXED);
INSERT INTO fts.fts (Name, Definition, _id)
    SELECT d.Name, a.Definition, d._id FROM dictionary d JOIN article a ON a.Url = d.Url;
CREATE TABLE fts.spell_vocab (word TEXT PRIMARY KEY);
CREATE VIRTUAL TABLE temp.fts_vocab USING fts5vocab('fts', 'fts', 'row');
INSERT INTO fts.spell_vocab (word) SELECT term FROM fts_vocab;
"""


def read(name):
    with open(os.path.join(CONTENT, name), encoding="utf-8") as f:
        return f.read()


def chars(text):
    """Length in UTF-16 chars, the unit of Java string offsets."""
    return len(text.encode("utf-16-le")) // 2


def ref(block_id, start, end):
    return block_id << 48 | start << 24 | end


def write_blocks(db):
    zdict = db.execute("SELECT Data FROM dictionary_compression WHERE _id = 0").fetchone()[0]
    terms = db.execute("SELECT d._id, a.Definition, a.Keywords FROM dictionary d"
                       " JOIN article a ON a.Url = d.Url ORDER BY d._id").fetchall()
    for block_id, first in enumerate(range(0, len(terms), TERMS_PER_BLOCK), 1):
        text = ""
        for _id, definition, keywords in terms[first:first + TERMS_PER_BLOCK]:
            start = chars(text)
            text += definition
            middle = chars(text)
            text += keywords
            db.execute("UPDATE dictionary SET Ref = ?, KwRef = ? WHERE _id = ?",
                       (ref(block_id, start, middle), ref(block_id, middle, chars(text)), _id))
        packer = zlib.compressobj(9, zdict=zdict)
        content = packer.compress(text.encode("utf-8")) + packer.flush()
        db.execute("INSERT INTO blocks (_id, Content) VALUES (?, ?)", (block_id, content))


def build():
    for folder, data in LANGUAGES.items():
        path = os.path.join(OUT, folder, "base")
        fts_path = os.path.join(OUT, folder, "fts")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        for old in (path, fts_path):
            if os.path.exists(old):
                os.remove(old)
        db = sqlite3.connect(path)
        db.executescript(read("schema.sql") + read(data))
        write_blocks(db)
        db.executescript(DERIVED)
        db.execute("ATTACH DATABASE ? AS fts", (fts_path,))
        db.executescript(FTS)
        db.commit()
        db.execute("DETACH DATABASE fts")
        db.execute("VACUUM")
        db.close()


if __name__ == "__main__":
    build()

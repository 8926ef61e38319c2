-- Schema of the content database that res/raw/base holds, one file per language.
-- scripts/content_db.py runs this file, then the language's data file, then packs the article table
-- into compressed blocks and fills the derived tables.

CREATE TABLE parameters (ParameterName TEXT PRIMARY KEY, ParameterValue);
INSERT INTO parameters (ParameterName, ParameterValue) VALUES ('dbversion', 21);

-- Ref and KwRef point at the definition and the keywords of a term:
-- block _id << 48 | start << 24 | end, offsets in UTF-16 chars of the decoded block text.
CREATE TABLE dictionary (
    _id INTEGER PRIMARY KEY,
    Name TEXT NOT NULL,
    Ext TEXT,
    SmallId INTEGER NOT NULL DEFAULT 0,
    Ref INTEGER NOT NULL DEFAULT 0,
    KwRef INTEGER NOT NULL DEFAULT 0,
    is_favorites INTEGER NOT NULL DEFAULT 0,
    Url TEXT NOT NULL UNIQUE,
    Lang INTEGER NOT NULL,
    EntityId INTEGER NOT NULL
);

-- Content: UTF-8 text of several terms, zlib-compressed with the preset dictionary of
-- dictionary_compression row 0.
CREATE TABLE blocks (_id INTEGER PRIMARY KEY, Content BLOB NOT NULL);
CREATE TABLE dictionary_compression (_id INTEGER PRIMARY KEY, Data BLOB NOT NULL);

CREATE TABLE categories (Id INTEGER PRIMARY KEY, Name TEXT NOT NULL);
-- _id (the rowid) is the dictionary _id plus 77891174.
CREATE TABLE row2categories (_id INTEGER PRIMARY KEY, categoryid INTEGER NOT NULL);

CREATE TABLE history (_id INTEGER PRIMARY KEY, itemId INTEGER NOT NULL);

-- LinkUrl is the href in the article text. Type 0: a term, whose Url is ExternalUrl; 2: a web page.
CREATE TABLE linksInfo (
    _id INTEGER PRIMARY KEY,
    LinkUrl TEXT NOT NULL UNIQUE,
    Type INTEGER NOT NULL,
    Abstract TEXT NOT NULL DEFAULT '',
    MainImage TEXT NOT NULL DEFAULT '',
    ExternalUrl TEXT NOT NULL DEFAULT ''
);
CREATE TABLE watchLater (Id INTEGER PRIMARY KEY);

-- The video cards of a term: linkId is the linksInfo row (LinkUrl x-data://video/<n>/<title>).
CREATE TABLE videoLinks (itemId INTEGER NOT NULL, linkId INTEGER NOT NULL);

CREATE TABLE urlimage (_id INTEGER PRIMARY KEY, urlFull TEXT, urlSmall TEXT, urlDescription TEXT);

CREATE VIRTUAL TABLE fts_names USING fts5(Name, _id UNINDEXED);

-- Words of the term names, for spelling correction.
CREATE TABLE spell_vocab (word TEXT PRIMARY KEY);

-- Source rows of the build, one a term; not kept in the file.
CREATE TEMP TABLE article (
    Name TEXT NOT NULL,
    Url TEXT NOT NULL,
    EntityId INTEGER NOT NULL,
    Category INTEGER NOT NULL,
    Definition TEXT NOT NULL,
    Keywords TEXT NOT NULL
);

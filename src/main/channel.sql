-- The bundled channel of the fwc app: a small demo guide to the town of Fairwater. The build turns
-- this file into assets/gla.db (pom.xml); ChannelDatabase reads it, and so does the backend
-- stand-in. Event dates are relative to the day of the build.

CREATE TABLE channel (
    _id INTEGER PRIMARY KEY,
    title TEXT,
    header_image TEXT,
    body_image TEXT,
    navigation_background TEXT,
    num_columns INTEGER,
    css TEXT,
    short_description TEXT
);

CREATE TABLE category (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    slug TEXT,
    icondata_640 TEXT,
    is_visible INTEGER,
    category_type TEXT,
    default_subcategory TEXT
);

CREATE TABLE item (
    _id INTEGER PRIMARY KEY,
    category INTEGER,
    name TEXT,
    teaser TEXT,
    detail TEXT,
    content_url TEXT,
    thumbnail_url TEXT,
    latitude REAL,
    longitude REAL,
    checkin_distance REAL,
    checkin_facebook_place TEXT,
    phone TEXT,
    link TEXT,
    shared_url TEXT,
    video_url TEXT
);

CREATE TABLE subcategory (
    _id INTEGER PRIMARY KEY,
    category INTEGER,
    name TEXT,
    drilldown INTEGER
);

CREATE TABLE subcategory_value (
    _id INTEGER PRIMARY KEY,
    item INTEGER,
    subcategory INTEGER,
    name TEXT
);

CREATE TABLE date (
    _id INTEGER PRIMARY KEY,
    item INTEGER,
    category INTEGER,
    date TEXT
);

INSERT INTO channel VALUES (1, 'Fairwater Guide',
    'http://cms.portal.example/media/fwc/header.png', 'http://cms.portal.example/media/fwc/background.png',
    '1A5C8AFF', 2,
    '<style>body { font-family: sans-serif; color: #222222 } h1 { color: #1A5C8A }</style>',
    '<p>Fairwater Guide: where to eat, what to see and what is on in Fairwater.</p>');

-- Visible categories in grid order; "mapping" is hidden, so the channel menu offers the map.
INSERT INTO category VALUES (10, 'Restaurants', 'restaurants', NULL, 1, NULL, NULL);
INSERT INTO category VALUES (20, 'Parks', 'parks', NULL, 1, NULL, '201');
INSERT INTO category VALUES (30, 'Museums', 'museums', NULL, 1, NULL, NULL);
INSERT INTO category VALUES (40, 'Events', 'events', NULL, 1, 'event', NULL);
INSERT INTO category VALUES (50, 'Weather', 'weather', NULL, 1, NULL, NULL);
INSERT INTO category VALUES (60, 'Messages', 'messages', NULL, 1, NULL, NULL);
INSERT INTO category VALUES (70, 'About', 'about', NULL, 1, NULL, NULL);
INSERT INTO category VALUES (80, 'Map', 'mapping', NULL, 0, NULL, NULL);

INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude, phone) VALUES
    (1001, 10, 'Bella Pasta', 'Fresh pasta every day',
     '<h1>Bella Pasta</h1><p>Fresh pasta every day.</p>', 45.5050, -122.6080, '555-0101');
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (1002, 10, 'Luigi''s Trattoria', 'Family recipes since 1962',
     '<h1>Luigi''s Trattoria</h1><p>Family recipes since 1962.</p>', 45.5120, -122.6150);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (1003, 10, 'Harbor Fish House', 'On the pier',
     '<h1>Harbor Fish House</h1><p>Fish from the morning boats.</p>', 45.4950, -122.5900);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (1004, 10, 'Oyster Bar', 'Oysters and chowder',
     '<h1>Oyster Bar</h1><p>Oysters and chowder.</p>', 45.4930, -122.5880);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (1005, 10, 'Thai Garden', 'Spicy and sweet',
     '<h1>Thai Garden</h1><p>Curries and noodles.</p>', 45.5300, -122.6400);

INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (2001, 20, 'Lakeside Park', 'Swimming and a playground',
     '<h1>Lakeside Park</h1><p>A lake for swimming and a playground.</p>', 45.5150, -122.6200);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (2002, 20, 'Riverfront Park', 'Walks by the river',
     '<h1>Riverfront Park</h1><p>Walks by the river, and a playground.</p>', 45.4980, -122.5950);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (2003, 20, 'Rose Garden', 'Five hundred roses',
     '<h1>Rose Garden</h1><p>Five hundred kinds of roses.</p>', 45.5400, -122.6500);

-- Museums: nearest to the town centre (45.5, -122.6) is the History Museum, then the Science
-- Center, then the Art Museum; the Children's Museum has no place.
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (3001, 30, 'Art Museum', 'Paintings and sculpture',
     '<h1>Art Museum</h1><p>Paintings and sculpture.</p>', 45.5600, -122.6800);
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude, checkin_distance, phone, link,
        shared_url, video_url) VALUES
    (3002, 30, 'History Museum', 'The story of Fairwater',
     '<h1>History Museum</h1><p>The story of Fairwater.</p><p><a href="item:3003">See also the Science Center</a></p>',
     45.5010, -122.6010, 200, '555-0130', 'http://cms.portal.example/history-museum',
     'http://cms.portal.example/apps/fwc/items/3002', 'http://cms.portal.example/media/fwc/history.mp4');
INSERT INTO item (_id, category, name, teaser, detail, latitude, longitude) VALUES
    (3003, 30, 'Science Center', 'Hands-on science',
     '<h1>Science Center</h1><p>Hands-on science for all ages.</p>', 45.5200, -122.6300);
INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (3004, 30, 'Children''s Museum', 'Opening next year',
     '<h1>Children''s Museum</h1><p>Opening next year.</p>');

INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (4001, 40, 'Spring Concert', 'Music in the park', '<h1>Spring Concert</h1><p>Music in the park.</p>');
INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (4002, 40, 'Summer Festival', 'Two days of fun', '<h1>Summer Festival</h1><p>Two days of fun.</p>');
INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (4003, 40, 'Harvest Fair', 'Food and crafts', '<h1>Harvest Fair</h1><p>Food and crafts.</p>');

-- The weather item, opened by the channel menu, shows a page of its own.
INSERT INTO item (_id, category, name, teaser, content_url) VALUES
    (873534, 50, 'Weather', 'Today in Fairwater', 'http://cms.portal.example/apps/fwc/weather');

INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (6001, 60, 'Welcome', 'Welcome to Fairwater', '<h1>Welcome</h1><p>Welcome to Fairwater!</p>');
INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (6002, 60, 'Parking', 'Free parking on Sundays', '<h1>Parking</h1><p>Parking is free on Sundays.</p>');

INSERT INTO item (_id, category, name, teaser, detail) VALUES
    (7001, 70, 'About Fairwater', 'About this guide',
     '<h1>About Fairwater</h1><p>Write to <a href="mailto:guide@cms.portal.example">the guide</a>.</p>');

-- Restaurants drill down by cuisine; parks list their features first.
INSERT INTO subcategory VALUES (101, 10, 'Cuisine', 1);
INSERT INTO subcategory VALUES (201, 20, 'Features', 0);

INSERT INTO subcategory_value (item, subcategory, name) VALUES (1001, 101, 'Italian');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (1002, 101, 'Italian');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (1003, 101, 'Seafood');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (1004, 101, 'Seafood');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (1005, 101, 'Thai');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (2001, 201, 'Lake');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (2001, 201, 'Playground');
INSERT INTO subcategory_value (item, subcategory, name) VALUES (2002, 201, 'Playground');

INSERT INTO date (item, category, date) VALUES (4001, 40, date('now', '-30 days'));
INSERT INTO date (item, category, date) VALUES (4002, 40, date('now', '+10 days'));
INSERT INTO date (item, category, date) VALUES (4002, 40, date('now', '+11 days'));
INSERT INTO date (item, category, date) VALUES (4003, 40, date('now', '+40 days'));

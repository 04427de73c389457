INSERT INTO info (db_version) VALUES ('1');
INSERT INTO venue_category (serial, name, parent_ref, color) VALUES (1, 'Sports', NULL, '#1e88e5'), (10, 'Aquatics', 1, NULL),
 (11, 'Athletics', 1, NULL), (20, 'Food', NULL, '#e53935');
INSERT INTO venue (serial, name, gps_lat, gps_long, pin_picture_url, venue_main_ref, parent_ref, venue_category_ref, address_short) VALUES
 (1, 'Exhibition Place', '43.6340', '-79.4180', 'http://localhost:8765/maps/pin.png', 0, NULL, NULL, 'Princes Blvd'),
 (2, 'Aquatics Centre', '43.6350', '-79.4170', NULL, 1, 1, 10, NULL),
 (3, 'Stadium', '43.6330', '-79.4190', NULL, 1, 1, 11, NULL),
 (4, 'Food Court', '43.6345', '-79.4160', NULL, 1, 1, 20, NULL),
 (5, 'Harbourfront', '43.6390', '-79.3800', NULL, 0, NULL, NULL, 'Queens Quay'),
 (6, 'Pier Cafe', '43.6380', '-79.3810', NULL, 5, 5, 20, NULL);
INSERT INTO map_region (serial, name, venue_ref, overlay_url, kml_url, center_lat, center_lng, zoom) VALUES
 (1, 'Exhibition Place', 1, 'http://localhost:8765/maps/tiles.zip', 'http://localhost:8765/maps/points.kml', 43.634, -79.418, 15),
 (2, 'Harbourfront', 5, 'http://localhost:8765/maps/tiles.zip', NULL, 43.639, -79.380, 15);
INSERT INTO event (serial, name, venue, time_start, time_stop) VALUES
 (1, 'Swimming final', 2, '2027-07-12T18:00:00Z', '2027-07-12T20:00:00Z'),
 (2, 'Relay heats', 3, '2027-07-13T10:00:00Z', '2027-07-13T12:00:00Z'),
 (3, 'Opening parade', NULL, '2027-07-10T19:00:00Z', '2027-07-10T22:00:00Z');
INSERT INTO event_category (serial, name) VALUES (1, 'Finals');
INSERT INTO event_event_category_links (event, event_category) VALUES (1, 1);
INSERT INTO data_extensions (type, serial, key, value) VALUES ('v', '1', 'kml_url', 'http://localhost:8765/maps/points.kml'),
 ('e', '1', 'kml_url', 'http://localhost:8765/maps/route.kml');
INSERT INTO advertising_banners (serial, ad_type, text, url_link, sort_order, picture_phone_portrait) VALUES
 (1, 'banner', 'Water', 'http://example.com/water', 1, 'http://localhost:8765/banners/water.png'),
 (2, 'banner', 'Tickets', 'http://example.com/tickets', 2, 'http://localhost:8765/banners/tickets.png'),
 (3, 'banner', 'Shoes', 'http://example.com/shoes', 3, 'http://localhost:8765/banners/missing.png');
INSERT INTO beacon_device (identifier, message) VALUES ('1.2.3', 'Welcome to the Aquatics Centre'), ('1.2.4', 'Food Court: 10% off today');

INSERT INTO advertising_banners (serial, ad_type, text, url_link, sort_order, picture_phone_portrait) VALUES
 (1, 'banner', 'Water', 'http://example.com/water', 1, 'http://localhost:8765/banners/water.png'),
 (2, 'banner', 'Tickets', 'http://example.com/tickets', 2, 'http://localhost:8765/banners/tickets.png'),
 (3, 'banner', 'Shoes', 'http://example.com/shoes', 3, 'http://localhost:8765/banners/missing.png');

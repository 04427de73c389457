/*
 * Parses a KML file with an Android pull parser into a Kml tree. read checks the kml root and
 * hands each top-level element to readFeature, which recurses into Documents and Folders, attaches
 * Point and LineString geometries to Placemarks through readCoordinates, and reads styles through
 * readStyle. Every reading method starts with the parser on an element's start tag and returns
 * with it on that element's end tag, so a caller can loop on nextTag until it yields an end tag.
 * Anything unrecognised is consumed whole by skip, which keeps that position rule.
 */
package com.calnetro.simpleKML;

import android.util.Xml;

import com.calnetro.simpleKML.model.Container;
import com.calnetro.simpleKML.model.Coordinates;
import com.calnetro.simpleKML.model.Document;
import com.calnetro.simpleKML.model.Feature;
import com.calnetro.simpleKML.model.Folder;
import com.calnetro.simpleKML.model.IconStyle;
import com.calnetro.simpleKML.model.Kml;
import com.calnetro.simpleKML.model.LineString;
import com.calnetro.simpleKML.model.LineStyle;
import com.calnetro.simpleKML.model.Placemark;
import com.calnetro.simpleKML.model.Point;
import com.calnetro.simpleKML.model.Style;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a KML file: its Document, Folders and Placemarks with names, Point and LineString
 * geometries and inline Styles. Elements it does not know are skipped.
 */
public class Serializer {

    public Kml read(File file) throws XmlPullParserException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration or the
            // byte stream.
            parser.setInput(in, null);
            parser.nextTag();
            // nextTag moves past the prolog and whitespace to the first tag, and require throws
            // unless that tag is a kml start tag; a null namespace matches any namespace.
            parser.require(XmlPullParser.START_TAG, null, "kml");
            Kml kml = new Kml();
            // Each pass handles one child of kml, and the loop ends on the END_TAG for </kml>;
            // text other than whitespace between children makes nextTag throw.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                Feature feature = readFeature(parser);
                if (feature != null) {
                    kml.setFeature(feature);
                }
            }
            return kml;
        } finally {
            in.close();
        }
    }

    /**
     * The feature at the parser's start tag, or null (skipped) when it is none.
     */
    private Feature readFeature(XmlPullParser parser) throws XmlPullParserException, IOException {
        Feature feature;
        if ("Document".equals(parser.getName())) {
            feature = new Document();
        } else if ("Folder".equals(parser.getName())) {
            feature = new Folder();
        } else if ("Placemark".equals(parser.getName())) {
            feature = new Placemark();
        } else {
            // The unknown element is consumed up to its end tag so the caller's loop resumes after
            // it, and null tells the caller to drop it.
            skip(parser);
            return null;
        }
        // Reads this feature's children until its own end tag. Point and LineString count only
        // inside a Placemark; inside a Document or Folder they go, like any other child, to the
        // recursive readFeature, which skips them because they are not features.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if ("name".equals(tag)) {
                // nextText leaves the parser on </name>, as the loop requires.
                feature.setName(parser.nextText().trim());
            } else if ("Style".equals(tag)) {
                feature.getStyleSelector().add(readStyle(parser));
            } else if ("Point".equals(tag) && feature instanceof Placemark) {
                ((Placemark) feature).getGeometryList().add(new Point(new Coordinates(readCoordinates(parser)).getList().get(0)));
            } else if ("LineString".equals(tag) && feature instanceof Placemark) {
                ((Placemark) feature).getGeometryList().add(new LineString(new Coordinates(readCoordinates(parser))));
            } else if (feature instanceof Container) {
                Feature child = readFeature(parser);
                if (child != null) {
                    ((Container) feature).getFeatureList().add(child);
                }
            } else {
                skip(parser);
            }
        }
        return feature;
    }

    private String readCoordinates(XmlPullParser parser) throws XmlPullParserException, IOException {
        String coordinates = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("coordinates".equals(parser.getName())) {
                coordinates = parser.nextText();
            } else {
                skip(parser);
            }
        }
        // If several coordinates elements appear, the last one wins; a geometry with none raises
        // an error instead of adding an empty geometry.
        if (coordinates == null) {
            throw new XmlPullParserException("geometry without coordinates", parser, null);
        }
        return coordinates;
    }

    private Style readStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        Style style = new Style();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("IconStyle".equals(parser.getName())) {
                IconStyle iconStyle = new IconStyle();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("Icon".equals(parser.getName())) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if ("href".equals(parser.getName())) {
                                iconStyle.getIcon().setHref(parser.nextText().trim());
                            } else {
                                skip(parser);
                            }
                        }
                    } else {
                        skip(parser);
                    }
                }
                style.setIconStyle(iconStyle);
            } else if ("LineStyle".equals(parser.getName())) {
                LineStyle lineStyle = new LineStyle();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("color".equals(parser.getName())) {
                        lineStyle.setColor(parser.nextText().trim());
                    } else if ("width".equals(parser.getName())) {
                        // A width that is not a valid float throws NumberFormatException, which
                        // propagates out of read.
                        lineStyle.setWidth(Float.parseFloat(parser.nextText().trim()));
                    } else {
                        skip(parser);
                    }
                }
                style.setLineStyle(lineStyle);
            } else {
                skip(parser);
            }
        }
        return style;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // depth starts at 1 for the current start tag. For example, <a><b/></a> reaches 2 at b, 1
        // at /b and 0 at /a, which leaves the parser on </a>.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of KML", parser, null);
            }
        }
    }
}

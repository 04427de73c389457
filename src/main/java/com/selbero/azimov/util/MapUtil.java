package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.calnetro.simpleKML.Serializer;
import com.calnetro.simpleKML.model.Coordinate;
import com.calnetro.simpleKML.model.Document;
import com.calnetro.simpleKML.model.Feature;
import com.calnetro.simpleKML.model.Folder;
import com.calnetro.simpleKML.model.Geometry;
import com.calnetro.simpleKML.model.IconStyle;
import com.calnetro.simpleKML.model.Kml;
import com.calnetro.simpleKML.model.LineString;
import com.calnetro.simpleKML.model.LineStyle;
import com.calnetro.simpleKML.model.Placemark;
import com.calnetro.simpleKML.model.Point;
import com.calnetro.simpleKML.model.Style;
import com.calnetro.simpleKML.model.StyleSelector;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Utility for dealing with user maps
 */
public class MapUtil {

    /**
     * Tag for logging purpose.
     */
    public static final String TAG = "com.selbero.azimov.util.MapUtil";

    /**
     * Structure to store parsed kml data object
     */
    public static class KmlResult {
        /**
         * Both lists are replaced by the constructor, so these initial values are never used.
         */
        public Vector<MarkerOptions> markerOptionsList = new Vector<MarkerOptions>();
        public Vector<PolylineOptions> polylineOptionsList = new Vector<PolylineOptions>();

        public KmlResult(Vector<MarkerOptions> markerOptionsList, Vector<PolylineOptions> polylineOptionsList) {
            this.markerOptionsList = markerOptionsList;
            this.polylineOptionsList = polylineOptionsList;
        }
    }

    /**
     * Method that scales a bitmap so that it can be used as a map marker
     *
     * @return the scaled bitmap
     */
    public static Bitmap prepareDrawableMapMarker(Context context, Bitmap bitmap) {

        // Scales so the longer side becomes 40 converted units; for example, a 200x100 bitmap with
        // a 40px target gives a scale of 0.2 and a 40x20 result.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.max(width, height);

        float scale = (float) Util.pixelToDp(40) / size;

        Bitmap bitmapResized = bitmap;
        // A zero scale would produce an empty bitmap, so the original is returned unchanged.
        if (scale != 0) {
            // CREATE RESIZE MATRIX
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // RECREATE BITMAP WITH NEW SIZE
            bitmapResized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return bitmapResized;
    }

    /**
     * load KML definition from url asynchronously and pass the parsed result to the listener
     */
    public static void loadKML(final String kmlUrl, final OnFinishResultListener<KmlResult> resultListener) {
        // The listener is called exactly once: with the parsed result, or with false and null when
        // the download or the parse fails.
        FileCache.getInstance().getFile(kmlUrl, new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
                if (fileDownloaded != null) {
                    Serializer kmlSerializer = new Serializer();
                    try {
                        Kml kml = kmlSerializer.read(fileDownloaded);
                        processKml(kml, resultListener);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while reading KML file " + kmlUrl, e);
                        resultListener.onFinish(false, null);
                    }
                } else {
                    resultListener.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Parse a KML object to extract pin and path and make the corresponding list.
     */
    public static void processKml(Kml kml, OnFinishResultListener<KmlResult> resultListener) {
        // Assumes the root feature is a Document. Only placemarks directly inside top-level
        // folders are read; nested folders and loose placemarks are ignored.
        Document feature = (Document) kml.getFeature();
        Vector<MarkerOptions> markerOptionsList = new Vector<MarkerOptions>();
        Vector<PolylineOptions> polylineOptionsList = new Vector<PolylineOptions>();
        for (Feature folderFeature : feature.getFeatureList()) {
            if (folderFeature instanceof Folder) {
                Folder folder = (Folder) folderFeature;
                for (Feature markerFeature : folder.getFeatureList()) {
                    if (markerFeature instanceof Placemark) {
                        Placemark placeMark = (Placemark) markerFeature;
                        if (placeMark.getGeometryList() != null) {
                            for (Geometry geometry : placeMark.getGeometryList()) {
                                if (geometry instanceof Point) {
                                    Point point = (Point) geometry;
                                    Coordinate coordinates = point.getCoordinates();
                                    LatLng latlong = convertCoordinateToLatLong(coordinates);
                                    MarkerOptions marker = new MarkerOptions().position(latlong).title(placeMark.getName());

                                    // Only the first style selector is used, and only when it is
                                    // an inline Style with an IconStyle; style references are
                                    // ignored.
                                    List<StyleSelector> styleSelector = placeMark.getStyleSelector();
                                    if (styleSelector != null && !styleSelector.isEmpty()) {
                                        StyleSelector style_selection = styleSelector.get(0);
                                        if (style_selection instanceof Style && ((Style) style_selection).getIconStyle() != null) {
                                            Style style = (Style) style_selection;
                                            IconStyle iconStyle = style.getIconStyle();
                                            String iconHref = iconStyle.getIcon().getHref();
                                            // The icon href, minus ".png", must match a drawable
                                            // resource name, because the pin image is looked up by
                                            // name.
                                            String iconName = iconHref.replace(".png", "");
                                            int pinImageId = Reflect.getResourceId(Controller.getContext(), "drawable", iconName);
                                            marker.icon(BitmapDescriptorFactory.fromResource(pinImageId));
                                        }
                                    }

                                    markerOptionsList.add(marker);
                                } else if (geometry instanceof LineString) {
                                    PolylineOptions line = new PolylineOptions();
                                    LineString lineString = (LineString) geometry;
                                    // get all the coordinates
                                    ArrayList<Coordinate> coordinates = lineString.getCoordinates().getList();
                                    for (Coordinate coordinate : coordinates) {
                                        LatLng latLng = convertCoordinateToLatLong(coordinate);
                                        line.add(latLng);
                                    }

                                    // Line width and color come from the LineStyle of the placemark's
                                    // first inline Style; otherwise PolylineOptions defaults apply.
                                    List<StyleSelector> styleSelector = placeMark.getStyleSelector();
                                    if (styleSelector != null && !styleSelector.isEmpty()) {
                                        StyleSelector style_selection = styleSelector.get(0);
                                        if (style_selection instanceof Style && ((Style) style_selection).getLineStyle() != null) {
                                            Style style = (Style) style_selection;
                                            LineStyle lineStyle = style.getLineStyle();
                                            line.width(lineStyle.getWidth());
                                            int color = covertInKMLStyle(lineStyle.getColor());
                                            line.color(color);
                                        }
                                    }
                                    polylineOptionsList.add(line);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs synchronously on the caller's thread, or on the file cache callback thread when
        // called from loadKML.
        resultListener.onFinish(true, new KmlResult(markerOptionsList, polylineOptionsList));
    }

    /**
     * Method that convert the color in KML template format
     *
     * @param color in KML template format
     * @return color in Android format
     */

    private static int covertInKMLStyle(String color) {

        // KML colors are aabbggrr. The alpha pair is kept and the three colour bytes are reversed.
        // For example, "ff0000ff" becomes "#ffff0000" (red) and "ff123456" becomes "#ff563412".
        String trasparencyPart = color.substring(0, 2);

        String restPart = color.substring(2, color.length());

        String reversedColor = "#" + trasparencyPart + restPart.substring(4, 6) + restPart.substring(2, 4) + restPart.substring(0, 2);
        // Throws IllegalArgumentException if the resulting string is not a valid color.
        return Color.parseColor(reversedColor);

    }

    /**
     * Method that returns LatLng value of a given kml coordinate
     *
     * @param coordinate KML coordinate
     * @return LatLng object
     */
    public static LatLng convertCoordinateToLatLong(Coordinate coordinate) {
        return new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * The osmdroid folder located in sdcard, used for offline tiles
     */
    public static final String osmdroidFolder = Environment.getExternalStorageDirectory().toString() + File.separator + "osmdroid" + File.separator;

    /**
     * Method that returns osmdroid zip filename associated to current environment
     *
     * @return osmdroid zip filename associated to current environment
     */
    public static String getOsmdroidFileName() {
        // Offline tile archives are named after the pid resource, for example osmdroid/<pid>.zip
        // on external storage.
        String pid = Controller.getContext().getString(R.string.pid);
        return osmdroidFolder + pid + ".zip";
    }

    /**
     * Method that returns pid associated to "overlay_file_name" if exist within current environment,
     * otherwise it returns current pid from model
     *
     * @return pid associated to "overlay_file_name" if exist within current environment, otherwise it returns current pid from model
     */
    public static String getOverlayFileName() {
        // The overlay_file_name setting overrides the model pid as the prefix for overlay assets.
        return Settings.getString("overlay_file_name", Model.sharedInstance().selectedPid());
    }


    /**
     * Method that verify if every cached overlay file is present and not empty
     *
     * @return true if every cached overlay file is present and not empty
     */
    public static boolean isMapOverlayReady() {
        boolean isReady = true;
        // Returns true when the map is empty, and a failure on one file does not change the
        // result.
        for (File file : mapOverlayList.values()) {
            try {
                if (file == null) {
                    isReady = false;
                } else if (file.length() <= 0) {
                    isReady = false;
                }
            } catch (Exception ex) {
                Log.e("isMapOverlayReady", ex.toString());
            }
        }

        return isReady;
    }


    /**
     * Method that verify if zip file is different in size to the file contained in assets folder
     *
     * @param file the zip file
     * @param size the map size
     * @return true is different and false otherwise
     */
    public static boolean isFileSizeDifferent(File file, long size) {
        // A missing file counts as different; if reading the size throws, it counts as the same.
        boolean result = false;
        try {
            if (file.exists()) {
                long fileSize = file.length();
                if (size != fileSize) {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "isFileSizeDifferent", ex);
        }

        return result;
    }

    /**
     * Cache for all used zip map overlays
     */
    public static final String assetsOverlayExtension = ".mp3";
    /**
     * Shared static map, not synchronized; readiness depends only on its values.
     */
    public static final HashMap<Integer, File> mapOverlayList = new HashMap<Integer, File>();

    /**
     * Method that copy the zip files with tiles for offline mode in the sd card
     */
    public static void initMapOverlay(Context context) {
        //create an assetmanager
        String overlayFileName = getOverlayFileName();
        AssetManager assetManager = context.getAssets();

        //get the list of the files
        String[] fileList = null;
        try {
            fileList = assetManager.list("");
        } catch (IOException ex) {
            Log.e(TAG, "initMapOverlay", ex);
        }

        //Iterate over the file list and extract all the files starting with the overlay file name
        if (fileList != null) {
            // Every matching asset is written to the same zip path, so when several match, the
            // last one copied wins.
            for (String file : fileList) {
                //Check file name
                if (file.startsWith(overlayFileName) && file.endsWith(assetsOverlayExtension)) {
                    //Check if file already exists in sdcard
                    File fileZip = new File(osmdroidFolder + overlayFileName + ".zip");
                    // Get asset file size
                    long assetLength = -1;
                    // If the asset cannot be opened as a descriptor, for example because it is
                    // compressed, the length stays -1, which always differs and forces a copy.
                    try {
                        AssetFileDescriptor fd = assetManager.openFd(file);
                        assetLength = fd.getLength();
                    } catch (IOException ex) {
                        Log.e(TAG, "initMapOverlay", ex);
                    }

                    //Check file size with asset file
                    boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                    // Copies only when external storage is mounted and the size differs, which
                    // avoids rewriting the archive on every start.
                    if (isMounted && isFileSizeDifferent(fileZip, assetLength)) {
                        try {
                            InputStream mapFile = assetManager.open(file);
                            fileZip.getParentFile().mkdirs(); // set parent dirs
                            // Create the output stream
                            OutputStream mapOutput = new FileOutputStream(fileZip, false);
                            //Start writing the file
                            DataUtil.streamFromStream(mapOutput, mapFile);

                            //Close streams
                            mapFile.close();
                            // If an exception is thrown before these lines, the streams are left
                            // open.
                            mapOutput.flush();
                            mapOutput.close();
                            android.util.Log.i(TAG, "New Map Overlay initialised");
                        } catch (IOException ex) {
                            Log.e(TAG, "initMapOverlay", ex);
                        } catch (Exception ex) {
                            Log.e(TAG, "initMapOverlay", ex);
                        }
                    }
                    mapOverlayList.put(file.hashCode(), fileZip);
                }
            }
        }
    }


    /**
     * Opens and closes its own storage connection for each call. Returns the id from
     * addUserLocation, and coordinates are stored as strings.
     */
    public static long saveMyPin(Context context, String pinName, LatLng pinLatLon, String iconName) {
        //open database
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);

        //prepare pin values
        String latitude = String.valueOf(pinLatLon.latitude);
        String longitude = String.valueOf(pinLatLon.longitude);

        //insert pin into database
        long location_id = persistentStorage.addUserLocation(pinName, latitude, longitude, iconName);

        //close database
        persistentStorage.close();
        return location_id;
    }

    /**
     * Removes a pin by the id that saveMyPin returned, again using a short-lived storage
     * connection.
     */
    public static void eraseMyPin(Context context, long pinId) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);

        //remove pin from database
        persistentStorage.removeUserLocation(pinId);

        persistentStorage.close();
    }
}

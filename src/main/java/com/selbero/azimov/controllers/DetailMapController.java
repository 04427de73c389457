/*
 * Supplies a venue detail map with its start center and zoom, sub-venue pins, KML layers, a tile
 * overlay and a torch GPS marker, all delivered through an OnMapDataReadyListener. initMaps
 * restarts four cursor loaders; onCreateLoader builds each query by id, and onLoadFinished sends
 * each result on. Region data sets the center and zoom and signals readiness, sub-venues become
 * pins, and KML rows are fetched and forwarded. setOverlay downloads a tile package and applies it
 * on the UI thread, while resume and pause are passed to the GPS poller.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.pritelor.core.model.Schedule;
import com.selbero.azimov.model.MapRegion;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SupportUtil;
import com.pritelor.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailMapController implements
	MapController,
	LoaderManager.LoaderCallbacks<Cursor>,
	LifeCycleObserver
{

/**
 * Consecutive loader ids; onCreateLoader and onLoadFinished both switch on them.
 */
private static final int REGION_CURSOR = 1235233;

private static final int SUBVENUES_CURSOR = REGION_CURSOR + 1;

private static final int VENUE_KML_CURSOR = REGION_CURSOR + 2;

private static final int EVENT_KML_CURSOR = REGION_CURSOR + 3;
private final Context mContext;
/**
 * Holds the main venue first when one exists, then any sub-venues; addPins draws a pin for each.
 */
private List<Venue> mVenues = new ArrayList<>();
private OnMapDataReadyListener mReadyListener;
/**
 * Stays (0,0), with zoom -1, until region data has been parsed.
 */
private LatLng mStartCenter = new LatLng(0, 0);
private Venue mMainVenue;
private float mStartZoomLevel = -1f;
private TorchGpsControllerImpl mTorchGpsController;
private final Schedule mEvent;

/**
 * A venue that is null or fails exist() is dropped, so no loaders start and no overlay is set.
 */
public DetailMapController(Venue venue,
						   Schedule event,
						   final OnMapDataReadyListener listener)
{
	mContext = Controller.getContext();
	this.mEvent = event;

	if (venue != null && venue.exist())
	{
		this.mMainVenue = venue;
		this.mVenues.add(venue);
	}
	this.mReadyListener = listener;
}

@Override
public LatLng getMapPosition()
{
	return mStartCenter;
}

@Override
public float getZoomLevel()
{
	return mStartZoomLevel;
}

@Override
public void initMaps(Activity activity)
{
	if (mMainVenue != null)
	{
		SupportUtil.getSupportLoader(activity).restartLoader(REGION_CURSOR, null, this);

		SupportUtil.getSupportLoader(activity).restartLoader(SUBVENUES_CURSOR, null, this);

		SupportUtil.getSupportLoader(activity).restartLoader(VENUE_KML_CURSOR, null, this);

		SupportUtil.getSupportLoader(activity).restartLoader(EVENT_KML_CURSOR, null, this);
	}

	getTorchController().startPolling(new OnFinishResultListener<MarkerOptions>()
	{
		@Override
		public void onFinish(Boolean success, MarkerOptions markerOptions)
		{
			// success is a Boolean object, so null counts as failure.
			if (success != null && success && markerOptions != null)
			{
				if (mReadyListener != null)
				{
					mReadyListener.onTorchGpsReady(markerOptions);
				}
			}
		}
	});
}

/**
 * Created on first use; onResume and onPause skip it until then.
 */
private TorchGpsController getTorchController()
{
	if (mTorchGpsController == null)
	{
		mTorchGpsController = new TorchGpsControllerImpl();
	}
	return mTorchGpsController;
}

@Override
public void setOverlay(final GoogleMap googleMap)
{
	if (mMainVenue != null)
	{

		String googleMapTilesUrl = getOverlayUrl();
		MapTileDownloader.downloadTilePackage(mContext, googleMapTilesUrl, new OnStringListener()
		{
			@Override
			public void onStringReady(boolean fromCache, final String overlaysFolder, boolean newThread)
			{
				if (overlaysFolder != null)
				{
					Util.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							MapOverlaysUtils.setTileOverlay(googleMap, overlaysFolder);
						}
					});
				}
			}
		});
	}
}

@Override
public Loader<Cursor> onCreateLoader(int id, Bundle args)
{
	Loader<Cursor> loader = null;
	switch (id)
	{
		case REGION_CURSOR:
		{
			SqlQuery query = new SqlQuery();
			query.sqlAppend(MapRegion.getMapRegionDataFromSerial(mMainVenue.serial()));
			loader = new SqlCursorLoader(Controller.getInstance(), query);
		}
		break;
		case SUBVENUES_CURSOR:
		{
			// Index 0 is the main venue, which initMaps requires before any loader starts.
			loader = mVenues.get(0).subvenuesCursorLoader(Controller.getContext());
		}
		break;
		case VENUE_KML_CURSOR:
		{
			loader = mMainVenue.getDataExtensionsByKeyCursorLoader("kml_url");
		}
		break;

		case EVENT_KML_CURSOR:
		{
			// Without an event an empty loader is used, so this id still finishes.
			if (mEvent != null)
			{
				loader = mEvent.getDataExtensionsByKeyCursorLoader("kml_url");
			}
			else
			{
				loader = SqlCursorLoader.emptyLoader(mContext);
			}
		}
		break;
		default:
		{
		}
		break;
	}
	return loader;
}

@Override
public void onLoadFinished(Loader<Cursor> loader, Cursor data)
{
	switch (loader.getId())
	{
		case REGION_CURSOR:
		{
			// The listener is told data is ready only after center and zoom are set, so
			// getMapPosition and getZoomLevel are final by then.
			parseRegionData(data);
			mReadyListener.onDataReady();
		}
		break;
		case SUBVENUES_CURSOR:
		{
			initPins(data);
		}
		break;
		case VENUE_KML_CURSOR:
		case EVENT_KML_CURSOR:
		{
			initKmls(data);
		}
		break;
		default:
		{
		}
		break;
	}
}

/**
 * initialize pins on the map
 */
private void initPins(Cursor subVenues)
{
	while (subVenues.moveToNext())
	{
		Venue venue = new Venue(subVenues.getLong(0));
		mVenues.add(venue);
	}

	if (mVenues.isEmpty())
	{
		mVenues.add(mMainVenue);
	}

	addPins();
}

@Override
public void onLoaderReset(Loader<Cursor> loader)
{

}

private String getOverlayUrl()
{
	return MapRegion.getOverlayUrlFromVenueSerial(mContext, mMainVenue.serial());
}


/**
 * Initialize KMLS if needed
 */
public void initKmls(Cursor data)
{
	// Each row's value column holds a KML URL; every URL loads on its own and only successful
	// results reach the listener. The cursor is closed here.
	while (data.moveToNext())
	{
		String url = data.getString(data.getColumnIndex("value"));
		MapUtil.loadKML(url, new OnFinishResultListener<MapUtil.KmlResult>()
		{
			@Override
			public void onFinish(Boolean success, MapUtil.KmlResult kmlResult)
			{
				if (success != null && success && kmlResult != null)
				{
					mReadyListener.onKmlReady(kmlResult);
				}
			}
		});

	}
	data.close();
}

/**
 * initialize a pin for every item inside {@link #mVenues}
 */
private void addPins()
{
	for (Venue venue : mVenues)
	{
		String title = venue.name();
		if (!TextUtils.isEmpty(title))
		{
			String url = getMarkerUrl(venue);
			if (venue.latLng() != null)
			{
				if (!TextUtils.isEmpty(url))
				{
					loadMarkerFromWeb(url, venue);
				}
				else
				{
					addMarker(venue, null);
				}
			}
		}
	}
}


private void addMarker(Venue venue, @Nullable Bitmap pin)
{
	// The snippet encodes type and serial, e.g. serial 42 gives "VENUE-42- ".
	MarkerOptions marker = new MarkerOptions().position(venue.latLng()).title(venue.name()).snippet(makeVenueMarkerSnippet(venue.serial()));
	if (pin != null)
	{
		marker.icon(BitmapDescriptorFactory.fromBitmap(pin));
	}
	else
	{
		marker.icon(BitmapDescriptorFactory.defaultMarker());
	}
	mReadyListener.onPinReady(marker, venue.serial());
}

private String makeVenueMarkerSnippet(long serial)
{
	return Map_F.MarkerObject.TYPE.VENUE.name() + "-" + serial + "- ";
}


/**
 * The marker is added at once with whatever bitmap the cache returns (null gives the default
 * icon), and again when the download for this same URL finishes, so onPinReady can be called twice
 * for one serial.
 */
private void loadMarkerFromWeb(final String url, final Venue venue)
{
	Bitmap bitmap = ImageUtil.loadBitmapMapMarkerFromUrl(mContext, url, new FileCache.Listener()
	{
		@Override
		public void resourceLoaded(String uri, File fileDownloaded, String errorMessage, boolean newThread)
		{
			if (uri.equals(url))
			{
				Bitmap bitmap = ImageUtil.loadBitmapMapMarkerFromUrl(mContext, uri, null);
				addMarker(venue, bitmap);
			}
		}
	});
	// try to retrieve it from the cache anyway
	addMarker(venue, bitmap);
}


/**
 * @return the {@link Venue#pinPictureUrl()} or {@link VenueCategory#pinPictureUrl()} url for that {@link Venue}
 */
private String getMarkerUrl(Venue venue)
{
	// Falls back to the venue category's pin; the result may still be empty, which gives a default
	// marker.
	String url = venue.pinPictureUrl();
	if (TextUtils.isEmpty(url))
	{
		VenueCategory venueCategory = new VenueCategory(venue.venueCategoryRef());
		url = venueCategory.pinPictureUrl();
	}

	return url;
}


/**
 * Reads the map center (when the main venue has no position) and the zoom level from the region data
 * into {@link #mStartCenter} and {@link #mStartZoomLevel}
 */
private void parseRegionData(Cursor data)
{
	mStartCenter = mMainVenue.latLng();
	// init map center and zoom level
	if (data.moveToFirst())
	{
		if (mStartCenter == null)
		{
			double centerLat = data.getDouble(3);
			double centerLng = data.getDouble(4);
			mStartCenter = new LatLng(centerLat, centerLng);
		}
		mStartZoomLevel = data.getFloat(5) + Settings.getInt("CONFIG_map_zoom_offset", 0);
	}
}

@Override
public void onCreate(Bundle savedState)
{

}

@Override
public void onRestore(Bundle savedState)
{

}

@Override
public void onSave(Bundle stateToSave)
{

}

@Override
public void onStop()
{

}

@Override
public void onStart()
{

}

@Override
public void onRestart()
{

}

@Override
public void onResume()
{
	if (mTorchGpsController != null)
	{
		mTorchGpsController.onResume();
	}
}

@Override
public void onPause()
{
	if (mTorchGpsController != null)
	{
		mTorchGpsController.onPause();
	}
}

@Override
public void onDestroy()
{

}

@Override
public boolean onBackPress()
{
	// Returns false, so back presses are never consumed here.
	return false;
}
}

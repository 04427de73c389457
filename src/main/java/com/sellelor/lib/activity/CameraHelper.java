/*
 * Manages one Android camera for the activity. It opens a front or back camera by type, shows its
 * preview in a small surface view added to the activity's main view, sizes and places that view,
 * switches the torch, and saves photos with two thumbnails under the FFT engine's score folder.
 * currentCamera and currentCameraType are shared state: a successful switchToCamera sets both,
 * disableCameras clears both, and the preview, flash and photo code read them. lastLedOn keeps the
 * requested torch state so it can be reapplied after each switch. positionCamera posts its work to
 * the given handler, while the other methods run on the caller's thread.
 */
package com.sellelor.lib.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraHelper {


	/**
	 * Owns the main view the preview is added to, positions views, and supplies the FFT engine
	 * whose score folder receives photos.
	 */
	private final WhamActivity whamActivity;
	
	/**
	 * Thread on which positionCamera runs its layout work.
	 */
	private Handler handler;
	/**
	 * Preview surface. It is created once, hidden until setCameraOpacity shows it, and set back to
	 * null when attaching the preview to it fails.
	 */
	private SurfaceView cameraView;
	private ExifHelper exifHelper = new ExifHelper(); 

	/**
	 * Requested torch state. enableLED(boolean) only acts on changes, and switchToCamera reapplies
	 * it to each newly opened camera.
	 */
	private boolean lastLedOn = false;
	private Camera currentCamera;
	private String currentCameraType;
	/**
	 * Holds height divided by width of the chosen picture size, 1 until a size is picked; for
	 * example, 1080x720 gives 0.667. positionCamera divides the width by it.
	 */
	private double cameraWidthToHeightRatio = 1;
	/**
	 * Makes a flash failure get logged once instead of on every torch change.
	 */
	private boolean printedFlashException = false;
	/**
	 * Counts how many times the preview surface has been rebuilt after attach failures; the
	 * callback allows at most ten rebuilds.
	 */
	private int triedCameraView = 0;
	
	
	public CameraHelper(WhamActivity whamActivity, Handler handler) {
		this.whamActivity = whamActivity;
		this.handler = handler;
	}

	/**
	 * release runs in finally so the camera is freed even when stopPreview throws; a null camera
	 * is ignored.
	 */
	private static void disableCamera(Camera camera) {
		if (camera != null) {
			try {
				camera.stopPreview();
			} finally {
				camera.release();
			}
		}
	}

	/**
	 * Ensures a camera and a running preview. With no camera or type recorded it asks the activity
	 * to switch to any camera. It then creates the surface if needed and attaches and starts the
	 * preview on it. If still no camera is open it only logs a warning.
	 */
	private void initCameraView() {
		
		if (currentCamera == null || currentCameraType == null) { 
			whamActivity.switchToCamera("any");
		}
		
		if (currentCamera == null) {
			Log.w(WhamActivity.TAG, "currentCamera=null");
		} else {
			initCameraViewNow();
			
			try {
				Log.i(WhamActivity.TAG, "Setting up camera view and starting preview");
				currentCamera.setPreviewDisplay(cameraView.getHolder());
				currentCamera.startPreview(); 
			} catch (IOException e) {
				Log.e(WhamActivity.TAG, "Error loading camera preview", e);
			}
		}

	}

	/**
	 * Creates the hidden preview surface only when none exists and adds it to the main view. Its
	 * callback reattaches and restarts the preview whenever the surface is created or changes.
	 */
	private void initCameraViewNow() {
		if (cameraView == null) {
			cameraView = new SurfaceView(whamActivity);
			cameraView.setVisibility(View.GONE);
			whamActivity.getMainView().addView(cameraView);
			cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
				public void surfaceCreated(SurfaceHolder holder) {
					Log.i(WhamActivity.TAG, "surfaceCreated: " + holder);
					updatePreview(holder);
				}

				private void updatePreview(SurfaceHolder holder) {
					if (currentCamera != null) {
						try {
							currentCamera.setPreviewDisplay(holder);
							currentCamera.startPreview(); 
						} catch (IOException e) {
							Log.e(WhamActivity.TAG, "Error loading camera preview", e);
							if (cameraView != null) {
								try {
									whamActivity.getMainView().removeView(cameraView);
								} catch (Exception e2) {
									Log.e(WhamActivity.TAG, "Error removing camera preview", e);
								}
							}
							// The failed surface is dropped and a new one built. The counter stops
							// this from repeating without end when attaching keeps failing.
							cameraView = null;
							if (triedCameraView++ < 10)
							    initCameraViewNow();
						}
					}
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					Log.i(WhamActivity.TAG, "surfaceChanged: " + holder);
				    updatePreview(holder);
				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.i(WhamActivity.TAG, "surfaceDestroyed: " + holder);
				}
			});
	        // Starts at 10x10 px; positionCamera later resizes and places it.
	        cameraView.setLayoutParams(new FrameLayout.LayoutParams(10, 10));

		}
	}

	/**
	 * Does nothing when the requested type is already open. Otherwise it releases the old camera
	 * and opens the new one. On success it records the type, ensures the surface, applies the
	 * picture size, restarts the preview and turns the torch back on if it was requested. On
	 * failure the type is cleared so a later call tries again.
	 */
	public void switchToCamera(String type) {
		// With no camera open, "any" defaults to the front camera
		if (type.equals("any") && (currentCamera == null || currentCameraType == null))
	       type = "front";
		
		if (currentCamera != null && type.equals(currentCameraType)) {
			Log.i(WhamActivity.TAG, "Already on camera " + currentCameraType + " - skipping switchToCamera");
		} else {
			if (currentCamera != null) {
					// The old camera is released before the new one is opened, so the hardware is
					// free for it.
					currentCamera.release();
			}
			currentCamera = openCamera(type);
			if (currentCamera != null) {
				currentCameraType = type;
				initCameraViewNow();

				if (cameraView != null) {
					updateCameraViewWithCurrentCamera();
				} else {
					Log.e(WhamActivity.TAG, "No camera view!");
				}
				
				// The newly opened camera has its own parameters, so the requested torch is set on
				// it again.
				if (lastLedOn) 
					enableLED();
			} else {
				currentCameraType = null;
			}
		}
	}

	/**
	 * Picks a picture size, applies it, derives the preview ratio from it, then attaches and
	 * starts the preview. The first listed size is always taken. A later size wins only when
	 * either side exceeds the largest side so far and both sides are at most 1080. For example,
	 * 640x480 then 1080x720: 1080 exceeds 640 and fits, so 1080x720 is chosen.
	 */
	private void updateCameraViewWithCurrentCamera() {
		    int maxSize = 0;
			Camera.Size bestSize = null;
			try { 
				Camera.Parameters params = currentCamera.getParameters();
				List<Camera.Size> sizes = params.getSupportedPictureSizes();
				Log.i(WhamActivity.TAG, "- size: " + sizes );
				Log.i(WhamActivity.TAG, "- preview size: " + params.getSupportedPreviewSizes() );
				for (Camera.Size size: sizes) {
				    Log.i(WhamActivity.TAG, "- size: " + size.width + "x" + size.height);
				    if ((size.width > maxSize || size.height > maxSize) &&
				    	(maxSize == 0 || (size.width <= 1080 && size.height <= 1080))) {
				    	maxSize = Math.max(size.width,  size.height);
				    	bestSize = size;
				    }
				}
				if (bestSize != null) {
					Log.i(WhamActivity.TAG, "Best size: " + bestSize.width + "x" + bestSize.height);
					params.setPictureSize(bestSize.width, bestSize.height);
					currentCamera.setParameters(params);
					// Get camera ratio based on default sizes
					// What we want to do is make the camera show up with a different size 
					// Proportional to this size
					cameraWidthToHeightRatio = 1 / ((double)bestSize.width / bestSize.height);
				}
				
			    Log.i(WhamActivity.TAG, "Setting camera preview to new camera");
				currentCamera.setPreviewDisplay(cameraView.getHolder()); 
			} catch (IOException e) {
				Log.e(WhamActivity.TAG, "Error loading camera preview", e);
			}
			// startPreview sits outside the try, so it runs even when attaching the surface threw.
			currentCamera.startPreview(); 
			Log.i(WhamActivity.TAG, "called startPreview()");
	}

	/**
	 * From Gingerbread on, the camera is found by facing. Earlier versions support only "back",
	 * which opens the default camera; any other type gives null.
	 */
	private Camera openCamera(String type) {
		Camera result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			result = openCameraGingerbread(type);
		} else {
			if (type.equals("back")) result = Camera.open();
		}
		if (result != null) {
			try {
			    // The shutter sound is disabled first, since autofocus throws before the preview
			    // has started. The empty autofocus callback just triggers one focus pass; failures
			    // here are ignored and the camera is still returned.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			    	disableShutterSound(result);
			    result.autoFocus(new Camera.AutoFocusCallback() {
				    public void onAutoFocus(boolean success, Camera camera) { 
				    }
			    });
			} catch (Exception e) {}
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void disableShutterSound(Camera camera) {
		camera.enableShutterSound(false);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Camera openCameraGingerbread(String type) {
		Camera result = null;
		Log.i(WhamActivity.TAG, "Attempting to open camera: " + type);
		int num = Camera.getNumberOfCameras();
		for (int i=0; i<num ; i++) {
			try {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				Log.i(WhamActivity.TAG, "- trying camera " + i + " - facing=" + cameraInfo.facing);
				if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && type.equals("back")) ||
				    (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && type.equals("front"))) {
					Log.i(WhamActivity.TAG, "- USING camera " + i + " - facing=" + cameraInfo.facing);
					result = Camera.open(i);
					
					
			        // The display rotation is taken as 0, so the angles come only from the
			        // sensor's mounting orientation.
			        int degrees = 0;
			        
			        int displayOrientation; 
			        int pictureRotation; 
			        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			            // Front camera: the mirrored preview needs the inverse angle. For example,
			            // sensor orientation 270 gives (360 - 270) % 360 = 90.
			            displayOrientation = (cameraInfo.orientation + degrees) % 360;
			            displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
			            
			            // In both branches the saved JPEG is rotated by the sensor orientation,
			            // kept within 0 to 359.
			            pictureRotation = (cameraInfo.orientation + 360) % 360;
			        } else {  // back-facing
			            // Back camera: for example, orientation 90 gives (90 - 0 + 360) % 360 =
			            // 90.
			            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
			        
			            pictureRotation = (cameraInfo.orientation) % 360;
			        }
			        result.setDisplayOrientation(displayOrientation);
			        
		            Camera.Parameters param = result.getParameters();
		            param.setRotation(pictureRotation);
		            result.setParameters(param);
			        
					// break keeps the first match, so later cameras with the same facing are never
					// opened.
					break;
					
					
				}
			} catch (Throwable t) {
				Log.e(WhamActivity.TAG, "Error getting camera " + i, t);
				// Any failure on one camera releases it, resets the result and moves on to the next
				// index.
				if (result != null) result.release();
				result = null;
			}
		}

		return result;
	}

	/**
	 * Does nothing without an open camera. The JPEG arrives later in the callback and is saved
	 * under name.
	 */
	public void takePhoto(final String name) {
		if (currentCamera != null) {
				currentCamera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						try {
							savePicture(name,  data);
						} catch (Exception e) {
							Log.e(WhamActivity.TAG, "Could not save JPEG " + name, e);
						}
						// Preview stops after takePicture, so it is restarted here even when
						// saving failed, unless the camera was disabled or switched meanwhile.
						if (camera == currentCamera)
							camera.startPreview();
					}
				});
		}
	}

	/**
	 * Writes the full JPEG as name.jpg in the uploads folder under the score folder, then 320 and
	 * 640 thumbnails, then asks the engine to check for files to upload. A thumbnail IOException
	 * is logged and the rest still runs; a failure writing the main file throws to the caller.
	 */
	private void savePicture(String name, byte[] data) throws IOException {
		File scoreFolder = new File(whamActivity.getFftEngine().getScoreFolder(), "uploads");
		// If the folder can't be made, the stream below throws FileNotFoundException, which is an
		// IOException.
		scoreFolder.mkdirs();
		File out = new File(scoreFolder, name + ".jpg");
		Log.i(WhamActivity.TAG, "Writing image file " + out + " - " + data.length + " bytes");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		
		Bitmap orig = BitmapFactory.decodeByteArray(data, 0, data.length);

		// Deal with thumbnails
		try {
			makeThumbnail(name, out, scoreFolder, orig, 320);
		} catch (IOException e) {
			Log.e(WhamActivity.TAG, "Error making thumbnail", e);
		}
		try {
			makeThumbnail(name, out, scoreFolder, orig, 640);
		} catch (IOException e) {
			Log.e(WhamActivity.TAG, "Error making thumbnail", e);
		}
		
		whamActivity.getFftEngine().checkForFilesToUpload();

	}

	/**
	 * Scales by the larger of the two factors so both sides reach at least boundingSize, then has
	 * extractThumbnail produce that size and writes name-boundingSize.jpg. For example, 1280x640
	 * at 320: the factors are 0.25 and 0.5, and 0.5 gives 640x320.
	 */
	private void makeThumbnail(String name, File out, File scoreFolder,
			Bitmap originalImage, int boundingSize) throws IOException {
		double widthFactor = boundingSize / (double)originalImage.getWidth();
		double heightFactor = boundingSize / (double)originalImage.getHeight();
		double factor = Math.max(widthFactor, heightFactor);
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(originalImage, (int)(originalImage.getWidth() * factor), (int)(originalImage.getHeight() * factor));
		File thumbnailFile = new File(scoreFolder, name + "-"+ boundingSize + ".jpg"); 
		FileOutputStream thumbOut = new FileOutputStream(thumbnailFile);
		// Quality 30 keeps the thumbnail files small.
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 30 /* quality 1-100 */, thumbOut);
		thumbOut.close();
		exifHelper.copyExifData(out, thumbnailFile, new ArrayList<String>());
	}

	private void enableLED() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);			
	}

	private void disableLED() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	/**
	 * Any error while setting the mode is caught, and only the first one is logged.
	 */
	private void setFlashMode(String mode) {
		if (currentCamera == null) {
			Log.e(WhamActivity.TAG, "Can't change flash mode - camera is null");
		} else {
			Log.i(WhamActivity.TAG, "Flash: " + mode.toUpperCase());
			try {
				Camera.Parameters p = currentCamera.getParameters();
				p.setFlashMode(mode);
				currentCamera.setParameters(p);
			} catch (Throwable t) {
				if (!printedFlashException) {
					printedFlashException = true;
					Log.e(WhamActivity.TAG, "Error enabling flash", t);
				}
			}
		}
	}

	public void setCameraOpacity(double actualOpacity) {
		// Any visible opacity shows the preview fully; at 0 the preview is hidden
		// and the camera is switched to one that supports the torch
		if (actualOpacity > 0.01)
			actualOpacity = 1;
		
		if (actualOpacity > 0.01) {
		    initCameraView();
		    if (cameraView != null)
		        cameraView.setVisibility(View.VISIBLE);
		} else {
			if (cameraView != null) 
	            cameraView.setVisibility(View.GONE);
			// Switches to the back camera when none is open or the open one lists no torch mode.
			// If getSupportedFlashModes returns null, the call throws here and the error is caught
			// and logged.
			try {
				// Get the supported flash modes!
				if (currentCamera == null || !currentCamera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					Log.i(WhamActivity.TAG,  "Switching to back camera to re-enable flash");
					switchToCamera("back");
				}
			} catch (Throwable t) {
				Log.e(WhamActivity.TAG, "Caught exception in setCameraOpacity: ", t);
			}
		}

		// The alpha here is exactly 1, or the caller's value when that is at most 0.01; for
		// example, 0.5 becomes 1 and 0.005 stays 0.005.
		whamActivity.trySetAlpha(cameraView, (float) actualOpacity);
	}

	
	/**
	 * Posts the work so view changes happen on the handler's thread. It first ensures a camera and
	 * preview, then fits a box of the given width and that width divided by the ratio into width x
	 * height at x, y.
	 */
	public void positionCamera(final int x, final int y, final int width, final int height) {
		// Run this on the handler's thread
		handler.post(new Runnable() {
			public void run() {
				initCameraView();
				Log.i(WhamActivity.TAG, "Resizing camera based on ratio: " + cameraWidthToHeightRatio);
				positionInBoxAspectFit(cameraView, x, y, width, width / cameraWidthToHeightRatio, width, height);
			}
		});
	}

	// Scales the natural size to fit the bounding box and centers the view inside it
	private void positionInBoxAspectFit(View v, int x, int y, double naturalWidth, double naturalHeight, int boundingBoxWidth, int boundingBoxHeight) {
		// Takes the smaller of the two scale factors so the whole natural size fits, then centres
		// it. For example, natural 100x200 in a 100x100 box: the factors are 1 and 0.5, giving
		// 50x100 at offset 25,0.
		double factor = Math.min(boundingBoxWidth / naturalWidth, boundingBoxHeight / naturalHeight);
		Log.i(WhamActivity.TAG, "Position inputs: " + x + "," + y + " - " + boundingBoxWidth + "x" + boundingBoxHeight + " - factor=" + factor);
		double scaledWidth = naturalWidth * factor;
		double scaledHeight = naturalHeight * factor;
		
		int offsetX = (int)((boundingBoxWidth - scaledWidth) / 2);
		int offsetY = (int)((boundingBoxHeight - scaledHeight) / 2);
		
		Log.i(WhamActivity.TAG, "Actually positioning at offset " + offsetX + "," + offsetY + " - " + scaledWidth + "x" + scaledHeight);
		
		whamActivity.positionView(v, x + offsetX, y + offsetY, (int)scaledWidth, (int)scaledHeight);
	}

	/**
	 * Calls with an unchanged value do nothing. The state is stored before it is applied, so a
	 * request made with no camera open is still applied on the next switch.
	 */
	public void enableLED(boolean on) {
		if (lastLedOn != on) {
			lastLedOn = on;
			if (on) {
				enableLED();
			} else {
				disableLED();
			}
		}
	}


	/**
	 * Stops and releases the current camera and clears its type, so a later switchToCamera opens a
	 * new one.
	 */
	public void disableCameras() {
		disableCamera(currentCamera);	
		currentCamera = null;
		currentCameraType = null;
	}

}

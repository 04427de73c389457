/*
 * Robolectric test of WhamActivity playing a light show. A StubServer on port 8765 serves
 * lightshow/show.txt, and the test waits until that file appears in the app's files folder.
 * Navigating to /whamcity then starts the activity, whose timed script places the camera preview,
 * switches cameras and the torch, hides the preview and takes a photo. PhotoCamera shadows Camera
 * so that takePicture returns a real JPEG and the camera whose preview started last is recorded
 * for flash(). The test advances the main looper 100 ms at a time through the script, then waits
 * for the resized photos to be uploaded.
 */
package com.sellelor.lib.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.selbero.azimov.controllers.DetailMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WhamTest.PhotoCamera.class)
public class WhamTest {

    /** Robolectric's camera, taking a real JPEG (1280x960, made by "Robolectric") as a device would. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * This is the last shadow whose preview started, and flash() reads its camera's
         * parameters. Being static, it carries over between activities and cameras.
         */
        static PhotoCamera sLast;
        @RealObject Camera mCamera;

        @Implementation
        protected void startPreview() {
            sLast = this;
            super.startPreview();
        }

        /**
         * Only the jpeg callback is called; shutter and raw are ignored. Any failure in writing
         * the photo is rethrown unchecked, so it fails the test instead of passing silently.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                File photo = File.createTempFile("photo", ".jpg");
                FileOutputStream out = new FileOutputStream(photo);
                Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                ExifInterface exif = new ExifInterface(photo.getPath());
                exif.setAttribute(ExifInterface.TAG_MAKE, "Robolectric");
                exif.saveAttributes();
                jpeg.onPictureTaken(Files.readAllBytes(photo.toPath()), mCamera);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static StubServer sServer;

    @BeforeClass
    public static void serve() throws Exception {
        File served = Files.createTempDirectory("show").toFile();
        new File(served, "lightshow").mkdir();
        Files.write(new File(served, "lightshow/show.txt").toPath(), ("0 camera any\n0 position 0 0 300 500\n0 opacity 1\n100 led on\n"
                + "200 camera back\n300 camera front\n400 opacity 0\n500 photo shot1\n").getBytes("UTF-8"));
        sServer = new StubServer(8765, served);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    /**
     * Registers two cameras: id 0 facing back and id 1 facing front. Both list 1280x960 and
     * 640x480 picture sizes, and only the back camera lists torch among its flash modes.
     */
    public static void cameras() {
        String[] facings = {"back", "front"};
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            camera.getParameters().set("picture-size-values", "1280x960,640x480");
            if (id == 0) {
                camera.getParameters().set("flash-mode-values", "off,torch");
            }
            camera.release();
        }
    }

    /**
     * Reads the flash mode of the camera whose preview started most recently.
     */
    private static String flash() {
        return PhotoCamera.sLast.mCamera.getParameters().getFlashMode();
    }

    @Test
    public void theShowDrivesTheCameraAndItsPhotosAreSent() throws Exception {
        cameras();
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(app.getFilesDir(), "lightshow/show.txt").exists();
            }
        });
        // The file can exist before it is fully written, so the test waits a little longer before
        // starting the show.
        Thread.sleep(200);
        ((Controller) app).handleNav(new Nav("/whamcity"));
        // The activity is built from the intent that handleNav started, so it receives the
        // navigation's extras.
        ActivityController<WhamActivity> screen = Robolectric.buildActivity(WhamActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WhamActivity activity = screen.get();
        ShadowLooper.idleMainLooper();
        FrameLayout main = activity.getMainView();
        View preview = main.getChildAt(0);
        assertTrue(preview instanceof SurfaceView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // These values match a 1280x960 picture fitted upright into the script's 300x500 box: 300
        // wide, 300 * 1280 / 960 = 400 high, and centred with (500 - 400) / 2 = 50 above.
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) preview.getLayoutParams();
        assertEquals(300, box.width);
        assertEquals(400, box.height);
        assertEquals(50, box.topMargin);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Each 100 ms step moves to the next time in the script: the led turns on at 100, back
        // camera at 200, front camera at 300, opacity 0 at 400 and photo at 500.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("torch", flash());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("torch", flash());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final File uploads = new File(app.getFilesDir(), "lightshow/uploads");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(uploads, "sent/shot1-640.jpg").exists();
            }
        });
        // The -320 copy has 320 as its shorter side, so its width is 1280 * 320 / 960 = 426.67,
        // truncated to 426.
        assertEquals(426, BitmapFactory.decodeFile(new File(uploads, "sent/shot1-320.jpg").getPath()).getWidth());
        // The EXIF make written by PhotoCamera must survive the resize.
        assertEquals("Robolectric", new ExifInterface(new File(uploads, "sent/shot1-640.jpg").getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Files.size(new File(uploads, "sent/shot1.jpg").toPath()), sServer.getPosted("/lightshow-uploads/shot1.jpg").get(0).length);
        assertEquals(1, sServer.getPosted("/lightshow-uploads/shot1-320.jpg").size());

        screen.pause();
        // Pausing the activity must release the camera it holds.
        assertTrue(PhotoCamera.sLast.isReleased());
    }
}

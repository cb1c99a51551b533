/*
 * Robolectric tests that drive the image flows against the backend started by AppHarness: uploads
 * through UploadImageService, the project and task image grids, the multi-pick picker with its
 * slideshow, and the gallery drawer entry. Helpers create image files, start the upload service
 * for one fixed task and wait for its notification text. Each test signs in first, then uploads or
 * picks, then idles the main looper until grids and notifications settle.
 */
package com.dortavio.construction_AP;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.android.volley.NetworkDispatcher;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.fragment.CustomGalleryFragment;
import com.dortavio.construction_AP.fragment.ImagesFragment;
import com.dortavio.construction_AP.fragment.ProjectImagesFragment;
import com.dortavio.construction_AP.fragment.SlideshowDialogFragment;
import com.dortavio.construction_AP.multipickselector.activities.ImageSelectActivity;
import com.dortavio.construction_AP.multipickselector.models.Image;
import com.dortavio.construction_AP.service.UploadImageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project images, picking and uploading task images, the gallery screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends AppHarness {

    /**
     * Writes a small file that is not a real image into the cache dir and returns its path; for
     * uploading, the bytes only need to exist.
     */
    static String photo(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("bytes of " + name).getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file.getPath();
    }

    /** Puts an image into the device's media store and writes its file where the store keeps it. */
    static void addToImageStore(Context context, String name) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Reads back the row just inserted to learn the DATA path the store gave it, then copies a
        // real PNG there so the picker has a decodable file.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            file.getParentFile().mkdirs();
            Files.copy(Paths.get("src/main/res/drawable/ic_noimage.png"), file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the upload service with these files for the first task, as MainActivity starts it. */
    static UploadImageService upload(String... paths) {
        // These ids must match the first task in the backend's seed data, which is restored before
        // each test.
        Intent intent = new Intent().putExtra(UploadImageService.PROJECT_ID, "10")
                .putExtra(UploadImageService.PROJECT_TASK_ID, "101")
                .putExtra(UploadImageService.PROJECT_USER_TASK_ID, "1001")
                .putStringArrayListExtra(UploadImageService.FILE_NAMES, new ArrayList<>(Arrays.asList(paths)));
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(UploadImageService.class, intent).create().startCommand(0, 1).get();
    }

    static String finishedText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can exist before its text is set, so the wait checks both the
        // notification and EXTRA_TEXT.
        waitFor(() -> shadowOf(manager).getNotification(UploadImageService.ID) != null
                && shadowOf(manager).getNotification(UploadImageService.ID).extras
                .getCharSequence(Notification.EXTRA_TEXT) != null);
        return shadowOf(manager).getNotification(UploadImageService.ID).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static GridView grid(MainActivity main) {
        // Both image fragments keep their grid under gridGallery, so one lookup serves either of
        // them.
        return shown(main).getView().findViewById(R.id.gridGallery);
    }

    @Test
    public void projectImagesShowWhatWasUploaded() {
        MainActivity main = signInToMain();
        upload(photo("slab.jpg"));
        // Waiting for the finished notification makes sure the upload is done before the project
        // images are requested.
        finishedText(main);
        TaskTest.openDrawerEntry(main, 0);
        assertTrue(shown(main) instanceof ProjectImagesFragment);
        waitFor(() -> grid(main).getCount() == 1);
        // With an image present, the single-pick view must stay hidden.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.imgSinglePick).getVisibility());
    }

    @Test
    public void pickedImagesAreShownUploadedAndListed() {
        ActivityController<MainActivity> controller = signInToMainController();
        MainActivity main = controller.get();
        // Two real images in the media store become the picker's first two grid cells.
        for (String name : new String[]{"wall.jpg", "roof.jpg"}) {
            addToImageStore(main, name);
        }

        TaskTest.openTask(main, 0);
        shadowOf(main).clickMenuItem(R.id.menu_images);
        waitFor(() -> shown(main) instanceof ImagesFragment && grid(main).getAdapter() != null);
        shown(main).getView().findViewById(R.id.btnGalleryPickMul).performClick();
        // The same intent both builds the picker and delivers its result back to main.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        GridView pickGrid = picker.findViewById(R.id.grid_view_image_select);
        for (int i = 0; i < 2; i++) {
            // Building each cell by hand gives changeSelection a real cell view to update.
            View cell = pickGrid.getAdapter().getView(i, null, pickGrid);
            pickGrid.performItemClick(cell, i, i);
        }
        picker.findViewById(R.id.btn_image_select_done).performClick();
        waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        SlideshowDialogFragment slideshow =
                (SlideshowDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("slideshow");
        slideshow.getView().findViewById(R.id.txtUpload).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Both picks land in main's pending file list and in the task grid before any upload.
        assertEquals(2, main.listFileName.size());
        assertEquals(2, grid(main).getCount());

        // The user leaves the app while the upload is still sending, and comes back after it.
        Fragment picks = shown(main);
        // Stopping and saving state before the service runs models leaving the app mid-upload.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Robolectric does not start services by itself, so the intent main started is run by
        // hand.
        Intent service = shadowOf(main).getNextStartedService();
        Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
        assertEquals("2 images uploaded", finishedText(main));
        // After returning, the shown fragment must be a new ImagesFragment holding both images,
        // and the pending list must be empty.
        controller.restart().resume();
        waitFor(() -> shown(main) instanceof ImagesFragment && shown(main) != picks
                && grid(main).getCount() == 2 && main.listFileName.isEmpty());
    }

    @Test
    public void picksMadeWhileTheTaskImagesLoadAreAllShown() {
        MainActivity main = signInToMain();
        upload(photo("slab.jpg"));
        finishedText(main);
        TaskTest.openTask(main, 0);
        // The stand-in answers the task's image list only after the user has picked.
        synchronized (backend) {
            shadowOf(main).clickMenuItem(R.id.menu_images);
            shown(main).getView().findViewById(R.id.btnGalleryPickMul).performClick();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            // The picker is skipped here: its result intent is built directly, with two Images
            // under an empty key.
            ArrayList<Image> picks = new ArrayList<>(Arrays.asList(new Image(photo("wall.jpg")), new Image(photo("roof.jpg"))));
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("", picks));
        }
        // Once no request is in flight the delayed list has arrived, and the grid must still show
        // the two picks.
        waitFor(() -> inFlight.get() == 0);
        assertEquals(2, grid(main).getCount());
    }

    static long networkDispatchers() {
        // Counts live Volley network dispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void failedFileStillFinishesTheUploadCount() {
        MainActivity main = signInToMain();
        // Counted before the upload, so any dispatcher the upload leaves running shows up as a
        // difference.
        long dispatchers = networkDispatchers();
        // The middle path does not exist; the other two files still upload and the count reads 2.
        upload(photo("beam.jpg"), "/no/such/file.jpg", photo("pier.jpg"));
        assertEquals("2 images uploaded", finishedText(main));
        assertEquals("Selected images uploaded successfully.", ShadowToast.getTextOfLatestToast());
        // Equal counts mean the upload left no extra dispatcher threads running.
        assertEquals(dispatchers, networkDispatchers());
    }

    @Test
    public void galleryScreenOpensFromTheDrawer() {
        MainActivity main = signInToMain();
        // Drawer entry 2 opens the gallery screen and sets the action bar title.
        TaskTest.openDrawerEntry(main, 2);
        assertTrue(shown(main) instanceof CustomGalleryFragment);
        assertEquals("Gallery", main.getSupportActionBar().getTitle());
    }
}


/*
 * Uploads each file path given in the start intent as its own multipart request on Volley's shared
 * queue, tagged with the project, task and user task ids from the same intent. Replies and errors
 * both go to manageResponse, which counts replies and successes in fields that onStartCommand
 * resets. Each reply updates one progress notification. When the reply count reaches the file
 * count, the service replaces that notification with a summary, sends a local UPLOAD_FINISHED
 * broadcast and stops itself.
 */
package com.dortavio.construction_AP.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.error.VolleyErrorHelper;
import com.dortavio.construction_AP.model.AddEventPhotos;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageService extends Service implements Response.Listener<AddEventPhotos>, Response.ErrorListener {

    /**
     * The progress and summary notifications share this id, so the summary replaces the progress
     * bar.
     */
    public static final int ID = 9090;

    /**
     * Intent extra keys read by onStartCommand. FILE_NAMES is a String ArrayList of local paths;
     * the others are plain strings.
     */
    public static final String PROJECT_ID = "Project_Id";
    public static final String PROJECT_TASK_ID = "project_task_id";
    public static final String PROJECT_USER_TASK_ID = "project_task_user_id";
    public static final String FILE_NAMES = "file_names";

    /**
     * Local broadcast action, sent once every file in the current list has had a reply.
     */
    public static final String UPLOAD_FINISHED = "upload finished";

    /**
     * Set from each start intent. Its size is both the progress bar's maximum and the reply count
     * that ends the upload.
     */
    private ArrayList<String> filesNames;
    /**
     * Both reset on each start, so a second start in the same service instance counts its own
     * files only.
     */
    private int responses = 0;
    private int succeed = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        responses = 0;
        succeed = 0;
        filesNames = intent.getStringArrayListExtra(FILE_NAMES);

        String projectID = intent.getStringExtra(PROJECT_ID);
        String projectTaskID = intent.getStringExtra(PROJECT_TASK_ID);
        String projectUserTaskID = intent.getStringExtra(PROJECT_USER_TASK_ID);

        // With an empty list no request is sent, so no reply ever reaches manageResponse and no
        // summary or broadcast follows.
        for (String filePath : filesNames) {

            File file = new File(filePath);

            // Every request carries the same three ids, ImageCount fixed at 1 and the full path as
            // file_name. The file goes in the part named Image0.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ImageCount", "1");
            map.put("project_id", projectID);
            map.put("project_task_id", projectTaskID);
            map.put("project_task_user_id", projectUserTaskID);
            map.put("file_name", filePath);
            DortaVioRequest<AddEventPhotos> sr = new DortaVioRequest<AddEventPhotos>(
                    Constants.PROJECT_IMAGES, map, AddEventPhotos.class,
                    this, this, file, "Image0");

            // Constants.TIMEOUT initial timeout, up to 10 retries, backoff multiplier 3, so each
            // retry waits three times longer than the one before.
            sr.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT, 10, 3));
            // Sent on the application's shared request queue.
            DortaVioApplication.getInstance().getRequestQueue().add(sr);
            // Posts 0 of the files sent here; each reply in manageResponse advances it.
            createUploadNotification(0);

        }

        // The system does not start it again with a null intent after stopping it.
        return START_NOT_STICKY;
    }

    @Override
    public void onResponse(AddEventPhotos response) {

        // Only a success value of exactly 1 counts as uploaded. Any other value is still a reply,
        // so it advances the count as a failure.
        if (response.getSuccess() == 1) {
            manageResponse(true);
        } else {
            manageResponse(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and server errors show a toast and count as a failed reply, so the total can
        // still reach the file count.
        Toast.makeText(this, VolleyErrorHelper.getMessage(error, this),
                Toast.LENGTH_LONG).show();
        manageResponse(false);
    }

    private void manageResponse(boolean succeedResponse) {
        // Counts every reply, whatever its result, before the progress notification is redrawn
        // with the new count.
        responses++;

        createUploadNotification(responses);

        if (succeedResponse) {
            succeed++;
        }

        // Example: with 3 files, 2 successes and 1 error, the third reply leaves responses at 3
        // and succeed at 2, so the summary reports 2.
        if (responses == filesNames.size()) {
            createUploadFinishedNotification(succeed);

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPLOAD_FINISHED));

            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rebuilds the notification with filesNames.size() as the maximum and uploaded as the current
     * value. FLAG_ONGOING_EVENT keeps the user from dismissing it while the upload runs.
     */
    private void createUploadNotification(int uploaded) {
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stats_upload)
                .setContentTitle(getString(R.string.uploading_images))
                .setTicker(getString(R.string.uploading_images))
                .setProgress(filesNames.size(), uploaded, false).build();

        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(ID, notification);
    }

    private void createUploadFinishedNotification(int uploaded) {

        String contentText;
        String toast;

        // No successes shows the failure text. Otherwise the count picks the plural form and is
        // also filled in, so 2 gives the "other" form reading 2.
        if (uploaded == 0) {
            contentText = getString(R.string.upload_failed);
            toast = getString(R.string.upload_failed);
        } else {
            contentText = getResources().getQuantityString(R.plurals.upload_finished_msg, uploaded, uploaded);
            toast = "Selected images uploaded successfully.";
        }

        // Auto-cancel clears the summary when it is tapped, and DEFAULT_ALL adds the default
        // sound, vibration and lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(UploadImageService.this)
                .setSmallIcon(R.drawable.ic_stats_upload)
                .setContentTitle(getString(R.string.upload_finished))
                .setTicker(getString(R.string.upload_finished))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

        // The tap target wraps an empty Intent.
        PendingIntent pending = PendingIntent
                .getActivity(this, 0, new Intent(), 0);
        mBuilder.setContentIntent(pending);

        Notification notification = mBuilder.build();

        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(ID, notification);

        Toast.makeText(UploadImageService.this, toast, Toast.LENGTH_SHORT).show();


        ((MainActivity) DortaVioApplication.context).listFileName.clear();
    }

}

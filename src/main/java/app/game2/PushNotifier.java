package app.game2;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.mirenor.Mirenor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

///
/// The PushNotifier class handles parsing remote push notification data.
/// The data can either be handled by an Activity object or the User
/// Notification API. Both options can use a registered NotificationListener
/// to pass popup actions and tracking ids to the caller.
///
public class PushNotifier
{
    // Helper class for processing pushed requests
    private class PushTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aArgs) {
            // Both fields must exist, otherwise nothing is posted or stored. Every failure inside
            // is caught and logged.
            if (data.has("action") && data.has("params")) {
                try {
                    Intent intent = null;
                    JSONObject params = data.getJSONObject("params");

                    /// Get the following values from the params
                    String barText =
                        (params.has(barTextKey)) ? params.getString(barTextKey) : null;
                    String smallImageUrl =
                        (params.has(smallImageKey)) ? params.getString(smallImageKey) : null;
                    String largeImageUrl =
                        (params.has(largeImageKey)) ? params.getString(largeImageKey) : null;
                    String trackId =
                        (params.has(trackingIdKey)) ? params.getString(trackingIdKey) : null;

                    // Process specific push notification actions
                    String action = data.getString("action");
                    // Case labels must be compile-time constants, and this compiles only because
                    // the key fields are final and set from literals. An action that matches no
                    // case leaves intent null.
                    switch (action) {
                        case urlActionKey:
                            String url = (params.has(browserUrlKey)) ? params.getString(browserUrlKey) : null;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            break;
                        case appActionKey:
                            // Only the app action sets this flag, so only these pushes are stored
                            // for a popup.
                            popupPending = true;

                            // See if our popup image is valid. If so, cache
                            // it first so we can show the image immediately
                            // once the notification is popped.
                            String popupImage =
                                (params.has(popupImageKey)) ? params.getString(popupImageKey) : null;
                            if (popupImage != null) {
                                // The download runs on its own thread and may still be running
                                // when the popup opens. In that case showPopup falls back to the
                                // default icon.
                                cacheImage(popupImage);
                            }

                            intent = new Intent(context, targetClass);
                            break;
                        case noneActionKey:
                            intent = new Intent(context, targetClass);
                            break;
                    }

                    // Populate the intent
                    if (intent != null) {
                        // Starting an activity from a non-activity context needs NEW_TASK.
                        // CLEAR_TASK takes effect only together with it and clears the existing
                        // task before the target opens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (trackId != null) {
                            intent.putExtra(trackingIdKey, trackId);
                        }
                    }

                    // Show the notification in the status bar; save the
                    // notification data so it can be shown later as a popup
                    // by the calling activity.
                    int notificationId = showNotification(intent, barText, smallImageUrl, largeImageUrl);
                    if (popupPending) {
                        storeNotification(params, notificationId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The result is not used.
            return null;
        }
    }

    // Handle Activity events here that the caller may pass to the
    // parent Intent object
    public interface NotificationListener {
      public void onPopupAction(String action);
      public void onTrackingId(String trackingId);
    }

    // Constants
    final String notificationKey = "notification";
    /**
     * These key values must match the field names in the push payload and in stored entries.
     */
    final String urlActionKey = "url";
    final String appActionKey = "app";
    final String noneActionKey = "nothing";
    final String barTextKey = "notification_bar_text";
    final String smallImageKey = "notification_small_image";
    final String largeImageKey = "notification_large_image";
    final String titleKey = "title";
    final String bodyKey = "body";
    final String okButtonKey = "ok_button";
    final String cancelButtonKey = "cancel_button";
    final String popupImageKey = "popup_image";
    final String popupActionKey = "popup_action";
    final String browserUrlKey = "browser_url";
    final String trackingIdKey = "tracking_id";

  ///
  /// Member variables
  ///
    // Push data stored from the push notification payload
    JSONObject data = null;

    // Local member variables
    Activity activity = null;
    /**
     * In the push constructor this is whatever context the caller passed; in the Activity
     * constructor it is the activity.
     */
    Context context;
    /**
     * This is used only to decide whether stored popups are shown here; push intents use
     * targetClass.
     */
    Class<?> activityClass = null;
    /**
     * This is static, so one popup exists across all instances, and a new popup dismisses any that
     * is showing.
     */
    private static Dialog popupDialog;
    NotificationListener listener;

    // Set when an app-action push has been stored so it can be shown
    // later as an in-app popup.
    public boolean popupPending = false;

    // Set when the data passed to the constructor is flagged as an RJS push
    public boolean rjsPushEnabled = false;

    /**
     * This is the target opened from the status bar for the "app" and "nothing" actions.
     */
    Class<?> targetClass;

  ///
  /// Private member functions
  ///

    // Helper function for storing notification data for later use. This
    // function should be called when receiving a staged push request.
    private void storeNotification(JSONObject notification, int notificationId) {
        try {
            // Add the notification ID into the params json so we have it in sPrefs also
            notification.put("notificationId", notificationId);

            // Get our stored notifications
            String dataJson = getStoredData();
            // The stored form is {"dataStored":[...]}. New entries are appended, so index 0 is the
            // oldest.
            JSONArray dataArray = new JSONArray();
            JSONObject dataObject;

            // Parse out our notification array if available and append
            // the new notification.
            if ((dataJson != null) && (dataJson.length() > 0)) {
                dataObject = new JSONObject(dataJson);
                dataArray = dataObject.optJSONArray("dataStored");
                dataArray.put(notification);
            } else {
                // Add the only notification to the array if there is nothing
                dataArray.put(notification);
            }

            // Put the array back into a JSONObject and store it
            dataObject = new JSONObject().put("dataStored", dataArray);
            String encodedData = dataObject.toString();
            // This is reached only when every step above succeeded; on any exception the stored
            // data stays as it was.
            saveStoredData(encodedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display an in-app popup with the stored notification details
    // at the given index.
    private void showStoredNotification(int index) {
        String dataJson = getStoredData();
        if ((dataJson != null) && (dataJson.length() > 0)) {
            try {
                // Get the data from our JSON request
                String title = null;
                String body = null;
                String ok = null;
                String cancel = null;
                String image = null;
                String action = null;
                // -1 stands for a missing id. Posted ids are never negative, so cancelling -1
                // removes no status-bar entry.
                int notificationId = -1;

                JSONObject dataObject = new JSONObject(dataJson);
                JSONArray dataArray = dataObject.optJSONArray("dataStored");

                // Sanity check that our index is valid
                if (index >= dataArray.length()) {
                    return;
                }

                // Get the details of the notification
                JSONObject notificationData = dataArray.getJSONObject(index);

                // Valid notification should be longer than just {}
                if (notificationData.length() > 0) {
                    title = (notificationData.has(titleKey)) ? notificationData.getString(titleKey) : null;
                    body = (notificationData.has(bodyKey)) ? notificationData.getString(bodyKey) : null;
                    ok = (notificationData.has(okButtonKey)) ? notificationData.getString(okButtonKey) : null;
                    cancel = (notificationData.has(cancelButtonKey)) ? notificationData.getString(cancelButtonKey) : null;
                    image = (notificationData.has(popupImageKey)) ? notificationData.getString(popupImageKey) : null;
                    action = (notificationData.has(popupActionKey)) ? notificationData.getString(popupActionKey) : null;
                    notificationId = (notificationData.has("notificationId")) ? notificationData.getInt("notificationId") : -1;

                    // Start the popup display
                    showPopup(title, body, ok, cancel, image, action, notificationId, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Pass a tracking id from the intent which launched the activity
    // to the listener, if one is set up.
    private void handleLaunchIntent() {
        // The Intent which launched this activity
        Intent launchIntent = activity.getIntent();

        // Tracking Id events are immediately sent back to the
        // target listener, if one is setup.
        if (launchIntent.hasExtra(trackingIdKey)) {
            // The extra may be present but null
            if (launchIntent.getStringExtra(trackingIdKey) != null) {
                // A tracking id is passed on only when the extra is non-null and a listener is
                // set.
                if (listener != null) {
                    listener.onTrackingId(launchIntent.getStringExtra(trackingIdKey));
                }
            }
        }
    }

    // Download and cache the image locally for later reuse.
    private void cacheImage(final String aFilename) {
        // Run this in a separate thread so we don't block from here.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Cache the image to file if possible.
                    File dir = context.getFilesDir();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // Get the real filename from the URL; keep the same name
                    if ((aFilename != null) && (aFilename.contains("/"))) {
                        File diskImage;
                        String[] splitName = aFilename.split("/");
                        String realName = splitName[splitName.length - 1];

                        // Create the handle and download the image
                        diskImage = new File(dir, realName);
                        Bitmap inBitmap;
                        try (InputStream in = (InputStream) new URL(aFilename).getContent()) {
                            inBitmap = BitmapFactory.decodeStream(in);
                        }
                        try (OutputStream out = new FileOutputStream(diskImage)) {
                            // PNG is lossless, so the quality value is ignored. The file keeps the
                            // URL's name whatever its extension, and decoding detects the format from
                            // the content.
                            inBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Display a notification to the user's phone.
    private int showNotification(Intent intent, String message,
                                 String smallImage, String largeImage) {
        // Local variables
        NotificationCompat.Builder nBuilder;
        NotificationManager nManager;
        int mNotificationId;
        int actionIndex;
        PendingIntent mIntent;
        Uri soundUri;
        Random rand = new Random();

        // Local constant
        final String appName = context.getResources().getString(R.string.app_name);

        // Random notification id and pending intent request code
        mNotificationId = rand.nextInt(1000);
        actionIndex = rand.nextInt(1000);

        try {
            // Targeting Android 12 or later requires a mutability flag. FLAG_IMMUTABLE keeps the
            // tracking-id extra as set here.
            mIntent = PendingIntent.getActivity(context, actionIndex, intent,
                      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8.0 on, a notification must belong to a channel. Creating a channel
            // with an existing id does not add a second one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                nBuilder = new NotificationCompat.Builder(context, "com_mirenor_Mirenor_channel");
                NotificationChannel notificationChannel = new NotificationChannel("Mirenor_Notification_Channel", "com_mirenor_Mirenor_channel", importance);
                nManager.createNotificationChannel(notificationChannel);
                nBuilder.setChannelId("Mirenor_Notification_Channel");
            } else {
                nBuilder = new NotificationCompat.Builder(context);
            }
            nBuilder.setSmallIcon(com.mirenor.Mirenor.R.drawable.notification).setAutoCancel(true)
                    .setSound(soundUri).setContentIntent(mIntent);

            //check if we have small image in the PUSH
            RemoteViews contentView = new RemoteViews(context.getPackageName(),
                    com.mirenor.Mirenor.R.layout.notification_layout);
            // With a small image, the collapsed view shows only the bitmap. Title, message and
            // icon are filled in only when there is no image.
            if (smallImage != null) {
                // These downloads run on the PushTask background thread. Calling showNotification
                // from the main thread would fail on the network access.
                Bitmap bmp_expand;
                try (InputStream in = (InputStream) new URL(smallImage).getContent()) {
                    bmp_expand = BitmapFactory.decodeStream(in);
                }
                contentView.setImageViewBitmap(com.mirenor.Mirenor.R.id.ivNotificationBg, bmp_expand);
            } else {
                contentView.setTextViewText(com.mirenor.Mirenor.R.id.tvNotificationTitle, appName);
                contentView.setTextViewText(com.mirenor.Mirenor.R.id.tvNotificationMessage, message);
                contentView.setImageViewResource(com.mirenor.Mirenor.R.id.ivNotification,
                        com.mirenor.Mirenor.R.drawable.icon);
            }
            nBuilder.setCustomContentView(contentView);

            //check if we have large image in the PUSH. we will try to expand this view if we have large image
            RemoteViews contentViewExpand = new RemoteViews(context.getPackageName(),
                    com.mirenor.Mirenor.R.layout.notification_layout_expand);
            // The expanded layout follows the same rule, using the large image.
            if (largeImage != null) {
                Bitmap bmp_expand;
                try (InputStream in = (InputStream) new URL(largeImage).getContent()) {
                    bmp_expand = BitmapFactory.decodeStream(in);
                }
                contentViewExpand.setImageViewBitmap(com.mirenor.Mirenor.R.id.ivNotificationBg, bmp_expand);
            } else {
                contentViewExpand.setTextViewText(com.mirenor.Mirenor.R.id.tvNotificationTitle, appName);
                contentViewExpand.setTextViewText(com.mirenor.Mirenor.R.id.tvNotificationMessage, message);
                contentViewExpand.setImageViewResource(com.mirenor.Mirenor.R.id.ivNotification,
                        com.mirenor.Mirenor.R.drawable.icon);
            }
            nBuilder.setCustomBigContentView(contentViewExpand);
            // Any exception before this line means nothing is posted.
            nManager.notify(mNotificationId, nBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id is returned even when building or posting failed. A stored popup can then hold an
        // id with no status-bar entry, and cancelling that id changes nothing.
        return mNotificationId;
    }

    // Load the image from file storage. If the file could not be
    // found, a null Bitmap is returned.
    private Bitmap loadCachedBitmap(String filename) {
        File d;
        Bitmap imageData = null;
        try {
            // Get the file handle for the file to load
            d = context.getFilesDir();
            if (!d.exists()) {
                d.mkdirs();
            }
            if (filename != null) {
                d = new File(d, filename);
                // A missing file or data that cannot be decoded both give null, and showPopup then
                // uses the default icon.
                try (InputStream in = new FileInputStream(d)) {
                    imageData = BitmapFactory.decodeStream(in);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageData;
    }

    // Extract our shared preference data from the device and return it
    private String getStoredData() {
        SharedPreferences sPrefs = context.getSharedPreferences(notificationKey,
                Context.MODE_PRIVATE);
        // This is null when nothing is stored or the entry was cleared.
        return sPrefs.getString(notificationKey, null);
    }

    // Remove a notification from shared prefs.
    private void removeStoredNotification(int index) {
        try {
            // Get our stored notifications so we can remove
            // the selected entry
            String dataJson = getStoredData();
            JSONArray dataArray = new JSONArray();

            // We should currently have stored data if we have to remove an entry
            if ((dataJson != null) && (dataJson.length() > 0)) {
                JSONObject dataObject = new JSONObject(dataJson);
                dataArray = dataObject.optJSONArray("dataStored");

                // Remove the notification from the array
                dataArray.remove(index);

                // Update the data in shared prefs; we need it
                // set to an empty state if we don't have any
                // notifications to save.
                if (dataArray.length() > 0) {
                    dataObject = new JSONObject().put("dataStored", dataArray);
                    String encodedData = dataObject.toString();
                    saveStoredData(encodedData);
                } else {
                    // Writing null removes the key, so getStoredData returns null and the list
                    // reads as empty.
                    saveStoredData(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Store a string of data permanently onto the device. The string may
    // be cleared by passing null to this function.
    private void saveStoredData(String data) {
        SharedPreferences sPrefs = context.getSharedPreferences(notificationKey,
                Context.MODE_PRIVATE);
        // commit() writes synchronously, so a read right after, as in the popup chain, sees the
        // change.
        sPrefs.edit().putString(notificationKey, data).commit();
    }

    // Display a popup dialog for a stored staged push notification.
    //
    // The popup dialog will not be displayed if the parent activity
    // is finishing.
    private void showPopup(String title, String message, String ok, final String cancel,
                           String imagePath, final String action, final int notificationId,
                           final int index) {
        try {
            // Make sure we don't have more than one dialog showing
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }

            // Index of the next stored notification, shown if the popup is cancelled
            final int dismissIndex = index + 1;
            // Create the dialog
            popupDialog = new Dialog(context);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(com.mirenor.Mirenor.R.layout.notification_popup);

            // Set the dialog width and height.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = popupDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // Get our linearlayout elements so we can hide/show
            // them as needed once we open this dialog
            final LinearLayout llMain =
                    (LinearLayout) popupDialog.findViewById(com.mirenor.Mirenor.R.id.llMain);
            final LinearLayout llIcon =
                    (LinearLayout) popupDialog.findViewById(com.mirenor.Mirenor.R.id.llIcon);
            final ImageView ivIcon =
                    (ImageView) popupDialog.findViewById(com.mirenor.Mirenor.R.id.ivIcon);

            // Check if we need to load the image from local storage
            if ((imagePath != null) && (imagePath.contains("/"))) {
                String[] splitName = imagePath.split("/");
                String realName = splitName[splitName.length - 1];

                Bitmap imageData = loadCachedBitmap(realName);
                if (imageData == null) {
                    imageData = BitmapFactory.decodeResource(context.getResources(),
                            com.mirenor.Mirenor.R.drawable.icon);
                }
                llIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageDrawable(null);
                ivIcon.setImageBitmap(imageData);
            } else {
                // Make sure we hide the icon layout
                llIcon.setVisibility(View.GONE);
            }

            TextView tvTitle = (TextView) popupDialog.findViewById(com.mirenor.Mirenor.R.id.tvTitle);
            TextView tvBody = (TextView) popupDialog.findViewById(com.mirenor.Mirenor.R.id.tvBody);
            Button okButton = (Button) popupDialog.findViewById(com.mirenor.Mirenor.R.id.btnPositive);
            Button cancelButton = (Button) popupDialog.findViewById(com.mirenor.Mirenor.R.id.btnNegative);

            // Set our values
            tvTitle.setText(title);
            tvBody.setText(message);
            cancelButton.setText(cancel);
            okButton.setText(ok);

            // Attach our listeners. The OK button is used to perform
            // additional actions, whereas the Cancel button just
            // cancels the dialog.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Release the popupDialog
                    popupDialog.dismiss();

                    // Remove this notification
                    NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.cancel(notificationId);

                    // Remove this notification info from memory
                    removeStoredNotification(index);

                    // Check if we have a listener which can parse
                    // this action for us. If there is an action we
                    // do not call showStoredNotification().
                    if ((action != null) && (action.length() > 0)) {
                        if (listener != null) {
                            listener.onPopupAction(action);
                        }
                    }
                    else{
                        showStoredNotification(index); // this will fire stored notifications after ok button is pressed . Means it cascades
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Release the popupDialog
                    popupDialog.dismiss();

                    // Remove this notification
                    NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.cancel(notificationId);

                    // Remove this notification info from memory
                    removeStoredNotification(index);
                    // Cancel always continues the chain at the same index, because the entry was
                    // just removed.
                    showStoredNotification(index); // this will fire stored notifications after cancel button is pressed . Means it cascades
                }
            });

            // Our end case in case the popup is cancelled
            popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();

                    // We can show the next staged notification
                    // now that this one has been dismissed.
                    showStoredNotification(dismissIndex);
                }
            });

            // Only show the popup if the activity is not finishing.
            if (!activity.isFinishing()) {
                popupDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  ///
  /// Public member functions
  ///
    // Convenience function for pushes using the Android API
    public PushNotifier(Context context, Class target, String data) {
        this.context = context;
        this.targetClass = target;
        try {
            // Check if this is a valid RJS notification
            this.data = new JSONObject(data);
            // getBoolean also accepts the strings "true" and "false". A missing flag or any parse
            // error leaves rjsPushEnabled false, and nothing is shown.
            if (this.data.has("rjspush") && this.data.getBoolean("rjspush")) {
                this.rjsPushEnabled = true;
                // The task reads the data field, not execute arguments, so the constructor returns
                // before the notification is posted.
                new PushTask().execute();
            } else {
                this.rjsPushEnabled = false;
            }
        } catch (Exception e) {
            this.rjsPushEnabled = false;
            e.printStackTrace();
        }
    }

    // Initialize the Notifier using an Android Activity Intent
    public PushNotifier(Activity activity, Class activityClass,
                        NotificationListener listener) {
        // Extra processing for staged and pushed notifications
        this.activity = activity;
        this.context = activity;
        this.activityClass = activityClass;
        this.listener = listener;

        // Handle any incoming notifications from the activity
        handleLaunchIntent();

        // Check if this activity matches the target activity to launch, if not don't show the notification or it pops up on subsequent activities
        if(activity.getClass().getSimpleName().equalsIgnoreCase(activityClass.getSimpleName())) {
            // If we have any stored notifications in sharedpreferences
            // we need to display it to the user for processing
            showStoredNotification(0);
        }
    }
}

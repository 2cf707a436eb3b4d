/*
 * Builds the upload notifications. showNotification posts an in-progress notice with an
 * indeterminate bar. getNotification returns a notice whose tap and show-details action open
 * UpdateActivity for a task, and whose cancel action broadcasts to NotificationActionReceiver.
 * Both call getUploadChannel, which registers the channel on Android 8 and later before its id is
 * given to a builder. The caller's id serves as both the notification id and the PendingIntent
 * request code, so calls with the same id replace the earlier notice and intents.
 */
package com.oracle.pgbu.teammember.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.receivers.NotificationActionReceiver;

public class NotificationUtils {

    /**
     * From Android 8 on a notification shows only in a channel: the upload notifications have this one.
     */
    private static final String UPLOAD_CHANNEL_ID = "upload";

    /**
     * It is called on every build. Re-creating a channel with an existing id keeps that channel
     * and only refreshes its name. Below Android 8 the returned id is simply ignored by
     * NotificationCompat.
     */
    private static String getUploadChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(UPLOAD_CHANNEL_ID,
                    context.getString(R.string.upload_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return UPLOAD_CHANNEL_ID;
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap at its intrinsic size. A drawable that reports
     * -1 for its size, such as a plain color, makes createBitmap throw.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int id) {

        Drawable drawable = ContextCompat.getDrawable(context, id);

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Notification getNotification(Context context, String message, BaseTask task, int id) {
        Intent intent = new Intent(context.getApplicationContext(), UpdateActivity.class);
        intent.putExtra("activity", task);
        intent.putExtra("id", id);
        // CLEAR_TOP brings an existing UpdateActivity forward instead of stacking another copy;
        // NEW_TASK allows the launch from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // From Android 12, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there. On every version, FLAG_CANCEL_CURRENT replaces any earlier intent with the same
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The extra tells the receiver which notification to cancel. On Android 12 and later only
        // FLAG_IMMUTABLE is set, so an existing broadcast intent for this id is reused; it holds
        // the same extra anyway, because the request code and the extra are the same id.
        Intent cancelIntent = new Intent(context.getApplicationContext(), NotificationActionReceiver.class);
        cancelIntent.putExtra("notificationId", id);
        PendingIntent cancelPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cancelPendingIntent = PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            cancelPendingIntent = PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getUploadChannel(context));
        builder.setContentTitle("File upload")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_img))
                .setSmallIcon(getNotificationIcon());

        // The show-details action reuses the content intent, so it behaves like a tap on the
        // notice.
        builder.addAction(R.drawable.abc_ic_menu_overflow_material, context.getText(R.string.show_details), pendingIntent);
        builder.addAction(R.drawable.abc_ic_menu_overflow_material, context.getText(R.string.notification_upload_cancel), cancelPendingIntent);

        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        return builder.build();
    }

    /**
     * On Android 5.0 and later the status bar draws small icons as silhouettes from their alpha,
     * so the white transparent icon is picked there.
     */
    static int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_statusbar_icon_transparent_white : R.drawable.ic_statusbar_icon_transparent;
    }

    public static void showNotification(final Context context, final int id) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getUploadChannel(context));

        builder.setContentTitle("File upload")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText("Uploading in progress")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_img))
                .setSmallIcon(getNotificationIcon());

        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting runs on a new thread so this method returns at once; the notice also plays the
        // default notification sound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Indeterminate progress
                builder.setProgress(0, 0, true);
                // Posting again under the same id, for example with the result of getNotification,
                // replaces this notice instead of adding a second one.
                notificationManager.notify(id, builder.build());
            }
        }
        ).start();
    }
}

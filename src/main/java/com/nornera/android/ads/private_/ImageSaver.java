/*
 * Downloads an image from a URL, writes it as a PNG file to the public Pictures directory, has the
 * media scanner index the file, and then shows a notification that opens it. save starts a chain
 * of callbacks: loadImage, then saveToGallery, then scanMediaFile, then showSavedNotification, and
 * each step starts only after the one before it succeeds. An error at any step ends the chain and
 * goes to the caller's onError. Every call to the caller's callback is posted to the main thread.
 * hasPermission lets callers check write access first, because save does not check it.
 */
package com.nornera.android.ads.private_;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.MediaScanner;
import com.nornera.android.core.util.BitmapStorage;
import com.nornera.android.core.util.ThreadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver
{
  private static final String TAG = LogTags.getTag(ImageSaver.class);
  private static final String NOTIFICATION_CHANNEL_ID = "ilm_store_image";
  private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
  /**
   * Produces names of the form IMG_ then date and time to the second, then a dot and the enum
   * constant's name, so the extension is upper case, as in .PNG. Two saves within the same second
   * produce the same name.
   */
  private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'" + compressFormat.toString() + "'", Locale.getDefault());

  /**
   * Asks BitmapStorage about write-storage permission, using the permissions helper from the
   * service locator.
   */
  public static boolean hasPermission(Context context)
  {
    return BitmapStorage.hasWriteStoragePermission(context, AdsServiceLocator.getPermissions());
  }

  /**
   * Returns at once; the result arrives later through the callback, on the main thread.
   */
  public static void save(@NonNull Context context, @NonNull String imageUrl, @Nullable ImageSaveCallback callback)
  {
    ImageSaver.downloadAndSave(context, imageUrl, callback);
  }

  private static void downloadAndSave(@NonNull final Context context, @NonNull String imageUrl, @Nullable final ImageSaveCallback callback)
  {
    AdsServiceLocator.getQualityTracker().loadImage(imageUrl, new ResultCallback<Bitmap>()
    {
      @Override
      public void onSuccess(Bitmap bitmap)
      {
        // The download's success is not posted to the main thread here; the caller's callback is
        // posted only at the end of scanMediaFile.
        saveToGallery(context, bitmap, callback);
      }

      @Override
      public void onError(final CoreException exception)
      {
        ThreadManager.postToMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (callback != null)
              callback.onError(exception);
          }
        });
      }
    });
  }

  private static void saveToGallery(@NonNull final Context context, @NonNull final Bitmap bitmap, @Nullable final ImageSaveCallback callback)
  {
    // The file name comes from the current time, so each save in a new second gets a new file.
    String fileName = fileNameFormat.format(new Date());

    BitmapStorage.saveBitmap(bitmap, Environment.DIRECTORY_PICTURES, fileName, compressFormat, new BitmapStorage.StorageCallback()
    {
      @Override
      public void onSuccess(String filePath)
      {
        ImageSaver.scanMediaFile(context, bitmap, filePath, callback);
      }

      @Override
      public void onError(final CoreException exception)
      {
        ThreadManager.postToMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (callback != null)
              callback.onError(exception);
          }
        });
      }
    });
  }

  private static void scanMediaFile(@NonNull final Context context, @NonNull final Bitmap bitmap, @NonNull String filePath, @Nullable final ImageSaveCallback callback)
  {
    // On success, the notification and the caller's onSuccess run together on the main thread, and
    // the notification is shown first. A failed scan reports a CoreException even though the file
    // was already written.
    new MediaScanner(context, filePath).scanFile(new MediaScanner.ScanCallback()
    {
      @Override
      public void onScanSucceeded(final String filePath) {
        ThreadManager.postToMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            ImageSaver.showSavedNotification(context, bitmap, filePath);

            if (callback != null)
              callback.onSuccess(filePath);
          }
        });
      }

      @Override
      public void onScanFailed()
      {
        ThreadManager.postToMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (callback != null)
              callback.onError(new CoreException("The media scanning has failed."));
          }
        });
      }
    });
  }

  private static void showSavedNotification(@NonNull Context context, @NonNull Bitmap image, @NonNull String filePath)
  {
    Intent openIntent = IntentUtils.createImageIntent(context, Uri.fromFile(new File(filePath)));
    // FLAG_CANCEL_CURRENT with request code 0 replaces only an earlier pending intent for the same
    // file, since the file's uri is the intent's data; each notification opens its own file.
    PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // The same manager creates the channel and later posts the notification.
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Android 8 and later show a notification only in a channel; creating it again changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
              context.getString(R.string.ilm_store_image_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
    }

    // The channel id is required from Android 8 on; NotificationCompat ignores it on older
    // versions.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
    // Tapping the notification opens the image and dismisses the notification.
    builder.setAutoCancel(true);
    builder.setContentIntent(openPendingIntent);
    builder.setContentTitle(context.getString(R.string.ilm_store_image_notification_title));
    builder.setSmallIcon(android.R.drawable.ic_menu_gallery);
    builder.setLargeIcon(image);
    // The action button and a tap on the body use the same pending intent, so both open the saved
    // file.
    builder.addAction(android.R.drawable.ic_menu_gallery,
            context.getString(R.string.ilm_store_image_notification_action),
            openPendingIntent);

    // Creating the style with the builder attaches it to the builder, so the expanded notification
    // shows the saved image. It must be configured before build is called.
    NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle(builder);
    bigStyle.bigPicture(image);
    // In the expanded view the gallery icon replaces the saved image as the large icon, so the
    // picture is not shown twice.
    bigStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_gallery));
    bigStyle.setSummaryText(context.getString(R.string.ilm_store_image_notification_summary));

    Notification notification = builder.build();

    // The tag is shared and the id comes from the bitmap's generation id, so only a notification
    // with the same id replaces an earlier one.
    notificationManager.notify(TAG, image.getGenerationId(), notification);
  }

  /**
   * ImageSaver calls each method on the main thread; onSuccess receives the path of the saved
   * file.
   */
  public interface ImageSaveCallback
  {
    void onError(CoreException exception);

    void onSuccess(String filePath);
  }
}

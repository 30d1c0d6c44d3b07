/*
 * Checks whether external storage can be written and writes a Bitmap there as a new file.
 * saveBitmap does its work in a runnable handed to ThreadManager.runOffMainThread and reports the
 * outcome through the optional StorageCallback. It compresses the bitmap into memory and copies
 * the bytes to the file. Callbacks run inside that runnable, not on the caller's thread.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.private_.CoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapStorage
{
    public interface StorageCallback
    {

      void onSuccess(@NonNull String path);

      void onError(@NonNull CoreException error);
    }

    public static boolean hasWriteStoragePermission(@NonNull Context context, PermissionChecker permissionChecker)
    {
      boolean hasPermission = false;
      String externalStorageState = Environment.getExternalStorageState();
      // Storage that is not mounted always yields false, whatever the permissions.
      if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
      {
        // Below Marshmallow, only Validator's permission check is consulted. From Marshmallow on,
        // the permission must not be denied per the checker and must also be declared in the
        // manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
          hasPermission = Validator.writeExternalStoragePermission(context);
        }
        else if (!permissionChecker.isPermissionDenied(context,
                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && Validator.hasStoragePermissionOnManifest(context))
        {
          hasPermission = true;
        }
      }
      return hasPermission;
    }

    public static void saveBitmap(@NonNull final Bitmap bitmap, @NonNull final String directoryName, @NonNull final String name,
                                  @NonNull final Bitmap.CompressFormat format, @Nullable final StorageCallback callback)
    {
      ThreadManager.runOffMainThread(new Runnable()
      {
        @Override
        public void run()
        {
          ByteArrayInputStream bitmapInputStream = null;
          FileOutputStream fileOutputStream = null;
          try
          {
            File directory = new File(Environment.getExternalStorageDirectory(), directoryName);
            // mkdirs() returns false when the directory already exists, so isDirectory() separates
            // that case from a real failure.
            if (!directory.mkdirs() && !directory.isDirectory())
            {
              reportError("Picture directory can not be created.");
              return;
            }
            File file = new File(directory, name);
            // An existing file is never overwritten, so each call needs a fresh name.
            if (file.isDirectory() || file.exists())
            {
              reportError("Path already exists.");
              return;
            }

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // The whole compressed image is held in memory before any byte reaches the file.
            bitmap.compress(format, 100, byteOutputStream);
            bitmapInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());

            fileOutputStream = new FileOutputStream(file);

            IoUtils.copy(bitmapInputStream, fileOutputStream);
            if (callback != null)
            {
              callback.onSuccess(file.getPath());
            }

          }
          catch (Exception e)
          {
            // This also catches exceptions thrown by onSuccess, which are then reported through
            // onError.
            reportError("Bitmap storage has failed. " + e.getMessage());
          }
          finally
          {
            // Either stream may still be null if an earlier step failed; both are closed on every
            // path.
            IoUtils.closeQuietly(bitmapInputStream);
            IoUtils.closeQuietly(fileOutputStream);
          }
        }

        private void reportError(String message)
        {
          if (callback != null)
          {
            callback.onError(new CoreException(message));
          }
        }
      });
    }
}

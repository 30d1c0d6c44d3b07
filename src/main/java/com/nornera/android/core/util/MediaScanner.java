/*
 * Asks the system media scanner to index one file and reports the result through an optional
 * ScanCallback. scanFile opens a MediaScannerConnection, starts the scan once connected, and
 * disconnects when the scan completes.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

public class MediaScanner
{

  @VisibleForTesting
  final String filePath;
  @VisibleForTesting
  final String mimeType;
  @VisibleForTesting
  protected final Context context;

  /**
   * Set on the first scanFile call and never cleared, so each instance scans at most once.
   */
  private MediaScannerConnection scanner;

  public interface ScanCallback
  {
    void onScanFailed();

    void onScanSucceeded(String path);
  }

  public MediaScanner(@NonNull Context context, @NonNull String filePath)
  {
    this(context, filePath, null);
  }

  MediaScanner(@NonNull Context context, @NonNull String filePath, @Nullable String mimeType)
  {
    this.context = context;
    this.filePath = filePath;
    this.mimeType = mimeType;
  }

  public boolean scanFile(@Nullable final ScanCallback callback)
  {
    // Later calls return false without scanning or invoking the callback.
    if (scanner != null)
    {
      return false;
    }
    scanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient()
    {

      @Override
      public void onMediaScannerConnected()
      {
        scanner.scanFile(filePath, mimeType);
      }

      @Override
      public void onScanCompleted(String path, Uri uri)
      {
        // The connection is released before the callback, so the callback cannot reuse it.
        scanner.disconnect();
        if (callback != null)
        {
          // A null Uri means the scanner did not index the file.
          if (uri == null)
          {
            callback.onScanFailed();
          }
          else
          {
            callback.onScanSucceeded(path);
          }
        }
      }
    });
    scanner.connect();
    return true;
  }

}

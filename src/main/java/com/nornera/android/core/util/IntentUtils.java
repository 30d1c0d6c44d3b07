/*
 * Builds Intents for launching this app and for viewing a URL, a video or an image. Each factory
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The video and image factories
 * derive a MIME type from the URL's file extension.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class IntentUtils
{

  private static final String VIDEO_MIME_TYPE = "video/*";
  private static final String IMAGE_MIME_TYPE = "image/*";
  /**
   * The wildcard that resolveMimeType replaces with the file extension.
   */
  private static final String ANY_MIME_TYPE = "*";

  private IntentUtils()
  {
  }

  public static Intent getLaunchIntent(Context context)
  {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(
        context.getPackageName());

    // Starting an activity from a non-Activity context such as a service or the application
    // requires FLAG_ACTIVITY_NEW_TASK. A package with no launcher activity has no launch intent.
    if (intent != null && !(context instanceof Activity))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    return intent;
  }

  @NonNull
  public static Intent createViewIntent(Context context, String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (!(context instanceof Activity))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  @NonNull
  public static Intent createVideoIntent(Context context, String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(url), resolveMimeType(VIDEO_MIME_TYPE, MimeTypeMap.getFileExtensionFromUrl(url)));
    if (!(context instanceof Activity))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  @NonNull
  public static Intent createImageIntent(Context context, Uri uri)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The extension is read from the URI's string form, so content URIs without an extension keep
    // the image wildcard.
    intent.setDataAndType(uri, resolveMimeType(IMAGE_MIME_TYPE, MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
    if (!(context instanceof Activity))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  private static String resolveMimeType(@NonNull String baseMimeType, @Nullable String mimeTypeExtension)
  {
    return !TextUtils.isEmpty(mimeTypeExtension)
        ? baseMimeType.replace(ANY_MIME_TYPE, mimeTypeExtension).toLowerCase(Locale.US)
        : baseMimeType;
  }

}

package com.dradero;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Does Unity's part: the activity the game runs in, and the C# listeners (AndroidJavaProxy) that
 * here note each callback, with its text argument if the last one is a text.
 */
public final class Unity {
  public static Activity start() {
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    return UnityPlayer.currentActivity;
  }

  public static <T> T listener(Class<T> type, final List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      Object last = args == null ? null : args[args.length - 1];
      calls.add(method.getName() + (last instanceof String ? " " + last : ""));
      return null;
    }));
  }

  /** The view that the last banner put on the activity. */
  public static View lastBanner(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return content.getChildAt(content.getChildCount() - 1);
  }
}

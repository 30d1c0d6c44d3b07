package com.dradero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.stub.AdPlatformServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does Unity's part: the activity the game runs in, and the C# listeners (AndroidJavaProxy) that
 * here note each callback, with its text argument if the last one is a text.
 */
public final class Unity {
  public static Activity start() {
    // setup() takes the activity through create, start, resume and visible; the adapters read it
    // from UnityPlayer.currentActivity.
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    // The device's window manager tells the shown activity's window that it is visible; Robolectric does not.
    try {
      Object root = UnityPlayer.currentActivity.getWindow().getDecorView().getViewRootImpl();
      // A hidden ViewRootImpl method; if the Android version under Robolectric lacks it, start()
      // throws IllegalStateException.
      Method appVisible = root.getClass().getDeclaredMethod("handleAppVisibility", boolean.class);
      appVisible.setAccessible(true);
      appVisible.invoke(root, true);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    return UnityPlayer.currentActivity;
  }

  /** The ad platform stand-in answering normally, and the SDK as before its first use in this application. */
  public static AdPlatformServer freshSdk() throws IOException {
    AdPlatformServer server = AdPlatformServer.shared();
    server.failWith(0);
    ServiceRegistry.reset();
    AdsErrorCodes.ADS_MODULE.setInactive();
    ConfigManager.reset(RuntimeEnvironment.getApplication());
    return server;
  }

  public static <T> T listener(Class<T> type, final List<String> calls) {
    // Object's methods go through this handler too. Returning null means only void or
    // reference-returning methods work; a primitive result, such as hashCode's, throws
    // NullPointerException.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      // args is null for methods without parameters.
      Object last = args == null ? null : args[args.length - 1];
      calls.add(method.getName() + (last instanceof String ? " " + last : ""));
      return null;
    }));
  }

  /** Runs the main looper until the condition holds (network answers arrive on other threads), 15 s at most. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // A wall-clock deadline 15000 ms from now.
    long end = System.currentTimeMillis() + 15000;
    // An already-true condition returns without idling.
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      // The pause gives the network threads time to deliver.
      Thread.sleep(50);
    }
  }

  /** The view that the last banner put on the activity. */
  public static View lastBanner(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // An empty content view makes this getChildAt(-1), which returns null.
    return content.getChildAt(content.getChildCount() - 1);
  }
}

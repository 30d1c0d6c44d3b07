package com.dradero.tlplib.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes to the Android log and hands each message to the registered loggers.
 */
public class Log {
  public interface Logger {
    /** level is one of android.util.Log's priorities (3 = debug, 6 = error). */
    void log(int level, String tag, String message);
  }

  /**
   * Copy-on-write, so loggers can be added or removed while a message is being handed out.
   */
  public static final List<Logger> loggers = new CopyOnWriteArrayList<Logger>();

  public static void log(int level, String tag, String message) {
    android.util.Log.println(level, tag, message);
    // The Android log is written first, so that happens even if a logger throws.
    for (Logger logger : loggers) logger.log(level, tag, message);
  }
}

package com.dradero.sentry_android;

import com.dradero.tlplib.logging.Log;

import io.sentry.Sentry;
import io.sentry.event.BreadcrumbBuilder;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

/**
 * Reports warnings and errors to Sentry as events; lower levels become breadcrumbs of the next
 * event.
 */
public class SentryLogger implements Log.Logger {
  @Override public void log(int level, String tag, String message) {
    // WARN is 5, so 2 to 4 (verbose, debug, info) become breadcrumbs; 6 and above is sent as
    // ERROR, 5 as WARNING.
    if (level >= android.util.Log.WARN) {
      Sentry.capture(new EventBuilder().withMessage(message).withLogger(tag)
        .withLevel(level >= android.util.Log.ERROR ? Event.Level.ERROR : Event.Level.WARNING));
    } else {
      Sentry.getContext().recordBreadcrumb(
        new BreadcrumbBuilder().setCategory(tag).setMessage(message).build());
    }
  }
}

/*
 * Builds an analytics pipeline when constructed and turns ad lifecycle callbacks into flat
 * key/value events that it queues for upload. initEngine wires SQLite-backed event storage, a
 * signing byte-array request sender and a JSON record serializer into one DataController. Each
 * track method fills a fresh HashMap with an event_type and its own fields. It then calls
 * sendAdEvent, which groups the event under the ad's request id, or sendEvent, which uses a given
 * or freshly generated session id. sendEvent, only while the GENERIC_ERROR code is enabled, adds
 * shared app, device-id and time fields on a background thread and queues the map. start sends a
 * headers event and schedules activation of the reporter; stop and any failure while sending
 * switch it off.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.AdsRuntime;
import com.nornera.android.ads.core.AppInfoProvider;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.ProfileProvider;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ByteArrayRequestSender;
import com.nornera.android.core.private_.DataController;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.RequestMetricsListener;
import com.nornera.android.core.private_.ErrorResponseParser;
import com.nornera.android.core.private_.Internal;
import com.nornera.android.core.private_.JsonRecordSerializer;
import com.nornera.android.core.private_.NetworkRequestInfo;
import com.nornera.android.core.private_.Size;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.ErrorCallback;
import com.nornera.android.core.private_.NetworkRequestParams;
import com.nornera.android.core.private_.SqliteEventStorage;
import com.nornera.android.core.private_.StorageStats;
import com.nornera.android.core.private_.StorageStatsParams;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.profile.IntentResolver;
import com.nornera.android.core.util.MiscUtils;
import com.nornera.android.core.util.RetryingTask;
import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AdAnalyticsTracker
    implements AdTracker, RequestMetricsListener, Thread.UncaughtExceptionHandler
{

  /**
   * Shared formatter for the sdt field, producing a UTC ISO-8601 timestamp with milliseconds; for
   * example, epoch millisecond 0 formats as 1970-01-01T00:00:00.000Z.
   */
  private static final DateFormat DATE_FORMAT;

  private static final String TAG = LogTags.getTag(AdTracker.class);

  static
  {
    // The T and Z are quoted literals, so the Z is only correct because the zone is forced to UTC
    // on the next line; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
    DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * One parser is shared by every instance's request sender. Static initialisers run in source
   * order, so this field exists before the later static block registers the advertisement error
   * handler on it.
   */
  @Internal
  private static final ErrorResponseParser errorParser =
      new ErrorResponseParser();

  /**
   * Assigned at the end of initEngine and used by start, stop and sendEvent; public only so tests
   * can replace it.
   */
  @VisibleForTesting
  public DataController eventReporter;

  /**
   * Stays null until start runs with the GENERIC_ERROR code enabled; stop relies on that null to
   * tell whether reporting was ever started.
   */
  @VisibleForTesting
  public RetryingTask activationTask;

  static
  {
    errorParser.addHandler(AdvertisementException.ERROR_HANDLER);
  }

  private final ErrorCallback signingErrors;
  private Clock clock;
  private AdsConfigProvider configProvider;
  private Logger logger;
  /**
   * May be null, because the Builder defaults it to null; it is passed to the request sender
   * unchanged.
   */
  private RequestSigner requestSigner;

  /**
   * CoreContext must be initialised first, because initEngine and sendEvent read the global
   * context. The builder's context, clock and config provider must be set, or initEngine fails on
   * the config lookup.
   */
  AdAnalyticsTracker(Builder builder)
  {
    CoreContext.initialize(builder.context);
    logger = builder.logger;
    clock = builder.clock;
    configProvider = builder.configProvider;
    requestSigner = builder.requestSigner;

    // Hears the request sender's signing errors. They are logged under the generic error code
    // with this class's tag.
    signingErrors = new AdErrorLogger(logger, AdsErrorCodes.GENERIC_ERROR, TAG);

    // Must run after signingErrors is assigned, because initEngine hands that callback to the
    // request sender.
    initEngine(builder.context);
  }


  /**
   * Reads the analytics config first, because the database name and version, the row and file-size
   * limits and the controller itself all come from it. This tracker is passed in four roles: to
   * the database manager, as the sender's metrics listener (see onRequestPerformed), as the
   * controller's exception handler (see uncaughtException) and, through the trim callback, as the
   * receiver of storage statistics.
   */
  private void initEngine(Context context)
  {
    DataControllerConfig config = configProvider.getAnalyticsConfig();

    DatabaseManager databaseManager =
        new DatabaseManager(context, config.getDatabaseName(), null,
            config.getDatabaseVersion(), this);

    SqliteEventStorage eventStorage =
        new SqliteEventStorage(databaseManager, config.getMaxDatabaseRows(),
            config.getMaxFileSize(), clock, createStorageCallback());

    ByteArrayRequestSender requestSender = new ByteArrayRequestSender.SenderBuilder()
        .setContext(context)
        .setErrorParser(errorParser)
        .setRequestSigner(requestSigner)
        .setSignErrorCallback(signingErrors)
        .setMetricsListener(this)
        .build();

    JsonRecordSerializer recordSerializer = new JsonRecordSerializer();

    eventReporter =
        new DataController.DataControllerBuilder()
            .setContext(context)
            .setConfig(config)
            .setStorage(eventStorage)
            .setProcessor(recordSerializer)
            .setRequestor(requestSender)
            .setExceptionHandler(this)
            .build();
  }

  /**
   * Each trim of the event store is reported as a storage_operation_event. That event goes back
   * through sendEvent into the same store.
   */
  private SqliteEventStorage.OnTrimCompleteListener createStorageCallback()
  {
    return new SqliteEventStorage.OnTrimCompleteListener()
    {
      @Override
      public void onComplete(StorageStats storageOperation)
      {
        trackStorageOperation(storageOperation);
      }
    };
  }

  /**
   * Synchronized and cancels any pending task first, so calling start twice leaves only one
   * scheduled activation. The fresh session id is used only for the headers event.
   */
  @Override
  public synchronized void start()
  {
    if (activationTask != null) activationTask.cancel();

    if (AdsErrorCodes.GENERIC_ERROR.isEnabled())
    {
      String sessionId = MiscUtils.generateUuid();

      sendAnalyticsHeaders(sessionId);

      activationTask = new RetryingTask()
      {
        @Override protected void execute()
        {
          // The code is checked again here because the task runs after a delay, and the code may
          // have been disabled since start checked it.
          if (AdsErrorCodes.GENERIC_ERROR.isEnabled())
          {
            eventReporter.setActive(true);
          }
        }

        @Override protected void onError(Throwable t)
        {
          logger.log(TAG, t, AdsErrorCodes.GENERIC_ERROR);
        }
      };

      activationTask.scheduleWithDelay(TAG);
    }
  }

  /**
   * Does nothing before the first start. After a stop, activationTask stays non-null, so later
   * calls repeat the deactivate-and-cancel.
   */
  public void stop()
  {

    if (activationTask != null)
    {
      eventReporter.setActive(false);
      activationTask.cancel();
    }
  }

  /**
   * Sends the device params as an analytics headers event
   *
   * @param sessionId session id of the event
   */
  public void sendAnalyticsHeaders(@NonNull String sessionId)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "analytics_headers");

    addDeviceInfo(event);

    sendEvent(event, sessionId);
  }

  /**
   * Copies device data from the profile of the global context. os_version is turned into a string;
   * the four operator and country lists are added only when non-empty, and each is wrapped in an
   * ArrayList so the value meets the map's Serializable type. con and mob_con_type are always put,
   * even when null.
   */
  private void addDeviceInfo(Map<String, Serializable> event)
  {
    DeviceProfile deviceProfile = ProfileProvider.getProfile(CoreContext.getContext());

    event.put("os_version", String.valueOf(deviceProfile.getOsVersion()));
    event.put("manufacturer", deviceProfile.getManufacturer());
    event.put("model", deviceProfile.getModel());
    event.put("density_ratio", deviceProfile.getDensityRatio());

    if (!Validator.isNullOrEmpty(deviceProfile.getSimCountryIsoList()))
    {
      event.put("sim_country_iso_list", new ArrayList<Serializable>(deviceProfile.getSimCountryIsoList()));
    }
    if (!Validator.isNullOrEmpty(deviceProfile.getNetCountryIsoList()))
    {
      event.put("net_country_iso_list", new ArrayList<Serializable>(deviceProfile.getNetCountryIsoList()));
    }
    if (!Validator.isNullOrEmpty(deviceProfile.getSimOperatorList()))
    {
      event.put("sim_operator_list", new ArrayList<Serializable>(deviceProfile.getSimOperatorList()));
    }
    if (!Validator.isNullOrEmpty(deviceProfile.getNetOperatorList()))
    {
      event.put("net_operator_list", new ArrayList<Serializable>(deviceProfile.getNetOperatorList()));
    }
    event.put("con", deviceProfile.getConnection());
    event.put("mob_con_type", deviceProfile.getMobileConnectionType());
  }

  /**
   * The advertisement must be non-null, since its fields are read directly. The session id comes
   * from the caller, not from the ad's request id.
   */
  @Override
  public void trackAdRequest(@NonNull String sessionId, long requestDurationMillis, String requestTargetId, Advertisement advertisement)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "ad_request");
    event.put("load_duration", requestDurationMillis);
    event.put("cr_id", advertisement.getCreativeId());
    event.put("ad_id", advertisement.getCampaignId());
    event.put("req_target_id", requestTargetId);
    event.put("ad_unit_type", advertisement.getAdType());
    event.put("ad_content_type", advertisement.getContentType());

    sendEvent(event, sessionId);
  }

  @Override
  public void trackAdRequestFailure(@NonNull String sessionId, long requestDurationMillis, String errorMessage, String requestTargetId)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "ad_request_failure");
    event.put("error_msg", errorMessage);
    event.put("load_duration", requestDurationMillis);
    event.put("req_target_id", requestTargetId);

    sendEvent(event, sessionId);
  }

  @Override
  public void trackWebviewLoading(@NonNull Advertisement advertisement, long loadingDuration, long loadingTimeStamp)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "webview_loading");
    event.put("load_duration", loadingDuration);
    event.put("load_ts", loadingTimeStamp);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackWebviewLoadingError(@NonNull Advertisement advertisement, long loadingDuration, String errorMessage)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "webview_loading_error");
    event.put("load_duration", loadingDuration);
    event.put("error_msg", errorMessage);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackClickCoordinates(@NonNull Advertisement advertisement,
                                    PointF clickCoordinates,
                                    boolean accepted,
                                    String origin,
                                    String destinationUrl,
                                    long clickTimeStamp)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "click_coord");
    // Coordinates, origin and destination are optional: when any is null its keys are left out
    // rather than stored as null.
    if (clickCoordinates != null)
    {
      event.put("click_x", clickCoordinates.x);
      event.put("click_y", clickCoordinates.y);
    }
    event.put("accepted", accepted);
    if (origin != null)
      event.put("origin", origin);
    if (destinationUrl != null)
      event.put("destination", destinationUrl);
    event.put("click_ts", clickTimeStamp);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackClick(Advertisement advertisement, long timestamp)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "click");
    event.put("click_ts", timestamp);

    sendAdEvent(event, advertisement);
  }

  /**
   * A throwable without a message yields an error_msg entry whose value is null; the throwable
   * itself must be non-null.
   */
  @Override
  public void trackClickError(Advertisement advertisement, Throwable throwable)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "click_error");
    event.put("error_msg", throwable.getMessage());

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackImpression(Advertisement advertisement, long timestamp)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "impression");
    event.put("impression_ts", timestamp);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackImpressionError(Advertisement advertisement, Throwable throwable)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "impression_error");
    event.put("error_msg", throwable.getMessage());

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackScreenImpression(@NonNull Advertisement advertisement, AdViewTimer adViewTimer)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "screen_impression_info");
    // ViewTimer information
    event.put("viewability_ts", adViewTimer.getViewableTime()); // The timestamp of when the Ad became visible
    event.put("impression_ts", adViewTimer.getStartWallTime());
    event.put("viewability_duration", adViewTimer.getTotalVisible());
    event.put("total_duration", adViewTimer.getLastVisibleDuration());

    event.put("ad_unit_type", advertisement.getAdType());
    event.put("ad_content_type", advertisement.getContentType());

    // The ad's size is optional; without it, ad_width and ad_height are left out.
    Size adSize = advertisement.getSize();
    if (adSize != null)
    {
      event.put("ad_width", adSize.width);
      event.put("ad_height", adSize.height);
    }

    sendAdEvent(event, advertisement);
  }

  /**
   * Each value in videoMap is stored as its toString form, so every value must be non-null. A key
   * named event_type or video_event overwrites the values set above, but the shared fields added
   * later in sendEvent overwrite any clashing key.
   */
  @Override
  public void trackVideoEvent(Advertisement advertisement, VideoEvent videoEvent, Map<String, Object> videoMap)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "video");
    event.put("video_event", videoEvent.toString());
    if (videoMap != null)
    {
      for (String videoKey : videoMap.keySet())
      {
        Object object = videoMap.get(videoKey);
        event.put(videoKey, object.toString());
      }
    }

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackVideoEventError(Advertisement advertisement, VideoEvent videoEvent, String message)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "video_event_error");
    event.put("video_event", videoEvent.toString());
    event.put("error", message);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackBackToApp(Advertisement advertisement, long backToAppDelay)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "back_to_app");
    event.put("load_duration", backToAppDelay);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackPageView(Advertisement advertisement, long delay)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "page_view");
    event.put("delay", delay);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackPageLoad(Advertisement advertisement, long loadTime)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "page_load");
    event.put("load_duration", loadTime);

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackBackToAppError(Advertisement advertisement, Throwable throwable)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "back_to_app_error");
    event.put("error_msg", throwable.getMessage());

    sendAdEvent(event, advertisement);
  }

  @Override
  public void trackPageViewError(Advertisement advertisement, Throwable throwable)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "page_view_error");
    event.put("error_msg", throwable.getMessage());

    sendAdEvent(event, advertisement);
  }


  /**
   * Storage events are not tied to an ad, so each one gets its own random session id.
   */
  public void trackStorageOperation(StorageStats storageStats)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "storage_operation_event");
    event.putAll(StorageStatsParams.toStorageParams(storageStats));

    String sessionUuid = MiscUtils.generateUuid();
    sendEvent(event, sessionUuid);
  }

  /**
   * Each request metric becomes its own event under a new random session id.
   */
  @Override
  public void trackRequestPerformed(NetworkRequestInfo networkRequestInfo)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "request_performed_event");
    event.putAll(NetworkRequestParams.toRequestParams(networkRequestInfo));

    String sessionUuid = MiscUtils.generateUuid();
    sendEvent(event, sessionUuid);
  }

  @Override
  public void trackReward(Advertisement advertisement, Reward reward)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "reward");
    event.put("item", reward.getItem());
    event.put("amount", reward.getAmount());

    sendAdEvent(event, advertisement);
  }

  /**
   * The tag becomes event_type. Every param value must implement Serializable or the cast throws
   * ClassCastException, and a param named event_type replaces the tag.
   */
  @Override
  public void trackCustomEvent(Advertisement advertisement, String tag, Map<String, Object> params)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", tag);
    if (params != null)
    {
      for (String paramsKey : params.keySet())
      {
        Object object = params.get(paramsKey);
        event.put(paramsKey, (Serializable) object);
      }
    }

    sendAdEvent(event, advertisement);
  }

  /**
   * With an ad, the event carries the ad's unit and content type and is grouped under its request
   * id; with none, it is sent under a random session id.
   */
  @Override
  public void trackAdLoad(@Nullable Advertisement advertisement, long timeToRequestAd, boolean gotAd)
  {
    Map<String, Serializable> event = new HashMap<>();

    event.put("event_type", "ad_load");
    event.put("load_duration", timeToRequestAd);
    event.put("success", gotAd);

    if (advertisement != null)
    {
      event.put("ad_unit_type", advertisement.getAdType());
      event.put("ad_content_type", advertisement.getContentType());

      sendAdEvent(event, advertisement);
    }
    else
    {
      sendEvent(event, MiscUtils.generateUuid());
    }
  }

  /**
   * Gives the ad a request id the first time it is needed and stores it on the ad. Every later
   * event for the same ad then shares that session_id.
   */
  private void sendAdEvent(@NonNull final Map<String, Serializable> event, @NonNull final Advertisement advertisement)
  {
    String reqSessionUuid = advertisement.getAdRequestId();
    if (reqSessionUuid == null)
    {
      reqSessionUuid = MiscUtils.generateUuid();
      advertisement.setAdRequestId(reqSessionUuid);
    }

    sendEvent(event, reqSessionUuid);
  }

  /**
   * The enabled check is made on the calling thread; when the code is off, the event is dropped.
   * The map is changed later on a background thread, so callers must not reuse it.
   */
  private void sendEvent(@NonNull final Map<String, Serializable> event, @NonNull final String sessionId)
  {
    if (AdsErrorCodes.GENERIC_ERROR.isEnabled())
    {
      ThreadManager.runOffMainThread(new Runnable()
      {
        @Override public void run()
        {
          try

          {
            Context context = CoreContext.getContext();

            // One clock reading feeds both sdt and event_timestamp, so the two always describe the
            // same instant.
            long nowTimestamp = clock.getCurrentTime();

            // These shared fields are put after the event-specific ones, so they overwrite any key
            // with the same name from a track method.
            event.put("type", "sdk_analytics");
            event.put("sdk_code_version", 30403);
            event.put("session_id", sessionId);
            event.put("sdt", DATE_FORMAT.format(new Date(nowTimestamp)));
            event.put("event_timestamp", nowTimestamp);
            event.put("event_time_zone", clock.getTimeZoneId());
            event.put("app_session_id", AdsRuntime.appSessionId);

            event.put("app_id", String.valueOf(AppInfoProvider.get(context).getAppId()));
            event.put("mad_id", IntentResolver.getMadId(context));
            event.put("ilm_id", IntentResolver.getIlmId(context));
            event.put("os", "android");

            event.put("app_package_name", context.getPackageName());

            // The session id's hash code is passed along with the completed map.
            eventReporter.addEvent(sessionId.hashCode(), event);
          }

          catch (Throwable e)
          {
            // Any failure, including one from addEvent, is logged and stops reporting instead of
            // reaching the thread's own handler.
            AdAnalyticsTracker.this.uncaughtException(Thread.currentThread(), e);
          }
        }
      });
    }
  }

  /**
   * Also installed as the DataController's exception handler, so a failure there switches
   * reporting off too. Reporting stays off until start is called again.
   */
  @Override public void uncaughtException(Thread thread, Throwable throwable)
  {
    logger.log(TAG, throwable, AdsErrorCodes.GENERIC_ERROR);
    stop();
  }

  /**
   * Called by the request sender after each network request, including uploads of these analytics
   * events, and records it as a request_performed_event.
   */
  @Override public void onRequestPerformed(final Context context, final NetworkRequestInfo requestOverview)
  {
    trackRequestPerformed(requestOverview);
  }

  /**
   * Does no validation, and build runs the whole setup directly. Context, config provider, logger
   * and clock must all be set; the request signer is optional.
   */
  public static class Builder
  {

    private Context context;
    private AdsConfigProvider configProvider;
    private Logger logger;
    private Clock clock;
    private RequestSigner requestSigner = null;

    public Builder setContext(@NonNull Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setConfigProvider(@NonNull AdsConfigProvider configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    public Builder setLogger(@NonNull Logger logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setClock(@NonNull Clock clock)
    {
      this.clock = clock;
      return this;
    }

    public Builder setRequestSigner(RequestSigner requestSigner)
    {
      this.requestSigner = requestSigner;
      return this;
    }

    public AdAnalyticsTracker build()
    {
      return new AdAnalyticsTracker(this);
    }
  }
}

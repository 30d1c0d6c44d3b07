/*
 * Sets, cancels and checks broadcast alarms on the system AlarmManager, each keyed by an integer
 * id. A single lazily built instance keeps the AlarmInfo for each id in a concurrent map, and the
 * static methods route every call through getInstance. The PendingIntent that AlarmManager fires
 * is rebuilt from the stored AlarmInfo each time it is needed. Checking and cancelling therefore
 * depend on that entry: an id missing from the map reads as not activated.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmHelper
{
    // Constants & Enums

    private static final String TAG = LogTags.getTag(AlarmHelper.class);

    // Codes

    public static final int ALARM_CODE_GEOFENCE_TRANSITION = 0;

    // Fields

    private static AlarmHelper instance;

    /**
     * Alarm id to the AlarmInfo last enabled under it; createPendingIntent needs this entry to
     * rebuild a matching intent.
     */
    private Map<Integer, AlarmInfo> alarms;

    // Initialization

    public static synchronized AlarmHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmHelper(context);
        }

        return instance;
    }

    private AlarmHelper(Context context)
    {
        // Only the first getInstance call stores a context. Every later call uses
        // CoreContext.getContext(), not the context it was given.
        CoreContext.initialize(context);
        alarms = new ConcurrentHashMap<>();
    }

    /**
     * The next getInstance builds a fresh instance with an empty map; alarms already handed to
     * AlarmManager stay set.
     */
    public static void reset()
    {
        instance = null;
    }

    // Static Methods

    public static boolean enableAlarm(Context context, int alarmId, @NonNull AlarmInfo alarmInfo)
    {
        return getInstance(context).enableAlarm(alarmId, alarmInfo);
    }

    private static PendingIntent getPendingIntent(Context context, int alarmId)
    {
        return getInstance(context).getPendingIntent(alarmId);
    }

    public static void disableAlarm(Context context, int alarmId)
    {
        getInstance(context).disableAlarm(alarmId);
    }

    public static boolean isAlarmActivated(Context context, int alarmId)
    {
        return getInstance(context).isAlarmActivated(alarmId);
    }

    // Instance Methods

    private PendingIntent getPendingIntent(int alarmId)
    {
        return createPendingIntent(alarmId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the intent from the stored receiver class, action, the app's own package and any
     * extras, using the alarm id as request code. FLAG_UPDATE_CURRENT reuses a matching
     * PendingIntent and replaces its extras. FLAG_NO_CREATE returns null when none exists. An id
     * with no stored AlarmInfo also gives null.
     */
    private PendingIntent createPendingIntent(int alarmId, int flag)
    {
        PendingIntent pendingIntent = null;

        AlarmInfo alarmInfo = alarms.get(alarmId);

        if (alarmInfo != null)
        {
            Intent intent = new Intent(CoreContext.getContext(), alarmInfo.getReceiver());
            intent.setAction(alarmInfo.getAction());
            intent.setPackage(CoreContext.getContext().getPackageName());

            if (alarmInfo.getExtras() != null)
            {
                intent.putExtras(alarmInfo.getExtras());
            }

            pendingIntent = PendingIntent.getBroadcast(CoreContext.getContext(), alarmId, intent, flag | PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;
    }

    /**
     * Returns true only when the alarm was set. Timing uses the elapsed-realtime clock with a
     * wakeup type. For example, latency 60000 at elapsedRealtime 5000000 fires at 5060000. A
     * positive interval then repeats it every interval milliseconds.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean enableAlarm(int alarmId, @NonNull AlarmInfo alarmInfo)
    {
        boolean enabled;

        // An alarm already set under this id is cancelled first, while its own intent can still be
        // rebuilt from this map.
        disableAlarm(alarmId);

        // Must be stored before getPendingIntent below, which reads this entry.
        alarms.put(alarmId, alarmInfo);

        long triggerTime = alarmInfo.getLatency() + SystemClock.elapsedRealtime();

        // If the trigger time is in the past (a negative latency) the alarm is disabled instead
        if (alarmInfo.getLatency() >= 0)
        {
            AlarmManager alarmManager = (AlarmManager) CoreContext.getContext().getSystemService(Context.ALARM_SERVICE);

            if (alarmInfo.isRepeating())
            {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                        alarmInfo.getInterval(), getPendingIntent(alarmId));
            }
            else
            {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, getPendingIntent(alarmId));
            }

            onAlarmEnabled(triggerTime, alarmInfo);

            enabled = true;
        }
        else
        {
            // Dropping the entry leaves nothing stored for a rejected alarm, so isAlarmActivated
            // then reports false.
            disableAlarm(alarmId);
            alarms.remove(alarmId);
            enabled = false;
        }

        return enabled;
    }

    private void onAlarmEnabled(long triggerTime, AlarmInfo alarmInfo)
    {
        // Hook called after an alarm is set; does nothing
    }

    /**
     * Acts only when a PendingIntent for the id still exists. Cancelling it in AlarmManager and on
     * the PendingIntent itself makes later FLAG_NO_CREATE lookups return null. Unknown ids are a
     * no-op.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void disableAlarm(int alarmId)
    {
        if (isAlarmActivated(alarmId))
        {
            PendingIntent pendingIntent = getPendingIntent(CoreContext.getContext(), alarmId);

            AlarmManager alarmManager = (AlarmManager) CoreContext.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            pendingIntent.cancel();

            alarms.remove(alarmId);
        }
    }

    /**
     * True only if the id has a stored AlarmInfo and the system still holds a matching
     * PendingIntent.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean isAlarmActivated(int alarmId)
    {
        PendingIntent pendingIntent = createPendingIntent(alarmId, PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }
}

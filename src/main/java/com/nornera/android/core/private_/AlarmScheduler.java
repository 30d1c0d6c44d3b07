/*
 * Keeps alarm tasks keyed by integer id in a concurrent map and turns each one into a broadcast
 * PendingIntent whose request code is that id. scheduleTask first cancels any earlier alarm under
 * the id, stores the new info, and then registers a one-shot or repeating ELAPSED_REALTIME_WAKEUP
 * alarm. cancelTask and isTaskScheduled rebuild the PendingIntent from the map, so a task can only
 * be found or cancelled while its entry is still stored. CoreContext is initialised in the
 * constructor and supplies the context for every later call.
 */
package com.nornera.android.core.private_;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmScheduler
{
    public static final int FLAG_ONE_SHOT = 0;
    private static final String                           TAG = LogTags
            .getTag(AlarmScheduler.class);
    /**
     * Id-to-task map; entries are added by scheduleTask and removed by cancelTask or when a task
     * has negative latency.
     */
    private              Map<Integer, AlarmInfo>          tasks;

    public AlarmScheduler(Context context)
    {
        CoreContext.initialize(context);
        tasks = new ConcurrentHashMap<Integer, AlarmInfo>();
    }

    /**
     * FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras with
     * those of the stored task.
     */
    public PendingIntent getPendingIntent(int taskId)
    {
        return createPendingIntent(taskId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when no task is stored under taskId. The request code is taskId, so two ids
     * with the same receiver and action still give distinct PendingIntents.
     */
    public PendingIntent createPendingIntent(int taskId,
                                             int flags)
    {
        AlarmInfo task = tasks.get(taskId);
        PendingIntent pendingIntent = null;
        if (task != null)
        {
            Intent intent = new Intent(CoreContext.getContext(), task.getReceiver());
            intent.setAction(task.getAction());
            // The intent is limited to this app's package and names the receiver class, so only
            // that receiver gets the broadcast.
            intent.setPackage(CoreContext.getContext().getPackageName());
            if (task.getExtras() != null)
            {
                intent.putExtras(task.getExtras());
            }
            pendingIntent = PendingIntent.getBroadcast(CoreContext.getContext(), taskId,
                    intent, flags);
        }
        return pendingIntent;
    }

    /**
     * The task is stored before the alarm is set, because getPendingIntent builds the intent from
     * the map. Storing a task again under the same id cancels the earlier one's alarm and replaces
     * its entry.
     */
    public boolean scheduleTask(int taskId, @NonNull AlarmInfo info)
    {
        // cancelTask also removes the entry, so the put below always starts from an empty slot for
        // this id.
        cancelTask(taskId);
        tasks.put(taskId, info);
        // Alarm time is measured on the elapsed-realtime clock; for example, latency 5000 at
        // elapsedRealtime 100000 fires at 105000.
        long alarmTime = info.getLatency() + SystemClock.elapsedRealtime();
        boolean scheduled = false;
        // A negative latency schedules nothing and returns false; zero fires as soon as possible.
        if (info.getLatency() >= 0)
        {
            AlarmManager alarmManager = (AlarmManager) CoreContext.getContext().getSystemService
                    (Context.ALARM_SERVICE);
            if (info.isRepeating())
            {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime,
                        info.getInterval(),
                        getPendingIntent(taskId));
            }
            else
            {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime,
                        getPendingIntent(taskId));
            }
            onAlarmSet(alarmTime, info);
            scheduled = true;
        }
        else
        {
            // cancelTask acts only when a matching PendingIntent already exists, so the entry that
            // was just stored is also removed directly.
            cancelTask(taskId);
            tasks.remove(taskId);
        }
        return scheduled;
    }

    private void onAlarmSet(long alarmTime, AlarmInfo alarmInfo)
    {
    }

    /**
     * Needs the map entry to rebuild the PendingIntent. Cancelling the PendingIntent itself, and
     * not just the alarm, makes a later FLAG_NO_CREATE lookup return null.
     */
    public void cancelTask(int taskId)
    {
        if (isTaskScheduled(taskId))
        {
            PendingIntent pendingIntent = getPendingIntent(taskId);
            AlarmManager alarmManager = (AlarmManager) CoreContext.getContext().getSystemService
                    (Context
                            .ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            tasks.remove(taskId);
        }
    }

    /**
     * True only when the id is in the map and the system still holds a matching PendingIntent;
     * FLAG_NO_CREATE makes this check never create one.
     */
    public boolean isTaskScheduled(int taskId)
    {

        return createPendingIntent(taskId, PendingIntent.FLAG_NO_CREATE) != null;
    }

}

/*
 * Carries out each TaskScheduler call either on a job path or on the given AlarmScheduler, and
 * makes the choice again on every call through supportsJobScheduler. On the alarm path a TaskInfo
 * is converted to an AlarmInfo and stored under its alarm code, and cancel and isScheduled pass
 * their id straight to the AlarmScheduler. CoreContext is initialised in the constructor because
 * supportsJobScheduler reads the context from it.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.util.Validator;

/**
 * Implementation of the TaskScheduler interface. Takes the job path when the app targets and runs on an API
 * above 25, and uses AlarmManager otherwise.
 * @see TaskScheduler
 */
public class CompatTaskScheduler implements TaskScheduler
{

    private JobCallback                    jobScheduler;
    private AlarmScheduler alarmScheduler;

    public CompatTaskScheduler(@NonNull Context context, @NonNull JobCallback jobScheduler,
                               @NonNull AlarmScheduler alarmScheduler)
    {
        CoreContext.initialize(context);
        this.jobScheduler = jobScheduler;
        this.alarmScheduler = alarmScheduler;
    }

    @Override
    public boolean schedule(TaskInfo info)
    {
        boolean scheduled;
        // schedule, cancel and isScheduled each run this same check, so an id scheduled on one
        // path is only cancelled or queried on that path while the check gives the same answer.
        if (supportsJobScheduler())
        {
            scheduled = scheduleJob(info);
        }
        else
        {
            scheduled = scheduleAlarm(info);
        }
        return scheduled;
    }

    @Override
    public void cancel(int jobId)
    {
        if (supportsJobScheduler())
        {
            cancelJob(jobId);
        }
        else
        {
            cancelAlarm(jobId);
        }
    }

    @Override
    public boolean isScheduled(int jobId)
    {
        boolean isScheduled;
        if (supportsJobScheduler())
        {
            isScheduled = isJobScheduled(jobId);
        }
        else
        {
            isScheduled = isAlarmScheduled(jobId);
        }
        return isScheduled;
    }

    private boolean scheduleAlarm(TaskInfo info)
    {
        // The alarm is keyed by getAlarmCode(), not getJobId(), so on this path cancel and
        // isScheduled must be given the alarm code.
        AlarmInfo alarmInfo = AlarmInfo.fromRequest(info);
        return alarmScheduler.scheduleTask(info.getAlarmCode(), alarmInfo);
    }

    private void cancelAlarm(int jobId)
    {
        alarmScheduler.cancelTask(jobId);
    }

    private boolean isAlarmScheduled(int jobId)
    {
        return alarmScheduler.isTaskScheduled(jobId);
    }

    private boolean scheduleJob(TaskInfo info)
    {
        return false;
    }

    private void cancelJob(int jobId)
    {
    }

    private boolean isJobScheduled(int jobId)
    {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    boolean supportsJobScheduler()
    {
        // True only when, as Validator reports, the app targets above N_MR1 (API 25) and the
        // device also runs above it; for example, an app targeting 26 on an API 25 device takes
        // the alarm path.
        return Validator.targetsAboveVersion(CoreContext.getContext(), Build.VERSION_CODES.N_MR1) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }
}

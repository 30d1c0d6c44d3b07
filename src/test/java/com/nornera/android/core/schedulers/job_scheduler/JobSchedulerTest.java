package com.nornera.android.core.schedulers.job_scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.CoreReceiver;
import com.nornera.android.core.Environment;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerTest
{
    private static final String JOB_ALARM = "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ";
    private static final String RECOVERY = "com.nornera.android.O4B3O4NJHA6745W3VSFO";
    private static final AtomicInteger runs = new AtomicInteger();
    private static volatile boolean keepRunning;

    private final Context context = RuntimeEnvironment.getApplication();

    // The jobs' handler.
    static Boolean onStartJob(Job job)
    {
        runs.incrementAndGet();
        return keepRunning;
    }

    @After
    public void tearDown()
    {
        JobScheduler.reset(context);
        ConfigManager.reset(context);
        Environment.reset();
        runs.set(0);
        keepRunning = false;
    }

    @Test
    public void storedJobRunsOnItsAlarmThenAOneOffJobIsCancelled() throws Exception
    {
        new Job(5, JobSchedulerTest.class, "one-off", 0, 0, 1000, 0).save(context);
        // The recovery broadcast starts the scheduler, which schedules the stored job.
        broadcast(new Intent(RECOVERY).setClass(context, CoreReceiver.class));
        send(awaitAlarm(JOB_ALARM));
        await(() -> runs.get() == 1 && alarms().isEmpty() && new Job(context, 5).getHandlerClass() == null);
    }

    @Test
    public void recurringJobGetsItsNextAlarmAndRecoveryReschedulesItOnceOverdue() throws Exception
    {
        keepRunning = true;
        new Job(6, JobSchedulerTest.class, "recurring", 50, 0, 60000, 0).save(context);
        broadcast(new Intent(RECOVERY).setClass(context, CoreReceiver.class));
        ScheduledAlarm alarm = awaitAlarm(JOB_ALARM);
        assertEquals(50, alarm.interval);
        long before = System.currentTimeMillis();
        send(alarm);
        // While the job is in progress the recovery alarm stays set.
        ScheduledAlarm recovery = awaitAlarm(RECOVERY);
        await(() -> new Job(context, 6).mStatus == 2);
        long next = new Job(context, 6).mNextAlarm;
        assertTrue(next >= before + 50 && next < before + 30000);

        Thread.sleep(60);
        send(recovery);
        await(() -> new Job(context, 6).mStatus == 1 && new Job(context, 6).mNumTries == 2);
    }

    @Test
    public void broadcastIsDroppedWhileTheSdkModuleIsInvalid() throws Exception
    {
        new Job(7, JobSchedulerTest.class, "dropped", 0, 0, 1000, 0).save(context);
        Environment.CoreModulesManager.SDK.setInvalid();
        broadcast(new Intent(RECOVERY).setClass(context, CoreReceiver.class));
        Thread.sleep(300);
        assertTrue(alarms().isEmpty());
    }

    /** A job's alarm with no latency is set to fire at once, though the clock moves between reads. */
    @Test
    @Config(shadows = TickingClock.class)
    public void alarmWithNoLatencyIsSetWhileTheClockMoves()
    {
        AlarmInfo job = new AlarmInfo.Builder().setAction(JOB_ALARM).setReceiver(CoreReceiver.class).build();
        assertTrue(AlarmHelper.enableAlarm(context, 9, job));
        assertEquals(1, alarms().size());
    }

    /** A device's clock, which moves on between two reads. */
    @Implements(SystemClock.class)
    public static class TickingClock extends ShadowPausedSystemClock
    {
        @Implementation
        protected static long elapsedRealtime()
        {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            return ShadowPausedSystemClock.elapsedRealtime();
        }
    }

    private java.util.List<ScheduledAlarm> alarms()
    {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void broadcast(Intent intent)
    {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(ScheduledAlarm alarm) throws Exception
    {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm awaitAlarm(String action) throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            for (ScheduledAlarm alarm : alarms())
            {
                if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                {
                    return alarm;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No alarm for " + action);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}

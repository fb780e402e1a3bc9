package app.garrevel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.alarm.ApiAlarmService;
import pro.userx.server.job.ApiJobService;
import tasks.TaskActions;

/**
 * Schedules a service action as a job of ApiJobService, one job id per action. A job the scheduler
 * refuses goes to ApiAlarmService by an alarm, with the same extras.
 */
public final class ApiJobSender {
    /** Uploads go on only while this is set. */
    public static AtomicBoolean enabled = new AtomicBoolean(true);

    public static void send(Context context, int action, PersistableBundle extras) {
        extras.putString("ACTION", TaskActions.nameOf(action));
        JobInfo job = new JobInfo.Builder(2147483147 - action, new ComponentName(context, ApiJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        if (((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job) == JobScheduler.RESULT_FAILURE) {
            PendingIntent alarm = PendingIntent.getService(context, action, new Intent(context, ApiAlarmService.class)
                    .putExtras(new Bundle(extras)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), alarm);
        }
    }
}

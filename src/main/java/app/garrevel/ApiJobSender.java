package app.garrevel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.server.job.ApiJobService;
import tasks.TaskActions;

/** Schedules a service action as a job of ApiJobService, one job id per action. */
public final class ApiJobSender {
    /** Uploads go on only while this is set. */
    public static AtomicBoolean enabled = new AtomicBoolean(true);

    public static void send(Context context, int action, PersistableBundle extras) {
        extras.putString("ACTION", TaskActions.nameOf(action));
        JobInfo job = new JobInfo.Builder(2147483147 - action, new ComponentName(context, ApiJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}

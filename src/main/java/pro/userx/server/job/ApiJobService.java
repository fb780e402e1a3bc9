package pro.userx.server.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import exec.SerialExecutor;

import core.Logger;
import app.garrevel.OnDoneListener;
import core.Scheduler;
import app.garrevel.TaskRunner;

import tasks.TaskActions;

public class ApiJobService extends JobService {

   public static JobParameters getParams(ApiJobService serv) {
      return serv.params;
   }

   private JobParameters params;

   @Override
   public boolean onStartJob(JobParameters params) {
      Logger.logInfoTagged("ApiJobService", "onStartJob");
      final int id = params.getJobId();
      // Only these three job ids start a task; every other id is ignored.
      if (id == 2147483147 || id == 2147483146 || id == 2147483145) {
         try {
            // The params are stored before the task starts; the completion listener passes the
            // task's own params to jobFinished.
            this.params = params;
            this.runTask(params);
            // Returning true tells the system the job keeps running until jobFinished is called.
            return true;
         } catch (Exception e) {
            Logger.logThrowable("ApiJobService", e);
         }
      }
      // No task runs, so the job is over at once.
      return false;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      Logger.logInfoTagged("ApiJobService", "onStopJob");
      // Returning false means a job stopped by the system is not rescheduled.
      return false;
   }

   private void runTask(final JobParameters params) {
      final PersistableBundle extras = params.getExtras();
      final int action = TaskActions.parse(extras.getString("ACTION"));
      Logger.logInfoTagged("ApiJobService", "received job with id: " + params.getJobId() + " and action: " + TaskActions.nameOf(action));
      final Context context = this.getApplicationContext();
      // TaskRunner takes a Bundle, so the persistable extras are copied into one.
      final Bundle bundle = new Bundle(extras);
      final OnDoneListener listener = new OnDoneListener() {
         @Override
         public void onDone() {
            Logger.logInfoTagged("ApiJobService", "job task finished");
            // Passing false to jobFinished asks for no reschedule after the task ends. Each task
            // finishes its own params, so jobs that run at once don't finish each other's.
            ApiJobService.this.jobFinished(params, false);
         }
      };
      Logger.logInfo("task shcheduled");
      final SerialExecutor executor = Scheduler.instance;
      final TaskRunner task = new TaskRunner(action, context, bundle, listener);
      executor.executor.execute(task);
   }
}

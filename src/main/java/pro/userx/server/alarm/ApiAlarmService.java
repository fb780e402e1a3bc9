/*
 * Starts a background task for each start command. It reads an action name from the intent extras
 * and hands a TaskRunner for that action to the shared executor from Scheduler. When the task
 * reports done, the service stops itself for that start id. Any failure while scheduling is
 * logged, not rethrown.
 */
package pro.userx.server.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import exec.SerialExecutor;

import core.Logger;
import app.garrevel.OnDoneListener;
import core.Scheduler;
import app.garrevel.TaskRunner;

import tasks.TaskActions;

public class ApiAlarmService extends Service {

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
      Logger.logInfoTagged("ApiAlarmService", "onStartCommand");
      try {
         // A null intent or missing extras throws here or in runTask and is only logged, so no
         // task runs and stopSelf is never called for that start.
         final Bundle extras = intent.getExtras();
         this.runTask(extras, startId);
      } catch (Exception e) {
         Logger.logThrowable("ApiAlarmService", e);
      }
      // If the process is killed before stopSelf is called for this start, Android restarts the
      // service and hands it the same intent again.
      return Service.START_REDELIVER_INTENT;
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means the service can only be started, not bound.
      return null;
   }

   private void runTask(final Bundle bundle, final int startId) {
      final int action = TaskActions.parse(bundle.getString("ACTION"));
      Logger.logInfoTagged("ApiAlarmService", "received alarm task with action: ".concat(TaskActions.nameOf(action)));
      final Context context = this.getApplicationContext();
      // On completion the service stops itself, unless a later start is still to be handled.
      final OnDoneListener listener = new OnDoneListener() {
         @Override
         public void onDone() {
            Logger.logInfoTagged("ApiAlarmService", "alarm task finished");
            ApiAlarmService.this.stopSelf(startId);
         }
      };
      Logger.logInfo("task shcheduled");
      final SerialExecutor executor = Scheduler.instance;
      final TaskRunner task = new TaskRunner(action, context, bundle, listener);
      // The listener is the only path to stopSelf, so a task that never calls onDone keeps the
      // service running.
      executor.executor.execute(task);
   }
}

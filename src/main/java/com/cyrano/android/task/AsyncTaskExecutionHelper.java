/*
 * Starts an AsyncTask on an explicitly chosen executor. executeParallel uses the shared thread
 * pool, so tasks may overlap; executeSerial uses the serial executor, so tasks run one after
 * another in submission order.
 */
package com.cyrano.android.task;

import android.os.AsyncTask;

public class AsyncTaskExecutionHelper
{

  @SafeVarargs private static <P> void execute(AsyncTask<P, ?, ?> task, boolean _pool, P... params)
  {
    task.executeOnExecutor(_pool ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);

  }

  @SafeVarargs public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params)
  {
    execute(task, true, params);
  }

  @SafeVarargs public static <P> void executeSerial(AsyncTask<P, ?, ?> task, P... params)
  {
    execute(task, false, params);
  }
}

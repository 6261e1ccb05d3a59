package com.cyrano.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/**
 * Clears the Google access token given as the first parameter, so the next Google sign-in asks
 * for a fresh one. A failure is only logged: the local logout does not wait for this task.
 */
public class ClearTokenTask extends AsyncTask<String, Void, Void>
{
  private Context _context;

  public ClearTokenTask(Context context)
  {
    _context = context.getApplicationContext();
  }

  @Override
  protected Void doInBackground(String... params)
  {
    try
    {
      GoogleAuthUtil.clearToken(_context, params[0]);
    } catch (GoogleAuthException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}

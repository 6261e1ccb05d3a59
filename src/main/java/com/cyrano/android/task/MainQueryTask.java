/*
 * Background task whose work step does nothing and always delivers a null AnswerHolder.
 */
package com.cyrano.android.task;

import android.os.AsyncTask;

import com.cyrano.android.holder.AnswerHolder;

public class MainQueryTask extends AsyncTask<Void, Void, AnswerHolder>
{

  @Override protected AnswerHolder doInBackground(Void... params)
  {
    return null;
  }
}

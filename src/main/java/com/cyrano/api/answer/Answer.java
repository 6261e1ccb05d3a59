/*
 * Base for handlers of JSON server responses. parser turns the raw body into _jsonObject and
 * _data, logs the user out when the server reports a failure with auth_required, and then calls
 * the subclass's parse to fill the result holder. onSuccess and onError both stop the activity's
 * progress indicator and show a toast when the request failed or the holder's status is not
 * NO_ERROR.
 */
package com.cyrano.api.answer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpAnswer;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;

import io.reactivex.disposables.Disposable;

abstract class Answer<T extends AnswerHolder> extends HttpAnswer<T>
{
  /**
   * Holds the "data" member of the latest response. It is set in parser before parse runs, so
   * subclasses read it inside parse.
   */
  JsonObject _data;

  protected JsonObject _jsonObject;
  protected final ControllerActivity _controllerActivity;

  public Answer(ControllerActivity controllerActivity)
  {
    super();
    _controllerActivity = controllerActivity;
  }

  @Override public void onSubscribe(Disposable d)
  {
  }

  @Override public T parser(String answer)
  {
    // Starts at status UNKNOWN. Subclasses set NO_ERROR only on success, so an untouched status
    // counts as failure in onSuccess.
    AnswerHolder out = new AnswerHolder(ErrorCodes.UNKNOWN);
    // An empty body is treated as "{}", an object with no members.
    setJsonObject(JsonFunctions.getJsonObject((answer.length() == 0) ? "{}" : answer));
    if(_controllerActivity != null && !isSuccess() && isSessionExpire())
      _controllerActivity.logout();
    return parse(out);
  }

  @Override public void onError(Throwable e)
  {
    _controllerActivity.stopProgress();
    showError(_controllerActivity);
  }

  @Override public void onSuccess(T answer)
  {
    _controllerActivity.stopProgress();
    if(answer.getStatus() != ErrorCodes.NO_ERROR){
      // The server's message is shown when it is non-empty; otherwise the generic no-server string
      // is shown.
      if(answer.getMsg().length() > 0)
        showError(_controllerActivity, answer.getMsg());
      else
        showError(_controllerActivity);
    }
  }

  private void setJsonObject(JsonObject data)
  {
    _jsonObject = data;
    _data = JsonFunctions.getJsonObject(_jsonObject, "data");
  }

  boolean isSuccess()
  {
    return JsonFunctions.getBoolean(_jsonObject, "status");
  }

  private boolean isSessionExpire()
  {
    return JsonFunctions.has(JsonFunctions.getJsonObject(_jsonObject, "errors"), "auth_required");
  }

  abstract T parse(AnswerHolder out);

  private void showError(final Context context, final String message)
  {
    // Posting to the main looper lets this be called from any thread while the toast itself is
    // shown on the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable(){
      @Override public void run()
      {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
    });
  }
  
  private void showError(Context context)
  {
    showError(context, context.getString(R.string.msg_error_no_server));
  }
}

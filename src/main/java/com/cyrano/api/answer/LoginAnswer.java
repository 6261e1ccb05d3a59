/*
 * Parses a login response. On success, status becomes NO_ERROR and the tag is the
 * "api_session_key" string from "data". On failure, "errorMsg" is copied and status stays UNKNOWN.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;

public class LoginAnswer extends Answer<AnswerHolder>
{
  public LoginAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
      out
          .setStatus(ErrorCodes.NO_ERROR)
          .setTag(JsonFunctions.getString(_data, "api_session_key"));
    else
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    return out;
  }
}

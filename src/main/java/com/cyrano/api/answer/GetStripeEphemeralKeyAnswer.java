/*
 * Parses the ephemeral-key response. On success, the "ephemeral_key" object inside "data" is
 * serialized back to JSON text with Gson's toString and stored as the holder's result, with status
 * NO_ERROR. On failure, "errorMsg" is copied.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;

public abstract class GetStripeEphemeralKeyAnswer extends Answer<AnswerHolder>
{
  public GetStripeEphemeralKeyAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      JsonObject ephemeralKey = JsonFunctions.getJsonObject(_data, "ephemeral_key");
      out.setResult(ephemeralKey.toString()).setStatus(ErrorCodes.NO_ERROR);
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }
}

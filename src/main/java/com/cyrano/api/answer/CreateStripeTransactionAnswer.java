/*
 * Parses the create-transaction response. Success sets status NO_ERROR; failure copies the
 * top-level "errorMsg" into the holder and leaves status UNKNOWN. Declared abstract, so callers
 * supply a subclass.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;

public abstract class CreateStripeTransactionAnswer extends Answer<AnswerHolder>
{

  public CreateStripeTransactionAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      out.setStatus(ErrorCodes.NO_ERROR);
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }
}

/*
 * Abstract LoginAnswer subtype that adds nothing, so a registration response is parsed exactly
 * like a login.
 */
package com.cyrano.api.answer;

import com.cyrano.android.activity.ControllerActivity;

public abstract class RegisterAnswer extends LoginAnswer
{

  public RegisterAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }
}

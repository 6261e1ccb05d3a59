/*
 * Parses the update-current-order response. On success, the holder is tagged with an
 * OrderPriceHolder read from data's "current_order"; on failure, "errorMsg" is copied.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.OrderPriceHolder;

public abstract class UpdateCurrentOrderAnswer extends Answer<AnswerHolder>
{
  
  public UpdateCurrentOrderAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      out.setStatus(ErrorCodes.NO_ERROR).setTag(getOrderPrice(JsonFunctions.getJsonObject(_data, "current_order")));
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }
  
  /**
   * Server names differ from the holder's: "you_save" becomes the discount, "price" the total and
   * "discount_message" the discount message, while subtotal and days keep their names.
   */
  private OrderPriceHolder getOrderPrice(JsonObject order)
  {
    OrderPriceHolder orderPrice = new OrderPriceHolder();
    orderPrice.setSubtotal(JsonFunctions.getDouble(order, "subtotal"));
    orderPrice.setDiscountMsg(JsonFunctions.getString(order, "discount_message"));
    orderPrice.setDiscount(JsonFunctions.getDouble(order, "you_save"));
    orderPrice.setTotal(JsonFunctions.getDouble(order, "price"));
    orderPrice.setDays(JsonFunctions.getInt(order, "days"));
    return orderPrice;
  }


}

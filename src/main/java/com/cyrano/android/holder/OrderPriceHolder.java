/*
 * Parcelable price quote for an order: a subtotal, a discount with its message, a total and a day
 * count. Nothing ties the values together, so the total is whatever was set, not subtotal minus
 * discount.
 */
package com.cyrano.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPriceHolder implements Parcelable {
    private double _subtotal = 0.0;
    private String _discountMsg = "";
    private double _discount = 0.0;
    private double _total = 0.0;
    private int _days = 3;

    public OrderPriceHolder() {
    }

    /**
     * Field order must match writeToParcel: subtotal, message, discount, total, days. Reading a
     * double where a string was written shifts every later value.
     */
    protected OrderPriceHolder(Parcel in) {
        _subtotal = in.readDouble();
        _discountMsg = in.readString();
        _discount = in.readDouble();
        _total = in.readDouble();
        _days = in.readInt();
    }

    public static final Creator<OrderPriceHolder> CREATOR = new Creator<OrderPriceHolder>() {
        @Override
        public OrderPriceHolder createFromParcel(Parcel in) {
            return new OrderPriceHolder(in);
        }

        @Override
        public OrderPriceHolder[] newArray(int size) {
            return new OrderPriceHolder[size];
        }
    };

    public double getSubtotal() {
        return _subtotal;
    }

    public void setSubtotal(double subtotal) {
        _subtotal = subtotal;
    }

    public String getDiscountMsg() {
        return _discountMsg;
    }

    public void setDiscountMsg(String discountMsg) {
        _discountMsg = discountMsg;
    }

    public double getDiscount() {
        return _discount;
    }

    public void setDiscount(double discount) {
        _discount = discount;
    }

    public double getTotal() {
        return _total;
    }

    public void setTotal(double total) {
        _total = total;
    }

    public int getDays() {
        return _days;
    }

    public void setDays(int days) {
        _days = days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(_subtotal);
        dest.writeString(_discountMsg);
        dest.writeDouble(_discount);
        dest.writeDouble(_total);
        dest.writeInt(_days);
    }
}

/*
 * Stand-in for Stripe's CardInputWidget (not to be had here): a row of three fields that the user
 * types the card into, its number, its expiry date (MM/YY) and its CVC. getCard builds a Card from
 * them, or gives null while they are incomplete or invalid.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText _editNumber;
    private final EditText _editExpiry;
    private final EditText _editCvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        _editNumber = addField(context, "Card number", 2f, 23, InputType.TYPE_CLASS_NUMBER);
        _editExpiry = addField(context, "MM/YY", 1f, 5,
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        _editCvc = addField(context, "CVC", 1f, 4,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * Spaces and dashes in the number are ignored; the expiry is MM/YY or MMYY, of this century.
     */
    public Card getCard() {
        String number = _editNumber.getText().toString().replaceAll("[\\s-]", "");
        String expiry = _editExpiry.getText().toString().trim();
        if (!expiry.matches("\\d\\d/?\\d\\d"))
            return null;
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(expiry.length() - 2));

        Card card = new Card(number, month, year, _editCvc.getText().toString().trim());
        return card.validateCard() ? card : null;
    }

    private EditText addField(Context context, String hint, float weight, int maxLength, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return edit;
    }
}

/*
 * Stand-in for Stripe's Card (not to be had here): the card that CardInputWidget reads, with the
 * checks a card form makes before anything is sent.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String _number;
    private final Integer _expMonth;
    private final Integer _expYear;
    private final String _cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        _number = number;
        _expMonth = expMonth;
        _expYear = expYear;
        _cvc = cvc;
    }

    /**
     * True for 12 to 19 digits that pass the Luhn check, a month from 1 to 12 of a four-digit year
     * that has not ended yet, and a CVC of 3 or 4 digits.
     */
    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && _cvc != null && _cvc.matches("\\d{3,4}");
    }

    private boolean validateNumber() {
        if (_number == null || !_number.matches("\\d{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < _number.length(); i++) {
            int digit = _number.charAt(_number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiryDate() {
        if (_expMonth == null || _expYear == null || _expMonth < 1 || _expMonth > 12 || _expYear < 1000)
            return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return _expYear > year || _expYear == year && _expMonth >= now.get(Calendar.MONTH) + 1;
    }
}

/*
 * Recording holder that adds an order status, starting at UNPAID, and two int fields named for PDF
 * and DOC, both -1 until set.
 */
package com.cyrano.android.holder;

import com.cyrano.constants.EnumConstants.ORDER_STATUS;

public class TranscriptionHolder extends RecordHolder {
    private ORDER_STATUS _status = ORDER_STATUS.UNPAID;
    private int _pdf = -1;
    private int _doc = -1;

    public ORDER_STATUS getStatus() {
        return _status;
    }

    public void setStatus(ORDER_STATUS status) {
        _status = status;
    }

    public int getPDF() {
        return _pdf;
    }

    public void setPDF(int pdf) {
        _pdf = pdf;
    }

    public int getDOC() {
        return _doc;
    }

    public void setDOC(int doc) {
        _doc = doc;
    }

    /**
     * True only for FINISHED; a status that was never set stays UNPAID and returns false.
     */
    public boolean isFinished() {
        return _status == ORDER_STATUS.FINISHED;
    }
}

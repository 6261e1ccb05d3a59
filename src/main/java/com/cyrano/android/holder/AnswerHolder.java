/*
 * Carries the outcome of one request: a query string, a result word, a numeric status, a message
 * and an optional tag array.
 */
package com.cyrano.android.holder;

import com.cyrano.ErrorCodes;

/**
 * Defaults describe a failure: result "error" and status UNKNOWN until set. Setters return this so
 * calls can chain.
 */
public class AnswerHolder {
    private String _query = "";
    private String _result = "error";
    private int _status = ErrorCodes.UNKNOWN;
    private String _msg = "";
    private Object[] _tag = null;

    public AnswerHolder() {
    }

    /**
     * Only the status changes; the result stays "error".
     */
    public AnswerHolder(int status) {
        _status = status;
    }

    /**
     * The status stays UNKNOWN whatever result word is passed.
     */
    public AnswerHolder(String result) {
        _result = result;
    }

    public AnswerHolder(String result, String query) {
        _result = result;
        _query = query;
    }

    public String getQuery() {
        return _query;
    }

    public AnswerHolder setQuery(String query) {
        _query = query;
        return this;
    }

    public String getResult() {
        return _result;
    }

    public AnswerHolder setResult(String result) {
        _result = result;
        return this;
    }

    public int getStatus() {
        return _status;
    }

    public AnswerHolder setStatus(int status) {
        _status = status;
        return this;
    }

    public String getMsg() {
        return _msg;
    }

    public AnswerHolder setMsg(String msg) {
        _msg = msg;
        return this;
    }

    public Object[] getTag() {
        return _tag;
    }

    /**
     * Stores the varargs array itself. setTag() with no arguments stores an empty array, so getTag
     * returns null only before any call.
     */
    public AnswerHolder setTag(Object... tag) {
        _tag = tag;
        return this;
    }
}

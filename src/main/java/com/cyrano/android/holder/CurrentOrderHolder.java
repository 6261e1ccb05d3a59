/*
 * Holds mutable settings for an order being put together. Each option is a string code with a
 * default, while the id stays -1 and the language stays null until a setter assigns them.
 */
package com.cyrano.android.holder;

public class CurrentOrderHolder {
    private int _id = -1;
    private String _textFormat = "not_required";
    private String _timestamping = "not_required";
    private String _subtitle = "not_required";
    private String _speaker = "max_2";
    private String _tat = "days_3";
    /**
     * No default language object is created, so callers of getLanguage must handle null.
     */
    private LanguageHolder _language;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getTextFormat() {
        return _textFormat;
    }

    public void setTextFormat(String textFormat) {
        _textFormat = textFormat;
    }

    public String getTimestamping() {
        return _timestamping;
    }

    public void setTimestamping(String timestamping) {
        _timestamping = timestamping;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public void setSubtitle(String subtitle) {
        _subtitle = subtitle;
    }

    public String getSpeaker() {
        return _speaker;
    }

    public void setSpeaker(String speaker) {
        _speaker = speaker;
    }

    public String getTat() {
        return _tat;
    }

    public void setTat(String tat) {
        _tat = tat;
    }

    public LanguageHolder getLanguage() {
        return _language;
    }

    public void setLanguage(LanguageHolder language) {
        _language = language;
    }
}

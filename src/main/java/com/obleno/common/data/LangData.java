package com.obleno.common.data;

/** Session-type names in English and in the local language. */
public class LangData {
    private SessionTypeData en;
    private SessionTypeData locale;

    public SessionTypeData getEn() {
        return en;
    }

    public void setEn(SessionTypeData en) {
        this.en = en;
    }

    public SessionTypeData getLocale() {
        return locale;
    }

    public void setLocale(SessionTypeData locale) {
        this.locale = locale;
    }
}

package com.obleno.common.data;

/** Session-type names in English and in the local language. */
public class LangData {
    private SessionTypeData en;
    private SessionTypeData locale;

    public void setEn(SessionTypeData en) {
        this.en = en;
    }

    public void setLocale(SessionTypeData locale) {
        this.locale = locale;
    }
}

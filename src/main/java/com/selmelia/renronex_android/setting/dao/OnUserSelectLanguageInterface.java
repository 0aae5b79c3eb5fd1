package com.selmelia.renronex_android.setting.dao;

/** Told which language the user picked. */
public interface OnUserSelectLanguageInterface {
    void complete(String language);
}

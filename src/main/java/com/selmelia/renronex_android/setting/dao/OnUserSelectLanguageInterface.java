package com.selmelia.renronex_android.setting.dao;

/**
 * Told the language the user picked in ChangeLanguageFragment.
 */
public interface OnUserSelectLanguageInterface {
    void complete(String language);
}

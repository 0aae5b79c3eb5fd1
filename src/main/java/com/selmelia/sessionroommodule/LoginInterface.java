package com.selmelia.sessionroommodule;

public interface LoginInterface {
    /**
     * Codes are strings, compared as text, not numbers.
     */
    final static String LOAD_INIT_ERROR = "001";
    final static String LOGIN_ERROR = "002";

    /**
     * Login success
     */
    void loginSuccess();

    /**
     * Login error
     * errorCode 001 : LOAD_INIT_ERROR
     * errorCode 002 : LOGIN_ERROR
     *
     * @param errorCode    the error code
     * @param errorMessage the error message
     */
    void loginError(String errorCode, String errorMessage);
}

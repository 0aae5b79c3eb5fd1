/*
 * An immutable pair of a test account's sign-in name and password, Serializable so it can travel
 * as an Intent extra.
 */
package com.selmelia.renronex_android.manager.test;

import java.io.Serializable;

/** A test account: sign-in name and password. */
public class Account implements Serializable {
    private final String name;
    private final String pass;

    public Account(String name, String pass) {
        this.name = name;
        this.pass = pass;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }
}

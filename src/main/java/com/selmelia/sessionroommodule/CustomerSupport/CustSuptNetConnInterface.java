package com.selmelia.sessionroommodule.CustomerSupport;

/**
 * Status codes of the customer-support connection.
 */
public interface CustSuptNetConnInterface {
    void onNetStatus(String code);
}

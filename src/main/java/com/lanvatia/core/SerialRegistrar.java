/*
 * Fetches identifiers for the service's application: the serial number only when created with
 * isOnline true, and the device id in every case, after the serial.
 */
package com.lanvatia.core;

class SerialRegistrar implements Runnable{

    SerialRegistrar(CoreService service, boolean isOnline) {
        this.service = service;
        this.enabled = isOnline;
    }
    
    @Override
    public void run() {
        if(enabled) {
            service.getSerialNumber(service.application);
        }
        service.getDeviceId(service.application);
    }
    
    private final CoreService service;
    private final boolean enabled;
}

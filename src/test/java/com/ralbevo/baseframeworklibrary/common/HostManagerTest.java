/*
 * Verifies how the HostManager singleton maps each numbered host type to the API host for
 * selectors 1 and 2, and how the local host system property overrides that mapping. The fields
 * capture the property and the host type when each test instance is created. restore puts both
 * back afterwards, so neither the JVM-wide property nor the shared singleton carries changes into
 * other tests.
 */
package com.ralbevo.baseframeworklibrary.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The environments the app numbers (TutorSetting) and the local host setting. */
@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {
    /**
     * JUnit 4 builds a new instance for every test method, so this holds the value from before
     * that test changed it.
     */
    private final String local = System.getProperty(HostManager.LOCAL_HOST_PROPERTY);
    private final HostManager hosts = HostManager.getInstance();
    private final int type = hosts.getHostType();

    @After
    public void restore() {
        // System.setProperty rejects a null value, so an originally absent property has to be
        // cleared instead.
        if (local == null) System.clearProperty(HostManager.LOCAL_HOST_PROPERTY);
        else System.setProperty(HostManager.LOCAL_HOST_PROPERTY, local);
        hosts.setHostType(type);
    }

    @Test
    public void environmentNumbersPickTheirHostsUnlessTheLocalSettingIsSet() {
        // Cleared first so the table below checks the type-based hosts, not an override left in
        // the environment.
        System.clearProperty(HostManager.LOCAL_HOST_PROPERTY);
        String[][] expected = {
                {"1", HostManager.API_HOST_VIP_PRODUCTION, HostManager.API_HOST_GREEN_DAY_PRODUCTION},
                {"2", HostManager.API_HOST_VIP_MOBRESOURCE, HostManager.API_HOST_GREEN_DAY_MOBRESOURCE},
                {"3", HostManager.API_HOST_TUTOR_STAGE, HostManager.API_HOST_GREEN_DAY_STAGE_V2},
                {"4", HostManager.API_HOST_VIP_MOBRESOURCE_TEST, HostManager.API_HOST_GREEN_DAY_PRODUCTION},
                {"5", HostManager.API_HOST_VIP_PRODUCTION, HostManager.API_HOST_GREEN_DAY_PRODUCTION}};
        // Each row sets a type, then checks selector 1 against the second column and selector 2
        // against the third.
        for (String[] e : expected) {
            hosts.setHostType(Integer.parseInt(e[0]));
            assertEquals(e[1], hosts.getApiHost(1));
            assertEquals(e[2], hosts.getApiHost(2));
        }
        // Once the property is set, it takes precedence over type 5, the last one set in the loop.
        // Both API hosts are built on it, and getLocalHost returns it without the trailing slash.
        System.setProperty(HostManager.LOCAL_HOST_PROPERTY, "http://127.0.0.1:8123/");
        assertEquals("http://127.0.0.1:8123/mobcommon/webapi/", hosts.getApiHost(1));
        assertEquals("http://127.0.0.1:8123/mobapi/", hosts.getHostApiHost(2));
        assertEquals("http://127.0.0.1:8123", HostManager.getLocalHost());
    }
}

/*
 * Expects the provider's map to hold exactly hostname and ip_address, taken from
 * InetAddress.getLocalHost.
 */
package com.solraria.tisweb.osgi.platform.instanceinfo.hostip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HostIpInstanceInfoProviderTest {

    @Test
    void reportsTheLocalHostNameAndAddress() throws Exception {
        InetAddress local = InetAddress.getLocalHost();

        assertEquals(Map.of("hostname", local.getHostName(), "ip_address", local.getHostAddress()),
                new HostIpInstanceInfoProvider().getInstanceInformation());
    }
}

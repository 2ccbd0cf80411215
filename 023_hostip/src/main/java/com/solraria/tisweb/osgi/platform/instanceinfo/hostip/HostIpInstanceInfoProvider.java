/*
 * Reports the local machine's host name and IP address as a read-only map keyed "hostname" and
 * "ip_address". The public method delegates to a private lookup and turns a failed local-host
 * resolution into a logged error and an empty map.
 */
package com.solraria.tisweb.osgi.platform.instanceinfo.hostip;

import com.solraria.tisweb.osgi.platform.instanceinfo.InstanceInformationProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostIpInstanceInfoProvider implements InstanceInformationProvider {
	private static final Logger log = LoggerFactory.getLogger(HostIpInstanceInfoProvider.class);
	private static final String HOSTNAME = "hostname";
	private static final String IP_ADDRESS = "ip_address";
	
	@Override
	public Map<String, String> getInstanceInformation() {
		try {
			return getHostAndIp();
		} catch (UnknownHostException exc) {
			log.error("Failed to retrieve hostname and IP address.", exc);
			// On failure callers get an empty map, not an exception.
			return Collections.emptyMap();
		}
	}	
	
	private Map<String, String> getHostAndIp() throws UnknownHostException {
		Map<String, String> hostAndIp = new HashMap<>();
		InetAddress address = InetAddress.getLocalHost();
		hostAndIp.put(HOSTNAME, address.getHostName());
		hostAndIp.put(IP_ADDRESS, address.getHostAddress());
		// Read-only, so callers cannot add or change entries.
		return Collections.unmodifiableMap(hostAndIp);
	}
}

/*
 * Builds the registration payload for this installation. It puts the given account IDs into a new
 * ClientData, adds the host name from the security service and the client version, and sets both
 * the download and upload directories to one fixed default path.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.rtm.healthcheck.model.ClientData;
import com.solraria.tisweb.osgi.rtm.healthcheck.util.ClientVersionService;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Client data using the default data directories
 */
public class DefaultClientDataProvider implements ClientDataProvider {

	private static final Logger log = LoggerFactory.getLogger(DefaultClientDataProvider.class);

	/**
	 * Fixed install path used for both data directories; nothing in this class lets configuration
	 * override it.
	 */
	private static final String DEFAULT_DATA_DIR = "C:\\Program Files (x86)\\TISWebRTMService\\RTMServer\\Common\\DTCOData";

	private final SecurityService securityService;

	private final ClientVersionService clientVersionService;

	@Override
	public ClientData getClientData(List<Integer> accountIdsToRegister) {

		// A new object is built on every call, so no two callers share one.
		ClientData clientData = new ClientData();
		clientData.setAccountIds(accountIdsToRegister);
		clientData.setHostName(securityService.getHostName());
		clientData.setDataDownloadDir(DEFAULT_DATA_DIR);
		clientData.setDataUploadDir(DEFAULT_DATA_DIR);
		clientData.setVersion(clientVersionService.getClientVersion());

		return clientData;
	}

	public DefaultClientDataProvider(SecurityService securityService, ClientVersionService clientVersionService) {
		this.securityService = securityService;
		this.clientVersionService = clientVersionService;
	}
}

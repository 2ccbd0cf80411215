package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.rtm.healthcheck.model.ClientData;

import java.util.List;

/**
 * Provides Client data necessary to register this installation on the Health-check server
 */
public interface ClientDataProvider {

	/**
	 * The account IDs are sent with the client data, so only the accounts listed here get
	 * registered.
	 */
	ClientData getClientData(List<Integer> accountIdsToRegister);
}

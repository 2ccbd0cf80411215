/*
 * Entry point that picks one of two modes from the command line. If the first argument is the
 * register flag, it registers the client port once with an optional token and returns. Otherwise
 * it builds the status-check service and starts the tray icon singleton. Both modes use the
 * properties manager singleton and a new request handler.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RegisterClientPortService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultCheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultRegisterClientPortService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultRequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.DefaultDmmTrayIcon;

/**
 * Main class of the application
 *
 */
public class DmmTrayIconApplication {

	private static final String TRIGGER_REGISTER_CLIENT_PORT_ARGUMENT = "--triggerRegisterClientPort";

	/**
	 * Runnable jar starting method
	 */
	public static void main(String[] args) {

		// Only the first argument is checked. For example, "--triggerRegisterClientPort abc"
		// registers with token "abc", and running with no arguments starts the tray icon.
		if (args.length > 0 && TRIGGER_REGISTER_CLIENT_PORT_ARGUMENT.equals(args[0])) {
			// If the token is missing it becomes an empty string, so registerClientPort never
			// receives null from here.
			String token = args.length > 1 ? args[1] : new String();
			triggerRegisterClientPort(token);
		} else {
			startTrayIconApplication();
		}
	}

	private static void triggerRegisterClientPort(String token) {
		TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
		RequestHandler requestHandler = new DefaultRequestHandler();
		RegisterClientPortService registerClientPortService = new DefaultRegisterClientPortService(requestHandler, properties);
		registerClientPortService.registerClientPort(token);
	}

	private static void startTrayIconApplication() {
		TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
		RequestHandler requestHandler = new DefaultRequestHandler();
		CheckStatusService checkStatusService = new DefaultCheckStatusService(requestHandler, properties);

		// The singleton is obtained with the check service, then start() launches the tray icon.
		DefaultDmmTrayIcon dmmTrayIcon = DefaultDmmTrayIcon.getInstance(checkStatusService);
		dmmTrayIcon.start();
	}

}

/*
 * Watches the etc folder for changes to the proxy properties file and asks ProxyService to
 * reconfigure the proxy on each change. init() builds an observer with a file filter, attaches the
 * listener, and starts a monitor that polls every 500 ms on its own thread. destroy() stops that
 * monitor, so it is meant to follow init(). Failures to start or stop are only logged and never
 * propagate.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import java.io.File;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

@Slf4j
public class InputProxyConfigurationObserverService {
	
	/**
	 * Polling interval in milliseconds for the commons-io monitor thread.
	 */
	private final static int PROXY_CHECK_INTERVAL = 500;
	/**
	 * A bare file name, not a path, matched exactly against entries under etcFolder.
	 */
	private final String proxyProperties;
	private final String etcFolder;
	private final ProxyService proxyService;
	private FileAlterationMonitor monitor;
	
	public InputProxyConfigurationObserverService(final String proxyProperties, final String etcFolder, final ProxyService proxyService) {
		this.proxyProperties = proxyProperties;
		this.etcFolder = etcFolder;
		this.proxyService = proxyService;
	}

	public void init() {
		final IOFileFilter filter = getProxyPropertiesFileFilter();
		final FileAlterationObserver observer = new FileAlterationObserver(new File(etcFolder), filter);
		monitor = new FileAlterationMonitor(PROXY_CHECK_INTERVAL, new FileAlterationObserver[] {observer});
		// The listener is attached before start, so the first poll already reports changes to it.
		observer.addListener(new Listener());
		try {
			monitor.start();
		} catch (final Exception e) {
			log.error("Cannot start proxy configuration observer {}", e.getMessage());
		}
	}
	
	public void destroy() {
		try {
			monitor.stop();
		} catch (final Exception e) {
			log.error("Cannot stop proxy configuration observer {}", e.getMessage());
		}
	}
	
	// Watches visible directories and the proxy properties file only
	private IOFileFilter getProxyPropertiesFileFilter() {
		final IOFileFilter directories = FileFilterUtils.and(FileFilterUtils.directoryFileFilter(), HiddenFileFilter.VISIBLE);
		final IOFileFilter files = FileFilterUtils.and(FileFilterUtils.fileFileFilter(),
				FileFilterUtils.nameFileFilter(proxyProperties));
		// Directories are let through so the observer walks into them, while a file passes only if
		// its name equals proxyProperties exactly.
		return FileFilterUtils.or(directories, files);
	}
	
	private final class Listener extends FileAlterationListenerAdaptor {

		@Override
		public void onFileChange(final File file) {
			// Only modifications trigger reconfiguration, because creating or deleting the file
			// reaches the adaptor's empty handlers; the call runs on the monitor's polling thread.
			proxyService.configureProxy();
		}
	}
}

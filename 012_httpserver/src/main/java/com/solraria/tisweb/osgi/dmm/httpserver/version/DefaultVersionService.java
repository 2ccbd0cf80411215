/*
 * Reports the client version by returning the client-feature version from the injected
 * VersionProvider, unchanged.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.version;

import com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo.VersionProvider;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultVersionService implements VersionService {

    private final VersionProvider versionProvider;

    @Override
    public String getVersion() {
        return versionProvider.getClientVersion();
    }
}

/*
 * Wraps a PAC script source so that a failure to fetch the script is logged, with the source and
 * the exception, before it is rethrown; validity checks pass straight through. Instances come from
 * the static of(source) factory.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import com.github.markusbernhardt.proxy.selector.pac.PacScriptSource;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor(staticName = "of")
@Slf4j
public class IssueLoggingPacScriptSource implements PacScriptSource {
	
	private final PacScriptSource source;
	
	@Override
	public String getScriptContent() throws IOException {
		try {
			return this.source.getScriptContent();
		} catch(IOException exc) {
			log.warn("Could not download proxy using source {}: {}: {}", source, exc.getClass(), exc.getMessage());
			// Rethrowing keeps the caller's failure handling unchanged, so this wrapper only adds
			// the log line.
			throw exc;
		}
	}
	
	@Override
	public boolean isScriptValid() {
		return source.isScriptValid();
	}

}

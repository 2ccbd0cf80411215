/*
 * Holds the configured company card URL pattern, with a generated getter and setter; reload only
 * logs that the configuration changed.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
public class CardTerminalsConfigService {

    private static final Logger log = LoggerFactory.getLogger(CardTerminalsConfigService.class);
    /**
     * Pattern that should contain {accountIds}, which DefaultCompanyCardService replaces with the
     * comma-joined account ids.
     */
    private String availableCompanyCardsUrl;

    public void reload() {
        log.info("Configuration updated for card terminal commons.");
    }
}

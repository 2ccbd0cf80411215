package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import java.nio.file.Path;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import stubs.smartcard.StandInProvider;

/**
 * Terminals of the smart-card terminal stand-in, controlled from the given directory.
 */
public final class TestTerminals {

    private TestTerminals() {
    }

    public static CardTerminals standIn(Path directory) throws Exception {
        return TerminalFactory.getInstance(StandInProvider.TYPE, directory, new StandInProvider()).terminals();
    }
}

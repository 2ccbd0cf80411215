/*
 * Declares the operations that send commands to a javax.smartcardio Card and return each reply as
 * an ApduResponse, failing with ApduException. It covers selecting an elementary file or an
 * application, reading, updating, raw transmission, signature reading, hashing and RFID lookup.
 * getHeader builds a command header from a file, a Type and a length without needing a card.
 * HashAlgorithm ties each hash choice to a card generation, a P2 byte and the lengths allowed for
 * it.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.smartcardio.Card;

public interface ApduFacade {
    ApduResponse select(Card card, ElementaryFile elementaryFile) throws ApduException;

    ApduResponse select(Card card, ApplicationID applicationIdentifier) throws ApduException;

    ApduResponse update(Card card, byte[] command) throws ApduException;

    ApduResponse read(Card card, ElementaryFile elementaryFile) throws ApduException;

    ApduResponse readSignature(Card card, int length) throws ApduException;

    ApduResponse transmit(Card card, byte[] command) throws ApduException;

    byte[] getHeader(ElementaryFile file, Type type, int length);
    
    Optional<String> getRfid(Card card);

    ApduResponse performHash(Card card, ApduFacade.HashAlgorithm algorithm) throws ApduException;

    /**
     * Each constant links a hash to one card generation: SHA_1 to GEN_1 with length 128 only,
     * SHA_2 to GEN_2 with five lengths from 32 to 132.
     */
    enum HashAlgorithm {
        SHA_1(StructureIndex.GEN_1, 0, Collections.singletonList(128)),
        SHA_2(StructureIndex.GEN_2, 0, Arrays.asList(32, 64, 96, 128, 132));

        private final StructureIndex applicationGeneration;
        private final int p2Identifier;
        private final List<Integer> lengths;

        public StructureIndex getApplicationGeneration() {
            return applicationGeneration;
        }

        /**
         * The stored int is narrowed to a byte; both constants use 0, so the cast leaves the value
         * unchanged.
         */
        public byte getP2Identifier() {
            return (byte) p2Identifier;
        }

        /**
         * Both backing lists are fixed-size, so adding to the returned list throws
         * UnsupportedOperationException.
         */
        public List<Integer> getLengths() {
            return lengths;
        }

        HashAlgorithm(StructureIndex applicationGeneration, int p2Identifier, List<Integer> lengths) {
            this.applicationGeneration = applicationGeneration;
            this.p2Identifier = p2Identifier;
            this.lengths = lengths;
        }
    }
}

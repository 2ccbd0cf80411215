/*
 * Describes one card file: its identifier, its generation, whether it holds a signature, optional
 * sizing details and an optional parent dedicated file. Its length can be changed through
 * setLength and is read alongside a minimum and a maximum length. checkIfPresent reports whether
 * the file exists.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.Optional;

public interface ElementaryFile extends CardFile {
    @Override
    String getName();

    @Override
    FileIdentifier getIdentifier();

    @SuppressWarnings("unused")
    int getLength();

    void setLength(int length);

    boolean isSignature();

    StructureIndex getGeneration();

    Optional<ElementaryFileDetails> getDetails();

    Optional<DedicatedFile> getDedicatedFile();

    @SuppressWarnings("unused")
    int getMaxLength();

    @SuppressWarnings("unused")
    int getMinLength();

    boolean checkIfPresent();
}

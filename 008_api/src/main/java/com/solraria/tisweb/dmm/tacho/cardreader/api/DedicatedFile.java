/*
 * Describes a card application directory: its generation, its equipment type and the elementary
 * files it holds, including the files that carry application identification. isApplicable checks
 * whether an ApplicationIdentification fits this directory. matches compares the directory against
 * a list of other dedicated files.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.List;
import java.util.Optional;

public interface DedicatedFile extends CardFile {
    StructureIndex getGeneration();

    List<ElementaryFile> getElementaryFiles();

    EquipmentType getEquipmentType();

    boolean isApplicable(ApplicationIdentification applicationIdentification);

    Optional<ElementaryFile> getApplicationIdentificationFile();

    List<ElementaryFile> getApplicationIdentificationFiles();

    boolean matches(List<? extends DedicatedFile> dedicatedFiles);
}

package com.solraria.tisweb.dmm.dtco.parser.api;

import com.solraria.tisweb.dmm.dtco.parser.api.blocks.Block;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Exception thrown when some data block is missing.
 * Caller can access the {@link Collection} of missing blocks.
 */
public class MissingBlocksException extends DtcoException {

    /**
     * Null when the exception was built from block names rather than Block instances.
     */
    @Getter
    private final Collection<Block> missingBlocks;

    /**
     * @param missingBlocks list of missing blocks
     */
    public MissingBlocksException(List<Block> missingBlocks) {
        // Block names are joined with commas and no spaces, e.g. OVERVIEW and SPEED give
        // "OVERVIEW,SPEED".
        super("Missing mandatory blocks: " + missingBlocks.stream().map(Block::name).collect(Collectors.joining(",")));
        this.missingBlocks = missingBlocks;
    }

    /**
     * @param missingBlockName names of the missing blocks
     * @param customMsg message prefix placed before the joined names
     */
    public MissingBlocksException(List<String> missingBlockName, String customMsg) {
        // No separator is added after customMsg, so the prefix must end with its own, e.g.
        // "Missing: " plus [A, B] gives "Missing: A,B".
        super(customMsg + missingBlockName.stream().collect(Collectors.joining(",")));
        missingBlocks = null;
    }

}

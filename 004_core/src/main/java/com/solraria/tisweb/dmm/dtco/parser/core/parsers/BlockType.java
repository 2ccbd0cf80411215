package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import lombok.Getter;

/**
 * This enum holds the possible values of the byte in a stream of bytes which tells what
 * block type will come next, and whether that block is a signature block.
 */
public enum BlockType {

  /**
   * Simple block type found in DtcoDataFile with generation 1.
   */
  SIMPLE_BLOCK_G1(0x00, false),

  /**
   * Signature block type found in DtcoDataFile with generation 1.
   */
  SIGNATURE_BLOCK_G1(0x01, true),

  /**
   * Simple block type found in DtcoDataFile with generation 2.
   */
  SIMPLE_BLOCK_G2(0x02, false),

  /**
   * Signature block type found in DtcoDataFile with generation 2.
   */
  SIGNATURE_BLOCK_G2(0x03, true),

  /**
   * Simple block type found in DtcoDataFile with generation 2 version 2.
   */
  SIMPLE_BLOCK_G2v2(0x16, false),

  /**
   * Signature block type found in DtcoDataFile with generation 2 version 2.
   */
  SIGNATURE_BLOCK_G2v2(0x03, true);

  @Getter
  private int value;
  @Getter
  private boolean isSignature;

  BlockType(int value,
            boolean isSignature) {
    this.value = value;
    this.isSignature = isSignature;
  }

  /**
   * Fetches the block type by its value
   * @param value a valid value in the collection
   * @return concrete block type
   * @throws IllegalArgumentException if value is an invalid number for the BlockType collection
   */
  public static BlockType getByValue(int value) {
    for (BlockType element : BlockType.values()) {
      // SIGNATURE_BLOCK_G2 and SIGNATURE_BLOCK_G2v2 share 0x03, and the first match wins, so 0x03
      // always yields SIGNATURE_BLOCK_G2.
      if (element.value == value) {
        return element;
      }
    }
    throw new IllegalArgumentException("There is no such block type " + value);
  }

  /**
   * Generation 22 stands for generation 2 version 2; any other number besides 1 and 2 throws.
   */
  public static BlockType getSimpleByGeneration(int generation) {
    if (generation == MasterFileParser.GENERATION_ONE) {
      return SIMPLE_BLOCK_G1;
    } else if (generation == MasterFileParser.GENERATION_TWO) {
      return SIMPLE_BLOCK_G2;
    } else if (generation == MasterFileParser.GENERATION_TWO_V_TWO) {
      return SIMPLE_BLOCK_G2v2;
    } else {
      String msg = generation == MasterFileParser.GENERATION_TWO_V_TWO ?
          "There is no simple block type for generation 2v2" :
          "There is no simple block type for generation " + generation;
      throw new IllegalArgumentException(msg);
    }
  }
}

package com.solraria.tisweb.osgi.rtm.companycard.model;

import lombok.Getter;

/**
 * Byte offsets of the fields in the card identification file.
 */

@Getter
public enum IdentificationFileOffset {

  CARD_ISSUING_MEMBER_STATE_OFFSET(0),
  CARD_NUMBER_OFFSET(1),
  CARD_ISSUING_AUTHORITY_STATE_OFFSET(17),
  CARD_ISSUE_DATE_OFFSET(53),
  CARD_VALIDITY_BEGIN_OFFSET(57),
  CARD_EXPIRY_DATE_OFFSET(61),
  /**
   * Total length of the file without the APDU status bytes.
   */
  CARD_IDENTIFICATION_FILE_SIZE(65);

  private int position;

  IdentificationFileOffset(int position) {
    this.position = position;
  }
}

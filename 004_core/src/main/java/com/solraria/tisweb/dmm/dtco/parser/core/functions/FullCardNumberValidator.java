/*
 * Rejects a full card number whose card type is RESERVED, whose issuing state is
 * NO_INFORMATION_PROVIDED with value 0 and whose identification is blank, unless its driver card
 * number still carries a renewal or replacement index. A rejected card yields null; every other
 * input comes back unchanged.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EquipmentType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.FullCardNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FullCardNumberValidator implements Validator<FullCardNumber> {

  @Setter
  private ParserContext context;

  @Override
  public FullCardNumber validate(FullCardNumber source) {
    // All five conditions must hold before the driver card number is inspected, so any other card
    // type or issuing state passes straight through.
    if ((source.getCardType() == EquipmentType.RESERVED)
        && (source.getCardIssuingMemberState() == NationNumeric.NO_INFORMATION_PROVIDED)
        && (source.getCardIssuingMemberState().getValue() == 0)
        && (source.getCardType().equals(EquipmentType.RESERVED))
        && source.getCardNumber().getIdentification().trim().isEmpty()) {
      // Card Number with Driver Card number filled with spaces
      if (!validateDriverCardNumber(source.getCardNumber())) {
        log.debug("Validation: FullCardNumber is not valid " + source);
        return null;
      }
    }
    return source;
  }

  private boolean validateDriverCardNumber(DriverCardNumber number) {
    // This is reached only when the trimmed identification is already empty, so the last test is
    // false there and the result rests on either index string being non-empty.
    return !number.getCardRenewalIndex().getIndex().isEmpty()
        || !number.getCardReplacementIndex().getIndex().isEmpty()
        || !number.getIdentification().trim().isEmpty();
  }
}

/*
 * Passes a vehicle unit signature through as given, returning the same byte array reference
 * without checking its length or content.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@Data
@NoArgsConstructor
public class VehicleUnitSignatureValidator implements Validator<byte[]> {

  @Setter
  private ParserContext context;

  @Override
  public byte[] validate(byte[] source) {
    return source;
  }
}

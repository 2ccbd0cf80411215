package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class TyreSizeValidator implements Validator<String> {
  final char maxCharacter = '\ufffd';
  @Setter
  private ParserContext context;

  /**
   * Returns an empty string when the source consists only of filler characters.
   */
  @Override
  public String validate(String source) {
    // The first character that differs from the filler returns the whole source, fillers included.
    // An empty source never enters the loop and yields "".
    for (char character : source.toCharArray()) {
      if (character != maxCharacter) {
        return source;
      }
    }
    return "";
  }
}

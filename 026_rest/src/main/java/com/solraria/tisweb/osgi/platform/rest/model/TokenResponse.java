/*
 * Wraps one token string with a Lombok getter, constructors and a builder but no setter.
 */
package com.solraria.tisweb.osgi.platform.rest.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TokenResponse {

  private String token;

}

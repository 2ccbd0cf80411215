/*
 * Error body of a REST call, mapped by Jackson with unknown JSON fields ignored; Lombok supplies
 * accessors, equality, constructors and a builder.
 */
package com.solraria.tisweb.osgi.platform.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RestApiError {

  private int errorCode;
  private String errorMessage;
  private String errorTimestamp;

}

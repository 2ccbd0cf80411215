package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * File checker result DTO.
 *
 * Indicates for each given file checksum, whether the file exists or not
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FileCheckerResultDto {
  private String fileId;
  /**
   * Long rather than long, so a missing checksum stays null.
   */
  private Long checksum;
  /**
   * A Boolean wrapper, so it may be null when unset.
   */
  private Boolean exist;
}

/*
 * Describes a multi-file upload by file ids rather than raw bytes, with its token, package, source
 * and site or group; these getters return null as is.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor
@Getter
public class MultiFileUploadEvent {
  private final String token;
  private final String uploadPackageId;
  private final FileSource source;
  private final String siteId;
  private final Long groupId;
  /**
   * Resolves a file id to a tachograph file, as an Optional.
   */
  private final Function<String, Optional<TachographFile>> tachographFileMapper;
  private final List<String> fileIds;
}

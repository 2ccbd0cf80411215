/*
 * Holds one multi-file upload request: token, package id, source, optional site, group and start
 * date, and each file's raw bytes. The hand-written getters wrap null fields in Optional rather
 * than returning null.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor
@Getter
public class MultiFileUploadDto {
  private final String token;
  private final String uploadPackageId;
  private final FileSource source;
  private final String siteId;
  private final Long groupId;
  private final LocalDate startDate;
  private final List<FileDto> fileDataList;

  public Optional<Long> getGroupId() {
    return Optional.ofNullable(groupId);
  }

  public Optional<String> getSiteId() {
    return Optional.ofNullable(siteId);
  }

  public Optional<LocalDate> getStartDate() {
    return Optional.ofNullable(startDate);
  }

  @Builder
  @AllArgsConstructor
  @Getter
  public static class FileDto {
    private final byte[] fileData;
    private final String fileName;
    /**
     * Stored as given; nothing here checks it against the length of fileData.
     */
    private final long size;

  }
}

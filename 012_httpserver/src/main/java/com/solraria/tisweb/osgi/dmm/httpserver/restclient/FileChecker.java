/*
 * Contract for checking, with an authorization token, which files in a map of id to bytes already
 * exist remotely.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileCheckerResultDto;

import java.util.List;
import java.util.Map;

public interface FileChecker {
  List<FileCheckerResultDto> checkFiles(Map<String, byte[]> fileIds, String token);
}

/*
 * Asks a storage service which of the given files already exist and blocks the calling thread
 * until the answer arrives. The token is saved into the security context first. The file map is
 * then serialized with Jackson into a JSON body, and the response handler parses the reply and
 * hands a list to the waiting thread through a one-slot queue. Failures on either side are logged
 * and mostly end in an empty list, so callers cannot tell a failed check from an empty result.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileCheckerResultDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class FileCheckerImpl implements FileChecker {

  private static final String STORAGE_SERVICE_FILE_CHECK = "/storage-service/v2/files/checkFileListExist";
  /**
   * The anonymous subclass keeps the generic element type, so Jackson builds FileCheckerResultDto
   * objects from the JSON array instead of plain maps.
   */
  private static final TypeReference<List<FileCheckerResultDto>> TYPE_REF = new TypeReference<List<FileCheckerResultDto>>() {
  };
  private final DmmServerClient dmmServerClient;
  private final SecurityContextService securityContextService;
  private final ObjectMapper objectMapper = new ObjectMapper();

  @Override
  public List<FileCheckerResultDto> checkFiles(Map<String, byte[]> filesToCheck, String token) {
    securityContextService.saveAuthorizationToken(token);
    // Holds the single result produced by the response handler.
    BlockingQueue<List<FileCheckerResultDto>> resultQueue = new ArrayBlockingQueue<>(1, true);
    try {
      dmmServerClient.createPostRequest(STORAGE_SERVICE_FILE_CHECK)
          .putHeader(HttpHeaders.CONTENT_TYPE.toString(), "application/json")
          .sendJsonObject(new JsonObject(objectMapper.writeValueAsString(filesToCheck)),
              getAsyncResponseHandler(resultQueue));
      // Waits up to three minutes and returns null, not an empty list, if nothing has been queued
      // by then.
      return resultQueue.poll(3, TimeUnit.MINUTES);
    } catch (InterruptedException | JsonProcessingException e) {
      log.error("Error when sending request to check file existence, error {}", e.getMessage(), e);
      return Collections.emptyList();
    }
  }

  private Handler<AsyncResult<HttpResponse<Buffer>>> getAsyncResponseHandler(
      BlockingQueue<List<FileCheckerResultDto>> resultQueue) {
    // Every path except an interrupted put queues a list; in that case the caller waits the full
    // three minutes and gets null.
    return ar -> {
      try {
        if (ar.succeeded()) {
          HttpResponse<Buffer> result = ar.result();
          // Only status 200 is parsed; any other status, including other 2xx codes, yields an
          // empty list.
          if (result.statusCode() == HttpResponseStatus.OK.code()) {
            String body = result.bodyAsString();
            List<FileCheckerResultDto> checkedFilesDto = objectMapper.readValue(body, TYPE_REF);
            resultQueue.put(checkedFilesDto);
          } else {
            log.error("Could not check if files was already downloaded status: {} body {}", result.statusCode(),
                result.bodyAsString());
            resultQueue.put(Collections.emptyList());
          }
        } else {
          log.error("Could not check if files was already downloaded: {}", ar.cause().getMessage());
          resultQueue.put(Collections.emptyList());
        }
      } catch (InterruptedException e) {
        log.error("Could not check if files was already downloaded: {}", e.getMessage());
      } catch (JsonProcessingException e) {
        log.error("Could not handle response: {}", e.getMessage());
        // offer is used because, unlike put, it throws no InterruptedException inside this catch
        // block. With a one-slot queue that nothing else has filled in this call, it succeeds and
        // releases the waiting caller.
        resultQueue.offer(Collections.emptyList());
      }
    };
  }
}

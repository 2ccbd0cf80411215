/*
 * Turns a multi file upload event into upload packages and runs each non-empty package as an
 * asynchronous task on an executor. getMultiFileUploadDto resolves each file id through the
 * event's mapper and reads the file's bytes. It groups the files into packages that share the
 * event's token, package id, source, site and group. Ids that cannot be resolved or read are
 * reported at once through the web socket service and left out. postEvent then hands each package
 * to the consumer factory and queues the resulting task, so the caller returns before any upload
 * finishes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadEvent;
import com.solraria.tisweb.osgi.dmm.httpserver.file.websocket.FileUploadWebSocketService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
public final class MultiFileUploadEventService {

    private static final String THREAD_POOL_SIZE_KEY = "file.upload.threadpool.size";
    private static final int DEFAULT_THREAD_POOL_SIZE = 7;
    private static final String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";
    /**
     * Package size limit in bytes, 5 * 1024 * 1024. A single file larger than this still forms its
     * own package, because the size test only splits when the package already holds files.
     */
    private static final long MAX_BASE64_PAYLOAD_SIZE = 5242880L;

    /**
     * With the ConfigurationAdmin constructor this is a fixed pool whose size comes from
     * fetchThreadPoolConfig.
     */
    private final Executor executor;
    private final MultiFileUploadEventConsumerFactory multiFileUploadEventConsumerFactory;
    private final FileUploadWebSocketService fileUploadWebSocketService;

    public MultiFileUploadEventService(Executor executor, MultiFileUploadEventConsumerFactory multiFileUploadEventConsumerFactory,
                                       FileUploadWebSocketService fileUploadWebSocketService) {
        this.executor = executor;
        this.multiFileUploadEventConsumerFactory = multiFileUploadEventConsumerFactory;
        this.fileUploadWebSocketService = fileUploadWebSocketService;
    }

    public MultiFileUploadEventService(ConfigurationAdmin configurationAdmin, MultiFileUploadEventConsumerFactory multiFileUploadEventConsumerFactory,
                                       FileUploadWebSocketService fileUploadWebSocketService) {
        // A configured size of zero or less makes newFixedThreadPool throw
        // IllegalArgumentException, which escapes this constructor, because fetchThreadPoolConfig
        // only guards reading and parsing.
        this(Executors.newFixedThreadPool(fetchThreadPoolConfig(configurationAdmin)),
                multiFileUploadEventConsumerFactory, fileUploadWebSocketService);
    }

    /**
     * Falls back to DEFAULT_THREAD_POOL_SIZE when reading the configuration throws
     * IOException, or the size is unset or non-numeric. Other failures propagate to the constructor.
     */
    private static int fetchThreadPoolConfig(ConfigurationAdmin configurationAdmin) {
        try {
            Configuration configuration = configurationAdmin.getConfiguration(CONFIG);
            Dictionary<String, Object> properties = configuration.getProperties();
            // A missing properties dictionary or a missing key raises NullPointerException here,
            // which the catch turns into the default size.
            String value = properties.get(THREAD_POOL_SIZE_KEY).toString();
            return Integer.parseInt(value);
        } catch (IOException | NullPointerException | NumberFormatException e) {
            log.error("Could not fetch thread pool size from config.", e);
            return DEFAULT_THREAD_POOL_SIZE;
        }
    }

    public void postEvent(MultiFileUploadEvent multiFileUploadEvent) {
        List<MultiFileUploadDto> multiFileUploadDtos = getMultiFileUploadDto(multiFileUploadEvent);
        // Packages with an empty file list are skipped, such as the trailing package built when
        // every id failed or the event had no ids.
        multiFileUploadDtos.stream()
                .filter(multiFileUploadDto -> CollectionUtils.isNotEmpty(multiFileUploadDto.getFileDataList()))
                .forEach(multiFileUploadDto -> {
                    // The stopwatch measures only handing the task to the executor, not the upload
                    // itself, which runs later on a pool thread.
                    StopWatch sw = StopWatch.createStarted();
                    Runnable task = multiFileUploadEventConsumerFactory.getUploadTask(multiFileUploadDto);
                    executor.execute(task);
                    log.debug("Put event on queue in {} ms", sw.getTime(TimeUnit.MILLISECONDS));
                });
    }

    /**
     * For multi file upload, files are put in upload packages which are sent to TM by the multi file sender
     *
     * @param multiFileUploadEvent multi file upload event from UI
     * @return list of {@link MultiFileUploadDto} packages
     */
    private List<MultiFileUploadDto> getMultiFileUploadDto(MultiFileUploadEvent multiFileUploadEvent) {
        Function<String, Optional<TachographFile>> tachographFileMapper = multiFileUploadEvent.getTachographFileMapper();
        List<MultiFileUploadDto> multiFileUploadDtos = new ArrayList<>();
        List<MultiFileUploadDto.FileDto> fileDataList = new ArrayList<>();
        long totalSize = 0;
        long nbFiles = 0;
        for (String fileId : multiFileUploadEvent.getFileIds()) {
            Optional<TachographFile> tachographFileOpt = tachographFileMapper.apply(fileId);
            if (!tachographFileOpt.isPresent()) {
                log.error("Could not find tachograph file for id: {}", fileId);
                fileUploadWebSocketService.sendNotFoundMessage(fileId, "Not found");
                continue;
            }
            TachographFile tachographFile = tachographFileOpt.get();
            File file = tachographFile.getFile();
            try {
                // File.length() returns 0 for a file that does not exist, so such a file passes
                // the size check and fails later in readAllBytes.
                long fileSize = file.length();
                /*
                 * If next file puts a non-empty package size > MAX_BASE64_PAYLOAD_SIZE, or the package already holds a file,
                 * send it first and add next file in next package
                 * */
                if (totalSize + fileSize > MAX_BASE64_PAYLOAD_SIZE && !fileDataList.isEmpty() || nbFiles + 1 > 1) {
                    multiFileUploadDtos.add(MultiFileUploadDto.builder()
                            .token(multiFileUploadEvent.getToken())
                            .uploadPackageId(multiFileUploadEvent.getUploadPackageId())
                            .source(multiFileUploadEvent.getSource())
                            .siteId(multiFileUploadEvent.getSiteId())
                            .groupId(multiFileUploadEvent.getGroupId())
                            .fileDataList(fileDataList)
                            .build());
                    // Counters restart together with a fresh list, so nbFiles and totalSize always
                    // describe the current fileDataList.
                    nbFiles = 0;
                    totalSize = 0;
                    fileDataList = new ArrayList<>();
                }
                // readAllBytes loads the whole file into memory. If it throws, the file is not
                // added and the counters stay unchanged, although a flush just before it has
                // already happened.
                fileDataList.add(MultiFileUploadDto.FileDto.builder()
                        .fileName(file.getName())
                        .fileData(Files.readAllBytes(file.toPath()))
                        .size(fileSize)
                        .build());
                nbFiles++;
                totalSize += fileSize;
            } catch (IOException e) {
                log.error("Could not access the uploaded file {} due to {}", fileId, e.getMessage());
                fileUploadWebSocketService.sendServerSideErrorMessage(fileId, e.getMessage());
            }
        }
        // The last package is always appended, even with an empty list, and postEvent filters that
        // case out.
        multiFileUploadDtos.add(MultiFileUploadDto.builder()
                .token(multiFileUploadEvent.getToken())
                .uploadPackageId(multiFileUploadEvent.getUploadPackageId())
                .source(multiFileUploadEvent.getSource())
                .siteId(multiFileUploadEvent.getSiteId())
                .groupId(multiFileUploadEvent.getGroupId())
                .fileDataList(fileDataList)
                .build());
        return multiFileUploadDtos;
    }

}

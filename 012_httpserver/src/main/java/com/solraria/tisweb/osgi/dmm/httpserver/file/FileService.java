/*
 * Serves the HTTP-facing file operations for the DLK and the local disk: listing candidate
 * tachograph files, deleting them and queuing uploads. Listing gathers files from
 * DownloadKeyService or HddService, sets aside those over 5 MiB, sends the rest in batches with
 * the caller's token to FileChecker, and sorts them by returned status and content checksum into
 * new, duplicate, already-uploaded and too-big groups for a TachographFilesDto. Uploads are only
 * wrapped in a MultiFileUploadEvent and posted. The token is read from SecurityContextService up
 * front and saved back before downstream calls.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.HddService;
import com.solraria.tisweb.osgi.dmm.device.api.key.DownloadKeyService;
import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;
import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.TachographFileLabelProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.TachographFilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.TachographFilesDto.FileMessageType;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileCheckerResultDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadEvent;
import com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload.MultiFileUploadEventService;
import com.solraria.tisweb.osgi.dmm.httpserver.hdd.FileSelection;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.FileChecker;
import com.solraria.tisweb.osgi.dmm.httpserver.user.UserSettingService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotFoundResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.io.File;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.time.StopWatch;

@AllArgsConstructor
@Slf4j

public class FileService {

	/**
	 * Files strictly larger than this (5 MiB) are reported as too big and are never read or sent
	 * for checking.
	 */
	private static final long MAX_CHECK_BYTES = 5242880L;

	private final FileChecker fileChecker;
	private final DownloadKeyService downloadKeyService;
	private final HddService hddService;
	private final MultiFileUploadEventService multiFileUploadEventService;
	private final SecurityContextService securityContextService;
	private final UserSettingService userSettings;
	private final FileCheckMapper fileCheckMapper = new FileCheckMapper();
	private final FileListExecutorProvider executorProvider;

	public Response getDlkStatus() {
		log.info("Retrieving DLK status");
		if (downloadKeyService.isDlkConnected()) {
			return new OkResponse("ok");
		} else {
			log.error("No DLK connected");
			return new NotFoundResponse(new ErrorResponse("No DLK connected"));
		}
	}

	public Response getFileListFromDlk(List<ExtensionDetails> fileExtensions) {
		log.info("Retrieving list of files from DLK '{}'", Arrays.toString(fileExtensions.toArray()));
		String token = getUserToken();
		TachographFileLabelProvider fileLabelProvider = getTachographFileLabelProvider(token);
		Collection<TachographFile> tachographFiles = this.listFilesFromDlk(fileExtensions, token);
		return this.getFilesList(tachographFiles, fileLabelProvider, token);
	}

	private Collection<TachographFile> listFilesFromDlk(List<ExtensionDetails> fileExtensions, String token) {
		// Saving the token here and in the other helpers puts the caller's token back into the
		// security context right before each service call that needs it.
		securityContextService.saveAuthorizationToken(token);
		Collection<TachographFile> result = downloadKeyService.listFiles(fileExtensions);
		log.info("Found '{}' matching files from DLK ", result.size());
		return result;
	}

	public Response getFileListFromHdd(FileSelection path, Optional<List<ExtensionDetails>> fileExtensions) {
		log.info("Retrieving list of files from PC");
		String token = getUserToken();
		String selectedDirectory = path.getDirectoryPath().toString();
		TachographFileLabelProvider fileLabelProvider = getTachographFileLabelProvider(token);


		// Copying to a list lets ListUtils.partition cut it into sublists sized by the thread
		// count, e.g. 20 paths with 7 threads give 10 sublists of 2; the stream below handles the
		// sublists one after another.
		List<Path> selectedFiles = new ArrayList<>(path.getSelectedFiles());
		List<List<Path>> selectedFilesBatch = ListUtils.partition(selectedFiles, executorProvider.getSubListSize(selectedFiles));
		Collection<TachographFile> tachographFiles = selectedFilesBatch
				.stream()
				.map(files -> listFilesFromHdd(files, fileExtensions, token))
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
		return this.getFilesList(tachographFiles, selectedDirectory, fileLabelProvider, token);
	}

	private Collection<TachographFile> listFilesFromHdd(Collection<Path> paths, Optional<List<ExtensionDetails>> fileExtensions, String token) {
		securityContextService.saveAuthorizationToken(token);
		List<TachographFile> result = paths.stream().filter(hddService::checkPath).map(p -> hddService.getHddFile(p, fileExtensions)).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
		log.info("Found '{}' matching files from PC ", result.size());
		return result;
	}

	private TachographFileLabelProvider getTachographFileLabelProvider(String token) {
		securityContextService.saveAuthorizationToken(token);
		return new TachographFileLabelProvider(userSettings.getUserSetting());
	}

	private Response getFilesList(Collection<TachographFile> files, TachographFileLabelProvider labelProvider, String token) {
		// The directory shown for DLK listings is the parent of whichever file comes first; an
		// empty collection gives an empty string, but that case is answered with not-found anyway.
		String selectedDirectory = files.stream().map(TachographFile::getFile).map(File::getParent).findFirst().orElse("");
		return getFilesList(files, selectedDirectory, labelProvider, token);
	}

	private Response getFilesList(Collection<TachographFile> files, String directoryPath, TachographFileLabelProvider labelProvider, String token) {
		securityContextService.saveAuthorizationToken(token);
		return this.getFilesList(files, directoryPath, labelProvider);
	}

	private String getUserToken() {
		// Returns null rather than throwing when no token is stored; callers pass that null on
		// unchanged.
		return securityContextService.getAuthorizationToken().orElse(null);
	}


	private Response getFilesList(Collection<TachographFile> files, String directoryPath, TachographFileLabelProvider labelProvider) {
		if (files.isEmpty()) {
			log.error("Files not found.");
			// Not-found covers both no matching files and disk selections where every path was
			// filtered out.
			return new NotFoundResponse(new ErrorResponse("Files not found."));
		}

		TachographFilesDto tachographFilesDto = this.createTachographFilesDto(files, directoryPath, labelProvider);
		log.info("Successfully retrieved details of {} new files.", tachographFilesDto.getNewFiles().size());
		return new OkResponse(tachographFilesDto);
	}


	public Response uploadFileFromDlk(List<String> fileIds, String uploadPackageId) {
		// DLK uploads carry no site or group id; both are null in the event.
		return this.uploadFile(fileIds, FileSource.DLK, downloadKeyService::getDownloadKeyFile, null, null, uploadPackageId);
	}

	public Response uploadFileFromHdd(FilesDto filesDto) {
		return this.uploadFile(filesDto.getFileIds(), FileSource.PC, hddService::getTachographFile, filesDto.getSiteId(), filesDto.getGroupId(), filesDto.getUploadPackageId());
	}

	private Response uploadFile(List<String> fileIds, FileSource source, Function<String, Optional<TachographFile>> tachographFileMapper, String siteId, Long groupId, String uploadPackageId) {
		String token = getUserToken();

		MultiFileUploadEvent event = MultiFileUploadEvent.builder()
				.token(token)
				.uploadPackageId(uploadPackageId)
				.source(source)
				.siteId(siteId)
				.groupId(groupId)
				.tachographFileMapper(tachographFileMapper)
				.fileIds(fileIds)
				.build();

		return uploadFiles(event);
	}

	private Response uploadFiles(MultiFileUploadEvent event) {
		StopWatch sw = StopWatch.createStarted();
		// The response is OK as soon as the event is posted; success or failure of the actual
		// upload is not reflected here.
		multiFileUploadEventService.postEvent(event);
		log.trace("Create and put upload event took {} ms", sw.getTime(TimeUnit.MILLISECONDS));
		return new OkResponse();
	}


	public Response deleteFileFromHdd(String fileId) {
		Optional<TachographFile> file = hddService.getTachographFile(fileId);
		return file
				.map(f -> deleteFile(f.getFile()))
				.orElse(new NotFoundResponse(new ErrorResponse("Could not find file with id:" + fileId)));
	}

	public Response deleteFileFromDlk(String fileId) {
		Optional<TachographFile> file = downloadKeyService.getDownloadKeyFile(fileId);
		return file
				.map(f -> deleteFile(f.getFile()))
				.orElse(new NotFoundResponse(new ErrorResponse("Could not find file with id:" + fileId)));
	}

	private Response deleteFile(File file) {
		log.info("Deleting file");
		// File.delete returns false rather than throwing when the file cannot be removed, which is
		// mapped to a bad-request response.
		boolean fileDeleted = file.delete();
		if (fileDeleted) {
			log.info("File was deleted successfully");
			return new OkResponse();
		}
		log.info("Could not delete file");
		return new BadRequestResponse(new ErrorResponse("Could not delete file"));

	}

	private TachographFilesDto createTachographFilesDto(Collection<TachographFile> fileList, String directoryPath, TachographFileLabelProvider labelProvider) {
		// Collectors.toMap throws IllegalStateException if two files share an id.
		Map<String, TachographFile> idToFile = fileList
				.stream()
				.collect(Collectors.toMap(TachographFile::getId, Function.identity()));

		Map<String, TachographFile> filesTooBigMap = matchFilesTooBig(idToFile);
		// Removing by entries drops exactly the too-big id/file pairs, so they are neither read
		// into memory nor sent to the checker.
		idToFile.entrySet().removeAll(filesTooBigMap.entrySet());
		List<Map<String, byte[]>> filesToCheck = fileCheckMapper.createMapWithFileContent(idToFile);
		Map<String, FileMessageType> checkedFiles = checkFiles(filesToCheck);

		// These three lists are chosen by status from checkedFiles, so a file appears in them only
		// if a checker result names its id.
		List<TachographFile> newFiles = matchFiles(idToFile, checkedFiles, FileMessageType.NOT_EXIST::equals);
		List<TachographFile> duplicateFiles = matchFiles(idToFile, checkedFiles, FileMessageType.DUPLICATE_IN_REQUEST::equals);
		List<TachographFile> uploadedFiles = matchFiles(idToFile, checkedFiles, FileMessageType.ALREADY_EXIST::equals);
		List<TachographFile> tooBigFiles = new ArrayList<>(filesTooBigMap.values());

		return new TachographFilesDto(newFiles, duplicateFiles, uploadedFiles, tooBigFiles, labelProvider, directoryPath);
	}

	/**
	 * Walks the checker's results rather than idToFile, so an id returned by the checker but
	 * absent from idToFile maps to a null element.
	 */
	private List<TachographFile> matchFiles(Map<String, TachographFile> idToFile, Map<String, FileMessageType> checkedFiles, Predicate<FileMessageType> predicate) {
		return checkedFiles
				.entrySet()
				.stream()
				.filter(entry -> predicate.test(entry.getValue()))
				.map(Map.Entry::getKey)
				.map(idToFile::get)
				.collect(Collectors.toList());
	}

	/**
	 * Uses the size on disk at call time; a file of exactly 5242880 bytes is still checked.
	 */
	private Map<String, TachographFile> matchFilesTooBig(Map<String, TachographFile> idToFile) {
		return idToFile
				.entrySet()
				.stream()
				.filter(f -> f.getValue().getFile().length() > MAX_CHECK_BYTES)
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * All batch results are collected into a list before the checksum pass, so every remote check
	 * finishes first and results are seen in batch order; the final toMap throws on a repeated
	 * file id.
	 */
	private Map<String, FileMessageType> checkFiles(List<Map<String, byte[]>> filesToCheckByBatch) {
		List<Long> checksumList = new ArrayList<>();
		String token = getUserToken();
		return filesToCheckByBatch
				.stream()
				.map(filesToCheck -> checkBatchFiles(filesToCheck, token))
				.flatMap(Collection::stream)
				.collect(Collectors.toList())
				.stream()
				.map(fileChecked -> {
					Long checksum = fileChecked.getChecksum();
					// The first result with a given non-null checksum keeps its remote status and
					// later ones with that checksum become DUPLICATE_IN_REQUEST, e.g. A and B both
					// with checksum 42: A gets isExists of its exist flag, B is a duplicate. A
					// null checksum is never marked duplicate.
					if (!Objects.isNull(checksum) && checksumList.contains(checksum)) {
						return new AbstractMap.SimpleEntry<>(fileChecked.getFileId(), FileMessageType.DUPLICATE_IN_REQUEST);
					} else {
						checksumList.add(checksum);
						return new AbstractMap.SimpleEntry<>(fileChecked.getFileId(), FileMessageType.isExists(fileChecked.getExist()));
					}
				})
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	private List<FileCheckerResultDto> checkBatchFiles(Map<String, byte[]> filesToCheck, String token) {
		try {
			log.info("Checking {} files if were already downloaded", filesToCheck.size());
			List<FileCheckerResultDto> filesChecked = fileChecker.checkFiles(filesToCheck, token);
			// An empty reply is treated like a failed call: every file in the batch is reported as
			// not yet uploaded.
			if (filesChecked.isEmpty()) {
				filesChecked = getMissingFileStatusResponse(filesToCheck);
			}
			return filesChecked;
		} catch (Exception e) {
			log.error("Could not check if files was already downloaded", e);
			// Any exception from the checker is logged and swallowed, so a checker outage makes
			// every file in the batch look new instead of failing the listing.
			return getMissingFileStatusResponse(filesToCheck);
		}
	}

	/**
	 * Builds one result per file id with exist set to false, which checkFiles turns into the
	 * isExists(false) status.
	 */
	private List<FileCheckerResultDto> getMissingFileStatusResponse(Map<String, byte[]> filesToCheck) {
		return filesToCheck
				.keySet()
				.stream()
				.map(key -> FileCheckerResultDto.builder().fileId(key).exist(false).build())
				.collect(Collectors.toList());
	}

}

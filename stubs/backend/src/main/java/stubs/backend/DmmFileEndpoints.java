package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the DMM backend's file storage, which the DMM client's local server (012) calls
 * when it lists and uploads tachograph files (below {@code dmm.path}, default {@code /tm}; token
 * needed). Files are stored per account under {@code <data>/dmm-files/<account>/}, named by the
 * SHA-256 of their content, with the uploads logged in {@code uploads.json} there.
 * <ul>
 * <li>{@code POST /storage-service/v2/files/checkFileListExist} body {@code {"<fileId>":"<base64>"}}:
 * 200 {@code [{"fileId","checksum":<CRC-32>,"exist":<content already stored>}]}.</li>
 * <li>{@code POST /dmm-data-receiver-service/v2/upload/files?provider&source[&uploadPackageId]
 * [&siteId][&groupId][&startDate]}, multipart/form-data with parts named {@code file}: stores each
 * file, 200 {@code {"fileUploadDtoList":[{"fileName","status"}]}} with status {@code file-accepted},
 * {@code file-already-exists} or {@code file-empty}; 400 without {@code provider}/{@code source}
 * or parts.</li>
 * </ul>
 */
public class DmmFileEndpoints implements Endpoints {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    @Override
    public void register(Backend backend) {
        backend.handle(DmmEndpoints.PREFIX + "/storage-service/v2/files/checkFileListExist", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            JsonNode body = backend.readJson(exchange);
            Path store = store(backend, user.get());
            List<Map<String, Object>> result = new ArrayList<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                byte[] content = Base64.getDecoder().decode(entry.getValue().asText());
                Map<String, Object> checked = new LinkedHashMap<>();
                checked.put("fileId", entry.getKey());
                checked.put("checksum", crc32(content));
                checked.put("exist", Files.exists(store.resolve(sha256(content))));
                result.add(checked);
            }
            backend.sendJson(exchange, 200, result);
        });

        backend.handle(DmmEndpoints.PREFIX + "/dmm-data-receiver-service/v2/upload/files", exchange -> {
            Optional<Accounts.User> user = backend.authorizedUser(exchange);
            if (user.isEmpty()) {
                return;
            }
            Map<String, String> query = backend.query(exchange);
            byte[] body = backend.readBody(exchange);
            List<Part> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (!query.containsKey("provider") || !query.containsKey("source") || parts.isEmpty()) {
                backend.sendJson(exchange, 400, Map.of("message", "provider, source and file parts are required"));
                return;
            }
            Path store = store(backend, user.get());
            List<Map<String, Object>> results = new ArrayList<>();
            synchronized (this) {
                List<Object> log = readLog(backend, store);
                for (Part part : parts) {
                    String status;
                    if (part.content.length == 0) {
                        status = "file-empty";
                    } else if (Files.exists(store.resolve(sha256(part.content)))) {
                        status = "file-already-exists";
                    } else {
                        Files.write(store.resolve(sha256(part.content)), part.content);
                        status = "file-accepted";
                    }
                    Map<String, Object> entry = new LinkedHashMap<>(query);
                    entry.put("fileName", part.fileName);
                    entry.put("size", part.content.length);
                    entry.put("sha256", sha256(part.content));
                    entry.put("status", status);
                    log.add(entry);
                    results.add(Map.of("fileName", part.fileName, "status", status));
                    Backend.log("upload " + part.fileName + " (" + part.content.length + " bytes) from "
                            + query.get("source") + ": " + status);
                }
                backend.json().writerWithDefaultPrettyPrinter().writeValue(store.resolve("uploads.json").toFile(), log);
            }
            backend.sendJson(exchange, 200, Map.of("fileUploadDtoList", results));
        });
    }

    /** One uploaded file of a multipart/form-data body. */
    private static final class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /**
     * The {@code file} parts of a multipart/form-data body. The boundary comes from the content
     * type or, when the type carries none, from the body's first line.
     */
    static List<Part> parts(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType == null ? "" : contentType);
        String boundary;
        if (boundaryMatcher.find()) {
            boundary = boundaryMatcher.group(1);
        } else if (text.startsWith("--") && text.indexOf("\r\n") > 2) {
            boundary = text.substring(2, text.indexOf("\r\n"));
        } else {
            return parts;
        }
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerStart);
            if (headerEnd < 0 || next < 0 || headerEnd > next) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            Matcher name = PART_NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find() && "file".equals(name.group(1)) && fileName.find()) {
                byte[] content = new byte[next - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.add(new Part(fileName.group(1), content));
            }
            start = next + 2;
        }
        return parts;
    }

    private static Path store(Backend backend, Accounts.User user) throws IOException {
        return Files.createDirectories(backend.dataDir().resolve("dmm-files").resolve(user.account));
    }

    private static List<Object> readLog(Backend backend, Path store) throws IOException {
        Path file = store.resolve("uploads.json");
        return Files.exists(file)
                ? new ArrayList<>(List.of(backend.json().readValue(file.toFile(), Object[].class)))
                : new ArrayList<>();
    }

    static long crc32(byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(content);
        return crc.getValue();
    }

    static String sha256(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

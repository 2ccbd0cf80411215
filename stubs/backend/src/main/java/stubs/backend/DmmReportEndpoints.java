package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Stand-in for the DMM backend's report service and quick view, which the DMM client's local
 * server (012) calls for its print and quick-view routes (below {@code dmm.path}, default
 * {@code /tm}; token needed).
 * <ul>
 * <li>{@code POST /report-service/v1/reports/download/tachomat/confirmation},
 * {@code …/uploader/uploadhistory/pdf}, {@code …/infringement/history}, JSON body: makes a one-page
 * PDF listing the report kind and the request's fields, keeps it in {@code <data>/dmm-reports/},
 * 200 {@code {"url":"<where this stand-in serves it>"}}.</li>
 * <li>{@code GET /reports/files/<name>.pdf}: the kept PDF (no token, like a storage link).</li>
 * <li>{@code POST /hours-engine-service/v1/tachomat/quickview}, the raw card download: the
 * backend's hours engine is not rebuilt here. This plain stand-in answers from the sent card only:
 * 204 for an empty body, 400 {@code {"message"}} when it does not start like a card download (EF
 * ICC block), else 200 with the full EU driving and rest allowances (no activity is evaluated), the
 * card's size in {@code legislation}'s note and this machine's time as {@code referenceTime}.</li>
 * </ul>
 */
public class DmmReportEndpoints implements Endpoints {

    private static final Map<String, String> REPORTS = Map.of(
            "/report-service/v1/reports/download/tachomat/confirmation", "Download confirmation",
            "/report-service/v1/reports/uploader/uploadhistory/pdf", "Upload history",
            "/report-service/v1/reports/infringement/history", "Infringement history");

    @Override
    public void register(Backend backend) {
        for (Map.Entry<String, String> report : REPORTS.entrySet()) {
            backend.handle(DmmEndpoints.PREFIX + report.getKey(), exchange -> {
                if (backend.authorizedUser(exchange).isEmpty()) {
                    return;
                }
                JsonNode body = backend.readJson(exchange);
                List<String> lines = new ArrayList<>();
                lines.add(report.getValue());
                lines.add("Created " + Instant.now().truncatedTo(ChronoUnit.SECONDS));
                for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> field = it.next();
                    lines.add(field.getKey() + ": " + (field.getValue().isNull() ? "" : field.getValue().asText()));
                }
                String name = UUID.randomUUID() + ".pdf";
                Path folder = Files.createDirectories(backend.dataDir().resolve("dmm-reports"));
                Files.write(folder.resolve(name), pdf(lines));
                String scheme = exchange instanceof HttpsExchange ? "https" : "http";
                String host = Optional.ofNullable(exchange.getRequestHeaders().getFirst("Host"))
                        .orElse("localhost:" + backend.port());
                backend.sendJson(exchange, 200, Map.of("url",
                        scheme + "://" + host + DmmEndpoints.PREFIX + "/reports/files/" + name));
            });
        }

        backend.handle(DmmEndpoints.PREFIX + "/reports/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            Path file = backend.dataDir().resolve("dmm-reports").resolve(name);
            if (!name.matches("[0-9a-f-]+\\.pdf") || !Files.exists(file)) {
                backend.sendEmpty(exchange, 404);
                return;
            }
            backend.send(exchange, 200, "application/pdf", Files.readAllBytes(file));
        });

        backend.handle(DmmEndpoints.PREFIX + "/hours-engine-service/v1/tachomat/quickview", exchange -> {
            if (backend.authorizedUser(exchange).isEmpty()) {
                return;
            }
            byte[] card = backend.readBody(exchange);
            if (card.length == 0) {
                backend.sendEmpty(exchange, 204);
                return;
            }
            if (card.length < 5 || card[0] != 0x00 || card[1] != 0x02) {
                backend.sendJson(exchange, 400, Map.of("message", "not a driver card download"));
                return;
            }
            Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("remainingDailyDriving", 9 * 60);
            view.put("remainingWeeklyDriving", 56 * 60);
            view.put("increasedDrivingPeriods", 2);
            view.put("reducedDailyRests", 3);
            view.put("restType", "DAILY");
            view.put("nextRestDue", now.plus(270, ChronoUnit.MINUTES).toString());
            view.put("minimumRest", 45);
            view.put("overdue", false);
            view.put("legislation", "EC 561/2006 (stand-in, card of " + card.length + " bytes)");
            view.put("referenceTime", now.toString());
            view.put("signatureVerified", false);
            backend.sendJson(exchange, 200, view);
        });
    }

    /** A one-page A4 PDF with the lines in Helvetica (pdfbox). */
    static byte[] pdf(List<String> lines) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                text.setLeading(16);
                text.newLineAtOffset(50, 790);
                for (String line : lines) {
                    text.showText(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
                    text.newLine();
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}

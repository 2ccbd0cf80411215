/*
 * Prints PDF receipts through the Java print service API, using a printer name and paper setup
 * read from OSGi configuration. init() loads those settings into a shared field that every later
 * print call reads. printReceipt loads the bytes and picks per-page or whole-document printing
 * from the paper setup. Each print job then finds the named service or the system default, submits
 * a PDFBox pageable, and blocks until the job ends.
 */
package com.solraria.tisweb.osgi.dmm.device.core.printer;

import com.solraria.tisweb.osgi.dmm.device.api.printer.DmmPrintService;
import com.solraria.tisweb.osgi.dmm.device.core.printer.exception.GeneralPrinterException;
import com.solraria.tisweb.osgi.dmm.device.core.printer.exception.PrinterNotFoundException;

import java.awt.RenderingHints;
import java.io.IOException;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Optional;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.PDFPageable;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
@RequiredArgsConstructor
public class DefaultPrintService implements DmmPrintService {

    /**
     * Configuration PID and the two property keys that init() reads.
     */
    private static final String PRINTER_CONFIG_PID = "com.solraria.tisweb.osgi.dmm.tachomat";
    private static final String P_PRINTER_NAME = "pPrinterName";
    private static final String P_PAPER_SIZE = "pPaperSize";
    private static final String DEFAULT_PRINTER = "Default printer";

    private final ConfigurationAdmin configurationAdmin;
    /**
     * Used until init() succeeds, and kept unchanged if reading the configuration throws
     * IOException.
     */
    @Getter
    private PrintSettings printSettings = PrintSettings.builder()
            .printerName(DEFAULT_PRINTER)
            .printFileSetup(PrintFileSetup.A4)
            .build();

    @Override
    public void printReceipt(byte[] file) throws GeneralPrinterException {
        // Try-with-resources closes the loaded PDF whether printing succeeds or fails; the three
        // checked failures are wrapped into one exception with the cause kept.
        try (PDDocument pdf = PDDocument.load(file)) {
            printDocument(pdf);
        } catch (IOException | PrintException | PrinterNotFoundException e) {
            throw new GeneralPrinterException("Exception occurred during executing printing job.", e);
        }
    }

    public void init() {
        try {
            // If the configuration or its properties are null, the Optional chain falls through to
            // defaults ("Default printer", A4) instead of throwing.
            printSettings = Optional
                    .ofNullable(configurationAdmin.getConfiguration(PRINTER_CONFIG_PID))
                    .map(Configuration::getProperties)
                    .map(this::getPrintSettings)
                    .orElseGet(this::getDefaultPrintSettings);
        } catch (IOException e) {
            log.error("Could not read printer settings!", e);
        }
    }

    private PrintSettings getDefaultPrintSettings() {
        return new PrintSettings(DEFAULT_PRINTER, PrintFileSetup.A4);
    }

    private PrintSettings getPrintSettings(Dictionary<String, Object> properties) {
        return PrintSettings.builder()
                .printerName(checkEmptyString(P_PRINTER_NAME, properties).orElse(DEFAULT_PRINTER))
                .printFileSetup(PrintFileSetup.getPrintFileSetup(checkEmptyString(P_PAPER_SIZE, properties)
                        .orElse("")))
                .build();
    }

    private void printDocument(PDDocument pdf) throws PrintException, PrinterNotFoundException, IOException {
        log.info("Starting print job for report");

        PrintFileSetup printFileSetup = printSettings.getPrintFileSetup();
        log.info("Print settings are: {}", printFileSetup.toString());

        //thermal print: every page is printed separately
        if (printFileSetup.getName().equals(PrintFileSetup.THERMAL.getName())) {
            printMultipleDocuments(pdf, printFileSetup);
            return;
        }

        printSingleDocument(pdf, printFileSetup);
    }

    private void printMultipleDocuments(PDDocument pdf, PrintFileSetup printFileSetup) throws PrinterNotFoundException, PrintException, IOException {
        // Each page is put into a new single-page document and printed and waited for as its own
        // job before the next page starts; that temporary document is closed after its job.
        for (PDPage page : pdf.getPages()) {
            // a new document for every page
            PDDocument pdDocument = new PDDocument();
            pdDocument.addPage(page);
            printSingleDocument(pdDocument, printFileSetup);
            pdDocument.close();
        }
    }

    private void printSingleDocument(PDDocument pdf, PrintFileSetup printFileSetup) throws PrinterNotFoundException, PrintException {
        PDFPageable pageable = getPdfPageable(pdf, printFileSetup);

        SimpleDoc doc = new SimpleDoc(pageable, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
        // The service is looked up again for each job; a null result (no match and no system
        // default) becomes PrinterNotFoundException.
        PrintService ps = Optional.ofNullable(getPrintService()).orElseThrow(PrinterNotFoundException::new);
        DocPrintJob job = ps.createPrintJob();
        // The listener registers itself on the job in its constructor, before print() is called,
        // so the job's events reach it; waitForDone then blocks this thread until a terminal event
        // arrives.
        PrintJobEventListener printJobWatcher = new PrintJobEventListener(job);

        job.print(doc, null);
        printJobWatcher.waitForDone();
        log.info("Print job finished");
    }

    private PDFPageable getPdfPageable(PDDocument pdf, PrintFileSetup printFileSetup) {
        // The false argument turns off the page border; DPI comes from the setup, which is 300 for
        // both constants.
        PDFPageable pageable = new PDFPageable(pdf, printFileSetup.getOrientation(), false, printFileSetup.getDPI());
        pageable.setRenderingHints(new RenderingHints(printFileSetup.getRenderingHints()));
        pageable.setSubsamplingAllowed(false);

        return pageable;
    }

    private PrintService getPrintService() {
        log.info("Looking for print service {}.", printSettings.getPrinterName());

        // Matching ignores case, so a configured "office printer" finds a service named "Office
        // Printer"; the first match wins, and with no match the system default is used, which may
        // be null.
        return Arrays.stream(lookupPrintServices())
                .filter(printService -> printService.getName().equalsIgnoreCase(printSettings.getPrinterName()))
                .findFirst()
                .orElseGet(this::getDefaultPrintService);
    }

    private PrintService getDefaultPrintService() {
        log.info("Looking for default print service.");
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    private Optional<String> checkEmptyString(String key, Dictionary<String, Object> configuration) {
        // A missing key yields "" here, so absence and an empty value both give Optional.empty();
        // any other value is passed on as its toString().
        String value = Optional.ofNullable(configuration.get(key))
                .map(Object::toString)
                .orElse("");
        return value.equals("") ? Optional.empty() : Optional.of(value);
    }

    /*-
     *   Looks up the print services with the context class loader set to 'null',
     *   restoring the previous context class loader afterwards.
     */
    private PrintService[] lookupPrintServices() {
        // Saved before the change so the finally block can put it back even if the lookup throws.
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(null);
            PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
            log.debug("Number of discovered print services: " + printServices.length);
            return printServices;
        } finally {
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }

}

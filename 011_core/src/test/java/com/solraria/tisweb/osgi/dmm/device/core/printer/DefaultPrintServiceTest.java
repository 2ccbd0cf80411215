/*
 * Checks how DefaultPrintService, configured with a printer name and a paper size, sends a PDF
 * receipt through javax.print. A lookup provider registered once for the class offers two
 * recording printers and names one of them as the default. Because those printers are static, each
 * test first empties their job lists. Each test builds the service through printService, prints a
 * two-page PDF and compares the page counts recorded per job: one job of 2 on A4, two jobs of 1 on
 * thermal paper. The recorder casts the Doc's print data to Pageable, so the service must hand
 * over a Pageable document.
 */
package com.solraria.tisweb.osgi.dmm.device.core.printer;

import com.solraria.tisweb.osgi.dmm.device.core.Configs;

import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Receipt printing through javax.print; the printers are recording stand-ins registered with
 * PrintServiceLookup ("Office", and "Fallback" as the default printer).
 */
class DefaultPrintServiceTest {

    /**
     * Static so that the lookup provider and every test share the same instances; their job lists
     * outlive a single test, which is why clear() empties them.
     */
    private static final RecordingPrinter OFFICE = new RecordingPrinter("Office");
    private static final RecordingPrinter FALLBACK = new RecordingPrinter("Fallback");

    /**
     * Runs once for the class; after this, lookups made by the service under test see Office and
     * Fallback for any flavor or attribute set.
     */
    @BeforeAll
    static void registerPrinters() {
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            @Override
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                // Flavor and attributes are ignored, so every lookup lists both printers, Office
                // first.
                return new PrintService[]{OFFICE, FALLBACK};
            }

            @Override
            public PrintService[] getPrintServices() {
                return getPrintServices(null, null);
            }

            @Override
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                // No multi-document services are offered.
                return new MultiDocPrintService[0];
            }

            @Override
            public PrintService getDefaultPrintService() {
                // The fallback test relies on this answer, but the platform may report a different
                // default, so that test checks it with an assumption first.
                return FALLBACK;
            }
        });
    }

    @BeforeEach
    void clear() {
        // Jobs recorded by an earlier test would otherwise shift the expected lists.
        OFFICE.jobs.clear();
        FALLBACK.jobs.clear();
    }

    /**
     * Builds two blank pages in memory and saves them to bytes, which is the form printReceipt
     * takes; two pages are needed to tell one job of 2 from two jobs of 1.
     */
    private static byte[] twoPagePdf() throws Exception {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            pdf.addPage(new PDPage());
            pdf.addPage(new PDPage());
            pdf.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Config keys pPrinterName and pPaperSize drive the service, and init runs before any print,
     * as every test here does.
     */
    private static DefaultPrintService printService(String printer, String paperSize) throws Exception {
        DefaultPrintService service = new DefaultPrintService(Configs.with("pPrinterName", printer, "pPaperSize", paperSize));
        service.init();
        return service;
    }

    @Test
    void a4ReceiptIsOneJobOnTheConfiguredPrinter() throws Exception {
        // The lower-case "office" must still select the printer named "Office", so the name is
        // expected to match ignoring case.
        DefaultPrintService service = printService("office", "A4");

        service.printReceipt(twoPagePdf());

        // List.of(2) is a single job holding both pages; the empty Fallback list shows nothing
        // also went to the default printer.
        assertEquals(List.of(2), OFFICE.jobs);
        assertEquals(List.of(), FALLBACK.jobs);
    }

    @Test
    void thermalPaperPrintsEachPageAsItsOwnJob() throws Exception {
        // "8cm" is expected to split the receipt into one job per page, giving [1, 1].
        printService("Office", "8cm").printReceipt(twoPagePdf());

        assertEquals(List.of(1, 1), OFFICE.jobs);
    }

    @Test
    void printerNotFoundFallsBackToTheDefaultPrinter() throws Exception {
        // a machine with a real default printer (e.g. CUPS) would print there: not here
        assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == FALLBACK);

        // No printer is named "Nowhere", so the whole two-page job is expected on the default
        // printer.
        printService("Nowhere", "A4").printReceipt(twoPagePdf());

        assertEquals(List.of(2), FALLBACK.jobs);
    }

    @Test
    void unknownPaperSizeMeansA4() throws Exception {
        // "Letter" is not recognised and gives A4; "8CM" in upper case still gives THERMAL,
        // matching the lower-case "8cm" used above.
        assertEquals(PrintFileSetup.A4, printService("Office", "Letter").getPrintSettings().getPrintFileSetup());
        assertEquals(PrintFileSetup.THERMAL, printService("Office", "8CM").getPrintSettings().getPrintFileSetup());
    }

    /** A printer that records the page count of each job and reports the job done at once. */
    private static final class RecordingPrinter implements PrintService {
        private final String name;
        /**
         * The page count of each print call, in call order.
         */
        private final List<Integer> jobs = new ArrayList<>();

        RecordingPrinter(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DocPrintJob createPrintJob() {
            // A new listener list is made for each job, so listeners never carry over between
            // jobs.
            List<PrintJobListener> listeners = new ArrayList<>();
            return new DocPrintJob() {
                @Override
                public PrintService getPrintService() {
                    return RecordingPrinter.this;
                }

                @Override
                public PrintJobAttributeSet getAttributes() {
                    return new HashPrintJobAttributeSet();
                }

                @Override
                public void addPrintJobListener(PrintJobListener listener) {
                    listeners.add(listener);
                }

                @Override
                public void removePrintJobListener(PrintJobListener listener) {
                    listeners.remove(listener);
                }

                @Override
                public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
                }

                @Override
                public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
                }

                @Override
                public void print(Doc doc, PrintRequestAttributeSet attributes) {
                    try {
                        // getPrintData declares IOException, so it is wrapped in an unchecked
                        // exception to fit print's signature.
                        jobs.add(((Pageable) doc.getPrintData()).getNumberOfPages());
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    // Completion is fired synchronously, so a caller waiting for printJobCompleted
                    // is notified before print returns.
                    listeners.forEach(l -> l.printJobCompleted(new PrintJobEvent(this, PrintJobEvent.JOB_COMPLETE)));
                }
            };
        }

        @Override
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        /**
         * This and the other attribute queries below answer null, false or empty, so the printer
         * reports no attributes.
         */
        @Override
        public PrintServiceAttributeSet getAttributes() {
            return null;
        }

        @Override
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return null;
        }

        @Override
        public DocFlavor[] getSupportedDocFlavors() {
            return new DocFlavor[]{DocFlavor.SERVICE_FORMATTED.PAGEABLE};
        }

        /**
         * Any flavor is accepted here, even though getSupportedDocFlavors lists only PAGEABLE.
         */
        @Override
        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return true;
        }

        @Override
        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[0];
        }

        @Override
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return false;
        }

        @Override
        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        @Override
        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
            return false;
        }

        @Override
        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }
}

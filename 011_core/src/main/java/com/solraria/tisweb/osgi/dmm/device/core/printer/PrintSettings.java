/*
 * Mutable pair of the printer name to look up and the paper setup to use; DefaultPrintService
 * builds it and reads it for each print job.
 */
package com.solraria.tisweb.osgi.dmm.device.core.printer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
class PrintSettings {
    private String printerName;
    private PrintFileSetup printFileSetup;
}

/*
 * Queries Windows for a service's state by running cmd /c with sc query piped through find. It
 * collects every output line and hands them to DataParser, which extracts the state values.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.scheduler;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.DataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServiceStatus {

    private static final String CMD = "cmd";
    private static final String TERMINATE_AFTER = "/c";
    private static final String SC_QUERY = "sc query \"%s\" | find \"STATE\"";

    private final DataParser dataParser;

    List<String> getProcesses(String serviceName) throws IOException {
        Process process = new ProcessBuilder(CMD, TERMINATE_AFTER,
                String.format(SC_QUERY, serviceName)).redirectErrorStream(true).start();
        List<String> processesOutput = new ArrayList<>();
        try (BufferedReader processOutputReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
            String readLine;
            // The loop ends only at end of stream, which comes once the piped command stops
            // writing.
            while (Objects.nonNull(readLine = processOutputReader.readLine())) {
                processesOutput.add(readLine);
            }
        }
        return dataParser.parseServiceStatus(processesOutput);
    }

    public ServiceStatus(DataParser dataParser) {
        this.dataParser = dataParser;
    }
}

/*
 * Loads classpath resources as text, streams or byte arrays, and writes byte arrays to disk as
 * text. getFile and readBytesFromFile both reach the resource through getFileAsStream, which finds
 * it with the owner class's class loader.
 */
package com.solraria.tisweb.dmm.dtco.parser.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@UtilityClass
public class FileLoader {

    public static String getFile(String filename, Class owner) {
        try {
            // Decodes with the platform default charset, and rethrows read failures as unchecked
            // exceptions.
            return new String(readBytesFromFile(filename, owner));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static InputStream getFileAsStream(String filename, Class owner) {
        // The class loader reads filename as a path from the classpath root, not relative to
        // owner's package.
        return owner.getClassLoader().getResourceAsStream(filename);
    }

    public static byte[] readBytesFromFile(String filename, Class owner) throws IOException {
        try (
                InputStream inputStream = getFileAsStream(filename, owner);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream()
        ) {
            int bytesRead;
            byte[] buffer = new byte[8192];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        }
    }

    public static void saveToFile(byte[] bytes, String filename) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(filename)) {
            // Writes the encoded text of the hex string rather than the raw bytes.
            stream.write(ByteUtil.bytesToHexString(bytes, " ").getBytes());
        }
    }
}

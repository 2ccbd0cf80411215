package com.solraria.tisweb.osgi.dmm.device.api.printer;

import java.util.Arrays;

/**
 * A Report file data.
 */
public class ReportFileData {

    /**
     * Content bytes.
     */
    private byte[] content;

    /**
     * Content-Type.
     */
    private String contentType;

    /**
     * Creates a Report file data builder.
     *
     * @return the report file data builder
     */
    public static ReportFileData.ReportFileDataBuilder builder() {
        // Every call returns a fresh builder, so builders are never shared between callers.
        return new ReportFileData.ReportFileDataBuilder();
    }

    /**
     * Instantiates a new Report file data.
     */
    public ReportFileData() {
    }

    /**
     * Instantiates a new Report file data.
     *
     * @param content     the content
     * @param contentType the content-type
     */
    public ReportFileData(final byte[] content, final String contentType) {
        // The array is stored as given, not copied, so later changes by the caller to the same
        // array show up in this object.
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public byte[] getContent() {
        // Returns the stored array itself; writing to it changes this object's content.
        return content;
    }

    /**
     * Gets content-type.
     *
     * @return the content-type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets content.
     *
     * @param content the content
     */
    public void setContent(final byte[] content) {
        this.content = content;
    }

    /**
     * Sets content-type.
     *
     * @param contentType the content-type
     */
    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    /**
     * A Report file data builder.
     */
    public static class ReportFileDataBuilder {
        /**
         * Content bytes.
         */
        private byte[] content;

        /**
         * Content-type.
         */
        private String contentType;

        /**
         * Instantiates a new Report file data builder.
         */
        ReportFileDataBuilder() {
        }

        /**
         * Sets content.
         *
         * @param content the content
         * @return ReportFileDataBuilder
         */
        public ReportFileData.ReportFileDataBuilder content(final byte[] content) {
            // Nothing is checked here; null content or content-type passes through to build
            // unchanged.
            this.content = content;
            return this;
        }

        /**
         * Sets content-type.
         *
         * @param contentType the content-type
         * @return ReportFileDataBuilder
         */
        public ReportFileData.ReportFileDataBuilder contentType(final String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Build report file data object.
         *
         * @return the report file data object
         */
        public ReportFileData build() {
            // Each call builds a new object, but all objects built from one builder share the same
            // content array reference.
            return new ReportFileData(this.content, this.contentType);
        }

        @Override
        public String toString() {
            // Arrays.toString prints every byte as a decimal number, so a large report gives a
            // very long string; a null content prints "null" rather than throwing.
            return "ReportFileData.ReportFileDataBuilder(content=" + Arrays.toString(this.content) + ", contentType=" + this.contentType + ")";
        }
    }
}

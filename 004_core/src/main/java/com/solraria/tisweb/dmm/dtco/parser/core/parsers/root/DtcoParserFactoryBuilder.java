/*
 * Starts from the default factory and, when asked, wraps it in a signature-verifying factory;
 * build returns whatever factory is current.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;

public class DtcoParserFactoryBuilder {

    private DtcoDataParserFactory factory;

    public DtcoParserFactoryBuilder() {
        this.factory = new DefaultDtcoDataParserFactory();
    }

    public DtcoParserFactoryBuilder withSignatureVerification() {
        // Each call adds one more wrapping layer.
        this.factory = new SignatureVerifyingDtcoDataParserFactory( this.factory );
        return this;
    }

    public DtcoDataParserFactory build() {
        return this.factory;
    }

}

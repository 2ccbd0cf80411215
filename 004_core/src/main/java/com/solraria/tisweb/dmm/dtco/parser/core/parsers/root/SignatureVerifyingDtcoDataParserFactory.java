/*
 * Decorates another factory: each parser it creates runs the wrapped factory's parser first and
 * then checks certificates and signatures. It uses a DefaultSecurityService built from
 * KeyStore.getInstance().
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.core.security.DefaultSecurityService;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyStore;

class SignatureVerifyingDtcoDataParserFactory implements DtcoDataParserFactory {

    public DtcoDataParserFactory parserFactory;
    public DefaultSecurityService securityService;

    public SignatureVerifyingDtcoDataParserFactory( DtcoDataParserFactory parserFactory ) {
        // Built once per factory and shared by every parser this factory creates.
        this.securityService =
            new DefaultSecurityService( KeyStore.getInstance() );
        this.parserFactory = parserFactory;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public <D extends DtcoData> DtcoDataParser<D> createFor(
        Class<D> dtcoDataClass ) {

        // The wrapped factory must return parsers that also implement DelegableDtcoDataParser, as
        // DefaultDtcoDataParser does; otherwise this throws ClassCastException.
        var delegateParser = (DelegableDtcoDataParser<D>)this.parserFactory.createFor( dtcoDataClass );

        return new SignatureVerifyingDtcoDataParser<>( delegateParser, securityService );
    }
}

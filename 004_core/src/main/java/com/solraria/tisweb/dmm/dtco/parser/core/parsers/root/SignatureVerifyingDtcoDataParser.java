package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataFile;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignableSignatures;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignatureAwareParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.security.AuthenticationPath;
import com.solraria.tisweb.dmm.dtco.parser.core.security.DefaultSecurityService;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.VerificationException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * A {@link DtcoDataParser} implementation
 * that verifies the signature of {@link DtcoData} objects.
 * The enhancement includes retrieval of authentication related data out of the
 * {@link DtcoData} object.
 * The authentication data is used to verify the equipments certificate and the
 * subsequent signatures of the raw data within the data objects, that has been parsed.
 *
 * Note that {@link Signature}s are parsed by the parsing process directly, however, this implementation
 * performs the end-to-end authentication.
 * This means that there we have a list of signatures and related raw data when parsing the data.
 * The parsing process does not verify these.
 * This is what this implementation does.
 *
 */
@Slf4j
class SignatureVerifyingDtcoDataParser<D extends DtcoData>
    implements DtcoDataParser<D>, DelegableDtcoDataParser {

    /**
     * The inner parser must record signatures in the shared context, since verification reads them
     * back from that same context after parsing.
     */
    private DelegableDtcoDataParser<D> parser;
    private DefaultSecurityService securityService;

    public SignatureVerifyingDtcoDataParser( DelegableDtcoDataParser<D> parser,
        DefaultSecurityService securityService ) {
        this.parser = parser;
        this.securityService = securityService;
    }

    /**
     * When the cryptographic data could be found in order to validate the equipment certificate
     * i.e. using the underlying data file format like Signature G1S and Certificate G1B,
     * the signatures of the file are verified. Parsed signatures are using a {@link Signable}
     * to get access to the raw data.
     *
     * @param signatures The found signatures and raw data pairs
     * @param pubKey     The public key to be used for the signature verification
     */
    private void verifySignatures( List<SignableSignatures> signatures, KeyAlgorithmRelation pubKey ) {
        // Each signable gets its own verified flag; one failing signature does not stop the others
        // from being checked.
        for ( SignableSignatures signableSignatures : signatures ) {
            signableSignatures.getSignable().setSignatureVerified(
                securityService.isSignatureValid( signableSignatures.getSignatures(), pubKey ) );
        }
    }

    @Override
    public D parse( InputStream is ) throws DtcoException {
        return parse( is, new DefaultParserContext() );
    }

    @Override
    public D parse( InputStream is, ParserContext context ) throws DtcoException {
        D data = parser.parse( is, context );

        // Read after the inner parse, because the signatures are collected into the context during
        // parsing.
        Map<DtcoDataFile, List<SignableSignatures>> signatures
            = new SignatureAwareParserContext( context ).getSignatures();

        data.getDataFiles().forEach( app -> {
            List<AuthenticationPath> authenticationPaths =
                securityService.retrieveCertificationData( app );

            // No certification data leaves the file marked with invalid certificates rather than
            // failing the parse.
            if ( !authenticationPaths.isEmpty() ) {
                // More than one authentication path aborts the whole parse with an unchecked
                // exception that is not wrapped in DtcoException.
                if ( authenticationPaths.size() > 1 ) {
                    throw new IllegalArgumentException(
                        "Vehicle Unit Generation2: Multiple key relation to multiple signatures is "
                            + "not supported." );
                }

                AuthenticationPath certificatesWrapper = authenticationPaths.get( 0 );

                try {
                    // Signatures are checked only after the equipment certificate verifies; a
                    // certificate failure skips them and leaves their flags unset.
                    securityService
                        .verifyCertificate( certificatesWrapper.getEquipmentCertificateContent() );

                    setDtcoDataFileCertificateData( app, certificatesWrapper, signatures );

                    // Set only once both the certificate check and the signature pass have
                    // completed without throwing.
                    app.setCertificatesValid( true );
                } catch ( VerificationException e ) {
                    log.error( "Certificate is not valid: {}", certificatesWrapper.getEquipmentCertificateContent() );
                    app.setCertificatesValid( false );
                }
            } else {
                app.setCertificatesValid( false );
            }
        } );

        return data;
    }


    /**
     * Sets the extracted crypto related data to the
     * {@link DtcoDataFile} to provide it to the user.
     * Furthermore signatures are verified
     */
    private void setDtcoDataFileCertificateData( DtcoDataFile dataFile, AuthenticationPath authenticationPath,
        Map<DtcoDataFile, List<SignableSignatures>> signatures) {
        // A data file with no recorded signatures gets an empty list, so there is nothing to verify.
        verifySignatures( signatures.getOrDefault( dataFile, Collections.emptyList() ),
            authenticationPath.getKeyAlgorithmRelation() );
        // An absent end of validity is stored as null.
        dataFile.setEquipmentCertificateEndOfValidity( authenticationPath.getEquipmentCertificateContent()
                .getContent().getCertificateEndOfValidity().orElse(null) );
        dataFile.setAuthorityCertificateEndOfValidity( authenticationPath.getAuthorityCertificateContent()
                .getContent().getCertificateEndOfValidity().orElse(null) );
    }
}

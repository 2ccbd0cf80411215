/*
 * Turns raw identification data read from a card into an update record and passes it to the
 * registration service, which sends the record and signals success or failure. A ParseException
 * from parsing is not caught here and reaches the caller.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardDataReader;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.companycard.model.CardIdentificationFile;
import com.solraria.tisweb.osgi.rtm.companycard.model.UpdatableCompanyCardDto;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCompanyCardDataReader implements CompanyCardDataReader {

    private static final Logger log = LoggerFactory.getLogger(DefaultCompanyCardDataReader.class);
    private static final long MAX_UNSIGNED_INTEGER = 0xFFFFFFFFL;
    private final CompanyCardRegistrationService companyCardService;

    public DefaultCompanyCardDataReader(CompanyCardRegistrationService companyCardService) {
        this.companyCardService = companyCardService;
    }

    @Override
    public void updateNewCompanyCardData(byte[] dataFromCard, String extendedSerialNumber) throws ParseException {
        CardIdentificationFile identificationFile = CardIdentificationFile.parseIdentificationFile(dataFromCard);
        log.warn(identificationFile.toString());
        // The expiry field is read as unsigned epoch seconds and shifted back one hour; for
        // example, an int of -2147483648 becomes 2147483648 seconds before the hour is subtracted.
        Date expiryDate = new Date(Instant.ofEpochSecond(toLongWithoutSign(identificationFile.getCardExpiryDate())).toEpochMilli() - TimeUnit.HOURS.toMillis(1));
        // Integer.toHexString writes the member state in lowercase hex without padding, so 26
        // becomes "1a" and 5 becomes "5".
        UpdatableCompanyCardDto companyCard = UpdatableCompanyCardDto
                .builder()
                .companyCardNumber(identificationFile.getCardNumber())
                .companyCardSerialNumber(extendedSerialNumber)
                .expiryDate(expiryDate)
                .memberStateCode(Integer.toHexString(identificationFile.getCardIssuingMemberState()))
                .build();
        companyCardService.updateCompanyCard(companyCard);
    }

    private static long toLongWithoutSign(int i) {
        // Masking with 0xFFFFFFFF keeps the low 32 bits and drops the sign extension, so -1 maps
        // to 4294967295.
        return i & MAX_UNSIGNED_INTEGER;
    }
}

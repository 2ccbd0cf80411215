/*
 * Sends an updated company card record to the company card URL with a JSON PUT and reports the
 * outcome as a diode event keyed by the card's extended serial number. A missing response, which
 * the log puts down to connectivity, service or authentication trouble, gives a failure event. Any
 * status other than 200 also gives a failure event, and only a 200 gives a success event. Each
 * call that returns normally therefore emits exactly one of the two events.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardEventEmitter;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.companycard.model.UpdatableCompanyCardDto;

import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCompanyCardRegistrationService implements CompanyCardRegistrationService {

    private static final Logger log = LoggerFactory.getLogger(DefaultCompanyCardRegistrationService.class);
    private final DefaultCompanyCardConfigService configService;
    private final MessageConsumerService messageConsumerService;
    private final CompanyCardEventEmitter emitter;

    public DefaultCompanyCardRegistrationService(DefaultCompanyCardConfigService configService,
                                                 MessageConsumerService messageConsumerService,
                                                 CompanyCardEventEmitter emitter) {
        this.configService = configService;
        this.messageConsumerService = messageConsumerService;
        this.emitter = emitter;
    }

    @Override
    public void updateCompanyCard(UpdatableCompanyCardDto companyCard) {
        log.info("Adding new authorized Company Card: {} to database.", companyCard.getCompanyCardSerialNumber());
        Optional<Response> response = messageConsumerService.makeJsonPutRequest(configService.getCompanyCardUrl(), companyCard);
        if (!response.isPresent()) {
            log.warn(
                "Did not received company card since." +
                " The Internet connection is not available," +
                " RTM-Company-Card Service is offline or the application is not authenticated.");
            emitter.emitDiodeForRegistrationFailure(companyCard.getCompanyCardSerialNumber());
        } else if (isNotOk(response.get())) {
            logRequestFailure(response.get());
            emitter.emitDiodeForRegistrationFailure(companyCard.getCompanyCardSerialNumber());
        } else {
            log.info("Card was registered successfully.");
            emitter.emitDiodeForRegistrationSuccess(companyCard.getCompanyCardSerialNumber());
        }
    }

    private boolean isNotOk(Response response) {
        return response.getStatus() != Response.Status.OK.getStatusCode();
    }

    private void logRequestFailure(Response response) {
        // Response.Status.fromStatusCode returns null for codes the enum does not list, such as
        // 299, and the log then shows the number with an empty reason.
        Response.Status status = Response.Status.fromStatusCode(response.getStatus());
        log.warn("Failed to register new company card. Status is {} {}.", response.getStatus(),
            status == null ? "" : status.getReasonPhrase());
    }
}

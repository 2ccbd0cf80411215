/*
 * Sends the final RDAG command for an authentication task as a JSON PUT to the configured RDAG
 * URI. The command is built from a DTAD that the caller has already received. If the call gives no
 * response, or any status other than 200, an AuthenticationException is thrown that carries the
 * company card number. On success nothing is returned.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.CommandRDAGFactory;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandRDAG;

import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling RDAG response.
 */
public class RDAGService {

    private static final Logger log = LoggerFactory.getLogger(RDAGService.class);

    private final MessageConsumerService service;
    private final ConfigService configService;

    public RDAGService(MessageConsumerService service, ConfigService configService) {
        this.service = service;
        this.configService = configService;
    }

    public void accept(CommandDTAD dtad, AuthenticationTask authTask) throws AuthenticationException {

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], Finishing authentication process.",
            authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());
        // The task's account id is passed on its own, in addition to the task, so the factory
        // takes it from this argument.
        CommandRDAG cmd = CommandRDAGFactory.buildCommandRDAG(dtad, authTask, authTask.getAccountId());
        Optional<Response> response = service.makeJsonPutRequest(configService.getRdagUri(), cmd);
        // An empty Optional means no response came back at all, which is reported with the
        // connection message instead of a status code.
        if (!response.isPresent()) {
            throw new AuthenticationException(
                AuthenticationMessage.RDAG_NOT_AVAILABLE_DUE_TO_CONNECTION.withParams(authTask.getCompanyCardNumber()));
        }

        int httpStatus = response.get().getStatus();
        // Only exactly 200 counts as success, so a 201 or 204 also throws. The status code is put
        // into the message.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            throw new AuthenticationException(
                AuthenticationMessage.RDAG_NOT_AVAILABLE.withParams(httpStatus, authTask.getCompanyCardNumber()));
        }
    }
}

/*
 * Reports the current RTM service IDs and the client version to the health-check server with a
 * JSON PUT. updateClientStatus reads the stored service IDs, stops early when there are none,
 * sends one update request to the configured endpoint and then only logs the outcome. A missing
 * response or a non-200 status is handled by logging a warning, and the method returns nothing
 * either way. Service IDs must be stored before this call for any request to be sent.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceUpdateDto;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultHealthCheckConfigService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultServiceIdsService;
import com.solraria.tisweb.osgi.rtm.healthcheck.util.ClientVersionService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUpdateHandler {
    private static final Logger log = LoggerFactory.getLogger(ServiceUpdateHandler.class);

    private final DefaultHealthCheckConfigService configService;
    private final MessageConsumerService service;
    private final ClientVersionService clientVersionService;
    private final DefaultServiceIdsService defaultServiceIdsService;

    /**
     * Creates ServiceUpdate entity from all the known service IDs and the client version.
     * Then sends the ServiceUpdate to the server in order to update the status of the RTM services.
     */
    public void updateClientStatus() {
        // An empty list means no IDs have been stored yet, so nothing is sent.
        List<ServiceIds> serviceIds = defaultServiceIdsService.getServiceIds();
        if(serviceIds.isEmpty()){
            log.warn("ServiceIds has not been initialized yet. Cannot update client status.");
            return;
        }
        log.info("Updating RTM services with serviceIds");
        // Logs each record's service and account ID, then keeps only the auth service IDs; account
        // IDs are not sent. Example: records (7, account 1) and (9, account 2) give ids [7, 9].
        List<Integer> ids = serviceIds.stream()
                .peek(serviceId -> log.info("ServiceId: {}, accountId: {}",serviceId.getAuthServiceId(), serviceId.getAccountId()))
                .map(ServiceIds::getAuthServiceId)
                .collect(Collectors.toList());
        ServiceUpdateDto serviceUpdateDto = new ServiceUpdateDto(ids, clientVersionService.getClientVersion());
        Optional<Response> optionalResponse = service.makeJsonPutRequest(configService.getUpdateServicesEndpointUrl(),serviceUpdateDto);

        // An empty Optional is read as no connectivity, server offline or no authentication; the
        // method returns without retrying.
        if(!optionalResponse.isPresent()){
            log.warn("The Internet connection is not available, RTM-Health-Check Service is offline or the application is not authenticated.");
            return;
        }
        if(httpStatusCodeIsOk(optionalResponse.get())){
            log.info("Status of RTM services updated properly. Status code is 200.");
        }else{
            log.warn("Status of RTM services not updated properly. Status code is {}", optionalResponse.get().getStatus());
        }
    }

    /**
     * Only exactly 200 counts as success; any other 2xx code, such as 204, is logged as a failure.
     */
    private boolean httpStatusCodeIsOk(Response response){
        return response.getStatus() == Response.Status.OK.getStatusCode();
    }

    public ServiceUpdateHandler(final DefaultHealthCheckConfigService configService,
                                final MessageConsumerService service,
                                final ClientVersionService clientVersionService,
                                final DefaultServiceIdsService defaultServiceIdsService) {
        this.configService = configService;
        this.service = service;
        this.clientVersionService = clientVersionService;
        this.defaultServiceIdsService = defaultServiceIdsService;
    }

}

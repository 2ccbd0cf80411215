/*
 * Adapts a Vert.x RoutingContext to the RequestDescriptor view that endpoint handlers read. It
 * exposes request parameters, headers and the body, either as text or mapped from a JSON object
 * onto a given class.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.wrapper;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.fasterxml.jackson.databind.DeserializationFeature;

import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;
import io.vertx.core.json.jackson.DatabindCodec;
import io.vertx.ext.web.RoutingContext;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
class RequestContentWrapper implements RequestHandler.RequestDescriptor {

    static {
        // Runs once when the class loads and changes the shared Vert.x Jackson mapper, so every
        // user of that mapper, not only getBodyAs, ignores JSON fields the target class lacks.
        DatabindCodec.mapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private final RoutingContext routingContext;

    @Override
    public String getParam(final String name, final String defaultValue) {
        String param = getParam(name);
        // Only null counts as missing: with name page and default 1, an absent parameter logs a
        // warning and yields 1, while page= yields the empty string.
        if (param == null) {
            log.warn("Missing {} parameter. Returning a default value: {}", name, defaultValue);
            return defaultValue;
        }

        return param;
    }

    @Override
    public String getParam(final String name) {
        return getRequest().getParam(name);
    }

    @Override
    public String getHeaderParam(final String name) {
        return getRequest().getHeader(name);
    }

    @Override
    public Optional<String> getBodyAsString() {
        final String bodyAsString = routingContext.body().asString();
        if (bodyAsString == null) {
            log.warn("Requested body data but it does not exist");
            return Optional.empty();
        } else {
            return Optional.of(bodyAsString);
        }
    }

    @Override
    public <T> Optional<T> getBodyAs(Class<T> param) {
        final JsonObject bodyAsJson = routingContext.body().asJsonObject();
        if (bodyAsJson != null) {
            // Maps the decoded JSON object onto the target class through its key/value map;
            // ofNullable covers a conversion that yields null.
            final T result = DatabindCodec.mapper().convertValue(bodyAsJson.getMap(), param);
            return Optional.ofNullable(result);
        } else {
            return Optional.empty();
        }
    }

    private HttpServerRequest getRequest() {
        return routingContext.request();
    }
}

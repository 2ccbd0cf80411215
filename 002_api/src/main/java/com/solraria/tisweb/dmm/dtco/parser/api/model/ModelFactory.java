/*
 * Resolves model classes by name and streams the present property values of a bean, unwrapping
 * Optional values so callers get plain objects and never empty entries.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.beanutils.PropertyUtils;

public interface ModelFactory {

    Class getForName(String name) throws DtcoException;

    /**
     * Only fields declared on beanType itself are visited; inherited fields are skipped.
     */
    default <T> Stream<Object> getFieldValues(Class<T> beanType, T bean) {
        return Stream.of(beanType.getDeclaredFields())
                .map(field -> {
                    // Values are read through the bean getter, so a getter returning Optional,
                    // such as LoadUnloadRecord.getTimeStamp, is unwrapped next.
                    try {
                        return PropertyUtils.getProperty(bean, field.getName());
                    } catch (Exception e) {
                        // Fields with no readable property become null and are then dropped by the
                        // filter.
                        return null;
                    }
                })
                .map(this::extractOptional)
                .filter(Objects::nonNull);
    }

    /**
     * An empty Optional becomes null, so it is filtered out like a missing value.
     */
    default Object extractOptional(Object value ) {
        if (value instanceof Optional<?>) {
            return ((Optional<?>)value).orElse(null);
        }
        return value;
    }
}

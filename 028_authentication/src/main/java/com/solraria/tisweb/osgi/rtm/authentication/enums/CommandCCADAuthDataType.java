/*
 * Auth data types for CCAD commands, each tied to a short value of 1, 2 or 4; find reverses the
 * mapping.
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthDataTypeNotExistsException;

import java.util.stream.Stream;

public enum CommandCCADAuthDataType {
    ATR((short) 1),
    APDU((short) 2),
    REMOTE_DOWNLOAD((short) 4);

    private short value;

    /**
     * Linear scan of values(); a value with no constant, e.g. 3, throws
     * AuthDataTypeNotExistsException instead of returning null.
     */
    public static CommandCCADAuthDataType find(short value) throws AuthDataTypeNotExistsException {
        return Stream.of(CommandCCADAuthDataType.values())
                .filter(v -> v.getValue() == value)
                .findFirst()
                .orElseThrow(AuthDataTypeNotExistsException::new);
    }

    CommandCCADAuthDataType(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }
}

/*
 * Auth data types for DTAD commands, each tied to a short value of 1, 2, 3 or 5; find maps a value
 * back to its constant.
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthDataTypeNotExistsException;

import java.util.stream.Stream;

public enum CommandDTADAuthDataType {

    APDU((short) 1),
    AUTH_SUCCESS((short) 2),
    AUTH_FAILURE((short) 3),
    RDAG((short) 5);

    private short value;

    /**
     * Scans values() in declaration order; unknown values such as 0 or 4 (valid for CCAD but not
     * here) throw AuthDataTypeNotExistsException rather than yielding null.
     */
    public static CommandDTADAuthDataType find(short value) throws AuthDataTypeNotExistsException {
        return Stream.of(CommandDTADAuthDataType.values())
                     .filter(v -> v.getValue() == value)
                     .findFirst()
                     .orElseThrow(AuthDataTypeNotExistsException::new);
    }

    CommandDTADAuthDataType(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }
}

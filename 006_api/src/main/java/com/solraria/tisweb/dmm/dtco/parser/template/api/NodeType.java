package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Generated;
import lombok.Getter;

public enum NodeType {
    COMPOUND_ELEMENT("compoundElement"),
    PRIMITIVE_ELEMENT("primitiveElement"),
    ARRAY_ELEMENT("arrayElement"),
    CYCLE_ELEMENT("cycleElement"),
    FUNCTION_ELEMENT("function"),
    ELEMENTARY_FILE("ef"),
    DATA_FILE("df"),
    VOID_TEXT("#text"),
    VOID_COMMENT("#comment");

    private static Map<String, NodeType> enumMap = Collections.unmodifiableMap(Stream.of(NodeType.values())
            .collect(Collectors.toMap(NodeType::getKey, Function.identity()))
    );

    @Getter
    private String key;

    public static NodeType getByKey(String nodeName) {
        final NodeType nodeType = enumMap.get(nodeName);
        if (nodeType == null) throw new UnsupportedOperationException("Unknown node: " + nodeName);
        return nodeType;
    }

    @Generated
    NodeType(String key) {
        this.key = key;
    }
}

package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Generated;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@ToString
@EqualsAndHashCode(callSuper = true)
public class MasterFileNode extends BaseElement implements IdentifiedFile {

    List<Element> files;

    Set<String> parsedFiles;

     MasterFileNode(Node mfNode) throws XmlParsingException {
        super(mfNode);
        this.parsedFiles = new HashSet<>();
        NodeList nodes = mfNode.getChildNodes();
        this.files = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                getElement(node).ifPresent(topLevelNode -> files.add(topLevelNode));
            }
        }
    }

    private Optional<Element> getElement(Node node) throws XmlParsingException {
        try {
            switch (MasterFileChildNode.getByKey(node.getNodeName())) {
                case DATA_FILE:
                    return Optional.of(new DataFileNode(node));
                case ELEMENTARY_FILE:
                    return Optional.of(new ElementaryFileNode(node));
                default:
                    return Optional.empty();
            }
        } catch (XmlParsingException e) {
            throw new XmlParsingException(String.format("Could not construct TopLevelElementNode %s in MasterFile", node.getNodeName()), e);
        }
    }

    @Override
    public List<Element> getElements() {
        return files;
    }

    private Stream<Element> getExpandedElements() {
        return files.stream()
            .map(this::getElements)
            .flatMap(Collection::stream);
    }

    private List<Element> getElements(Element topLevelNode) {
        if (topLevelNode instanceof DataFileNode) {
            return topLevelNode.getElements();
        } else if (topLevelNode instanceof ElementaryFileNode) {
            return Collections.singletonList(topLevelNode);
        } else throw new IllegalArgumentException("Unsupported top level node type: " + topLevelNode.getClass().getSimpleName());
    }

    public List<FunctionElement> getFunctionElements() {
        return getExpandedElements()
            .filter(element -> element instanceof FunctionElement)
            .map(FunctionElement.class::cast)
            .collect(Collectors.toList());
    }

    @Override
    public List<String> getIdentifiers() {
        return files.stream()
            .filter(e -> (e instanceof IdentifiedFile))
            .map(IdentifiedFile.class::cast)
            .map(IdentifiedFile::getIdentifiers)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    private enum MasterFileChildNode {
        DATA_FILE("df"),
        ELEMENTARY_FILE("ef");

        @Getter
        private String key;

        static MasterFileChildNode getByKey(String key) {
            for (MasterFileChildNode element: MasterFileChildNode.values()) {
                if (element.getKey().equalsIgnoreCase(key)) return  element;
            }
            throw new IllegalArgumentException("Master File has not child for key:" + key);
        }

        @Generated
        MasterFileChildNode(String key) {
            this.key = key;
        }
    }
}

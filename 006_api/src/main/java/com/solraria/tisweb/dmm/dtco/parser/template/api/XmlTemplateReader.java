package com.solraria.tisweb.dmm.dtco.parser.template.api;

import com.solraria.tisweb.dmm.dtco.parser.template.api.edk.EdkFileStructure;
import com.solraria.tisweb.dmm.dtco.parser.template.api.edk.XmlReaderEdkFileStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.Generated;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlTemplateReader {
    private static final String DISABLE_ACCESS_EXTERNAL = "http://apache.org/xml/features/disallow-doctype-decl";


    public static MasterFileNode readMasterFile(String xmlTemplate) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(DISABLE_ACCESS_EXTERNAL, true);

            Document template = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(getInputStream(xmlTemplate));

            return new MasterFileNode(template.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlParsingException("Could not parse xml template", e);
        }
    }

    public static CompoundElement readCompoundElement(String xmlTemplate) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(DISABLE_ACCESS_EXTERNAL, true);

            Document template = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(getInputStream(xmlTemplate));

            return new CompoundElement(template.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlParsingException("Could not parse xml template for compound element", e);
        }
    }

    public static EdkFileStructure readEdkCompoundElement(String xmlTemplate) throws XmlParsingException {
        try {

            final XmlReaderEdkFileStructure xmlReaderEdkFileStructure = new XmlReaderEdkFileStructure(new EdkFileStructure());
            final InputStream xmlStream = new ByteArrayInputStream(xmlTemplate.getBytes());

            return (EdkFileStructure) xmlReaderEdkFileStructure.readCompoundElementXmlFile(xmlStream)
                    .orElseThrow(() -> new XmlParsingException("File Structure Data Generator is empty."));

        } catch (XmlParsingException e) {
            throw new XmlParsingException("Could not parse xml template for compound element", e);
        }
    }

    public static ArrayElement readArrayElement(String xmlTemplate) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(DISABLE_ACCESS_EXTERNAL, true);

            Document template = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(getInputStream(xmlTemplate));

            return new ArrayElement(template.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlParsingException("Could not parse xml template for compound element", e);
        }
    }

    public static PrimitiveElement readPrimitiveElement(String xmlTemplate) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(DISABLE_ACCESS_EXTERNAL, true);

            Document template = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(getInputStream(xmlTemplate));

            return new PrimitiveElement(template.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlParsingException("Could not parse xml template for primitive element", e);
        }
    }

    public static ElementaryFileNode readElementaryFileNode(String xmlTemplate) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(DISABLE_ACCESS_EXTERNAL, true);

            Document template = documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(getInputStream(xmlTemplate));

            return new ElementaryFileNode(template.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XmlParsingException("Could not parse xml template for primitive element", e);
        }
    }


    private static ByteArrayInputStream getInputStream(String xmlTemplate) {
        return new ByteArrayInputStream(xmlTemplate.getBytes(StandardCharsets.UTF_8));
    }

    static List<Element> readElements(Node node) throws XmlParsingException {
        List<Element> result = new ArrayList<>();

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (Node.ELEMENT_NODE == child.getNodeType()) {
                getElement(child).ifPresent(result::add);
            }
        }

        return result;
    }

    private static Optional<Element> getElement(Node child) throws XmlParsingException {
        NodeType nodeType = NodeType.getByKey(child.getNodeName());
        switch (nodeType) {
            case DATA_FILE:
                return Optional.of(new DataFileNode(child));
            case ELEMENTARY_FILE:
                return Optional.of(new ElementaryFileNode(child));
            case ARRAY_ELEMENT:
                return Optional.of(new ArrayElement(child));
            case COMPOUND_ELEMENT:
                return Optional.of(new CompoundElement(child));
            case CYCLE_ELEMENT:
                return Optional.of(new CycleElement(child));
            case FUNCTION_ELEMENT:
                return Optional.of(new FunctionElement(child));
            case PRIMITIVE_ELEMENT:
                return Optional.of(new PrimitiveElement(child));
            case VOID_COMMENT:
                return Optional.empty();
            case VOID_TEXT:
                return Optional.empty();
            default:
                throw new UnsupportedOperationException("Unsupported node type:" + nodeType);
        }
    }

    public static Element getElementByPath(String path, Element node) {
        return getElementByPath(path.split("\\."), node);
    }

    private static Element getElementByPath(String[] path, Element node) {
        String pathPart = path[0];
        if (node.getName().equalsIgnoreCase(pathPart)) {
            return getElementByPath(tail(path), node.getElements());
        } else {
            return null;
        }
    }

    private static Element getElementByPath(String[] path, List<Element> nodes) {
        String pathPart = path[0];
        for (Element node: nodes) {
            if (node.getName().equalsIgnoreCase(pathPart)) {
                if (path.length == 1) return node;
                if (node.getElements().isEmpty()) {
                    continue;
                } else {
                    return getElementByPath(tail(path), node.getElements());
                }
            }
        }
        return null;
    }

    private static String[] tail(String[] path) {
        return Arrays.copyOfRange(path, 1, path.length);
    }

    @Generated
    private XmlTemplateReader() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

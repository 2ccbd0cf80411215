package com.solraria.tisweb.dmm.dtco.parser.template.api.edk;

import com.solraria.tisweb.dmm.dtco.parser.template.api.NodeType;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Slf4j
@SuppressWarnings("PMD.TooManyMethods")
@RequiredArgsConstructor
public class XmlReaderEdkFileStructure {

    private final EdkFileStructure edkFileStructure;

    /**
     * Read and parse compound elements template from XML file
     *
     * @param xmlFileInput input stream
     * @return returns complex property described by XML xmlFileInput, throws and exception otherwise
     */
    @SuppressWarnings("PMD.LawOfDemeter")
    public Optional<Object> readCompoundElementXmlFile(final InputStream xmlFileInput) throws XmlParsingException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Any document with a DOCTYPE declaration is rejected, so templates cannot declare
            // DTDs or entities.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final Document template = documentBuilderFactory.newDocumentBuilder().parse(xmlFileInput);
            // The root element may be primitive or compound; everything below it is built
            // recursively.
            return parseProperty(template.getDocumentElement());

        } catch (final ParserConfigurationException e) {
            throw new XmlParsingException("Could not read compound element due to invalid template structure", e);
        } catch (final SAXException | IOException e) {
            throw new XmlParsingException("Could not read compound element", e);
        }
    }

    /**
     * Create model object instance specified by type parameter
     *
     * @param type model object class to be instantiated
     * @return an instance of model object defined by type parameter
     */
    @SuppressWarnings({ "PMD.LawOfDemeter", "PMD.PreserveStackTrace" })
    private Object getDtcoModelInstance(final String type) throws XmlParsingException {
        try {
            // Requires a public no-argument constructor on the named class.
            return edkFileStructure.getForName(type)
                .newInstance();
        } catch (final InstantiationException | IllegalAccessException e) {
            throw new XmlParsingException("Could not create instance for class: " + type, e);
        }
    }

    /**
     * Parse property. Determines the type of property definition, either PRIMITIVE_ELEMENT or COMPOUND_ELEMENT
     *
     * @param node template node
     * @return property
     */
    @SuppressWarnings({ "PMD.LawOfDemeter", "PMD.AvoidReassigningLoopVariables" })
    private Optional<Object> parseProperty(final Node node) throws XmlParsingException {
        final String nodeName = node.getNodeName();

        final Object result;
        // An unrecognised element name reaching this switch ends in UnsupportedOperationException
        // rather than XmlParsingException.
        switch (NodeType.getByKey(nodeName)) {
        case PRIMITIVE_ELEMENT:
            result = parsePrimitiveProperty(node.getAttributes());
            break;
        case COMPOUND_ELEMENT:
            // Compound elements must carry a "type" attribute naming the class to build; without
            // it this throws NullPointerException.
            result = parseCompoundProperty(node.getChildNodes(), node.getAttributes()
                .getNamedItem("type")
                .getNodeValue());
            break;
        default:
            throw new UnsupportedOperationException("Unknown node: " + nodeName);
        }

        return Optional.ofNullable(result);
    }

    /**
     * Parse compound property
     *
     * @param list child nodes of the compound element
     * @param className name of the class to be instantiated
     * @return compound property
     */
    @SuppressWarnings("PMD.LawOfDemeter")
    private Object parseCompoundProperty(final NodeList list, final String className) throws XmlParsingException {

        final Object result = getDtcoModelInstance(className);

        for (int n = 0; n < list.getLength(); n++) {
            Node child = list.item(n);
            // Text, whitespace and comment nodes between elements are skipped; only element
            // children become properties.
            if (Node.ELEMENT_NODE == child.getNodeType()) {
                // Every child element needs a "name" attribute giving the bean property to set on
                // the parent.
                final String nodeName = child.getAttributes()
                    .getNamedItem("name")
                    .getNodeValue();
                // A child that parses to null aborts the whole template instead of leaving the
                // property unset.
                final Object parsedProperty = parseProperty(child).orElseThrow(
                    () -> new XmlParsingException("Could not set property xml template for compound element"));

                setProperty(result, nodeName, parsedProperty);
            }
        }

        return result;
    }

    /**
     * Set property value in result object
     *
     * @param result object to be modified
     * @param nodeName property name
     * @param propertyValue value to be set
     * @throws XmlParsingException if property could not be set
     */
    private void setProperty(final Object result, final String nodeName, final Object propertyValue) throws XmlParsingException {
        try {
            // Sets the value through the bean setter for that name, so the target class needs a
            // matching writable property of a compatible type.
            PropertyUtils.setProperty(result, nodeName, propertyValue);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new XmlParsingException("Could not parse xml template for compound element", e);
        }
    }

    /**
     * Parse primitive property. Returns value
     *
     * @return primitive property
     */
    @SuppressWarnings("PMD.LawOfDemeter")
    private Object parsePrimitiveProperty(final NamedNodeMap map) {

        final EdkPrimitiveElement element = EdkPrimitiveElement.of(map);

        final Object parseResult;

        // Only "int" is accepted; Integer.valueOf throws NumberFormatException on non-numeric
        // text.
        switch (element.getType()) {
        case "int":
            parseResult = Integer.valueOf(element.getValue());
            break;
        default:
            throw new UnsupportedOperationException("Unsupported data type: " + element.getType());
        }

        return parseResult;
    }
}

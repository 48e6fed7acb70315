package connector.common;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to parse XML text and to compile XPath expressions.
 */
public class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Parses the XML text into a DOM document.
     */
    public static Document getDocument(String xml, boolean namespaceAware)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Compiles the XPath expression; namespaceContext, when not null, resolves its prefixes.
     */
    public static XPathExpression getXpathExpression(String expression, NamespaceContext namespaceContext)
            throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        if (namespaceContext != null) {
            xpath.setNamespaceContext(namespaceContext);
        }
        return xpath.compile(expression);
    }
}

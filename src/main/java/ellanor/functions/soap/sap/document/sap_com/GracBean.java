/*
 * Holds the child elements of a GRC structure and writes them as an Axiom element tree. Subclass
 * setters call put. toOMElement then walks the entries in order and recurses into nested beans.
 */
package ellanor.functions.soap.sap.document.sap_com;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * A structure of the GRC web services: its elements in the order they were set,
 * written as unqualified child elements.
 */
public abstract class GracBean {

    /**
     * The entries are ordered, so the children are written in put order.
     */
    private final List<Map.Entry<String, Object>> elements = new ArrayList<>();

    protected void put(String name, Object value) {
        // Entries named "item" accumulate as a list. Any other name replaces its old entry and
        // moves to the end: put A, put B, put A writes B then A.
        if (!"item".equals(name)) {
            elements.removeIf(element -> element.getKey().equals(name));
        }
        elements.add(new SimpleEntry<>(name, value));
    }

    OMElement toOMElement(OMFactory factory, String name, OMNamespace namespace) {
        OMElement element = factory.createOMElement(name, namespace);
        for (Map.Entry<String, Object> child : elements) {
            if (child.getValue() instanceof GracBean) {
                // A nested bean is written under its entry name with no namespace.
                element.addChild(((GracBean) child.getValue()).toOMElement(factory, child.getKey(), null));
            } else {
                OMElement leaf = factory.createOMElement(child.getKey(), null);
                // A null value still writes an empty element. A number such as 5 is written as
                // "5".
                leaf.setText(null == child.getValue() ? "" : child.getValue().toString());
                element.addChild(leaf);
            }
        }
        return element;
    }
}

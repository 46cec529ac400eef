/*
 * Copies StAX events into a fresh W3C DOM document, either a whole document or a single element
 * subtree. getElement picks the entry point from the reader's next event. buildDOM then loops over
 * peeked events and dispatches each to a builder that consumes its own event and appends a node
 * under the current parent. Elements recurse back into buildDOM, which stops on the matching end
 * tag without consuming it, so buildElement can read that tag itself. Namespaces are dropped:
 * elements and attributes are named by local name only.
 */
package org.bravefen.utils;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.Comment;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.ProcessingInstruction;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class StAXtoDOM {

    private static final Logger LOGGER = Logger.getLogger(StAXtoDOM.class);

    /**
     * Example: with the reader at <place id="1">Berlin</place>, the result is a document whose
     * root is place, with attribute id and one text child, and the reader stands just past the end
     * tag. Configuration and stream errors are rethrown as UnsupportedOperationException.
     */
    public static Document getElement(final XMLEventReader reader) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.newDocument();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
            throw new UnsupportedOperationException(ex);
        }

        try {

            // First is a start document or a start element.
            XMLEvent event = reader.peek();
            if (event.getEventType() == XMLEvent.START_DOCUMENT) {
                buildDOM(doc, doc, reader, 0);
            } else if (event.getEventType() == XMLEvent.START_ELEMENT) {
                buildElement(doc, doc, reader, 0);
            } else {
                System.out.println(event.getEventType());
                throw new UnsupportedOperationException("Must be a start document.");
            }

            return doc;
        } catch (XMLStreamException ex) {
            ex.printStackTrace();
            throw new UnsupportedOperationException(ex);
        }


    }

    // Builds the DOM below node from the reader's events until the
    // matching end element or the end of the document is reached.
    private static void buildDOM(final Document doc, final Node node, final XMLEventReader reader, int deep)
            throws XMLStreamException {

        XMLEvent event;

        // The event is only peeked here; the builder chosen below consumes it, so each pass sees
        // the next unread event.
        while (true) {

            // Handle end of document at top-level.
            if (!reader.hasNext()) {
                return;
            }

            event = reader.peek();
            switch (event.getEventType()) {

            case XMLEvent.START_ELEMENT:
                buildElement(doc, node, reader, deep + 1);
                break;
            case XMLEvent.END_ELEMENT: {
                // Left for the caller to consume.
                return;
            }

            case XMLEvent.PROCESSING_INSTRUCTION:
                buildPI(doc, node, reader);
                break;

            case XMLEvent.CHARACTERS:
                buildCharacters(doc, node, reader, deep);
                break;

            case XMLEvent.COMMENT:
                buildComment(doc, node, reader);
                break;

            case XMLEvent.START_DOCUMENT:
                // Might see this event if a document content is extracted.
                doc.setDocumentURI(((StartDocument) event).getSystemId());
                // <?xml ...>
                reader.nextEvent();
                // The nested call builds the content under the same node, and the event that ended
                // it is then consumed.
                buildDOM(doc, node, reader, deep++);
                reader.nextEvent();
                break;

            case XMLEvent.END_DOCUMENT:
                return;

            case XMLEvent.DTD:
                // Discard the DTD.
                event = reader.nextEvent();
                break;

            default:
                throw new UnsupportedOperationException("Unexpected element type: " + event);
            }

        }
    }

    /**
     * Returns deep spaces, used to indent the debug trace by nesting level.
     */
    private static String space(int deep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deep; i++) {
            sb.append(' ');
        }
        return sb.toString();

    }

    private static void buildElement(final Document doc, final Node node, final XMLEventReader reader, int deep)
            throws XMLStreamException {

        StartElement event = (StartElement) reader.nextEvent();
        // deep grows by two per nesting level because both this method and buildDOM add one: a
        // root logged at 0 has children logged at 2.
        LOGGER.debug(space(deep) + "START_ELEMENT: " + event.getName().getLocalPart() + ", depth: " + deep);
        QName gi = event.getName();
        Element elem = doc.createElement(gi.getLocalPart());

        for (Iterator iter = event.getAttributes(); iter.hasNext();) {
            Attribute attr = (Attribute) iter.next();
            QName aname = attr.getName();

            // Attributes are keyed by local name, so two attributes that differ only by namespace
            // leave just the last one.
            elem.setAttribute(aname.getLocalPart(), attr.getValue());
        }

        node.appendChild(elem);

        buildDOM(doc, elem, reader, deep + 1);

        // Consumes the end tag that buildDOM left unread, which keeps the reader positioned after
        // this element.
        EndElement endElement = reader.nextEvent().asEndElement();
        LOGGER.debug(space(deep) + "END_ELEMENT: " + endElement.getName().getLocalPart() + ", depth: " + deep);

    }

    private static void buildCharacters(final Document doc, final Node node, final XMLEventReader reader, int deep)
            throws XMLStreamException {

        Characters event = (Characters) reader.nextEvent();
        Text text = doc.createTextNode(event.getData());
        LOGGER.debug(space(deep + 1) + event.getData());
        // Text directly below the document node is dropped.
        if (node.getNodeType() != Node.DOCUMENT_NODE) {
            // A DOM Document node cannot hold text children, so whitespace between top-level nodes
            // would otherwise fail here.
            node.appendChild(text);
        }

    }

    private static void buildComment(final Document doc, final Node node, final XMLEventReader reader) throws XMLStreamException {

        Comment event = (Comment) reader.nextEvent();
        org.w3c.dom.Comment comment = doc.createComment(event.getText());
        // Comments and processing instructions are also kept at document level, where DOM allows
        // them.
        node.appendChild(comment);

    }

    private static void buildPI(final Document doc, final Node node, final XMLEventReader reader) throws XMLStreamException {

        ProcessingInstruction event = (ProcessingInstruction) reader.nextEvent();
        org.w3c.dom.ProcessingInstruction pi = doc.createProcessingInstruction(event.getTarget(), event.getData());
        node.appendChild(pi);

    }

}

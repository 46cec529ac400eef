/*
 * Reads place records from an XML document and hands each one to a PlaceProcessor in document
 * order. parse sets up a StAX reader plus a filtered view that shows only start tags, then skips
 * the root. extractPlace copies each place element's subtree into a DOM via StAXtoDOM, unmarshals
 * it with JAXB into a NominatimPlace, and calls the processor before reading on.
 */
package de.ixrolix.geoloc.importer.parser;

import de.ixrolix.geoloc.importer.model.NominatimPlace;
import de.ixrolix.geoloc.importer.model.PlaceDetail;

import java.io.Reader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.bravefen.utils.StAXtoDOM;

public class Parser {

    private static final Logger LOGGER = Logger.getLogger(Parser.class);

    public static void parse(Reader xml, final PlaceProcessor placeProcessor) throws XMLStreamException, XPathExpressionException,
            JAXBException {

        EventFilter filter = new EventFilter() {
            @Override
            public boolean accept(final XMLEvent event) {
                return event.isStartElement();
            }
        };

        XMLInputFactory staxFactory = XMLInputFactory.newInstance();
        // External entity references in the input are not resolved.
        staxFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        XMLEventReader staxReader = staxFactory.createXMLEventReader(xml);

        XMLEventReader staxFiltRd = staxFactory.createFilteredReader(staxReader, filter);

        // Skip the top level node
        staxFiltRd.nextEvent();

        extractPlace(placeProcessor, staxReader, staxFiltRd);

    }

    private static void extractPlace(final PlaceProcessor placeProcessor, XMLEventReader staxReader, XMLEventReader staxFiltRd)
            throws JAXBException, XMLStreamException, XPathExpressionException {

        // Built once per parse call and reused for every place.
        JAXBContext jaxbContext = JAXBContext.newInstance(NominatimPlace.class, PlaceDetail.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        // The loop ends once no start tag remains, because end tags, text and the document end are
        // filtered out. Example: a root holding two place elements yields two processPlace calls,
        // one per place.
        while (staxFiltRd.peek() != null) {
            XMLEvent event = staxFiltRd.peek();
            if (event.asStartElement().getName().getLocalPart().equals("place")) {
                // The unfiltered reader is passed so that the place's text, comments and end tag
                // reach the DOM; events are consumed through the place's own end tag.
                Document doc = StAXtoDOM.getElement(staxReader);
                // Each place is serialized to text only when debug output is enabled.
                if (LOGGER.isDebugEnabled()) {
                    log(doc);
                }
                // Naming NominatimPlace as the declared type binds the element whatever its tag
                // name, and the result comes wrapped in a JAXBElement.
                Object element = unmarshaller.unmarshal(doc, NominatimPlace.class);

                if (element instanceof JAXBElement) {
                    if (((JAXBElement<?>) element).getValue() != null) {
                        element = ((JAXBElement<?>) element).getValue();
                    }
                }

                NominatimPlace place = (NominatimPlace) element;
                placeProcessor.processPlace(place);
            } else {
                // Steps past any other start tag; the places after it are still found.
                staxFiltRd.nextEvent();
            }
        }
    }

    /**
     * Logs the XML document for debuging.
     * 
     * @param doc
     *            the document object.
     */
    public static void log(final Document doc) {
        try {
            // Failures while serializing are logged at debug level and swallowed, so logging
            // cannot stop the parse.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            DOMSource domSource = new DOMSource(doc);
            transformer.transform(domSource, new StreamResult(writer));
            LOGGER.debug(writer.getBuffer().toString());
        } catch (Exception e) {
            LOGGER.debug("Failure debuging DOM object.", e);
        }
    }
}

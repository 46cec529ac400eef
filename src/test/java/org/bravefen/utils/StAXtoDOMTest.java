/*
 * Tests StAXtoDOM.getElement, which copies the element at the reader's position into a new
 * Document, with its attributes, text and children. Afterwards the reader stands just past that
 * element's end tag.
 */
package org.bravefen.utils;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class StAXtoDOMTest {

    private static final String XML = "<root><a x=\"1\">text<b/></a><c/></root>";

    @Test
    public void copiesTheElementAtTheReaderAndStepsPastIt() throws Exception {
        XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(new StringReader(XML));
        reader.nextEvent(); // start document
        reader.nextEvent(); // <root>

        Document doc = StAXtoDOM.getElement(reader);

        assertEquals("a", doc.getDocumentElement().getTagName());
        assertEquals("1", doc.getDocumentElement().getAttribute("x"));
        assertEquals("text", doc.getDocumentElement().getTextContent());
        assertEquals("b", doc.getDocumentElement().getLastChild().getNodeName());
        // The next event is <c>, so copying <a> also consumed its children and end tag.
        assertEquals("c", reader.nextEvent().asStartElement().getName().getLocalPart());
    }

    @Test
    public void copiesTheRootElementFromAFreshReader() throws Exception {
        XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(new StringReader(XML));

        // The reader still sits before the start-document event, so getElement must skip that
        // event to reach <root>.
        Document doc = StAXtoDOM.getElement(reader);

        assertEquals("root", doc.getDocumentElement().getTagName());
        // The two children are a and c; the copy keeps b nested inside a.
        assertEquals(2, doc.getDocumentElement().getChildNodes().getLength());
    }
}

/*
 * Tests Parser on three inputs: the bundled /places.xml, a malformed string and the sample again
 * with DEBUG logging captured. parseSample collects places in the order the callback receives
 * them, so list positions mirror document order. The class-wide timeout turns a parse that never
 * finishes into a failure.
 */
package de.ixrolix.geoloc.importer.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.ixrolix.geoloc.importer.model.NominatimPlace;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ParserTest {

    /** A parse that stops advancing fails instead of hanging. */
    @Rule
    public Timeout timeout = Timeout.seconds(10);

    private static List<NominatimPlace> parseSample() throws Exception {
        final List<NominatimPlace> places = new ArrayList<NominatimPlace>();
        // The resource is decoded as UTF-8 explicitly, so the test does not depend on the platform
        // charset.
        Parser.parse(new InputStreamReader(ParserTest.class.getResourceAsStream("/places.xml"), StandardCharsets.UTF_8),
                new PlaceProcessor() {
                    @Override
                    public void processPlace(NominatimPlace place) {
                        places.add(place);
                    }
                });
        return places;
    }

    @Test
    public void parseHandsOnEachPlaceInOrder() throws Exception {
        List<NominatimPlace> places = parseSample();

        // The sample holds exactly two places, the town first and the nature reserve second.
        assertEquals(2, places.size());
        NominatimPlace town = places.get(0);
        assertEquals(101, town.getPlaceId());
        assertEquals("place", town.getOsmClass());
        assertEquals("town", town.getType());
        assertEquals("Schleswig-Holstein", town.getState());
        assertEquals("de", town.getCountryCode());
        assertEquals(2, town.getNames().size());
        // Index 1 holds the Danish name because namedetails entries keep their document order.
        assertEquals("name:da", town.getNames().get(1).getDesc());
        assertEquals("Sankt Peter-Ording", town.getNames().get(1).getName());
        NominatimPlace reserve = places.get(1);
        assertEquals("leisure", reserve.getOsmClass());
        assertEquals("nature_reserve", reserve.getType());
        assertEquals("St. Peter-Ording Salzwiesen", reserve.getNames().get(0).getName());
    }

    /**
     * The closing tag </wrong> does not match <searchresults>. The test requires the resulting
     * XMLStreamException to escape parse, even though a complete place precedes the error.
     */
    @Test(expected = XMLStreamException.class)
    public void malformedXmlFails() throws Exception {
        Parser.parse(new StringReader("<searchresults><place class=\"a\" type=\"b\"/></wrong>"), new PlaceProcessor() {
            @Override
            public void processPlace(NominatimPlace place) {
            }
        });
    }

    @Test
    public void debugLogShowsEachPlace() throws Exception {
        Logger logger = Logger.getLogger(Parser.class);
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
        // getLevel returns null when the level is inherited. Restoring that value in finally, and
        // removing the appender, keeps DEBUG output and the extra appender from leaking into other
        // tests.
        Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try {
            parseSample();
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(level);
        }
        // The debug output must contain raw XML fragments, both quoted attributes and element
        // text, so Parser is expected to log each place's markup.
        assertTrue(out.toString().contains("place_id=\"101\""));
        assertTrue(out.toString().contains("<name desc=\"name\">St. Peter-Ording Salzwiesen</name>"));
    }
}

/*
 * Indexes nine places once per class into an embedded core inside a JUnit temporary folder, then
 * checks both searches and the behaviour against an unreachable server. Most rows differ from a
 * matching row in a single field, so each assertion shows which field filters them out. The
 * ClassRule creates the folder before @BeforeClass runs and removes it after @AfterClass.
 */
package de.ixrolix.geoloc.server.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.ixrolix.geoloc.GeoLocExample;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoLocServiceImplTest {

    @ClassRule
    public static TemporaryFolder index = new TemporaryFolder();

    private static EmbeddedSolrServer solr;

    private static GeoLocService service;

    @BeforeClass
    public static void indexPlaces() throws Exception {
        // Reuses the example's startSolr, so the test runs against the same Solr home and core.
        solr = GeoLocExample.startSolr(index.getRoot());
        // For findByName("St. Peter", "town", "Schleswig-Holstein", "de") only this row and the
        // next match. The others fail on type (suburb), state (Bayern), country (at), prefix
        // (Sankt Peter) or class.
        add("St. Peter-Ording", "place", "town", "Schleswig-Holstein", "de");
        add("St. Peter-Böhl", "place", "town", "Schleswig-Holstein", "de");
        add("St. Peter-Ording Bad", "place", "suburb", "Schleswig-Holstein", "de");
        add("St. Peter", "place", "town", "Bayern", "de");
        add("St. Peter im Sulmtal", "place", "town", "Schleswig-Holstein", "at");
        add("Sankt Peter", "place", "town", "Schleswig-Holstein", "de");
        // Two protected areas follow. The Amt row shares the boundary class with the park but is
        // administrative, so it must be excluded.
        add("St. Peter-Ording Salzwiesen", "leisure", "nature_reserve", "Schleswig-Holstein", "de");
        add("St. Peter Wattenmeer", "boundary", "national_park", "Schleswig-Holstein", "de");
        add("St. Peter-Ording Amt", "boundary", "administrative", "Schleswig-Holstein", "de");
        // A single commit makes all nine documents searchable before any test runs.
        solr.commit();
        service = new GeoLocServiceImpl(solr);
    }

    private static void add(String name, String osmClass, String type, String state, String countryCode)
            throws Exception {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("name", name);
        doc.addField("osm_class", osmClass);
        doc.addField("type", type);
        doc.addField("state", state);
        doc.addField("country_code", countryCode);
        solr.add(doc);
    }

    @AfterClass
    public static void shutdown() {
        solr.shutdown();
    }

    /**
     * Names are sorted so the assertions do not depend on the order Solr returns hits.
     */
    private static List<String> names(List<Place> places) {
        List<String> names = new ArrayList<String>();
        for (Place place : places) {
            names.add(place.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void findByNameMatchesPrefixTypeStateAndCountry() {
        assertEquals(Arrays.asList("St. Peter-Böhl", "St. Peter-Ording"),
                names(service.findByName("St. Peter", "town", "Schleswig-Holstein", "de", 10)));
        // Two places match, so a limit of 1 must cap the result size.
        assertEquals(1, service.findByName("St. Peter", "town", "Schleswig-Holstein", "de", 1).size());
    }

    @Test
    public void findProtectedAreasKeepsReservesAndParksOnly() {
        assertEquals(Arrays.asList("St. Peter Wattenmeer", "St. Peter-Ording Salzwiesen"),
                names(service.findProtectedAreas("St. Peter", "Schleswig-Holstein", "de", 10)));
    }

    @Test
    public void unreachableSolrFindsNothing() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
        // so connections are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GeoLocService offline = new GeoLocServiceImpl(new HttpSolrServer("http://localhost:" + port + "/solr/geoloc"));
        // The service is expected to return an empty list rather than throw when Solr cannot be
        // reached.
        assertTrue(offline.findByName("St. Peter", "town", "Schleswig-Holstein", "de", 10).isEmpty());
    }
}

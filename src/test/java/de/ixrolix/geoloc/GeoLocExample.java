/*
 * Reads a Nominatim XML file with Parser and turns each place into a Solr document in an embedded
 * core whose index lives in a fresh temporary directory. It then commits and runs both
 * GeoLocServiceImpl searches on the command-line arguments, printing the results. The calls must
 * run in this order: start Solr, add every place, commit once, then query. Shutdown and removal of
 * the index directory happen in the finally block, even when parsing fails. GeoLocServiceImplTest
 * reuses startSolr.
 */
package de.ixrolix.geoloc;

import de.ixrolix.geoloc.importer.model.NominatimPlace;
import de.ixrolix.geoloc.importer.model.PlaceDetail;
import de.ixrolix.geoloc.importer.parser.Parser;
import de.ixrolix.geoloc.importer.parser.PlaceProcessor;
import de.ixrolix.geoloc.server.model.GeoLocService;
import de.ixrolix.geoloc.server.model.GeoLocServiceImpl;
import de.ixrolix.geoloc.server.model.Place;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;

/**
 * The README's example: imports a Nominatim XML file into the shipped Solr core, run in-process,
 * and prints what GeoLocServiceImpl finds.
 * <p>
 * Arguments: the XML file, then the name prefix, type, state and country code to search for.
 */
public class GeoLocExample {

    /**
     * Starts the core in the Solr home solr/ of the working directory, its index in dataDir.
     */
    public static EmbeddedSolrServer startSolr(File dataDir) {
        // The property is JVM-wide and is set before the container is created and loaded.
        System.setProperty("solr.data.dir", dataDir.getAbsolutePath());
        // "solr" is resolved against the working directory, so the example must be run from the
        // project root.
        CoreContainer container = new CoreContainer("solr");
        container.load();
        return new EmbeddedSolrServer(container, "geoloc");
    }

    public static void main(String[] args) throws Exception {
        File dataDir = Files.createTempDirectory("geoloc").toFile();
        final EmbeddedSolrServer solr = startSolr(dataDir);
        // Decoding is fixed to UTF-8, so non-ASCII names such as Böhl do not depend on the
        // platform charset.
        try (Reader xml = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            Parser.parse(xml, new PlaceProcessor() {
                @Override
                public void processPlace(NominatimPlace place) {
                    SolrInputDocument doc = new SolrInputDocument();
                    // Only entries whose desc is exactly "name" are indexed; localized ones such
                    // as "name:da" are skipped. A place with no such entry gets a document without
                    // a name field.
                    for (PlaceDetail detail : place.getNames()) {
                        if ("name".equals(detail.getDesc())) {
                            doc.addField("name", detail.getName());
                        }
                    }
                    doc.addField("type", place.getType());
                    doc.addField("osm_class", place.getOsmClass());
                    doc.addField("state", place.getState());
                    doc.addField("country_code", place.getCountryCode());
                    // processPlace cannot throw checked exceptions, so a failed add is rethrown
                    // unchecked, wrapped in IllegalStateException.
                    try {
                        solr.add(doc);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            // A single commit after all adds makes the documents visible to the searches below.
            solr.commit();

            GeoLocService service = new GeoLocServiceImpl(solr);
            // args[1] to args[4] are prefix, type, state and country code, with at most 10 hits.
            // findProtectedAreas takes no type, so it skips args[2].
            print("findByName", service.findByName(args[1], args[2], args[3], args[4], 10));
            print("findProtectedAreas", service.findProtectedAreas(args[1], args[3], args[4], 10));
        } finally {
            // The core is shut down before its index directory is deleted.
            solr.shutdown();
            FileUtils.deleteDirectory(dataDir);
        }
    }

    private static void print(String title, List<Place> places) {
        System.out.println(title + ":");
        for (Place place : places) {
            // Prints, for example, "  St. Peter-Ording (place/town, Schleswig-Holstein, de)". A
            // missing field prints as null.
            System.out.println("  " + place.getName() + " (" + place.getOsmClass() + "/" + place.getType() + ", "
                    + place.getState() + ", " + place.getCountryCode() + ")");
        }
    }
}

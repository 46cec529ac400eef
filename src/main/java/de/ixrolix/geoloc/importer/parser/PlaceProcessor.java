/*
 * Callback that receives each NominatimPlace as Parser unmarshals it.
 */
package de.ixrolix.geoloc.importer.parser;

import de.ixrolix.geoloc.importer.model.NominatimPlace;

public interface PlaceProcessor {

    void processPlace(NominatimPlace place);

}

package de.ixrolix.geoloc.server.model;

import java.util.List;

/**
 * Manages access to place information for matching incomplete query strings
 */
public interface GeoLocService {

    /**
     * Finds all places with a name starting with name*
     * 
     * @param name
     *            any partial name with which all returned places must start
     * @param type
     *            the place type (e.g. city, town, county, suburb)
     * @param state
     *            the state
     * @param countryCode
     *            the country code
     * @param maxResults
     *            the maximum number of results
     * @return all places with names that start with name
     */
    List<Place> findByName(String name, String type, String state, String countryCode, int maxResults);

    /**
     * Finds all protected areas with a name starting with name*
     * 
     * @param name
     *            any partial name with which all returned places must start
     * @param state
     *            the state
     * @param countryCode
     *            the country code
     * @param maxResults
     *            the maximum number of results
     * @return all protected areas with names that start with name
     */
    List<Place> findProtectedAreas(String name, String state, String countryCode, int maxResults);

}

package de.ixrolix.geoloc.server.model;

import org.apache.solr.client.solrj.beans.Field;

/**
 * A place as stored in the Solr core, filled by SolrJ from the fields that GeoLocServiceImpl
 * queries.
 */
public class Place {

    @Field("name")
    private String name;

    @Field("type")
    private String type;

    @Field("osm_class")
    private String osmClass;

    @Field("state")
    private String state;

    @Field("country_code")
    private String countryCode;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getOsmClass() {
        return osmClass;
    }

    public String getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }

}

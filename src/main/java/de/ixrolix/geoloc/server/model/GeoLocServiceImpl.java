/*
 * Answers prefix searches for places by building Solr queries and mapping the returned documents
 * onto Place beans. Each search matches the escaped name as a prefix, narrows the hits with filter
 * queries on state, country code and type, and caps them at maxResults. A failed query yields an
 * empty list.
 */
package de.ixrolix.geoloc.server.model;

import java.util.Collections;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Manages access to place information for matching incomplete query strings using a Solr server
 */
public class GeoLocServiceImpl implements GeoLocService {

    private SolrServer solrServer;

    /**
     * With this constructor, the server must be set through setSolrServer before any query.
     */
    public GeoLocServiceImpl() {

    }

    public GeoLocServiceImpl(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    @Override
    public List<Place> findByName(String name, String type, String state, String countryCode, int maxResults) {
        // Escaping keeps characters such as spaces literal, and the appended * turns the term into
        // a prefix match, so "St Pete" becomes name:St\ Pete*.
        SolrQuery query = new SolrQuery("name:" + escape(name) + "*").addFilterQuery("state:" + escape(state),
                "country_code:" + escape(countryCode), "type:" + escape(type)).setRows(maxResults);

        QueryResponse rsp;
        try {
            rsp = solrServer.query(query);
        } catch (SolrServerException e) {
            // Callers cannot tell a failed query from one with no matches.
            return Collections.<Place> emptyList();
        }

        return rsp.getBeans(Place.class);
    }

    @Override
    public List<Place> findProtectedAreas(String name, String state, String countryCode, int maxResults) {

        // The first filter admits leisure nature reserves, plus boundaries typed as protected
        // areas or national parks.
        SolrQuery query = new SolrQuery("name:" + escape(name) + "*")
                .addFilterQuery(
                        "(type:nature_reserve AND osm_class:leisure) OR (osm_class:boundary AND type:(protected_area OR national_park ))")
                .addFilterQuery("state:" + escape(state), "country_code:" + escape(countryCode)).setRows(maxResults);

        QueryResponse rsp;
        try {
            rsp = solrServer.query(query);
        } catch (SolrServerException e) {
            return Collections.<Place> emptyList();
        }

        return rsp.getBeans(Place.class);
    }

    private static String escape(String value) {
        // String.valueOf turns a null argument into the text null, so a missing state filters on
        // that word.
        return ClientUtils.escapeQueryChars(String.valueOf(value));
    }

    /**
     * Injection method for setting solrServer.
     */
    public void setSolrServer(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

}

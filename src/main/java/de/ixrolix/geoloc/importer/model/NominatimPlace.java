/*
 * Binds one Nominatim place element to fields through JAXB field access, so JAXB sets the fields
 * directly and the getters only read them. XML attributes give the id, coordinates, display name
 * and OSM class and type. Child elements give state and country code, and the name entries under
 * namedetails become PlaceDetail objects.
 */
package de.ixrolix.geoloc.importer.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One "place" element of Nominatim's XML output (addressdetails=1 and namedetails=1), bound by
 * JAXB.
 */
@XmlRootElement(name = "place")
@XmlAccessorType(XmlAccessType.FIELD)
public class NominatimPlace {

    /**
     * A primitive, so a place without this attribute keeps 0.
     */
    @XmlAttribute(name = "place_id")
    private long placeId;

    /**
     * As with placeId, a missing coordinate stays 0.0.
     */
    @XmlAttribute(name = "lat")
    private double lat;

    @XmlAttribute(name = "lon")
    private double lon;

    @XmlAttribute(name = "display_name")
    private String displayName;

    /** The OSM key, e.g. place, boundary or leisure. */
    @XmlAttribute(name = "class")
    private String osmClass;

    /** The OSM value, e.g. town, national_park or nature_reserve. */
    @XmlAttribute(name = "type")
    private String type;

    /**
     * Unlike the fields above, state and country_code are read from child elements, not
     * attributes.
     */
    @XmlElement(name = "state")
    private String state;

    @XmlElement(name = "country_code")
    private String countryCode;

    /**
     * Each name child of the namedetails wrapper becomes one PlaceDetail, in document order.
     * ParserTest relies on that order when it reads index 1. The list starts empty before binding.
     */
    @XmlElementWrapper(name = "namedetails")
    @XmlElement(name = "name")
    private List<PlaceDetail> names = new ArrayList<PlaceDetail>();

    public long getPlaceId() {
        return placeId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOsmClass() {
        return osmClass;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<PlaceDetail> getNames() {
        return names;
    }

}

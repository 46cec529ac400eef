package de.ixrolix.geoloc.importer.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One "name" entry of a place's "namedetails", e.g. desc "name:da" and the Danish name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PlaceDetail {

    @XmlAttribute(name = "desc")
    private String desc;

    @XmlValue
    private String name;

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

}

/*
 * Holds an address from the first reference version as eleven optional text parts, each bound to
 * an element of the same name: country, postal index, region code, area, city, place, street,
 * house, building, liter and a free-text description. None is required, so any field may be null
 * after reading, and a document may carry only some of the parts; callers must check each one. The
 * binding reads and writes the fields directly, and the empty propOrder allows the elements in any
 * order. The accessors do no trimming, checking or copying.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Address of an organization, version 1; every part is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgAddressType", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {

})
public class OrgAddressTypeV1 implements Locatable {

    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String country;
    // Postal index kept as text, so leading zeros survive.
    @XmlElement(name = "Index", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String index;
    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String regionCode;
    // Area, city and place are separate levels, each of which may be null whatever the others
    // hold; nothing here joins them into one line.
    @XmlElement(name = "area", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String area;
    @XmlElement(name = "city", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String city;
    @XmlElement(name = "place", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String place;
    @XmlElement(name = "street", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String street;
    // House, building and liter are independent strings; nothing joins them or checks that one is
    // present when another is.
    @XmlElement(name = "house", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String house;
    @XmlElement(name = "building", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String building;
    @XmlElement(name = "liter", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String liter;
    // Free text kept beside the structured parts; nothing here checks that it agrees with them.
    @XmlElement(name = "description", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String description;
    // Position in the source document, set by the binding while reading and skipped when writing.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String value) {
        this.index = value;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String value) {
        this.regionCode = value;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String value) {
        this.area = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String value) {
        this.place = value;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String value) {
        this.house = value;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String value) {
        this.building = value;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String value) {
        this.liter = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}

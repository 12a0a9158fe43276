/*
 * Holds one trading party as it appears in an EDI XML message, mapped by JAXB: a required gln,
 * then organization or self-employed details, a Russian or foreign address, and an extra
 * identifier. The same type serves every party role in DespatchAdviceDTO, including seller, buyer,
 * invoicee, shipFrom and shipTo. JAXB reads and writes the fields directly, so field names, not
 * getter names, decide the XML element names, and propOrder fixes the order the elements are
 * written in. Nothing here enforces that only one of the alternative parts is set; all are
 * nullable and independent.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;


@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContractorDTO", propOrder = {
    "gln",
    "organization",
    "selfEmployed",
    "russianAddress",
    "foreignAddress",
    "additionalIdentificator"
})
public class ContractorDTO {

    // Declared required in the mapped schema; JAXB itself does not reject a missing value unless a
    // schema is attached to the unmarshaller or marshaller.
    @XmlElement(required = true)
    protected String gln;

    protected Organization organization;

    protected SelfEmployed selfEmployed;

    protected RussianAddress russianAddress;

    protected ForeignAddress foreignAddress;

    protected String additionalIdentificator;


    public String getGln() {
        return gln;
    }

    public void setGln(final String value) {
        this.gln = value;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(final Organization value) {
        this.organization = value;
    }

    public SelfEmployed getSelfEmployed() {
        return selfEmployed;
    }

    public void setSelfEmployed(final SelfEmployed value) {
        this.selfEmployed = value;
    }

    public RussianAddress getRussianAddress() {
        return russianAddress;
    }

    public void setRussianAddress(final RussianAddress value) {
        this.russianAddress = value;
    }

    public ForeignAddress getForeignAddress() {
        return foreignAddress;
    }

    public void setForeignAddress(final ForeignAddress value) {
        this.foreignAddress = value;
    }

    public String getAdditionalIdentificator() {
        return additionalIdentificator;
    }

    public void setAdditionalIdentificator(final String value) {
        this.additionalIdentificator = value;
    }


    // Anonymous nested type (empty XmlType name), so it exists only as the content of the
    // enclosing organization element; inn and kpp stay strings and keep any leading zeros exactly
    // as received.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "inn",
        "kpp"
    })
    public static class Organization {

        protected String name;

        protected String inn;
        protected String kpp;


        public String getName() {
            return name;
        }

        public void setName(final String value) {
            this.name = value;
        }

        public String getInn() {
            return inn;
        }

        public void setInn(final String value) {
            this.inn = value;
        }

        public String getKpp() {
            return kpp;
        }

        public void setKpp(final String value) {
            this.kpp = value;
        }

    }

    // Anonymous nested type for the selfEmployed element; fullName is its only declared-required
    // child.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fullName",
        "inn"
    })
    public static class SelfEmployed {

        @XmlElement(required = true)
        protected String fullName;

        // Unlike Organization.inn this is numeric, so the text must parse as a number and leading
        // zeros are lost: 0123 reads as 123 and is written back as 123.
        protected BigDecimal inn;


        public String getFullName() {
            return fullName;
        }

        public void setFullName(final String value) {
            this.fullName = value;
        }

        public BigDecimal getInn() {
            return inn;
        }

        public void setInn(final BigDecimal value) {
            this.inn = value;
        }

    }

    // The empty propOrder maps the children to an unordered group, so these elements may arrive in
    // any order; only regionISOCode is declared required.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class RussianAddress {

        @XmlElement(required = true)
        protected String regionISOCode;

        protected String district;

        protected String city;

        protected String settlement;

        protected String street;

        protected String house;

        protected String flat;

        // Numeric, so a postal code with leading zeros loses them on the round trip, and
        // non-numeric text cannot be read into this field.
        protected BigDecimal postalCode;


        public String getRegionISOCode() {
            return regionISOCode;
        }

        public void setRegionISOCode(final String value) {
            this.regionISOCode = value;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(final String value) {
            this.district = value;
        }

        public String getCity() {
            return city;
        }

        public void setCity(final String value) {
            this.city = value;
        }

        public String getSettlement() {
            return settlement;
        }

        public void setSettlement(final String value) {
            this.settlement = value;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(final String value) {
            this.street = value;
        }

        public String getHouse() {
            return house;
        }

        public void setHouse(final String value) {
            this.house = value;
        }

        public String getFlat() {
            return flat;
        }

        public void setFlat(final String value) {
            this.flat = value;
        }

        public BigDecimal getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(final BigDecimal value) {
            this.postalCode = value;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "address"
    })
    public static class ForeignAddress {

        // The free-text address goes in the element body while countryISOCode below is an
        // attribute on the same foreignAddress element.
        @XmlElement(required = true)
        protected String address;

        @XmlAttribute(name = "countryISOCode")
        protected String countryISOCode;


        public String getAddress() {
            return address;
        }

        public void setAddress(final String value) {
            this.address = value;
        }

        public String getCountryISOCode() {
            return countryISOCode;
        }

        public void setCountryISOCode(final String value) {
            this.countryISOCode = value;
        }

    }

}

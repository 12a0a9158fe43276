/*
 * Maps a claim document in the ClaimIssueFSM namespace to Java objects for JAXB. The outer object
 * carries an optional identity, a required Header and Content, and an optional CalculationDemand,
 * written in that order. Header describes the claim itself: its number, date, declarer, optional
 * territorial body and note, and an auto-processing flag. Content holds the list of claimed
 * positions. Each of the three classes records, through a Locator field, where in the source
 * document it was read.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * FIELD access makes JAXB work on the fields directly, so the getters and setters are not called
 * while reading or writing XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimIssueFSMType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {
    "identity",
    "header",
    "content",
    "calculationDemand"
})
public class ClaimIssueFSMType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected String identity;
    // required only marks these elements as mandatory in the mapping. A document missing them
    // still unmarshals with null fields unless a schema is set for validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected Content content;
    // CalculationDemand is optional and comes after Content in the output order.
    @XmlElement(name = "CalculationDemand", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected CalculationDemandType calculationDemand;
    // JAXB sets this while unmarshalling to where the claim element was read. XmlTransient keeps
    // it out of the XML, and it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public String getIdentity() {
        return identity;
    }

    
    public void setIdentity(String value) {
        this.identity = value;
    }

    
    public Header getHeader() {
        return header;
    }

    
    public void setHeader(Header value) {
        this.header = value;
    }

    
    public Content getContent() {
        return content;
    }

    
    public void setContent(Content value) {
        this.content = value;
    }

    
    public CalculationDemandType getCalculationDemand() {
        return calculationDemand;
    }

    
    public void setCalculationDemand(CalculationDemandType value) {
        this.calculationDemand = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    
    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

    
    // An anonymous nested type whose only child is the repeating Position element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
        protected List<PositionClaimType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        // Creates the list on first call and returns it directly, so it never returns null. Adding
        // to the returned list is the only way to supply positions, since there is no setter.
        public List<PositionClaimType> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionClaimType>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

    
    // With an empty propOrder the header children form an unordered group, so NUMBER, Date,
    // TerrOrganRAR, Declarer, Note and ReportUseAutoProcess may appear in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // The XML element is spelled NUMBER in capitals while the field is number. The accessors
        // follow the element spelling as getNUMBER and setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected String number;

        // The XML side is text, typed as xs:date. Adapter2 converts between that text and the Date
        // stored here.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        @SuppressWarnings({
                "elementname"
        })
        protected Date date;

        // TerrOrganRAR and Declarer share the OrgInfoRusClaimIssue type. Only Declarer is marked
        // required.
        @XmlElement(name = "TerrOrganRAR", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
        @SuppressWarnings({
                "elementname"
        })
        protected OrgInfoRusClaimIssue terrOrganRAR;

        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected OrgInfoRusClaimIssue declarer;

        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
        @SuppressWarnings({
                "elementname"
        })
        protected String note;

        // XmlSchemaType declares the value as an xs:string in the XML, while the Java side holds a
        // ReportUseAutoProcessType. The element is required.
        @XmlElement(name = "ReportUseAutoProcess", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
        @XmlSchemaType(name = "string")
        @SuppressWarnings({
                "elementname"
        })
        protected ReportUseAutoProcessType reportUseAutoProcess;
        // Records where the Header element was read, separately from the outer claim's locator.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        // The getter returns the same string the setter stored. No trimming or format check is
        // applied here.
        public String getNUMBER() {
            return number;
        }

        
        public void setNUMBER(String value) {
            this.number = value;
        }

        
        // Returns the stored Date reference, so a caller that modifies it also modifies this
        // header.
        public Date getDate() {
            return date;
        }

        
        public void setDate(Date value) {
            this.date = value;
        }

        
        public OrgInfoRusClaimIssue getTerrOrganRAR() {
            return terrOrganRAR;
        }

        
        public void setTerrOrganRAR(OrgInfoRusClaimIssue value) {
            this.terrOrganRAR = value;
        }

        
        public OrgInfoRusClaimIssue getDeclarer() {
            return declarer;
        }

        
        public void setDeclarer(OrgInfoRusClaimIssue value) {
            this.declarer = value;
        }

        
        public String getNote() {
            return note;
        }

        
        public void setNote(String value) {
            this.note = value;
        }

        
        public ReportUseAutoProcessType getReportUseAutoProcess() {
            return reportUseAutoProcess;
        }

        
        public void setReportUseAutoProcess(ReportUseAutoProcessType value) {
            this.reportUseAutoProcess = value;
        }

        // Returns null unless this header came from unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

}

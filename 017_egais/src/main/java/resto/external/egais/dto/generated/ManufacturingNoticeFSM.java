package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Field-bound JAXB type whose only child is Header; the locator field is transient and never
 * serialized.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ManufacturingNoticeFSM", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", propOrder = {
    "header"
})
public class ManufacturingNoticeFSM
	implements Locatable
{
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
    protected Header header;

    @XmlLocation
    @XmlTransient
	protected Locator locator;

    /**
	 * Gets the value of the header property.
	 * 
	 * @return possible object is {@link Header }
	 *     
	 */
    public Header getHeader() {
        return header;
    }

    /**
	 * Sets the value of the header property.
	 * 
	 * @param value allowed object is {@link Header }
	 *     
	 */
    public void setHeader(Header value) {
        this.header = value;
    }
    
    @Override
    public Locator sourceLocation() {
    	return locator;
    }

    public void setSourceLocation(Locator newLocator) {
    	locator = newLocator;
    }

    // Anonymous nested type with no fixed child order, so these elements may appear in any order
    // in the document.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
    })
    public static class Header
    	implements Locatable
    {
        @XmlElement(name = "NoticeNumber", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
        protected String noticeNumber;
        
        // All three date fields go through Adapter2 as schema date strings, so they share one
        // conversion rule; changing that adapter changes all of them.
        @XmlElement(name = "NoticeDate", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date noticeDate;
        
        @XmlElement(name = "DecisionNumber", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
        protected String decisionNumber;
        
        @XmlElement(name = "DecisionDate", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date decisionDate;
        
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
        protected String requestFSM;
        
        // The element name is NUMBERIssueFSM, hence the getNUMBERIssueFSM and setNUMBERIssueFSM
        // accessor names.
        @XmlElement(name = "NUMBERIssueFSM", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
        protected String numberIssueFSM;
        
        @XmlElement(name = "DateIssueFSM", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date dateIssueFSM;

        // TerrOrganRAR is the only child here without the required flag, so it alone may
        // legitimately be absent and null.
        @XmlElement(name = "TerrOrganRAR", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM")
        protected OrgInfoRusClaimIssue terrOrganRAR;
        
        // Uses the same OrgInfoRusClaimIssue type as TerrOrganRAR, so both organisations are
        // described by one structure.
        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/ManufacturingNoticeFSM", required = true)
        protected OrgInfoRusClaimIssue declarer;
        
        @XmlLocation
        @XmlTransient
    	protected Locator locator;

        /**
		 * Gets the value of the noticeNumber property.
		 * 
		 * @return possible object is
		 *     {@link String }
		 *     
		 */
        public String getNoticeNumber() {
            return noticeNumber;
        }

        /**
		 * Sets the value of the noticeNumber property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
        public void setNoticeNumber(String value) {
            this.noticeNumber = value;
        }
        
        /**
		 * Gets the value of the noticeDate property.
		 * 
		 * @return possible object is {@link Date }
		 *     
		 */
        public Date getNoticeDate() {
            return noticeDate;
        }

        /**
		 * Sets the value of the noticeDate property.
		 * 
		 * @param value
		 *     allowed object is {@link Date }
		 *     
		 */
        public void setNoticeDate(Date value) {
            this.noticeDate = value;
        }
        
        /**
		 * Gets the value of the decisionNumber property.
		 * 
		 * @return possible object is {@link String }
		 *     
		 */
        public String getDecisionNumber() {
            return decisionNumber;
        }

        /**
		 * Sets the value of the decisionNumber property.
		 * 
		 * @param value allowed object is {@link String }
		 *     
		 */
        public void setDecisionNumber(String value) {
            this.decisionNumber = value;
        }
        
        /**
		 * Gets the value of the decisionDate property.
		 * 
		 * @return possible object is {@link Date }
		 *     
		 */
        public Date getDecisionDate() {
            return decisionDate;
        }

        /**
		 * Sets the value of the decisionDate property.
		 * 
		 * @param value allowed object is {@link Date }
		 *     
		 */
        public void setDecisionDate(Date value) {
            this.decisionDate = value;
        }
        
        /**
		 * Gets the value of the requestFSM property.
		 * 
		 * @return possible object is {@link String }
		 *     
		 */
        public String getRequestFSM() {
            return requestFSM;
        }

        /**
		 * Sets the value of the requestFSM property.
		 * 
		 * @param value allowed object is {@link String }
		 *     
		 */
        public void setRequestFSM(String value) {
            this.requestFSM = value;
        }
        
        /**
		 * Gets the value of the numberIssueFSM property.
		 * 
		 * @return possible object is {@link String }
		 *     
		 */
        public String getNUMBERIssueFSM() {
            return numberIssueFSM;
        }

        /**
		 * Sets the value of the numberIssueFSM property.
		 * 
		 * @param value allowed object is {@link String }
		 *     
		 */
        public void setNUMBERIssueFSM(String value) {
            this.numberIssueFSM = value;
        }
        
        /**
		 * Gets the value of the dateIssueFSM property.
		 * 
		 * @return possible object is {@link Date }
		 *     
		 */
        public Date getDateIssueFSM() {
            return dateIssueFSM;
        }

        /**
		 * Sets the value of the dateIssueFSM property.
		 * 
		 * @param value allowed object is {@link Date }
		 *     
		 */
        public void setDateIssueFSM(Date value) {
            this.dateIssueFSM = value;
        }
        
        /**
		 * Gets the value of the terrOrganRAR property.
		 * 
		 * @return possible object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public OrgInfoRusClaimIssue getTerrOrganRAR() {
            return terrOrganRAR;
        }

        /**
		 * Sets the value of the terrOrganRAR property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public void setTerrOrganRAR(OrgInfoRusClaimIssue value) {
            this.terrOrganRAR = value;
        }
        
        /**
		 * Gets the value of the declarer property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public OrgInfoRusClaimIssue getDeclarer() {
            return declarer;
        }

        /**
		 * Sets the value of the declarer property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public void setDeclarer(OrgInfoRusClaimIssue value) {
            this.declarer = value;
        }
        
        // Returns the position recorded by the JAXB runtime while parsing; null for headers built
        // in code.
        @Override
        public Locator sourceLocation() {
        	return locator;
        }

        public void setSourceLocation(Locator newLocator) {
        	locator = newLocator;
        }
    }
}

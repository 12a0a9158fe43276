package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;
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
 * JAXB binds this type by field, so the annotations on the fields, not the getters, decide the XML
 * names; propOrder fixes the element order on output as Identity, Header, Content, and renaming a
 * field means updating this list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoicePlannedImportType", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", propOrder = {
    "identity",
	"header",
	"content"
})
public class InvoicePlannedImportType implements Locatable {

    // Identity carries no required flag, so it may be absent from the document and then stays null
    // after unmarshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport")
    protected String identity;
    
    // Header is required by the schema, but JAXB does not enforce that on unmarshal unless a
    // schema is set, so a missing element still leaves this field null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected Header header;
    
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected Content content;

    // Filled by the JAXB runtime with the parse position of this element; it is transient so it
    // never appears in the XML and stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
	 * Gets the value of the identity property.
	 * 
	 * @return possible object is {@link String }
	 * 	       
	 */
	public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
	 * Gets the value of the header property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Header }
	 *     
	 */
    public Header getHeader() {
        return header;
    }

    /**
	 * Sets the value of the header property.
	 * 
	 * @param value
	 *      allowed object is
	 *     {@link Header }
	 *     
	 */
    public void setHeader(Header value) {
        this.header = value;
    }

    /**
	 * Gets the value of the content property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Content }
	 *     
	 */
    public Content getContent() {
        return content;
    }

    /**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Content }
	 *     
	 */
    public void setContent(Content value) {
        this.content = value;
    }
    
    // Part of the Locatable contract, letting validation and error reporting point to where in the
    // source document this element was read.
    @Override
    public Locator sourceLocation() {
    	return locator;
    }

    public void setSourceLocation(Locator newLocator) {
    	locator = newLocator;
    }

    // An anonymous nested type (empty name), so it only exists inside the Content element and
    // cannot be referenced elsewhere in the schema.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable {

        // No required flag and a list type, so zero or more Position elements are accepted; an
        // empty Content element unmarshals to a null or empty list.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport")
        protected List<PositionInvoicePlannedImportType> position;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the position property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the position property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPosition().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PositionInvoicePlannedImportType }
         * 
         * 
         */
        public List<PositionInvoicePlannedImportType> getPosition() {
            // Lazy creation means callers never see null, even when no Position element was
            // present; the getter also allocates the list, so calling it on a fresh object is a
            // write.
            if (position == null) {
                position = new ArrayList<PositionInvoicePlannedImportType>();
            }
            return this.position;
        }
        
        @Override
        public Locator sourceLocation() {
        	return locator;
        }

        public void setSourceLocation(Locator newLocator) {
        	locator = newLocator;
        }
    }
    
    // The empty propOrder leaves child element order unconstrained, matching an unordered group in
    // the schema, so marshalled order follows field declaration.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
    })
    public static class Header implements Locatable {

        // The XML element is named NUMBER in upper case, which is why the accessors are getNUMBER
        // and setNUMBER rather than following the field name.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
        protected String number;
        
        // The Date is mapped through Adapter2 as a string of schema type date, so conversion to
        // and from text happens in that adapter and any time part depends on it.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        
        @XmlElement(name = "Importer", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
        protected OrgInfoRusClaimIssue importer;
        
        @XmlElement(name = "CustomsDepartment", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
        protected OrgInfoRusClaimIssue customsDepartment;
        
        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
        protected ProductInfoForeignV2 product;
        
        // TotalQuantity is optional and whole-number only, while TotalQuantityDal below is
        // required and decimal, so the two can be set independently.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport")
        protected BigInteger totalQuantity;
        
        // Kept as BigDecimal so the decimal volume keeps its exact scale through a round trip,
        // with no binary rounding.
        @XmlElement(name = "TotalQuantityDal", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
        protected BigDecimal totalQuantityDal;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
		 * Gets the value of the number property.
		 * 
		 * @return possible object is {@link String }
		 *     
		 */
        public String getNUMBER() {
            return number;
        }
        
        /**
		 * Sets the value of the number property.
		 * 
		 * @param value
		 *     allowed object is {@link String }
		 *    
		 */
        public void setNUMBER(String value) {
            this.number = value;
        }
        
        /**
		 * Gets the value of the date property.
		 * 
		 * @return possible object is {@link Date }
		 *     
		 */
        public Date getDate() {
            return date;
        }
        
        /**
		 * Sets the value of the date property.
		 * 
		 * @param value allowed object is {@link Date }
		 *     
		 */
        public void setDate(Date value) {
            this.date = value;
        }
        
        /**
		 * Gets the value of the importer property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public OrgInfoRusClaimIssue getImporter() {
            return importer;
        }

        /**
		 * Sets the value of the importer property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public void setImporter(OrgInfoRusClaimIssue value) {
            this.importer = value;
        }
        
        /**
		 * Gets the value of the customsDepartment property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link OrgInfoRusClaimIssue }
		 *     
		 */
        public OrgInfoRusClaimIssue getCustomsDepartment() {
			return customsDepartment;
		}

        /**
		 * Sets the value of the customsDepartment property.
		 * 
		 * @param value allowed object is {@link OrgInfoRusClaimIssue }
		 *     
		 */
		public void setCustomsDepartment(OrgInfoRusClaimIssue value) {
			this.customsDepartment = value;
		}
		
		/**
		 * Gets the value of the product property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link ProductInfoForeignV2 }
		 *     
		 */
		public ProductInfoForeignV2 getProduct() {
			return product;
		}
		
		/**
		 * Sets the value of the product property.
		 * 
		 * @param value allowed object is {@link ProductInfoForeignV2 }
		 *     
		 */
		public void setProduct(ProductInfoForeignV2 value) {
			this.product = value;
		}
		
		/**
		 * Gets the value of the totalQuantity property.
		 *
		 * @return possible object is {@link BigInteger }
		 *
		 */
		public BigInteger getTotalQuantity() {
			return totalQuantity;
		}

		/**
		 * Sets the value of the totalQuantity property.
		 *
		 * @param value allowed object is {@link BigInteger }
		 *
		 */
		public void setTotalQuantity(BigInteger value) {
			this.totalQuantity = value;
		}

		/**
		 * Gets the value of the totalQuantityDal property.
		 *
		 * @return possible object is {@link BigDecimal }
		 *
		 */
		public BigDecimal getTotalQuantityDal() {
			return totalQuantityDal;
		}

		/**
		 * Sets the value of the totalQuantityDal property.
		 *
		 * @param value allowed object is {@link BigDecimal }
		 *
		 */
		public void setTotalQuantityDal(BigDecimal value) {
			this.totalQuantityDal = value;
		}

        @Override
        public Locator sourceLocation() {
        	return locator;
        }
        
		public void setSourceLocation(Locator newLocator) {
			locator = newLocator;
		}
    }
}

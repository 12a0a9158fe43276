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
 * <p>Java class for PositionDeclarationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionDeclarationType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
    
})
public class FrapClaimsPositionDeclarationType
    implements Locatable
{

    // Identity and DeclarCertif are both required, yet propOrder is empty, so JAXB writes them in
    // no fixed order; the schema behind this type therefore allows any order among its children.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String identity;
    // DeclarCertif is required on the wire, so a null here marshals with the element left out and
    // makes the document fail schema validation.
    @XmlElement(name = "DeclarCertif", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected FrapClaimsPositionDeclarationType.DeclarCertif declarCertif;
    // Filled in by the unmarshaller with the place in the source XML where this element began; it
    // is never marshalled, and it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства identity.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Задает значение свойства identity.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Получает значение свойства declarCertif.
     * 
     * @return
     *     possible object is
     *     {@link FrapClaimsPositionDeclarationType.DeclarCertif }
     *     
     */
    public FrapClaimsPositionDeclarationType.DeclarCertif getDeclarCertif() {
        return declarCertif;
    }

    /**
     * Задает значение свойства declarCertif.
     * 
     * @param value
     *     allowed object is
     *     {@link FrapClaimsPositionDeclarationType.DeclarCertif }
     *     
     */
    public void setDeclarCertif(FrapClaimsPositionDeclarationType.DeclarCertif value) {
        this.declarCertif = value;
    }

    // Returns the parse position recorded by JAXB, or null when the object was not produced by
    // unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime during unmarshalling; setting it by hand only changes what error
    // reports point to.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "declaration",
        "certificate"
    })
    public static class DeclarCertif
        implements Locatable
    {

        // Declaration and Certificate are both optional, so either one, both or neither may be
        // null after unmarshalling, and callers must check each one.
        @XmlElement(name = "Declaration", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected FrapClaimsPositionDeclarationType.DeclarCertif.Declaration declaration;
        @XmlElement(name = "Certificate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected FrapClaimsPositionDeclarationType.DeclarCertif.Certificate certificate;
        // Records where DeclarCertif began in the source XML and is skipped when marshalling.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Получает значение свойства declaration.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsPositionDeclarationType.DeclarCertif.Declaration }
         *     
         */
        public FrapClaimsPositionDeclarationType.DeclarCertif.Declaration getDeclaration() {
            return declaration;
        }

        /**
         * Задает значение свойства declaration.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsPositionDeclarationType.DeclarCertif.Declaration }
         *     
         */
        public void setDeclaration(FrapClaimsPositionDeclarationType.DeclarCertif.Declaration value) {
            this.declaration = value;
        }

        /**
         * Получает значение свойства certificate.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsPositionDeclarationType.DeclarCertif.Certificate }
         *     
         */
        public FrapClaimsPositionDeclarationType.DeclarCertif.Certificate getCertificate() {
            return certificate;
        }

        /**
         * Задает значение свойства certificate.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsPositionDeclarationType.DeclarCertif.Certificate }
         *     
         */
        public void setCertificate(FrapClaimsPositionDeclarationType.DeclarCertif.Certificate value) {
            this.certificate = value;
        }

        // Null unless this object came from unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            
        })
        public static class Certificate
            implements Locatable
        {

            // Only the certificate number is required; both dates may be missing and then read as
            // null.
            @XmlElement(name = "CertificateNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String certificateNumber;
            // The field is mapped as String on the wire through Adapter2 and as an xs:date, so it
            // carries only a day; whatever time of day the Date holds depends on how Adapter2
            // parses and prints.
            @XmlElement(name = "DateValidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateValidity;
            // Optional, unlike the matching field in Declaration, so a null value simply leaves
            // the element out.
            @XmlElement(name = "DateExpiration", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateExpiration;
            // Holds the parse position for this Certificate and is never written back out.
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства certificateNumber.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCertificateNumber() {
                return certificateNumber;
            }

            /**
             * Задает значение свойства certificateNumber.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCertificateNumber(String value) {
                this.certificateNumber = value;
            }

            /**
             * Получает значение свойства dateValidity.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getDateValidity() {
                return dateValidity;
            }

            /**
             * Задает значение свойства dateValidity.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setDateValidity(Date value) {
                this.dateValidity = value;
            }

            /**
             * Получает значение свойства dateExpiration.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getDateExpiration() {
                return dateExpiration;
            }

            /**
             * Задает значение свойства dateExpiration.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setDateExpiration(Date value) {
                this.dateExpiration = value;
            }

            // Null for instances created in code.
            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            
        })
        public static class Declaration
            implements Locatable
        {

            // In a Declaration every child is required: the number and both dates must be set
            // before marshalling, or the output will not validate.
            @XmlElement(name = "DeclarationNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String declarationNumber;
            // A required xs:date converted through Adapter2, so a null here still marshals, but
            // with the required element missing.
            @XmlElement(name = "DateValidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateValidity;
            @XmlElement(name = "DateExpiration", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateExpiration;
            // Holds the parse position for this Declaration and is never written back out.
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства declarationNumber.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDeclarationNumber() {
                return declarationNumber;
            }

            /**
             * Задает значение свойства declarationNumber.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDeclarationNumber(String value) {
                this.declarationNumber = value;
            }

            /**
             * Получает значение свойства dateValidity.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getDateValidity() {
                return dateValidity;
            }

            /**
             * Задает значение свойства dateValidity.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setDateValidity(Date value) {
                this.dateValidity = value;
            }

            /**
             * Получает значение свойства dateExpiration.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getDateExpiration() {
                return dateExpiration;
            }

            /**
             * Задает значение свойства dateExpiration.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setDateExpiration(Date value) {
                this.dateExpiration = value;
            }

            // Null for instances created in code.
            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }

    }

}

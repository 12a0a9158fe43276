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
 * Empty propOrder gives an xs:all group: Identity and DeclarCertif in any order, each exactly
 * once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionDeclarationType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {

})
public class FrapClaimsCorPositionDeclarationType implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected String identity;
    // Required wrapper element, although both of its children are optional in this binding.
    @XmlElement(name = "DeclarCertif", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected DeclarCertif declarCertif;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства identity.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Задает значение свойства identity.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Получает значение свойства declarCertif.
     * 
     * @return
     *     возможный объект озка{@link DeclarCertif }
     */
    public DeclarCertif getDeclarCertif() {
        return declarCertif;
    }

    /**
     * Задает значение свойства declarCertif.
     * 
     * @param value
     *     допустимый объект озка{@link DeclarCertif }
     */
    public void setDeclarCertif(DeclarCertif value) {
        this.declarCertif = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Sequence with Declaration before Certificate; both are optional here, so the binding does
    // not force exactly one of the two. That rule, if there is one, has to come from the schema or
    // the caller.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "declaration",
        "certificate"
    })
    public static class DeclarCertif implements Locatable {

        @XmlElement(name = "Declaration", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected Declaration declaration;
        @XmlElement(name = "Certificate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected Certificate certificate;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Получает значение свойства declaration.
         * 
         * @return
         *     возможный объект озка{@link Declaration }
         */
        public Declaration getDeclaration() {
            return declaration;
        }

        /**
         * Задает значение свойства declaration.
         * 
         * @param value
         *     допустимый объект озка{@link Declaration }
         */
        public void setDeclaration(Declaration value) {
            this.declaration = value;
        }

        /**
         * Получает значение свойства certificate.
         * 
         * @return
         *     возможный объект озка{@link Certificate }
         */
        public Certificate getCertificate() {
            return certificate;
        }

        /**
         * Задает значение свойства certificate.
         * 
         * @param value
         *     допустимый объект озка{@link Certificate }
         */
        public void setCertificate(Certificate value) {
            this.certificate = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        // Only the number is required; both dates are optional, unlike in Declaration where all
        // three fields are required.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Certificate implements Locatable {

            @XmlElement(name = "CertificateNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String certificateNumber;
            // Optional date converted through Adapter2; leaving it null omits the element.
            @XmlElement(name = "DateValidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateValidity;
            @XmlElement(name = "DateExpiration", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateExpiration;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства certificateNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getCertificateNumber() {
                return certificateNumber;
            }

            /**
             * Задает значение свойства certificateNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setCertificateNumber(String value) {
                this.certificateNumber = value;
            }

            /**
             * Получает значение свойства dateValidity.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getDateValidity() {
                return dateValidity;
            }

            /**
             * Задает значение свойства dateValidity.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setDateValidity(Date value) {
                this.dateValidity = value;
            }

            /**
             * Получает значение свойства dateExpiration.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getDateExpiration() {
                return dateExpiration;
            }

            /**
             * Задает значение свойства dateExpiration.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setDateExpiration(Date value) {
                this.dateExpiration = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // All three fields are required, and the dates pass through Adapter2 as xs:date text, the
        // same as in Certificate.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Declaration implements Locatable {

            @XmlElement(name = "DeclarationNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String declarationNumber;
            // The element names DateValidity and DateExpiration are shared with Certificate; they
            // are told apart only by which parent element holds them.
            @XmlElement(name = "DateValidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateValidity;
            @XmlElement(name = "DateExpiration", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date dateExpiration;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства declarationNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getDeclarationNumber() {
                return declarationNumber;
            }

            /**
             * Задает значение свойства declarationNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setDeclarationNumber(String value) {
                this.declarationNumber = value;
            }

            /**
             * Получает значение свойства dateValidity.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getDateValidity() {
                return dateValidity;
            }

            /**
             * Задает значение свойства dateValidity.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setDateValidity(Date value) {
                this.dateValidity = value;
            }

            /**
             * Получает значение свойства dateExpiration.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getDateExpiration() {
                return dateExpiration;
            }

            /**
             * Задает значение свойства dateExpiration.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setDateExpiration(Date value) {
                this.dateExpiration = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }

    }

}

package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Результат запроса информации об истории справки А
 *
 * <p>Java class for InformParentF2Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformParentF2Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="HistF2">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="step" type="{http://fsrar.ru/WEGAIS/TTNHistoryF2Reg}StepType" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformParentF2Type", namespace = "http://fsrar.ru/WEGAIS/TTNHistoryF2Reg", propOrder = {

})
public class InformParentF2Type implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNHistoryF2Reg", required = true)
    protected String identity;
    // HistF2 is required, and the schema demands at least one step inside it; neither rule is
    // enforced here beyond validation.
    @XmlElement(name = "HistF2", namespace = "http://fsrar.ru/WEGAIS/TTNHistoryF2Reg", required = true)
    protected InformParentF2Type.HistF2 histF2;
    // Holds the parse position of this element for error reporting, and is excluded from output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdentity()
    {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdentity(String value)
    {
        this.identity = value;
    }

    /**
     * Gets the value of the histF2 property.
     *
     * @return possible object is
     * {@link InformParentF2Type.HistF2 }
     */
    public InformParentF2Type.HistF2 getHistF2()
    {
        return histF2;
    }

    /**
     * Sets the value of the histF2 property.
     *
     * @param value allowed object is
     *              {@link InformParentF2Type.HistF2 }
     */
    public void setHistF2(InformParentF2Type.HistF2 value)
    {
        this.histF2 = value;
    }

    // Null for objects not produced by unmarshalling.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="step" type="{http://fsrar.ru/WEGAIS/TTNHistoryF2Reg}StepType" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "step"
    })
    public static class HistF2 implements Locatable
    {

        // The schema needs one or more step elements, so an empty list marshals into a HistF2 that
        // fails validation.
        @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNHistoryF2Reg", required = true)
        protected List<StepType> step;
        // Set only by the unmarshaller, and never written out.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the step property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the step property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getStep().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link StepType }
         */
        public List<StepType> getStep()
        {
            // The list is created on first access, so this getter never returns null, but the call
            // itself turns a null field into an empty list.
            if (step == null)
            {
                step = new ArrayList<StepType>();
            }
            // The same mutable list is handed out on every call, and changes to it become the
            // marshalled steps.
            return this.step;
        }

        public Locator sourceLocation()
        {
            return locator;
        }

        public void setSourceLocation(Locator newLocator)
        {
            locator = newLocator;
        }

    }

}

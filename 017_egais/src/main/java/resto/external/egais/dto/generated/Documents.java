/*
 * Maps the root element of each message. Unmarshalling yields the sender in owner and the body in
 * document, and marshalling writes Owner before Document because propOrder fixes that order. The
 * body then holds the actual document, set as DocBody describes.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Envelope of every document exchanged with the transport module: the sender (Owner) and the
 * document itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Documents", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", propOrder = {
    "owner",
    "document"
})
@XmlRootElement(name = "Documents", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
public class Documents implements Locatable {

    // required shapes the schema only: a null owner or document is simply left out when
    // marshalling unless the output is validated against a schema.
    @XmlElement(name = "Owner", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", required = true)
    protected SenderInfo owner;
    @XmlElement(name = "Document", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", required = true)
    protected DocBody document;
    // Filled with the element's source position on unmarshalling and never written out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public SenderInfo getOwner() {
        return owner;
    }

    public void setOwner(SenderInfo value) {
        this.owner = value;
    }

    public DocBody getDocument() {
        return document;
    }

    public void setDocument(DocBody value) {
        this.document = value;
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

/*
 * Holds one replication task in a form JAXB can write to XML and read back: its id, the connection
 * it belongs to, its current status, the ids of the entities to replicate, the product,
 * product-group and disabled-field selections, and optional menu-template exchange options. Field
 * access means JAXB reads and writes the private fields directly, so the getters and setters play
 * no part in the XML shape. Each set is wrapped in a plural element holding one singular element
 * per item.
 */
package resto.franchise;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("NullableProblems")
public class FranchiseReplicationTaskObject {

    private Guid id;
    private Guid connectionId;
    private FranchiseReplicationStatus status;

    /**
     * A Set, so a Guid listed twice in incoming XML is kept only once.
     */
    @XmlElementWrapper(name = "entities")
    @XmlElement(name = "entity")
    private Set<Guid> entities;

    @XmlElementWrapper(name = "productFields")
    @XmlElement(name = "productField")
    private Set<ProductReplicatableField> productFields;

    @XmlElementWrapper(name = "productGroupFields")
    @XmlElement(name = "productGroupField")
    private Set<ProductGroupReplicatableField> productGroupFields;

    /**
     * The Java name disabledFields differs from its XML name productDisabledFields, so renaming
     * the field alone leaves the XML unchanged.
     */
    @XmlElementWrapper(name = "productDisabledFields")
    @XmlElement(name = "productDisabledField")
    private Set<ProductDisabledField> disabledFields;

    /**
     * May be absent, in which case no element is written and the getter returns null, which
     * callers must handle.
     */
    @Nullable
    private MenuTemplateExchangeOptions menuTemplateExchangeOptions;

    public FranchiseReplicationStatus getStatus() {
        return status;
    }

    public Set<Guid> getEntities() {
        return entities;
    }

    public Set<ProductReplicatableField> getProductFields() {
        return productFields;
    }

    public void setProductFields(Set<ProductReplicatableField> productFields) {
        this.productFields = productFields;
    }

    public Set<ProductGroupReplicatableField> getProductGroupFields() {
        return productGroupFields;
    }

    public void setProductGroupFields(Set<ProductGroupReplicatableField> productGroupFields) {
        this.productGroupFields = productGroupFields;
    }

    public void setStatus(FranchiseReplicationStatus status) {
        this.status = status;
    }

    public Set<ProductDisabledField> getDisabledFields() {
        return disabledFields;
    }

    @Nullable
    public MenuTemplateExchangeOptions getMenuTemplateExchangeOptions() {
        return menuTemplateExchangeOptions;
    }
}

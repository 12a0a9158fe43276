/*
 * Serializes a product's package as JAXB XML for sending inside a product. The constructor first
 * hands the container to the ReplicationEntityDto constructor and then copies the number, the
 * name, the count, the four weights and the front flag. When JAXB reads XML it uses the private
 * constructor and sets the fields directly.
 */
package resto.franchise.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Container;

/**
 * Package of a product, sent inside the product.
 */
@XmlRootElement(name = "container")
@XmlAccessorType(XmlAccessType.FIELD)
public class ContainerDto extends ReplicationEntityDto {

    /**
     * All text and number fields are nullable and are copied as given. JAXB writes no element for
     * a null field, so a package without weight limits arrives with those fields null.
     */
    @Nullable private String num;
    @Nullable private String name;
    @Nullable private BigDecimal count;
    @Nullable private BigDecimal containerWeight;
    @Nullable private BigDecimal fullContainerWeight;
    @Nullable private BigDecimal minContainerWeight;
    @Nullable private BigDecimal maxContainerWeight;
    /**
     * Being a primitive, useInFront is always written, and it reads back as false when the element
     * is missing.
     */
    private boolean useInFront;

    /**
     * JAXB needs a no-argument constructor to create the object when it reads XML.
     */
    @SuppressWarnings("unused")
    private ContainerDto() {
    }

    public ContainerDto(@NotNull Container container) {
        super(container);
        this.num = container.getNum();
        this.name = container.getName();
        this.count = container.getCount();
        this.containerWeight = container.getContainerWeight();
        this.fullContainerWeight = container.getFullContainerWeight();
        this.minContainerWeight = container.getMinContainerWeight();
        this.maxContainerWeight = container.getMaxContainerWeight();
        this.useInFront = container.isUseInFront();
    }

    @Nullable
    public String getNum() {
        return num;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public BigDecimal getCount() {
        return count;
    }

    @Nullable
    public BigDecimal getContainerWeight() {
        return containerWeight;
    }

    @Nullable
    public BigDecimal getFullContainerWeight() {
        return fullContainerWeight;
    }

    @Nullable
    public BigDecimal getMinContainerWeight() {
        return minContainerWeight;
    }

    @Nullable
    public BigDecimal getMaxContainerWeight() {
        return maxContainerWeight;
    }

    public boolean isUseInFront() {
        return useInFront;
    }
}

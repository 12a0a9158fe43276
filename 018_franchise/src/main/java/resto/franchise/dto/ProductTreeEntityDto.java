/*
 * Abstract base for replicated product-tree DTOs. Its entity constructor first lets
 * ReplicationEntityDto take the ids and deleted flag. It then reads name, description and num from
 * a ProductTreeEntity, and gets the parent, accounting category and economic activity code
 * references through DtoHelper.getOriginalUUIDNullable. Because the class is XmlTransient, its
 * fields are written inside each subclass's own XML element rather than as a type of their own.
 * With field access, JAXB reads and writes the fields directly instead of going through the
 * getters.
 */
package resto.franchise.dto;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductTreeEntity;

@XmlTransient
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ProductTreeEntityDto extends ReplicationEntityDto {

    @NotNull
    private String name;

    @Nullable
    private String description;

    @Nullable
    private UUID parent;

    @Nullable
    private String num;

    @Nullable
    private UUID accountingCategory;

    @Nullable
    private UUID outerEconomicActivityNomenclatureCode;

    /**
     * Neither constructor here assigns this field or taxCategory. Being protected, they can be
     * filled by subclass code; otherwise they stay null.
     */
    @Nullable
    protected UUID productCategory;

    @Nullable
    protected UUID taxCategory;

    /**
     * Used for unmarshalling. name is null here despite its NotNull mark, and only gets a value
     * when JAXB reads it from XML.
     */
    ProductTreeEntityDto() {
        super();
        this.name = null;
    }

    ProductTreeEntityDto(@NotNull ProductTreeEntity productTreeEntity) {
        super(productTreeEntity);
        this.name = productTreeEntity.getName();
        this.description = productTreeEntity.getDescription();
        this.parent = DtoHelper.getOriginalUUIDNullable(productTreeEntity.getParent());
        this.num = productTreeEntity.getNum();
        this.accountingCategory = DtoHelper.getOriginalUUIDNullable(productTreeEntity.getAccountingCategory());
        this.outerEconomicActivityNomenclatureCode = DtoHelper.getOriginalUUIDNullable(productTreeEntity.getOuterEconomicActivityNomenclatureCode());
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public String getDescription() {
        return this.description;
    }

    @Nullable
    public UUID getParent() {
        return this.parent;
    }

    @Nullable
    public String getNum() {
        return this.num;
    }

    @Nullable
    public UUID getAccountingCategory() {
        return this.accountingCategory;
    }

    @Nullable
    public UUID getOuterEconomicActivityNomenclatureCode() {
        return this.outerEconomicActivityNomenclatureCode;
    }

    @Nullable
    public UUID getProductCategory() {
        return this.productCategory;
    }

    @Nullable
    public UUID getTaxCategory() {
        return this.taxCategory;
    }
}

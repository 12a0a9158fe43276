/*
 * Carries an accounting category's name, code and system flag as the XML element
 * accountingCategory; with FIELD access, JAXB reads and writes the fields directly. The public
 * constructor hands the entity to the superclass first, then copies the three values from it once.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AccountingCategory;

/**
 * DTO для статьи учета
 */
@XmlRootElement(name = "accountingCategory")
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountingCategoryDto extends ReplicationEntityDto {

    private String name;
    private String code;
    private boolean system = false;

    /**
     * JAXB builds instances through this no-argument constructor when reading XML; fields missing
     * from the input keep their defaults, so system stays false.
     */
    private AccountingCategoryDto() {

    }

    public AccountingCategoryDto(@NotNull AccountingCategory accountingCategory) {
        super(accountingCategory);
        name = accountingCategory.getName();
        code = accountingCategory.getCode();
        system = accountingCategory.isSystem();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isSystem() {
        return system;
    }

}

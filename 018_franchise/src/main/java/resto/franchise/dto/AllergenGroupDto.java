/*
 * Carries an allergen group's code and name as the XML element allergenGroup, with both fields
 * marked @Updatable and mapped as XML elements.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AllergenGroup;
import resto.db.Updatable;

/**
 * DTO для сущности {@link AllergenGroup}
 */
@XmlRootElement(name = "allergenGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class AllergenGroupDto extends ReplicationEntityDto {

    @Updatable
    @XmlElement
    @NotNull
    private String code;

    @Updatable
    @XmlElement
    @NotNull
    private String name;

    private AllergenGroupDto() {
    }

    /**
     * The entity goes to the superclass first, as Java requires, and then code and name are copied
     * from it.
     */
    public AllergenGroupDto(AllergenGroup allergenGroup) {
        super(allergenGroup);
        this.code = allergenGroup.getCode();
        this.name = allergenGroup.getName();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}

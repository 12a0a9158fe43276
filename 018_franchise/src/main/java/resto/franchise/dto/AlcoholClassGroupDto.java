/*
 * Carries an alcohol class group's type and name as the XML element alcoholClassGroup.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.alcohol.AlcoholClassGroup;
import resto.back.store.alcohol.AlcoholType;
import resto.db.ConstructorWithoutArgs;

@XmlRootElement(name = "alcoholClassGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class AlcoholClassGroupDto extends ReplicationEntityDto {

    @NotNull
    private AlcoholType type;
    private String name;

    @ConstructorWithoutArgs
    private AlcoholClassGroupDto() {
        this.type = null;
    }

    /**
     * Package-private, so only code in this package, such as AlcoholClassDto when it nests a
     * group, can build this DTO from an entity; the no-argument constructor above leaves type null
     * until JAXB fills it.
     */
    AlcoholClassGroupDto(@NotNull AlcoholClassGroup alcoholClassGroup) {
        super(alcoholClassGroup);
        this.type = alcoholClassGroup.getType();
        this.name = alcoholClassGroup.getName();
    }

    @NotNull
    public AlcoholType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}

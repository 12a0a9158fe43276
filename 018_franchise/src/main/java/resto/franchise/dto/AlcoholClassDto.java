/*
 * Carries an alcohol classification as the XML element alcoholClass: a code, a name, an optional
 * description and its group. The group is nested as a full AlcoholClassGroupDto rather than as an
 * identifier. The public constructor hands the entity to the superclass, then copies its values
 * and builds the nested group DTO from the entity's group in the same step.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.alcohol.AlcoholClass;
import resto.db.ConstructorWithoutArgs;

@XmlRootElement(name = "alcoholClass")
@XmlAccessorType(XmlAccessType.FIELD)
public class AlcoholClassDto extends ReplicationEntityDto {

    @NotNull
    private String code;
    @NotNull
    private String name;
    @Nullable
    private String description;
    @NotNull
    private AlcoholClassGroupDto alcoholClassGroup;

    @ConstructorWithoutArgs
    private AlcoholClassDto() {
        this.code = null;
        this.name = null;
        this.alcoholClassGroup = null;
    }

    public AlcoholClassDto(@NotNull AlcoholClass alcoholClass) {
        super(alcoholClass);
        this.code = alcoholClass.getCode();
        this.name = alcoholClass.getName();
        this.description = alcoholClass.getDescription();
        // Uses the package-private AlcoholClassGroupDto constructor, which this class can call
        // because both classes are in the same package.
        this.alcoholClassGroup = new AlcoholClassGroupDto(alcoholClass.getAlcoholClassGroup());
    }

    @NotNull
    public String getCode() {
        return code;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NotNull
    public AlcoholClassGroupDto getAlcoholClassGroup() {
        return alcoholClassGroup;
    }

}

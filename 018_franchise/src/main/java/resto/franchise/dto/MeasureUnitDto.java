/*
 * Replicated measure unit written as the mainUnit XML root. It holds the unit's local full name,
 * main-unit and system flags, code and system name on top of the identity that
 * ReplicationEntityDto takes from the entity.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.MeasureUnit;

@XmlRootElement(name = "mainUnit")
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasureUnitDto extends ReplicationEntityDto {

    @NotNull
    private String fullName = null;

    private boolean mainUnit = false;

    @Nullable
    private String code;

    private boolean system = false;

    @Nullable
    private String systemName;

    @SuppressWarnings("NullableProblems")
    private MeasureUnitDto() {    }

    public MeasureUnitDto(@NotNull MeasureUnit measureUnit) {

        super(measureUnit);

        // The full name comes from getFullNameLocal; a null value there is stored as is and only
        // fails later, in getFullName.
        this.fullName = measureUnit.getFullNameLocal();
        this.mainUnit = measureUnit.isMainUnit();
        this.code = measureUnit.getCode();
        this.system = measureUnit.getSystem();
        this.systemName = measureUnit.getSystemName();
    }

    @NotNull
    public String getFullName() {
        String name = this.fullName;
        // Throws IllegalStateException when no name is stored, as on an instance built by the
        // no-argument constructor that JAXB uses before unmarshalling fills it.
        if (name == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MeasureUnitDto", "getFullName"));
        } else {
            return name;
        }
    }

    public boolean isMainUnit() {
        return mainUnit;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public boolean isSystem() {
        return system;
    }

    @Nullable
    public String getSystemName() {
        return systemName;
    }

}

/*
 * Serializes a cooking place type as JAXB XML. The base ReplicationEntityDto is built from the
 * entity, and the name and both default cooking times are copied.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.config.CookingPlaceType;

@XmlRootElement(name = "cookingPlaceType")
@XmlAccessorType(XmlAccessType.FIELD)
public class CookingPlaceTypeDto extends ReplicationEntityDto {

    private String name;

    /**
     * Times are kept as milliseconds in a long; for example, 15 minutes is 900000.
     */
    private long defaultCookingTimeMillis;

    private long defaultCookingTimePeakMillis;

    /**
     * JAXB uses this private constructor to create the object when it reads XML.
     */
    @SuppressWarnings("unused")
    private CookingPlaceTypeDto() {
    }

    public CookingPlaceTypeDto(@NotNull CookingPlaceType cookingPlaceType) {
        super(cookingPlaceType);
        this.name = cookingPlaceType.getName();
        this.defaultCookingTimeMillis = cookingPlaceType.getDefaultCookingTimeMillis();
        this.defaultCookingTimePeakMillis = cookingPlaceType.getDefaultCookingTimePeakMillis();
    }

    public String getName() {
        return name;
    }

    public long getDefaultCookingTimeMillis() {
        return defaultCookingTimeMillis;
    }

    public long getDefaultCookingTimePeakMillis() {
        return defaultCookingTimePeakMillis;
    }
}

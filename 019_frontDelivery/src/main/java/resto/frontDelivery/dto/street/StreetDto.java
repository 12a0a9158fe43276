/*
 * Carries a street with its optional city and a deletion flag. Identity rests on the street id
 * alone: equals and hashCode read only streetId, so two instances with the same id but different
 * names or cities count as one element in hash sets and maps.
 */
package resto.frontDelivery.dto.street;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class StreetDto
{
    /**
     * This field carries both the Hibernate validator annotation for validation and the JetBrains
     * annotation for static null checks.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid streetId;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String streetName;
    @Nullable
    private final Guid cityId;
    @Nullable
    private final String cityName;
    private final boolean isDeleted;

    /**
     * Leaves every reference field null and the deletion flag false.
     */
    protected StreetDto()
    {
        streetId = null;
        streetName = null;
        isDeleted = false;
        cityId = null;
        cityName = null;
    }

    public StreetDto( @org.jetbrains.annotations.NotNull Guid streetId,
                      @org.jetbrains.annotations.NotNull String streetName,
                      @org.jetbrains.annotations.NotNull Guid cityId,
                      @org.jetbrains.annotations.NotNull String cityName,
                      boolean isDeleted )
    {

        this.streetId = streetId;
        this.streetName = streetName;
        this.isDeleted = isDeleted;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getStreetId()
    {
        return streetId;
    }

    @org.jetbrains.annotations.NotNull
    public String getStreetName()
    {
        return streetName;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    @Nullable
    public Guid getCityId()
    {
        return cityId;
    }

    @Nullable
    public String getCityName()
    {
        return cityName;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        // Because classes are compared with getClass, a subclass instance never equals a plain
        // StreetDto, even when the street id matches.
        if( o == null || getClass() != o.getClass() ) return false;

        StreetDto streetDto = (StreetDto) o;

        if( !streetId.equals( streetDto.streetId ) ) return false;

        return true;
    }

    @Override
    public int hashCode() {return streetId.hashCode();}
}

/*
 * Holds one saved customer address, given either as a street with house, building, flat and access
 * details or as free text lines, plus region and postal index. Every field is final except isMain,
 * which setMain can change after construction. The no-argument constructor delegates to the full
 * one with false and nulls. Nothing here is declared not null, so callers must handle null in any
 * field.
 */
package resto.frontDelivery.dto.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.street.StreetDto;

/**
 * An address of a customer: a street with house, building and flat, or the address in lines.
 */
@DataClass
public class AddressDto {

    /**
     * The only non-final field, so the main mark can move between addresses without rebuilding
     * them.
     */
    private boolean isMain;
    @Nullable
    private final String line1;
    @Nullable
    private final String line2;
    @Nullable
    private final String house;
    @Nullable
    private final String building;
    @Nullable
    private final String flat;
    @Nullable
    private final String entrance;
    @Nullable
    private final String floor;
    @Nullable
    private final String doorphone;
    @Nullable
    private final String additionalInfo;
    @Nullable
    private final StreetDto street;
    @Nullable
    private final String regionName;
    @Nullable
    private final Guid regionId;
    @Nullable
    private final String externalCartographyId;
    @Nullable
    private final String index;

    @ConstructorWithoutArgs
    protected AddressDto() {
        // Delegates with isMain false and null for all fourteen other fields.
        this(false, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Many String parameters sit next to each other, so swapping two of them compiles unnoticed.
     * Note that street comes after additionalInfo, and regionName comes before regionId.
     */
    public AddressDto(boolean isMain, @Nullable String line1, @Nullable String line2, @Nullable String house,
                      @Nullable String building, @Nullable String flat, @Nullable String entrance, @Nullable String floor,
                      @Nullable String doorphone, @Nullable String additionalInfo, @Nullable StreetDto street,
                      @Nullable String regionName, @Nullable Guid regionId, @Nullable String externalCartographyId,
                      @Nullable String index) {
        this.isMain = isMain;
        this.line1 = line1;
        this.line2 = line2;
        this.house = house;
        this.building = building;
        this.flat = flat;
        this.entrance = entrance;
        this.floor = floor;
        this.doorphone = doorphone;
        this.additionalInfo = additionalInfo;
        this.street = street;
        this.regionName = regionName;
        this.regionId = regionId;
        this.externalCartographyId = externalCartographyId;
        this.index = index;
    }

    public boolean isMain() {
        return isMain;
    }

    /**
     * This is the only state that changes after construction; the address fields stay as built.
     */
    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    @Nullable
    public String getLine1() {
        return line1;
    }

    @Nullable
    public String getLine2() {
        return line2;
    }

    @Nullable
    public String getHouse() {
        return house;
    }

    @Nullable
    public String getBuilding() {
        return building;
    }

    @Nullable
    public String getFlat() {
        return flat;
    }

    @Nullable
    public String getEntrance() {
        return entrance;
    }

    @Nullable
    public String getFloor() {
        return floor;
    }

    @Nullable
    public String getDoorphone() {
        return doorphone;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Nullable
    public StreetDto getStreet() {
        return street;
    }

    @Nullable
    public String getRegionName() {
        return regionName;
    }

    @Nullable
    public Guid getRegionId() {
        return regionId;
    }

    @Nullable
    public String getExternalCartographyId() {
        return externalCartographyId;
    }

    @Nullable
    public String getIndex() {
        return index;
    }
}

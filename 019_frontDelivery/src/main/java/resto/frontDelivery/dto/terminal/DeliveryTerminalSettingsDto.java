/*
 * Collects the settings of a delivery terminal: processing times for delivery and self-service,
 * the conception, name, group id, full version string, protocol version, client price category and
 * time-zone info. It is a plain mutable bean with the implicit no-argument constructor. Each field
 * has a matching getter and setter, with no logic beyond them. Every field except the deprecated
 * int is a reference marked nullable, so any of them may be absent.
 */
package resto.frontDelivery.dto.terminal;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.frontDelivery.dto.clientPriceCategory.ClientPriceCategoryDto;
import resto.frontDelivery.dto.conception.ConceptionDto;

@DataClass
public class DeliveryTerminalSettingsDto
{
    /**
     * As a primitive, this deprecated field reads 0 when never set, whereas its self-service
     * counterpart below is boxed and reads null.
     */
    @Deprecated
    private int averageDeliveryProcessingTimeInMinutes;

    /**
     * Boxed as an Integer so that a missing value stays null instead of turning into 0; callers
     * must check for null before unboxing.
     */
    @DefaultNull
    @Nullable
    private Integer averageDeliverySelfServiceProcessingTimeInMinutes;

    @DefaultNull
    @Nullable
    private ConceptionDto conception;

    @DefaultNull
    @Nullable
    private String name;

    @DefaultNull
    @Nullable
    private Guid groupId;

    @DefaultNull
    @Nullable
    private String fullRMSVersion;

    /**
     * Kept apart from fullRMSVersion: this one is an integer, the other a free-form string, and
     * either may be null.
     */
    @DefaultNull
    @Nullable
    private Integer protocolVersion;

    @DefaultNull
    @Nullable
    private ClientPriceCategoryDto clientPriceCategory;

    /**
     * Time-zone details are held in their own DTO; null means none was set.
     */
    @DefaultNull
    @Nullable
    private DeliveryTerminalTimeZoneInfoDto timeZoneInfo;

    public int getAverageDeliveryProcessingTimeInMinutes()
    {
        return averageDeliveryProcessingTimeInMinutes;
    }

    public void setAverageDeliveryProcessingTimeInMinutes( int averageDeliveryProcessingTimeInMinutes )
    {
        this.averageDeliveryProcessingTimeInMinutes = averageDeliveryProcessingTimeInMinutes;
    }

    @Nullable
    public Integer getAverageDeliverySelfServiceProcessingTimeInMinutes()
    {
        return averageDeliverySelfServiceProcessingTimeInMinutes;
    }

    public void setAverageDeliverySelfServiceProcessingTimeInMinutes( @Nullable Integer averageDeliverySelfServiceProcessingTimeInMinutes )
    {
        this.averageDeliverySelfServiceProcessingTimeInMinutes = averageDeliverySelfServiceProcessingTimeInMinutes;
    }

    @Nullable
    public ConceptionDto getConception()
    {
        return conception;
    }

    public void setConception( @Nullable ConceptionDto conception )
    {
        this.conception = conception;
    }

    @Nullable
    public String getName()
    {
        return name;
    }

    public void setName( @Nullable String name )
    {
        this.name = name;
    }

    @Nullable
    public Guid getGroupId()
    {
        return groupId;
    }

    public void setGroupId( @Nullable Guid groupId )
    {
        this.groupId = groupId;
    }

    @Nullable
    public String getFullRMSVersion()
    {
        return fullRMSVersion;
    }

    public void setFullRMSVersion( @Nullable String fullRMSVersion )
    {
        this.fullRMSVersion = fullRMSVersion;
    }

    @Nullable
    public Integer getProtocolVersion()
    {
        return protocolVersion;
    }

    public void setProtocolVersion( @Nullable Integer protocolVersion )
    {
        this.protocolVersion = protocolVersion;
    }

    @Nullable
    public ClientPriceCategoryDto getClientPriceCategory()
    {
        return clientPriceCategory;
    }

    public void setClientPriceCategory( @Nullable ClientPriceCategoryDto clientPriceCategory )
    {
        this.clientPriceCategory = clientPriceCategory;
    }

    @Nullable
    public DeliveryTerminalTimeZoneInfoDto getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(@Nullable DeliveryTerminalTimeZoneInfoDto timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }
}

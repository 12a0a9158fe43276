package resto.iikonet.mobiledelivery.dto;

import java.math.BigDecimal;

/**
 * A position of the courier sent by the mobile application: coordinates, accuracy in metres and the
 * time (text in the date-time format with seconds).
 */
public class LocationDto {
    private BigDecimal latitude;
    private BigDecimal longitude;
    private int accuracy;
    private String date;

    /**
     * BigDecimal keeps the coordinates' digits exactly as sent. The date stays text and is not
     * parsed here.
     */
    public LocationDto(BigDecimal latitude, BigDecimal longitude, int accuracy, String date) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public String getDate() {
        return date;
    }
}

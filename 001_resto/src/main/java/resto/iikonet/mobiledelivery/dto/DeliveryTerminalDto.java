package resto.iikonet.mobiledelivery.dto;

/**
 * The delivery terminal of an order, as the mobile application shows it.
 */
public class DeliveryTerminalDto {
    private String name;

    /**
     * The name is the only field, so it is all the application gets.
     */
    public void setName(String name) {
        this.name = name;
    }
}

package resto.iikonet.mobiledelivery.dto;

/**
 * A product of an order, as the mobile application shows it.
 */
public class MobileDeliveryProduct {
    /**
     * Only the name is carried for the product.
     */
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}

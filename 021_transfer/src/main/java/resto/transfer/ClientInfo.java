/*
 * Holds the settings that describe a transfer client: its type name, whether mapping keys are
 * used, and a conception code. It can be filled from an ExternalMenu, from a type and flag pair,
 * or by two factory methods that set a fixed type with the mapping flag off.
 */
package resto.transfer;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.transfer.menu.ExternalMenu;

@DataClass
public class ClientInfo {
    private String clientType;
    /**
     * Boxed, so it can be null when no value was given, as after the protected constructor.
     */
    private Boolean useMappingKey;
    @DefaultNull
    private String conceptionCode;

    /**
     * Leaves every field null.
     */
    protected ClientInfo() {
    }

    public ClientInfo(ExternalMenu extMenu) {
        this.clientType = extMenu.getClientType();
        this.useMappingKey = extMenu.isIdAsExternalKey();
        this.conceptionCode = extMenu.getConceptionCode();
    }

    /**
     * conceptionCode stays null with this constructor.
     */
    public ClientInfo(String clientType, Boolean useMapping) {
        this.clientType = clientType;
        this.useMappingKey = useMapping;
    }

    public static ClientInfo createCoffeHouseClient() {
        return new ClientInfo(MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName(), false);
    }

    public static ClientInfo createReferenceImportClient() {
        return new ClientInfo(MappingConst.REFERENCE_IMPORT_TRANSFER_TYPE.getName(), false);
    }

    public boolean isCoffeHouseClient() {
        // The constant is compared first, so a null clientType gives false rather than a
        // NullPointerException.
        return MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName().equals(clientType);
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public Boolean isUseMappingKey() {
        return useMappingKey;
    }

    public void setUseMappingKey(Boolean useMappingKey) {
        this.useMappingKey = useMappingKey;
    }

    public void setConceptionCode(String conceptionCode) {
        this.conceptionCode = conceptionCode;
    }

    public String getConceptionCode() {
        return conceptionCode;
    }

    @Override
    public String toString() {
        // Prints only clientType and useMappingKey; conceptionCode is not included.
        return "[ clientType=" + clientType +
               ", useMappingKey=" + useMappingKey + "]";
    }
}

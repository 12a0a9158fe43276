package resto.transfer;

/**
 * Chooses the export context from the client's mapping-key setting.
 */
public class ExportContextFactory {
    public static ExportContext newExportContext(ClientInfo clientInfo) {
        if (clientInfo.isUseMappingKey() != null) {
            if (clientInfo.isUseMappingKey()) {
                return new MappingExportContext(clientInfo);
            } else {
                return new KUTExportContext(clientInfo);
            }
        } else if (MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName().equals(clientInfo.getClientType())) {
            // Если настройка не заполнена, но клиент - с кофейни, то все равно используем KUT KEY
            return new KUTExportContext(clientInfo);
        } else {
            return new MappingExportContext(clientInfo);
        }
    }
}

/*
 * Lists the kinds of upload. Each one carries the text id that UploadTypeSerializer writes to
 * JSON.
 */
package resto.iikonet;

public enum UploadType {
    NOMENCLATURE_UPLOAD("Nomenclature"),
    CUSTOMERS_UPLOAD("Customers"),
    CITIES_UPLOAD("Cities");

    private final String id;

    UploadType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

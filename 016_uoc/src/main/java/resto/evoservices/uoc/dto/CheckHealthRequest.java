/*
 * Carries one info string, set only through the constructor and read through getInfo.
 */
package resto.evoservices.uoc.dto;

public class CheckHealthRequest {

    private String info;

    public CheckHealthRequest(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}

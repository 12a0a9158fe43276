/*
 * Reply holding one info string, fixed at construction and readable through getInfo.
 */
package resto.evoservices.uoc.dto;

public class CheckHealthResponse {

    private String info;

    public CheckHealthResponse(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}

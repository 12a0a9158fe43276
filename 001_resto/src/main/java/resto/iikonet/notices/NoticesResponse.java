package resto.iikonet.notices;

/**
 * The answer to posted notices (JSON): whether they were saved.
 */
public class NoticesResponse {
    /**
     * The result text is kept as given; no fixed set of values is enforced here.
     */
    private final String result;

    public NoticesResponse(String result) {
        this.result = result;
    }
}

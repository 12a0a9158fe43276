package resto.iikonet.olaps;

/**
 * A built OLAP report: its rows and its summary, each serialized to JSON.
 */
public class OlapReportResponse {
    /**
     * Both strings are already JSON and are kept as text, not parsed.
     */
    private final String data;
    private final String summary;

    public OlapReportResponse(String data, String summary) {
        this.data = data;
        this.summary = summary;
    }
}

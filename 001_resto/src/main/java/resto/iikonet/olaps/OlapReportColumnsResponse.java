/*
 * Wraps the column map of an OLAP report type that OlapsMqReader has already serialized into a
 * JSON string.
 */
package resto.iikonet.olaps;

public class OlapReportColumnsResponse {
    private String columnsData;

    public OlapReportColumnsResponse(String columnsData) {
        this.columnsData = columnsData;
    }

    public String getColumnsData() {
        return columnsData;
    }

    public void setColumnsData(String data) {
        this.columnsData = data;
    }
}

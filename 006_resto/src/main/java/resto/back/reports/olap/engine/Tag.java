package resto.back.reports.olap.engine;

/**
 * Tag of OLAP report fields (a bean of the OLAP configuration). Columns carry the names of their
 * tags, looked up by the tag id in the messages.
 */
public class Tag {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints the id, the key that the tag's name is looked up by in the messages.
        return id;
    }
}

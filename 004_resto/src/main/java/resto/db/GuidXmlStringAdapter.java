/*
 * JAXB adapter that stores a Guid as its dashed string; null marshals to null, and null or empty
 * text unmarshals to null.
 */
package resto.db;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class GuidXmlStringAdapter extends XmlAdapter<String, Guid> {

    @Override
    public Guid unmarshal(String v) throws Exception {
        return Guid.parseUUID(v);
    }

    @Override
    public String marshal(Guid v) throws Exception {
        return v != null ? v.toString() : null;
    }
}

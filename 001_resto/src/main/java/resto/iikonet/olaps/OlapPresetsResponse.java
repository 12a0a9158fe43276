package resto.iikonet.olaps;

import java.util.List;

/**
 * The saved OLAP presets, each serialized to JSON.
 */
public class OlapPresetsResponse {
    /**
     * Each element is already JSON; the list is kept as passed, not copied.
     */
    private final List<String> presets;

    public OlapPresetsResponse(List<String> presets) {
        this.presets = presets;
    }
}

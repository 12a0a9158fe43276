package resto.replication;

import org.jetbrains.annotations.NotNull;

/**
 * An upgrade script executed on the server's database, as UOC is told of it.
 */
public class ExecutedScriptDto {

    @NotNull
    private final String name;

    /**
     * The name is all that is reported of an executed script.
     */
    public ExecutedScriptDto(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}

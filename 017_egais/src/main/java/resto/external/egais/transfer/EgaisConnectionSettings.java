package resto.external.egais.transfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Подключение к одному УТМ ЕГАИС: FSRAR_ID организации, адрес УТМ и, если УТМ доступен только
 * через кассовый терминал, этот терминал (запросы к УТМ тогда идут через него).
 */
@DataClassEntityField
public class EgaisConnectionSettings {

    @NotNull
    private String name;

    @NotNull
    private String fsRarId;

    /** Base address of the UTM, e.g. http://host:8080; empty when the connection is not set up yet. */
    @DefaultNull
    @Nullable
    private String url;

    /**
     * Set only when the UTM is reached through a cash terminal; requests to the UTM then go
     * through that terminal.
     */
    @DefaultNull
    @Nullable
    private Guid terminalId;

    @DefaultNull
    @Nullable
    private String terminalName;

    @DefaultNull
    @Nullable
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisConnectionSettings() {
        //noinspection ConstantConditions
        name = null;
        //noinspection ConstantConditions
        fsRarId = null;
    }

    public EgaisConnectionSettings(@NotNull String name, @NotNull String fsRarId, @Nullable String url,
                                   @Nullable Guid terminalId, @Nullable String terminalName, @Nullable String comment) {
        this.name = name;
        this.fsRarId = fsRarId;
        this.url = url;
        this.terminalId = terminalId;
        this.terminalName = terminalName;
        this.comment = comment;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getFsRarId() {
        return fsRarId;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public Guid getTerminalId() {
        return terminalId;
    }

    @Nullable
    public String getTerminalName() {
        return terminalName;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        // A url that is not set prints as "null", giving "name(fsRarId) null".
        return String.format("%s(%s) %s", name, fsRarId, url);
    }
}

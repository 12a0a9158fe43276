package resto.replication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The upgrade scripts executed on the server's database and the server change set (their names),
 * with hashes that UOC compares with what it holds. The upgrade runner (DbUpgradeRunner) hands
 * them over at the start, once it has upgraded or set up the database.
 */
public class ServerChangeSetHolder {

    private final List<ExecutedScriptDto> executedScripts = new CopyOnWriteArrayList<>();

    /**
     * Takes the ids of the scripts executed on the database, in the order they ran, in place of
     * those held.
     */
    public void setExecutedScripts(@NotNull Collection<String> scriptIds) {
        // The new list is built before the held one is touched, so an exception while converting
        // an id leaves the held scripts as they were.
        List<ExecutedScriptDto> scripts = new ArrayList<>();
        for (String scriptId : scriptIds) {
            scripts.add(new ExecutedScriptDto(scriptId));
        }
        executedScripts.clear();
        executedScripts.addAll(scripts);
    }

    @NotNull
    public List<ExecutedScriptDto> getExecutedScripts() {
        return new ArrayList<>(executedScripts);
    }

    @NotNull
    public Set<String> getServerChangeSet() {
        // The TreeSet sorts the names and drops repeats, so this set and its hash do not depend on
        // the order the scripts ran in.
        return executedScripts.stream().map(ExecutedScriptDto::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    @NotNull
    public String getExecutedScriptsHash() {
        // This hash keeps the run order and any repeats: the same scripts run in another order
        // give a different hash than the change set hash does.
        return DigestUtils.sha1Hex(executedScripts.stream().map(ExecutedScriptDto::getName).collect(Collectors.joining("\n")));
    }

    @NotNull
    public String getServerChangeSetHash() {
        // Joined in the sorted order of the set.
        return DigestUtils.sha1Hex(String.join("\n", getServerChangeSet()));
    }
}

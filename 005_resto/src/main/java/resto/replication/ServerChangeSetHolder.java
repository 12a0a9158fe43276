package resto.replication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The upgrade scripts executed on the server's database and the server change set (their names),
 * with hashes that UOC compares with what it holds. The upgrade runner records the scripts as it
 * executes them; this build has none yet, so both are empty.
 */
public class ServerChangeSetHolder {

    private final List<ExecutedScriptDto> executedScripts = new CopyOnWriteArrayList<>();

    @NotNull
    public List<ExecutedScriptDto> getExecutedScripts() {
        return new ArrayList<>(executedScripts);
    }

    @NotNull
    public Set<String> getServerChangeSet() {
        return executedScripts.stream().map(ExecutedScriptDto::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    @NotNull
    public String getExecutedScriptsHash() {
        return DigestUtils.sha1Hex(executedScripts.stream().map(ExecutedScriptDto::getName).collect(Collectors.joining("\n")));
    }

    @NotNull
    public String getServerChangeSetHash() {
        return DigestUtils.sha1Hex(String.join("\n", getServerChangeSet()));
    }
}

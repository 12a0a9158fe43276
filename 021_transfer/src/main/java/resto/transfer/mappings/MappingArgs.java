/*
 * Collects mapping identifiers keyed by their concrete class, so a strategy can fetch the
 * identifier it needs with one lookup. create starts a collection with one identifier, and add
 * chains more, skipping nulls. Adding a second identifier of the same class replaces the first.
 */
package resto.transfer.mappings;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappingArgs {
    // at most one identifier per identifier class
    private final Map<Class<? extends MappingIdentifier>, MappingIdentifier> args = Maps.newHashMap();

    private MappingArgs() {
    }

    @NotNull
    public static MappingArgs create(MappingIdentifier arg) {
        MappingArgs mappingArgs = new MappingArgs();
        return mappingArgs.add(arg);
    }

    @NotNull
    public MappingArgs add(MappingIdentifier arg) {
        if (arg != null) {
            this.args.put(arg.getClass(), arg);
        }

        return this;
    }

    @Nullable
    public MappingIdentifier getArgument(@NotNull Class<? extends MappingIdentifier> strategyClass) {
        return this.args.get(strategyClass);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Class<? extends MappingIdentifier>, MappingIdentifier> item : this.args.entrySet()) {
            sb.append(item.getKey().getSimpleName()).append(": ");
            sb.append(item.getValue() != null ? item.getValue() : "null").append(", ");
        }

        return sb.toString();
    }
}

/*
 * Joins a collection's elements into one string with the configured delimiter, using Guava Joiner.
 * A null collection yields null.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class JoinFunction implements Function<Collection<?>, String> {

    private String delimiter;

    @Nullable
    @Override
    public String apply(Collection<?> collection) {
        // Joiner.on rejects a null delimiter and join rejects null elements, so the delimiter must
        // be set and the elements must be non-null.
        return collection == null ? null : Joiner.on(delimiter).join(collection);
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}

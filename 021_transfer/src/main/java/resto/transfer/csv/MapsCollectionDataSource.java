/*
 * Feeds an import from maps already in memory rather than from a file. Each read copies into a new
 * map the values of the configured fields only, taken from the next source map. Keys the source
 * map lacks come out as null, and other keys are dropped. setFields must be called before the
 * first read.
 */
package resto.transfer.csv;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Дата-сорс, основанный на существующей коллекции мап
 */
public class MapsCollectionDataSource implements DataSource {

    private final Iterator<Map<? extends Field, String>> sourceIterator;
    private Collection<? extends Field> fields;
    private int itemNumber = 0;

    public MapsCollectionDataSource(Iterable<Map<? extends Field, String>> sourceIterable) {
        this.sourceIterator = sourceIterable.iterator();
    }

    @Override
    public void setFields(Collection<? extends Field> fields) {
        this.fields = fields;
    }

    @Nullable
    @Override
    public Map<Field, String> read() {
        if (sourceIterator.hasNext()) {
            Map<Field, String> result = Maps.newHashMap();
            Map<? extends Field, String> nextData = sourceIterator.next();
            for (Field f : fields) {
                String value = nextData.get(f);
                result.put(f, value);
            }
            // The counter grows only when a row is returned. It is 1 after the first read and
            // keeps the last count once the source is exhausted.
            itemNumber++;
            return result;
        } else {
            return null;
        }

    }

    @Override
    public int itemNumber() {
        return itemNumber;
    }

    @SafeVarargs
    public static MapsCollectionDataSource create(Map<? extends Field, String>... data) {
        return new MapsCollectionDataSource(Arrays.asList(data));
    }
}

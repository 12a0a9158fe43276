package resto.transfer.csv;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.localization.generated.RestoServerResources;

/**
 * An import of objects from a {@link DataSource} in a format: the fields of the rows, what the
 * import is called and the file name it suggests.
 *
 * @param <T> the type of the imported objects
 * @param <A> the assistant that the fields of the format are given
 */
public abstract class CommonImportFormat<T, A> {

    /** Messages for the user gathered during the import. */
    protected final List<String> messages = Lists.newArrayList();

    @NotNull
    private final Class<T> entityClass;
    @NotNull
    private final String defaultFileName;
    @NotNull
    private final Collection<FieldImporter<T, A>> format;

    /**
     * The cast lets a collection of a narrower importer type, such as the values of a format enum,
     * be held as the declared type. The collection is not copied, and getFormat returns the same
     * instance.
     */
    @SuppressWarnings("unchecked")
    protected CommonImportFormat(@NotNull Class<T> entityClass, @NotNull String title, @NotNull String description,
                                 @NonNls @NotNull String defaultFileName, @NotNull Collection<? extends FieldImporter<T, A>> format) {
        this.entityClass = entityClass;
        this.defaultFileName = defaultFileName;
        this.format = (Collection<FieldImporter<T, A>>) format;
    }

    /**
     * Imports the rows of the data source.
     *
     * @param dataSource the rows
     * @param choiceMap  the choices of the user: the field chosen for each choice category, and the
     *                   options of the import
     * @return the imported objects
     */
    @NotNull
    public abstract Collection<T> importData(DataSource dataSource, Map<String, Object> choiceMap);

    /** The assistant handed to the fields of the format. */
    protected abstract A getAssistant();

    @NotNull
    public Class<T> getEntityClass() {
        return entityClass;
    }

    @NotNull
    public String getDefaultFileName() {
        return defaultFileName;
    }

    @NotNull
    public Collection<FieldImporter<T, A>> getFormat() {
        return format;
    }

    /** Whether the import runs in the transaction of the entity manager, which then keeps its objects. */
    public boolean isTransactional() {
        return true;
    }

    /** Whether the import can first remove the objects that exist. */
    public boolean isClearSupported() {
        return false;
    }

    /** Removes the objects that exist (when {@link #isClearSupported()}). */
    public void clearExisting() {
        // A format whose isClearSupported returns true must override this.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not clear existing objects");
    }

    /** What the report of the import tells besides the imported objects; null: nothing. */
    public String getAdditionalReportInfo() {
        return null;
    }

    /**
     * The choice categories of the format, by name, with their titles: the user chooses one field
     * of each.
     */
    @NotNull
    public Map<String, String> getParameters() {
        return Collections.emptyMap();
    }

    /** Whether the row holds any value, blank rows being skipped. */
    protected boolean hasData(@NotNull Map<Field, String> row) {
        // hasText counts whitespace-only values as missing, so such a row, or one with no values,
        // is blank.
        for (String value : row.values()) {
            if (StringUtils.hasText(value)) {
                return true;
            }
        }
        return false;
    }

    /** The row as the fields read it; importers adjust it here. */
    protected Map<Field, String> preprocess(Map<Field, String> row) {
        return row;
    }

    /**
     * Checks that the row gives each required field of the format, or one of its alternative
     * fields. A field of a choice category is required only when the user chose it.
     */
    protected void checkData(@NotNull Map<Field, String> row, @NotNull Map<String, Object> choiceMap) {
        for (FieldImporter<T, A> field : format) {
            String choiceCategory = field.getChoiceCategory();
            // The field is skipped when it is optional or has text. It is also skipped when it
            // belongs to a choice category and the user chose another field or none, since the
            // name never equals null. For example, choosing PRICE_CATEGORY lets a card row lack
            // DISCOUNT_TYPE.
            if (!field.isRequired() || StringUtils.hasText(row.get(field))
                    || choiceCategory != null && !field.getName().equals(choiceMap.get(choiceCategory))) {
                continue;
            }
            // The first required field that is missing throws, so later fields are not checked.
            if (field.getAlternativeFields().isEmpty()) {
                throw DisplayableException.error(RestoServerResources.Import_required_field_missed, field.getEnumSimpleName());
            }
            // Any one alternative with text is enough.
            boolean alternativeGiven = false;
            for (Field alternative : field.getAlternativeFields()) {
                alternativeGiven |= StringUtils.hasText(row.get(alternative));
            }
            if (!alternativeGiven) {
                throw DisplayableException.error(RestoServerResources.Import_required_alternative_field_missed,
                        field.getEnumSimpleName(), field.getAlternativeFields());
            }
        }
    }
}

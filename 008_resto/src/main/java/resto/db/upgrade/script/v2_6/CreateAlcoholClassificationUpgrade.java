package resto.db.upgrade.script.v2_6;

import com.google.common.collect.ImmutableList;

import java.util.List;

import resto.db.upgrade.script.helpers.AlcoholClassDictionaryItem;

/**
 * The classification of alcoholic products (classes by their official codes, in groups) that a
 * database starts with.
 */
public final class CreateAlcoholClassificationUpgrade {

    /**
     * The ids come from the codes, so every code here must be unique; the list is immutable.
     */
    public static final List<AlcoholClassDictionaryItem> DICTIONARY = ImmutableList.of(
            new AlcoholClassDictionaryItem("200", "Водка", null, "Водка", "STRONG"),
            new AlcoholClassDictionaryItem("500",
                    "Пиво с содержанием объемной доли этилового спирта свыше 0,5% и до 8,6% включительно", null,
                    "Пиво", "BEER"));

    private CreateAlcoholClassificationUpgrade() {
    }
}

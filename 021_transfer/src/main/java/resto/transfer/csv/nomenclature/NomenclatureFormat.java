/*
 * Maps each nomenclature column between a ProductTreeEntity, either a product or a group, and its
 * cell text. updateObject writes a cell into the entity during import with NomenclatureImporter's
 * help, and getValue reads the entity back out for export with NomenclatureExporter's help.
 * Columns that only concern products (TYPE, MEASURE_UNIT, COOKING_PLACE_TYPE) check for Product,
 * so on import they are skipped for groups and on export they yield GROUP_TYPE or "". Parents,
 * categories, units, place types and external ids are resolved or recorded by the assistants. NUM,
 * TYPE and NAME are the required columns.
 */
package resto.transfer.csv.nomenclature;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductType;
import resto.config.CookingPlaceType;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.transfer.csv.export.FieldExporter;
import resto.utils.Exceptions;

/**
 * Fields of the nomenclature file: a row for each product or group, a group being a row of the
 * type {@link NomenclatureImporter#GROUP_TYPE}.
 */
public enum NomenclatureFormat
        implements FieldImporter<ProductTreeEntity, NomenclatureImporter>, FieldExporter<ProductTreeEntity, NomenclatureExporter> {

    /** The article: it names the element in the file. */
    NUM(true) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            entity.setNum(value);
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            return entity.getNum();
        }
    },

    /** GROUP, or the product type (GOODS, DISH, PREPARED, SERVICE, MODIFIER, ...). */
    TYPE(true) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // A group ignores the TYPE cell on import; only products carry a ProductType.
            if (entity instanceof Product) {
                Product product = (Product) entity;
                // valueOf is case-sensitive and throws IllegalArgumentException for text that
                // names no constant.
                ProductType type = ProductType.valueOf(value);
                // When the cell repeats the current type, the assistant is not consulted, so an
                // unchanged row always passes.
                if (type != product.getType()) {
                    // The assistant decides whether a product may move to another type. A refusal
                    // fails the row with the article and both type names.
                    if (!assistant.mayChangeDishType(product, type)) {
                        throw Exceptions.illegalArgument("The type of %s cannot be changed from %s to %s", product.getNum(), product.getType(), type);
                    }
                    product.setType(type);
                }
            }
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            // Products export the enum constant name, which valueOf reads back on import; groups
            // export GROUP_TYPE.
            return entity instanceof Product ? ((Product) entity).getType().name() : NomenclatureImporter.GROUP_TYPE;
        }
    },

    NAME(true) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // Import sets the local name, while export reads getName.
            entity.setNameLocal(value);
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            return entity.getName();
        }
    },

    /** The article of the parent group, created when missing; empty: at the root. */
    PARENT(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // The assistant's result is set as parent for every cell, blank ones included.
            entity.setParent(assistant.getOrCreateProductGroup(value));
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            ProductGroup parent = entity.getParent();
            // Root elements export "", matching the empty cell that places an element at the root
            // on import.
            return parent == null ? "" : parent.getNum();
        }
    },

    /** The name of the product category, created when missing. */
    CATEGORY(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // Unlike MEASURE_UNIT, the category is set even for a blank cell, to whatever the
            // assistant returns for it.
            entity.setCategory(assistant.getProductCategory(value));
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            ProductCategory category = entity.getCategory();
            return category == null ? "" : category.getName();
        }
    },

    /** The name of the main measure unit of a product, created when missing. */
    MEASURE_UNIT(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // A blank cell keeps the product's current main unit, and groups are skipped.
            if (entity instanceof Product && StringUtils.hasText(value)) {
                ((Product) entity).setMainUnit(assistant.getMeasureUnit(value));
            }
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            // Groups, and products without a main unit, both export "".
            MeasureUnit unit = entity instanceof Product ? ((Product) entity).getMainUnit() : null;
            return unit == null ? "" : unit.getName();
        }
    },

    /** The name of the cooking place type of a product, created when missing. */
    COOKING_PLACE_TYPE(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // A blank cell clears the product's place type to null, unlike MEASURE_UNIT, which
            // keeps its old value.
            if (entity instanceof Product) {
                ((Product) entity).setPlaceType(StringUtils.hasText(value) ? assistant.getCookingPlaceType(value) : null);
            }
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            CookingPlaceType placeType = entity instanceof Product ? ((Product) entity).getPlaceType() : null;
            return placeType == null ? "" : placeType.getName();
        }
    },

    /** The key of the element in the external (R-Keeper) system. */
    EXTERNAL_ID(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity entity, String value, NomenclatureImporter assistant, Map<Field, String> row) {
            // The importer records the id against the entity, and the exporter's getExternalId
            // reads ids back.
            assistant.addExternalId(entity, value);
        }

        @Override
        public String getValue(@NotNull ProductTreeEntity entity, NomenclatureExporter assistant) {
            return assistant.getExternalId(entity);
        }
    };

    private final boolean required;

    NomenclatureFormat(boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // No nomenclature column names a choice category.
        return null;
    }
}

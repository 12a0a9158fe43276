/*
 * Maps each column of an assembly chart CSV file to import and export logic. Each enum constant
 * parses one cell into an AssemblyChart when importing, and renders one cell from an
 * AssemblyChartItem when exporting, reaching chart-level values through the item's chart. On
 * import, ITEM_CODE adds a new ingredient item, and the gross, net and output weight columns write
 * into the last added item through AssemblyChartsImporter.getLastChartItem. So ITEM_CODE must be
 * handled before those columns on each row. Technology, amount and write-off method set properties
 * of the chart itself, while product code and date are read only on export.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.back.store.ProductWriteoffStrategy;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.transfer.csv.export.FieldExporter;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Поля формата технологической карты.
 */
@SuppressWarnings({"unchecked", "HardCodedStringLiteral"})
public enum AssemblyChartFormat
        implements FieldImporter<AssemblyChart, AssemblyChartsImporter>, FieldExporter<AssemblyChartItem, AssemblyChartsExporter> {

    // On import the cell is skipped. On export it gives the dish's article number, or the
    // formatted product id when there is none.
    PRODUCT_CODE("Код блюда", "Артикул элемента, по которому строится ТТК", true) {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {
            // Поле игнорируется
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            final Product product = chartItem.getChart().getProduct();
            String num = product.getNum();
            // emptyToNull turns an empty article into null so that guardNull falls back to the id;
            // for example, num "" yields product.getId().format() rather than an empty cell.
            return Util.guardNull(Strings.emptyToNull(num), product.getId().format());
        }
    },

    ITEM_CODE("Код ингредиента", "Артикул ингредиента", true) {
        // Every row adds a new item with a fresh Guid, the product the assistant resolves from the
        // article, the default size and a zero amount. The weight columns later fill in the
        // amounts of this item.
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {
            // Добавляем новый ингредиент
            assemblyChart.addItem(Guid.next(), assistant.getProduct(data), ProductSizeConstants.DEFAULT_PRODUCT_SIZE,
                    BigDecimal.ZERO);
        }

        // Uses the same article-or-id fallback as PRODUCT_CODE, applied to the ingredient's
        // product instead of the dish.
        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            final Product product = chartItem.getProduct();
            String num = product.getNum();
            return Util.guardNull(Strings.emptyToNull(num), product.getId().format());
        }
    },

    ITEM_GROSS_WEIGHT("Брутто ед.", "Кол-во ингредиента, брутто, в основных единицах ингредиента", true) {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {
            // Проставляем свойства последнего ингредиента.
            BigDecimal number = DecimalUtils.parseDecimal(data, null);
            // A null result means the cell was not read as a number, because null is the default
            // passed to parseDecimal. The row then fails with a localized error instead of keeping
            // the zero amount set by ITEM_CODE.
            if (number != null) {
                // Writes to the item added by ITEM_CODE on the same row, so that column must
                // already have been processed.
                AssemblyChartsImporter.getLastChartItem(assemblyChart).setAmountIn(number);
            } else {
                throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.NotRecognizedByGrossWeight), data);
            }
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            // toPlainString avoids exponent notation, so an amount of 1E+1 is exported as "10".
            return chartItem.getAmountIn().toPlainString();
        }
    },

    ITEM_NET_WEIGHT("Нетто кг", "Вес нетто ингредиента (после холодной обработки), кг", true) {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {

            // The net weight is given in kilograms and is stored through the weight setter, not
            // through setAmountMiddle.
            final BigDecimal amountKg = DecimalUtils.parseDecimal(data, null);
            if (amountKg != null) {
                AssemblyChartItem chartItem = AssemblyChartsImporter.getLastChartItem(assemblyChart);
                chartItem.setAmountMiddleWeight(amountKg);
                return;
            }

            throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.UnableToRecognizeNumberOfNetWeight), data);
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            return chartItem.getAmountMiddleWeight().toPlainString();
        }
    },

    ITEM_OUT_WEIGHT("Выход кг", "Выход ингредиента (после горячей обработки), кг. Если не задано, будет использован вес нетто.") {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {

            // The column is optional, so a blank or unreadable cell is not an error here, unlike
            // the gross and net columns.
            AssemblyChartItem chartItem = AssemblyChartsImporter.getLastChartItem(assemblyChart);
            BigDecimal amountKg = DecimalUtils.parseDecimal(data, null);
            // With no usable value, the output amount is copied from the item's net amount through
            // the unit-based getAmountMiddle and setAmountOut, rather than the kilogram setter.
            if (amountKg == null) {
                // Устанавливаем дефолтное значение веса выхода (равным весу нетто)
                chartItem.setAmountOut(chartItem.getAmountMiddle());
            } else {
                chartItem.setAmountOutWeight(amountKg);
            }
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            return chartItem.getAmountOutWeight().toPlainString();
        }
    },

    TECHNOLOGY("Технология", "Описание технологии приготовления.\n" +
            "* Переносы строк должны быть указаны как \\n\n" +
            "* Знак ; должен быть заменен на \\:\n" +
            "* Знаки табуляции должны быть заменены на пробелы\n" +
            "* Если для технологической карты указано несколько ингредиентов, данное поле нужно заполнить только для одного из них (любого)") {
        // The regexes match a literal backslash followed by n, and a backslash followed by a
        // colon. These are the escapes for line breaks and semicolons in the cell.
        final Pattern lineBreakPattern = Pattern.compile("\\\\n");
        final Pattern semiPattern = Pattern.compile("\\\\:");

        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {

            // An empty cell leaves the existing description untouched, so only one ingredient row
            // of a chart needs to carry the text.
            if (StringUtils.hasLength(data)) {
                // Decodes the escapes; for example, the cell text Mix\:stir\nserve becomes
                // "Mix;stir" followed by a real line break and "serve".
                data = lineBreakPattern.matcher(data).replaceAll("\n");
                data = semiPattern.matcher(data).replaceAll(";");
                assemblyChart.setTechnologyDescription(data);
            }
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            final String value = chartItem.getChart().getTechnologyDescription();
            // Export reverses the import escaping, and a chart without a description gives an
            // empty cell. Tabs are not altered here.
            return value != null ?
                    value.replace("\n", "\\n").replace(";", "\\:") :
                    "";
        }
    },

    AMOUNT("Норма закладки", "В основной единице измерения элемента номенклатуры (по-умолчанию = 1)") {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {
            // A blank or unreadable cell sets the assembled amount to 1, matching the documented
            // default.
            assemblyChart.setAssembledAmount(DecimalUtils.parseDecimal(data, BigDecimal.ONE));
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            // Every item of the same chart exports the same chart-level amount.
            return chartItem.getChart().getAssembledAmount().toPlainString();
        }
    },

    DATE_FROM("Дата", "Дата начала действия ТТК в формате dd.MM.yyyy (по-умолчанию - текущая дата)") {
        // Import ignores the date. Export formats the chart's start date with
        // DateUtils.DATE_FORMAT.
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant,
                                 Map<Field, String> context) {
            // Поле игнорируется
        }

        @NotNull
        @Override
        public String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            return DateUtils.DATE_FORMAT.format(chartItem.getChart().getDateFrom());
        }
    },

    WRITEOFF_TYPE("Метод списания", "Метод списания: 0 - продукт, 1 - ингредиенты") {
        @Override
        public void updateObject(@NotNull AssemblyChart assemblyChart, String data, AssemblyChartsImporter assistant, Map<Field, String> context) {
            final ProductWriteoffStrategy writeoffStrategy;
            // nullToEmpty makes a null cell behave like an empty one, because switching on a null
            // String would throw NullPointerException.
            switch (Strings.nullToEmpty(data)) {
                case "":
                    writeoffStrategy = ProductWriteoffStrategy.DEFAULT;
                    break;
                case "0":
                    writeoffStrategy = ProductWriteoffStrategy.DIRECT;
                    break;
                case "1":
                    writeoffStrategy = ProductWriteoffStrategy.ASSEMBLE;
                    break;
                default:
                    // Any other text, such as "2" or " 0" with a space, rejects the row with a
                    // localized error naming the value.
                    throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.UnableToRecognizeWriteoffType, data));
            }

            assemblyChart.setWriteoffStrategy(writeoffStrategy);
        }

        @Override
        public @NotNull String getValue(@NotNull AssemblyChartItem chartItem, AssemblyChartsExporter assistant) {
            final AssemblyChart chart = chartItem.getChart();

            final ProductWriteoffStrategy writeoffStrategy;
            // A non-null direct write-off store specification marks a chart that is versioned per
            // department. Exporting that case is logged as not supported.
            if (chart.getDirectWriteoffStoreSpecification() != null) { // Версионированная по подразделениям ТТК
                LOG.info(String.format("Exporting versioned by departments AssemblyChart's WRITEOFF_TYPE does not supported. AssemblyChart: %s", chart));

                final ServerInstance serverInstance = ServerInstance.getCurrent();
                // On a replicating RMS server the strategy is taken for that server's department.
                // Otherwise the chart's own strategy is used.
                if (serverInstance.isReplicatingRMS()) {
                    final DepartmentEntity departmentEntity = serverInstance.getRmsDepartment();
                    writeoffStrategy = chart.getWriteoffStrategyFor(departmentEntity);
                    LOG.info(String.format(
                            "Exporting WRITEOFF_TYPE for department %s. AssemblyChart: %s, WRITEOFF_TYPE: %s",
                            departmentEntity, chart, writeoffStrategy));
                } else {
                    writeoffStrategy = chart.getWriteoffStrategy();
                    LOG.info(String.format(
                            "Exporting default WRITEOFF_TYPE. AssemblyChart: %s, WRITEOFF_TYPE: %s",
                            chart, writeoffStrategy));
                }
            } else {
                writeoffStrategy = chart.getWriteoffStrategy();
            }

            // Only DIRECT becomes "0", and every other strategy, DEFAULT included, is written as
            // "1". Importing that file back therefore gives ASSEMBLE where the chart had DEFAULT.
            return writeoffStrategy == ProductWriteoffStrategy.DIRECT ? "0" : "1";
        }
    };

    // Shared by the constant bodies, which can read this static field at call time.
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final boolean required;

    // Only the required flag is kept in the enum instance.
    AssemblyChartFormat(String name, String description, boolean required) {
        this.required = required;
    }

    // Columns built with this constructor are optional, for example ITEM_OUT_WEIGHT, TECHNOLOGY
    // and AMOUNT.
    AssemblyChartFormat(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        // True for PRODUCT_CODE, ITEM_CODE, ITEM_GROSS_WEIGHT and ITEM_NET_WEIGHT.
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // No column in this format has a choice category.
        return null;
    }
}

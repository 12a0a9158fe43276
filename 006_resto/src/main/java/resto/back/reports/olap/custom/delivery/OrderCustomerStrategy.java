/*
 * Builds a grouping projection over the customers linked to the sale's order through OrderCustomer
 * rows, matched on order id and date bound from the sale event. Without groupConcat only the first
 * customer by date and customerId is read. With it, all customers are joined into a comma list, or
 * into an XML list when xmlListElementType is set. Both getProjection and
 * getSelectFromOrderCustomerExpression make the same vendor-and-mode choice, giving the outer
 * template and the per-customer expression.
 */
package resto.back.reports.olap.custom.delivery;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderCustomer;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.front.customer.Customer;
import resto.utils.exceptions.EnumNotImplementedException;

public class OrderCustomerStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends AbstractSubSelectStrategy<P, R> {

    /**
     * xmlListElementType only matters while this flag is true.
     */
    private boolean groupConcat;
    @Nullable
    private String xmlListElementType;

    @NotNull
    @Override
    public TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        final DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class).getDbVendor();
        final String sql;
        switch (dbVendor) {
            case MSSQL: {
                if (!isGroupConcat()) {
                    sql = "(SELECT TOP 1 %s FROM %s WHERE %<s.orderId = ? AND %<s.date = ? ORDER BY date, customerId)";
                } else if (getXmlListElementType() == null) {
                    // The inner expression prefixes each value with ", ". For values x and y, FOR
                    // XML PATH('') gives ", x, y", and STUFF drops its first two characters to
                    // leave "x, y".
                    sql = "STUFF((SELECT %s FROM %s WHERE %<s.orderId = ? AND %<s.date = ? ORDER BY date, customerId FOR XML PATH('')), 1, 2, '')";
                } else {
                    // Produces <r><i cls="...">value</i>...</r>. The REPLACE then adds null="1" to
                    // every self-closing element, such as an i with no text.
                    sql = "REPLACE((" +
                            "SELECT %s FROM %s WHERE %<s.orderId = ? AND %<s.date = ? ORDER BY date, customerId " +
                            "FOR XML PATH('i'), ROOT('r')" +
                            "), '/>', ' null=\"1\"/>')";
                }
                break;
            }
            case POSTGRES: {
                if (!isGroupConcat()) {
                    sql = "(SELECT %s FROM %s WHERE %<s.orderId = ? AND %<s.date = ? ORDER BY date, customerId LIMIT 1)";
                } else if (getXmlListElementType() == null) {
                    sql = "(SELECT STRING_AGG(%s, ', ' ORDER BY date, customerId) FROM %s WHERE %<s.orderId = ? AND %<s.date = ?)";
                } else {
                    sql = "REPLACE((" +
                            "SELECT xmlelement(name \"r\", xmlagg(xmlelement(name \"i\", %s) ORDER BY date, customerId)) FROM %s " +
                            "WHERE %<s.orderId = ? AND %<s.date = ?" +
                            ")::text, '/>', ' null=\"1\"/>')";
                }
                break;
            }
            default: {
                throw new EnumNotImplementedException(dbVendor);
            }
        }

        // The template has two %s slots and a %<s that repeats the second, so OrderCustomer names
        // both the FROM table and the column prefixes.
        FunctionProperty<P> fProperty = new FunctionProperty<P>(
                String.format(sql, getSelectFromOrderCustomerExpression(), OrderCustomer.class.getSimpleName()),
                Arrays.<Property<?>>asList(ItemSaleEvent.ORDER_ID, ItemSaleEvent.DATE),
                getType());
        //noinspection Guava
        return fProperty.typedGroupValue();
    }


    protected String getSelectFromOrderCustomerExpression() {
        final DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class).getDbVendor();
        final String sql;
        switch (dbVendor) {
            case MSSQL: {
                if (!isGroupConcat()) {
                    sql = "(SELECT %s FROM %s WHERE id = %s.customerId)";
                } else if (getXmlListElementType() == null) {
                    sql = "(SELECT ', ' + %s FROM %s WHERE id = %s.customerId)";
                } else {
                    // Under FOR XML PATH, the literal aliased "@cls" becomes a cls attribute on
                    // each i element, and the unnamed subselect column becomes the element's text.
                    sql = "'" + getXmlListElementType() + "' \"@cls\", (SELECT %s FROM %s WHERE id = %s.customerId)";
                }
                break;
            }
            case POSTGRES: {
                // No prefix is needed here because STRING_AGG supplies the separator, so the plain
                // subselect serves both the single-customer and comma-list modes.
                if (!isGroupConcat() || getXmlListElementType() == null) {
                    sql = "(SELECT %s FROM %s WHERE id = %s.customerId)";
                } else {
                    // xmlattributes adds the cls attribute, and the subselect becomes the content
                    // of the i element built by the outer template.
                    sql = "xmlattributes('" + getXmlListElementType() + "' AS \"cls\"), " +
                            "(SELECT %s FROM %s WHERE id = %s.customerId)";
                }
                break;
            }
            default: {
                throw new EnumNotImplementedException(dbVendor);
            }
        }

        // Fills in the selection, the Customer table and the OrderCustomer prefix. For example,
        // selection name gives (SELECT name FROM Customer WHERE id = OrderCustomer.customerId).
        return String.format(sql, getSelection(), Customer.class.getSimpleName(), OrderCustomer.class.getSimpleName());
    }

    public boolean isGroupConcat() {
        return groupConcat;
    }

    public void setGroupConcat(boolean groupConcat) {
        this.groupConcat = groupConcat;
    }

    @Nullable
    public String getXmlListElementType() {
        return xmlListElementType;
    }

    public void setXmlListElementType(@Nullable String xmlListElementType) {
        this.xmlListElementType = xmlListElementType;
    }
}

/*
 * Supplies a report grouping column that holds an order's VAT invoice document numbers as one
 * sorted, comma-separated string. getProjection wraps a vendor-specific SQL subquery from
 * getFunction in a string-typed function property. That property's two parameters come from
 * getParameters. The deletedInvoices flag decides whether storned or non-storned invoices are
 * listed. The flag is read when the SQL text is built, so it has to be set before getProjection is
 * called.
 */
package resto.back.reports.olap.custom;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.type.StringType;
import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.TypicalFieldGroupStrategy;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.utils.exceptions.EnumNotImplementedException;

public class VatInvoiceNumbersStrategy<P extends Comparable<? super P> , R extends Comparable<? super R>> extends TypicalFieldGroupStrategy<P,R> {

    private boolean deletedInvoices;

    @NotNull
    @Override
    public TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        final FunctionProperty<P> property = new FunctionProperty<>(getFunction(), getParameters(), new StringType());
        final TypedProjection projection = property.typedGroupValue();
        if (projection == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/back/reports/olap/custom/VatInvoiceNumbersStrategy", "getProjection"));
        }
        return projection;
    }

    @NotNull
    private String getFunction() {

        // Collects numbers from both detailed and plain VAT invoices, finding the plain ones
        // through the order's payment events. UNION also removes duplicate (number, storned) rows.
        // Its two ? placeholders are filled in order by the parameters from getParameters.
        final String internalFrom = "SELECT documentNumber, storned                            \n" +
                "  FROM DetailedVatInvoice dvi                             \n" +
                " WHERE orderId = ?                                        \n" +
                " UNION                                                    \n" +
                "SELECT documentNumber, ope.storned                        \n" +
                "  FROM VatInvoice vi                                      \n" +
                "  JOIN OrderPaymentEvent ope ON ope.vatInvoiceId = vi.id  \n" +
                " WHERE ope.\"order\" = ?";

        // The SQL casts the storned column to int and compares it with this 1 or 0. The default of
        // false lists only non-storned invoices.
        final int storned = deletedInvoices ? 1 : 0;

        final DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class).getDbVendor();
        switch (dbVendor) {
            case MSSQL:
                // FOR XML PATH('') concatenates the ', '-prefixed numbers into one string.
                // STUFF(..., 1, 1, '') then deletes its first character, which is the comma of the
                // leading separator.
                String s = String.format("( SELECT STUFF((SELECT ', ' + vi.documentNumber  \n" +
                        "    FROM (%s) vi                                 \n" +
                        "   WHERE CAST(vi.storned AS int) = %d            \n" +
                        "ORDER BY vi.documentNumber                       \n" +
                        " FOR XML PATH('')),1,1,''))                      \n", internalFrom, storned);
                if (s == null) {
                    throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/back/reports/olap/custom/VatInvoiceNumbersStrategy", "getFunction"));
                } else {
                    return s;
                }
            case POSTGRES:
                // STRING_AGG joins the numbers with ', ' in sorted order. It yields NULL when no
                // invoice matches.
                String s1 = String.format("(SELECT STRING_AGG(vi.documentNumber, ', ' ORDER BY vi.documentNumber)  \n" +
                        "   FROM (%s) vi                                                         \n" +
                        "  WHERE CAST(vi.storned AS int) = %d)                                   \n", internalFrom, storned);
                if (s1 == null) {
                    throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/back/reports/olap/custom/VatInvoiceNumbersStrategy", "getFunction"));
                } else {
                    return s1;
                }
            default:
                // Vendors other than MSSQL and POSTGRES have no SQL form here and throw.
                throw new EnumNotImplementedException(dbVendor);
        }
    }

    private List<Property<?>> getParameters() {
        final List<Property<?>> parameters = new ArrayList<>();
        // One order id is needed per ? placeholder: the first for the DetailedVatInvoice part of
        // the UNION and the second for the OrderPaymentEvent part.
        parameters.add(new Property<>("order.orderId"));
        parameters.add(new Property<>("order.orderId"));
        return parameters;
    }

    public boolean isDeletedInvoices() {
        return deletedInvoices;
    }

    public void setDeletedInvoices(boolean deletedInvoices) {
        this.deletedInvoices = deletedInvoices;
    }
}

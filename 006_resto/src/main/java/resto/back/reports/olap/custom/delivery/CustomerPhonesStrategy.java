/*
 * Builds a grouping projection that lists the phone numbers of every customer attached to the
 * sale's order, sorted and joined by a comma and space into one string. The SQL is chosen per
 * database vendor, which is read from RestoProperties on each call. Both versions bind the sale
 * event's order id and date to their two placeholders, in that order.
 */
package resto.back.reports.olap.custom.delivery;

import java.util.Arrays;

import org.hibernate.type.StringType;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;

public class CustomerPhonesStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends AbstractSubSelectStrategy<P, R> {

    @Nullable
    @Override
    public TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        final DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class).getDbVendor();
        final String sql;
        switch (dbVendor) {
            case MSSQL: {
                // FOR XML PATH('') concatenates the rows, each prefixed by ", ", into one string,
                // and STUFF then deletes its first two characters. For example, phones 1 and 2
                // give ", 1, 2", which becomes "1, 2".
                sql = "(SELECT STUFF ((                                                              \n" +
                        "          SELECT  ', ' + cp.phones_element_phoneNumber                        \n" +
                        "          FROM    CustomersPhones as cp                                       \n" +
                        "          JOIN    OrderCustomer as oc ON cp.customerId = oc.customerId        \n" +
                        "          WHERE   oc.orderId = ? AND oc.date = ?                              \n" +
                        "          ORDER   BY cp.phones_element_phoneNumber                            \n" +
                        "          FOR XML PATH('')), 1, 2, ''))";
                break;
            }
            case POSTGRES: {
                // STRING_AGG joins and orders the values in one step and returns NULL when the
                // order has no customer phones.
                sql = "(SELECT STRING_AGG(cp.phones_element_phoneNumber, ', ' ORDER BY cp.phones_element_phoneNumber)              \n" +
                        "FROM    OrderCustomer as oc                                                                                 \n" +
                        "JOIN    CustomersPhones as cp ON cp.customerId =  oc.customerId                                             \n" +
                        "WHERE   oc.orderId = ? AND oc.date = ?)";
                break;
            }
            default: {
                // Only MSSQL and POSTGRES have SQL here; any other vendor fails before a
                // projection is built.
                throw new IllegalStateException();
            }
        }


        // The result type is always StringType, whatever P is.
        FunctionProperty<P> fProperty = new FunctionProperty<P>(sql,
                Arrays.<Property<?>>asList(ItemSaleEvent.ORDER_ID, ItemSaleEvent.DATE),
                new StringType());
        //noinspection Guava
        return fProperty.typedGroupValue();
    }
}

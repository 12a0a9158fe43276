/*
 * Static helpers for sales records: Hibernate criteria queries that fetch order payment events and
 * item sale events, plus a few accounting steps. The payment searches (by order or cheque number,
 * external number, sum or close time) all share one close-time filter built by
 * getCloseTimeCriterion. The remaining helpers spread a target discount total over item sales,
 * post an NDS transaction to the cafe's accounts, choose a revenue account from a lone non-cash
 * payment, and combine discount with increase before applying them. No state is kept between
 * calls.
 */
package resto.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.StoreUtil;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.front.CafeSetup;
import resto.front.order.discount.Discount;
import resto.front.payment.NonCashPaymentType;

public class SalesUtil
{
    /**
     * Copies each event's dish discount sum into an array at the same index, lets
     * DecimalUtils.distributeUniformly return adjusted sums measured against expectedSum, then
     * writes them back by index, so list order must stay unchanged during the call.
     */
    public static void correctSums( List< ItemSaleEvent > saleEvents, BigDecimal expectedSum )
    {
        BigDecimal[] sums = new BigDecimal[ saleEvents.size() ];
        for ( int i = 0; i < saleEvents.size(); i++ ) sums[ i ] = saleEvents.get( i ).getDishDiscountSum();

        // The returned array replaces the local one, so the write-back below uses the adjusted
        // values rather than the copies taken above.
        sums = DecimalUtils.distributeUniformly( sums, expectedSum );

        for ( int i = 0; i < saleEvents.size(); i++ )
            saleEvents.get( i ).setDishDiscountSum( sums[ i ] );
    }

    /**
     * Получить список платежных транзакций заказа по номеру заказа или фискального чека
     */
    @NotNull
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsByNumber( int fiscalChequeNumber, int orderNumber, @NotNull Date minCloseTime, @Nullable Date maxCloseTime, boolean isEndOfOrderNumber )
    {
        Criterion orderNumberCriterion;
        // Suffix match on the order number's text: orderNumber 42 formats to "<column> like
        // '%42'", which matches 142 and 3042. The doubled %% in the format string becomes the
        // literal % wildcard, and %d can only emit digits and a minus sign.
        if ( isEndOfOrderNumber ) {
            String criterionSql = DBUtil.isPostgreSQL( HibernateSession.getJDBCConnection() ) ?
                    // На Postgres, тип данных приводится из int в varchar
                    "%s::varchar(255) like '%%%d'" :
                    // На остальных СУБД приведение типов выполняется автоматически
                    "%s like '%%%d'";
            orderNumberCriterion = Restrictions.sqlRestriction(
                    String.format( criterionSql, OrderPaymentEvent.ORDER_NUMBER.getName(), orderNumber )
            );
        } else {
            // In exact mode an event qualifies by its order number or by the fiscal cheque number,
            // so fiscalChequeNumber is used only on this branch.
            Criterion fullOrderNumberCriterion = OrderPaymentEvent.ORDER_NUMBER.isEqualTo( orderNumber );
            // The cheque numbers column is searched as text in which each number sits between <i>
            // and </i>; cheque 7 gives the pattern '%<i>7</i>%', which matches an entry of 7 but
            // not 17 or 70, because the tags bound the digits.
            Criterion fiscalChequeNumberCriterion = Restrictions.sqlRestriction(
                    String.format( "%s like '%%<i>%d</i>%%'", OrderPaymentEvent.FISCAL_CHEQUE_NUMBERS.getName(), fiscalChequeNumber )
            );
            orderNumberCriterion = Restrictions.or( fullOrderNumberCriterion, fiscalChequeNumberCriterion );
        }

        // An event is returned only if it passes both the number criterion and the close-time
        // window.
        return TypedCriteria
                .forClass( OrderPaymentEvent.class )
                .add( orderNumberCriterion )
                .add( getCloseTimeCriterion( minCloseTime, maxCloseTime ) )
                .list();
    }

    /**
     * Получить список платежных транзакций заказа по внешнему номеру
     */
    @NotNull
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsByExternalNumber( @NotNull String externalNumber, @NotNull Date minCloseTime, @Nullable Date maxCloseTime, boolean isPartOfOrderNumber )
    {
        Criterion orderNumberCriterion;
        // Substring match: externalNumber "AB" becomes the bound value "%AB%", so any % or _
        // inside externalNumber also acts as a LIKE wildcard.
        if ( isPartOfOrderNumber ) {
            String criterionSql = DBUtil.isPostgreSQL( HibernateSession.getJDBCConnection() ) ?
                    // На Postgres, тип данных приводится к varchar
                    "%s::varchar(255) like ?" :
                    // На остальных СУБД приведение типов выполняется автоматически
                    "%s like ?";
            // Внешний номер передаётся параметром, а не подставляется в текст запроса
            orderNumberCriterion = Restrictions.sqlRestriction(
                    String.format( criterionSql, OrderPaymentEvent.EXTERNAL_NUMBER.getName() ),
                    "%" + externalNumber + "%", StandardBasicTypes.STRING
            );
        } else {
            // Without the substring flag the external number must match exactly, with no
            // wildcards.
            orderNumberCriterion = OrderPaymentEvent.EXTERNAL_NUMBER.isEqualTo( externalNumber );
        }

        return TypedCriteria
                .forClass( OrderPaymentEvent.class )
                .add( orderNumberCriterion )
                .add( getCloseTimeCriterion( minCloseTime, maxCloseTime ) )
                .list();
    }

    /**
     * Получить список платежных транзакций по ID заказа
     */
    @NotNull
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsById( @NotNull Guid orderId )
    {
        // No close-time window is applied here, so events of every date for this order are
        // returned.
        return TypedCriteria
                .forClass( OrderPaymentEvent.class )
                .add( OrderPaymentEvent.ORDER_ID.isEqualTo( orderId ) )
                .list();
    }

    /**
     * Найти {@link ItemSaleEvent} по идентификатору {@link ItemSaleEvent#SOURCE_EVENT_ID}.
     */
    @NotNull
    public static Collection< ItemSaleEvent > getItemSaleEventsById( @NotNull Guid itemSaleEventId )
    {
        // Every event sharing the given source id is returned, so the result can hold several
        // events or none.
        return TypedCriteria
                .forClass( ItemSaleEvent.class )
                .add( ItemSaleEvent.SOURCE_EVENT_ID.isEqualTo( itemSaleEventId ) )
                .list();
    }

    /**
     * Получить список платежных транзакций по диапазону суммы платежа
     */
    @NotNull
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsByPaymentSum( @NotNull BigDecimal minSumAfterDiscount, @NotNull BigDecimal maxSumAfterDiscount, @NotNull Date minCloseTime, @Nullable Date maxCloseTime )
    {
        // Both sum bounds are included: a range of 100 to 200 keeps payments of exactly 100 and
        // exactly 200.
        return TypedCriteria
                .forClass( OrderPaymentEvent.class )
                .add( OrderPaymentEvent.SUM_AFTER_DISCOUNT.betweenInclusive( minSumAfterDiscount, maxSumAfterDiscount )  )
                .add( getCloseTimeCriterion( minCloseTime, maxCloseTime ) )
                .list();
    }

    /**
     * Получить список платежных транзакций по диапазону времени платежа
     */
    @NotNull
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsByCloseTime( @NotNull Date minCloseTime, @Nullable Date maxCloseTime )
    {
        return TypedCriteria
                .forClass( OrderPaymentEvent.class )
                .add( getCloseTimeCriterion( minCloseTime, maxCloseTime ) )
                .list();
    }

    private static Criterion getCloseTimeCriterion( @NotNull Date minCloseTime, @Nullable Date maxCloseTime )
    {
        // The lower bound is included in both branches; a null maxCloseTime leaves the window
        // open-ended, so every event closed at or after minCloseTime qualifies.
        return maxCloseTime == null
                ? OrderPaymentEvent.CLOSE_TIME.greaterOrEquals( minCloseTime )
                : OrderPaymentEvent.CLOSE_TIME.betweenIncludingLower( minCloseTime, maxCloseTime );
    }

    /**
     * Получить транзакции по идентификаторам общих заказов
     *
     * @param groupOrdersIds Идентификаторы общих заказов
     * @return Полученные транзакции
     */
    public static Collection< OrderPaymentEvent > getOrderPaymentEventsByGroupOrderId( @NotNull Collection< Guid > groupOrdersIds )
    {
        // split1 hands the ids to the lambda as groupOrdersIdsPart, each part gets its own IN
        // query, and the method returns whatever collection split1 assembles from those query
        // results.
        return PropertyUtil.split1( groupOrdersIds, groupOrdersIdsPart ->
                TypedCriteria.forClass( OrderPaymentEvent.class )
                        .add( OrderPaymentEvent.GROUP_ORDER_ID.isIn( groupOrdersIdsPart ) )
                        .list() );
    }
    
    @NotNull
    public static Collection< ? extends OrderPaymentTransaction > getOrderPaymentTransactionsByOrdersIds( @NotNull Collection< Guid > ordersIds )
    {
        // Loads the transactions of the given orders through TransactionsDao and keeps every type
        // except PREPAY, returning them in a newly collected list.
        return RestoServiceLocator.get( TransactionsDao.class )
                .getByOrderIds( ordersIds )
                .stream()
                .filter( t -> t.getType() != TransactionType.PREPAY )
                .collect( Collectors.toList() );
    }

    /**
     * Обработать НДС
     *
     * @param sum           сумма, с которой надо считать НДС
     * @param ndsPercent    процент, в котором считается НДС
     * @param storno        признак, что НДС нужно "сторнировать"
     */
    public static void processNds( @NotNull BigDecimal sum, @NotNull BigDecimal ndsPercent, boolean storno )
    {
        // When the cafe has no NDS account configured, nothing is calculated or posted and the
        // call returns silently.
        if ( CafeSetup.getCafe().getNdsAccount() == null )
            return;

        BigDecimal ndsSum = StoreUtil.getSumNds( sum, ndsPercent );
        // Storno reverses the posting by sign: if getSumNds yields 18, the transaction is saved
        // with -18 between the same two accounts.
        if ( storno )
            ndsSum = ndsSum.negate();

        // Dated at the moment of the call, with the cafe NDS account as the first part and the
        // sales NDS account as the second, and persisted immediately by save.
        new AccountingTransaction( new Date(), TransactionType.NDS_SALES,
                new AccountingTransactionPart( CafeSetup.getCafe().getNdsAccount() ),
                new AccountingTransactionPart( CafeSetup.getCafe().getAccounts().getSalesNdsAccount() ),
                ndsSum ).save();
    }

    public static Account getPaymentTypeRevenueAccount( List< OrderPaymentTransaction > payments )
    {
        // A revenue account is returned only for exactly one payment whose type is non-cash; a
        // null or empty list, several payments, or a cash payment all give null.
        if ( payments != null && payments.size() == 1 ) {
            OrderPaymentTransaction transaction = payments.get( 0 );
            if ( !( transaction.getPaymentType() instanceof NonCashPaymentType ) ) {
                return null;
            }
            NonCashPaymentType paymentType = ( NonCashPaymentType ) transaction.getPaymentType();
            return paymentType.getRevenueAccount();
        }
        return null;
    }

    public static void updatePaymentSystemAccount( ItemSaleEvent event, Account paymentTypeRevenueAccount )
    {
        // An account already set on the event is never overwritten, and a null account leaves the
        // event unchanged.
        if ( paymentTypeRevenueAccount == null || event.getPaymentSystemAccount() != null ) {
            return;
        }
        event.setPaymentSystemAccount( paymentTypeRevenueAccount );
    }

    /**
     * The discount and the increase are added first and applied once, so discount 10 and increase
     * 3 act as a single 13. A null discount or increase counts as 0.
     */
    public static BigDecimal applyDiscountAndIncrease( BigDecimal sum, BigDecimal discount, BigDecimal increase )
    {
        return Discount.apply( sum, DecimalUtils.guardNulls( discount ).add( DecimalUtils.guardNulls( increase ) ) );
    }

}

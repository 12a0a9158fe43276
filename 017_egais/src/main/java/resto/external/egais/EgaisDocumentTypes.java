/*
 * Lists each kind of document exchanged with the EGAIS UTM. Each constant binds its document and
 * item entity classes, the properties that hold its number and date, a text description and a
 * supplier flag. The short constructor delegates to the full one with null properties and no
 * supplier. The full constructor replaces any null number or date property with the shared
 * AbstractExternalDocument defaults. The generic bounds on both constructors make the item class
 * match the document's item type at compile time, and the getters hand these settings to callers.
 */
package resto.external.egais;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.AbstractExternalDocument;
import resto.external.ExternalDocumentTypeInfo;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.entities.EgaisQueryFormA;
import resto.external.egais.model.entities.EgaisQueryFormAItem;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoicesItem;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryOrganizationItem;
import resto.external.egais.model.entities.EgaisQueryProduct;
import resto.external.egais.model.entities.EgaisQueryProductItem;
import resto.external.egais.model.entities.EgaisQueryResendInvoice;
import resto.external.egais.model.entities.EgaisQueryResendInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQueryItem;
import resto.external.egais.model.markinfo.EgaisMarkConfirm;
import resto.external.egais.model.markinfo.EgaisMarkConfirmItem;
import resto.external.egais.model.markinfo.EgaisMarkFix;
import resto.external.egais.model.markinfo.EgaisMarkFixItem;
import resto.external.egais.model.markinfo.EgaisMarkUnFix;
import resto.external.egais.model.markinfo.EgaisMarkUnFixItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealItem;
import resto.external.egais.model.sales.EgaisSalesDocument;
import resto.external.egais.model.sales.EgaisSalesDocumentItem;
import resto.external.egais.model.shop.EgaisShopIncoming;
import resto.external.egais.model.shop.EgaisShopIncomingItem;
import resto.external.egais.model.shop.EgaisShopTransfer;
import resto.external.egais.model.shop.EgaisShopTransferItem;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;

/**
 * Типы документов, участвующих в обмене данными с УТМ ЕГАИС.
 */
@DataClassEntityField
public enum EgaisDocumentTypes implements ExternalDocumentTypeInfo, EnumeratedAsString {

    /**
     * Passes no number property, so the number falls back to
     * AbstractExternalDocument.DOCUMENT_NUMBER while the date comes from
     * EgaisAbstractInvoice.WB_DATE_PROPERTY; this constant and EGAIS_OUTGOING_INVOICE are the only
     * two with a supplier.
     */
    EGAIS_INCOMING_INVOICE(
            EgaisIncomingInvoice.class, 
            EgaisIncomingInvoiceItem.class, 
            null,
            EgaisAbstractInvoice.WB_DATE_PROPERTY,
            "Приходная накладная от поставщика", 
            true
    ), 
    /**
     * Overrides both properties: the number comes from EgaisOutgoingInvoice.WB_NUMBER and the date
     * from the shared invoice date property, with the supplier flag set.
     */
    EGAIS_OUTGOING_INVOICE(
            EgaisOutgoingInvoice.class, 
            EgaisOutgoingInvoiceItem.class, 
            EgaisOutgoingInvoice.WB_NUMBER,
            EgaisAbstractInvoice.WB_DATE_PROPERTY,
            "Возврат поставщику", 
            true
    ),
    /**
     * Built with the short constructor, like every constant from here to the end of the list, so
     * it gets the default number and date properties and reports no supplier.
     */
    EGAIS_BALANCE(
            EgaisBalanceDocument.class, 
            EgaisBalanceDocumentItem.class, 
            "Получение остатков на любом из регистров"
    ),
    EGAIS_SHOP_INCOMING(
            EgaisShopIncoming.class, 
            EgaisShopIncomingItem.class,
            "Акт постановки на баланс торгового зала напрямую"
    ),
    EGAIS_SHOP_TRANSFER(
            EgaisShopTransfer.class, 
            EgaisShopTransferItem.class,
            "Передача в торговый зал или из торгового зала"
    ),
    EGAIS_SHOP_WRITEOFF(
            EgaisShopWriteoff.class, 
            EgaisShopWriteoffItem.class,
            "Акт списания из торгового зала"
    ),
    EGAIS_SALES_DOCUMENT(
            EgaisSalesDocument.class, 
            EgaisSalesDocumentItem.class,
            "Продажа чистых порций"
    ),
    EGAIS_REQUEST_REPEAL(
            EgaisRequestRepeal.class, 
            EgaisRequestRepealItem.class, 
            "Запрос на отмену документа"
    ),
    EGAIS_QUERY_ORGANIZATION(
            EgaisQueryOrganization.class,
            EgaisQueryOrganizationItem.class,
            "Запрос к справочнику организаций ЕГАИС"
    ),
    EGAIS_QUERY_PRODUCT(
            EgaisQueryProduct.class,
            EgaisQueryProductItem.class,
            "Запрос к справочнику продуктов ЕГАИС"
    ),
    EGAIS_QUERY_FORM_A(
            EgaisQueryFormA.class,
            EgaisQueryFormAItem.class,
            "Запрос справки 1 ЕГАИС"
    ),
    EGAIS_QUERY_NOT_ANSWERED_INVOICES(
            EgaisQueryNotAnsweredInvoices.class,
            EgaisQueryNotAnsweredInvoicesItem.class,
            "Запрос необработанных накладных ЕГАИС"
    ),
    EGAIS_QUERY_RESEND_INVOICE(
            EgaisQueryResendInvoice.class,
            EgaisQueryResendInvoiceItem.class,
            "Повторный запрос накладной ЕГАИС"
    ),
    EGAIS_MARK_BALANCE_QUERY(
            EgaisMarkBalanceQuery.class,
            EgaisMarkBalanceQueryItem.class,
            "Запрос остатков на регистре 3"
    ),
    EGAIS_MARK_CONFIRM(
            EgaisMarkConfirm.class,
            EgaisMarkConfirmItem.class,
            "Подтверждение марок на фронте"
    ),
    EGAIS_MARK_FIX(
            EgaisMarkFix.class,
            EgaisMarkFixItem.class,
            "Акт фиксации имеющихся на складе штрихкодов в разрезе форм 2"
    ),
    EGAIS_MARK_UNFIX(
            EgaisMarkUnFix.class,
            EgaisMarkUnFixItem.class,
            "Акт отмены фиксации имеющихся на складе штрихкодов в разрезе форм 2"
    ),
    ;

    @Transient
    @NotNull
    private final Class<? extends EgaisAbstractDocument<?>> documentClass;

    @Transient
    @NotNull
    private final Class<? extends EgaisAbstractDocumentItem> documentItemClass;

    /**
     * Never null after construction when the default is set, because a null argument is replaced
     * by AbstractExternalDocument.DOCUMENT_NUMBER.
     */
    @Transient
    @NotNull
    private final ComparableProperty<String> documentNumberProperty;

    /**
     * Likewise filled with AbstractExternalDocument.DATE_INCOMING when the constant passes no date
     * property.
     */
    @Transient
    @NotNull
    private final ComparableProperty<Date> documentDateProperty;

    @NotNull
    private final String description;
    
    /**
     * True only for EGAIS_INCOMING_INVOICE and EGAIS_OUTGOING_INVOICE, because the short
     * constructor always passes false.
     */
    @Transient
    private final boolean hasSupplier;

    public static final int MAX_LENGTH = 30;

    <TDoc extends EgaisAbstractDocument<TDocItem>, TDocItem extends EgaisAbstractDocumentItem> EgaisDocumentTypes(
            @NotNull Class<TDoc> documentClass, 
            @NotNull Class<TDocItem> documentItemClass, 
            @NotNull String description
    ) {
        // Delegates with null number and date properties, which the full constructor turns into
        // the shared defaults, and with hasSupplier false; for example EGAIS_SALES_DOCUMENT ends
        // up with DOCUMENT_NUMBER, DATE_INCOMING and no supplier.
        this(documentClass, documentItemClass, null, null, description, false);
    }

    /**
     * Основной конструктор.
     * Если свойства номера или даты не заданы, используются общие свойства внешнего документа.
     *
     * @param documentClass класс документа
     * @param documentItemClass класс элемента документа
     * @param documentNumberProperty свойство с номером документа
     * @param documentDateProperty свойство с датой документа
     * @param description текстовое описание
     * @param hasSupplier есть ли у документа поставщик
     */
    <TDoc extends EgaisAbstractDocument<TDocItem>, TDocItem extends EgaisAbstractDocumentItem> EgaisDocumentTypes(
            @NotNull Class<TDoc> documentClass, 
            @NotNull Class<TDocItem> documentItemClass, 
            @Nullable ComparableProperty<String> documentNumberProperty,
            @Nullable ComparableProperty<Date> documentDateProperty,
            @NotNull String description, 
            boolean hasSupplier
    ) {
        this.documentClass = documentClass;
        this.documentItemClass = documentItemClass;
        // The fallback keeps the field non-null: EGAIS_INCOMING_INVOICE passes null here and gets
        // DOCUMENT_NUMBER, while EGAIS_OUTGOING_INVOICE keeps WB_NUMBER.
        this.documentNumberProperty = (documentNumberProperty == null ? AbstractExternalDocument.DOCUMENT_NUMBER : documentNumberProperty);
        // Same fallback for the date: both invoice constants keep WB_DATE_PROPERTY, and every
        // other constant gets DATE_INCOMING.
        this.documentDateProperty = (documentDateProperty == null ? AbstractExternalDocument.DATE_INCOMING : documentDateProperty);
        this.description = description;
        this.hasSupplier = hasSupplier;
    }

    @NotNull
    public Class<? extends EgaisAbstractDocument<?>> getDocumentClass() {
        // requireNonNull throws NullPointerException with the message "Not implemented" if the
        // field is null, and the three getters below repeat this guard; every shown constant
        // supplies a class literal, so it does not fire for them.
        return Objects.requireNonNull(this.documentClass, "Not implemented");
    }

    @NotNull
    public Class<? extends EgaisAbstractDocumentItem> getDocumentItemClass() {
        return Objects.requireNonNull(this.documentItemClass, "Not implemented");
    }

    @NotNull
    public ComparableProperty<String> getDocumentNumberProperty() {
        // The constructor's fallback already replaces a null argument, so this check can only fail
        // if the default itself is null.
        return Objects.requireNonNull(this.documentNumberProperty, "Not implemented");
    }

    @NotNull
    public ComparableProperty<Date> getDocumentDateProperty() {
        return Objects.requireNonNull(this.documentDateProperty, "Not implemented");
    }

    public boolean hasSupplier() {
        // A plain field read with no null guard, since a primitive boolean cannot be null; it is
        // true for the two invoice constants only.
        return this.hasSupplier;
    }
}

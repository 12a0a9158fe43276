/*
 * Lists the EGAIS external document types as enum constants. Each constant wraps an
 * EgaisDocumentTypes entry and may name the stub document class mapped to it. The document and
 * item classes and the number and date properties are all read from the wrapped entry, so the enum
 * itself adds only the stub mapping. getByMappedStubDocumentClass goes the other way, from a stub
 * class back to its single constant, and fails unless exactly one constant matches.
 */
package resto.external;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.documents.stub.StubDocument;
import resto.db.DataClass;
import resto.db.hibernate.ComparableProperty;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.balance.EgaisBalanceStubDocument;
import resto.external.egais.model.entities.EgaisQueryFormAStubDocument;
import resto.external.egais.model.entities.EgaisQueryOrganizationStubDocument;
import resto.external.egais.model.entities.EgaisQueryProductStubDocument;
import resto.external.egais.model.markinfo.EgaisMarkFixStubDocument;
import resto.external.egais.model.markinfo.EgaisMarkUnFixStubDocument;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStubDocument;
import resto.external.egais.model.shop.EgaisRequestRepealStubDocument;
import resto.external.egais.model.shop.EgaisSalesDocumentStub;
import resto.external.egais.model.shop.EgaisShopIncomingStubDocument;
import resto.external.egais.model.shop.EgaisShopTransferStubDocument;
import resto.external.egais.model.shop.EgaisShopWriteoffStubDocument;

@DataClass
public enum ExternalDocumentTypes implements ExternalDocumentTypeInfo
{
    /**
     * This constant has no stub class, so the reverse lookup can never return it. Every other
     * constant here names a different stub class, which keeps each lookup for those classes to
     * exactly one match.
     */
    EGAIS_INCOMING_INVOICE(EgaisDocumentTypes.EGAIS_INCOMING_INVOICE, null),
    EGAIS_OUTGOING_INVOICE(EgaisDocumentTypes.EGAIS_OUTGOING_INVOICE, EgaisOutgoingInvoiceStubDocument.class),

    EGAIS_BALANCE(EgaisDocumentTypes.EGAIS_BALANCE, EgaisBalanceStubDocument.class),

    EGAIS_SHOP_INCOMING(EgaisDocumentTypes.EGAIS_SHOP_INCOMING, EgaisShopIncomingStubDocument.class),
    EGAIS_SHOP_TRANSFER(EgaisDocumentTypes.EGAIS_SHOP_TRANSFER, EgaisShopTransferStubDocument.class),
    EGAIS_SHOP_WRITEOFF(EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF, EgaisShopWriteoffStubDocument.class),

    EGAIS_SALES_DOCUMENT(EgaisDocumentTypes.EGAIS_SALES_DOCUMENT, EgaisSalesDocumentStub.class),
    EGAIS_REQUEST_REPEAL(EgaisDocumentTypes.EGAIS_REQUEST_REPEAL, EgaisRequestRepealStubDocument.class),

    EGAIS_QUERY_ORGANIZATION(EgaisDocumentTypes.EGAIS_QUERY_ORGANIZATION, EgaisQueryOrganizationStubDocument.class),
    EGAIS_QUERY_PRODUCT(EgaisDocumentTypes.EGAIS_QUERY_PRODUCT, EgaisQueryProductStubDocument.class),
    EGAIS_QUERY_FORM_A(EgaisDocumentTypes.EGAIS_QUERY_FORM_A, EgaisQueryFormAStubDocument.class),

    EGAIS_MARK_FIX(EgaisDocumentTypes.EGAIS_MARK_FIX, EgaisMarkFixStubDocument.class),
    EGAIS_MARK_UNFIX(EgaisDocumentTypes.EGAIS_MARK_UNFIX, EgaisMarkUnFixStubDocument.class);

    /**
     * The type parameters make the wrapped entry's document and item types agree for each
     * constant; the field then keeps them only as wildcards.
     */
    private <TDoc extends AbstractExternalDocument<TDocItem>,
             TDocItem extends AbstractExternalDocumentItem>
    ExternalDocumentTypes(
            @NotNull ExternalDocumentTypeInfo<TDoc, TDocItem> externalDocumentType,
            @Nullable Class<? extends StubDocument> mappedStubDocumentClass)
    {
        this.wrappedExternalDocumentType = externalDocumentType;
        this.mappedStubDocumentClass = mappedStubDocumentClass;
    }

    /**
     * Delegates to the wrapped entry, as do the getters for the item class and the number and date
     * properties below.
     */
    @NotNull
    public Class<? extends AbstractExternalDocument<?>> getDocumentClass() {
        return wrappedExternalDocumentType.getDocumentClass();
    }

    @NotNull
    public Class<? extends AbstractExternalDocumentItem> getDocumentItemClass() {
        return wrappedExternalDocumentType.getDocumentItemClass();
    }

    @Nullable
    @Override
    public ComparableProperty<String> getDocumentNumberProperty() {
        return wrappedExternalDocumentType.getDocumentNumberProperty();
    }

    @NotNull
    @Override
    public ComparableProperty<Date> getDocumentDateProperty() {
        return wrappedExternalDocumentType.getDocumentDateProperty();
    }

    @NotNull
    public ExternalDocumentTypeInfo<? extends AbstractExternalDocument<?>, ? extends AbstractExternalDocumentItem> getWrappedExternalDocumentType() {
        return wrappedExternalDocumentType;
    }

    /**
     * Null means this type has no mapped stub class.
     */
    @Nullable
    public Class<? extends StubDocument> getMappedStubDocumentClass() {
        return mappedStubDocumentClass;
    }

    @NotNull
    public static ExternalDocumentTypes getByMappedStubDocumentClass(
            @NotNull final Class<? extends StubDocument> mappedStubDocumentClass)
    {
        // Scans every constant and calls equals on the argument, so a constant with a null stub
        // class never matches.
        final List<ExternalDocumentTypes> externalDocumentTypes =
                Arrays
                    .stream(ExternalDocumentTypes.values())
                    .filter(
                        val -> mappedStubDocumentClass.equals(val.getMappedStubDocumentClass()))
                    .collect(Collectors.toList());

        // Zero matches, for a class that no constant maps, and several matches both throw, with
        // the count and class in the message.
        if (externalDocumentTypes.size() != 1) {
            throw RestoException.format(
                    "Found %d external document types, however exactly one " +
                    "was expected to be found mapped " +
                    "stub document class: %s",
                externalDocumentTypes.size(), mappedStubDocumentClass);
        }

        return externalDocumentTypes.get(0);
    }

    /**
     * Set once from the constructor argument; every document-type getter reads through it.
     */
    @NotNull
    private final ExternalDocumentTypeInfo<? extends AbstractExternalDocument<?>, ? extends AbstractExternalDocumentItem>
        wrappedExternalDocumentType;

    @Transient
    @Nullable
    private final Class<? extends StubDocument>
        mappedStubDocumentClass;
}

/*
 * Converts internal invoice models into EGAIS V4 document objects: an outgoing invoice becomes a
 * WayBillTypeV4, an incoming invoice becomes a WayBillActTypeV4 acceptance act, and an FSRAR id
 * becomes a SenderInfo. All methods are static and share no state; each builds a fresh object,
 * fills its header first and its content afterwards, and returns it. Required source fields go
 * through requireNonNull with a message naming the field and the invoice. The outgoing invoice
 * type is translated by assembleWbTypeV4. On an incoming act, the confirm status decides both the
 * accept flag and whether content positions are written.
 */
package resto.external.egais.transfer.handlers;

import java.math.BigDecimal;
import java.util.Date;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.external.egais.dto.generated.AMCforDocType;
import resto.external.egais.dto.generated.AcceptTypeV4;
import resto.external.egais.dto.generated.BoxamcType;
import resto.external.egais.dto.generated.InformF2TypeItemBC;
import resto.external.egais.dto.generated.MarkInfoTypeBC;
import resto.external.egais.dto.generated.PositionTypeActV4;
import resto.external.egais.dto.generated.PositionTypeTtnV4;
import resto.external.egais.dto.generated.SenderInfo;
import resto.external.egais.dto.generated.TransportActType;
import resto.external.egais.dto.generated.WayBillActTypeV4;
import resto.external.egais.dto.generated.WayBillTypeV4;
import resto.external.egais.dto.generated.WbTypeV4;
import resto.external.egais.model.EgaisTransportOwnership;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBox;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.utils.DecimalUtils;

import static com.google.common.collect.Lists.newArrayList;
import static java.lang.String.format;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleOrganizationInfoRusV2;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleOrganizationInfoV2;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleTransportInfoV4;
import static resto.utils.Util.requireNonNull;

/*
 * Методы для сборки исходящих и входящих накладных
 */
public class EgaisInvoicesV4AssemblerHandlers {

    /**
     * Создание сущности {@link WayBillTypeV4} из {@link EgaisOutgoingInvoice}
     *
     * @param invoice Исходящая накладная
     * @return Сущность {@link WayBillTypeV4} для формирования документа
     */
    @NotNull
    public static WayBillTypeV4 assembleEgaisOutgoingInvoiceV4(
            @NotNull EgaisOutgoingInvoice invoice) {

        // The way bill is built in three stages: identity, header, then content. Content is
        // attached only after at least one position has survived the item loop.
        WayBillTypeV4 wayBill = new WayBillTypeV4();
        // 1) Идентификатор документа, задается только если известен
        if (invoice.getIdentityId() != null) {
            // With no known identity the element is left unset rather than set to null.
            wayBill.setIdentity(invoice.getIdentityId());
        }

        // 2) Шапка документа
        WayBillTypeV4.Header header = new WayBillTypeV4.Header();

        // Types without a V4 counterpart stop assembly here, before any other header field is
        // read.
        header.setType(assembleWbTypeV4(invoice.getOutgoingInvoiceType()));

        /*
        <NUMBER> - Номер накладной. Обязателен.
         */
        String wbNumber = requireNonNull(invoice.getWbNumber(), format("wbNumber must be not null for invoice %s", invoice));
        header.setNUMBER(wbNumber);

        /*
        <Date> - Дата накладной. Обязательна
         */
        Date wbDate = requireNonNull(invoice.getWbDate(), format("wbDate must be not null for invoice %s", invoice));
        header.setDate(wbDate);

        /*
        <ShippingDate> - Дата и время погрузки. Обязательна
         */
        Date shippingDate = requireNonNull(invoice.getShippingDate(),
                format("shippingDate must be not null for invoice %s", invoice));
        header.setShippingDate(shippingDate);

        /*
        <TRANSPORT> - Информация о транспорте, задается если известна
         */
        if (invoice.getTransportInfo() != null) {
            // Transport is optional; without transport info the header simply carries no transport
            // element.
            header.setTransport(assembleTransportInfoV4(invoice.getTransportInfo()));
        }

        /*
        <Shipper> - Грузоотправитель (Поставщик)
         */
        header.setShipper(assembleOrganizationInfoRusV2(invoice.getShipperInfo()));

        /*
        <Consignee> - Грузополучатель (Покупатель)
         */
        header.setConsignee(assembleOrganizationInfoV2(invoice.getRecipientInfo()));

        /*
        <Note> - Примечание
         */
        if (invoice.getComment() != null) {
            header.setNote(invoice.getComment());
        }

        /*
        <Base> - Основание накладной
         */
        if (invoice.getInvoiceBase() != null) {
            header.setBase(invoice.getInvoiceBase());
        }

        // The header is attached now, but the way bill is returned only if the content check below
        // passes, so a failure leaves no half-built result to the caller.
        wayBill.setHeader(header);

        // 3) Содержимое документа
        WayBillTypeV4.Content content = new WayBillTypeV4.Content();

        // Each item yields at most one position, in item order. Items are dropped only for a null
        // or zero amount; any failed check throws instead.
        for (EgaisOutgoingInvoiceItem item : invoice.getItems()) {

            // Product info is assembled before the amount check, so it is built, and must be
            // buildable, even for items that are skipped afterwards.
            PositionTypeTtnV4 position = new PositionTypeTtnV4();

            /*
            <Product> - Продукция
             */
            position.setProduct(EgaisEntityAssemblers.assembleProductInfoV2(item.getProductInfo()));

            /*
            <PackID> - Код вида тары
             */
            if (item.getPackId() != null) {
                position.setPackID(item.getPackId());
            }

            /*
            <Quantity> - Количество. Позиции с нулевым или пустым количеством пропускаются
             */
            BigDecimal amount = item.getAmount();
            // Example: an item with amount 0.00 or null is skipped. Its price and certificate B
            // are then never checked.
            if (DecimalUtils.isNullOrZero(amount)) {
                continue;
            }
            // The quantity is copied as is, with no rounding or scale change.
            position.setQuantity(amount);

            /*
            <Price> - Цена за единицу продукции. Обязательна
             */
            BigDecimal price = requireNonNull(item.getPrice(),
                    format("price must be not null, item %s, invoice %s", item, invoice));
            // Price is required only for items that passed the amount check.
            position.setPrice(price);

            /*
            <Party> - Информация по партии
             */
            if (item.getParty() != null) {
                position.setParty(item.getParty());
            }

            /*
            <Identity> - Идентификатор позиции
             */
            position.setIdentity(item.getIdentityId());

            /*
            <FARegId> - Регистрационный номер справки А
             */
            position.setFARegId(item.getARegId());

            /*
            <InformF2> - Справка Б, обязательна; при наличии содержит коды марок по коробкам
             */
            String bRegId = requireNonNull(item.getPrevBRegId(), format("bRegId must be not null, item %s, invoice %s", item, invoice));
            // Every kept position must reference a certificate B. Mark codes are an optional
            // addition to that reference.
            InformF2TypeItemBC bTypeItem = new InformF2TypeItemBC();
            bTypeItem.setF2RegId(bRegId);
            // MarkInfo is written only for a non-null, non-empty box list, so an empty list
            // produces no MarkInfo element instead of an empty one.
            if (item.getMarksByBox() != null && !item.getMarksByBox().isEmpty()) {
                MarkInfoTypeBC markInfoTypeBC = new MarkInfoTypeBC();
                // One BoxamcType is created per box, in box order, and each box's marks are
                // reduced to their code strings. Example: boxes with 3 and 2 marks give two boxpos
                // entries whose amc lists hold 3 and 2 codes.
                for (EgaisMarkBox markBox : item.getMarksByBox()) {
                    BoxamcType boxamcType = new BoxamcType();
                    boxamcType.setBoxnumber(markBox.getBoxNumber());
                    boxamcType.setAmclist(new AMCforDocType());
                    // A box's mark list is streamed without a null check.
                    boxamcType.getAmclist().getAmc().addAll(markBox.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
                    markInfoTypeBC.getBoxpos().add(boxamcType);
                }
                bTypeItem.setMarkInfo(markInfoTypeBC);
            }
            position.setInformF2(bTypeItem);

            /*
            Акцизные данные позиции, задаются если известны
             */
            if (item.getExciseNumber() != null) {
                // Each excise field is copied independently, so any subset of the four may appear.
                position.setEXCISENUMBER(item.getExciseNumber());
            }

            if (item.getExciseDate() != null) {
                position.setEXCISEDATE(item.getExciseDate());
            }

            if (item.getExciseSum() != null) {
                position.setEXCISESUM(item.getExciseSum());
            }

            if (item.getExciseBs() != null) {
                position.setEXCISEBS(item.getExciseBs());
            }

            // A position is added only after every check for its item has passed.
            content.getPosition().add(position);
        }

        // Example: an invoice whose items all have zero amounts, or that has no items at all, ends
        // here with an exception instead of producing a way bill with no positions.
        if (content.getPosition().isEmpty()) {
            throw RestoException.format("There are no positions with non-zero amount in invoice %s", invoice);
        }
        wayBill.setContent(content);

        return wayBill;
    }

    /**
     * Maps each internal type to the generated constant of the same name. A null argument fails at
     * the switch itself with a NullPointerException before the message below is reached.
     */
    private static WbTypeV4 assembleWbTypeV4(EgaisOutgoingInvoiceType outgoingInvoiceType) {
        switch (outgoingInvoiceType) {
            case WB_INVOICE_FROM_ME:
                return WbTypeV4.WB_INVOICE_FROM_ME;
            case WB_RETURN_TO_ME:
                return WbTypeV4.WB_RETURN_TO_ME;
            case WB_INVOICE_TO_ME:
                return WbTypeV4.WB_INVOICE_TO_ME;
            case WB_RETURN_FROM_ME:
                return WbTypeV4.WB_RETURN_FROM_ME;
            case WB_INTERNAL:
                return WbTypeV4.WB_INTERNAL;
        }

        // Reached by any internal constant not listed above. The message lists every internal
        // value for diagnosis.
        throw RestoException.format("Bad outgoingInvoiceType: %s. Must be one of %s",
                outgoingInvoiceType, newArrayList(EgaisOutgoingInvoiceType.values()));
    }

    /**
     * Builds the act replying to an incoming invoice: the header comes from required invoice
     * fields, the confirm status sets the accept flag and the ownership flag, and positions are
     * written only when the act reports differences.
     */
    public static @NotNull
    WayBillActTypeV4 assembleEgaisIncomingInvoiceActV4(
            @NotNull EgaisIncomingInvoice invoice) {

        // The act identity comes from formatting the invoice id, which is dereferenced without a
        // null check.
        WayBillActTypeV4 wayBillAct = new WayBillActTypeV4();

        /*
        <Identity> - Идентификатор документа
         */
        wayBillAct.setIdentity(invoice.getId().format());

        /* <Header> - Шапка акта */
        wayBillAct.setHeader(new WayBillActTypeV4.Header());

        /*
        <WBRegId> - Регистрационный номер накладной в ЕГАИС. Обязателен
         */
        String wbRegId = requireNonNull(invoice.getWbRegId(),
                format("Invoice %s wbRegId must be not null to assemble WayBillActType", invoice));
        // The header was created empty above and is filled through getHeader() in the steps that
        // follow.
        wayBillAct.getHeader().setWBRegId(wbRegId);

        /*
        <ACTNUMBER> - Номер акта. Обязателен
         */
        String documentNumber = requireNonNull(invoice.getDocumentNumber(),
                format("Invoice %s documentNumber must be not null to assemble WayBillActType", invoice));
        wayBillAct.getHeader().setACTNUMBER(documentNumber);

        /*
        <ActDate> - Дата акта. Обязательна
         */
        Date dateIncoming = requireNonNull(invoice.getDateIncoming(),
                format("Invoice %s dateIncoming must be not null to assemble WayBillActType", invoice));
        wayBillAct.getHeader().setActDate(dateIncoming);

        /*
        <Note> - Примечание
         */
        if (invoice.getComment() != null) {
            wayBillAct.getHeader().setNote(invoice.getComment());
        }

        /*
        <Transport> - Признак смены владельца, зависит от подтверждения накладной
         */
        TransportActType transportActType = new TransportActType();

        // This flag only matters for confirmed invoices; a discarded invoice is rejected whatever
        // the amounts are.
        boolean amountsChanged = invoice.isActualAmountsChanged();
        // CONFIRMED with changed amounts gives DIFFERENCES and CONFIRMED without changes gives
        // ACCEPTED, both with ownership IS_CHANGE. DISCARDED gives REJECTED with NOT_CHANGE. Any
        // other status throws, and a null status fails at the switch.
        switch (invoice.getConfirmStatus()) {
            case CONFIRMED: {
                wayBillAct.getHeader().setIsAccept(amountsChanged ? AcceptTypeV4.DIFFERENCES : AcceptTypeV4.ACCEPTED);
                transportActType.setChangeOwnership(EgaisTransportOwnership.IS_CHANGE.getValueAct());
                break;
            }
            case DISCARDED: {
                wayBillAct.getHeader().setIsAccept(AcceptTypeV4.REJECTED);
                transportActType.setChangeOwnership(EgaisTransportOwnership.NOT_CHANGE.getValueAct());
                break;
            }
            default:
                throw RestoException.format("Invoice %s egaisStatus must be one of: %s, actual egaisStatus %s",
                        invoice, newArrayList(EgaisIncomingInvoiceConfirmStatus.CONFIRMED,
                                EgaisIncomingInvoiceConfirmStatus.DISCARDED), invoice.getConfirmStatus());
        }
        // Transport is set in every act that gets past the switch, because each non-throwing
        // branch has already filled the ownership flag.
        wayBillAct.setTransport(transportActType);

        /* <Content> - Содержимое акта */
        WayBillActTypeV4.Content content = new WayBillActTypeV4.Content();

        /*
        Позиции с фактическим количеством передаются только при расхождениях
         */
        if (wayBillAct.getHeader().getIsAccept() == AcceptTypeV4.DIFFERENCES) {
            // Under DIFFERENCES every item gets a position, including items whose actual amount
            // equals the invoiced one.
            for (EgaisIncomingInvoiceItem item : invoice.getItems()) {
                String bRegId = requireNonNull(item.getBRegId(), format("Null bRegId on item %s, %s", item, invoice));
                BigDecimal amount = requireNonNull(item.getAmount(),
                        format("Null amount, item=%s, invoice=%s", item, invoice));
                BigDecimal actualAmount = requireNonNull(item.getActualAmount(),
                        format("Null actualAmount, item=%s, invoice=%s", item, invoice));

                // Actual may equal or fall below the invoiced amount but never exceed it. Example:
                // amount 10 with actual 8 or 10 passes, while actual 12 throws.
                if (amount.compareTo(actualAmount) < 0) {
                    throw RestoException.format("actualAmount(%s) must be less or equal to amount(%s), item: %s, invoice: %s",
                            actualAmount, amount, item, invoice);
                }

                PositionTypeActV4 position = new PositionTypeActV4();

                /*Код позиции*/
                position.setIdentity(item.getIdentityId());

                /*
                <InformF2RegId> - Регистрационный номер справки Б
                 */
                position.setInformF2RegId(bRegId);

                /*
                <RealQuantity> - Фактическое количество полученного товара
                 */
                position.setRealQuantity(actualAmount);

                /* Неподтвержденные марки */
                if (item.getMarksNotConfirmed() != null && !item.getMarksNotConfirmed().isEmpty()) {
                    AMCforDocType markCodeInfoType = new AMCforDocType();
                    markCodeInfoType.getAmc().addAll(item.getMarksNotConfirmed().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
                    position.setMarkInfo(markCodeInfoType);
                }
                content.getPosition().add(position);
            }
        }
        wayBillAct.setContent(content);

        return wayBillAct;
    }

    public static @NotNull
    SenderInfo createSenderInfo(
            @NotNull String fsRarId) {

        // The FSRAR id is stored unchanged, with no validation.
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.setFSRARID(fsRarId);
        return senderInfo;
    }
}

/*
 * Converts the application's invoice models into the generated v2 EGAIS document objects: an
 * outgoing waybill, an act answering an incoming waybill, and a sender-info block. Each public
 * method is static, keeps no state and builds a fresh object graph from its argument alone. An
 * outgoing invoice becomes a header with type, number, dates, transport and parties, plus one
 * position per item with a non-zero amount. An incoming invoice becomes an act whose accept status
 * comes from its confirm status, with per-item real quantities listed only when amounts differ.
 * Parties, products and transport are built by EgaisEntityAssemblers.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.external.egais.dto.generated.AcceptTypeV2;
import resto.external.egais.dto.generated.InformF1Type;
import resto.external.egais.dto.generated.InformF2Type;
import resto.external.egais.dto.generated.InformF2TypeItem;
import resto.external.egais.dto.generated.PositionTypeActV2;
import resto.external.egais.dto.generated.PositionTypeTtnV2;
import resto.external.egais.dto.generated.SenderInfo;
import resto.external.egais.dto.generated.TransportTypeV2;
import resto.external.egais.dto.generated.WayBillActTypeV2;
import resto.external.egais.dto.generated.WayBillTypeV2;
import resto.external.egais.dto.generated.WbTypeV2;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.utils.DecimalUtils;
import resto.utils.Util;

/**
 * Набор конкретных ассемблеров для накладных EGAIS формата v2.
 * Не может иметь состояние, зависит только от конкретных данных передаваемых.
 */
public class EgaisInvoicesV2AssemblerHandlers {

    /**
     * Builds a v2 waybill from an outgoing invoice. Number, invoice date and shipping date are
     * required and are checked with Util.requireNonNull, whose message names the invoice. Items
     * are filtered and checked one by one, and the call throws if none of them survive.
     */
    @NotNull
    public static WayBillTypeV2 assembleEgaisOutgoingInvoiceV2(@NotNull EgaisOutgoingInvoice invoice) {

        // The identity is optional and is copied only when the invoice has one.
        WayBillTypeV2 wayBill = new WayBillTypeV2();
        if (invoice.getIdentityId() != null)
            wayBill.setIdentity(invoice.getIdentityId());

        WayBillTypeV2.Header header = new WayBillTypeV2.Header();
        header.setType(assembleWbTypeV1(invoice.getOutgoingInvoiceType()));
        String wbNumber = Util.requireNonNull(invoice.getWbNumber(), String.format("wbNumber must be not null for invoice %s", invoice));
        header.setNUMBER(wbNumber);
        Date wbDate = Util.requireNonNull(invoice.getWbDate(), String.format("wbDate must be not null for invoice %s", invoice));
        header.setDate(wbDate);
        Date shippingDate = Util.requireNonNull(invoice.getShippingDate(), String.format("shippingDate must be not null for invoice %s", invoice));
        header.setShippingDate(shippingDate);
        // When the invoice has no transport info, an empty TransportTypeV2 is still set, so the
        // header always carries a transport element.
        if (invoice.getTransportInfo() != null) {
            header.setTransport(EgaisEntityAssemblers.assembleTransportInfoV2(invoice.getTransportInfo()));
        } else {
            header.setTransport(new TransportTypeV2());
        }
        // The shipper is assembled with the Rus organization variant, while the consignee uses the
        // general organization assembler.
        header.setShipper(EgaisEntityAssemblers.assembleOrganizationInfoRusV2(invoice.getShipperInfo()));
        header.setConsignee(EgaisEntityAssemblers.assembleOrganizationInfoV2(invoice.getRecipientInfo()));
        if (invoice.getComment() != null) {
            header.setNote(invoice.getComment());
        }
        if (invoice.getInvoiceBase() != null) {
            header.setBase(invoice.getInvoiceBase());
        }
        wayBill.setHeader(header);

        WayBillTypeV2.Content content = new WayBillTypeV2.Content();
        for (EgaisOutgoingInvoiceItem item : invoice.getItems()) {
            PositionTypeTtnV2 position = new PositionTypeTtnV2();
            position.setProduct(EgaisEntityAssemblers.assembleProductInfoV2(item.getProductInfo()));
            // PackID is set before the amount check, so a position that is then skipped for a zero
            // amount is simply discarded with it.
            if (item.getPackId() != null) {
                position.setPackID(item.getPackId());
            }
            BigDecimal amount = item.getAmount();
            //egais не принимает позиции с нулевым количеством.
            if (DecimalUtils.isNullOrZero(amount))
                continue;
            // Only items with a non-null, non-zero amount get here. For example, items with
            // amounts 5, 0 and null yield one position.
            position.setQuantity(amount);
            // Price is required only for kept positions, so a zero-amount item with no price does
            // not fail.
            BigDecimal price = Util.requireNonNull(item.getPrice(), String.format("price must be not null, item %s, invoice %s", item, invoice));
            position.setPrice(price);
            if (item.getParty() != null) {
                position.setParty(item.getParty());
            }
            position.setIdentity(item.getIdentityId());

            // The item's A reg id is wrapped in an InformF1 block and copied without a null check.
            InformF1Type informA = new InformF1Type();
            informA.setRegId(item.getARegId());
            position.setInformF1(informA);


            // The item's previous B reg id is required and becomes the single F2RegId of the
            // position's InformF2 block.
            String bRegId = Util.requireNonNull(item.getPrevBRegId(), String.format("bRegId must be not null, item %s, invoice %s", item, invoice));
            InformF2Type bType = new InformF2Type();
            InformF2TypeItem bTypeItem = new InformF2TypeItem();
            bTypeItem.setF2RegId(bRegId);
            bType.setInformF2Item(bTypeItem);
            position.setInformF2(bType);

            content.getPosition().add(position);
        }
        //Не отправлять ТТН в Егаис, если в ней нет позиций.
        if (content.getPosition().isEmpty())
            throw RestoException.format("There are no positions with non-zero amount in invoice %s", invoice);

        // Content is attached only after the emptiness check has passed, so a returned waybill
        // always has at least one position.
        wayBill.setContent(content);

        return wayBill;

    }

    /**
     * Maps the application's outgoing invoice type one-to-one onto the v2 enum constant of the
     * same name. A null argument makes the switch itself throw NullPointerException.
     */
    private static WbTypeV2 assembleWbTypeV1(EgaisOutgoingInvoiceType outgoingInvoiceType) {
        switch (outgoingInvoiceType) {
            case WB_INVOICE_FROM_ME:
                return WbTypeV2.WB_INVOICE_FROM_ME;
            case WB_RETURN_TO_ME:
                return WbTypeV2.WB_RETURN_TO_ME;
            case WB_INVOICE_TO_ME:
                return WbTypeV2.WB_INVOICE_TO_ME;
            case WB_RETURN_FROM_ME:
                return WbTypeV2.WB_RETURN_FROM_ME;
            default:
                // Reached for any constant without a case here; the message lists every value of
                // EgaisOutgoingInvoiceType.
                throw RestoException.format("Bad outgoingInvoiceType: %s. Must be one of %s", outgoingInvoiceType, Lists.newArrayList(EgaisOutgoingInvoiceType.values()));
        }
    }

    /**
     * Builds a v2 act that answers an incoming waybill. Its identity, the waybill's reg id, act
     * number and act date all come from the invoice; the last three are required.
     */
    @NotNull
    public static WayBillActTypeV2 assembleEgaisIncomingInvoiceActV2(@NotNull EgaisIncomingInvoice invoice) {
        WayBillActTypeV2 wayBillAct = new WayBillActTypeV2();
        wayBillAct.setIdentity(invoice.getId().format());
        wayBillAct.setHeader(new WayBillActTypeV2.Header());
        wayBillAct.getHeader().setWBRegId(Util.requireNonNull(invoice.getWbRegId(), String.format("Invoice %s wbRegId must be not null to assemble WayBillActType", invoice)));
        wayBillAct.getHeader().setACTNUMBER(Util.requireNonNull(invoice.getDocumentNumber(), String.format("Invoice %s documentNumber must be not null to assemble WayBillActType", invoice)));
        wayBillAct.getHeader().setActDate(Util.requireNonNull(invoice.getDateIncoming(), String.format("Invoice %s dateIncoming must be not null to assemble WayBillActType", invoice)));
        if (invoice.getComment() != null) {
            wayBillAct.getHeader().setNote(invoice.getComment());
        }
        // Whether actual amounts changed matters only for a confirmed invoice, where it picks
        // DIFFERENCES over ACCEPTED.
        boolean amountsChanged = invoice.isActualAmountsChanged();
        EgaisIncomingInvoiceConfirmStatus confirmStatus = invoice.getConfirmStatus();
        // CONFIRMED with changed amounts gives DIFFERENCES, CONFIRMED without changes gives
        // ACCEPTED, and DISCARDED gives REJECTED. Any other status throws, and a null status makes
        // the switch throw NullPointerException.
        switch (confirmStatus) {
            case CONFIRMED:
                wayBillAct.getHeader().setIsAccept(amountsChanged ? AcceptTypeV2.DIFFERENCES : AcceptTypeV2.ACCEPTED);
                break;
            case DISCARDED:
                wayBillAct.getHeader().setIsAccept(AcceptTypeV2.REJECTED);
                break;
            default:
                throw RestoException.format("Invoice %s egaisStatus must be one of: %s, actual egaisStatus %s",
                        invoice, Lists.newArrayList(EgaisIncomingInvoiceConfirmStatus.CONFIRMED, EgaisIncomingInvoiceConfirmStatus.DISCARDED),
                        invoice.getConfirmStatus());
        }
        WayBillActTypeV2.Content content = new WayBillActTypeV2.Content();
        // Positions are listed only for DIFFERENCES. ACCEPTED and REJECTED acts carry an empty
        // content object.
        if (wayBillAct.getHeader().getIsAccept() == AcceptTypeV2.DIFFERENCES) {
            for (EgaisIncomingInvoiceItem item : invoice.getItems()) {
                String bRegId = Util.requireNonNull(item.getBRegId(), String.format("Null bRegId on item %s, %s", item, invoice));
                BigDecimal amount = Util.requireNonNull(item.getAmount(), String.format("Null amount, item=%s, invoice=%s", item, invoice));
                BigDecimal actualAmount = Util.requireNonNull(item.getActualAmount(), String.format("Null actualAmount, item=%s, invoice=%s", item, invoice));
                // The received quantity may not exceed the invoiced one. For example, amount 10
                // with actualAmount 8 passes, while actualAmount 12 throws.
                if (amount.compareTo(actualAmount) < 0) {
                    throw RestoException.format("actualAmount(%s) must be less or equal to amount(%s), item: %s, invoice: %s",
                            actualAmount, amount, item, invoice);
                }
                PositionTypeActV2 position = new PositionTypeActV2();
                position.setIdentity(item.getIdentityId());
                position.setInformF2RegId(bRegId);
                // The position reports the actual received quantity against the item's B reg id.
                position.setRealQuantity(actualAmount);
                content.getPosition().add(position);
            }
        }
        wayBillAct.setContent(content);
        return wayBillAct;
    }

    /**
     * Wraps the given FSRAR id in a new SenderInfo.
     */
    @NotNull
    public static SenderInfo createSenderInfo(@NotNull String fsRarId) {
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.setFSRARID(fsRarId);
        return senderInfo;
    }
}

/*
 * Converts the application's invoice models into the generated v3 EGAIS document objects: an
 * outgoing waybill, an act answering an incoming waybill, and a sender-info block. Each public
 * method is static and builds a fresh object graph from its argument alone. Compared with v2,
 * positions carry the A reg id directly, per-box excise marks inside the F2 block, and optional
 * excise fields. The act can also list marks that were not confirmed. Parties, products and
 * transport are built by EgaisEntityAssemblers, and the v2 organization and product assemblers are
 * reused here.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.external.egais.dto.generated.AMCforDocType;
import resto.external.egais.dto.generated.AcceptTypeV3;
import resto.external.egais.dto.generated.BoxamcType;
import resto.external.egais.dto.generated.InformF2TypeItemBC;
import resto.external.egais.dto.generated.MarkInfoTypeBC;
import resto.external.egais.dto.generated.PositionTypeActV3;
import resto.external.egais.dto.generated.PositionTypeTtnV3;
import resto.external.egais.dto.generated.SenderInfo;
import resto.external.egais.dto.generated.WayBillActTypeV3;
import resto.external.egais.dto.generated.WayBillTypeV3;
import resto.external.egais.dto.generated.WbTypeV3;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBox;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.utils.DecimalUtils;
import resto.utils.Util;

/**
 * Набор конкретных ассемблеров для накладных EGAIS формата v3.
 * Не может иметь состояние, зависит только от конкретных данных передаваемых.
 */
public class EgaisInvoicesV3AssemblerHandlers {

    /**
     * Builds a v3 waybill from an outgoing invoice. Number, invoice date and shipping date are
     * required. Items with a null or zero amount are skipped, and the call throws if no position
     * remains.
     */
    @NotNull
    public static WayBillTypeV3 assembleEgaisOutgoingInvoiceV3(@NotNull EgaisOutgoingInvoice invoice) {

        WayBillTypeV3 wayBill = new WayBillTypeV3();
        // The identity is optional and is copied only when present.
        if (invoice.getIdentityId() != null)
            wayBill.setIdentity(invoice.getIdentityId());

        WayBillTypeV3.Header header = new WayBillTypeV3.Header();
        header.setType(assembleWbTypeV3(invoice.getOutgoingInvoiceType()));
        String wbNumber = Util.requireNonNull(invoice.getWbNumber(), String.format("wbNumber must be not null for invoice %s", invoice));
        header.setNUMBER(wbNumber);
        Date wbDate = Util.requireNonNull(invoice.getWbDate(), String.format("wbDate must be not null for invoice %s", invoice));
        header.setDate(wbDate);
        Date shippingDate = Util.requireNonNull(invoice.getShippingDate(), String.format("shippingDate must be not null for invoice %s", invoice));
        header.setShippingDate(shippingDate);
        // Unlike v2, no empty transport object is substituted, so the header has no transport when
        // the invoice has none.
        if (invoice.getTransportInfo() != null) {
            header.setTransport(EgaisEntityAssemblers.assembleTransportInfoV3(invoice.getTransportInfo()));
        }
        header.setShipper(EgaisEntityAssemblers.assembleOrganizationInfoRusV2(invoice.getShipperInfo()));
        header.setConsignee(EgaisEntityAssemblers.assembleOrganizationInfoV2(invoice.getRecipientInfo()));
        if (invoice.getComment() != null) {
            header.setNote(invoice.getComment());
        }
        if (invoice.getInvoiceBase() != null) {
            header.setBase(invoice.getInvoiceBase());
        }
        wayBill.setHeader(header);

        WayBillTypeV3.Content content = new WayBillTypeV3.Content();
        for (EgaisOutgoingInvoiceItem item : invoice.getItems()) {
            PositionTypeTtnV3 position = new PositionTypeTtnV3();
            position.setProduct(EgaisEntityAssemblers.assembleProductInfoV2(item.getProductInfo()));
            // PackID is set before the amount check, so a later skip discards it together with the
            // position.
            if (item.getPackId() != null) {
                position.setPackID(item.getPackId());
            }
            BigDecimal amount = item.getAmount();
            //egais не принимает позиции с нулевым количеством.
            if (DecimalUtils.isNullOrZero(amount))
                continue;
            // Reached only for non-null, non-zero amounts. Price is then required, and party is
            // copied only when present.
            position.setQuantity(amount);
            BigDecimal price = Util.requireNonNull(item.getPrice(), String.format("price must be not null, item %s, invoice %s", item, invoice));
            position.setPrice(price);
            if (item.getParty() != null) {
                position.setParty(item.getParty());
            }
            position.setIdentity(item.getIdentityId());

            // The A reg id goes straight into FARegId rather than into a separate inform block,
            // and it is copied without a null check.
            position.setFARegId(item.getARegId());

            // The previous B reg id is required and becomes the F2RegId of the BC-style inform
            // item that may also hold marks.
            String bRegId = Util.requireNonNull(item.getPrevBRegId(), String.format("bRegId must be not null, item %s, invoice %s", item, invoice));
            InformF2TypeItemBC bTypeItem = new InformF2TypeItemBC();
            bTypeItem.setF2RegId(bRegId);
            // MarkInfo is added only when the item has at least one box. Each box becomes a Boxamc
            // entry with its number and the mark strings of its marks in list order. For example,
            // two boxes holding 3 and 2 marks give two Boxamc entries with 3 and 2 Amc values.
            List<EgaisMarkBox> egaisMarksByBox = item.getMarksByBox();
            if (egaisMarksByBox != null && !egaisMarksByBox.isEmpty()) {
                MarkInfoTypeBC markInfoTypeBC = new MarkInfoTypeBC();
                for (EgaisMarkBox egaisMarkBox : egaisMarksByBox) {
                    BoxamcType boxamcType = new BoxamcType();
                    boxamcType.setBoxnumber(egaisMarkBox.getBoxNumber());
                    // A fresh AMCforDocType is set first so that its Amc list exists before the
                    // marks are added to it.
                    boxamcType.setAmclist(new AMCforDocType());
                    boxamcType.getAmclist().getAmc().addAll(egaisMarkBox.getMarks().stream()
                            .map(EgaisMark::getMark)
                            .collect(Collectors.toList()));
                    markInfoTypeBC.getBoxpos().add(boxamcType);
                }
                bTypeItem.setMarkInfo(markInfoTypeBC);
            }
            // The inform item is attached whether or not marks were added.
            position.setInformF2(bTypeItem);

            // Each of the four excise fields is copied only when it is non-null, so absent values
            // leave the generated fields unset.
            if (item.getExciseNumber() != null) {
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
            content.getPosition().add(position);
        }
        //Не отправлять ТТН в Егаис, если в ней нет позиций.
        if (content.getPosition().isEmpty())
            throw RestoException.format("There are no positions with non-zero amount in invoice %s", invoice);

        // Content is attached only after the emptiness check, so a returned waybill always holds
        // at least one position.
        wayBill.setContent(content);

        return wayBill;

    }

    /**
     * Maps the application's outgoing invoice type one-to-one onto the v3 enum constant of the
     * same name. A null argument makes the switch throw NullPointerException.
     */
    private static WbTypeV3 assembleWbTypeV3(EgaisOutgoingInvoiceType outgoingInvoiceType) {
        switch (outgoingInvoiceType) {
            case WB_INVOICE_FROM_ME:
                return WbTypeV3.WB_INVOICE_FROM_ME;
            case WB_RETURN_TO_ME:
                return WbTypeV3.WB_RETURN_TO_ME;
            case WB_INVOICE_TO_ME:
                return WbTypeV3.WB_INVOICE_TO_ME;
            case WB_RETURN_FROM_ME:
                return WbTypeV3.WB_RETURN_FROM_ME;
            default:
                // The message lists every value of EgaisOutgoingInvoiceType.
                throw RestoException.format("Bad outgoingInvoiceType: %s. Must be one of %s", outgoingInvoiceType, Lists.newArrayList(EgaisOutgoingInvoiceType.values()));
        }
    }

    /**
     * Builds a v3 act for an incoming waybill. Its identity comes from the invoice id, and the
     * waybill reg id, act number and act date are required.
     */
    @NotNull
    public static WayBillActTypeV3 assembleEgaisIncomingInvoiceActV3(@NotNull EgaisIncomingInvoice invoice) {
        WayBillActTypeV3 wayBillAct = new WayBillActTypeV3();
        wayBillAct.setIdentity(invoice.getId().format());
        wayBillAct.setHeader(new WayBillActTypeV3.Header());
        wayBillAct.getHeader().setWBRegId(Util.requireNonNull(invoice.getWbRegId(), String.format("Invoice %s wbRegId must be not null to assemble WayBillActType", invoice)));
        wayBillAct.getHeader().setACTNUMBER(Util.requireNonNull(invoice.getDocumentNumber(), String.format("Invoice %s documentNumber must be not null to assemble WayBillActType", invoice)));
        wayBillAct.getHeader().setActDate(Util.requireNonNull(invoice.getDateIncoming(), String.format("Invoice %s dateIncoming must be not null to assemble WayBillActType", invoice)));
        if (invoice.getComment() != null) {
            wayBillAct.getHeader().setNote(invoice.getComment());
        }
        boolean amountsChanged = invoice.isActualAmountsChanged();
        EgaisIncomingInvoiceConfirmStatus confirmStatus = invoice.getConfirmStatus();
        // CONFIRMED gives DIFFERENCES when actual amounts changed and ACCEPTED otherwise, and
        // DISCARDED gives REJECTED. Any other status throws, and a null status throws
        // NullPointerException from the switch.
        switch (confirmStatus) {
            case CONFIRMED:
                wayBillAct.getHeader().setIsAccept(amountsChanged ? AcceptTypeV3.DIFFERENCES : AcceptTypeV3.ACCEPTED);
                break;
            case DISCARDED:
                wayBillAct.getHeader().setIsAccept(AcceptTypeV3.REJECTED);
                break;
            default:
                throw RestoException.format("Invoice %s egaisStatus must be one of: %s, actual egaisStatus %s",
                        invoice, Lists.newArrayList(EgaisIncomingInvoiceConfirmStatus.CONFIRMED, EgaisIncomingInvoiceConfirmStatus.DISCARDED),
                        invoice.getConfirmStatus());
        }
        WayBillActTypeV3.Content content = new WayBillActTypeV3.Content();
        // Only a DIFFERENCES act lists positions; ACCEPTED and REJECTED acts get an empty content
        // object.
        if (wayBillAct.getHeader().getIsAccept() == AcceptTypeV3.DIFFERENCES) {
            for (EgaisIncomingInvoiceItem item : invoice.getItems()) {
                String bRegId = Util.requireNonNull(item.getBRegId(), String.format("Null bRegId on item %s, %s", item, invoice));
                BigDecimal amount = Util.requireNonNull(item.getAmount(), String.format("Null amount, item=%s, invoice=%s", item, invoice));
                BigDecimal actualAmount = Util.requireNonNull(item.getActualAmount(), String.format("Null actualAmount, item=%s, invoice=%s", item, invoice));
                // The received quantity must not exceed the invoiced one. For example, amount 6
                // with actualAmount 6 passes, while actualAmount 7 throws.
                if (amount.compareTo(actualAmount) < 0) {
                    throw RestoException.format("actualAmount(%s) must be less or equal to amount(%s), item: %s, invoice: %s",
                            actualAmount, amount, item, invoice);
                }
                PositionTypeActV3 position = new PositionTypeActV3();
                position.setIdentity(item.getIdentityId());
                position.setInformF2RegId(bRegId);
                // The position reports the actual received quantity against the item's B reg id.
                position.setRealQuantity(actualAmount);
                // Marks that were not confirmed are added as a flat Amc list, without box
                // grouping, and only when there is at least one. Otherwise MarkInfo stays unset.
                List<EgaisMark> marksNotConfirmed = item.getMarksNotConfirmed();
                if (marksNotConfirmed != null && !marksNotConfirmed.isEmpty()) {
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

    /**
     * Wraps the given FSRAR id in a new SenderInfo, in the same way as the v2 handler.
     */
    @NotNull
    public static SenderInfo createSenderInfo(@NotNull String fsRarId) {
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.setFSRARID(fsRarId);
        return senderInfo;
    }
}

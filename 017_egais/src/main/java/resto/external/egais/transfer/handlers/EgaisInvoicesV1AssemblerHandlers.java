/*
 * Converts internal EGAIS invoice models into the generated exchange DTOs: a waybill for an
 * outgoing invoice, a waybill act that accepts or rejects an incoming invoice, a confirm ticket
 * that answers the recipient's act on an outgoing invoice, and a sender info wrapper. Every method
 * is static and keeps no state, so they can be called in any order. Each one builds a fresh DTO,
 * fills its header, then its content. It stops at requireNonNull or throws RestoException when a
 * required value is missing or a status has no mapping. Organization, product and transport parts
 * are built by EgaisEntityAssemblers.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.Guid;
import resto.external.egais.dto.generated.AcceptTypeV1;
import resto.external.egais.dto.generated.ConclusionType2;
import resto.external.egais.dto.generated.ConfirmTicketType;
import resto.external.egais.dto.generated.InformAType;
import resto.external.egais.dto.generated.InformBType;
import resto.external.egais.dto.generated.InformBTypeItem;
import resto.external.egais.dto.generated.PositionTypeActV1;
import resto.external.egais.dto.generated.PositionTypeTtnV1;
import resto.external.egais.dto.generated.SenderInfo;
import resto.external.egais.dto.generated.TransportTypeV1;
import resto.external.egais.dto.generated.WayBillActType;
import resto.external.egais.dto.generated.WayBillType;
import resto.external.egais.dto.generated.WbTypeV1;
import resto.external.egais.dto.generated.WbUnitTypeV1;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;

import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleOrganizationInfoV1;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleProductInfoV1;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleTransportInfoV1;
import static resto.utils.DecimalUtils.isNullOrZero;
import static resto.utils.Util.requireNonNull;

public class EgaisInvoicesV1AssemblerHandlers {

    @NotNull
    public static ConfirmTicketType assembleConfirmTicket(@NotNull EgaisOutgoingInvoice invoice) {
        ConfirmTicketType confirmTicketType = new ConfirmTicketType();
        // A new Guid is drawn on every call, so two tickets built for the same invoice carry
        // different identities.
        confirmTicketType.setIdentity(Guid.next().toString());

        ConfirmTicketType.Header header = new ConfirmTicketType.Header();
        // The ticket number and date come from the recipient's act data, not from the invoice's
        // own waybill number or date, so a ticket cannot be built until that data is present.
        EgaisConfirmData egaisConfirmData = requireNonNull(invoice.getRecipientConfirmData(), String.format(
                "recipientConfirmData must be specified for invoice %s to assemble confirm ticket", invoice));
        header.setTicketNumber(egaisConfirmData.getActNumber());
        header.setTicketDate(egaisConfirmData.getActDate());
        header.setWBRegId(invoice.getWbRegId());
        header.setNote(invoice.getConfirmedComment());

        // Only the two act statuses map to a conclusion: CONFIRMED_CHANGES_ACT gives ACCEPTED and
        // DISCARDED_CHANGES_ACT gives REJECTED. Any other status, including null, fails both
        // comparisons and throws.
        if (invoice.getConfirmStatus() == EgaisOutgoingInvoiceConfirmStatus.CONFIRMED_CHANGES_ACT) {
            header.setIsConfirm(ConclusionType2.ACCEPTED);
        }
        else if (invoice.getConfirmStatus() == EgaisOutgoingInvoiceConfirmStatus.DISCARDED_CHANGES_ACT) {
            header.setIsConfirm(ConclusionType2.REJECTED);
        }
        else {
            throw RestoException.format("Failed to assemble confirm ticket for outgoing invoice %s from confirm status %s",
                    invoice, invoice.getConfirmStatus());
        }
        confirmTicketType.setHeader(header);
        return confirmTicketType;
    }

    @NotNull
    public static WayBillType assembleEgaisOutgoingInvoiceV1(@NotNull EgaisOutgoingInvoice invoice) {
        WayBillType wayBillType = new WayBillType();

        // The waybill identity is left unset when the invoice has none. The item identity further
        // down is set even when it is null.
        if (invoice.getIdentityId() != null) {
            wayBillType.setIdentity(invoice.getIdentityId());
        }

        WayBillType.Header header = new WayBillType.Header();
        header.setType(assembleWbTypeV1(invoice.getOutgoingInvoiceType()));

        boolean isPacked = requireNonNull(invoice.isPacked(), String.format("packed flag must be not null, invoice %s", invoice));
        // A true packed flag selects PACKED and false selects UNPACKED.
        header.setUnitType(isPacked ? WbUnitTypeV1.PACKED : WbUnitTypeV1.UNPACKED);

        String wbNumber = requireNonNull(invoice.getWbNumber(), String.format("wbNumber must be not null for invoice %s", invoice));
        header.setNUMBER(wbNumber);

        Date wbDate = requireNonNull(invoice.getWbDate(), String.format("wbDate must be not null for invoice %s", invoice));
        header.setDate(wbDate);

        Date shippingDate = requireNonNull(invoice.getShippingDate(), String.format("shippingDate must be not null for invoice %s", invoice));
        header.setShippingDate(shippingDate);

        if (invoice.getTransportInfo() != null) {
            header.setTransport(assembleTransportInfoV1(invoice.getTransportInfo()));
        }
        else {
            // When transport info is absent, an empty TransportTypeV1 is attached, so the header
            // always has a transport element.
            header.setTransport(new TransportTypeV1());
        }

        // Shipper and consignee are passed on without a null check here. Supplier, note and base
        // are added only when present.
        header.setShipper(assembleOrganizationInfoV1(invoice.getShipperInfo()));
        header.setConsignee(assembleOrganizationInfoV1(invoice.getRecipientInfo()));

        if (invoice.getSupplierInfo() != null)
            header.setSupplier(assembleOrganizationInfoV1(invoice.getSupplierInfo()));

        if (invoice.getComment() != null) {
            header.setNote(invoice.getComment());
        }

        if (invoice.getInvoiceBase() != null) {
            header.setBase(invoice.getInvoiceBase());
        }
        wayBillType.setHeader(header);

        WayBillType.Content content = new WayBillType.Content();
        for (EgaisOutgoingInvoiceItem item : invoice.getItems()) {
            PositionTypeTtnV1 positionType = new PositionTypeTtnV1();
            positionType.setProduct(assembleProductInfoV1(item.getProductInfo()));

            // The pack id is set before the amount check, but a position that is then skipped is
            // discarded together with it.
            if (item.getPackId() != null) {
                positionType.setPackID(item.getPackId());
            }

            BigDecimal amount = item.getAmount();
            // Items with a null or zero amount are dropped silently, and their price and
            // registration ids are never checked. For example, items with amounts 5, 0 and null
            // yield one position.
            if (isNullOrZero(amount)) {
                continue;
            }

            positionType.setQuantity(amount);

            BigDecimal price = requireNonNull(item.getPrice(), String.format("price must be not null, item %s, invoice %s", item, invoice));
            positionType.setPrice(price);

            if (item.getParty() != null) {
                positionType.setParty(item.getParty());
            }

            positionType.setIdentity(item.getIdentityId());

            InformAType informA = new InformAType();
            informA.setRegId(item.getARegId());
            positionType.setInformA(informA);

            // Each position needs the item's previous B registration id, which is wrapped in a
            // single InformBTypeItem.
            String bRegId = requireNonNull(item.getPrevBRegId(), String.format("bRegId must be not null, item %s, invoice %s", item, invoice));

            InformBType informB = new InformBType();
            InformBTypeItem informBTypeItem = new InformBTypeItem();
            informBTypeItem.setBRegId(bRegId);
            informB.setInformBItem(informBTypeItem);
            positionType.setInformB(informB);

            content.getPosition().add(positionType);
        }

        // If the item list is empty or every item was skipped for its amount, the method throws
        // and no waybill is produced.
        if (content.getPosition().isEmpty()) {
            throw RestoException.format("There are no positions with non-zero amount in invoice %s", invoice);
        }

        wayBillType.setContent(content);
        return wayBillType;
    }

    /**
     * The four invoice types map one-to-one by name. The default branch throws for any other
     * constant, and a null type fails in the switch itself with a NullPointerException.
     */
    private static WbTypeV1 assembleWbTypeV1(EgaisOutgoingInvoiceType outgoingInvoiceType) {
        switch (outgoingInvoiceType) {
            case WB_INVOICE_FROM_ME: return WbTypeV1.WB_INVOICE_FROM_ME;
            case WB_RETURN_TO_ME: return WbTypeV1.WB_RETURN_TO_ME;
            case WB_INVOICE_TO_ME: return WbTypeV1.WB_INVOICE_TO_ME;
            case WB_RETURN_FROM_ME: return WbTypeV1.WB_RETURN_FROM_ME;
            default: {
                throw RestoException.format("Bad outgoingInvoiceType: %s. Must be one of %s",
                        outgoingInvoiceType, Lists.newArrayList(EgaisOutgoingInvoiceType.values()));
            }
        }
    }

    @NotNull
    public static WayBillActType assembleEgaisIncomingInvoiceAct(@NotNull EgaisIncomingInvoice invoice) {

        WayBillActType wayBillAct = new WayBillActType();
        // The identity comes from the invoice id, so repeated builds of the same invoice share one
        // identity.
        wayBillAct.setIdentity(invoice.getId().format());
        wayBillAct.setHeader(new WayBillActType.Header());

        // Информация об уведомлении об отгрузке
        wayBillAct.getHeader().setWBRegId(requireNonNull(invoice.getWbRegId(),
                String.format("Invoice %s wbRegId must be not null to assemble WayBillActType", invoice)));

        // The act number is taken from the invoice's document number, and the act date from its
        // incoming date.
        wayBillAct.getHeader().setACTNUMBER(requireNonNull(invoice.getDocumentNumber(),
                String.format("Invoice %s documentNumber must be not null to assemble WayBillActType", invoice)));

        wayBillAct.getHeader().setActDate(requireNonNull(invoice.getDateIncoming(),
                String.format("Invoice %s dateIncoming must be not null to assemble WayBillActType", invoice)));

        // Комментарий
        if (invoice.getComment() != null) {
            wayBillAct.getHeader().setNote(invoice.getComment());
        }

        // Строим интеграционный статус подтверждения накладной в терминах ЕГАИС.
        switch (invoice.getConfirmStatus()) {
            case CONFIRMED: {
                wayBillAct.getHeader().setIsAccept(AcceptTypeV1.ACCEPTED);
                break;
            }
            case DISCARDED: {
                wayBillAct.getHeader().setIsAccept(AcceptTypeV1.REJECTED);
                break;
            }
            default: {
                throw RestoException.format("Invoice %s egaisStatus must be one of: %s, actual egaisStatus %s", invoice,
                        Lists.newArrayList(EgaisIncomingInvoiceConfirmStatus.CONFIRMED, EgaisIncomingInvoiceConfirmStatus.DISCARDED),
                        invoice.getConfirmStatus());
            }
        }

        // The content object is attached even when it stays empty, which happens whenever actual
        // amounts were not changed.
        WayBillActType.Content content = new WayBillActType.Content();
        // Заполняем content только при актах расхождений, в остальных случаях не заполняем.
        if (invoice.isActualAmountsChanged()) {

            // Строим интеграционную информацию о позициях и об актуальных количествах.
            for (EgaisIncomingInvoiceItem item : invoice.getItems()) {

                String bRegId = requireNonNull(item.getBRegId(),
                        String.format("Null bRegId on item %s, %s", item, invoice));
                // Both amounts must be present on every item once amounts are marked as changed,
                // even on items whose amounts match.
                BigDecimal amount = requireNonNull(item.getAmount(),
                        String.format("Null amount, item=%s, invoice=%s", item, invoice));
                BigDecimal actualAmount = requireNonNull(item.getActualAmount(),
                        String.format("Null actualAmount, item=%s, invoice=%s", item, invoice));

                // Проверка расхождений.
                // Нельзя чтобы фактическое количество (actualAmount) было больше, чем переданное (amount).
                if (amount.compareTo(actualAmount) < 0) {
                    throw RestoException.format("actualAmount(%s) must be less or equal to amount(%s), item: %s, invoice: %s",
                            actualAmount, amount, item, invoice);
                }

                PositionTypeActV1 positionType = new PositionTypeActV1();
                // The position carries only the identity, the B registration id and the actual
                // quantity. The declared amount is used for the check above and is not sent.
                positionType.setIdentity(item.getIdentityId());
                positionType.setInformBRegId(bRegId);
                positionType.setRealQuantity(actualAmount);
                content.getPosition().add(positionType);
            }
        }

        wayBillAct.setContent(content);
        return wayBillAct;
    }

    @NotNull
    public static SenderInfo createSenderInfo(@NotNull String fsRarId) {
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.setFSRARID(fsRarId);
        return senderInfo;
    }

}

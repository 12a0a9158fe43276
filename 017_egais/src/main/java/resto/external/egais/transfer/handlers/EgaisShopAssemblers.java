/*
 * Converts the application's shop documents (incoming charge-on, transfers to and from the shop,
 * write-offs) into the generated EGAIS exchange objects. Each public static builder follows the
 * same path: it creates the target object with an empty header and content, copies identity,
 * number and date through requireNonNull, fills the note and the EGAIS type, then walks the
 * document items and appends one position per item that has a quantity. Items with a null or zero
 * amount are logged at debug level and left out; the V4 write-off also keeps items that carry only
 * a volume. The builders share only the logger and hold no mutable state, so they may be called in
 * any order and from any thread. A regex-based function is also exposed for removing a namespace
 * prefix from MarkCode tags in XML text.
 */
package resto.external.egais.transfer.handlers;

import static resto.utils.DecimalUtils.isNullOrZero;
import static resto.utils.Util.requireNonNull;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.dto.generated.AMCforDocType;
import resto.external.egais.dto.generated.ActChargeOnShopPositionType;
import resto.external.egais.dto.generated.ActChargeOnShopTypeV2;
import resto.external.egais.dto.generated.ActWriteOffPositionType3;
import resto.external.egais.dto.generated.ActWriteOffPositionType4;
import resto.external.egais.dto.generated.ActWriteOffShopPositionType;
import resto.external.egais.dto.generated.ActWriteOffShopTypeV2;
import resto.external.egais.dto.generated.ActWriteOffTypeV3;
import resto.external.egais.dto.generated.ActWriteOffTypeV4;
import resto.external.egais.dto.generated.InformF1F2V3;
import resto.external.egais.dto.generated.InformF1F2V4;
import resto.external.egais.dto.generated.InformF2TypeItem;
import resto.external.egais.dto.generated.MarkCodeInfoType;
import resto.external.egais.dto.generated.TransferFromShopPositionType;
import resto.external.egais.dto.generated.TransferFromShopType;
import resto.external.egais.dto.generated.TransferToShopPositionType;
import resto.external.egais.dto.generated.TransferToShopType;
import resto.external.egais.dto.generated.TypeChargeOn;
import resto.external.egais.dto.generated.TypeWriteOff;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.shop.EgaisShopIncoming;
import resto.external.egais.model.shop.EgaisShopIncomingItem;
import resto.external.egais.model.shop.EgaisShopTransfer;
import resto.external.egais.model.shop.EgaisShopTransferItem;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.utils.log4j.RestoLogger;

/**
 * Stateless holder of static builders; each call returns a fresh object and keeps no reference to
 * the input document.
 */
public class EgaisShopAssemblers {

    /**
     * Used only for the debug message written when an empty item is skipped.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Паттерн для поиска тэга MarkCode с префиксом пространства имён
     */
    private static final Pattern FIX_MARK_CODE_INFO_PATTERN = Pattern.compile("<(/?)[a-z0-9]{0,5}:MarkCode>");

    /**
     * Функция для удаления префикса пространства имён из тэга MarkCode
     */
    public static final Function<String, String> FIX_MARK_CODE_INFO_FUNCTION = xml ->
            FIX_MARK_CODE_INFO_PATTERN.matcher(xml).replaceAll("<$1MarkCode>");

    /**
     * Builds a V2 shop charge-on act from an incoming document and sends the full product
     * description for each line. Identity, number and incoming date are mandatory, and
     * requireNonNull fails on the first one that is missing, before any position is created. The
     * incoming type must be set, because its EGAIS id is converted with TypeChargeOn.fromValue.
     */
    @NotNull
    public static ActChargeOnShopTypeV2 assembleIncomingShopV2(@NotNull EgaisShopIncoming document) {
        ActChargeOnShopTypeV2 act = new ActChargeOnShopTypeV2();
        // Header and content are created before any field is set, because every later step writes
        // through getHeader() and getContent().
        act.setHeader(new ActChargeOnShopTypeV2.Header());
        act.setContent(new ActChargeOnShopTypeV2.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        act.getHeader().setNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        // The comment is passed through EgaisEntityAssemblers.assembleComment instead of being
        // copied as it is.
        act.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));
        act.getHeader().setTypeChargeOn(TypeChargeOn.fromValue(document.getEgaisIncomingType().getEgaisId()));

        // The reference to a related write-off registration id is optional; when it is null the
        // header's write-off field is simply not set.
        if (document.getMixedWriteoffRegId() != null) {
            act.getHeader().setActWriteOff(document.getMixedWriteoffRegId());
        }

        for (EgaisShopIncomingItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            // A null or zero amount means there is nothing to charge on, so the line is dropped.
            // The remaining positions keep their original item numbers: items 1, 2, 3 with item 2
            // at zero produce positions "1" and "3".
            if (isNullOrZero(quantity)) {
                // The guard avoids building the formatted message, which includes the whole
                // document and item, when debug logging is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            ActChargeOnShopPositionType position = new ActChargeOnShopPositionType();

            // The position identity is the item's own number in string form, not its index in the
            // output list.
            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setQuantity(quantity);
            // Unlike the transfer builders, this sends the full product info built by
            // assembleProductInfoV2 rather than only the alcohol code.
            position.setProduct(EgaisEntityAssemblers.assembleProductInfoV2(documentItem.getProductInfo()));

            act.getContent().getPosition().add(position);
        }

        return act;
    }

    /**
     * Builds a transfer-to-shop document. Header rules are the same as for the charge-on act, but
     * there is no type field. Each kept line carries only the product's alcohol code and the F2
     * registration id, not the full product description.
     */
    @NotNull
    public static TransferToShopType assembleTransferToShop(@NotNull EgaisShopTransfer document) {
        TransferToShopType transfer = new TransferToShopType();
        transfer.setHeader(new TransferToShopType.Header());
        transfer.setContent(new TransferToShopType.Content());

        transfer.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        transfer.getHeader().setTransferNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        transfer.getHeader().setTransferDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        transfer.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));

        for (EgaisShopTransferItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            // Same skip rule as the other builders: a null or zero amount drops the line and
            // leaves a gap in the position identities.
            if (isNullOrZero(quantity)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            TransferToShopPositionType position = new TransferToShopPositionType();

            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setQuantity(documentItem.getAmount());
            // The alcohol code is required for every line that is sent. A missing code aborts the
            // whole document, and the message names both the document and the item.
            position.setProductCode(requireNonNull(documentItem.getProductInfo().getAlcCode(),
                    String.format("item alcCode must be not null. Document %s, item %s", document, documentItem)));

            // The F2 block is always attached here, holding whatever bRegId the item has, whereas
            // the write-off builders attach it only when the id is present.
            InformF2TypeItem bReg = new InformF2TypeItem();
            bReg.setF2RegId(documentItem.getBRegId());
            position.setInformF2(bReg);

            transfer.getContent().getPosition().add(position);
        }
        return transfer;
    }

    /**
     * Builds a transfer-from-shop document, the reverse direction of assembleTransferToShop. The
     * field mapping is the same; the only difference is the generated header, content and position
     * types that are filled.
     */
    @NotNull
    public static TransferFromShopType assembleTransferFromShop(@NotNull EgaisShopTransfer document) {
        TransferFromShopType transfer = new TransferFromShopType();
        transfer.setHeader(new TransferFromShopType.Header());
        transfer.setContent(new TransferFromShopType.Content());

        transfer.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        transfer.getHeader().setTransferNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        transfer.getHeader().setTransferDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        transfer.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));

        for (EgaisShopTransferItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            if (isNullOrZero(quantity)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            TransferFromShopPositionType position = new TransferFromShopPositionType();

            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setQuantity(quantity);
            // As in the to-shop transfer, a line without an alcohol code fails the whole document
            // instead of being skipped.
            position.setProductCode(requireNonNull(documentItem.getProductInfo().getAlcCode(),
                    String.format("item alcCode must be not null. Document %s, item %s", document, documentItem)));

            InformF2TypeItem bReg = new InformF2TypeItem();
            bReg.setF2RegId(documentItem.getBRegId());
            position.setInformF2(bReg);

            transfer.getContent().getPosition().add(position);
        }
        return transfer;
    }

    /**
     * Builds a V3 write-off act. Each kept line is identified by the item's F2 registration id
     * rather than by product data, and can carry the item's mark codes and sale sum. The write-off
     * type must be set, because its EGAIS id is converted with TypeWriteOff.fromValue.
     */
    @NotNull
    public static ActWriteOffTypeV3 assembleWriteOffV3(@NotNull EgaisShopWriteoff document) {
        ActWriteOffTypeV3 act = new ActWriteOffTypeV3();
        act.setHeader(new ActWriteOffTypeV3.Header());
        act.setContent(new ActWriteOffTypeV3.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        act.getHeader().setActNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        act.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));
        act.getHeader().setTypeWriteOff(TypeWriteOff.fromValue(document.getEgaisWriteoffType().getEgaisId()));

        for (EgaisShopWriteoffItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            if (isNullOrZero(quantity)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            ActWriteOffPositionType3 position = new ActWriteOffPositionType3();
            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setQuantity(quantity);

            // An InformF1F2 wrapper is attached to every position, but its F2 part is filled only
            // when the item has a bRegId, so a missing id produces an empty wrapper.
            InformF1F2V3 informF1F2V3 = new InformF1F2V3();
            if (documentItem.getBRegId() != null) {
                InformF2TypeItem informF2TypeItem = new InformF2TypeItem();
                informF2TypeItem.setF2RegId(documentItem.getBRegId());
                informF1F2V3.setInformF2(informF2TypeItem);
            }
            position.setInformF1F2(informF1F2V3);

            // The mark list is attached only when it is non-empty, so an item with no marks gets
            // no AMC element at all. Each EgaisMark becomes one AMC string, in the order of the
            // item's list.
            if (documentItem.getMarks() != null && !documentItem.getMarks().isEmpty()) {
                position.setMarkCodeInfo(new AMCforDocType());
                position.getMarkCodeInfo().getAmc()
                        .addAll(documentItem.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
            }

            // The sale sum is optional and is left unset when the item has none.
            if (documentItem.getSumSale() != null) {
                position.setSumSale(documentItem.getSumSale());
            }

            act.getContent().getPosition().add(position);
        }

        return act;
    }

    /**
     * Builds a V4 write-off act. It differs from V3 in sending either a volume or a quantity for
     * each line, and in keeping lines that have only a volume. F2, mark and sale-sum handling are
     * the same as in V3.
     */
    @NotNull
    public static ActWriteOffTypeV4 assembleWriteOffV4(@NotNull EgaisShopWriteoff document) {
        ActWriteOffTypeV4 act = new ActWriteOffTypeV4();
        act.setHeader(new ActWriteOffTypeV4.Header());
        act.setContent(new ActWriteOffTypeV4.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        act.getHeader().setActNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        act.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));
        act.getHeader().setTypeWriteOff(TypeWriteOff.fromValue(document.getEgaisWriteoffType().getEgaisId()));

        for (EgaisShopWriteoffItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            Integer volume = documentItem.getVolume();
            // A line is dropped only when both the amount and the volume are empty. For example,
            // amount 0 with volume 500 is still sent, while amount null with volume 0 is skipped.
            if (isNullOrZero(quantity) && (volume == null || volume == 0)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            ActWriteOffPositionType4 position = new ActWriteOffPositionType4();
            position.setIdentity(String.valueOf(documentItem.getNum()));

            ActWriteOffPositionType4.Writeoffvolume writeoffVolume = new ActWriteOffPositionType4.Writeoffvolume();
            // A positive volume takes precedence and suppresses the quantity. Amount 2 with volume
            // 750 sends only volume 750; amount 3 with volume null or 0 sends quantity 3.
            if (volume != null && volume > 0) {
                // The Integer volume is widened to BigInteger because the generated type holds it
                // that way.
                writeoffVolume.setVolume(BigInteger.valueOf(volume));
            } else {
                writeoffVolume.setQuantity(quantity);
            }
            position.setWriteoffvolume(writeoffVolume);

            // As in V3, the F1/F2 wrapper is always present and its F2 part appears only when
            // bRegId is set.
            InformF1F2V4 informF1F2V4 = new InformF1F2V4();
            if (documentItem.getBRegId() != null) {
                InformF2TypeItem informF2TypeItem = new InformF2TypeItem();
                informF2TypeItem.setF2RegId(documentItem.getBRegId());
                informF1F2V4.setInformF2(informF2TypeItem);
            }
            position.setInformF1F2(informF1F2V4);

            if (documentItem.getMarks() != null && !documentItem.getMarks().isEmpty()) {
                position.setMarkCodeInfo(new AMCforDocType());
                position.getMarkCodeInfo().getAmc()
                        .addAll(documentItem.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
            }

            if (documentItem.getSumSale() != null) {
                position.setSumSale(documentItem.getSumSale());
            }

            act.getContent().getPosition().add(position);
        }
        return act;
    }

    /**
     * Builds a V2 shop write-off act. Lines carry the full product description, like the charge-on
     * act, instead of registration ids. Marks go into a MarkCodeInfoType list of MarkCode entries
     * rather than the AMC list used by the V3 and V4 acts.
     */
    @NotNull
    public static ActWriteOffShopTypeV2 assembleWriteOffShopV2(@NotNull EgaisShopWriteoff document) {
        ActWriteOffShopTypeV2 act = new ActWriteOffShopTypeV2();
        act.setHeader(new ActWriteOffShopTypeV2.Header());
        act.setContent(new ActWriteOffShopTypeV2.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(),
                String.format("document identity must be not null, document %s", document)));

        act.getHeader().setActNumber(requireNonNull(document.getDocumentNumber(),
                String.format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(),
                String.format("document date must be not null, document %s", document)));
        act.getHeader().setNote(EgaisEntityAssemblers.assembleComment(document.getComment()));
        act.getHeader().setTypeWriteOff(TypeWriteOff.fromValue(document.getEgaisWriteoffType().getEgaisId()));

        for (EgaisShopWriteoffItem documentItem : document.getItems()) {
            BigDecimal quantity = documentItem.getAmount();
            // Only the amount decides whether the line is kept here; a volume on the item is not
            // considered.
            if (isNullOrZero(quantity)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not sending empty line of document. Document %s, item %s",
                            document,
                            documentItem));
                }
                continue;
            }
            ActWriteOffShopPositionType position = new ActWriteOffShopPositionType();

            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setQuantity(quantity);
            position.setProduct(EgaisEntityAssemblers.assembleProductInfoV2(documentItem.getProductInfo()));

            // Marks are attached only when the list is non-empty, so an item without marks gets no
            // MarkCodeInfo element.
            if (documentItem.getMarks() != null && !documentItem.getMarks().isEmpty()) {
                MarkCodeInfoType markCodeInfoType = new MarkCodeInfoType();
                markCodeInfoType.getMarkCode()
                        .addAll(documentItem.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
                position.setMarkCodeInfo(markCodeInfoType);
            }

            // The sale sum is copied only when present, so a null sum leaves the field unset
            // rather than sending an empty value.
            if (documentItem.getSumSale() != null) {
                position.setSumSale(documentItem.getSumSale());
            }

            act.getContent().getPosition().add(position);
        }

        return act;
    }
}

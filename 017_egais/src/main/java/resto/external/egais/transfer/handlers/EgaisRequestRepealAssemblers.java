/*
 * Builds the generated EGAIS repeal messages from an EgaisRequestRepeal document. The three
 * request builders share one pattern: the client id comes from the source RAR id, the request
 * number and date must be present, and the repealed registration id goes into the field for the
 * document type. The confirmation builder also requires the identity id and maps the repeal status
 * onto an accept or reject conclusion. Each call builds a new object and keeps no state.
 */
package resto.external.egais.transfer.handlers;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.external.egais.dto.generated.ConclusionType3;
import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.RequestRepealACO;
import resto.external.egais.dto.generated.RequestRepealAWO;
import resto.external.egais.dto.generated.RequestRepealWB;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.utils.Util;

public class EgaisRequestRepealAssemblers {

    @NotNull
    public static RequestRepealACO assembleRepealShopIncoming(@NotNull EgaisRequestRepeal document) {
        RequestRepealACO request = new RequestRepealACO();

        request.setClientId(document.getSourceRarId());
        // Util.requireNonNull gets a message naming the whole document. The message text is
        // formatted on every call, even when the number is present.
        request.setRequestNumber(Util.requireNonNull(document.getDocumentNumber(),
                String.format("Document number must be not null to assemble request: %s", document)));

        // The document's incoming date is used as the request date.
        request.setRequestDate(Util.requireNonNull(document.getDateIncoming(),
                String.format("Document date must be not null to assemble request: %s", document)));

        request.setACORegId(document.getRepealedRegId());
        return request;
    }

    @NotNull
    public static RequestRepealAWO assembleRepealShopWriteoff(@NotNull EgaisRequestRepeal document) {
        RequestRepealAWO request = new RequestRepealAWO();

        request.setClientId(document.getSourceRarId());
        request.setRequestNumber(Util.requireNonNull(document.getDocumentNumber(),
                String.format("Document number must be not null to assemble request: %s", document)));

        request.setRequestDate(Util.requireNonNull(document.getDateIncoming(),
                String.format("Document date must be not null to assemble request: %s", document)));

        request.setAWORegId(document.getRepealedRegId());
        return request;
    }

    @NotNull
    public static RequestRepealWB assembleRepealIncomingInvoiceAct(@NotNull EgaisRequestRepeal document) {
        RequestRepealWB request = new RequestRepealWB();

        request.setClientId(document.getSourceRarId());
        request.setRequestNumber(Util.requireNonNull(document.getDocumentNumber(),
                String.format("Document number must be not null to assemble request: %s", document)));

        request.setRequestDate(Util.requireNonNull(document.getDateIncoming(),
                String.format("Document date must be not null to assemble request: %s", document)));

        request.setWBRegId(document.getRepealedRegId());
        return request;
    }

    /**
     * Builds the answer to a repeal of one of our outgoing invoices. When the repeal carries no
     * decision, it throws rather than choosing a conclusion.
     */
    public static ConfirmRepealWB assembleConfirmRepealOutgoingInvoiceAct(@NotNull EgaisRequestRepeal repeal) {
        ConfirmRepealWB confirm = new ConfirmRepealWB();

        // The identity id is required, and its check message is just the field name.
        confirm.setIdentity(Util.requireNonNull(repeal.getIdentityId(), "identityId"));

        ConfirmRepealWB.Header header = new ConfirmRepealWB.Header();

        ConclusionType3 conclusion;
        // REPEALED answers ACCEPTED and RETAINED answers REJECTED; any other status throws a
        // RestoException naming the status and the document. A null status makes the switch itself
        // throw NullPointerException before the default branch is reached.
        switch (repeal.getRepealStatus()) {
            case REPEALED:
                conclusion = ConclusionType3.ACCEPTED;
                break;
            case RETAINED:
                conclusion = ConclusionType3.REJECTED;
                break;
            default:
                throw RestoException.format("Conclusion status of document is not set (repealStatus = %s): %s",
                        repeal.getRepealStatus(), repeal);
        }
        header.setIsConfirm(conclusion);

        // The confirm number and date come from the repeal document's own number and incoming
        // date, with the same checks as in the request builders.
        header.setConfirmNumber(Util.requireNonNull(repeal.getDocumentNumber(),
                String.format("Document number must be not null to assemble request: %s", repeal)));

        header.setConfirmDate(Util.requireNonNull(repeal.getDateIncoming(),
                String.format("Document date must be not null to assemble request: %s", repeal)));

        // The invoice being repealed is identified by the repealed registration id.
        header.setWBRegId(repeal.getRepealedRegId());

        // The note is set only when a comment exists, so a null comment leaves that header field
        // unset.
        if (repeal.getConfirmedComment() != null) {
            header.setNote(repeal.getConfirmedComment());
        }

        confirm.setHeader(header);
        return confirm;
    }

}

/*
 * Passes a received EGAIS message to the processor registered for its inner document, optionally
 * setting a reply id first. A document with no registered processor ends in a user-visible error
 * instead of being processed.
 */
package resto.external.egais.files;

import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.brand.out.BrandInfo;
import resto.edi.transfer.MessageHandler;
import resto.external.egais.EgaisHelper;
import resto.external.egais.transfer.EgaisDocumentProcessor;
import resto.external.egais.transfer.EgaisDocumentsProcessors;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.localization.generated.RestoServerErrors;

public class EgaisMessageFileHandler implements MessageHandler<EgaisReceivedData> {
    @Nullable
    private final String replyId;

    public EgaisMessageFileHandler(@Nullable final String replyId) {
        this.replyId = replyId;
    }

    @Override
    public void handle(final EgaisReceivedData message) throws RestoException {
        // A null replyId leaves whatever reply id the message already carries, such as one set
        // from its file name.
        if (replyId != null) {
            message.setReplyId(replyId);
        }

        final EgaisDocumentProcessor<?> processor =
                EgaisDocumentsProcessors.getProcessor(message.getDocument().getDocument());

        if (processor != null) {
            processor.process(message);
        } else {
            // The error names the document types found in the message, so the user can see which
            // unsupported type arrived.
            final String docTypes = EgaisHelper.parseDocTypes(message.getDocument().getDocument()).toString();
            throw
                DisplayableException
                    .message(RestoServerErrors.EgaisDocumentTypeUnknown, docTypes, BrandInfo.BRAND)
                    .format("No processor found for document of type %s, ignoring it", docTypes);
        }
    }
}

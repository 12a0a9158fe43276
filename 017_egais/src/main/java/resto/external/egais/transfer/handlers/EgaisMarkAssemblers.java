/*
 * Builds EGAIS acts that fix bar codes (marks) to certificate B records, and acts that cancel such
 * fixing, from internal mark documents. Both static methods follow the same order: they create an
 * empty header and content, fill the required identity, number and date, and set a note from the
 * comment. Each item then becomes one position keyed by its number and certificate B id, carrying
 * its mark codes. There is no shared state.
 */
package resto.external.egais.transfer.handlers;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.dto.generated.AMCforDocType;
import resto.external.egais.dto.generated.ActFixBarCode;
import resto.external.egais.dto.generated.ActFixBarCodePositionType;
import resto.external.egais.dto.generated.ActUnFixBarCode;
import resto.external.egais.dto.generated.ActUnFixBarCodePositionType;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkFix;
import resto.external.egais.model.markinfo.EgaisMarkFixItem;
import resto.external.egais.model.markinfo.EgaisMarkUnFix;
import resto.external.egais.model.markinfo.EgaisMarkUnFixItem;

import static java.lang.String.format;
import static resto.external.egais.transfer.handlers.EgaisEntityAssemblers.assembleComment;
import static resto.utils.Util.requireNonNull;

public class EgaisMarkAssemblers {


    /**
     * Сборка акта фиксации штрихкодов
     */
    @NotNull
    public static ActFixBarCode assembleFixBarCode(@NotNull EgaisMarkFix document) {
        // Header and content are created first, so the getHeader() and getContent() calls below
        // always find them.
        ActFixBarCode act = new ActFixBarCode();
        act.setHeader(new ActFixBarCode.Header());
        act.setContent(new ActFixBarCode.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(), format("document identity must be not null, document %s", document)));
        act.getHeader().setNumber(requireNonNull(document.getDocumentNumber(), format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(), format("document date must be not null, document %s", document)));
        // The comment is handed to assembleComment without a null check here, unlike the three
        // required fields above.
        act.getHeader().setNote(assembleComment(document.getComment()));
        for (EgaisMarkFixItem documentItem : document.getItems()) {
            ActFixBarCodePositionType position = new ActFixBarCodePositionType();
            // The numeric item number becomes the position identity as text; for example, num 3
            // becomes "3".
            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setInform2RegId(documentItem.getbRegId());
            // The marks list is not null-checked. An empty list adds no entry, and otherwise all
            // of the item's codes go into a single AMCforDocType, so markInfo holds at most one
            // entry.
            if (!documentItem.getMarks().isEmpty()) {
                AMCforDocType amcForDocType = new AMCforDocType();
                amcForDocType.getAmc().addAll(documentItem.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
                position.getMarkInfo().add(amcForDocType);
            }
            act.getContent().getPosition().add(position);
        }
        return act;
    }

    /**
     * Сборка акта отмены фиксации штрихкодов
     */
    @NotNull
    public static ActUnFixBarCode assembleUnFixBarCode(@NotNull EgaisMarkUnFix document) {
        // Mirrors assembleFixBarCode field for field, with the same required checks, producing the
        // unfix act types instead.
        ActUnFixBarCode act = new ActUnFixBarCode();
        act.setHeader(new ActUnFixBarCode.Header());
        act.setContent(new ActUnFixBarCode.Content());

        act.setIdentity(requireNonNull(document.getIdentityId(), format("document identity must be not null, document %s", document)));
        act.getHeader().setNumber(requireNonNull(document.getDocumentNumber(), format("document number must be not null, document %s", document)));
        act.getHeader().setActDate(requireNonNull(document.getDateIncoming(), format("document date must be not null, document %s", document)));
        act.getHeader().setNote(assembleComment(document.getComment()));
        for (EgaisMarkUnFixItem documentItem : document.getItems()) {
            ActUnFixBarCodePositionType position = new ActUnFixBarCodePositionType();
            position.setIdentity(String.valueOf(documentItem.getNum()));
            position.setInform2RegId(documentItem.getbRegId());
            // As in the fix act, an empty marks list leaves markInfo empty, and otherwise all
            // codes go into one entry.
            if (!documentItem.getMarks().isEmpty()) {
                AMCforDocType amcForDocType = new AMCforDocType();
                amcForDocType.getAmc().addAll(documentItem.getMarks().stream().map(EgaisMark::getMark).collect(Collectors.toList()));
                position.getMarkInfo().add(amcForDocType);
            }
            act.getContent().getPosition().add(position);
        }
        return act;

    }
}

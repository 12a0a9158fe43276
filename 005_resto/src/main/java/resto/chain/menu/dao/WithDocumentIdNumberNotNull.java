package resto.chain.menu.dao;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * A record made by a document, which always names the id and the number of that document.
 */
public interface WithDocumentIdNumberNotNull {

    /**
     * Implementors never return null for the id or for the number.
     */
    @NotNull
    Guid getDocumentId();

    @NotNull
    String getDocumentNumber();
}

package resto.back.documents;

import java.sql.Types;

import resto.db.hibernate.type.EnumStringMapping;

/**
 * Хранит {@link DocumentType} его именем в колонке VARCHAR.
 */
public final class DocumentTypeMapping extends EnumStringMapping<DocumentType> {

    /** Length of the column, as the documents' type columns have. */
    public static final int MAX_LENGTH = 32;

    /**
     * One VARCHAR column.
     */
    private static final int[] TYPES = {
            Types.VARCHAR
    };

    public DocumentTypeMapping() {
        // Every DocumentType name must fit in 32 characters.
        super(DocumentType.class, MAX_LENGTH);
    }

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }
}

package resto.back.notices;

import resto.RestoException;

/**
 * The kind of a notice for the users of the back office, by its number as the cloud service sends
 * it.
 */
public enum NoticeType {
    /**
     * These numbers are what the cloud service sends; changing them breaks reading its notices.
     */
    INFO(0),
    WARNING(1),
    ERROR(2);

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The kind with the number; an unknown number fails.
     */
    public static NoticeType getValue(int value) {
        // E.g. getValue(1) gives WARNING, and getValue(3) throws.
        for (NoticeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw RestoException.format("Unknown notice type %d", value);
    }
}

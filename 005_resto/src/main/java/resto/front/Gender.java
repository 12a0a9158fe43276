package resto.front;

/**
 * Пол человека.
 */
public enum Gender {
    NOT_SPECIFIED,
    MALE,
    FEMALE
}

/*
 * A person's gender, with NOT_SPECIFIED when none is given.
 */
package resto.front;

import resto.db.DataClass;

/**
 * Пол человека.
 */
@DataClass
public enum Gender {
    NOT_SPECIFIED,
    MALE,
    FEMALE
}

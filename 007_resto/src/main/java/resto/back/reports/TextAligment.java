/*
 * Three horizontal text alignment choices: left, center and right.
 */
package resto.back.reports;

import resto.db.DataClass;

@DataClass
public enum TextAligment {
    LEFT,
    CENTER,
    RIGHT
}

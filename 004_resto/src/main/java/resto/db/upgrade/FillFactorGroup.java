package resto.db.upgrade;

import org.jetbrains.annotations.Nullable;

public enum FillFactorGroup {
    // 0 и 100 оба означают у SQL Server не более 100%
    STATIC(100),
    // если таблица DEFAULT или не указано значение, то ему соответствует 90%
    DEFAULT(100 - (100 / 10)),
    /**
     * 75%, the fill factor used for sparse tables; STATIC stays at 100, which SQL Server treats
     * the same as 0.
     */
    SPARSE(100 - (100 / 4)),
    /**
     * 0 means no explicit value; getValueOrParent swaps in the parent's value for this group only.
     */
    UNKNOWN(0);

    // у SQL Server диапазон 0..100
    final int value;

    /**
     * These repeat the DEFAULT and SPARSE values (90 and 75) so they can be used as plain
     * constants.
     */
    public static final int FF_DEFAULT = 100 - (100 / 10);
    public static final int FF_SPARSE = 100 - (100 / 4);

    FillFactorGroup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getValueOrParent(@Nullable Integer parentValue) {
        if (this == UNKNOWN && parentValue != null)
            return parentValue;
        return this.value;
    }
}

package resto.utils.adapters;

/**
 * Трёхзначное логическое значение: true, false или null.
 */
@SuppressWarnings("UnusedDeclaration")
public enum BooleanEnum {
    TRUE(true),
    FALSE(false),
    NULL(null);

    private final Boolean value;

    /**
     * For NULL, getBoolean returns null, so unboxing it throws.
     */
    BooleanEnum(Boolean value) {
        this.value = value;
    }

    public Boolean getBoolean() {
        return value;
    }


}

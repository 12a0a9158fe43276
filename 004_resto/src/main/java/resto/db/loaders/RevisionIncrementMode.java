package resto.db.loaders;

public enum RevisionIncrementMode {
    NEED_UPDATE, // новая и старая версии данных отличаются - нужно увеличить ревизию
    KEEP_OLD, // старая версия данных полностью устраивает, ревизию не увеличиваем
    /**
     * Resets the revision to zero instead of raising or keeping it.
     */
    RESET_TO_ZERO
}

/*
 * Holds a fixed set of shared EntitiesCutoffStrategy instances. They tell the XML conversion how
 * deep to follow an object graph, whether to pretty-print and whether to drop null values. A
 * default strategy stops at classes of a given entity base and applies the same rule at every
 * depth. A by-value strategy processes everything at its own level, then hands nested levels to an
 * inner strategy. A pretty-print level wraps an inner strategy, keeps its recursion rule and turns
 * pretty printing on. All instances are immutable anonymous classes built once by static
 * initializers.
 */
package resto.db;

public class EntitiesCutoffStrategies {

    // Не позволяет создавать инстанции
    private EntitiesCutoffStrategies() {}

    /**
     * Стратегия пропуска сохраняемой иерархии через границы классов с тегом CachedEntity/PersistentEntity.
     * @return Стратегия пропуска, с пропуском через границы классов с тегом CachedEntity
     */
    public static EntitiesCutoffStrategy getCachedEntityStrategy() {
        return CACHED_ENTITY;
    }

    /**
     * Стратегия пропуска сохраняемой иерархии через все границы классов, с перпроверкой классов, являющихся наследниками
     * @return Стратегия пропуска сохраняемой иерархии через все границы классов, с перпроверкой классов, являющихся наследниками
     */
    public static EntitiesCutoffStrategy getByValueCachedEntityStrategy() {
        return BY_VALUE_CACHED_ENTITY;
    }

    /**
     * Стратегия with PRETTY_PRINT_2
     * @return Стратегия with PRETTY_PRINT_2
     */
    public static EntitiesCutoffStrategy getByValueCachedEntityPrettyPrint2() {
        return BY_VALUE_CACHED_ENTITY_PRETTY_PRINT_2;
    }

    /**
     * Стратегия пропуска сохраняемой иерархии через границы классов с тегом CachedEntity/PersistentEntity.
     * @return Стратегия пропуска, с пропуском через границы классов с тегом PersistentEntity
     */
    public static EntitiesCutoffStrategy getPersistedEntityStrategy() {
        return PERSISTED_ENTITY;
    }

    /**
     * Стратегия пропуска сохраняемой иерархии через все границы классов, с перпроверкой классов, являющихся наследниками
     * @return Стратегия пропуска сохраняемой иерархии через все границы классов, с перпроверкой классов, являющихся наследниками
     */
    public static EntitiesCutoffStrategy getByValuePersistedEntityStrategy() {
        return BY_VALUE_PERSISTED_ENTITY;
    }

    public static EntitiesCutoffStrategy getByValuePersistentEntityPrettyPrint3() {
        return BY_VALUE_PERSISTENT_ENTITY_PRETTY_PRINT_3;
    }

    public static EntitiesCutoffStrategy getClassModelGenerationStrategy() {
        return CLASS_MODEL_GENERATION;
    }


    /**
     * Static initializers run top to bottom, so CACHED_ENTITY and PERSISTED_ENTITY must stay above
     * the fields that wrap them, or those fields would capture null.
     */
    private static final EntitiesCutoffStrategy CACHED_ENTITY = createDefaultStrategy(CachedEntity.class, false);
    private static final EntitiesCutoffStrategy BY_VALUE_CACHED_ENTITY = createByValueStrategy(CACHED_ENTITY, false, false);
    /**
     * Resolves to the int overload. The chain is by-value (pretty print on), then a pretty level,
     * then another pretty level, then CACHED_ENTITY. So three levels report needPrettyPrint true
     * before the default strategy reports false.
     */
    private static final EntitiesCutoffStrategy BY_VALUE_CACHED_ENTITY_PRETTY_PRINT_2 = createByValueStrategy(CACHED_ENTITY, 2, false);
    private static final EntitiesCutoffStrategy PERSISTED_ENTITY = createDefaultStrategy(PersistedEntity.class, false);
    private static final EntitiesCutoffStrategy BY_VALUE_PERSISTED_ENTITY = createByValueStrategy(PERSISTED_ENTITY, false, false);
    private static final EntitiesCutoffStrategy BY_VALUE_PERSISTENT_ENTITY_PRETTY_PRINT_3 = createByValueStrategy(PERSISTED_ENTITY, 3, false);
    /**
     * This is the only strategy that omits null values. The flag is set both in the outer by-value
     * layer and in the inner PersistedEntity default.
     */
    private static final EntitiesCutoffStrategy CLASS_MODEL_GENERATION = createByValueStrategy(createDefaultStrategy(PersistedEntity.class, true), false, true);

    private static EntitiesCutoffStrategy createDefaultStrategy(final Class<?> entityClass, final boolean omitNullValues) {
        return new EntitiesCutoffStrategy() {
            @Override
            public boolean needRecursiveProcessing(Class<?> cls) {
                // Example for CachedEntity: any subclass of CachedEntity returns false and is not
                // processed recursively, while any other class returns true.
                return !entityClass.isAssignableFrom(cls);
            }

            @Override
            public EntitiesCutoffStrategy getInnerStrategy() {
                // Returning itself keeps the same cutoff rule at every nesting depth.
                return this;
            }

            @Override
            public boolean needPrettyPrint() {
                return false;
            }

            @Override
            public boolean shouldOmitNullValues() {
                return omitNullValues;
            }

            @Override
            public String toString() {
                return String.format("{recursivelyProcess: not %s}", entityClass.getSimpleName());
            }
        };
    }

    private static EntitiesCutoffStrategy createByValueStrategy(final EntitiesCutoffStrategy inner, final boolean prettyPrint, final boolean omitNullValues) {
        return new EntitiesCutoffStrategy() {
            @Override
            public boolean needRecursiveProcessing(Class<?> cls) {
                // Everything is processed at this level, and the cutoff applies only from the
                // inner strategy onward.
                return true;
            }

            @Override
            public EntitiesCutoffStrategy getInnerStrategy() {
                return inner;
            }

            @Override
            public boolean needPrettyPrint() {
                return prettyPrint;
            }

            @Override
            public boolean shouldOmitNullValues() {
                return omitNullValues;
            }

            @Override
            public String toString() {
                return String.format("{recursivelyProcess: All, inner=%s}", inner);
            }
        };
    }

    private static EntitiesCutoffStrategy createPrettyPrintLevel(final EntitiesCutoffStrategy inner) {
        return new EntitiesCutoffStrategy() {
            @Override
            public boolean needRecursiveProcessing(Class<?> cls) {
                // Recursion and null handling are delegated to the wrapped strategy, and only
                // pretty printing is forced on.
                return inner.needRecursiveProcessing(cls);
            }

            @Override
            public EntitiesCutoffStrategy getInnerStrategy() {
                return inner;
            }

            @Override
            public boolean needPrettyPrint() {
                return true;
            }

            @Override
            public boolean shouldOmitNullValues() {
                return inner.shouldOmitNullValues();
            }

            @Override
            public String toString() {
                return String.format("{recursivelyProcess: All, inner=%s}", inner);
            }
        };
    }

    /**
     * A prettyPrintLevels of zero wraps nothing and gives the same result as the boolean overload
     * with false.
     */
    private static EntitiesCutoffStrategy createByValueStrategy(final EntitiesCutoffStrategy inner, final int prettyPrintLevels, final boolean omitNullValues) {
        EntitiesCutoffStrategy strategy = inner;
        for (int i = 0; i < prettyPrintLevels; i++) {
            strategy = createPrettyPrintLevel(strategy);
        }
        return createByValueStrategy(strategy, prettyPrintLevels > 0, omitNullValues);
    }
}

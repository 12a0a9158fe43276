/*
 * Immutable pair of a persisted entity class and a mapping identifier class, with value equality
 * so the pair can serve as a hash map or set key.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;

import resto.db.PersistedEntity;

public class MappingStrategyKey {

  private final Class<? extends PersistedEntity> entityClass;
  private final Class<? extends MappingIdentifier> strategyClass;

  public MappingStrategyKey(@NotNull Class<? extends PersistedEntity> entityClass, @NotNull Class<? extends MappingIdentifier> strategyClass) {
    this.entityClass = entityClass;
    this.strategyClass = strategyClass;
  }

  @NotNull
  public Class<? extends PersistedEntity> getEntityClass() {
    return entityClass;
  }

  @NotNull
  public Class<? extends MappingIdentifier> getStrategyClass() {
    return strategyClass;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MappingStrategyKey that = (MappingStrategyKey) o;
    // Two keys are equal only when both classes match, and hashCode below combines the same two
    // fields, which keeps the equals and hashCode contract.
    return Objects.equal(entityClass, that.entityClass) &&
           Objects.equal(strategyClass, that.strategyClass);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(entityClass, strategyClass);
  }
}

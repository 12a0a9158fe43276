/*
 * Builds the set of classes that make up a class model. get() starts from the classes in
 * ClassesRegistry that pass TypesUtil::isDataClass. It then adds the replicated data classes and,
 * unless disabled, the franchise replication classes. Last, it removes classes marked
 * IgnoreTestClassModel and, when asked, classes whose DataClass or DataClassEntityField annotation
 * has convert() false. Configurer is a fluent builder whose setters may be called in any order
 * before get(). get() looks up services through RestoServiceLocator, so those services must be
 * registered first.
 */
package resto.model;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DataClassEntityField;
import resto.db.TypesUtil;
import resto.db.metadata.ClassesRegistry;
import resto.franchise.FranchiseSerializer;
import resto.replication.ReplicationMetadataRepository;

/**
 * Has no instances; the only entry point is configure(), which returns a fresh Configurer each
 * time.
 */
public class ClassModelClasses {
    private ClassModelClasses() {
    }

    public static Configurer configure() {
        return new Configurer();
    }

    public static class Configurer {
        /**
         * Null means get() asks ReplicationMetadataRepository for the collection and then stores
         * it here, so later get() calls on the same Configurer reuse it instead of looking it up
         * again.
         */
        private Collection<Class<?>> replicatedDataClasses;
        private boolean ignoreFranchiseReplicationClasses = false;
        private boolean ignoreNotConvertibleDataClasses = false;

        public Configurer replicatedDataClasses(@NotNull Collection<Class<?>> replicatedDataClasses) {
            this.replicatedDataClasses = replicatedDataClasses;
            return this;
        }

        public Configurer ignoreFranchiseReplicationClasses(boolean ignoreFranchiseReplicationClasses) {
            this.ignoreFranchiseReplicationClasses = ignoreFranchiseReplicationClasses;
            return this;
        }

        public Configurer ignoreNotConvertibleDataClasses(boolean ignoreNotConvertibleDataClasses) {
            this.ignoreNotConvertibleDataClasses = ignoreNotConvertibleDataClasses;
            return this;
        }

        @NotNull
        public Set<Class<?>> get() {
            ClassesRegistry classesRegistry = RestoServiceLocator.get(ClassesRegistry.class);
            Set<Class<?>> allClasses = classesRegistry.getClasses();
            if (this.replicatedDataClasses == null) {
                ReplicationMetadataRepository metadataRepository = RestoServiceLocator.get(ReplicationMetadataRepository.class);
                this.replicatedDataClasses = metadataRepository.buildAllParticipatingDataClasses();
            }

            Set<Class<?>> result = allClasses.stream().filter(TypesUtil::isDataClass).collect(Collectors.toSet());
            result.addAll(this.replicatedDataClasses);
            if (!this.ignoreFranchiseReplicationClasses) {
                result.addAll(FranchiseSerializer.REPLICATION_CLASSES);
            }

            // Runs after every addition, so the annotation also excludes classes that came from
            // the replicated or franchise sources.
            result.removeIf((cls) -> {
                return cls.isAnnotationPresent(IgnoreTestClassModel.class);
            });
            if (this.ignoreNotConvertibleDataClasses) {
                result.removeIf((cls) -> {
                    // For example, a class with DataClass(convert false) is dropped, one with
                    // DataClass(convert true) stays, and one with neither annotation stays.
                    return cls.isAnnotationPresent(DataClass.class) && !cls.getAnnotation(DataClass.class).convert() || cls.isAnnotationPresent(DataClassEntityField.class) && !cls.getAnnotation(DataClassEntityField.class).convert();
                });
            }

            return result;
        }
    }
}

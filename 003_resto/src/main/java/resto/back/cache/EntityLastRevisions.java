/*
 * Tracks, per class, the last revision in which that class or one of its subtypes changed, and
 * answers which of a set of classes changed after a given revision. A read-write lock lets lookups
 * run together, while an update excludes them as it writes a revision to every supertype of the
 * changed classes. Classes never updated count as changed at the start revision.
 */
package resto.back.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;

import resto.utils.reflect.ReflectionUtil;

public class EntityLastRevisions {
   private final ReadWriteLock lock = new ReentrantReadWriteLock();
   private final int startRevision;
   @GuardedBy("lock")
   private final Map<Class<?>, Integer> revisionsByClass = new LinkedHashMap();

   public EntityLastRevisions(int startRevision) {
      this.startRevision = startRevision;
   }

   @NotNull
   public Map<Class<?>, Integer> getLastModifiedRevisions(int fromRevision, @NotNull Collection<Class<?>> classes) {
      if (classes == null) {
         throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "classes", "resto/back/cache/EntityLastRevisions", "getLastModifiedRevisions"));
      } else {
         this.lock.readLock().lock();

         Map result;
         try {
            Map<Class<?>, Integer> snapshot = new LinkedHashMap();
            Iterator classIterator = classes.iterator();

            while(classIterator.hasNext()) {
               Class<?> clazz = (Class)classIterator.next();
               // Classes never updated fall back to startRevision, and only those strictly above
               // fromRevision are returned, in the given order. With start 5, a class updated to 8
               // is returned for fromRevision 6; an untouched class is not, though it is returned
               // for fromRevision 4.
               int revision = this.revisionsByClass.getOrDefault(clazz, this.startRevision);
               if (revision > fromRevision) {
                  snapshot.put(clazz, revision);
               }
            }

            result = snapshot;
         } finally {
            this.lock.readLock().unlock();
         }

         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/back/cache/EntityLastRevisions", "getLastModifiedRevisions"));
         } else {
            return result;
         }
      }
   }

   public void updateLastRevisions(int newRevision, @NotNull Collection<Class<?>> classes) {
      if (classes == null) {
         throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "classes", "resto/back/cache/EntityLastRevisions", "updateLastRevisions"));
      } else {
         this.lock.writeLock().lock();

         try {
            Iterator classIterator = classes.iterator();

            while(classIterator.hasNext()) {
               Class<?> clazz = (Class)classIterator.next();
               // Writing to supertypes lets a query for a base class or interface see subclass
               // changes; the value is replaced without comparison, so a lower newRevision
               // overwrites a higher one.
               Iterator superIterator = ReflectionUtil.getAllSuperclassesAndInterfaces(clazz).iterator();

               while(superIterator.hasNext()) {
                  Class<?> cls = (Class)superIterator.next();
                  this.revisionsByClass.put(cls, newRevision);
               }
            }
         } finally {
            this.lock.writeLock().unlock();
         }

      }
   }
}

package resto.back.documents;

import resto.db.CachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * Документы, хранимые в базе и загружаемые в память за открытый период.
 */
public class LoadedDocuments {

    /**
     * Holder of the nested loader only; it is never instantiated.
     */
    private LoadedDocuments() {
    }

    /**
     * Загрузчик документов: документы хранятся через Hibernate и кэшируются в памяти менеджера
     * сущностей.
     */
    public static class Loader<T extends CachedEntity> extends CachingHibernateEntityLoader<T> {
        public Loader() {
        }
    }
}

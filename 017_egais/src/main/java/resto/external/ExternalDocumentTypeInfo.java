package resto.external;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.hibernate.ComparableProperty;

/**
 * A type of external documents: the classes of its documents and items, and the properties that
 * hold a document's number and date.
 *
 * @param <TDoc>     document class
 * @param <TDocItem> item class
 */
@DataClass
public interface ExternalDocumentTypeInfo<TDoc extends AbstractExternalDocument<TDocItem>, TDocItem extends AbstractExternalDocumentItem> {

    /**
     * The classes are wildcard-typed, not bound to TDoc and TDocItem.
     */
    @NotNull
    Class<? extends AbstractExternalDocument<?>> getDocumentClass();

    @NotNull
    Class<? extends AbstractExternalDocumentItem> getDocumentItemClass();

    /**
     * May be null, because a type need not have a number property; the date property is always
     * required.
     */
    @Nullable
    ComparableProperty<String> getDocumentNumberProperty();

    @NotNull
    ComparableProperty<Date> getDocumentDateProperty();
}

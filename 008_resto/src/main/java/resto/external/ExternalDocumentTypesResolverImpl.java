package resto.external;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.stub.StubDocument;

/**
 * Позволяет получить тип внешнего документа, использующего
 * переданный класс в качестве заглушки, фактически оборачивая
 * вызовы {@link ExternalDocumentTypes#getByMappedStubDocumentClass(Class)}.
 *
 * Класс не содержит внутреннего состояния и при желании
 * разработчик может пренебречь созданием экземпляров
 * и использовать {@link ExternalDocumentTypes#getByMappedStubDocumentClass(Class)}
 * непосредственно.
 */
public class ExternalDocumentTypesResolverImpl implements ExternalDocumentTypesResolver {

    /**
     * Has no state of its own; the exception for zero or more than one match comes from
     * ExternalDocumentTypes.
     */
    @NotNull
    @Override
    public ExternalDocumentTypeInfo<?, ?> resolve(@NotNull Class<? extends StubDocument> mappedStubDocumentClass) {
        return ExternalDocumentTypes.getByMappedStubDocumentClass(mappedStubDocumentClass);
    }
}

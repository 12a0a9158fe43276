package resto.external;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.stub.StubDocument;

/**
 * Finds the type of the external document that uses the stub document class.
 */
public interface ExternalDocumentTypesResolver {

    /**
     * Never returns null; the argument is the stub class that the external type maps to.
     */
    @NotNull
    ExternalDocumentTypeInfo<?, ?> resolve(@NotNull Class<? extends StubDocument> mappedStubDocumentClass);
}

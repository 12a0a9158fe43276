package resto.chain.corporation;

import org.jetbrains.annotations.Nullable;

import resto.back.images.SavedImageInfo;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * An official of a legal person (its director, its chief accountant) whose name and signature
 * stand on the documents of the legal person.
 */
@DataClassEntityField
public class OfficialEmployee {

    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private Guid id;

    @DefaultNull
    @Nullable
    private String name;

    /** The image of the signature. */
    @DefaultNull
    @Nullable
    private SavedImageInfo signatureImage;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OfficialEmployee() {
        id = null;
    }

    /**
     * The signature image starts null; set it afterwards with setSignatureImage.
     */
    public OfficialEmployee(@org.jetbrains.annotations.NotNull Guid id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public SavedImageInfo getSignatureImage() {
        return signatureImage;
    }

    /**
     * Unlike the entity setters, this one calls neither updating() nor update(); it only sets the
     * field.
     */
    public void setSignatureImage(@Nullable SavedImageInfo signatureImage) {
        this.signatureImage = signatureImage;
    }
}

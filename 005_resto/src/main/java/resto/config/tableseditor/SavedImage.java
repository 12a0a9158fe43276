package resto.config.tableseditor;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Image stored in the database (section schemas, product pictures...), kept as raw bytes.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@DataClass(convert = false)
public class SavedImage extends CachedEntity {

    /**
     * A column without a length limit (bytea on PostgreSQL), since images outgrow any fixed
     * varbinary length; written with setBytes, as a bytea column needs.
     */
    @Column(length = Integer.MAX_VALUE)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private byte[] data;

    /**
     * MD5 of the data: stored by {@link resto.back.images.dao.SavedImageDao#putCheckSum} once the
     * image is saved, computed on first use for an image without one.
     */
    @Column(length = 32)
    @Nullable
    private String checkSum;

    @ConstructorWithoutArgs
    protected SavedImage() {
    }

    /**
     * The array is kept as given, not copied; changing it afterwards changes the image.
     */
    public SavedImage(Guid id, @org.jetbrains.annotations.NotNull byte[] data) {
        super(id);
        this.data = data;
    }

    @org.jetbrains.annotations.NotNull
    public byte[] getData() {
        // Returns the stored array itself, so a change made by a caller changes the image.
        return data;
    }

    /**
     * Hex MD5 of the image data; equal images have equal check sums.
     */
    @org.jetbrains.annotations.NotNull
    public String getCheckSum() {
        // Computed once and then cached; later changes to the data array are not reflected in it.
        if (checkSum == null) {
            // Hex MD5 is always 32 characters, which fits the column length.
            checkSum = DigestUtils.md5Hex(data);
        }
        return checkSum;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }
}

package resto.config.tableseditor;

import javax.persistence.Entity;
import javax.persistence.Transient;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Image stored in the database (section schemas, product pictures...), kept as raw bytes.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class SavedImage extends CachedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private byte[] data;

    /** MD5 of the data, computed on first use. */
    @Transient
    @Nullable
    private transient String checkSum;

    @ConstructorWithoutArgs
    protected SavedImage() {
    }

    public SavedImage(Guid id, @org.jetbrains.annotations.NotNull byte[] data) {
        super(id);
        this.data = data;
    }

    @org.jetbrains.annotations.NotNull
    public byte[] getData() {
        return data;
    }

    /**
     * Hex MD5 of the image data; equal images have equal check sums.
     */
    @org.jetbrains.annotations.NotNull
    public String getCheckSum() {
        if (checkSum == null) {
            checkSum = DigestUtils.md5Hex(data);
        }
        return checkSum;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }
}

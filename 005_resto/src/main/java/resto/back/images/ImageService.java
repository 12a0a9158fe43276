/*
 * Serves stored images over RPC as base64 text or raw bytes, and saves or deletes them. Reads go
 * through loadImage, a lookup by id, or through a criteria query that also filters on revision.
 * encodeToBase64 then turns the found SavedImage bytes into base64 text using BASE64_CHARSET.
 * Saves decode the incoming base64 the same way, merge the entity into the current Hibernate
 * session, and then pass it to SavedImageDao.putCheckSum. Any UnsupportedEncodingException from
 * the charset conversion is rethrown as a localized DisplayableException.
 */
package resto.back.images;

import java.io.UnsupportedEncodingException;

import javax.ws.rs.DefaultValue;

import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.images.dao.SavedImageDao;
import resto.caller.Arg;
import resto.caller.Op;
import resto.config.tableseditor.SavedImage;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.revisions.RevisionDao;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.ApiVisibleMethod;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "images")
public class ImageService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Base64 output contains only ASCII characters, so this charset only converts between those
     * bytes and a String; if the JVM lacks it, the conversion throws and
     * unsupportedEncodingException reports it.
     */
    public static final String BASE64_CHARSET = "windows-1251";
    /**
     * Shared zero-length array, used as the data of the placeholder entity that deleteImage
     * builds.
     */
    private static final byte[] EMPTY_IMAGE_DATA = new byte[0];

    @Op
    @UsesDB
    @ApiVisibleMethod
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED, usedImplicitly = true)
    @Nullable
    public static String loadImageAsBase64(@Arg(value = "imageID") @NotNull Guid imageId) {
        SavedImage image = loadImage(imageId);
        return encodeToBase64(image);
    }

    /**
     * A null image gives null instead of an exception, so each loader can pass its lookup result
     * straight through.
     */
    @Nullable
    private static String encodeToBase64(@Nullable SavedImage image) {
        try {
            return image != null ? new String(Base64.encodeBase64(image.getData()), BASE64_CHARSET) : null;
        } catch (UnsupportedEncodingException e) {
            throw unsupportedEncodingException(e);
        }
    }

    /**
     * Unlike the one-argument overload, this returns an image only when its stored revision is
     * newer than the given one, and null otherwise.
     */
    @UsesDB
    @Nullable
    public static String loadImageAsBase64(@Arg(value = "imageID") @NotNull Guid imageId, int revision) {
        SavedImage image = loadImageByIdAndRevision(imageId, revision);
        return encodeToBase64(image);
    }

    @Nullable
    @UsesDB
    public static SavedImage loadImageByIdAndRevision(@NotNull Guid imageId, int revision) {
        // Both conditions must hold: for revision 4, an image with this id at revision 5 is
        // returned, while one at revision 4 or lower yields null; uniqueResult expects at most one
        // matching row.
        return TypedCriteria.forClass(SavedImage.class)
                .add(SavedImage.ID.isEqualTo(imageId))
                .add(SavedImage.REVISION_PROPERTY.greaterThan(revision)).uniqueResult();
    }

    /**
     * Lets a client skip the download when its copy is current. The result is null if the image is
     * missing, if the stored checksum equals checkSum, or if no checksum was sent and the stored
     * revision is not above revision; otherwise it is the base64 data. With the default revision
     * -1 and no checksum, an image at revision 3 is sent; with revision 3 and no checksum, it is
     * not.
     */
    @Op
    @UsesDB
    @ApiVisibleMethod
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @Nullable
    public static String tryLoadImageByIdRevisionCheckSum(@Arg(value = "imageID") @NotNull Guid imageId,
            @DefaultValue("-1") @Arg(value = "revision") int revision,
            @Nullable @Arg(value = "checkSum") String checkSum) {
        SavedImage image = loadImage(imageId);
        if (image != null) {
            String dbCheckSum = image.getCheckSum();
            return dbCheckSum.equals(checkSum)      // контрольная сумма не изменилась
                    || (checkSum == null && image.getRevision() <= revision)    // клиент уже получил эту редакцию
                    ? null
                    : encodeToBase64(image);
        } else return null;
    }

    // Альтернатива base64, базирующаяся на байтах
    @UsesDB
    @Nullable
    public static byte[] loadImageAsBytes(@Arg(value = "imageID") @NotNull Guid imageId) {
        final SavedImage image = loadImage(imageId);
        return image != null ? image.getData() : null;
    }

    /**
     * Builds the error thrown in place of an UnsupportedEncodingException: the localized message
     * is a format string filled with the charset name, and the original exception is kept as the
     * cause.
     */
    public static DisplayableException unsupportedEncodingException(UnsupportedEncodingException e) {
        return new DisplayableException(String.format(
                LocalizationUtil.getMessage(RestoServerErrors.EncodingIsNotSupportedByServer), BASE64_CHARSET), e);
    }

    private static SavedImage loadImage(@NotNull Guid imageId) {
        return HibernateUtil.getById(SavedImage.class, imageId);
    }

    @Op
    @UsesDB(write = true)
    public static void saveOrUpdateImage(@Arg(value = "imageDto") @NotNull SavedImageRequest imageDto) {
        LOG.debug.format("Processing image %s", imageDto);

        byte[] imageData;
        try {
            // The incoming text becomes bytes through the same charset used for encoding and is
            // then base64-decoded; the size check below runs on the decoded bytes before anything
            // is persisted.
            imageData = Base64.decodeBase64(imageDto.getEncodedImage().getBytes(BASE64_CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw unsupportedEncodingException(e);
        }
        SavedImageUtil.checkSize(imageData);

        SavedImage image = new SavedImage(imageDto.getImageId(), imageData);

        // merge copies the new image onto a persistent row with the same id or inserts it, so one
        // call covers both save and update; the checksum step then runs on the same image object.
        HibernateSession.get().merge(image);
        RestoServiceLocator.get(SavedImageDao.class).putCheckSum(image);
    }

    private static int getRevisionForUpdatedObject() {
        return RestoServiceLocator.get(RevisionDao.class).getGlobalRevision() + 1;
    }

    @Op
    public static void deleteImage(@Arg(value = "imageID") @NotNull Guid imageId) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Deletion needs only the id, so a transient SavedImage carrying that id and the shared
        // empty data is handed to EntityManager.delete.
        SavedImage savedImage = new SavedImage(imageId, EMPTY_IMAGE_DATA);
        entityManager.delete(savedImage);
    }

}

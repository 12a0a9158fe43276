package resto.back.images.dao;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

import resto.config.tableseditor.SavedImage;
import resto.db.hibernate.HibernateSession;

/**
 * Контрольные суммы сохранённых изображений: по ним клиент узнаёт, изменилось ли изображение.
 */
public class SavedImageDao {

    /** Контрольная сумма данных изображения (MD5 в шестнадцатеричном виде). */
    @NotNull
    private static String calcCheckSum(@NotNull byte[] data) {
        return DigestUtils.md5Hex(data);
    }

    /**
     * Записывает в базу контрольную сумму данных изображения. Изображение должно быть уже
     * сохранено в текущей сессии Hibernate.
     */
    public void putCheckSum(@NotNull SavedImage image) {
        // Flushed first so the image row is in the database before the update. Otherwise the
        // update may find no row and change nothing.
        HibernateSession.flush();
        // A bulk HQL update bypasses the session, so a SavedImage already loaded keeps its old
        // checkSum in memory.
        HibernateSession.get()
                .createQuery("update " + SavedImage.class.getName() + " set checkSum = :checkSum where id = :id")
                .setParameter("checkSum", calcCheckSum(image.getData()))
                .setParameter("id", image.getId())
                .executeUpdate();
    }
}

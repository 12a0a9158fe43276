package resto.utils.repeat.front;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoCoreProperties;
import resto.db.EntitiesUpdateItem;
import resto.db.PersistedEntity;
import resto.utils.repeat.RepeatItemFormatter;

/**
 * Logs the items of entity updates, each distinct item (same entity in the same state) in full
 * only once while it stays in the cache; see {@link AbstractFrontUpdateRepeatHolder}.
 */
public class EntitiesUpdateRepeatHolder extends AbstractFrontUpdateRepeatHolder<EntitiesUpdateItem> {

    public EntitiesUpdateRepeatHolder(@NotNull RestoCoreProperties restoProperties) {
        super(new EntitiesUpdateItemFormatter(), restoProperties);
    }

    /**
     * An item is identified by type, id, deleted flag and content: the SHA-1 of its XML, or the
     * revision of a raw entity item.
     */
    private static final class EntitiesUpdateItemFormatter implements RepeatItemFormatter<EntitiesUpdateItem> {

        @NotNull
        @Override
        public String getType(@NotNull EntitiesUpdateItem item) {
            return String.valueOf(item.getType());
        }

        @NotNull
        @Override
        public String getHash(@NotNull EntitiesUpdateItem item) {
            // E.g. type Product, id 42, not deleted, with XML gives "Product[42]:" followed by the
            // 40 hex digits of the SHA-1.
            return String.format("%s[%s]%s:%s", item.getType(), item.getId(), item.isDeleted() ? " deleted" : "", formatContentKey(item));
        }

        @NotNull
        @Override
        public String formatFull(@NotNull EntitiesUpdateItem item, int index) {
            String content;
            // The deleted flag wins over XML and entity.
            if (item.isDeleted()) {
                content = "deleted";
            } else if (item.getXml() != null) {
                content = item.getXml();
            } else {
                content = String.valueOf(item.getEntity());
            }
            return String.format("%s: %s", formatHeader(item, index), content);
        }

        @NotNull
        @Override
        public String formatHeader(@NotNull EntitiesUpdateItem item, int index) {
            return String.format("#%d %s[%s]", index, item.getType(), item.getId());
        }

        @NotNull
        private static String formatContentKey(@NotNull EntitiesUpdateItem item) {
            // XML wins over the entity revision; the hash keeps the key short whatever the XML
            // size, and any change of XML gives a new key.
            if (item.getXml() != null) {
                return DigestUtils.sha1Hex(item.getXml());
            }
            PersistedEntity entity = item.getEntity();
            // With neither XML nor entity the content part is empty, so such items with the same
            // type, id and flag count as one.
            return entity == null ? "" : "revision " + entity.getRevision();
        }
    }
}

/*
 * Holds one batch of changes for a client: the revision it brings the client to, the server
 * instance that built it, whether it is a full update, an optional version string, and the live
 * and deleted items that builders append. addNotIncludedItems merges another update into this one,
 * keeping this update's item whenever both share an id.
 */
package resto.back.cache;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntitiesUpdateItem;
import resto.db.Guid;
import resto.utils.repeat.front.EntitiesUpdateRepeatHolder;

@DataClass
public class EntitiesUpdate {
   private Guid serverInstanceId;
   private int revision;
   private final List<EntitiesUpdateItem> items;
   private boolean fullUpdate;
   private String version;

   protected EntitiesUpdate() {
      this.items = Lists.newArrayList();
   }

   /**
    * A null server instance id throws; the item list always starts empty.
    */
   public EntitiesUpdate(int revision, Guid serverInstanceId, boolean fullUpdate) {
      this.items = Lists.newArrayList();
      if (serverInstanceId == null) {
         throw RestoException.format("Argument serverInstanceId is null", new Object[0]);
      } else {
         this.revision = revision;
         this.serverInstanceId = serverInstanceId;
         this.fullUpdate = fullUpdate;
      }
   }

   public Guid getServerInstanceId() {
      return this.serverInstanceId;
   }

   public int getRevision() {
      return this.revision;
   }

   public void addEntity(EntitiesUpdateItem item) {
      this.items.add(item);
   }

   public void addEntities(Collection<EntitiesUpdateItem> updateItems) {
      this.items.addAll(updateItems);
   }

   /**
    * A read-only view of the live list, so items added later show through it.
    */
   public List<EntitiesUpdateItem> getItems() {
      return Collections.unmodifiableList(this.items);
   }

   public boolean isFullUpdate() {
      return this.fullUpdate;
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public int size() {
      return this.items.size();
   }

   public String getVersion() {
      return this.version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   /**
    * This update's ids are indexed first, so another item is appended only if no own item has its
    * id: own ids {a, b} and other {b, c} add only c. This update's revision, flags and version are
    * left unchanged.
    */
   public void addNotIncludedItems(EntitiesUpdate update) {
      Map<Guid, EntitiesUpdateItem> idToItem = Maps.newHashMap();
      Iterator iterator = this.items.iterator();

      EntitiesUpdateItem item;
      while(iterator.hasNext()) {
         item = (EntitiesUpdateItem)iterator.next();
         idToItem.put(item.getId(), item);
      }

      iterator = update.getItems().iterator();

      while(iterator.hasNext()) {
         item = (EntitiesUpdateItem)iterator.next();
         EntitiesUpdateItem myItem = idToItem.get(item.getId());
         if (myItem == null) {
            this.items.add(item);
         }
      }

   }

   @Override
   public String toString() {
      // Besides formatting, this hands the items to EntitiesUpdateRepeatHolder for logging and
      // groups them by type for the counts shown.
      RestoServiceLocator.get(EntitiesUpdateRepeatHolder.class).logItemsOnce(this.items);
      Map<String, List<EntitiesUpdateItem>> counts = (Map)this.items.stream().collect(Collectors.groupingBy(EntitiesUpdateItem::getType));
      return String.format("EntitiesUpdate{items=%d %s}", this.items.size(), EntityUtil.formatEntitiesCounts(counts));
   }
}

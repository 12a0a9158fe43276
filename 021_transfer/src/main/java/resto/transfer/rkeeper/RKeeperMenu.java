/*
 * Gathers one RKeeper menu as an in-memory data class: the conception name, cooking-place options,
 * a load-deleted flag, and integer-keyed maps of RKeeperItem for categories, menu items, deleted
 * menu items, modifiers and streams. Getters return the stored map objects themselves, so callers
 * fill a map by adding to what its getter returns. Setters put the given map in place without
 * copying it.
 */
package resto.transfer.rkeeper;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public class RKeeperMenu {

    /**
     * Название концепции.
     */
    @Nullable
    private String conception;

    /**
     * Если у блюда не указан типо плейса, то будет присваиваться этот.
     */
    @Nullable
    private String defaultCookingPlaceTypeName;

    /**
     * Plain flags, false until they are set.
     */
    private boolean loadCookingPlaceFromMenu;

    private boolean loadDeleted;

	/**
	 * Each map starts empty rather than null, so a fresh menu can be read and filled without
	 * calling any setter; the NotNull setters keep that true.
	 */
	@NotNull
    private Map<Integer, RKeeperItem> categories = Maps.newHashMap();

    @NotNull
    private Map<Integer, RKeeperItem> menuItems = Maps.newHashMap();
    /** Удаленные записи */
    @NotNull
    private Map<Integer, RKeeperItem> menuItemsDeleted = Maps.newHashMap();

    @NotNull
    private Map<Integer, RKeeperItem> modifiers = Maps.newHashMap();

    @NotNull
    private Map<Integer, RKeeperItem> streams = Maps.newHashMap();

    @Nullable
    public String getConception() {
        return conception;
    }

    public void setConception(@Nullable String conception) {
        this.conception = conception;
    }

    @NotNull
    public Map<Integer, RKeeperItem> getCategories() {
		return categories;
	}

	public void setCategories(@NotNull Map<Integer, RKeeperItem> categories) {
		this.categories = categories;
	}

	@NotNull
	public Map<Integer, RKeeperItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(@NotNull Map<Integer, RKeeperItem> menuItems) {
		this.menuItems = menuItems;
	}

	@NotNull
	public Map<Integer, RKeeperItem> getMenuItemsDeleted() {
		return menuItemsDeleted;
	}

	public void setMenuItemsDeleted(@NotNull Map<Integer, RKeeperItem> menuItemsDeleted) {
		this.menuItemsDeleted = menuItemsDeleted;
	}

	@NotNull
	public Map<Integer, RKeeperItem> getModifiers() {
		return modifiers;
	}

	public void setModifiers(@NotNull Map<Integer, RKeeperItem> modifiers) {
		this.modifiers = modifiers;
	}

    @NotNull
    public Map<Integer, RKeeperItem> getStreams() {
        return streams;
    }

    /**
     * Stores the caller's map itself, so later changes made through that map also show up in this
     * menu.
     */
    public void setStreams(@NotNull Map<Integer, RKeeperItem> streams) {
        this.streams = streams;
    }

    @Nullable
    public String getDefaultCookingPlaceTypeName() {
        return defaultCookingPlaceTypeName;
    }

    public void setDefaultCookingPlaceTypeName(@Nullable String defaultCookingPlaceTypeName) {
        this.defaultCookingPlaceTypeName = defaultCookingPlaceTypeName;
    }

    public boolean isLoadCookingPlaceFromMenu() {
        return loadCookingPlaceFromMenu;
    }

    public void setLoadCookingPlaceFromMenu(boolean loadCookingPlaceFromMenu) {
        this.loadCookingPlaceFromMenu = loadCookingPlaceFromMenu;
    }

    public boolean isLoadDeleted() {
        return loadDeleted;
    }

    public void setLoadDeleted(boolean loadDeleted) {
        this.loadDeleted = loadDeleted;
    }
}

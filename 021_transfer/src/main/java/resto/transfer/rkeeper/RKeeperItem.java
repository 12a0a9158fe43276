/*
 * Holds one row of an RKeeper menu, such as a category or menu item numbered by sifr, with plain
 * accessors for the data-class layer. The predicates derive their answers from treeType, parent
 * and lack. The two static factories fill the fields that categories and menu items use, and leave
 * the rest at Java defaults.
 */
package resto.transfer.rkeeper;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class RKeeperItem {
	/**
	 * Codes stored in treeType. isGroup and isRequiredModirier compare them by equals, so a null
	 * treeType matches neither.
	 */
	public static final String GROUP_TREE_TYPE = "T";
	public static final String DISH_TREE_TYPE = "F";
	public static final String HAVE_MODIFIER_TREE_TYPE = "L";

    private int sifr;
    private String name;
    private boolean deleted;

    private String code;

    private int categ;
    private int parent;

    private Integer replace;
    private BigDecimal price;
    private BigDecimal realPrice;

    //"T" - группа, "F" - блюдо, "L" - блюдо с обязательным модификатором
    private String treeType;
    private int link;

    //Блюдо входит в меню только при lack = 0
    private int lack;

    private String altName;

    private int stream;
    
    /**
     * Protected, so code outside this package and its subclasses gets instances from the static
     * factories.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected RKeeperItem() {
    }

    public boolean isGroup() {
        return GROUP_TREE_TYPE.equals(treeType);
    }

    /**
     * True whenever parent is 0, which is also the value that the no-arg constructor and
     * createCategory leave.
     */
    public boolean isModifierGroup() {
        return parent == 0;
    }

    /**
     * Any non-zero lack, whether positive or negative, keeps the item out of the menu.
     */
    public boolean isIncludedInMenu() {
        return lack == 0;
    }

    public boolean isRequiredModirier() {
        return HAVE_MODIFIER_TREE_TYPE.equals(treeType);
    }

    public int getSifr() {
        return sifr;
    }

    public void setSifr(int sifr) {
        this.sifr = sifr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCateg() {
        return categ;
    }

    public void setCateg(int categ) {
        this.categ = categ;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    /**
     * Boxed, so an unset replace stays null rather than 0; neither factory sets it.
     */
    public Integer getReplace() {
        return replace;
    }

    public void setReplace(Integer replace) {
        this.replace = replace;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    public int getLink() {
        return link;
    }

    public void setLink(int link) {
        this.link = link;
    }

    public int getLack() {
        return lack;
    }

    public void setLack(int lack) {
        this.lack = lack;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    /**
     * Sets only sifr, name and deleted. treeType stays null, so isGroup and isRequiredModirier
     * return false, while price stays null and parent and lack stay 0.
     */
    public static RKeeperItem createCategory(int sifr, String name, boolean deleted) {
        RKeeperItem result = new RKeeperItem();
        result.setSifr(sifr);
        result.setName(name);
        result.setDeleted(deleted);
        return result;
    }

    /**
     * Always marks the item as not deleted and passes price through even when it is null; replace,
     * realPrice and altName stay null.
     */
    public static RKeeperItem createMenuItem(int sifr, String name, @Nullable BigDecimal price, String code
            , String treeType, int categ, int link, int lack, int parent, int stream) {
        RKeeperItem result = new RKeeperItem();
        result.setSifr(sifr);
        result.setName(name);
        result.setDeleted(false);
        result.setPrice(price);
        result.setCode(code);
        result.setTreeType(treeType);
        result.setCateg(categ);
        result.setLink(link);
        result.setLack(lack);
        result.setParent(parent);
        result.setStream(stream);
        return result;
    }

}

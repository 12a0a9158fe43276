/*
 * Builds a small, fixed restaurant dataset on top of the base setup. It covers two stores of one
 * department, staff and non-staff users with known passwords, tax categories, product groups and
 * categories, ingredients and dishes, and two restaurant sections with one table. createAll runs
 * the base setup and then createUsers, createProducts and createSectionsAndTables in that order.
 * createStores overrides a base method and fills the stores that getStoreForBar and
 * getStoreForKitchen return. Each created object is kept in a field with a getter, so tests can
 * refer to it directly.
 */
package resto.db.dbsetup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.Store;
import resto.back.store.TaxCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.config.RestaurantSection;
import resto.config.Table;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;
import resto.front.card.Card;
import resto.security.passwords.RestoPasswordEncoder;
import resto.security.passwords.RestoPasswordEncoderUtils;
import resto.utils.ProductHelper;

/**
 * Holds every object this setup creates; each field stays null until the create method that fills
 * it has run.
 */
@SuppressWarnings("UnusedDeclaration")
public class TestDbSetup extends RmsDbSetup {
    /**
     * Set only by createStores, from the first non-deleted department, and shared as the owner of
     * both stores.
     */
    private DepartmentEntity department;
    //Магазины
    private Store storeBar;
    private Store storeKitchen;
    //Налоговые категории
    private TaxCategory taxCategory10;
    private TaxCategory taxCategory18;
    //Группы продуктов
    private ProductGroup productGroupKitchen;
    private ProductGroup productGroupBar;
    private Product productVodka;
    private Product productBeer;
    private Product productVodkaAndBeer; //блюдо слои водки и пива (ерш, шот)
    private Product productSauce;
    private Product productSandwich;
    private Product productBeerForSale;
    private Product productVodkaForSale;
    //Пользователи
    private User userWaiter;//офицант
    private User userBarman;//Бармен
    private User userBackManager;//управляющий
    private User userManager;//менеджер
    private User userCashier;//кассир
    private User supplier; //поставщик
    private User client; //клиент

    private User userWithSha1Password; //пользователь с паролем, в виде sha1 хэша (для теста)
    private User userWithBCryptPassword; //пользователь с паролем bcrypt(sha1(password)) (для теста)
    private User deletedUser; //удалённый пользователь
    /**
     * Keys are User objects, so lookups depend on User's equals and hashCode; only four users get
     * entries, all in createUsers.
     */
    private Map<User, String> usersRawPasswords = new HashMap<>(); //открытые пароли пользователей

    //Продукты
    private Product productBread;
    private Product productSausage;
    private Product productKetchup;
    private Product productMayonnaise;

    private ProductCategory categoryAlcohol;
    private ProductCategory categoryFood;

    //Секции
    private RestaurantSection restaurantSection;
    private RestaurantSection restaurantSectionBar;

    private Table table;

    @Override
    public void createAll(boolean full, boolean setupForTests) {
        // The base setup runs first, then users, products and sections; createUsers and
        // createProducts read inherited fields such as roleWaiter, measureUnitKg and the cooking
        // places.
        super.createAll(full, setupForTests);
        createUsers();
        createProducts();
        createSectionsAndTables();
    }

    public DepartmentEntity getDepartment() {
        return department;
    }

    @Override
    public void createStores() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Needs at least one non-deleted DepartmentEntity, because get(0) on an empty result
        // throws; when there are several, the first returned is used.
        department = em.getAllNotDeletedCopy(DepartmentEntity.class).get(0).getDepartment();
        // The bar store gets code "1" and the kitchen store code "2"; both belong to the
        // department found above.
        storeBar = new Store(Guid.named("store_Склад Бар"), "1", "Склад Бар", "", department);
        storeKitchen = new Store(Guid.named("store_Склад кухня"), "2", "Склад Кухня", "", department);
    }

    public Store getStoreBar() {
        return storeBar;
    }

    public Store getStoreKitchen() {
        return storeKitchen;
    }

    @Override
    protected Store getStoreForBar() {
        return getStoreBar();
    }

    @Override
    protected Store getStoreForKitchen() {
        return getStoreKitchen();
    }

    /**
     * Staff users each get a role, a four-digit string and a Card carrying the same digits, for
     * example "1111" for the waiter; the supplier and client get no role, string or card and
     * differ from staff only in the boolean flags.
     */
    protected void createUsers() {
        userWaiter = new User(Guid.named("user_Официант"), "Официант", roleWaiter, "1111", new Card("1111"), false, false, true, false);
        userWaiter.setLoginName("waiter");
        userBarman = new User(Guid.named("user_Бармен"), "Бармен", roleBarman, "2222", new Card("2222"), false, false, true, false);
        userBackManager = new User(Guid.named("user_Управляющий"), "Управляющий", roleBackManager, "3333", new Card("3333"), false, false, true, false);
        userBackManager.setLoginName("3333");
        // The back manager is the one staff user given a login and a password hash; its raw
        // password is recorded below so tests can log in with it.
        userBackManager.setPasswordHash(RestoPasswordEncoder.encodeRaw("_123"));

        userManager = new User(Guid.named("user_Менеджер"), "Менеджер", roleManager, "4444", new Card("4444"), false, false, true, false);
        userCashier = new User(Guid.named("user_Кассир"), "Кассир", roleCashier, "5555", new Card("5555"), false, false, true, false);
        supplier = new User(Guid.named("user_Поставщик"), "Поставщик", null, null, null, true, false, false, false);
        client = new User(Guid.named("user_Клиент"), "Клиент", null, null, null, false, true, false, false);

        userWithSha1Password = new User(Guid.named("user_userWithSha1Password"), "userWithSha1Password", roleBackManager, "6666", new Card("6666"), false, false, true, false);
        userWithSha1Password.setLoginName("userWithSha1Password");
        // This user stores the bare SHA-1 result of its password, with no further encoding.
        userWithSha1Password.setPasswordHash(RestoPasswordEncoderUtils.encodeRawToSha1("weakPassword"));

        userWithBCryptPassword = new User(Guid.named("user_userWithBCryptPassword"), "userWithBCryptPassword", roleBackManager, "7777", new Card("7777"), false, false, true, false);
        userWithBCryptPassword.setLoginName("userWithBCryptPassword");
        String goodPasswordSha1Hash = RestoPasswordEncoderUtils.encodeRawToSha1("goodPassword");
        // The stored hash is the SHA-1 of the password passed through the SHA-1-to-BCrypt encoder,
        // so checking it needs the SHA-1 form, not the plaintext.
        userWithBCryptPassword.setPasswordHash(RestoPasswordEncoder.getSha1ToBCryptPasswordEncoder().encode(goodPasswordSha1Hash));

        deletedUser = new User(Guid.named("user_deletedUser"), "deletedUser", roleBackManager, "8888", new Card("8888"), false, false, true, false);
        deletedUser.setLoginName("deletedUser");
        String anotherGoodPasswordSha1Hash = RestoPasswordEncoderUtils.encodeRawToSha1("anotherGoodPassword");
        deletedUser.setPasswordHash(RestoPasswordEncoder.getSha1ToBCryptPasswordEncoder().encode(anotherGoodPasswordSha1Hash));
        // Built with the same two-step hash as the BCrypt user but marked deleted, so tests can
        // check that a valid password does not admit a deleted account.
        deletedUser.setDeleted(true);

        // Recording plaintexts here lets getSha1PasswordHashForUser recompute the SHA-1 form for
        // any of these four users.
        usersRawPasswords.put(userBackManager, "_123");
        usersRawPasswords.put(userWithSha1Password, "weakPassword");
        usersRawPasswords.put(userWithBCryptPassword, "goodPassword");
        usersRawPasswords.put(deletedUser, "anotherGoodPassword");
    }

    protected void createProducts() {
        //создаем налоговые категории
        taxCategory10 = ProductHelper.getOrCreateTaxCategory(new BigDecimal(10));
        taxCategory18 = ProductHelper.getOrCreateTaxCategory(new BigDecimal(18));


        //создаем новые группы продуктов
        productGroupBar = new ProductGroup(null, "Продукты бар", nextProductNum(), true);
        productGroupKitchen = new ProductGroup(null, "Продукты кухня", nextProductNum(), true);

        //создаём категории
        categoryAlcohol = new ProductCategory(Guid.next(), "Алкоголь");
        // Categories are saved explicitly right after creation, unlike the products in this
        // method.
        categoryAlcohol.save();
        categoryFood = new ProductCategory(Guid.next(), "Еда");
        categoryFood.save();

        //создаем продукты для кухни
        productBread = Product.createAccountable("Хлеб", measureUnitKg, nextProductNum());
        productBread.setPlaceType(getCookingPlaceKitchen());
        productBread.setParent(productGroupKitchen);
        productBread.setEstimatedPurchasePrice(new BigDecimal(50));
        productBread.setCode("1");
        productBread.setParent(productGroupKitchen);
        productBread.setTaxCategory(taxCategory18);
        productBread.setCategory(categoryFood);

        productSausage = Product.createAccountable("Колбаса", measureUnitKg, nextProductNum());
        productSausage.setPlaceType(getCookingPlaceKitchen());
        productSausage.setParent(productGroupKitchen);
        productSausage.setEstimatedPurchasePrice(new BigDecimal(100));
        productSausage.setCode("2");
        productSausage.setParent(productGroupKitchen);
        productSausage.setTaxCategory(taxCategory10);
        productSausage.setCategory(categoryFood);

        productKetchup = Product.createAccountable("Кетчуп", measureUnitLt, nextProductNum());
        productKetchup.setPlaceType(getCookingPlaceKitchen());
        productKetchup.setParent(productGroupKitchen);
        productKetchup.setEstimatedPurchasePrice(new BigDecimal(50));
        productKetchup.setCode("3");
        productKetchup.setTaxCategory(taxCategory10);
        productKetchup.setParent(productGroupKitchen);

        productMayonnaise = Product.createAccountable("Майонез", measureUnitLt, nextProductNum());
        productMayonnaise.setEstimatedPurchasePrice(new BigDecimal(45));
        productMayonnaise.setPlaceType(getCookingPlaceKitchen());
        productMayonnaise.setCode("4");
        productMayonnaise.setParent(productGroupKitchen);

        //создаем продукты для бара
        productVodka = Product.createAccountable("Водка", measureUnitLt, nextProductNum());
        productVodka.setParent(productGroupBar);
        productVodka.setEstimatedPurchasePrice(new BigDecimal(120));
        productVodka.setPlaceType(getCookingPlaceBar());
        productVodka.setCode("5");
        productVodka.setCategory(categoryAlcohol);

        productBeer = Product.createAccountable("Пиво", measureUnitLt, nextProductNum());
        productBeer.setParent(productGroupBar);
        productBeer.setEstimatedPurchasePrice(new BigDecimal(20));
        productBeer.setPlaceType(getCookingPlaceBar());
        productBeer.setCode("6");
        productBeer.setCategory(categoryAlcohol);

        //создаем готовый продукт
        productSauce = Product.createPrepared("Соус Mix", measureUnitLt, nextProductNum());
        productSauce.setParent(productGroupKitchen);
        productSauce.setPlaceType(getCookingPlaceKitchen());

        //создаем обычные блюда

        productSandwich = Product.createDish("Сандвич", measureUnitLt, nextProductNum(), new BigDecimal(300), getCookingPlaceKitchen());
        productSandwich.setCode("7");
        productSandwich.setParent(productGroupKitchen);
        productSandwich.setCategory(categoryFood);

        // Codes run "1" to "11" across all products; the sauce takes "8", between the sandwich
        // ("7") and the vodka-and-beer dish ("9").
        productSauce.setCode("8");
        productVodkaAndBeer = Product.createDish("Ерш", measureUnitLt, nextProductNum(), new BigDecimal(100), getCookingPlaceBar());
        productVodkaAndBeer.setParent(productGroupBar);
        productVodkaAndBeer.setCode("9");
        productVodkaAndBeer.setCategory(categoryAlcohol);

        // The beer mug and the vodka shot are bar dishes in the alcohol category, with amounts 50
        // and 40.
        productBeerForSale = Product.createDish("Кружка пива", measureUnitLt, nextProductNum(), new BigDecimal(50), getCookingPlaceBar());
        productBeerForSale.setParent(productGroupBar);
        productBeerForSale.setCode("10");
        productBeerForSale.setCategory(categoryAlcohol);

        productVodkaForSale = Product.createDish("Стопка водки", measureUnitLt, nextProductNum(), new BigDecimal(40), getCookingPlaceBar());
        productVodkaForSale.setParent(productGroupBar);
        productVodkaForSale.setCode("11");
        productVodkaForSale.setCategory(categoryAlcohol);

    }

    public TaxCategory getTaxCategory10() {
        return taxCategory10;
    }

    public TaxCategory getTaxCategory18() {
        return taxCategory18;
    }

    public ProductGroup getProductGroupKitchen() {
        return productGroupKitchen;
    }

    public ProductGroup getProductGroupBar() {
        return productGroupBar;
    }

    public Product getProductVodka() {
        return productVodka;
    }

    public Product getProductBeer() {
        return productBeer;
    }

    public Product getProductVodkaAndBeer() {
        return productVodkaAndBeer;
    }

    public Product getProductSauce() {
        return productSauce;
    }

    public Product getProductSandwich() {
        return productSandwich;
    }

    public Product getProductBeerForSale() {
        return productBeerForSale;
    }

    public Product getProductVodkaForSale() {
        return productVodkaForSale;
    }

    @NotNull
    public User getUserWaiter() {
        return userWaiter;
    }

    @NotNull
    public User getUserBarman() {
        return userBarman;
    }

    @NotNull
    public User getUserBackManager() {
        return userBackManager;
    }

    @NotNull
    public User getUserManager() {
        return userManager;
    }

    @NotNull
    public User getUserCashier() {
        return userCashier;
    }

    @NotNull
    public User getSupplier() {
        return supplier;
    }

    @NotNull
    public User getClient() {
        return client;
    }

    @NotNull
    public User getUserWithSha1Password() {
        return userWithSha1Password;
    }

    @NotNull
    public User getUserWithBCryptPassword() {
        return userWithBCryptPassword;
    }

    @NotNull
    public User getDeletedUser() {
        return deletedUser;
    }

    @NotNull
    public String getSha1PasswordHashForUser(@NotNull User user) {
        return RestoPasswordEncoderUtils.encodeRawToSha1(usersRawPasswords.get(user));
    }

    public Product getProductBread() {
        return productBread;
    }

    public Product getProductSausage() {
        return productSausage;
    }

    public Product getProductKetchup() {
        return productKetchup;
    }

    public Product getProductMayonnaise() {
        return productMayonnaise;
    }

    public ProductCategory getCategoryAlcohol() {
        return categoryAlcohol;
    }

    public ProductCategory getCategoryFood() {
        return categoryFood;
    }

    /**
     * Derives a number from how many Product entities the EntityManager holds at the time of the
     * call.
     */
    public static String nextProductNum() {

        // One is added to the count, so 12 products give 13; the result depends only on the count,
        // so calls with no new product in between yield the same value.
        long result = 1 + RestoServiceLocator.get(EntityManager.class).getAll(Product.class).size();
        // %04d zero-pads to at least four digits, so 13 becomes "0013", while 10000 stays "10000".
        return String.format("%04d", result);
    }

    public void createSectionsAndTables() {
        // Without the standalone flag a group is created first, so getMainGroup below has a group
        // to give both sections.
        if (!standaloneRMS)
            createGroup(true);
        restaurantSection = new RestaurantSection(Guid.next(), "Секция 1", getMainGroup());
        // The only table: it is named "Стол 1", has 10 places and is added to the first section;
        // the bar section is left with no tables.
        table = new Table(Guid.next(), "Стол 1", 0);
        table.setPlacesNum(10);
        restaurantSection.addTable(table);
        restaurantSectionBar = new RestaurantSection(Guid.next(), "Бар", getMainGroup());
    }

    public RestaurantSection getRestaurantSection() {
        return restaurantSection;
    }

    public RestaurantSection getRestaurantSectionBar() {
        return restaurantSectionBar;
    }

    /**
     * Returns the single table from createSectionsAndTables, the one placed in
     * getRestaurantSection's section.
     */
    public Table getTable() {
        return table;
    }
}

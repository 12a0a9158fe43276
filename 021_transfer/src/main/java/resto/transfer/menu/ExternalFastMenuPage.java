/*
 * Converts the front's quick-label pages between a list of pages of 24 string cells and the
 * QuickLabels of the current server node's department. On import, each non-blank cell is resolved
 * to a product or product group and placed at the same grid position for all seven days. Unnamed
 * pages receive default Roman numeral names. On export, labels are grouped by page, cell ids come
 * from the export mapping, and missing pages are filled with empty ones.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.setup.QuickLabels;
import resto.replication.ServerInstance;
import resto.transfer.ExportContext;
import resto.transfer.ImportResolvingStrategy;

@DataClass
public class ExternalFastMenuPage {

    public static final String DEF_PAGE_NAME = "Page ";
    /**
     * Cells form a grid three wide, so 24 cells make eight rows.
     */
    public static final int PAGE_LENGTH = 24;
    /**
     * Default names for the first five unnamed pages; later unnamed pages get an empty string.
     */
    public static final String[] DEFAULT_PAGE_NAMES = {"I", "II", "III", "IV", "V"};

    private String name;
    @NotNull
    private List<String> cells;

    public static QuickLabels toInternal(List<ExternalFastMenuPage> extPages, ImportResolvingStrategy resolvingStrategy) {
        DepartmentEntity department = RestoServiceLocator.get(EntityManager.class).getSingleton(ServerInstance.class).getCurrentNode().getRmsDepartment();
        QuickLabels quickLabels = QuickLabels.getInstance(department, null);

        quickLabels.updating();
        quickLabels.setDeleted(false);

        // A null page list clears all page names and labels, while the page set itself stays
        // undeleted.
        if (extPages != null) {
            HashMap<QuickLabels.LabelPosition, Guid> labels = Maps.newHashMap();
            List<String> nameList = Lists.newArrayList();
            int pageNo = 0;
            for (ExternalFastMenuPage page : extPages) {
                if (page.name != null) {
                    nameList.add(page.name);
                } else {
                    // For example, an unnamed third page (pageNo 2) is named III, and an unnamed
                    // sixth page is named with an empty string.
                    if (pageNo < DEFAULT_PAGE_NAMES.length) {
                        nameList.add(DEFAULT_PAGE_NAMES[pageNo]);
                    } else {
                        nameList.add("");
                    }
                }
                if (page.cells != null) {
                    // Cell index i maps to x = i % 3 and y = i / 3, so cell 7 lands at column 1,
                    // row 2.
                    for (int i = 0; i < page.cells.size(); i++) {
                        String strId = page.cells.get(i);
                        if (StringUtils.hasText(strId)) {
                            // The id is tried as a product first and then as a product group; if
                            // neither matches, the whole import fails.
                            PersistedEntity pe = resolvingStrategy.tryGetEntity(Product.class, strId);
                            if (pe == null) {
                                pe = resolvingStrategy.tryGetEntity(ProductGroup.class, strId);
                            }

                            if (pe == null) {
                                throw RestoException.format("Can't find fastMenu item for id=%s", new Object[]{strId});
                            }
                            for (int day = 0; day < 7; day++) {
                                // The same item is written for every day of the week, so each day
                                // shows an identical layout.
                                labels.put(new QuickLabels.LabelPosition(day, pageNo, i % 3, i / 3), pe.getId());
                            }
                        }
                    }
                }
                // pageNo advances for every page, including empty ones, so page numbers follow
                // list positions.
                pageNo++;
            }
            quickLabels.setPageNames(nameList);
            quickLabels.setLabels(labels);
        } else {
            quickLabels.setPageNames(Lists.<String>newArrayList());
            quickLabels.clearLabels();
        }

        resolvingStrategy.onInitialized(quickLabels);
        return quickLabels;
    }

    // Возвращает список экспортных страниц с разбиением по номеру страницы
    public static List<ExternalFastMenuPage> toExternal(@Nullable QuickLabels quickLabels, ExportContext mapping) {
        List<ExternalFastMenuPage> extMenuPages = new ArrayList<>();
        // A missing QuickLabels exports as an empty page list.
        if (quickLabels == null) {
            return extMenuPages;
        }

        // названия страниц
        List<String> names = quickLabels.getPageNames();

        // Pages are exported in page-number order, including pages with no labels, so that list
        // positions match page numbers on import.
        Map<Integer, ExternalFastMenuPage> pages = new HashMap<>();

        for (Map.Entry<QuickLabels.LabelPosition, Guid> item : quickLabels.getLabels().entrySet()) {
            int pageNo = item.getKey().getPage();
            ExternalFastMenuPage extPage;
            if (pages.containsKey(pageNo)) {
                extPage = pages.get(pageNo);
            } else {
                extPage = new ExternalFastMenuPage();
                pages.put(pageNo, extPage);
                // A label on a page past the end of the names list gives an unnamed page.
                extPage.name = names != null && pageNo < names.size() ? names.get(pageNo) : null;
                extPage.initDefCells();
            }

            // getStrict loads the labeled entity by its GUID before its external key is looked up.
            PersistedEntity pe = RestoServiceLocator.get(EntityManager.class).getStrict(PersistedEntity.class, item.getValue());
            String id = mapping.getExternalKey(pe);

            // This inverts the import layout: column 1, row 2 gives position 7, and positions
            // outside 0 to 23 are dropped.
            int position = (item.getKey().getY() * 3 + item.getKey().getX());
            if (position >= 0 && position < PAGE_LENGTH) {
                extPage.cells.set(position, id);
            }
        }

        // The page count is the larger of the number of names and the highest labeled page plus
        // one; two names and a label on page 3 give four pages.
        int pageCount = names != null ? names.size() : 0;
        for (Integer pageNo : pages.keySet()) {
            pageCount = Math.max(pageCount, pageNo + 1);
        }
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            ExternalFastMenuPage extPage = pages.get(pageNo);
            if (extPage == null) {
                extPage = new ExternalFastMenuPage();
                extPage.name = names != null && pageNo < names.size() ? names.get(pageNo) : null;
                extPage.initDefCells();
            }
            extMenuPages.add(extPage);
        }

        return extMenuPages;
    }

    /**
     * Fills the page with 24 empty strings so cells.set works at any position; import skips these
     * blank cells.
     */
    public void initDefCells() {
        cells = new ArrayList<>(PAGE_LENGTH);
        for (int i = 0; i < PAGE_LENGTH; i++) {
            cells.add("");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCells() {
        return cells;
    }

    public void setCells(List<String> cells) {
        this.cells = cells;
    }
}

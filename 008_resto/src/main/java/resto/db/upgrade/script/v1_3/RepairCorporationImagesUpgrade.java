/*
 * After entities load, moves the corporation's old icon and background image data into the image
 * store. repairImages hands back the old values as a pair, icon first and background second. Each
 * non-empty value is saved under a freshly generated Guid with its own label, and the corporation
 * is then pointed at a SavedImageInfo for that id. An exception while saving one image clears only
 * that image reference and leaves the other pass alone. With no corporation, the script only logs
 * an error.
 */
package resto.db.upgrade.script.v1_3;

import org.jetbrains.annotations.NotNull;

import resto.back.images.ImageService;
import resto.back.images.SavedImageInfo;
import resto.back.images.SavedImageRequest;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.db.Guid;
import resto.db.upgrade.OldUpgradeScript;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

public class RepairCorporationImagesUpgrade extends OldUpgradeScript {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public void afterLoadEntites() {
        final Corporation corporation = CorporationService.getCorporation();
        if (corporation != null) {
            Pair<String, String> oldImages = corporation.repairImages();
            // A null or empty value means there is no old icon to move, so the icon reference is
            // left as it is.
            if (oldImages.getFirst() != null && !oldImages.getFirst().isEmpty()) {
                try {
                    LOG.info("Repair icon");
                    Guid iconId = Guid.next();
                    ImageService.saveOrUpdateImage(new SavedImageRequest(iconId, oldImages.getFirst(), "Corporation.iconImage"));
                    corporation.setIconImage(new SavedImageInfo(iconId));
                } catch (Exception ex) {
                    corporation.setIconImage(null);
                }
            }
            if (oldImages.getSecond() != null && !oldImages.getSecond().isEmpty()) {
                try {
                    LOG.info("Repair background");
                    Guid backgroundId = Guid.next();
                    ImageService.saveOrUpdateImage(new SavedImageRequest(backgroundId, oldImages.getSecond(), "Corporation.backgroundImage"));
                    corporation.setBackgroundImage(new SavedImageInfo(backgroundId));
                } catch (Exception ex) {
                    corporation.setBackgroundImage(null);
                }
            }
        } else {
            LOG.error.format("There is no Corporation!!!");
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "RepairCorporationImagesUpgrade";
    }
}

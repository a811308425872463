/*
 * Builds the fixed template list once, in the shared instance, and finds templates by id or by
 * nearest ratio. Ids 0 to 4 are the single full-size cells in ratio order, from 3/4 to 16/9. Id 5
 * is a 3/4 template split at half height.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates: single pictures at the common ratios, and two shots one above the other.
 */
public class ImageSourceManager {

    private static final ImageSourceManager instance = new ImageSourceManager();

    private final List<TemplateInfo> templates = new ArrayList<TemplateInfo>();

    private ImageSourceManager() {
        float[] ratios = {3 / 4f, 1f, 4 / 3f, 9 / 16f, 16 / 9f};
        for (int i = 0; i < ratios.length; i++) {
            TemplateInfo template = new TemplateInfo(i, ratios[i]);
            template.slots.add(new TemplateSlot(0, 0, 1, 1));
            templates.add(template);
        }
        // Its id follows the single templates, so adding a ratio shifts it.
        TemplateInfo twoShots = new TemplateInfo(ratios.length, 3 / 4f);
        twoShots.slots.add(new TemplateSlot(0, 0, 1, 0.5f));
        twoShots.slots.add(new TemplateSlot(0, 0.5f, 1, 1));
        templates.add(twoShots);
    }

    public static ImageSourceManager getInstance() {
        return instance;
    }

    /**
     * A linear search; an unknown id gives null.
     */
    public TemplateInfo getTemplateById(int id) {
        for (TemplateInfo template : templates) {
            if (template.id == id) {
                return template;
            }
        }
        return null;
    }

    /** The single-picture template whose ratio is nearest to the given one. */
    public TemplateInfo getTemplateByRatio(float ratio) {
        TemplateInfo nearest = null;
        for (TemplateInfo template : templates) {
            // Ties keep the earlier template because the comparison is strict. Ratio 0.7 is 0.05
            // from 3/4 and 0.1375 from 9/16, so id 0 wins. The result is never null while single
            // templates exist.
            if (template.slots.size() == 1
                    && (nearest == null || Math.abs(template.ratio - ratio) < Math.abs(nearest.ratio - ratio))) {
                nearest = template;
            }
        }
        return nearest;
    }
}

/*
 * Holds a template's id, which the manager's lookup matches, its ratio, and its cell list, which
 * starts empty and is filled by the caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A template: its width / height ratio and its cells.
 */
public class TemplateInfo {

    public int id;
    public float ratio;
    public List<TemplateSlot> slots = new ArrayList<TemplateSlot>();

    public TemplateInfo(int id, float ratio) {
        this.id = id;
        this.ratio = ratio;
    }
}

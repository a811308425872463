/*
 * Adds a flag key name to the preferences class it extends.
 */
package unnamed;

/**
 * One-time flags, kept with the tips.
 */
public class FlagStore extends TipPreferences {

    public static final String KEY_REPORT_PREVIEW_RATIO = "report_preview_ratio";
}

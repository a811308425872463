/*
 * Holds one shared intent action string, FILTER_ACTION.
 */
package unnamed;

public class ActionConstants {

    public static final String FILTER_ACTION = "com.Sticker.camerasa.FILTER_ACTION";
}

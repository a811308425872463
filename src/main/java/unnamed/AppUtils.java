/*
 * Small helpers for dp conversion and for telling which Chinese variant the default locale uses.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public class AppUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 12 dp at density 2.625 is 31.5, which
        // gives 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage())
                && ("Hans".equals(locale.getScript()) || "CN".equals(locale.getCountry()) || "SG".equals(locale.getCountry()));
    }

    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        // Any other zh locale, including one with no script or region, counts as traditional.
        return "zh".equals(locale.getLanguage()) && !isSimplifiedChinese();
    }
}

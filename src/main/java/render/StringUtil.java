package render;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text helpers that do not depend on the default locale.
 */
public final class StringUtil {
    public static final DecimalFormatSymbols LOCALE = DecimalFormatSymbols.getInstance(Locale.ENGLISH);

    // Trimmed and lower-cased, for lookups and searches.
    public static String normalize(String text) {
        return text.trim().toLowerCase(Locale.ENGLISH);
    }

    public static String toLowerCase(String text) {
        return text.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCase(String text) {
        return text.toUpperCase(Locale.ENGLISH);
    }

    // Underscores become spaces and each word is capitalised: "KING_OF_THE_HILL" gives "King Of The Hill".
    public static String formatName(String name) {
        char[] chars = toLowerCase(name.replace('_', ' ').trim()).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i == 0 || chars[i - 1] == ' ') {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }

    // Digits in groups of three: 1234567 gives "1,234,567".
    public static String formatNumber(long value) {
        return new DecimalFormat("#,##0", LOCALE).format(value);
    }

    // Two decimals: 1.5 gives "1.50".
    public static String formatDecimal(double value) {
        return new DecimalFormat("#,##0.00", LOCALE).format(value);
    }
}

/*
 * Checks StringUtil's display formats: words in title case with underscores and a leading space
 * dropped, signed thousands separators, and two decimal places.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void formatsNamesAndNumbersForDisplay() {
        assertEquals("King Of The Hill", StringUtil.formatName("KING_OF_THE_HILL"));
        assertEquals("Abyssal Whip", StringUtil.formatName(" abyssal whip"));
        assertEquals("-1,234,567", StringUtil.formatNumber(-1234567));
        assertEquals("12.50", StringUtil.formatDecimal(12.5));
    }
}

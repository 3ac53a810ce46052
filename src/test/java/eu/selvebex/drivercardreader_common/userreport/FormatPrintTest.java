/*
 * Checks how FormatPrint.HHMM turns a number of seconds into duration text in both interval
 * formats; the default locale and the interval format are static settings, so setUp pins the
 * locale to US and tearDown restores both.
 */
package eu.selvebex.drivercardreader_common.userreport;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormatPrintTest {
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        FormatPrint.setINTERVALFORMAT(FormatPrint.typeINTERVALFORMAT.HHMM.name());
    }

    @Test
    public void durationsInBothIntervalFormats() {
        FormatPrint.setINTERVALFORMAT(FormatPrint.typeINTERVALFORMAT.HHMM.name());
        // 25559 s is 7 h 5 min 59 s: the seconds are dropped, giving 7:05 here and 7.08 (5 min as
        // 0.08 h) in HHHH.
        assertEquals("7:05", FormatPrint.HHMM(7 * 3600 + 5 * 60 + 59));
        assertEquals("45:00", FormatPrint.HHMM(45 * 3600));
        assertEquals("0009:30", FormatPrint.HHMM(9 * 3600 + 30 * 60, 4));
        assertEquals("-1:30", FormatPrint.HHMM(-90 * 60));

        FormatPrint.setINTERVALFORMAT(FormatPrint.typeINTERVALFORMAT.HHHH.name());
        assertEquals("7.08", FormatPrint.HHMM(7 * 3600 + 5 * 60 + 59));
        assertEquals("45.00", FormatPrint.HHMM(45 * 3600));
        assertEquals("09.50", FormatPrint.HHMM(9 * 3600 + 30 * 60, 2));
    }
}

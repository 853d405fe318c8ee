/*
 * Pins down VersionComparator and DateUtils. Versions compare part by part as numbers, with
 * missing parts counted as zero, and a part holding a letter throws NumberFormatException. ISO
 * timestamps ending in Z parse as UTC, while other strings give null. isBetween includes both
 * bounds.
 */
package app.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    @Test
    public void versionsCompareByNumericParts() {
        // 4.8.0 sorts before 4.10 because the parts compare as numbers (8 < 10), not as text.
        assertEquals(-1, VersionComparator.compareVersions("4.8.0", "4.10"));
        assertEquals(1, VersionComparator.compareVersions("4.10.1", "4.9"));
        // Trailing zero parts leave two versions equal, but a nonzero extra part makes the longer
        // one greater.
        assertEquals(0, VersionComparator.compareVersions("4.8", "4.8.0.0"));
        assertEquals(-1, VersionComparator.compareVersions("4.8", "4.8.0.1"));
    }

    @Test
    public void isoDatesParseAsUtcAndBoundsAreInclusive() {
        Date date = DateUtils.parseIsoDate("2026-03-01T10:15:30.000Z");
        // The expected value is the epoch milliseconds of that instant read as UTC.
        assertEquals(1772360130000L, date.getTime());
        // A date with no time part, and the empty string, both give null rather than throwing.
        assertNull(DateUtils.parseIsoDate("2026-03-01"));
        assertNull(DateUtils.parseIsoDate(""));

        assertTrue(DateUtils.isBetween(date, date, date));
        // When start and end are equal, one millisecond past them falls outside.
        assertFalse(DateUtils.isBetween(new Date(date.getTime() + 1), date, date));
        Calendar end = DateUtils.toCalendar(DateUtils.endOfDay(date));
        // The hour is read through toCalendar, so endOfDay is expected to land in hour 23 and
        // startOfDay in hour 0.
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, DateUtils.toCalendar(DateUtils.startOfDay(date)).get(Calendar.HOUR_OF_DAY));
        assertEquals(1000, DateUtils.millisBetween(date, new Date(date.getTime() + 1000)));
    }

    @Test
    public void versionWithALetterThrows() {
        try {
            VersionComparator.compareVersions("4.8.0", "4.9b");
            // If no exception is thrown, this AssertionError is not a NumberFormatException, so it
            // escapes the catch and fails the test.
            throw new AssertionError("expected NumberFormatException");
        } catch (NumberFormatException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}

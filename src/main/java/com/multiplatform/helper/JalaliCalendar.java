package com.multiplatform.helper;

/**
 * Converts Gregorian dates to the Jalali (Persian) calendar. Months are zero-based both ways.
 */
public class JalaliCalendar {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public static class YearMonthDate {
        private final int year, month, date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }

    /**
     * Counts the days from a fixed epoch (including leap days up to the given year), then splits
     * them into 33-year and 4-year Jalali cycles; the first six Jalali months have 31 days, the
     * next five 30 and the last 29 or 30.
     */
    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int gy = gregorian.getYear();
        int gm = gregorian.getMonth() + 1;
        int leapYear = (gm > 2) ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gregorian.getDate() + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = (int) (days / 31);
            jd = (int) (days % 31) + 1;
        } else {
            jm = 6 + (int) ((days - 186) / 30);
            jd = (int) ((days - 186) % 30) + 1;
        }
        return new YearMonthDate((int) jy, jm, jd);
    }
}

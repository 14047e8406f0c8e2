/*
 * Supplies BaseEventParamMapper with a table that turns a fixed UTC offset string into an id for
 * the "timezone" parameter, with "other" at id 0 as in the other mappers. The class holds no state
 * and builds the map anew on every call.
 */
package com.lorrafen.analytics.ets.optimization.rules

/**
 * Param mapper for the "timezone" event parameter.
 */
class TimezoneMapper : BaseEventParamMapper("timezone", 5, 0) {

    /**
     * Mapping of "timezone" string values to their integer ids.
     */
    override fun getParamValuesMap(): Map<String, Int> {
        // Ids run from 0 to 31, the largest value that fits in 5 bits, matching the second
        // constructor argument. The order follows no offset sequence: "UTC+02:00" is 1 while
        // "UTC+00:00" is 12. Keys match only exactly, so a bare "UTC" or "UTC+2" finds no entry.
        // Half- and quarter-hour offsets such as "UTC+05:45" (23) have keys of their own.
        return mapOf(
            map(0, "other"),
            map(1, "UTC+02:00"),
            map(2, "UTC+01:00"),
            map(3, "UTC+05:30"),
            map(4, "UTC+03:00"),
            map(5, "UTC-05:00"),
            map(6, "UTC-03:00"),
            map(7, "UTC+09:00"),
            map(8, "UTC-04:00"),
            map(9, "UTC-06:00"),
            map(10, "UTC+07:00"),
            map(11, "UTC+08:00"),
            map(12, "UTC+00:00"),
            map(13, "UTC+05:00"),
            map(14, "UTC-07:00"),
            map(15, "UTC+04:00"),
            map(16, "UTC+06:00"),
            map(17, "UTC-08:00"),
            map(18, "UTC+10:00"),
            map(19, "UTC+11:00"),
            map(20, "UTC+13:00"),
            map(21, "UTC+12:00"),
            map(22, "UTC+04:30"),
            map(23, "UTC+05:45"),
            map(24, "UTC+03:30"),
            map(25, "UTC+06:30"),
            map(26, "UTC-10:00"),
            map(27, "UTC+10:30"),
            map(28, "UTC+09:30"),
            map(29, "UTC-01:00"),
            map(30, "UTC-02:30"),
            map(31, "UTC-03:30")
        )
    }
}

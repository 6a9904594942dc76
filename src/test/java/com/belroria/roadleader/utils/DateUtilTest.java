/*
 * DateUtil.generateTime is checked: 65,000 ms gives 01:05, and an hour or more adds an hours
 * field, so 3,605,000 ms gives 01:00:05.
 */
package com.belroria.roadleader.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateUtilTest {

    /** The players' progress and length texts. */
    @Test
    public void playedTimeIsWrittenAsMinutesAndSeconds() {
        assertEquals("01:05", DateUtil.generateTime(65_000));
        assertEquals("01:00:05", DateUtil.generateTime(3_605_000));
    }
}

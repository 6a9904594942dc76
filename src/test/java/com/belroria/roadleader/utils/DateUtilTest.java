package com.belroria.roadleader.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    @Test
    public void serverTimesRoundTrip() {
        long millis = DateUtil.getLong("2018-05-06 07:08:09");
        assertEquals("2018-05-06 07:08:09", DateUtil.getString(millis / 1000));
        assertEquals("2018-05-06 07:08:09", DateUtil.getStringByMills(millis));
        assertEquals("05月06日", DateUtil.getMonthAndDate(millis));
        assertEquals("05-06", DateUtil.getMonthAndDay(DateUtil.getLongFromYMD("2018-05-06")));
        assertEquals(6, DateUtil.getDay("2018-05-06 07:08:09"));
        assertEquals("5月 星期日", DateUtil.getMonthWeek("2018-05-06 07:08:09"));
        assertEquals(0, DateUtil.getLong("not a time"));
    }

    @Test
    public void durationsAreWrittenWithTheirUnits() {
        assertEquals("01:05", DateUtil.generateTime(65_000));
        assertEquals("01:00:05", DateUtil.generateTime(3_605_000));
        assertEquals("25分", DateUtil.formatDownLoadVideoTime(25 * 60));
        assertEquals("1小时5分", DateUtil.formatDownLoadVideoTime(65 * 60));
        assertEquals("1小时5分钟", DateUtil.getHM(65 * 60f));
        assertEquals("12分钟", DateUtil.getHM(12 * 60f));
        assertEquals("2天3小时", DateUtil.formatCarLocuStopTime((51 * 60 + 10) * 60_000L));
        assertEquals("3分钟", DateUtil.formatChatTime(200_000));
    }

    @Test
    public void cutTimeIsNegativeOncePassed() {
        assertEquals("12小时0分钟", DateUtil.getCutTime("2018-05-06 20:00:00", "2018-05-06 08:00:00"));
        assertTrue(DateUtil.getCutTime("2018-05-06 08:00:00", "2018-05-06 08:30:00").startsWith("-"));
    }

    @Test
    public void clockTimesMoveByMilliseconds() {
        assertEquals("10:15:00", DateUtil.getMineLast("10:30:00", 15 * 60 * 1000));
        assertEquals("10:45:00", DateUtil.getMineNext("10:30:00", 15 * 60 * 1000));
    }

    @Test
    public void highTimeMarksUpdatesAndRejectsBadText() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        assertEquals("更新于2018年05月06日 07:08", DateUtil.getHighTime(format, "2018-05-06 07:08:09", 0));
        try {
            DateUtil.getHighTime(format, "bad", 0);
            throw new AssertionError("expected ParseException");
        } catch (java.text.ParseException expected) {
        }
    }
}

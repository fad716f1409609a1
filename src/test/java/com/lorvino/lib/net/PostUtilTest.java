/*
 * Checks PostUtil's macro filling on one url that holds every macro. Each overload fills its own
 * set and puts -999 where it has no value. __CLICK_ID__ and __ACTION_ID__ stay as they are unless
 * given, and replaceBracket percent-encodes brackets and braces.
 */
package com.lorvino.lib.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PostUtilTest {

    private static final String URL = "t?c=__HHCLOSE__&d=__DOWN_X__,__DOWN_Y__&u=__UP_X__,__UP_Y__"
            + "&r=__REQ_WIDTH__,__REQ_HEIGHT__&s=__WIDTH__,__HEIGHT__&k=__CLICK_ID__&a=__ACTION_ID__";

    @Test
    public void fillersFillTheirMacrosAndLeaveTheRestUnknown() {
        // __HHCLOSE__ becomes 0 in every overload; the arguments 1 to 8 fill down, up, request
        // size and size in that order.
        assertEquals("t?c=0&d=1,2&u=3,4&r=5,6&s=7,8&k=__CLICK_ID__&a=__ACTION_ID__",
                PostUtil.replaceConst(URL, 1, 2, 3, 4, 5, 6, 7, 8));
        assertEquals("t?c=0&d=1,2&u=3,4&r=-999,-999&s=-999,-999&k=id&a=5",
                PostUtil.replaceConstWithClickid(URL, "id", 5, 1, 2, 3, 4));
        assertEquals("t?c=0&d=-999,-999&u=-999,-999&r=-999,-999&s=-999,-999&k=__CLICK_ID__&a=__ACTION_ID__",
                PostUtil.replaceConst(URL));
        assertEquals("l?a=%5B1%5D&b=%7Bx%7D", PostUtil.replaceBracket("l?a=[1]&b={x}"));
    }
}

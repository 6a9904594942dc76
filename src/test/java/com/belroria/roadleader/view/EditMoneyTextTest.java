/*
 * Text is typed into an EditMoneyText one key at a time and the text left is checked. Extra dots
 * and decimals past two are refused, and an amount stays parsable after its leading zero is
 * deleted.
 */
package com.belroria.roadleader.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditMoneyTextTest {

    private final EditMoneyText money = new EditMoneyText(RuntimeEnvironment.application);

    /**
     * Each key is inserted at the end, so the view's own edit handling runs once per key, as it
     * would with a keyboard.
     */
    private String type(String... keys) {
        for (String key : keys) {
            money.getText().insert(money.getText().length(), key);
        }
        return money.getText().toString();
    }

    @Test
    public void keepsAParsableAmountWithTwoDecimals() {
        // The second dot and the third decimal digit are refused, leaving 12.34.
        assertEquals("12.34", type("1", "2", ".", "3", "4", "5", ".", "6"));
        assertEquals(12.34f, Float.valueOf(money.getText().toString()), 0f);
    }

    @Test
    public void aDigitTypedAfterTheLeadingZeroIsDeletedKeepsTwoDecimals() {
        type("0", ".", "5");
        // Deleting the leading zero of "0.5" leaves ".5", and a following "3" is still accepted as
        // the second decimal.
        money.getText().delete(0, 1);
        assertEquals(".53", type("3"));
        assertEquals(0.53f, Float.valueOf(money.getText().toString()), 0f);
    }
}

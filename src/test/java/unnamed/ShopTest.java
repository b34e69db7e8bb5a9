package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 11: the palace shop buys, sells, identifies and teaches magic; too little money opens the
 * buy-gold prompt, which the billing stand-in leaves unpaid.
 */
public class ShopTest {
    @Test
    public void buySellIdentifyAndLearnMagic() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToMap();
        Phone.toShop();
        int[] money = (int[]) Phone.get("kingdomScores");
        assertEquals(0, money[0]);

        // Buying item 2 (30 in its text) with no money arms the buy-gold prompt; its dialog fails.
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertTrue((Boolean) Phone.get("betFlagTwo"));
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 108, 5000);
        Phone.waitFor("frameCounter", 2, 5000);
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 12, 5000);
        assertEquals(0, money[0]);
        assertEquals(0, Phone.getInt("actionCounts[2]"));
        assertTrue((Boolean) Phone.get("betFlagTwo"));
        assertTrue((Boolean) Phone.get("awaitingResult"));
        Phone.press(-7);
        assertFalse((Boolean) Phone.get("betFlagTwo"));
        Phone.press(-7);

        // Money is only won in battles away from the palace, so it is given here.
        money[0] = 1000;
        Phone.press(53);
        Phone.press(53);
        assertEquals(970, money[0]);
        assertEquals(1, Phone.getInt("actionCounts[2]"));
        assertEquals(2, Phone.getInt("effects[0]"));
        Phone.press(53);
        Phone.press(-7);

        // Selling refunds half the price and takes the item off.
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals(985, money[0]);
        assertEquals(0, Phone.getInt("actionCounts[2]"));
        assertEquals(-1, Phone.getInt("effects[0]"));
        Phone.press(53);
        Phone.press(-7);

        // Unidentified equipment comes from chests away from the palace; item 3 is put where
        // the chest payout puts it.
        ((short[]) Phone.get("keyMap"))[0] = 3;
        ((short[]) Phone.get("actionCounts"))[3]++;
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals(945, money[0]);
        assertEquals(-1, Phone.getInt("keyMap[0]"));
        assertEquals(3, Phone.getInt("effects[0]"));
        Phone.press(53);
        Phone.press(-7);

        // New magic comes into the bag with battle level-ups; spell 17 of the hero's class is put
        // there as finishBattle does. Its price is itemPrices[17] = 100.
        ((short[]) Phone.get("bagArray"))[0] = 17;
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals(845, money[0]);
        assertEquals(17, Phone.getInt("knownSpells[1]"));
        assertEquals(-1, Phone.getInt("bagArray[0]"));
    }
}

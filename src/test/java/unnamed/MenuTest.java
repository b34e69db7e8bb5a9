package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: the in-game menu opens the status screen, whose equipment tab equips an item, whose
 * item tab uses an experience book, and whose skills tab spends the attribute points it gives.
 */
public class MenuTest {
    @Test
    public void equipUseAnItemAndSpendAttributePoints() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToMap();
        Phone.toShop();
        // Money is only won in battles away from the palace, so it is given here to buy items 2
        // and 3 (2 fills the empty weapon slot) and the experience book 45.
        ((int[]) Phone.get("kingdomScores"))[0] = 1000;
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.press(-4, 3);
        Phone.press(-2, 7);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.press(-7);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 13, 5000);
        assertEquals(2, Phone.getInt("effects[0]"));

        // Menu, row 1: the status screen; tab 1 equips item 3 in place of item 2.
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 15, 5000);
        Phone.press(-4);
        Phone.press(53);
        Phone.press(-2);
        Phone.press(53);
        Phone.press(53);
        assertEquals(3, Phone.getInt("effects[0]"));
        Phone.press(-7);

        // Tab 4: reading the book raises the level, gives 4 points and the level's new magic.
        Phone.press(-4, 3);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals(0, Phone.getInt("actionCounts[45]"));
        assertEquals(4, Phone.getInt("skillPoints"));
        Phone.waitFor("comboCount2", 2, 2000);
        assertEquals(17, Phone.getInt("bagArray[0]"));

        // Tab 2: buying one point of earth costs 1 for this class; leaving commits it.
        int earth = Phone.getInt("baseStats[0]");
        Phone.press(-3, 2);
        Phone.press(53);
        Phone.press(-4);
        Phone.press(53);
        assertEquals(3, Phone.getInt("skillPoints"));
        assertEquals(earth + 1, Phone.getInt("altBaseStats[0]"));
        Phone.press(-7);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 20, 5000);
        assertEquals(earth + 1, Phone.getInt("baseStats[0]"));
        assertTrue(Phone.getInt("heroSkills[0]") >= earth + 1);
    }
}

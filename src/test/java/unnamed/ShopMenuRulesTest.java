package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules under the shop and status screens: shop prices, attribute point costs, and the stat
 * bonuses of equipment. Each test starts and ends on the palace map.
 */
public class ShopMenuRulesTest {
    @BeforeClass
    public static void toPalaceMap() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToMap();
    }

    @Test
    public void buyPriceIsTheItemTextPriceAndSellingPaysHalfOnlyForOwnedItems() throws Exception {
        Phone.toShop();
        // Consumables tab, item 45: "４$...$460" in item.txt.
        Phone.press(53);
        Phone.press(-4, 3);
        Phone.press(-2, 7);
        Phone.press(53);
        assertEquals(45, Phone.getInt("activeUnit"));
        assertEquals(460, Phone.getInt("costUnit"));
        Phone.press(-7);
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(53);
        Phone.press(-4, 3);
        Phone.press(-2, 7);
        Phone.press(53);
        assertEquals(230, Phone.getInt("costUnit"));
        // None owned: the sale is refused and the money stays.
        int money = Phone.getInt("kingdomScores[0]");
        Phone.press(53);
        assertEquals(true, Phone.get("attacking"));
        assertEquals(money, Phone.getInt("kingdomScores[0]"));
        Phone.press(53);
        Phone.press(-7);
        Phone.press(-1);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 13, 5000);
    }

    @Test
    public void attributePointsCostTheClassTableAndRefundOnlyAboveTheCommittedValue() throws Exception {
        // Attribute points come from level-ups in battle; 12 are given here.
        Phone.set("skillPoints", 12);
        int[] base = ((int[]) Phone.get("baseStats")).clone();
        short[] costs = ((short[][]) Phone.get("Config.skillPointCosts"))[Phone.getInt("heroClass")];
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 15, 5000);
        Phone.press(-4, 2);
        Phone.press(53);
        Phone.press(-4);
        int skillPoints = 12;
        for (int i = 0; i < 6; i++) {
            Phone.press(53);
            skillPoints -= costs[i];
            assertEquals(skillPoints, Phone.getInt("skillPoints"));
            assertEquals(base[i] + 1, Phone.getInt("altBaseStats[" + i + "]"));
            Phone.press(-2);
        }
        // Refund mode on the last row: one refund, then the committed value stops it.
        Phone.press(-3);
        Phone.press(53);
        Phone.press(53);
        assertEquals(skillPoints + costs[5], Phone.getInt("skillPoints"));
        assertEquals(base[5], Phone.getInt("altBaseStats[5]"));
        Phone.press(-7);
        Phone.press(-7);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 13, 5000);
    }

    @Test
    public void equipmentBonusesAddToTheStatsAndTheHpCap() throws Exception {
        int[] base = ((int[]) Phone.get("baseStats")).clone();
        final int[] stats = (int[]) Phone.get("heroSkills");
        Phone.call("Config", "setFormationSlot", 7, false);
        Phone.call("Config", "setFormationSlot", 32, false);
        Phone.waitFor("the bonuses", new Phone.Check() {
            public boolean ok() throws Exception {
                return stats[0] == ((int[]) Phone.get("baseStats"))[0] + 5;
            }
        }, 2000);
        for (int i = 0; i < 4; i++) {
            assertEquals(base[i] + 5, stats[i]);
        }
        assertEquals(base[4], stats[4]);
        assertEquals(base[5] + 10, stats[5]);
        // Item 8 in the same slot as 7 gives combat instead, which raises the HP cap by its rate.
        Phone.call("Config", "setFormationSlot", 8, false);
        Phone.waitFor("the combat bonus", new Phone.Check() {
            public boolean ok() throws Exception {
                return stats[4] == ((int[]) Phone.get("baseStats"))[4] + 10;
            }
        }, 2000);
        assertEquals(base[5], stats[5]);
        int rate = ((Number) java.lang.reflect.Array.get(Phone.get("Config.combatSkillFactors"), 1)).intValue();
        assertEquals(50 + stats[4] * rate, Phone.getInt("heroStats[4][2]"));
    }
}

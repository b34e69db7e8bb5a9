package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9 and 10: a match-three battle after a random encounter, played with the game's hints,
 * then the level-up that its experience brings. The level-up test goes on from the won battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass
    public static void toBattle() throws Exception {
        Phone.toMainMenu(-7);
        Phone.newGameToTown();
        Phone.townToArea4();
        Phone.walkToEncounter();
        Phone.answerEncounter(true);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 1, 5000);
        Phone.waitFor("dirty", false, 5000);
    }

    static int mana() throws Exception {
        return Phone.getInt("heroStats[0][0]") + Phone.getInt("heroStats[1][0]") + Phone.getInt("heroStats[2][0]")
                + Phone.getInt("heroStats[3][0]");
    }

    @Test
    public void a_matchesComputerTurnMagicAndWin() throws Exception {
        // Hinted rotations match: gems add magic, skulls hit the enemy. Between them the
        // computer takes its turns: its cursor walks to a cell and rotates there, or it casts a
        // skill.
        boolean scored = false;
        boolean computerActed = false;
        for (int moves = 0; !(scored && computerActed) && moves < 8 && Phone.awaitTurn(); moves++) {
            int mana = mana();
            int enemyHp = Phone.getInt("enemyStats[4][0]");
            Phone.hintedMove();
            while (!Phone.playerTurn() && !(Boolean) Phone.get("idle")) {
                // Magic left full by the opening battle takes no more, so the hero's match
                // animation counts as well.
                scored |= mana() > mana || Phone.getInt("enemyStats[4][0]") < enemyHp
                        || (Boolean) Phone.get("animating") && Phone.getInt("matchAnimFrame") >= 0;
                computerActed |= !(Boolean) Phone.get("animating")
                        && (Phone.getInt("rotateStep") != 0 || Phone.getInt("pendingCaster") == 2);
                Thread.sleep(20);
            }
        }
        assertTrue(scored);
        assertTrue(computerActed);

        // Magic: '#' opens the spell bar, fire casts the first spell, the damage spell 16.
        assertEquals(16, Phone.getInt("equippedSpells[0]"));
        while (Phone.awaitTurn() && !(Boolean) Phone.call("GameCanvas", "canCastSpell", true, (short) 16)) {
            Phone.hintedMove();
        }
        assertTrue(Phone.playerTurn());
        int green = Phone.getInt("heroStats[0][0]");
        int enemyHp = Phone.getInt("enemyStats[4][0]");
        Phone.press(35);
        if (!(Boolean) Phone.get("dirty3")) {
            // A tip came up first and took the key.
            Phone.awaitTurn();
            Phone.press(35);
        }
        assertTrue((Boolean) Phone.get("dirty3"));
        Phone.press(53);
        Phone.waitFor("the spell's damage", new Phone.Check() {
            public boolean ok() throws Exception {
                return !(Boolean) Phone.get("animating");
            }
        }, 20000);
        // The spell costs green magic and hits for 8 plus a third of the green left.
        assertTrue(Phone.getInt("heroStats[0][0]") < green);
        green = Phone.getInt("heroStats[0][0]");
        assertEquals(enemyHp - (8 + green / 3), Phone.getInt("enemyStats[4][0]"));

        // Win: the result panel pays money and experience on fire.
        Phone.playBattle();
        assertTrue((Boolean) Phone.get("idle"));
        assertFalse((Boolean) Phone.get("bossDefeated2"));
        int money = Phone.getInt("kingdomScores[0]") + Phone.getInt("goldGain");
        int exp = Phone.getInt("kingdomScores[1]") + Phone.getInt("expGain");
        assertTrue(Phone.getInt("goldGain") > 0 && Phone.getInt("expGain") > 0);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 13, 10000);
        assertEquals(money, Phone.getInt("kingdomScores[0]"));
        assertEquals(exp, Phone.getInt("kingdomScores[1]"));
    }

    @Test
    public void b_levelUpGivesPointsAndMagic() throws Exception {
        // The first battle's experience passes level 1's threshold: level 2, four attribute
        // points, and the class's next magic goes to the bag to be learnt in the shop.
        assertEquals(2, Phone.getInt("aiCount"));
        assertEquals(4, Phone.getInt("skillPoints"));
        assertTrue(Phone.getInt("bagArray[0]") != -1);
        // The save event then opens the status screen on the skills tab.
        Phone.fireUntil("fontHeight2", 15, 5);
        int earth = Phone.getInt("baseStats[0]");
        Phone.press(53);
        Phone.press(-4);
        Phone.press(53);
        assertEquals(4 - Phone.getInt("Config.skillPointCosts[0][0]"), Phone.getInt("skillPoints"));
        Phone.press(-7);
        Phone.press(-7);
        assertEquals(20, Phone.getInt("fontHeight2"));
        assertEquals(earth + 1, Phone.getInt("baseStats[0]"));
    }
}

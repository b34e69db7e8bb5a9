/*
 * Runs a turn-based battle on a full-screen canvas. Two static five-row tables hold the state:
 * baseCosts for one side and damageTableB for the other. runCase maps an action number to changes
 * in those tables and to follow-up calls such as endAction, queueEvent or playTurn. applyDamage is
 * the single write path into damageTableB, and it reshapes each change according to the effects
 * slots. Writes may push values past their limits, because updateBars clamps every value to
 * 0..maximum before drawing four stat bars with their numbers.
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    public static byte gameState = 0;
    public boolean inBattle;
    static boolean dataFlag = false;
    public static int[] flagsArray = new int[6];
    /**
     * applyDamage compares slots 1, 2 and 3 against fixed codes to choose damage modifiers.
     */
    public static short[] effects = new short[4];
    /**
     * While this is 16, canAfford refuses every check made against damageTableB.
     */
    static short bossStage = 0;
    /**
     * applyDamage sets barY, encounterCount and gaugeY whenever row 4 changes: encounterCount
     * becomes 2 for a loss and 1 for a gain, gaugeY takes the size of the change, and barY resets
     * to 8.
     */
    int barY;
    int encounterCount;
    int gaugeY;
    int caseIndex;
    /**
     * Compared only in canAfford, and only on the baseCosts side.
     */
    public static short comboCount2 = 1;
    /**
     * Cases 36 and 62 store their summed roll here after a byte cast.
     */
    public int frameCount;
    public int level;
    /**
     * bonusActive and defenseActive are adjusted as a pair by runCase. The on-hit triggers in
     * applyDamage fire only while bonusActive is 0, and they zero defenseActive.
     */
    public int bonusActive;
    public int defenseActive;
    /**
     * updateBars uses this as the full bar length in pixels.
     */
    public int cancelKeyCode;
    /**
     * Rows 0-3 are four stats and row 4 a fifth. Column 0 holds the current value and column 2 the
     * maximum that updateBars clamps to. Being static, the table is shared by every instance.
     */
    public static short[][] baseCosts = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};
    /**
     * Same layout for the other side. applyDamage writes here, and row 4 starts at 100 of a
     * maximum of 100.
     */
    public static short[][] damageTableB = {{99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {99, 99, 99}, {100, 1, 100}};
    /**
     * fillCells writes element [0] of each entry in cells and blocks.
     */
    public short[][][] cells;
    public short[][][] blocks;
    private final byte difficulty;
    static final byte iconIdA = 12;
    /**
     * Shared by fillCells and by the random stat picks in cases 39 and 65.
     */
    static Random random = new Random();
    /**
     * Static and used by every draw method. If it is unset, the outer catch in updateBars swallows
     * the resulting failure.
     */
    static Graphics graphics;

    /**
     * Adds delta to column 0 of damageTableB[idx] after effect rules adjust it. Every rule acts
     * only when idx is 4, so rows 0-3 always take delta unchanged.
     */
    public void applyDamage(int idx, int delta) {
        // Most rules need a hit of 3 or more, that is a delta of -3 or lower.
        if (idx == 4 && delta <= -3 && effects[2] == 17 && rollCount(6, false) > 0) {
            markLines(true, true, true);
        }
        // Effect 18 adds a RenderUtil.randomChance(50) gate and effect 19 has none. Both start a
        // bonus only when none is already active.
        if (idx == 4 && delta <= -5 && bonusActive == 0 && RenderUtil.randomChance(50) && effects[2] == 18) {
            bonusActive = 1;
            defenseActive = 0;
            queueEvent(1, 1);
        }
        if (idx == 4 && delta <= -5 && bonusActive == 0 && effects[2] == 19) {
            bonusActive = 1;
            defenseActive = 0;
            queueEvent(1, 1);
        }
        // Effect 20 doubles any loss while row 4 is under a quarter of its maximum, for example
        // below 25 of 100.
        if (damageTableB[4][0] < damageTableB[4][2] / 4 && idx == 4 && effects[2] == 20 && delta < 0) {
            delta *= 2;
        }
        // Only the first matching branch of this chain runs. So effects[1] == 13 is checked only
        // when effects[2] holds none of 21-25, and effect 26 only when effects[1] is not 13.
        if (effects[2] == 21) {
            if (idx == 4 && delta <= -3) {
                // Division truncates toward zero. A delta of -9 becomes -9 - (-3) = -6, while -4
                // becomes -4 - (-1) = -3, so the hit shrinks by about a third.
                delta -= delta / 3;
            }
        } else if (effects[2] == 22) {
            if (idx == 4 && delta <= -3) {
                // Makes the hit larger by the current value of baseCosts row 2.
                delta -= baseCosts[2][0];
            }
        } else if (effects[2] == 23) {
            // The chance scales with baseCosts row 1; a value of 20 passes 40 to randomChance.
            if (idx == 4 && delta <= -3 && RenderUtil.randomChance(baseCosts[1][0] * 2) && bonusActive == 0) {
                ++bonusActive;
                defenseActive = 0;
                queueAction(2, 1);
            }
        } else if (effects[2] == 24) {
            if (idx == 4 && delta <= -3) {
                // Every qualifying hit raises the four baseCosts stats by 5 each. Nothing caps
                // them here; updateBars clamps them later.
                baseCosts[0][0] += 5;
                baseCosts[1][0] += 5;
                baseCosts[2][0] += 5;
                baseCosts[3][0] += 5;
            }
        } else if (effects[2] == 25) {
            if (idx == 4 && delta <= -3) {
                // Adds 5 to the hit for each point of flagValue(1).
                delta -= flagValue(1) * 5;
            }
        } else if (effects[1] == 13) {
            if (idx == 4 && delta < 0) {
                // Passes half the loss, rounded toward zero, to addHealing for row 4; for example,
                // -7 passes 3.
                addHealing(4, Math.abs(delta / 2));
            }
        } else if (effects[2] == 26) {
            if (idx == 4 && delta <= -3) {
                baseCosts[0][0] += 5;
                baseCosts[1][0] += 5;
                baseCosts[2][0] += 5;
                baseCosts[3][0] += 5;
                // Effect 26 also drains rows 0-3 of damageTableB by 5. Those rows may go negative
                // until updateBars clamps them.
                damageTableB[0][0] -= 5;
                damageTableB[1][0] -= 5;
                damageTableB[2][0] -= 5;
                damageTableB[3][0] -= 5;
            }
        }
        // This second chain runs after the first, so its multipliers compound with earlier
        // changes. With effects 21 and 35 both active, -9 becomes -6 and then -12.
        if (effects[3] == 35) {
            if (idx == 4 && delta < 0) {
                delta *= 2;
            }
        } else if (effects[1] == 15) {
            if (idx == 4 && delta < 0) {
                delta *= 4;
            }
        } else if (effects[3] == 37) {
            if (idx == 4 && delta < 0) {
                // Subtracting a negative delta raises each of the four baseCosts stats by the size
                // of the hit.
                baseCosts[0][0] -= delta;
                baseCosts[1][0] -= delta;
                baseCosts[2][0] -= delta;
                baseCosts[3][0] -= delta;
            }
        }
        // Stored without clamping; updateBars brings the value back into 0..maximum.
        damageTableB[idx][0] += delta;
        if (idx == 4) {
            // A delta of zero takes the gain branch.
            if (delta < 0) {
                encounterCount = 2;
            } else {
                encounterCount = 1;
            }
            gaugeY = Math.abs(delta);
            barY = 0 + 8;
        }
    }

    // Randomly turns up to 'count' cells and blocks into 'value', sweeping the grids until enough have changed.
    public void fillCells(int count, int value) {
        // Callers need at least 'count' cells or blocks not already holding 'value', because the
        // while loop stops only once that many have changed.
        int changed = 0;
        int chance = 39;
        while (changed < count) {
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[row].length; col++) {
                    if (changed >= count) {
                        return;
                    }
                    // nextInt may be negative, but a zero remainder still occurs only for
                    // multiples of 39, so each eligible cell flips with odds of about 1 in 39 per
                    // sweep.
                    if (cells[row][col][0] != value && random.nextInt() % chance == 0) {
                        cells[row][col][0] = (short) value;
                        changed++;
                    }
                }
            }
            // Each pass sweeps blocks after cells, so cells get the first chance at every pass.
            for (int row = 0; row < blocks.length; row++) {
                for (int col = 0; col < blocks[row].length; col++) {
                    if (changed >= count) {
                        return;
                    }
                    if (blocks[row][col][0] != value && random.nextInt() % chance == 0) {
                        blocks[row][col][0] = (short) value;
                        changed++;
                    }
                }
            }
        }
    }

    /**
     * With bool set, checks comboCount2 against column 0 and baseCosts rows 0, 1, 2, 3 against
     * columns 1, 4, 3, 2 of terrainCostTable row 'who'. Otherwise it checks damageTableB rows
     * against the same columns, with no comboCount2 test. All conditions must hold.
     */
    public static boolean canAfford(boolean bool, short who) {
        if (bossStage == 16 && !bool) {
            return false;
        }
        if (bool) {
            if (comboCount2 >= terrainCostTable[who][0]
                    && baseCosts[0][0] >= terrainCostTable[who][1]
                    && baseCosts[1][0] >= terrainCostTable[who][4]
                    && baseCosts[2][0] >= terrainCostTable[who][3]
                    && baseCosts[3][0] >= terrainCostTable[who][2]) {
                return true;
            }
        } else {
            if (damageTableB[0][0] >= terrainCostTable[who][1]
                    && damageTableB[1][0] >= terrainCostTable[who][4]
                    && damageTableB[2][0] >= terrainCostTable[who][3]
                    && damageTableB[3][0] >= terrainCostTable[who][2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each case changes the tables and then picks a follow-up call. Cases up to 51 mostly hit
     * damageTableB row 4 through applyDamage. Cases from 52 mostly pass negative amounts to
     * addHealing and call playTurn(false). Indices outside 0-82 match no case and do nothing.
     */
    public void runCase(int caseIndex) {
        switch (caseIndex) {
            case 0:
                fillCells(3, 5);
                // selectMatch runs only when markLines reports false.
                if (!markLines(false, true, false)) {
                    selectMatch();
                }
                queueEvent(1, 1);
                break;
            case 1:
                addHealing(4, rollCount(0, true));
                refreshState();
                break;
            case 2:
                rollCount(0, true);
                markLines(false, false, true);
                queueAction(2, 1);
                break;
            case 3:
                // A roll of 4 asks applyDamage for -8, which its effect rules may still change.
                applyDamage(4, -rollCount(2, true) * 2);
                refreshState();
                break;
            case 4:
                applyDamage(4, -(flagValue(5) + flagValue(6)) * 5);
                endAction();
                break;
            case 5:
                // Raises all four baseCosts stats by 12; the clamp in updateBars caps them at
                // their maximum.
                baseCosts[3][0] += 12;
                baseCosts[0][0] += 12;
                baseCosts[1][0] += 12;
                baseCosts[2][0] += 12;
                endAction();
                break;
            case 6: {
                int intellectRoll = rollCount(5, true);
                int disciplineRoll = rollCount(6, false);
                markLines(intellectRoll + disciplineRoll > 0, true, true);
                // The two rolls are summed. A sum of 7 gives 7 / 3 = 2, which raises bonusActive
                // by 1 and queues action 2 twice. A sum under 3 instead shifts one point from
                // bonusActive to defenseActive.
                if ((intellectRoll + disciplineRoll) / 3 > 0) {
                    bonusActive += ((intellectRoll + disciplineRoll) / 3) - 1;
                    defenseActive = 0;
                    queueAction(2, (intellectRoll + disciplineRoll) / 3);
                    break;
                }
                bonusActive--;
                defenseActive++;
                break;
            }
            case 7:
                gainCount(3, 6);
                if (!markLines(false, false, true)) {
                    selectMatch();
                }
                queueEvent(1, 1);
                break;
            case 8:
                // With baseCosts[3][0] at 40, the hit asks for -(10 + 20) = -30.
                applyDamage(4, -(10 + baseCosts[3][0] / 2));
                endAction();
                break;
            case 9:
                baseCosts[3][0] += 6;
                queueEvent(1, 1);
                break;
            case 10:
                // Rows 0-3 bypass the effect rules in applyDamage, so these are plain -5 changes.
                applyDamage(0, -5);
                applyDamage(1, -5);
                applyDamage(2, -5);
                applyDamage(3, -5);
                endAction();
                break;
            case 11:
                applyDamage(3, -8);
                addHealing(3, 8);
                endAction();
                break;
            case 12:
                gainCount(0, 5);
                gainCount(1, 3);
                finishTurn();
                break;
            case 13:
                addHealing(3, rollCount(3, true) * 2);
                endAction();
                break;
            case 14: {
                // Read before gainCount(1, 2) runs, so the damage uses the earlier value.
                int defenseRoll = flagValue(1);
                gainCount(1, 2);
                applyDamage(4, -defenseRoll * 9);
                finishTurn();
                break;
            }
            case 15:
                applyDamage(4, -200);
                endAction();
                break;
            case 16:
                applyDamage(4, -(8 + baseCosts[0][0] / 3));
                endAction();
                break;
            case 17:
                addHealing(4, 15 + baseCosts[1][0] / 2);
                endAction();
                break;
            case 18: {
                int intellectRoll = flagValue(0);
                // A value of 13 gives 13 / 6 = 2, which adds 2 to bonusActive and queues action 2
                // three times.
                bonusActive += intellectRoll / 6;
                queueAction(2, (intellectRoll / 6) + 1);
                break;
            }
            case 19:
                applyDamage(4, -30);
                endAction();
                break;
            case 20:
                gainCount(1, 2);
                finishTurn();
                break;
            case 21:
                // With baseCosts[2][0] at 23, this fills 5 + 4 = 9 cells.
                fillCells(5 + baseCosts[2][0] / 5, 2);
                finishTurn();
                break;
            case 22:
                applyDamage(4, -rollCount(0, true) * 5);
                refreshState();
                break;
            case 23:
                applyDamage(4, -60);
                addHealing(4, 60);
                refreshState();
                break;
            case 24: {
                int intellectRoll = rollCount(2, true);
                markLines(false, false, true);
                // A roll of 13 gives 13 / 6 = 2, which raises bonusActive by 1 and queues action 2
                // twice. A roll under 6 shifts one point toward defenseActive.
                if (intellectRoll / 6 > 0) {
                    bonusActive += (intellectRoll / 6) - 1;
                    defenseActive = 0;
                    queueAction(2, intellectRoll / 6);
                    break;
                }
                bonusActive--;
                defenseActive++;
                break;
            }
            case 25: {
                int defenseRoll = flagValue(3);
                gainCount(1, 3);
                addHealing(1, defenseRoll);
                finishTurn();
                break;
            }
            case 26:
                queueAction(2, 1);
                // The action is queued before the damage is applied, the reverse of most cases.
                applyDamage(4, -(baseCosts[1][0] / 4));
                break;
            case 27:
                fillCells(4, 4);
                queueEvent(1, 1);
                // Unlike case 0, the event is queued before markLines runs, and selectMatch runs
                // only when markLines fails.
                if (markLines(false, true, false)) {
                    break;
                }
                selectMatch();
                break;
            case 28: {
                int healingRoll = flagValue(0);
                addHealing(0, healingRoll);
                addHealing(3, healingRoll);
                endAction();
                break;
            }
            case 29:
                applyDamage(4, -rollCount(3, true));
                refreshState();
                break;
            case 30:
                gainCount(5, 0);
                gainCount(6, 0);
                finishTurn();
                break;
            case 31:
                applyDamage(4, -5);
                queueEvent(1, 1);
                break;
            case 32:
                applyDamage(4, -5);
                endAction();
                break;
            case 33:
                applyDamage(4, -(5 + baseCosts[3][0] / 10));
                addHealing(4, 5);
                endAction();
                break;
            case 34:
                applyDamage(4, -3);
                queueAction(2, 1);
                break;
            case 35:
                addHealing(4, 4);
                queueEvent(1, 1);
                break;
            case 36: {
                // Both rolls are summed, and markLines gets true as its first flag only for a
                // positive sum.
                int vitalityRoll = rollCount(5, true) + rollCount(6, false);
                markLines(vitalityRoll > 0, true, true);
                // The byte cast wraps sums above 127; for example, 130 is stored as -126.
                frameCount = (byte) vitalityRoll;
                bonusActive--;
                defenseActive++;
                break;
            }
            case 37:
                bonusActive += 2;
                queueAction(2, 2);
                break;
            case 38:
                addHealing(4, rollCount(2, true));
                refreshState();
                break;
            case 39: {
                // Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 4,
                // so the index always lands in 0..3.
                int rand = Math.abs(random.nextInt()) % 4;
                applyDamage(4, -baseCosts[rand][0]);
                // Spends the chosen stat: the damage equals its value, and the stat then drops to
                // 0.
                baseCosts[rand][0] = 0;
                endAction();
                break;
            }
            case 40: {
                int vitalityRoll = rollCount(2, true);
                markLines(false, false, true);
                // A roll of 17 gives 17 / 8 = 2, which queues action 2 four times and adds 3 to
                // bonusActive.
                queueAction(2, 2 + vitalityRoll / 8);
                bonusActive += (byte) (1 + vitalityRoll / 8);
                break;
            }
            case 41:
                applyDamage(4, -10);
                queueEvent(1, 1);
                break;
            case 42:
                // Cases 42-45 each spend one fixed baseCosts stat in the same way as case 39.
                applyDamage(4, -baseCosts[2][0]);
                baseCosts[2][0] = 0;
                endAction();
                break;
            case 43:
                applyDamage(4, -baseCosts[0][0]);
                baseCosts[0][0] = 0;
                endAction();
                break;
            case 44:
                applyDamage(4, -baseCosts[1][0]);
                baseCosts[1][0] = 0;
                endAction();
                break;
            case 45:
                applyDamage(4, -baseCosts[3][0]);
                baseCosts[3][0] = 0;
                endAction();
                break;
            case 46:
                addHealing(0, 5);
                queueEvent(1, 1);
                break;
            case 47:
                addHealing(3, 5);
                queueEvent(1, 1);
                break;
            case 48:
                addHealing(2, 5);
                queueEvent(1, 1);
                break;
            case 49:
                addHealing(1, 5);
                queueEvent(1, 1);
                break;
            case 50: {
                int vitalityRoll = rollCount(2, true);
                markLines(false, false, true);
                // Mirror of case 24 with the roles of defenseActive and bonusActive swapped. A
                // roll of 12 adds 1 to defenseActive, clears bonusActive and queues event 2 twice.
                if (vitalityRoll / 6 > 0) {
                    defenseActive += (vitalityRoll / 6) - 1;
                    bonusActive = 0;
                    queueEvent(2, vitalityRoll / 6);
                    break;
                }
                bonusActive++;
                defenseActive--;
                break;
            }
            case 51: {
                int defenseRoll = flagValue(3);
                gainCount(1, 3);
                // A positive value on row 1 raises that stat, since effect rules skip rows 0-3.
                applyDamage(1, defenseRoll);
                finishTurn();
                break;
            }
            case 52:
                queueEvent(2, 1);
                // Takes a quarter of damageTableB row 1, rounded down, as a negative amount; for
                // example, 30 gives -7.
                addHealing(4, -(damageTableB[1][0] / 4));
                playTurn(false);
                break;
            case 53:
                fillCells(4, 4);
                queueAction(1, 1);
                if (markLines(false, true, false)) {
                    break;
                }
                playTurn(false);
                break;
            case 54: {
                int healingRoll = flagValue(0);
                applyDamage(0, healingRoll);
                applyDamage(3, healingRoll);
                endAction();
                break;
            }
            case 55:
                addHealing(4, -rollCount(3, true));
                refreshState();
                break;
            case 56:
                gainCount(5, 0);
                gainCount(6, 0);
                finishTurn();
                break;
            case 57:
                addHealing(4, -5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 58:
                addHealing(4, -5);
                endAction();
                break;
            case 59:
                addHealing(4, -(5 + damageTableB[3][0] / 10));
                applyDamage(4, 5);
                endAction();
                break;
            case 60:
                addHealing(4, -3);
                queueEvent(2, 1);
                playTurn(false);
                break;
            case 61:
                applyDamage(4, 4);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 62: {
                int vitalityRoll = rollCount(5, true) + rollCount(6, false);
                markLines(vitalityRoll > 0, true, true);
                frameCount = (byte) vitalityRoll;
                bonusActive++;
                defenseActive--;
                break;
            }
            case 63:
                bonusActive -= 2;
                queueEvent(2, 2);
                playTurn(false);
                break;
            case 64:
                applyDamage(4, rollCount(2, true));
                refreshState();
                break;
            case 65: {
                // Same index rule as case 39, applied to damageTableB through addHealing.
                int rand = Math.abs(random.nextInt()) % 4;
                addHealing(4, -damageTableB[rand][0]);
                damageTableB[rand][0] = 0;
                endAction();
                break;
            }
            case 66: {
                // Same pattern as case 40, but it rolls with 12 and queues events instead of
                // actions. A roll of 16 queues 4 and adds 3 to defenseActive.
                int vitalityRoll = rollCount(12, true);
                markLines(false, false, true);
                queueEvent(2, 2 + vitalityRoll / 8);
                defenseActive += (byte) (1 + vitalityRoll / 8);
                break;
            }
            case 67:
                addHealing(4, -10);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 68:
                // Cases 68-71 spend one fixed damageTableB stat and then zero it.
                addHealing(4, -damageTableB[2][0]);
                damageTableB[2][0] = 0;
                endAction();
                break;
            case 69:
                addHealing(4, -damageTableB[0][0]);
                damageTableB[0][0] = 0;
                endAction();
                break;
            case 70:
                addHealing(4, -damageTableB[1][0]);
                damageTableB[1][0] = 0;
                endAction();
                break;
            case 71:
                addHealing(4, -damageTableB[3][0]);
                damageTableB[3][0] = 0;
                endAction();
                break;
            case 72:
                applyDamage(0, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 73:
                applyDamage(3, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 74:
                applyDamage(2, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 75:
                applyDamage(1, 5);
                queueAction(1, 1);
                playTurn(false);
                break;
            case 76:
                addHealing(0, -5);
                addHealing(1, -5);
                addHealing(2, -5);
                addHealing(3, -5);
                endAction();
                break;
            case 77:
                fillCells(3, 5);
                // playTurn(false) runs only when markLines reports false, and the action is queued
                // either way.
                if (!markLines(false, true, false)) {
                    playTurn(false);
                }
                queueAction(1, 1);
                break;
            case 78: {
                int defenseRoll = flagValue(1);
                gainCount(1, 2);
                addHealing(4, -defenseRoll);
                finishTurn();
                break;
            }
            case 79:
                applyDamage(3, 8);
                addHealing(3, -8);
                endAction();
                break;
            case 80:
                gainCount(0, 5);
                gainCount(1, 3);
                finishTurn();
                break;
            case 81:
                rollCount(0, true);
                queueEvent(2, 1);
                markLines(false, false, true);
                break;
            case 82:
                gainCount(3, 5);
                markLines(false, false, true);
                queueAction(1, 1);
                break;
        }
    }

    // Draws a value below 100 as one or two digits at (x, y).
    public void drawNumber(int value, int x, int y) {
        if (value < 10) {
            // A single digit is drawn 2 pixels right so that it sits centred in the two-digit
            // slot. Its first position argument moves 5 pixels left per digit value; for 7 it is x
            // - 53.
            drawDigit(graphics, 0 + 99, x - 18 - value * 5 + 2, y - 30, 20, x + 2, y, 5, 7);
        } else if (value < 100) {
            // For 37, the tens digit uses x - 33 at slot x and the units digit uses x - 48 at slot
            // x + 5. Values of 100 or more draw nothing.
            drawDigit(graphics, 0 + 99, x - 18 - (value / 10) * 5, y - 30, 20, x, y, 5, 7);
            drawDigit(graphics, 0 + 99, x - 18 - (value % 10) * 5 + 5, y - 30, 20, x + 5, y, 5, 7);
        }
    }

    /**
     * Same digit layout as drawNumber, moved right: two digits land at x + 104 and x + 109, a
     * single digit at x + 108.
     */
    public void drawNumberShifted(int value, int x, int y) {
        if (value < 10) {
            drawDigit(graphics, 0 + 99, x - 18 - value * 5 + 2 + 106, y - 30, 20, x + 2 + 106, y, 5, 7);
        } else if (value < 100) {
            drawDigit(graphics, 0 + 99, x - 18 - (value / 10) * 5 + 104, y - 30, 20, x + 104, y, 5, 7);
            drawDigit(graphics, 0 + 99, x - 18 - (value % 10) * 5 + 5 + 104, y - 30, 20, x + 5 + 104, y, 5, 7);
        }
    }

    /**
     * Fills seven one-row strips from y - 1 to y + 5, with the top and bottom strips one pixel
     * shorter on the right. fillRect draws nothing for widths of zero or less, so a width of 3 or
     * less shows little or nothing.
     */
    public void fillBarSegment(int x, int y, int width, int height) {
        graphics.fillRect(x + 1, y - 1, width - 4, height);
        graphics.fillRect(x + 1, y, width - 3, height);
        graphics.fillRect(x + 1, y + 1, width - 3, height);
        graphics.fillRect(x + 1, y + 2, width - 3, height);
        graphics.fillRect(x + 1, y + 3, width - 3, height);
        graphics.fillRect(x + 1, y + 4, width - 3, height);
        graphics.fillRect(x + 1, y + 5, width - 4, height);
    }

    /**
     * Shortens width by one, then insets the top and bottom strips by a pixel at both ends; for
     * width 10, the middle rows span 8 pixels and the edges 6.
     */
    public void drawBarEnd(int x, int y, int width, int height) {
        width--;
        graphics.fillRect(x + 2, y - 1, width - 3, height);
        graphics.fillRect(x + 1, y, width - 2, height);
        graphics.fillRect(x + 1, y + 1, width - 2, height);
        graphics.fillRect(x + 1, y + 2, width - 2, height);
        graphics.fillRect(x + 1, y + 3, width - 2, height);
        graphics.fillRect(x + 1, y + 4, width - 2, height);
        graphics.fillRect(x + 2, y + 5, width - 3, height);
    }

    /**
     * Draws only while baseCosts[4][0] is nonzero: three yellow strips over three red strips, from
     * y - 1 to y + 4.
     */
    public void drawSpecialBar(int x, int y, int width, int height) {
        if (baseCosts[4][0] != 0) {
            graphics.setColor(0xffff00);
            graphics.fillRect(x + 1, y - 1, width - 1, height);
            graphics.fillRect(x + 1, y, width - 0, height);
            graphics.fillRect(x + 1, y + 1, width - 0, height);
            graphics.setColor(0xff0000);
            graphics.fillRect(x + 1, y + 2, width - 0, height);
            graphics.fillRect(x + 1, y + 3, width - 0, height);
            graphics.fillRect(x + 1, y + 4, width - 1, height);
        }
    }

    /**
     * Mirror of drawSpecialBar keyed on damageTableB[4][0]. Its middle strips start one pixel left
     * of x instead of one right.
     */
    public void drawDamageBar(int x, int y, int width, int height) {
        if (damageTableB[4][0] != 0) {
            graphics.setColor(0xffff00);
            graphics.fillRect(x, y - 1, width - 1, height);
            graphics.fillRect(x - 1, y, width - 0, height);
            graphics.fillRect(x - 1, y + 1, width - 0, height);
            graphics.setColor(0xff0000);
            graphics.fillRect(x - 1, y + 2, width - 0, height);
            graphics.fillRect(x - 1, y + 3, width - 0, height);
            graphics.fillRect(x, y + 4, width - 1, height);
        }
    }

    public void updateBars() {
        // Clamp every stat between 0 and its maximum.
        for (int i = 0; i < baseCosts.length; ++i) {
            if (baseCosts[i][0] > baseCosts[i][2]) {
                baseCosts[i][0] = baseCosts[i][2];
            } else if (baseCosts[i][0] < 0){
                baseCosts[i][0] = 0;
            }
            // Both tables have five rows, so the bound taken from baseCosts also covers
            // damageTableB, row 4 included.
            if (damageTableB[i][0] > damageTableB[i][2]) {
                damageTableB[i][0] = damageTableB[i][2];
            } else if (damageTableB[i][0] < 0) {
                damageTableB[i][0] = 0;
            }
        }

        // Each filled bar has its own catch, so a failure in one leaves the others drawn; this
        // outer catch covers the background strips and numbers.
        try {
            graphics.setColor(0x015309);
            // The dark strip spans the full cancelKeyCode length, and the bright strip drawn over
            // it is scaled to current / maximum.
            fillBarSegment(15, 272, cancelKeyCode, 1);
            try {
                graphics.setColor(0x19ee08);
                // With 50 of 99 and cancelKeyCode 80, the bright strip is 50 * 80 / 99 = 40
                // pixels. A maximum of 0 gives an empty bar instead of a division by zero.
                fillBarSegment(15, 272, baseCosts[0][2] == 0 ? 0 : baseCosts[0][0] * cancelKeyCode / baseCosts[0][2], 1);
            } catch (Exception e) {
            }
            // Bars run 11 pixels apart in stat order 0, 3, 2, 1 from the top.
            graphics.setColor(0x81001b);
            fillBarSegment(15, 272 + 11, cancelKeyCode, 1);
            try {
                graphics.setColor(0xed2f2c);
                fillBarSegment(15, 272 + 11, baseCosts[3][2] == 0 ? 0 : baseCosts[3][0] * cancelKeyCode / baseCosts[3][2], 1);
            } catch (Exception e) {
            }
            graphics.setColor(0x755600);
            fillBarSegment(15, 272 + 22, cancelKeyCode, 1);
            try {
                graphics.setColor(0xffff00);
                fillBarSegment(15, 272 + 22, baseCosts[2][2] == 0 ? 0 : baseCosts[2][0] * cancelKeyCode / baseCosts[2][2], 1);
            } catch (Exception e) {
            }
            graphics.setColor(0x005362);
            fillBarSegment(15, 272 + 33, cancelKeyCode, 1);
            try {
                graphics.setColor(0x5ce9f5);
                fillBarSegment(15, 272 + 33, baseCosts[1][2] == 0 ? 0 : baseCosts[1][0] * cancelKeyCode / baseCosts[1][2], 1);
            } catch (Exception e) {
            }
            // Each number sits one pixel above its bar at x 52. The clamp to the starting maximum
            // of 99 keeps values inside the two digits drawNumber can show.
            drawNumber(baseCosts[0][0], 52, 272 - 1);
            drawNumber(baseCosts[3][0], 52, 272 + 11 - 1);
            drawNumber(baseCosts[2][0], 52, 272 + 22 - 1);
            drawNumber(baseCosts[1][0], 52, 272 + 33 - 1);
        } catch (Exception e) {
        }
    }

}

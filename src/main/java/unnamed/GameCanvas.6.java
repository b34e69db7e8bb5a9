/*
 * Keeps shared static game state (bag, stat arrays, score table, cost table) and two routines that
 * read it. reserveSlot turns a score into a level index using SceneController.levelTable, then
 * scans a difficulty-chosen block of expTable rows; rows unlocked at that level and not yet
 * flagged are reported, and can be placed into free bag slots. updateStats recomputes the level
 * and points-to-next from kingdomScores[1], rebuilds effect bonuses, writes final stats into
 * enemyHp, and resizes the cap held in baseCosts[4].
 */
package unnamed;
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {

  byte mode2;
  static int fontHeight2 = 6;

  public static short[] effects = new short[4];
  public static int enemyHp[] = new int[6];
  public static int bonuses[] = new int[6];

  private final byte difficulty;
  public static int difficulty2 = 1;
  public static int kingdomScores[] = {0, 0, 0};
  public static int[][] attackBonus = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0, 0}, {0, 0}};
  public static short comboCount2 = 1;
  public static boolean exitRequested2 = false;
  static short bossStage = 0;

  static boolean hudVisible = false;
  static int activeActor = 0;

  public static short[] bagArray = new short[50];
  public static int baseStats[] = new int[6];
  public static int altBaseStats[] = new int[6];

  static boolean active = false;

  public static short[][] baseCosts = {{0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {0, 99, 99}, {99, 7, 100}};

  public int level;
  public static int drawCount = 0;
  public static int cursorRowX = 0;

  /**
   * Returns 0 if any unflagged row in range unlocks at or below the reached level, else -1. With
   * boole true, each such row's item goes into the first bag slot holding -1 and the row is
   * flagged. If the bag has no free slot, the row stays unflagged but 0 is still returned.
   */
  public static int reserveSlot(int intl, boolean boole) {

    // Level defaults to 1 when intl is below no threshold; with thresholds {0,10,30} and intl 15
    // it becomes 2.
    short bite = 1;
    int bite2 = 0;

    for (int nbit2 = 0; nbit2 < SceneController.levelTable.length; ++nbit2) {

      if (intl < (int) SceneController.levelTable[nbit2][1]) {

        bite = (short) nbit2;

        break;
      }
    }

    // index ranges into expTable, selected by difficulty2
    int[] prendiendo = {
        16, 23
    };
    int rendiendo[] =
    {
      0, 7
    };
    int[] prendo = {
        8, 15
    };
    int[][] prendiendop = {
        prendiendo, rendiendo, prendo
    };


    // difficulty2 must be 0 to 2: 0 scans rows 16–23, 1 rows 0–7, 2 rows 8–15.
    for (int taymerak34 = prendiendop[difficulty2][0];
        taymerak34 <= prendiendop[difficulty2][1];
        ++taymerak34) {

      if (bite >= (short) expTable[taymerak34][0]
          && (int) expTable[taymerak34][2] == 0) {

        if (boole) //item reserve yapacak
        {

          for (int bgz = 0; bgz < bagArray.length; bgz++) {

            if (bagArray[bgz]
                == (short) -1)

            {

              bagArray[bgz] =
                      (short) expTable[taymerak34][1];
              expTable[taymerak34][2] = 1;

              break;
            }
          }
        }

        bite2 = 1;
      }
    }

    if (bite2 != 0) {
      return 0;
    } else {
      return -1;
    }
  }

  public void updateStats() {

    // On boss stage 16 of stage 0, the current value is refilled to its cap.
    if (bossStage == (short) 16 && SceneController.stage == 0) {
      baseCosts[4][0] = baseCosts[4][2];
    }

    if (exitRequested2) {
      GameCanvas.active = false;
    }


    // If no threshold exceeds the score, comboCount2 keeps its previous value.
    for (int g = 0; g < SceneController.levelTable.length; g++) {

      if (kingdomScores[1] <
          (int) SceneController.levelTable[g][1]) {

        comboCount2 = (short) g;

        break;
      }
    }

    // Threshold 30 with score 18 leaves 12.
    kingdomScores[2] =
            (int) SceneController.levelTable[comboCount2][1] -
                    kingdomScores[1];

    activeActor = hudVisible ? 16 : 15;

    // Cleared every call so effect bonuses never pile up across calls.
    for (int bi = 0; bi < enemyHp.length; bi++) {
      enemyHp[bi] = 0;
      bonuses[bi] = 0;
    }

    if (effects[0] == (short) 7) {
      bonuses[5] += 10;
    }

    else if (effects[0] == (short) 8) {
      bonuses[4] += 10;
    }

    if (effects[3] == (short) 32) {
      bonuses[0] += 5;
      bonuses[1] += 5;
      bonuses[2] += 5;
      bonuses[3] += 5;
    }

    else if (effects[3] == (short) 36) {
      bonuses[5] += 6;
      bonuses[4] += 6;
    }

    // A fontHeight2 of 15 selects altBaseStats as the base.
    if (GameCanvas.fontHeight2 != 15) {
      for (int bi2 = 0; bi2 < enemyHp.length; bi2++) {
        enemyHp[bi2] = bonuses[bi2] + baseStats[bi2];
      }
    } else {
      for (int bi3 = 0; bi3 < enemyHp.length; bi3++) {
        enemyHp[bi3] = bonuses[bi3] + altBaseStats[bi3];
      }
    }

    if (drawCount < 0 || drawCount > 37) {
      drawCount = -1;
    }

    if (cursorRowX < 0 || cursorRowX > 82) {
      cursorRowX = -1;
    }

    // With enemyHp[4] 20 and a factor of 2, the cap becomes 50 + 40 = 90.
    attackBonus[4][1] = (short) (enemyHp[4] * Borders.statFactors[1]);
    baseCosts[4][1] = baseCosts[4][2] = (short) (50 + attackBonus[4][1]);

    // Keeps the current value within the newly computed cap.
    if (baseCosts[4][0] >= baseCosts[4][2]) {
      baseCosts[4][0] = baseCosts[4][2];
    }
  }
}

/*
 * Draws the hero status menu and the enemy information screen, and keeps the small tables that
 * feed both. drawMainMenu and drawEnemyInfo draw the frame, portrait or sprite, tab strip, health
 * bar and numbers. Each then hands off to drawListTab or drawTabContent, which draw one page of
 * the chosen tab's list and a detail panel for the focused row. Nearly all state comes from
 * GameCanvas statics such as attackState (the row on the page), hitState (the scroll offset) and
 * openTab (-1 when no row is focused). The digit, bar, table and arrow helpers are shared across
 * all of these.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Config {
    /**
     * Set by drawEnemyInfo to the sprite for the current charID and kept after the call; it is not
     * reset when charID 33 takes the static-image path.
     */
    static SpriteAnimator enemySprite;
    /**
     * Indexed by charID - 17 in drawEnemyInfo, so with 17 names the valid charIDs run from 17 to
     * 33.
     */
    static String[] bossNames = {"不死之龙","冰霜之龙","双足飞龙","吸血蝙蝠","小恶魔","巨蜘蛛","巨黄蜂","巫妖","死亡藤曼","沙虫","沼泽之龙","火元素","火焰之龙","牛头国王","美杜莎","骷髅","将军"};
    /**
     * Vertical distance in pixels between list rows. Every tab reads it. The angel tab sets it to
     * 51 and puts it back to 28 before leaving, so any new early return in that case would leave
     * the wider spacing in place for later draws.
     */
    static int rowSpacing = 28;
    /**
     * Number of angels listed in the angel tab. Only entries below this count are drawn, and 0
     * shows the empty-list message instead.
     */
    static int angelCount = 0;
    /**
     * One row per hero class, each {sourceX, sourceY, width, height} of the portrait in image 40.
     * drawMainMenu positions the image at 48 - sourceX, 18 - sourceY, so the chosen rectangle
     * always lands at (48, 18). heroClass must be 0 to 2.
     */
    static int[][] portraitOffsets = new int[][]{{131,14,38,13},{131,28,26,13},{131,42,26,14}};
    /**
     * Quest texts chosen by SceneController.stage in the tasks tab. Stages 8 and 9 share entry 7,
     * so from stage 10 on the index is stage - 2.
     */
    public static String[] taskNames = new String[]{"到女王那里接受新的指示","到长老处打探","到绿光森林寻找欧若拉并带回宫殿","到紫金石穴探查","到湖畔花园将信交给将军","调查湖畔花园哭泣的石头","到悬浮之地调查禁忌之柱","到寒脊山谷找狄安娜的妹妹","到回雪冰原找到原始植物并带回给女王","到圣光长殿调查","共同对抗魔族"};
    /**
     * Six labels, one per skill row. Their order matches the indices 0 to 5 used for enemySkills,
     * heroSkills and the columns of skillPointCosts.
     */
    public static String[] elementNames = {"土系","火系","气系","水系","战斗","智慧"};
    
    /**
     * Skill point price of raising each of the six skills, indexed [heroClass][skill]. For
     * example, class 1 pays 3 points for skill 5 (智慧).
     */
    public static short[][] skillPointCosts = {{1,3,1,2,2,2},{2,1,2,2,1,3},{2,1,1,2,3,2}};
    /**
     * Parameters for the four element skills, read as: [0] bonus magic per match per 100 skill,
     * [1] divisor for extra maximum magic, [2] divisor for extra starting magic, [3] extra-turn
     * percent per 100, [4] wildcard-gem percent per 1000.
     */
    public static int[] elementSkillFactors = {5,2,5,75,375};
    /**
     * Parameters for the combat skill: [0] damage per 100 skill, [1] life per skill point, [2]
     * extra-turn percent per 100, [3] wildcard percent per 100.
     */
    public static int[] combatSkillFactors = {5,5,75,375};
    /**
     * Parameters for the wisdom skill: [0] wildcard percent per point and [1] experience and gold
     * percent per point, both capped at 100 where used.
     */
    public static int[] wisdomSkillFactors = {5,5};

    /**
     * Draws a non-negative integer from a sprite strip of 0 to 9 digit cells laid out digitWidth
     * apart from (sourceX, sourceY). The leftmost digit sits at baseX and each later one sits
     * digitSpacing further right. For each digit, the image is shifted so that cell d lands in a
     * digitWidth×digitHeight window. Anchor 20 is Graphics.TOP|LEFT.
     */
    public static void drawDigits(Graphics g, int sprite, int value, int baseX, int baseY, 
                                  int sourceX, int sourceY, int digitSpacing, 
                                  int digitWidth, int digitHeight) {
        // length ends as the number of decimal digits. It stays 0 for value 0, which is why zero
        // gets its own branch below.
        int length = 0;
        int remainingValue = value;
        int currentDigit = value;
        int position = 0;

        // Count the digits of the value
        while (remainingValue != 0) {
            // Dividing until zero counts digits, for example 305 → 30 → 3 → 0 gives length 3.
            remainingValue /= 10;
            length++;
        }

        // If the value is zero, draw it once
        if (currentDigit == 0) {
            // The loop below never runs for 0, so this draws cell 0 once at baseX. position is
            // still 0 here.
            SceneController.drawImageClipped(g, sprite, 
                baseX + position * digitSpacing - sourceX - currentDigit * digitWidth, 
                baseY - sourceY, 
                20, 
                baseX + position * digitSpacing, 
                baseY, 
                digitWidth, 
                digitHeight);
        }

        // Draw each digit, starting with the least significant one at the right
        while (currentDigit != 0) {
            // A single digit d draws at baseX. currentDigit equals the digit itself, so no % 10 is
            // needed.
            if (length == 1) {
                SceneController.drawImageClipped(g, sprite, 
                    baseX + position * digitSpacing - sourceX - currentDigit * digitWidth, 
                    baseY - sourceY, 
                    20, 
                    baseX + position * digitSpacing, 
                    baseY, 
                    digitWidth, 
                    digitHeight);
            } else {
                // Digits come out least significant first, so position counts from the right. For
                // 305 (length 3), digit 5 goes to baseX + 2*spacing, then 0 to baseX + spacing,
                // then 3 to baseX.
                SceneController.drawImageClipped(g, sprite, 
                    baseX - sourceX - currentDigit % 10 * digitWidth + (length - position - 1) * digitSpacing, 
                    baseY - sourceY, 
                    20, 
                    baseX + (length - position - 1) * digitSpacing, 
                    baseY, 
                    digitWidth, 
                    digitHeight);
            }
            // Advancing position together with dropping the last digit keeps the two in step. The
            // loop ends once every digit has been consumed.
            position++;
            currentDigit /= 10;
        }
    }

    /**
     * Draws a 4-pixel-high meter whose filled length is value scaled from 0..max onto 0..width.
     * The rows are red, yellow, red and purple from top to bottom. max must be non-zero, or the
     * integer division throws ArithmeticException.
     */
    public static void drawBar(Graphics g, int width, int value, int max, int x, int y) {
        g.setColor(255, 0, 0);
        // Integer scaling truncates, for example value 30, max 120, width 63 gives 1890 / 120 = 15
        // pixels. Each row repeats the same expression, so all four rows have equal length.
        g.fillRect(x, y, value * width / max, 1);
        g.fillRect(x, y + 2, value * width / max, 1);
        g.setColor(255, 255, 0);
        g.fillRect(x, y + 1, value * width / max, 1);
        g.setColor(154, 4, 131);
        g.fillRect(x, y + 3, value * width / max, 1);
    }

    /**
     * Draws up to three rows of the consumable table starting at startRow: an icon, the item name
     * from fillItemInfo on column 0, and the count from column 1. The headers are always placed at
     * fixed positions whatever coordinates are passed. The rowSpacing parameter hides the static
     * field of the same name.
     */
    public static void drawColumnTable(Graphics g, int nameX, int nameY, int countX, int countY, 
                                       String header1, String header2, int startRow, 
                                       short[][] tableData, int rowSpacing) {
        // Draw table headers
        g.setColor(0xFFFF00);
        // Anchor 20 (TOP|LEFT) places each header's top-left corner at the given point.
        g.drawString(header1, 62, 193, 20);
        g.drawString(header2, 152, 193, 20);

        // Draw table rows
        for (int row = startRow; row < 3 + startRow && row < GameCanvas.activeActions.length; row++) {
            int xOffset = 11;
            // For nameY 120 and the first row on the page, the icon's window top is 120 + 24 + 7 +
            // 71 = 222, and the text below is raised 4 pixels to 218.
            int yOffset = 7;

            // Draw the icon for the row
            SceneController.drawImageClipped(g, 99, 
                nameX - 52 + xOffset, 
                nameY + 24 + yOffset - 17 + (row - startRow) * rowSpacing + 71, 
                20, 
                nameX + xOffset, 
                nameY + 24 + yOffset + (row - startRow) * rowSpacing + 71, 
                xOffset, 
                11);

            // Draw the item name
            GameCanvas.fillItemInfo(tableData[row][0]);
            // fillItemInfo loads the shared GameCanvas.itemName, so it must run before itemName is
            // read. Each row overwrites the previous row's name.
            int textOffset = 19;
            // With nameX 15 the name starts at 15 + 17 + 19 = 51.
            g.drawString(GameCanvas.itemName.toString(), 
                         nameX + 17 + textOffset, 
                         -4 + nameY + 24 + yOffset + (row - startRow) * rowSpacing + 71, 
                         20);

            // Draw the item count
            int columnOffset = 6 + 43;
            // The -17 and +17 cancel, so the count's x is countX + 49, for example 160 when countX
            // is 111.
            g.drawString(String.valueOf(tableData[row][1]), 
                         -17 + countX + 17 + columnOffset, 
                         -4 + countY + 24 + yOffset + (row - startRow) * rowSpacing + 71, 
                         20);
        }
    }

    /**
     * Keeps up to four active effect indices in GameCanvas.effects, one per slot, where -1 marks
     * an empty slot. Indices 0-8, 9-16, 17-26 and 27-37 map to slots 0 to 3. With checkEmpty set,
     * a slot is filled only while it is still empty; otherwise the new index replaces what the
     * slot holds. drawListTab highlights items whose index is in any of these slots.
     */
    public static void setFormationSlot(int index, boolean checkEmpty) {
        // Indices above 37 fall outside every range and are ignored. A negative index also matches
        // no range, so callers must pass index >= 0.
        if (index > 37) {
            return;
        }

        // The ranges are inclusive at both ends, for example index 20 lies in {17, 26} and goes to
        // slot 2.
        int[][] slotRanges = new int[][]{{0, 8}, {9, 16}, {17, 26}, {27, 37}};
        int targetSlot = -1;

        // 13 and 15 are exclusive: they clear the other three slots and sit alone in slot 1. slot
        // 1 is also where the 9-16 range would put them.
        if (index == 13 || index == 15) {
            GameCanvas.effects[0] = -1;
            GameCanvas.effects[1] = (short)index;
            GameCanvas.effects[2] = -1;
            GameCanvas.effects[3] = -1;
            return;
        } else if (GameCanvas.effects[1] != 13 && GameCanvas.effects[1] != 15) {
            for (int i = 0; i < slotRanges.length; i++) {
                if (index >= slotRanges[i][0] && index <= slotRanges[i][1]) {
                    targetSlot = i;
                }
            }
            // With checkEmpty, an occupied slot keeps its current index. For example, if slot 2
            // holds 18, then index 20 is dropped.
            if (checkEmpty) {
                if (GameCanvas.effects[targetSlot] == -1) {
                    GameCanvas.effects[targetSlot] = (short)index;
                }
            } else {
                GameCanvas.effects[targetSlot] = (short)index;
            }
            return;
        } else {
            // An exclusive index is active in slot 1. A forced placement wipes every slot, so the
            // exclusive index leaves, and then stores the new index on its own.
            if (!checkEmpty) {
                GameCanvas.effects[0] = -1;
                GameCanvas.effects[1] = -1;
                GameCanvas.effects[2] = -1;
                GameCanvas.effects[3] = -1;
                for (int i = 0; i < slotRanges.length; i++) {
                    if (index >= slotRanges[i][0] && index <= slotRanges[i][1]) {
                        targetSlot = i;
                    }
                }
                GameCanvas.effects[targetSlot] = (short)index;
                return;
            }
            // checkEmpty while an exclusive index is active changes nothing in effects. This
            // assignment only touches the local.
            targetSlot = 0;
            return;
        }
    }

    /**
     * Draws one page of the enemy screen's tab. Tab 0 shows the enemy's spells and tab 1 shows its
     * six skills. selectedItem is the focused row's position on the page, focusItem is -1 when no
     * row is focused, and scrollOffset is the absolute index of the first row shown.
     */
    public static void drawTabContent(Graphics g, int tabIndex, short[] spriteIndices, 
                                      int selectedItem, int focusItem, int scrollOffset) {
        // Any tabIndex other than 0 or 1 draws nothing.
        switch (tabIndex) {
            case 0: { // Enemy spells with their magic requirements
                // The up arrow appears whenever the page is scrolled at all.
                if (scrollOffset != 0) {
                    drawPrevArrowV(214, 190); // Draw previous arrow
                }
                // The down arrow appears only when the list is longer than a page and the last
                // page is not yet shown. For example, 7 spells with pageSize 4 allow offsets 0 to
                // 3.
                if (spriteIndices.length > GameCanvas.pageSize && scrollOffset != spriteIndices.length - GameCanvas.pageSize) {
                    drawNextArrowV(214, 300); // Draw next arrow
                }

                // Spell ids from 50 up are looked up by text through this table at index id - 50,
                // so only ids 50 to 56 are valid. Their stats row is id + 26 instead. For example,
                // id 52 uses textBuffers[14] and spellStats[78].
                short[] spellMapping = new short[]{10, 0, 14, 11, 12, 2, 7}; // Mapping for spell indices
                
                for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset && i < spriteIndices.length; i++) {
                    // Despite its name, this shifts the row number one pixel along x for the first
                    // list entry only.
                    int yOffset = (i == 0) ? 1 : 0; // Adjust vertical offset for the first item

                    // The two backgrounds differ only in source x: -3 for spells the enemy can
                    // cast now and -15 otherwise.
                    if (GameCanvas.canCastSpell(false, spriteIndices[i])) {
                        // Draw item background
                        SceneController.drawImageClipped(g, 99, -3, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                    } else {
                        // Draw alternate background
                        SceneController.drawImageClipped(g, 99, -15, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                    }

                    // Draw the row number
                    int boxXOffset = -13 - (i + 1) * 5 - yOffset + 12 + 23;
                    // The row-number glyph for entry i is taken 5 pixels further along the strip
                    // per entry. For i = 0 the offset is -13 - 5 - 1 + 35 = 16 into a window at x
                    // 39; for i = 1 it is 12 at x 40.
                    int boxYOffset = 132 + (i - scrollOffset) * rowSpacing - 26 + 65;
                    SceneController.drawImageClipped(g, 99, boxXOffset, boxYOffset, 20, 5 - yOffset + 12 + 23, 162 + (i - scrollOffset) * rowSpacing - 26 + 65, 5, 7);

                    // The detail panel is drawn only for the focused row, and only while focus is
                    // on the list.
                    if (selectedItem == i - scrollOffset && focusItem != -1) {
                        // Draw focus cursor
                        GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);

                        // Draw description background
                        g.setColor(15, 0, 80); // Dark blue
                        g.fillRect(13, 10, 214, 112);

                        // Generate and display item details
                        StringBuffer details = new StringBuffer(GameCanvas.textBuffers[spriteIndices[i] > 49 ? spellMapping[spriteIndices[i] - 50] : spriteIndices[i]].toString());
                        // The same id + 26 remap as the name lookup must be applied to every stats
                        // column, or mapped spells would show another spell's costs.
                        details.append("，需要：绿魔法值" + GameCanvas.spellStats[spriteIndices[i] > 49 ? (spriteIndices[i] + 26) : spriteIndices[i]][1])
                               .append("，红魔法值" + GameCanvas.spellStats[spriteIndices[i] > 49 ? (spriteIndices[i] + 26) : spriteIndices[i]][2])
                               .append("，黄魔法值" + GameCanvas.spellStats[spriteIndices[i] > 49 ? (spriteIndices[i] + 26) : spriteIndices[i]][3])
                               .append("，蓝魔法值" + GameCanvas.spellStats[spriteIndices[i] > 49 ? (spriteIndices[i] + 26) : spriteIndices[i]][4]);
                        // This runs with the same 12-character width used elsewhere before
                        // conversion to full-width characters and drawing.
                        GameCanvas.stripLineStartPunctuation(details, 12);
                        StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(details));
                        // The shared RenderUtil.lineCount receives the line count returned by the
                        // scrolling draw. GameCanvas.textOffset chooses the scroll position of the
                        // text.
                        RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 17, 0, 17, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                    }

                    // 16776960 is 0xFFFF00. The name is drawn on every row, focused or not.
                    g.setColor(16776960); // Yellow
                    // Draw item name
                    g.drawString(GameCanvas.textBuffers[(spriteIndices[i] > 49 ? spellMapping[spriteIndices[i] - 50] : spriteIndices[i]) + GameCanvas.spellNameOffset].toString(), 100, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                }
                break;
            }
            // There are six fixed rows, one per elementNames entry, each showing the enemy's skill
            // level.
            case 1: { // Enemy skills
                if (scrollOffset != 0) {
                    drawPrevArrowV(214, 190); // Draw previous arrow
                }
                // The list always has 6 entries, so the last offset is 6 - pageSize. The loop has
                // no length guard, so pageSize + scrollOffset must stay at or below 6.
                if (scrollOffset != 6 - GameCanvas.pageSize) {
                    drawNextArrowV(214, 300); // Draw next arrow
                }
                
                // Unlike tab 0, every row uses the -15 background.
                for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset; i++) {
                    // Draw item background
                    SceneController.drawImageClipped(g, 99, -15, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);

                    // Draw element name and count
                    g.setColor(0, 198, 255); // Light blue
                    // The label and value share a baseline. The row offset arithmetic nets to 163
                    // - 30 + 65 plus the row spacing.
                    g.drawString(elementNames[i], 95, 163 + (i - scrollOffset) * rowSpacing - 26 + 2 - 6 + 65, 20);
                    g.drawString("" + GameCanvas.enemySkills[i], 173, 163 + (i - scrollOffset) * rowSpacing - 26 + 2 - 6 + 65, 20);

                    // Only the focused row builds a description of what its current level gives.
                    if (selectedItem == i - scrollOffset && focusItem != -1) {
                        // Draw focus cursor
                        GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);

                        // Draw description background
                        g.setColor(15, 0, 80); // Dark blue
                        g.fillRect(13, 10, 214, 112);

                        // Generate item details
                        StringBuffer details = new StringBuffer();
                        // Rows 0 to 3 are the four gem colours with identical formulas on
                        // enemySkills[i]. Row 4 is combat and row 5 is wisdom.
                        if (i == 0) {
                            // For skill 7 this gives 7*5/100 = 0 extra magic per match, ceil(7/2)
                            // = 4 maximum, ceil(7/5) = 2 starting, min(7*75/100, 100) = 5% extra
                            // turn and min(7*375/1000, 100) = 2% wildcard. The % check rounds the
                            // divisions up.
                            details.append("消除绿宝石时多得到" + GameCanvas.enemySkills[0] * elementSkillFactors[0] / 100 + "点的绿魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[0] % elementSkillFactors[1] == 0 ? GameCanvas.enemySkills[0] / elementSkillFactors[1] : GameCanvas.enemySkills[0] / elementSkillFactors[1] + 1) + "点的最大绿魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[0] % elementSkillFactors[2] == 0 ? GameCanvas.enemySkills[0] / elementSkillFactors[2] : GameCanvas.enemySkills[0] / elementSkillFactors[2] + 1) + "点的起始绿魔法值,")
                                   .append("消除绿宝石时有百分之" + Math.min(GameCanvas.enemySkills[0] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                   .append("消除绿宝石时有百分之" + Math.min(GameCanvas.enemySkills[0] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 1) {
                            details.append("消除红宝石时多得到" + GameCanvas.enemySkills[1] * elementSkillFactors[0] / 100 + "点的红魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[1] % elementSkillFactors[1] == 0 ? GameCanvas.enemySkills[1] / elementSkillFactors[1] : GameCanvas.enemySkills[1] / elementSkillFactors[1] + 1) + "点的最大红魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[1] % elementSkillFactors[2] == 0 ? GameCanvas.enemySkills[1] / elementSkillFactors[2] : GameCanvas.enemySkills[1] / elementSkillFactors[2] + 1) + "点的起始红魔法值,")
                                   .append("消除红宝石时有百分之" + Math.min(GameCanvas.enemySkills[1] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                   .append("消除红宝石时有百分之" + Math.min(GameCanvas.enemySkills[1] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 2) {
                            details.append("消除黄宝石时多得到" + GameCanvas.enemySkills[2] * elementSkillFactors[0] / 100 + "点的黄魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[2] % elementSkillFactors[1] == 0 ? GameCanvas.enemySkills[2] / elementSkillFactors[1] : GameCanvas.enemySkills[2] / elementSkillFactors[1] + 1) + "点的最大黄魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[2] % elementSkillFactors[2] == 0 ? GameCanvas.enemySkills[2] / elementSkillFactors[2] : GameCanvas.enemySkills[2] / elementSkillFactors[2] + 1) + "点的起始黄魔法值,")
                                   .append("消除黄宝石时有百分之" + Math.min(GameCanvas.enemySkills[2] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                   .append("消除黄宝石时有百分之" + Math.min(GameCanvas.enemySkills[2] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 3) {
                            details.append("消除蓝宝石时多得到" + GameCanvas.enemySkills[3] * elementSkillFactors[0] / 100 + "点的蓝魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[3] % elementSkillFactors[1] == 0 ? GameCanvas.enemySkills[3] / elementSkillFactors[1] : GameCanvas.enemySkills[3] / elementSkillFactors[1] + 1) + "点的最大蓝魔法值,")
                                   .append("增加" + (GameCanvas.enemySkills[3] % elementSkillFactors[2] == 0 ? GameCanvas.enemySkills[3] / elementSkillFactors[2] : GameCanvas.enemySkills[3] / elementSkillFactors[2] + 1) + "点的起始蓝魔法值,")
                                   .append("消除蓝宝石时有百分之" + Math.min(GameCanvas.enemySkills[3] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                   .append("消除蓝宝石时有百分之" + Math.min(GameCanvas.enemySkills[3] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 4) {
                            // Combat scales its wildcard chance per 100 rather than per 1000, so
                            // skill 10 gives min(10*375/100, 100) = 37%.
                            details.append("增加" + GameCanvas.enemySkills[4] * combatSkillFactors[0] / 100 + "点的伤害,")
                                   .append("增加" + GameCanvas.enemySkills[4] * combatSkillFactors[1] + "点的最大生命,")
                                   .append("消除骷髅时有百分之" + Math.min(GameCanvas.enemySkills[4] * combatSkillFactors[2] / 100, 100) + "的机会获得额外回合,")
                                   .append("消除骷髅时有百分之" + Math.min(GameCanvas.enemySkills[4] * combatSkillFactors[3] / 100, 100) + "的机会获得统配宝石");
                        } else if (i == 5) {
                            // Wisdom's chance is 5% per point and reaches the 100 cap at skill 20.
                            details.append("智慧技能高的一方开战先手,增加百分之" + Math.min(GameCanvas.enemySkills[5] * wisdomSkillFactors[0], 100) + "的机会获得统配宝石,");
                        }
                        
                        // This is the same wrap, full-width and scroll path as the spell tab,
                        // using the same 17-pixel top.
                        GameCanvas.stripLineStartPunctuation(details, 12);
                        StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(details));
                        RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 17, 0, 17, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws one tab of the hero menu. Tab 0 is spells, 1 equipment, 2 skills, 3 quest or status, 4
     * consumables and 5 angels. isLargeText is the expanded-menu flag from drawMainMenu and picks
     * which of each pair of lists is shown. selectedSkill is the focused row on the page,
     * focusPosition is -1 when the list has no focus, and scrollOffset is the first index shown.
     */
    public static void drawListTab(Graphics g, boolean isLargeText, int currentTab, 
                                   short[] skillList, short[] altSkillList, short selectedSkill, 
                                   int focusPosition, int scrollOffset, short[] itemList, short[] altItemList) {
        // currentTab is the visible tab position plus GameCanvas.menuRowOffset. Values outside 0
        // to 5 draw nothing.
        switch (currentTab) {
            case 0: { // Magic Tab
                // Expanded mode lists altSkillList, which drawMainMenu fills from knownSpells. The
                // other mode lists equippedSpells.
                if (isLargeText) {
                    if (scrollOffset != 0) {
                        drawPrevArrowV(214, 190); // Draw previous arrow
                    }
                    // -1 marks unused entries. A next page exists only if the entry just past the
                    // first page is used, so the array must be longer than pageSize.
                    if (altSkillList[GameCanvas.pageSize] != -1 && scrollOffset != altSkillList.length - GameCanvas.pageSize) {
                        drawNextArrowV(214, 300); // Draw next arrow
                    }

                    // The loop has no length guard. It relies on the list holding at least
                    // pageSize + scrollOffset entries, with the tail filled with -1.
                    for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset; i++) {
                        int yOffset = (i == 0) ? 1 : 0;
                        // Empty (-1) entries leave their row blank but still take up its space.
                        if (altSkillList[i] != -1) {
                            SceneController.drawImageClipped(g, 99, -15, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                            // In expanded mode, only the first six entries get a number glyph.
                            if (i < 6) {
                                SceneController.drawImageClipped(g, 99, -13 - (i + 1) * 5 - yOffset + 12 + 23, 132 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 5 - yOffset + 12 + 23, 162 + (i - scrollOffset) * rowSpacing - 26 + 65, 5, 7);
                            }

                            // The description is the spell text followed by its four magic costs,
                            // the same layout as the enemy spell tab but without id remapping.
                            if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                                GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);
                                g.setColor(15, 0, 80); // Dark blue background
                                g.fillRect(13, 10, 214, 116);

                                StringBuffer skillDetails = new StringBuffer(GameCanvas.textBuffers[altSkillList[i]].toString());
                                skillDetails.append("，需要：绿魔法值" + GameCanvas.spellStats[altSkillList[i]][1])
                                           .append("，红魔法值" + GameCanvas.spellStats[altSkillList[i]][2])
                                           .append("，黄魔法值" + GameCanvas.spellStats[altSkillList[i]][3])
                                           .append("，蓝魔法值" + GameCanvas.spellStats[altSkillList[i]][4]);
                                GameCanvas.stripLineStartPunctuation(skillDetails, 12);
                                StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(skillDetails));
                                // While an entry is marked for swapping, the panel shows a
                                // replacement prompt instead. textOffset is reset so the prompt
                                // starts unscrolled.
                                if (GameCanvas.markedEntry != -1) {
                                    formattedDetails = new StringBuffer("请选择要替换的魔法");
                                    GameCanvas.textOffset = 0;
                                }
                                RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 12, 0, 12, 240, 5 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                            }

                            // The marked entry is drawn in red (0xFF0000) and the others in yellow
                            // (0xFFFF00).
                            g.setColor(GameCanvas.markedEntry == i ? 16711680 : 16776960); // Red for selected, yellow for normal
                            g.drawString(GameCanvas.textBuffers[altSkillList[i] + GameCanvas.spellNameOffset].toString(), 85, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                            // Column 0 of spellStats is shown as the spell level, and columns 1 to
                            // 4 are the costs.
                            g.drawString("等级" + GameCanvas.spellStats[altSkillList[i]][0], 164, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                        }
                    }
                } else {
                    if (scrollOffset != 0) {
                        drawPrevArrowV(214, 190);
                    }
                    // This is the same page logic as above, applied to skillList.
                    if (skillList[GameCanvas.pageSize] != -1 && scrollOffset != skillList.length - GameCanvas.pageSize) {
                        drawNextArrowV(214, 300);
                    }

                    for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset; i++) {
                        int yOffset = (i == 0) ? 1 : 0;
                        // Here every used entry gets its number glyph, with no i < 6 limit.
                        if (skillList[i] != -1) {
                            // The castable check passes true here, while the enemy tab passes
                            // false.
                            if (GameCanvas.canCastSpell(true, skillList[i])) {
                                SceneController.drawImageClipped(g, 99, -3, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                            } else {
                                SceneController.drawImageClipped(g, 99, -15, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                            }

                            SceneController.drawImageClipped(g, 99, -13 - (i + 1) * 5 - yOffset + 12 + 23, 132 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 5 - yOffset + 12 + 23, 162 + (i - scrollOffset) * rowSpacing - 26 + 65, 5, 7);

                            if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                                GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);
                                g.setColor(15, 0, 80);
                                g.fillRect(13, 10, 214, 116);

                                StringBuffer skillDetails = new StringBuffer(GameCanvas.textBuffers[skillList[i]].toString());
                                skillDetails.append("，需要：绿魔法值" + GameCanvas.spellStats[skillList[i]][1])
                                           .append("，红魔法值" + GameCanvas.spellStats[skillList[i]][2])
                                           .append("，黄魔法值" + GameCanvas.spellStats[skillList[i]][3])
                                           .append("，蓝魔法值" + GameCanvas.spellStats[skillList[i]][4]);
                                GameCanvas.stripLineStartPunctuation(skillDetails, 12);
                                StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(skillDetails));
                                RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 12, 0, 12, 240, 5 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                            }

                            g.setColor(16776960);
                            g.drawString(GameCanvas.textBuffers[skillList[i] + GameCanvas.spellNameOffset].toString(), 85, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                            g.drawString("等级" + GameCanvas.spellStats[skillList[i]][0], 164, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                        }
                    }
                }
                break;
            }
            case 1: { // Equipment Tab
                // Expanded mode lists altItemList, bounded by deckSize, and highlights active
                // effects. The other mode lists itemList, bounded by deckLimit, with every row
                // highlighted.
                if (isLargeText) {
                    if (scrollOffset != 0) {
                        drawPrevArrowV(214, 190);
                    }
                    // The arrows follow GameCanvas.deckSize, while the loop stops at
                    // altItemList.length. The two must agree for the last page to be reachable.
                    if (GameCanvas.deckSize > GameCanvas.pageSize && scrollOffset != GameCanvas.deckSize - GameCanvas.pageSize) {
                        drawNextArrowV(214, 300);
                    }

                    for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset && i < altItemList.length; i++) {
                        // An item gets the -3 background when its index is in any of the four
                        // effects slots that setFormationSlot maintains.
                        if (altItemList[i] == GameCanvas.effects[0] || altItemList[i] == GameCanvas.effects[1] || altItemList[i] == GameCanvas.effects[2] || altItemList[i] == GameCanvas.effects[3]) {
                            SceneController.drawImageClipped(g, 99, -3, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                        } else {
                            SceneController.drawImageClipped(g, 99, -15, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                        }

                        if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                            GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);
                            g.setColor(15, 0, 80);
                            g.fillRect(13, 10, 214, 116);

                            // fillItemInfo fills the shared itemInfo, itemName and itemCategory,
                            // and itemInfo is read right after.
                            GameCanvas.fillItemInfo(altItemList[i]);
                            StringBuffer itemDetails = new StringBuffer(GameCanvas.itemInfo.toString());
                            GameCanvas.stripLineStartPunctuation(itemDetails, 12);
                            StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(itemDetails));
                            // When an entry is marked, a confirm prompt with both soft keys
                            // replaces the description.
                            if (GameCanvas.markedEntry != -1) {
                                formattedDetails = new StringBuffer("是否装备");
                                GameCanvas.drawLeftSoftKey(13, -194);
                                GameCanvas.drawRightSoftKey(-13, -194);
                            }
                            // This check runs after the marked prompt, so an unidentified item
                            // always shows 未鉴定 even while marked.
                            if (GameCanvas.isUnidentified(altItemList[i])) {
                                formattedDetails = new StringBuffer("未鉴定");
                            }
                            RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 12, 0, 12, 240, 5 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                        }

                        // These labels are indexed by GameCanvas.itemCategory, which must be 0 to
                        // 4.
                        String[] equipType = new String[]{"头盔", "衣服", "武器", "饰品", "道具"};
                        if (GameCanvas.isUnidentified(altItemList[i])) {
                            g.setColor(16711680); // Red for unidentified items
                        } else {
                            g.setColor(16776960); // Yellow for normal items
                        }
                        // This fills the item data again, because the row label needs itemName and
                        // itemCategory for this item whether or not the panel ran.
                        GameCanvas.fillItemInfo(altItemList[i]);
                        g.drawString(GameCanvas.itemName.toString(), 75, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                        // The category text sits in a second column at x 164.
                        g.drawString(equipType[GameCanvas.itemCategory], 164, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                    }
                } else {
                    if (scrollOffset != 0) {
                        drawPrevArrowV(214, 190); // Draw previous arrow
                    }
                    // This is the same arrow rule as the expanded branch, with deckLimit as the
                    // list length.
                    if (GameCanvas.deckLimit > GameCanvas.pageSize && scrollOffset != GameCanvas.deckLimit - GameCanvas.pageSize) {
                        drawNextArrowV(214, 300); // Draw next arrow
                    }

                    // Here every row uses the -3 background and there is no unidentified
                    // colouring.
                    for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset && i < itemList.length; i++) {
                        SceneController.drawImageClipped(g, 99, -3, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);

                        if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                            GameCanvas.drawPointer(2, 3, 42, 139 + (i - scrollOffset) * rowSpacing + 65, false);
                            g.setColor(15, 0, 80);
                            g.fillRect(13, 10, 214, 116);

                            GameCanvas.fillItemInfo(itemList[i]);
                            StringBuffer itemDetails = new StringBuffer(GameCanvas.itemInfo.toString());
                            GameCanvas.stripLineStartPunctuation(itemDetails, 12);
                            StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(itemDetails));
                            RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 12, 0, 12, 240, 5 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                        }

                        String[] equipType = new String[]{"头盔", "衣服", "武器", "饰品", "道具"};
                        g.setColor(16776960); // Yellow for normal items
                        GameCanvas.fillItemInfo(itemList[i]);
                        g.drawString(GameCanvas.itemName.toString(), 75, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                        g.drawString(equipType[GameCanvas.itemCategory], 164, 133 + (i - scrollOffset) * rowSpacing + 61, 20);
                    }
                }
                break;
            }
            // There are six fixed skill rows with the hero's levels. In expanded mode two icons
            // per row change with upgrade state, and the focused row shows the point cost and the
            // skill's effects.
            case 2: { // Skills Tab
                if (scrollOffset != 0) {
                    drawPrevArrowV(214, 190); // Draw previous arrow
                }
                // This has the same fixed six-row limit as the enemy skills tab, with no length
                // guard in the loop.
                if (scrollOffset != 6 - GameCanvas.pageSize) {
                    drawNextArrowV(214, 300); // Draw next arrow
                }

                for (int i = scrollOffset; i < GameCanvas.pageSize + scrollOffset; i++) {
                    int offsetA = 0;
                    // offsetA = -12 moves the first icon's source from -15 to -3, the same pair
                    // used elsewhere for active and inactive rows. It applies when altBaseStats[i]
                    // is positive and above baseStats[i], in expanded mode only.
                    if (GameCanvas.altBaseStats[i] > 0 && GameCanvas.altBaseStats[i] > GameCanvas.baseStats[i] && isLargeText) {
                        offsetA = -12;
                    }
                    // With offsetA 0 the source x is -38 + 23 = -15, and with offsetA -12 it is
                    // -3.
                    SceneController.drawImageClipped(g, 99, -38 - offsetA + 23, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                    SceneController.drawImageClipped(g, 99, -26, 144 + (i - scrollOffset) * rowSpacing - 26 + 4 + 65, 20, 39, 160 + (i - scrollOffset) * rowSpacing - 26 + 4 + 65, 7, 3);

                    int offsetB = 0;
                    // The second icon switches the same way when the remaining skillPoints cover
                    // this class's cost for skill i.
                    if (GameCanvas.skillPoints >= skillPointCosts[GameCanvas.heroClass][i] && isLargeText) {
                        offsetB = -12;
                    }
                    // The clip window sits at x 49, beside the first icon at x 37.
                    SceneController.drawImageClipped(g, 99, -26 - offsetB + 23, 143 + (i - scrollOffset) * rowSpacing - 26 + 65, 20, 49, 160 + (i - scrollOffset) * rowSpacing - 26 + 65, 11, 11);
                    SceneController.drawImageClipped(g, 99, -14, 140 + (i - scrollOffset) * rowSpacing - 26 + 2 + 65, 20, 51, 160 + (i - scrollOffset) * rowSpacing - 26 + 2 + 65, 7, 7);

                    g.setColor(0, 198, 255); // Light blue for text
                    g.drawString(elementNames[i], 102, 163 + (i - scrollOffset) * rowSpacing - 26 + 2 - 6 + 61, 20);
                    g.drawString(GameCanvas.heroSkills[i] + "", 185, 163 + (i - scrollOffset) * rowSpacing - 26 + 2 - 6 + 61, 20);

                    if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                        // The pointer sits 12 pixels further right unless sellMode is on.
                        GameCanvas.drawPointer(2, 3, 19 + (GameCanvas.sellMode ? 0 : 12) + 23, 139 + (i - scrollOffset) * rowSpacing + 65, false);
                        g.setColor(15, 0, 80); // Dark blue for background
                        g.fillRect(13, 10, 214, 116);

                        StringBuffer cardDetails = new StringBuffer();
                        cardDetails.append("当前技能点数剩余" + GameCanvas.skillPoints + "点");
                        // Padding to 12 and then 24 characters starts the cost phrase at character
                        // 12, the same width passed to stripLineStartPunctuation. A phrase already
                        // longer than 12 gets no padding.
                        for (int spaceCount = cardDetails.length(); spaceCount < 12; ++spaceCount) {
                            cardDetails.append(" ");
                        }
                        cardDetails.append("需要技能点" + skillPointCosts[GameCanvas.heroClass][i]);
                        // This pads the text to 24 characters so it fills the two lines that
                        // drawWrappedText gets below.
                        for (int spaceCount = cardDetails.length(); spaceCount < 24; ++spaceCount) {
                            cardDetails.append(" ");
                        }
                        GameCanvas.stripLineStartPunctuation(cardDetails, 12);
                        StringBuffer formattedDetails = new StringBuffer(RenderUtil.toFullWidth(cardDetails));
                        // The cost lines are drawn in red (0xFF0000) at a fixed scroll of 0 and
                        // take 2 line heights. The effects text is drawn below them.
                        RenderUtil.lineCount = RenderUtil.drawWrappedText(g, 10, GameCanvas.lineHeight, formattedDetails, 120, 10, 0, 10, 240, 2 * GameCanvas.lineHeight, 16711680, 0);

                        StringBuffer additionalDetails = new StringBuffer();
                        // This uses the same formulas as the enemy skill tab on heroSkills,
                        // without the starting-magic line. Wisdom adds a second line from
                        // wisdomSkillFactors[1].
                        if (i == 0) {
                            additionalDetails.append("消除绿宝石时多得到" + GameCanvas.heroSkills[0] * elementSkillFactors[0] / 100 + "点的绿魔法值,")
                                             .append("增加" + (GameCanvas.heroSkills[0] % elementSkillFactors[1] == 0 ? GameCanvas.heroSkills[0] / elementSkillFactors[1] : GameCanvas.heroSkills[0] / elementSkillFactors[1] + 1) + "点的最大绿魔法值,")
                                             .append("消除绿宝石时有百分之" + Math.min(GameCanvas.heroSkills[0] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                             .append("消除绿宝石时有百分之" + Math.min(GameCanvas.heroSkills[0] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 1) {
                            additionalDetails.append("消除红宝石时多得到" + GameCanvas.heroSkills[1] * elementSkillFactors[0] / 100 + "点的红魔法值,")
                                             .append("增加" + (GameCanvas.heroSkills[1] % elementSkillFactors[1] == 0 ? GameCanvas.heroSkills[1] / elementSkillFactors[1] : GameCanvas.heroSkills[1] / elementSkillFactors[1] + 1) + "点的最大红魔法值,")
                                             .append("消除红宝石时有百分之" + Math.min(GameCanvas.heroSkills[1] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                             .append("消除红宝石时有百分之" + Math.min(GameCanvas.heroSkills[1] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 2) {
                            additionalDetails.append("消除黄宝石时多得到" + GameCanvas.heroSkills[2] * elementSkillFactors[0] / 100 + "点的黄魔法值,")
                                             .append("增加" + (GameCanvas.heroSkills[2] % elementSkillFactors[1] == 0 ? GameCanvas.heroSkills[2] / elementSkillFactors[1] : GameCanvas.heroSkills[2] / elementSkillFactors[1] + 1) + "点的最大黄魔法值,")
                                             .append("消除黄宝石时有百分之" + Math.min(GameCanvas.heroSkills[2] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                             .append("消除黄宝石时有百分之" + Math.min(GameCanvas.heroSkills[2] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 3) {
                            additionalDetails.append("消除蓝宝石时多得到" + GameCanvas.heroSkills[3] * elementSkillFactors[0] / 100 + "点的蓝魔法值,")
                                             .append("增加" + (GameCanvas.heroSkills[3] % elementSkillFactors[1] == 0 ? GameCanvas.heroSkills[3] / elementSkillFactors[1] : GameCanvas.heroSkills[3] / elementSkillFactors[1] + 1) + "点的最大蓝魔法值,")
                                             .append("消除蓝宝石时有百分之" + Math.min(GameCanvas.heroSkills[3] * elementSkillFactors[3] / 100, 100) + "的机会获得额外回合,")
                                             .append("消除蓝宝石时有百分之" + Math.min(GameCanvas.heroSkills[3] * elementSkillFactors[4] / 1000, 100) + "的机会获得统配宝石");
                        } else if (i == 4) {
                            additionalDetails.append("增加" + GameCanvas.heroSkills[4] * combatSkillFactors[0] / 100 + "点的伤害,")
                                             .append("增加" + GameCanvas.heroSkills[4] * combatSkillFactors[1] + "点的最大生命,")
                                             .append("消除骷髅时有百分之" + Math.min(GameCanvas.heroSkills[4] * combatSkillFactors[2] / 100, 100) + "的机会获得额外回合,")
                                             .append("消除骷髅时有百分之" + Math.min(GameCanvas.heroSkills[4] * combatSkillFactors[3] / 100, 100) + "的机会获得统配宝石");
                        } else if (i == 5) {
                            // For wisdom 12 this gives min(60, 100) = 60% wildcard chance and
                            // min(12*5, 100) = 60% extra experience and gold.
                            additionalDetails.append("智慧技能高的一方开战先手,增加百分之" + Math.min(GameCanvas.heroSkills[5] * wisdomSkillFactors[0], 100) + "的机会获得统配宝石,")
                                             .append("击败敌人后得到的经验和金币增加百分之" + Math.min(GameCanvas.heroSkills[5] * wisdomSkillFactors[1], 100));
                        }
                        GameCanvas.stripLineStartPunctuation(additionalDetails, 12);
                        StringBuffer formattedAdditionalDetails = new StringBuffer(RenderUtil.toFullWidth(additionalDetails));
                        // The effects start 2 line heights below the cost lines and get 3 lines,
                        // so together they fill the same 5-line panel as the other tabs.
                        RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedAdditionalDetails, 120, 10 + 2 * GameCanvas.lineHeight, 0, 10 + 2 * GameCanvas.lineHeight, 240, 3 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                    }
                }
                break;
            }
            case 3: { // Tasks Tab
                // textOffset is reset on every draw, so this tab's text never scrolls.
                GameCanvas.textOffset = 0;
                if (isLargeText) {
                    StringBuffer taskMessage = new StringBuffer();
                    // Expanded mode shows the current quest for SceneController.stage. Stages
                    // above 12 leave the message empty.
                    if (SceneController.stage == 0) {
                        taskMessage.append("未接受任务");
                    } else if (SceneController.stage == 1) {
                        taskMessage.append(taskNames[0]);
                    } else if (SceneController.stage == 2) {
                        taskMessage.append(taskNames[1]);
                    } else if (SceneController.stage == 3) {
                        taskMessage.append(taskNames[2]);
                    } else if (SceneController.stage == 4) {
                        taskMessage.append(taskNames[3]);
                    } else if (SceneController.stage == 5) {
                        taskMessage.append(taskNames[4]);
                    } else if (SceneController.stage == 6) {
                        taskMessage.append(taskNames[5]);
                    } else if (SceneController.stage == 7) {
                        taskMessage.append(taskNames[6]);
                    } else if (SceneController.stage == 8) {
                        taskMessage.append(taskNames[7]);
                    } else if (SceneController.stage == 9) {
                        // Stage 9 repeats stage 8's quest.
                        taskMessage.append(taskNames[7]);
                    } else if (SceneController.stage == 10) {
                        taskMessage.append(taskNames[8]);
                    } else if (SceneController.stage == 11) {
                        taskMessage.append(taskNames[9]);
                    } else if (SceneController.stage == 12) {
                        taskMessage.append(taskNames[10]);
                    }
                    GameCanvas.stripLineStartPunctuation(taskMessage, 12);
                    StringBuffer formattedTaskMessage = new StringBuffer(RenderUtil.toFullWidth(taskMessage));
                    RenderUtil.lineCount = RenderUtil.drawWrappedText(g, 10, GameCanvas.lineHeight, formattedTaskMessage, 120, 199, 0, 199, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                } else {
                    // This has a single entry, so GameCanvas.statusIndex must be 0.
                    String[] statusNames = new String[]{"正常"};
                    StringBuffer statusMessage = new StringBuffer();
                    statusMessage.append(statusNames[GameCanvas.statusIndex]);
                    GameCanvas.stripLineStartPunctuation(statusMessage, 12);
                    StringBuffer formattedStatusMessage = new StringBuffer(RenderUtil.toFullWidth(statusMessage));
                    RenderUtil.lineCount = RenderUtil.drawWrappedText(g, 10, GameCanvas.lineHeight, formattedStatusMessage, 120, 136, 0, 136, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                }
                break;
            }
            // Lists consumables through drawColumnTable, three rows per page. It also shows the
            // focused item's description or the result of using it.
            case 4: { // Consume Tab
                GameCanvas.textOffset = 0;
                // With no items, only the empty message is drawn, and the return skips the table
                // and panel.
                if (GameCanvas.activeActions.length == 0) {
                    // Handle empty item list
                    StringBuffer emptyListMessage = new StringBuffer();
                    emptyListMessage.append("无道具");
                    GameCanvas.stripLineStartPunctuation(emptyListMessage, 12);
                    StringBuffer formattedEmptyListMessage = new StringBuffer(RenderUtil.toFullWidth(emptyListMessage));
                    RenderUtil.lineCount = RenderUtil.drawWrappedText(g, 10, GameCanvas.lineHeight, formattedEmptyListMessage, 120, 199, 0, 199, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                    return;
                }

                if (scrollOffset != 0) {
                    drawPrevArrowV(214, 190); // Draw previous arrow
                }
                // The page size here is a fixed 3, matching drawColumnTable's row count.
                if (GameCanvas.activeCount > 3 && scrollOffset != GameCanvas.activeCount - 3) {
                    drawNextArrowV(214, 300); // Draw next arrow
                }

                // GameCanvas.activeActions holds {item index, count} per row.
                drawColumnTable(g, 15, 120, 111, 120, "名称", "数量", scrollOffset, GameCanvas.activeActions, rowSpacing);

                if (focusPosition != -1) {
                    // The pointer y comes from the page row (selectedSkill) alone, so it does not
                    // move with scrolling.
                    GameCanvas.drawPointer(2, 3, 31, 156 + selectedSkill * rowSpacing + 71, false);
                    g.setColor(15, 0, 80); // Dark blue for background
                    g.fillRect(13, 10, 214, 116);

                    // attackState + hitState is the focused row plus the scroll offset, giving the
                    // absolute entry. drawMainMenu passes these same two values as selectedSkill
                    // and scrollOffset.
                    GameCanvas.fillItemInfo(GameCanvas.activeActions[GameCanvas.attackState + GameCanvas.hitState][0]);
                    StringBuffer itemDetails = new StringBuffer(GameCanvas.itemInfo.toString());
                    // After an item is used, the panel shows a result message instead of the
                    // description, along with the left soft key.
                    if (GameCanvas.cardChosen) {
                        itemDetails = new StringBuffer("使用成功");
                        // These action and state combinations report failure in place of the
                        // default success text.
                        if (GameCanvas.currentAction == 43 || (GameCanvas.currentAction == 44 && GameCanvas.fontHeight2 == 1) || (GameCanvas.currentAction == 44 && GameCanvas.areaIndex == 0) || (GameCanvas.currentAction == 45 && GameCanvas.comboCount2 == 20)) {
                            itemDetails = new StringBuffer("使用失败");
                        }
                        // This runs after the failure check, so for action 45 a zero result from
                        // unlockSpellsForExp overrides the failure text with the new-spell
                        // message.
                        if (GameCanvas.currentAction == 45 && GameCanvas.unlockSpellsForExp(SceneController.levelTable[GameCanvas.comboCount2][1], false) == 0) {
                            itemDetails = new StringBuffer("使用成功，新魔法开启");
                        }
                        GameCanvas.drawLeftSoftKey(13, -194);
                    } else if (GameCanvas.isFighting) {
                        SceneController.drawImageClipped(g, 54, 95, 71, 20, 95, 110, 55, 13);
                        GameCanvas.drawLeftSoftKey(13, -194);
                        GameCanvas.drawRightSoftKey(-13, -194);
                    }
                    GameCanvas.stripLineStartPunctuation(itemDetails, 12);
                    StringBuffer formattedItemDetails = new StringBuffer(RenderUtil.toFullWidth(itemDetails));
                    RenderUtil.lineCount = RenderUtil.drawScrollingText(g, 10, GameCanvas.lineHeight, formattedItemDetails, 120, 12, 0, 12, 240, 5 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
                }
                break;
            }
            // Shows up to two angels per page with a portrait, or a message when none have joined.
            case 5: { // Angel Tab
                GameCanvas.textOffset = 0;
                // Angel rows are 51 pixels apart. The shared field is restored to 28 below, and
                // the restore runs whether or not any angel was drawn.
                rowSpacing = 51;
                String[] angelNames = new String[]{"欧若拉", "莎丽雅", "克丽塔", "狄安娜", "狄波拉", "米诺娃", "莫妮卡", "伊娜"};
                if (scrollOffset != 0) {
                    drawPrevArrowV(214, 190); // Draw previous arrow
                }
                // The page size here is 2, so the down arrow shows while offset < angelCount - 2.
                if (angelCount > 2 && scrollOffset != angelCount - 2) {
                    drawNextArrowV(214, 300); // Draw next arrow
                }

                // angelCount must not exceed the 8 names in angelNames.
                for (int i = scrollOffset; i < 2 + scrollOffset && i < angelCount; i++) {
                    SceneController.drawImageClipped(g, 99, -3, 143 + (i - scrollOffset) * rowSpacing - 15 + 66, 20, 37, 160 + (i - scrollOffset) * rowSpacing - 15 + 66, 11, 11);
                    // Portraits 0 to 3 come from image 4 and 4 to 7 from image 5. Each sheet steps
                    // 38 pixels per portrait (i % 4 * 38).
                    SceneController.drawImageClipped(g, i > 3 ? 5 : 4, 2 - i % 4 * 38 + 12 + 61 + 12, 160 + (i - scrollOffset) * rowSpacing - 15 - 7 + 66 - 4, 20, 87, 160 + (i - scrollOffset) * rowSpacing - 15 - 7 + 66 - 4, 38, 32);

                    g.setColor(16776960); // Yellow for text
                    g.drawString(angelNames[i], 159, 160 + (i - scrollOffset) * rowSpacing - 15 + 66 - 4, 20);

                    if (selectedSkill == i - scrollOffset && focusPosition != -1) {
                        // The pointer is placed by page row, and it uses the temporary 51-pixel
                        // spacing.
                        GameCanvas.drawPointer(2, 3, 42, 150 + selectedSkill * rowSpacing + 66, false);
                    }
                }
            // The field must go back to 28 before the next draw, because every other tab reads it.
            rowSpacing = 28;
            // The empty message is drawn after the restore, and the loop above did nothing in this
            // case.
            if (angelCount == 0) {
                StringBuffer emptyMessage = new StringBuffer();
                emptyMessage.append("还没有天使加入");
                GameCanvas.stripLineStartPunctuation(emptyMessage, 12);
                StringBuffer formattedEmptyMessage = new StringBuffer(RenderUtil.toFullWidth(emptyMessage));
                RenderUtil.lineCount = RenderUtil.drawWrappedText(g, 10, GameCanvas.lineHeight, formattedEmptyMessage, 120, 199, 0, 199, 240, 4 * GameCanvas.lineHeight, 16776960, GameCanvas.textOffset);
            }
            break;
            }
        }
    }

    /**
     * Left arrow that bobs one pixel left on frame ticks 0 and 1 of every 4. Image 99 and the
     * 126,57 6×9 cell are shared with drawNextArrowH, which differs only in direction and the
     * seventh argument.
     */
    public static void drawPrevArrowH(int x, int y) {
        RenderUtil.drawSprite(x + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * -1, y, 126, 57, 6, 9, 0, 99);
    }

    /**
     * Right-pointing counterpart. It moves one pixel right during the same two ticks of every
     * four.
     */
    public static void drawNextArrowH(int x, int y) {
        RenderUtil.drawSprite(x + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * 1, y, 126, 57, 6, 9, 1, 99);
    }

    /**
     * Up arrow above a list. It rises one pixel when frameTick % 4 is 0 or 1 and uses the 125,74
     * 9×6 cell.
     */
    public static void drawPrevArrowV(int x, int y) {
        RenderUtil.drawSprite(x, y + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * -1, 125, 74, 9, 6, 3, 99);
    }

    /**
     * Down arrow. Its offset goes the other way, so it moves down in step with the up arrow
     * rising.
     */
    public static void drawNextArrowV(int x, int y) {
        RenderUtil.drawSprite(x, y + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * 1, 125, 74, 9, 6, 1, 99);
    }

    /**
     * Draws the enemy screen: frame, enemy sprite, two tabs, health current/max with a bar, name
     * and level. It then calls drawTabContent for the selected tab with that enemy's list from
     * GameCanvas.skillTree. charID must be 17 to 33 because both bossNames and skillTree are read
     * at charID - 17.
     */
    public static void drawEnemyInfo(Graphics g, int x, int y, int selectedTab, int focusedItem, int charID, int charX, int charY) {
        GameCanvas.drawPanel(1, 12, x / 2, y / 2, false);
        g.setColor(15, 0, 80); // Dark blue for background
        g.fillRect(11, 187, 218, 123);
        g.setColor(112, 157, 205); // Light blue for borders

        // Draw borders
        g.drawRect(11, 9, 217, 33); // Top border
        g.drawRect(11, 43, 217, 79); // Middle border
        g.drawRect(11, 185, 217, 124); // Bottom border

        // These small vertical nudges apply to three enemies' sprites only.
        int charYOffset = 0;
        if (charID == 20) {
            charYOffset = -5; // Adjust for charID 20
        } else if (charID == 22) {
            charYOffset = -5; // Adjust for charID 22
        } else if (charID == 24) {
            charYOffset = 3; // Adjust for charID 24
        }

        // Draw character sprite
        enemySprite = GameCanvas.sprites[charID];
        // charID 33 is drawn from a fixed 21×35 cut of image 47, not from the animated sprite.
        if (charID != 33) {
            enemySprite.setSequence(0);
            enemySprite.setPosition(charX + 32, charY + charYOffset + 16);
            // Position is set before the draw so the frame appears at the new place. Calling
            // restartIfFinished first keeps the sequence from staying on its last frame.
            enemySprite.restartIfFinished();
            enemySprite.draw();
        } else {
            SceneController.drawImageClipped(g, 47, charX - 67 - 13 + 32, charY + charYOffset - 12 - 20 + 16, 20, charX - 13 + 32, charY + charYOffset - 12 - 20 + 16, 21, 35);
        }

        // Draw the selected tab highlight
        int cursorX = -65 + selectedTab * 90 + 24 + 22;
        int cursorClipX = 12 + selectedTab * 90 + 24 + 22;
        SceneController.drawImageClipped(g, 99, cursorX, 118, 20, cursorClipX, 141, 35, 22);
        // The extra tab marker is shown only while no list row has focus.
        if (focusedItem == -1) {
            GameCanvas.drawPanel(3, 4, 29 + selectedTab * 90 + 24 + 22, 152, false);
        }

        // Draw tab labels
        int[][] arrowData = new int[][]{{103, 0, 27, 14}, {103, 42, 27, 14}};
        // i indexes arrowData directly, so this stays within its two rows only while menuRowOffset
        // is 0.
        for (int i = GameCanvas.menuRowOffset; i < arrowData.length + GameCanvas.menuRowOffset; ++i) {
            SceneController.drawImageClipped(g, 40, -34 - arrowData[i][0] + 50 + (i - GameCanvas.menuRowOffset) * 90 + 24 + 22, 58 - arrowData[i][1] + 50 + 58 - 21, 20, 16 + (i - GameCanvas.menuRowOffset) * 90 + 24 + 22, 145, arrowData[i][2], arrowData[i][3]);
        }

        // Draw health bar and values
        drawBar(g, 63, GameCanvas.enemyStats[4][0], GameCanvas.enemyStats[4][2], 132, 81);
        // The current value is drawn left-aligned from x 135.
        drawDigits(g, 99, GameCanvas.enemyStats[4][0], 135, 58, 10, 70, 8, 7, 10);
        // This is the separator glyph at x 159, between the current and maximum numbers.
        SceneController.drawImageClipped(g, 99, 77, -12, 20, 159, 58, 6, 10);
        drawDigits(g, 99, GameCanvas.enemyStats[4][2], 170, 58, 10, 70, 8, 7, 10);

        // Draw character name
        g.setColor(16777215); // White for name text
        // White (0xFFFFFF) text at the top-left, anchored TOP|LEFT.
        g.drawString(bossNames[charID - 17], 55, 15, 20);

        // Draw label and value next to the name
        SceneController.drawImageClipped(g, 40, 4, -39, 20, 135, 17, 26, 14);
        // The enemy's level number is drawn beside its label image.
        drawDigits(g, 99, GameCanvas.enemyLevel, 176, 19, 10, 70, 8, 7, 10);

        // Draw additional tab content
        drawTabContent(g, selectedTab, GameCanvas.skillTree[charID - 17], GameCanvas.attackState, GameCanvas.openTab, GameCanvas.hitState);
        return;
    }



    /**
     * Draws the hero menu frame, portrait, numbers and bar, then a tab strip of 3 tabs, or 6
     * scrollable ones when isExpanded is set. It finishes with drawListTab for the tab at
     * algorithmId + menuRowOffset. algorithmId is the selected tab's visible position and
     * selectedTab is -1 when no list row is focused.
     */
    public static void drawMainMenu(Graphics g, boolean isExpanded, int x, int y, int algorithmId, int selectedTab) {
        // The panel's second argument depends on the expanded state, 1 or 18.
        GameCanvas.drawPanel(1, isExpanded ? 1 : 18, x / 2, y / 2, false);
        g.setColor(15, 0, 80); // Dark blue for background
        g.fillRect(11, 187, 218, 123);
        g.setColor(112, 157, 205); // Light blue for borders

        // Draw borders
        g.drawRect(12, 9, 215, 31); // Top border
        g.drawRect(12, 41, 215, 85); // Middle border
        g.drawRect(12, 127, 215, 31); // Another border
        g.drawRect(12, 187, 215, 121); // Bottom border

        // Draw character portrait
        SceneController.drawImageClipped(g, 40, 33 - portraitOffsets[GameCanvas.heroClass][0] + 12 + 3, 10 - portraitOffsets[GameCanvas.heroClass][1] + 12 - 4, 20, 48, 18, portraitOffsets[GameCanvas.heroClass][2], portraitOffsets[GameCanvas.heroClass][3]);

        // Draw labels and values
        SceneController.drawImageClipped(g, 40, 0, -38, 20, 131, 18, 26, 14);
        SceneController.drawImageClipped(g, 99, 72, -51, 20, 162, 21, 3, 7);
        // comboCount2 is shown at the top right. The consume tab also reads it as a levelTable
        // row.
        drawDigits(g, 99, GameCanvas.comboCount2, 170, 20, 10, 70, 8, 7, 10);
        // heroStats[4] column 0 is drawn as the current value and column 2 as the maximum, with a
        // separator at x 144. The same pair drives the bar.
        drawDigits(g, 99, GameCanvas.heroStats[4][0], 120, 77, 10, 70, 8, 7, 10);
        SceneController.drawImageClipped(g, 99, 62, 7, 20, 144, 77, 6, 10); // Separator
        drawDigits(g, 99, GameCanvas.heroStats[4][2], 155, 77, 10, 70, 8, 7, 10);
        // The bar is drawn after the numbers, at y 64, above them.
        drawBar(g, 63, GameCanvas.heroStats[4][0], GameCanvas.heroStats[4][2], 115, 64);
        SceneController.drawImageClipped(g, 99, 44, 23, 20, 134, 95, 3, 7);
        drawDigits(g, 99, GameCanvas.kingdomScores[0], 141, 94, 10, 70, 8, 7, 10); // Additional stats
        SceneController.drawImageClipped(g, 40, -84, 135, 20, 47, 135, 60, 14);
        // The base x moves 8 pixels left for each digit beyond the first, so the number ends at x
        // 150 beside the separator at 151. For 5 it starts at 143, and for 1234 at 143 - 24 = 119.
        drawDigits(g, 99, GameCanvas.kingdomScores[1], 110 - (GameCanvas.kingdomScores[1] / 10 > 0 ? 8 : 0) - (GameCanvas.kingdomScores[1] / 100 > 0 ? 8 : 0) - (GameCanvas.kingdomScores[1] / 1000 > 0 ? 8 : 0) - (GameCanvas.kingdomScores[1] / 10000 > 0 ? 8 : 0) + 33, 138, 10, 70, 8, 7, 10); // Right-aligned by digit count
        SceneController.drawImageClipped(g, 99, 69, 68, 20, 151, 138, 6, 10); // Separator
        SceneController.drawImageClipped(g, 99, 92, 125, 20, 157, 141, 7, 3);
        drawDigits(g, 99, GameCanvas.kingdomScores[2], 166, 138, 10, 70, 8, 7, 10);

        // Collapsed mode shows the first three labels. The zeroed rows only pad the array to the
        // six rows that expanded mode uses.
        int[][] menuLabels = new int[][]{{103, 0, 27, 14}, {103, 14, 27, 14}, {103, 42, 27, 14}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // Expanded mode overwrites all six rows with labels. Rows 3 to 5 come from other parts of
        // image 40.
        if (isExpanded) {
            int[][] expandedLabels = new int[][]{{103, 0, 27, 14}, {103, 14, 27, 14}, {103, 42, 27, 14}, {103, 28, 27, 14}, {184, 56, 27, 14}, {185, 84, 26, 13}};
            for (int row = 0; row < expandedLabels.length; row++) {
                menuLabels[row][0] = expandedLabels[row][0];
                menuLabels[row][1] = expandedLabels[row][1];
                menuLabels[row][2] = expandedLabels[row][2];
                menuLabels[row][3] = expandedLabels[row][3];
            }
        }


        // The tab pitch is 52 when expanded and 65 plus a 12-pixel margin when collapsed. So tab
        // 1's highlight window starts at x 77 expanded and 102 collapsed.
        SceneController.drawImageClipped(g, 99, -65 + algorithmId * (52 + (isExpanded ? 0 : 13)) + (isExpanded ? 0 : 12) + 13, 138, 20, 12 + algorithmId * (52 + (isExpanded ? 0 : 13)) + (isExpanded ? 0 : 12) + 13, 161, 35, 22);
        // The tab marker appears only while no list row is focused. Its collapsed margin is 11,
        // not the 12 used by the highlight.
        if (selectedTab == -1) {
            GameCanvas.drawPanel(3, 4, 29 + algorithmId * (52 + (isExpanded ? 0 : 13)) + (isExpanded ? 0 : 11) + 13, 172, false);
        }
        // The loop draws visibleMenuRows labels starting at menuRowOffset. menuRowOffset +
        // visibleMenuRows must stay within the six label rows.
        for (int tab = GameCanvas.menuRowOffset; tab < GameCanvas.visibleMenuRows + GameCanvas.menuRowOffset; ++tab) {
            SceneController.drawImageClipped(g, 40, -22 - menuLabels[tab][0] + 50 + (tab - GameCanvas.menuRowOffset) * (52 + (isExpanded ? 0 : 13)) + (isExpanded ? 0 : 12), 114 - menuLabels[tab][1] + 50, 20, 28 + (tab - GameCanvas.menuRowOffset) * (52 + (isExpanded ? 0 : 13)) + (isExpanded ? 0 : 12), 164, menuLabels[tab][2], menuLabels[tab][3]);
        }
        // Only the expanded strip scrolls. These two draws match drawPrevArrowH(13, 167) and
        // drawNextArrowH(224, 167).
        if (isExpanded) {
            // The left arrow shows once the strip is scrolled, and the right one shows until the
            // last offset, 6 - visibleMenuRows.
            if (GameCanvas.menuRowOffset != 0) {
                RenderUtil.drawSprite(13 + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * -1, 167, 126, 57, 6, 9, 0, 99);
            }
            if (GameCanvas.menuRowOffset != 6 - GameCanvas.visibleMenuRows) {
                RenderUtil.drawSprite(224 + ((GameCanvas.frameTick % 4L > 1L) ? 0 : 1) * 1, 167, 126, 57, 6, 9, 1, 99);
            }
        }
        // Spell, item and effect lists come in pairs: equippedSpells/knownSpells and
        // equipIndices/flagIndices. drawListTab picks one of each pair by isExpanded.
        drawListTab(g, isExpanded, algorithmId + GameCanvas.menuRowOffset, GameCanvas.equippedSpells, GameCanvas.knownSpells, GameCanvas.attackState, GameCanvas.openTab, GameCanvas.hitState, GameCanvas.equipIndices, GameCanvas.flagIndices);
        return;
    }
}

/*
 * Stand-in for the Nokia UI API's DirectGraphics (served by no registry), with only the members
 * the game calls: image drawing with a horizontal flip and a polygon fill in an ARGB colour.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws the image as is (manipulation 0) or mirrored left to right (FLIP_HORIZONTAL). */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Fills the polygon row by row in the ARGB colour, blending by its alpha. */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int count, int argbColor) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        int[] row = new int[0];
        for (int y = top; y < bottom; y++) {
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
            for (int i = 0; i < count; i++) {
                int j = (i + 1) % count;
                int x1 = xs[xOffset + i], y1 = ys[yOffset + i], x2 = xs[xOffset + j], y2 = ys[yOffset + j];
                if (y1 == y2 || y < Math.min(y1, y2) || y >= Math.max(y1, y2)) {
                    continue;
                }
                int x = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
            if (right <= left) {
                continue;
            }
            if (row.length < right - left) {
                row = new int[right - left];
                for (int k = 0; k < row.length; k++) {
                    row[k] = argbColor;
                }
            }
            g.drawRGB(row, 0, row.length, left, y, right - left, 1, true);
        }
    }
}

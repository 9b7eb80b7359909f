/*
 * decodeTile splits a tile into the shared static type (the bits above 8) and state (the low 8
 * bits), and drawTile draws from those fields. decodeTile must therefore run before each drawTile.
 */
package org.ralravia.puzzle;

import javax.microedition.lcdui.Graphics;

/**
 * This util class provide methods to encode, decode and draw a tile.
 */
public final class TileRenderer {
    private static int tileType, tileState;

    public final static int getTileState(int tile) {
        return tile & 0xff;
    }

    public final static int encodeType(int type) {
        return type << 8;
    }

    public final static void decodeTile(int tile) {
        tileType = tile >> 8;
        tileState = tile & 0xff;
    }

    public final static void drawTile(Graphics g, int ix, int iy) {
        // Type 9 and above, such as 2304 >> 8 = 9 from the '~' cell, is painted as a plain white
        // 22x22 square.
        if (encodeType(tileType) >= 0x900) {
            int oldColor = g.getColor();
            g.setColor(255, 255, 255);
            g.fillRect(ix, iy, 22, 22);
            g.setColor(oldColor);
        } else {
            // A nonzero state draws a grey 16x16 square inset by 3 pixels instead of the block
            // image.
            if (tileState > 0) {
                int oldColor = g.getColor();
                g.setColor(192, 192, 192);
                g.fillRect(ix + 3, iy + 3, 16, 16);
                g.setColor(oldColor);
            } else {
                g.drawImage(BlockImages.getBlock(tileType, tileState), ix, iy, 0);
            }
        }
    }
}

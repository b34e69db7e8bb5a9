/*
 * Holds one parsed sprite file. The part table lists image regions, each frame lists parts placed
 * at offsets with transform flags plus its hit boxes and attach points, and each animation lists
 * frame indices. load must run before any other method; draw places a frame's parts through
 * RenderUtil.drawSprite, optionally mirrored.
 */
package unnamed;

import java.io.DataInputStream;

public class SpriteData
{
	int partCount;
	int sequenceCount;
	int animCount;
	
    /**
     * Five shorts per part: image id, srcX, srcY, width, height.
     */
    short[] partTable;
    short[][] sequenceParts;
    /**
     * One row per animation, listing frame indices into sequenceParts, hitBoxes and attachPoints.
     */
    short[][] frameIndices;
    short hitCount;
    short attachCount;
    short[][] hitBoxes;
    short[][] attachPoints;

    void load(DataInputStream ds)
        throws Exception {
        partCount = ds.readShort();
        partTable = new short[partCount * 5];
        for(int i = 0; i < partCount; i++) {
            partTable[i * 5] = ds.readShort();
            partTable[i * 5 + 1] = ds.readShort();
            partTable[i * 5 + 2] = ds.readShort();
            partTable[i * 5 + 3] = ds.readShort();
            partTable[i * 5 + 4] = ds.readShort();
        }
        sequenceCount = ds.readShort();
        sequenceParts = new short[sequenceCount][];
        hitBoxes = new short[sequenceCount][];
        attachPoints = new short[sequenceCount][];
        for(int seq = 0; seq < sequenceCount; seq++) {
            short partCnt = ds.readShort();
            sequenceParts[seq] = new short[partCnt * 4];
            for(int i = 0; i < partCnt; i++) {
                sequenceParts[seq][i * 4] = ds.readShort();
                sequenceParts[seq][i * 4 + 1] = ds.readShort();
                sequenceParts[seq][i * 4 + 2] = ds.readShort();
                sequenceParts[seq][i * 4 + 3] = ds.readShort();
            }
            hitCount = ds.readShort();
            // An empty list becomes a length-1 array so readers dividing by 4 get 0.
            hitBoxes[seq] = hitCount == 0 ? new short[1] : new short[hitCount * 4];
            for(int j = 0; j < hitCount; j++) {
                for(int k = 0; k < 4; k++)
                    hitBoxes[seq][j * 4 + k] = ds.readShort();

            }
            attachCount = ds.readShort();
            attachPoints[seq] = attachCount == 0 ? new short[1] : new short[attachCount * 4];
            for(int j = 0; j < attachCount; j++) {
                for(int k = 0; k < 4; k++)
                    attachPoints[seq][j * 4 + k] = ds.readShort();

            }
        }

        animCount = ds.readShort();
        frameIndices = new short[animCount][];
        // Reads and discards one byte that sits between the animation count and the animation
        // rows.
        ds.readBoolean();
        for(int seq = 0; seq < animCount; seq++) {
            short short1 = ds.readShort();
            frameIndices[seq] = new short[short1];
            for(int j = 0; j < short1; j++)
                frameIndices[seq][j] = ds.readShort();

        }

    }

    /**
     * Returns -1 for an out-of-range animation or frame, which SpriteAnimator.loadFrame treats as
     * "no frame".
     */
    public int getFrameIndex(int i, int j) {
        if(i < 0 || i >= animCount) {
            return -1;
        }
        int k = frameIndices[i].length;
        if(j < 0 || j >= k) {
            return -1;
        } else {
            return frameIndices[i][j];
        }
    }

    /**
     * Flips bit 0, turning a part transform into its mirrored pair; for example, 0x10 → 0x11 and
     * 0x11 → 0x10.
     */
    int toggleLowBit(int v) {
        return v & ~1 | v ^ 1;
    }

    /**
     * frameIndex must be a valid frame (0..sequenceCount-1).
     */
    public void draw(int offsetX, int offsetY, int frameIndex, boolean isMirror) {

        short[] parts = sequenceParts[frameIndex];
        for(int p = 0; p < parts.length; p += 4) {
            // The & 0xffff mask reads the shorts as unsigned values 0..65535.
            int partIndex = parts[p] & 0xffff;
            short dx = parts[p + 1];
            short dy = parts[p + 2];
            int flags = parts[p + 3];
            int imageIndex = partTable[partIndex * 5] & 0xffff;
            int srcX = partTable[partIndex * 5 + 1] & 0xffff;
            int srcY = partTable[partIndex * 5 + 2] & 0xffff;
            int srcW = partTable[partIndex * 5 + 3] & 0xffff;
            int srcH = partTable[partIndex * 5 + 4] & 0xffff;
            int posX;

            // Reflects the part across offsetX: with offsetX 100, dx 10 and width 20, the part
            // covers 110..130 normally and 70..90 mirrored.
            if(isMirror) {
                flags = toggleLowBit(flags);
                posX = offsetX - (dx + srcW);
            } else {
                posX = offsetX + dx;
            }
            RenderUtil.drawSprite(posX, offsetY + dy, srcX, srcY, srcW, srcH, flags, imageIndex);
        }
    }
}

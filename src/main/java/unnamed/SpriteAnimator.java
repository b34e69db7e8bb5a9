/*
 * Plays one animation of a SpriteData taken from RenderUtil.sprites. setSprite must come first;
 * setSequence or startSequence then picks an animation and loads its first frame. draw renders the
 * current frame and advances it every tickInterval ticks, holding the last frame and setting
 * finished at the end. Each frame change refreshes the current hit boxes and attach points.
 */
package unnamed;

public class SpriteAnimator {

    public SpriteAnimator()
    {
        spriteId = -1;
        spriteData = null;
        sequenceId = -1;
        tickInterval = 1;
        mirrored = false;
    }

    public SpriteAnimator(int i, int j)
    {
    	this();
    	setSprite(i, j);
    }
    
    void clearSprite() {
    	spriteData = null;
    }

	void setSprite(int animId, int spriteId) {
		this.animId = animId;
		this.spriteId = spriteId;
	    // Data is taken from the sprites slot animId; RenderUtil.loadSprite must have filled it.
	    this.spriteData=RenderUtil.sprites[this.animId];
	}

    /**
     * Does nothing if the animation is already playing; startSequence always restarts.
     */
    void setSequence(int sequToSet) {
		// Refreshes the images array from the image cache before any frame is drawn.
		for(int i = 0; i < 100; i++) {
	        RenderUtil.images[i] = GameCanvas.imageCache[i]; 
	    }
		
        if(sequToSet == sequenceId)
            return;
        finished = false;
        // A negative id stops playback and clears the hit boxes and attach points.
        if(sequToSet < 0) {
            sequenceId = -1;
            frameLimit = 0;
            frameCounter = -1;
            frameIndex = -1;
            resetParts();
            return;
        }
        sequenceId = sequToSet;
        frameLimit = spriteData.frameIndices[sequenceId].length;
        frameCounter = 0;
        frameIndex = spriteData.getFrameIndex(sequenceId, frameCounter);
        loadFrame(frameIndex);
    }
    
    void startSequence(int sequToSet, int speed) {
		for(int i = 0; i < 100; i++) {
	        RenderUtil.images[i] = GameCanvas.imageCache[i]; 
	    }
		
        //设置帧图片序列
        finished = false;
        if(sequToSet < 0) {
            sequenceId = -1;
            frameLimit = 0;
            frameCounter = -1;
            frameIndex = -1;
            resetParts();
            return;
        }
        sequenceId=sequToSet;
        frameLimit = spriteData.frameIndices[sequenceId].length;
        frameCounter = 0;        
        frameIndex = spriteData.getFrameIndex(sequenceId, frameCounter);
        loadFrame(frameIndex);
    }

    void setTickCount(int v) {
    	previousTick = tickCount;
    	tickCount = v;
    }
    
    void setAnimId(int v) {
    	animId = v;
    }
    
    void setPosition(int offsetX, int offsetY) {
  
    	this.posX = offsetX;
    	this.posY = offsetY;
    }
    
    void resetParts() {
        currentAttachCount = 0;
        hitBoxCount = 0;
    }

    /**
     * Counts are array length / 4; a frame with no boxes is stored as a length-1 array, giving 1 /
     * 4 = 0.
     */
    void loadFrame(int frameIndex) {

        if(frameIndex < 0) {
            resetParts();
            return;
        }
        currentHitBoxes = spriteData.hitBoxes[frameIndex];
        hitBoxCount = (short)(currentHitBoxes.length / 4);
        currentAttach = spriteData.attachPoints[frameIndex];
        currentAttachCount = (short)(currentAttach.length / 4);
    }

    public void draw() {
        spriteData.draw(posX, posY, frameIndex, mirrored);
        // With tickInterval 1, the frame advances on every draw.
        if(GameCanvas.frameTick % tickInterval == 0L)
            advanceFrame();
    }

    void restartSequence() {
        frameCounter = 0;
        frameIndex = spriteData.getFrameIndex(sequenceId, frameCounter);
        loadFrame(frameIndex);
        finished = false;
    }

    void restartIfFinished() {
        if(finished)
            restartSequence();
    }

    /**
     * Clamps at the end: with 3 frames the counter goes 0, 1, 2, then 3 is stepped back to 2 and
     * finished is set, so the last frame stays shown.
     */
    int advanceFrame() {
        if(frameCounter < 0 || frameIndex < 0) {
            frameLimit = 0;
            frameCounter = -1;
            frameIndex = -1;
            finished = true;
            return frameIndex;
        }
        frameCounter = frameCounter + 1;
        if(frameCounter >= frameLimit) {
            frameCounter--;
            finished = true;
        }
        frameIndex = spriteData.getFrameIndex(sequenceId, frameCounter);
        loadFrame(frameIndex);
        return frameIndex;
    }

    int spriteId;
    SpriteData spriteData;
    int sequenceId;
    int frameCounter;
    int frameIndex;
    int tickInterval;
    int frameLimit;
    boolean finished;
    boolean mirrored;
    int animId;
    int tickCount;
    int previousTick;
    int posX;
    int posY;
    short hitBoxCount;
    short[] currentHitBoxes;
    short currentAttachCount;
    short[] currentAttach; // attachPoints
    int lastCount;
}

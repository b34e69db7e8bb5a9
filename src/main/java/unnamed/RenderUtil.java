/*
 * Static rendering and resource helpers for a 240×320 screen, shared through static fields instead
 * of instances. Images are loaded lazily into GameCanvas.imageCache, and RenderUtil.images mirrors
 * them. Sprite data files are parsed into the sprites table, and text tables are read into
 * StringBuffers. Text is padded with fullwidth spaces, has line-leading punctuation removed, and
 * is then drawn wrapped or as an endless vertical scroll. A circle-grid wipe transition is driven
 * by the wipeActive and wipeProgress fields. Most drawing goes through GameCanvas.graphics and
 * ends by restoring the full-screen clip.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RenderUtil {
	/**
	 * "a".getClass() is String.class; callers pass paths starting with "/" so the lookup starts at
	 * the jar root.
	 */
	static DataInputStream openStream(String v) {
		return new DataInputStream(("a".getClass().getResourceAsStream(v)));
	}
	
	/**
	 * Leaves the shared graphics colour set to color afterwards.
	 */
	public static void fillRect(int x, int y, int w, int h, int color) {
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.fillRect(x, y, w, h);
	}

	boolean isNotActive() {
		return !wipeActive;
	}
	
	static boolean isWipePastMidpoint() {
		return wipeProgress > WIPE_MIDPOINT;
	}
	
	/**
	 * Covering means circles are still growing (progress up to WIPE_MIDPOINT); revealing means
	 * they shrink again past it.
	 */
	static boolean isWipeCovering() {
		return wipeActive && !isWipePastMidpoint();
	}
	
	static boolean isWipeRevealing() {
		return wipeActive && isWipePastMidpoint();
	}
	
	/**
	 * Ignored while a wipe is active; otherwise restarts progress at 1 and takes wipeStep from
	 * defaultWipeStep.
	 */
	static void startWipe(int v) {		
		if (wipeActive)
		{
			return;
		}
		
		wipeProgress = 1;
		wipeStep = defaultWipeStep;
		wipeActive = true;
	}
	
	/**
	 * Draws a grid of filled black circles whose diameters follow wipeProgress, first growing to
	 * cover the screen and then shrinking to uncover it.
	 */
	static void drawWipe(Graphics v) {
		v.setClip(0, 0, 240, 320);
		v.setColor(0, 0, 0);
		
		// Diameter rises with progress up to WIPE_MIDPOINT and then falls symmetrically; for
		// example, progress 50 gives 74 - 50 = 24.
		int _sprite_height_visible = wipeProgress;
		if (wipeProgress > WIPE_MIDPOINT)
		{
			_sprite_height_visible = (WIPE_MIDPOINT+WIPE_MIDPOINT) - wipeProgress;
		}

        int j = 14;
        int i = 18;
        // Columns -1..13 at 27 px and rows -1..19 at 19 px, so the grid starts one cell before the
        // top-left and runs past the right and bottom edges.
        for(int k = -1; k < j; k++)
            for(int j1 = -1; j1 < i + 2; j1++)
            {
            	// Each lower row lags by one pixel of diameter, so the wipe sweeps down the
            	// screen. With diameter 10, row 0 is drawn at 10, row 5 at 5, and row 9 (size 1)
            	// is skipped.
            	int _sprite_height = _sprite_height_visible - j1;
                if (_sprite_height > 1) {
                	// Offsets by half the unused space so every circle stays centred in the same
                	// WIPE_MIDPOINT-sized square, whatever its diameter.
                	v.fillArc(CELL_WIDTH*k+(WIPE_MIDPOINT-_sprite_height)/2, CELL_HEIGHT*j1+(WIPE_MIDPOINT-_sprite_height)/2, _sprite_height, _sprite_height, 0, 360);
                }
            }
	}
	
    /**
     * Converts ASCII to fullwidth characters so each char takes the same width as CJK text.
     */
    public static String toFullWidth(StringBuffer stringbuffer)
    {
        char ac[] = stringbuffer.toString().toCharArray();
        for(int i = 0; i < ac.length; i++)
            if(ac[i] == ' ')
                ac[i] = '\u3000';
            else
            if(ac[i] < '\177')
                ac[i] += 0xfee0;

        return new String(ac);
    }
    
	/**
	 * Wipe state: wipeActive is set by startWipe, and wipeProgress is the growing or shrinking
	 * circle diameter drawn by drawWipe.
	 */
	static boolean wipeActive;
	static int wipeProgress;
	static int wipeStep = 5;
	static byte defaultWipeStep = 4;
	static int currentTextIndex;
	static int imageSlotCount;
	static Image[] images;
	
	/**
	 * Spacing of the wipe's circle grid in pixels.
	 */
	static final int CELL_WIDTH = 27;
	static final int CELL_HEIGHT = 19;
	/**
	 * Largest circle diameter, and the progress value at which covering turns into revealing.
	 */
	static final int WIPE_MIDPOINT = 37;
	
    static Font largeFont;
    static Font smallFont;
    static int textHeight;
    static int textWidth;
    	
    static SpriteData[] sprites;
    static DataInputStream resourceStream;
	
	static {
    	currentTextIndex = -1;
    	wipeActive = false;
    	wipeProgress = 0;
    	// One slot per sprite id; loadSprite fills ids 0..99.
    	sprites = new SpriteData[100];
    	resourceStream = null;
	}
	
    /**
     * Parameters: v is chars per line, textHeight is the line spacing, (v1, v2) is the top-centre
     * draw point, (v3, v4, v5, v6) is the clip rectangle, v7 is the colour and v8 is an extra
     * vertical offset. The caller's buffer is modified in place.
     */
    protected static int drawScrollingText(Graphics graphics, int v, int textHeight, StringBuffer buffer, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8) {
    		
    	graphics.setColor(v7);

        int scrolling = 0;
    	
    	// Appends as many fullwidth spaces as the remainder length % v.
    	if (buffer.length() % v != 0)
    	{
	        for(int i = 0; i < buffer.length() % v; i++)
	        	buffer.append("　");    		
    	}
    	
        // Scrolls only when there are more lines than fit in the clip height v6 at
        // GameCanvas.lineHeight per line.
        if (buffer.length() / v > v6/GameCanvas.lineHeight) {
        	scrolling = 1;
        }

        if (scrolling != 0)
        {
	        for(int i = 0; i < v; i++)
	        	buffer.append("　");
	        
	        // A blank spacer line is added and the whole text is then doubled. When the offset has
	        // moved by half the lines, the copy sits exactly where the original started, so
	        // resetting to 0 is seamless.
	        buffer.append(buffer.toString());
	        
	        int i = 0;

	        lineCount = buffer.length() / v;
	        
	        graphics.setClip(v3, v4, v5, v6);
	        for(i = 0; i < buffer.length() / v; i++)
	        {
	        	graphics.drawString((buffer.toString().substring(i * v, i * v + v)), v1, v8 + i * textHeight + v2, 17);
	        }
	        
	        if ((i + 1) * v >= buffer.length())
	        {
	        	graphics.drawString((buffer.toString().substring(i * v, buffer.length())), v1, v8 + i * textHeight + v2, 17);
	        }
	        
	        // comboCount counts calls and acts as a delay: scrolling waits until it exceeds
	        // scrollDelay, then moves 3 px every third frameTick.
	        GameCanvas.comboCount++;
			if (GameCanvas.comboCount > GameCanvas.scrollDelay)
			{
				if (GameCanvas.frameTick % 3 == 0)
				{
					GameCanvas.textOffset -= 3;
				}
			}
			
			// For example, 5 text lines plus 1 spacer, doubled, give lineCount 12, so the offset
			// wraps once it reaches -6 × lineHeight.
			if (GameCanvas.textOffset <= -(lineCount/2)*GameCanvas.lineHeight)
			{
				GameCanvas.textOffset = 0;
			}
			
	        graphics.setClip(0, 0, 240, 320);
        }
        else
        {
        	drawWrappedText(graphics,v, textHeight, buffer, v1, v2, v3, v4, v5, v6, v7, v8);
        }
        
        // The count includes padding and, when scrolling, the duplicated copy.
        lineCount = buffer.length() / v;
        
        return lineCount;
    }
    
    public static int lineCount=0;

    /**
     * Draws the buffer as fixed-width lines of v chars inside the clip, using the same parameters
     * as drawScrollingText, and returns the resulting line count.
     */
    protected static int drawWrappedText(Graphics graphics, int v, int textHeight, StringBuffer buffer, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8) {
    	
    	graphics.setColor(v7);
    		
		// For these events at font height 13, text is pinned to the top with no offset and the
		// buffer is left unpadded.
		if (GameCanvas.fontHeight2 == 13 && (SceneController.eventId >= 43 && SceneController.eventId <= 51|| SceneController.eventId == 5|| SceneController.eventId == 389|| SceneController.eventId == 388))
		{
			GameCanvas.textOffset = 0;
			v8 = 0;
		}
		else 
		{
			if (buffer.length() % v != 0)
			{
				for(int i = 0; i < buffer.length() % v; i++)
				{
					buffer.append("　");
				}
			}
		}
    	
        int i = 0;
        
        graphics.setClip(v3, v4, v5, v6);
        // Text that fits in one line (length at most v) is drawn as a single string.
        if ((i + 1) * v >= buffer.length())
        {
        	graphics.drawString((buffer.toString().substring( i * v, buffer.length(  ))), v1, v8 + i * textHeight + v2, 17);
        }
        else
        {
	        for(i = 0; i < buffer.length() / v; i++)
	        {
	        	graphics.drawString((buffer.toString().substring( i * v, i * v + v)), v1, v8 + i * textHeight + v2, 17);
	        }
	        
	        if ((i + 1) * v >= buffer.length())
	        {
	        	graphics.drawString((buffer.toString().substring( i * v, buffer.length(  ))), v1, v8 + i * textHeight + v2, 17);
	        }
        }
        
        graphics.setClip(0, 0, 240, 320);
        
        lineCount = buffer.length() / v;
        
        return lineCount;
    }
    
    /**
     * Reads nrows lines of 16-bit big-endian chars from a resource, one StringBuffer per line,
     * into lines[0..nrows-1].
     */
    static void loadTexts(String v, StringBuffer[] lines, int nrows) {

		try
		{
			String s = v;
			InputStream inputstream = s.getClass().getResourceAsStream(s);
			DataInputStream datainputstream = new DataInputStream(inputstream);
			for(int i = 0; i < nrows; i++)
			{
				// Two bytes are skipped before every line. When lines end in "\r\n", reading stops
				// at '\r' and this skip consumes the following two-byte '\n'.
				datainputstream.skip(2L);
				char c1 = datainputstream.readChar();
				StringBuffer stringbuffer = new StringBuffer();
				for(; !((c1 == '\n') | (c1 == '\r')); c1 = datainputstream.readChar())
					stringbuffer.append(c1);

				lines[i] = stringbuffer;
			}
			datainputstream.close();
		} catch(Exception exception)
		{
			exception.printStackTrace();
			System.out.println("11");
		}
    }
    
	static int xPointsA[];
	static int yPointsA[];
	static int xPointsB[];
	static int yPointsB[];
	static DirectGraphics directGraphics;
	static DirectGraphics cachedDirectGraphics;
	
	static
	{
		// Polygon corners: set A is a full-width band from y 63 to 258, and set B is the whole
		// 240×320 screen.
		xPointsA = (new int[] {
            0, 240, 240, 0
        });
        yPointsA = (new int[] {
            63, 63, 0x102, 0x102
        });
        xPointsB = (new int[] {
            0, 240, 240, 0
        });
        yPointsB = (new int[] {
            0, 0, 320, 320
        });
        frameSlots = new int[14];
	}
	
    /**
     * DirectGraphics.fillPolygon takes an ARGB colour, so the overlay can be translucent, unlike
     * Graphics.fillRect.
     */
    public static void fillScreenOverlay(int color, Graphics graphics)
    {
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.fillPolygon(xPointsB, 0, yPointsB, 0, 4, color);
    }

    public static void fillBandOverlay(int color, Graphics graphics)
    {
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.fillPolygon(xPointsA, 0, yPointsA, 0, 4, color);
    }
    
    /**
     * Builds textBuffer from strings[textIndex] plus a dynamic suffix for some indices, then
     * removes punctuation that would start a line.
     */
    static void setTextIndex(int textIndex, StringBuffer[] strings) {
    	
    	// Cached by index: while the index is unchanged, the suffix (gold, item or name) is not
    	// rebuilt, even if the values behind it changed.
    	if (textIndex == currentTextIndex)
    		return;
    	    	
        // Recorded before the try, so if building fails, later calls with the same index still
        // return early.
        currentTextIndex = textIndex;
        
        try
        {
        	textBuffer = new StringBuffer();
        	textBuffer.append(strings[textIndex]);
            
            switch(currentTextIndex)
            {
                // Chest result: appends a message with the gold amount when chestReward is 0,
                // otherwise with the item name that fillItemInfo fills in.
                case 389:
                {
                	if (GameCanvas.chestReward == 0) {
	                    textBuffer.append(new StringBuffer().append("获得").append(GameCanvas.chestGold).append("金钱").toString());
                	}
                	else {
                		GameCanvas.fillItemInfo(GameCanvas.chestReward);
	                    textBuffer.append(new StringBuffer().append("获得").append(GameCanvas.itemName.toString()).toString());
                	}
                	break;
                }
                case 10:
                case 226:
                {
                    textBuffer.append(GameCanvas.classNames[GameCanvas.heroClass]);
                    break;
                }
                case 89:
                case 187:
                {
                    textBuffer.append(GameCanvas.classNames[GameCanvas.heroClass]);
                    // Each non-zero letter code n becomes char n + 64 (1 → 'A', 26 → 'Z'); a 0
                    // becomes an ASCII space.
                    for(int i = 0; i < GameCanvas.nameLetters.length; i++) {

                        if(GameCanvas.nameLetters[i] != 0) {
                            char c = (char) (GameCanvas.nameLetters[i] + 64);
                            textBuffer.append(c);
                        }
                        else
                        {
		                	textBuffer.append(" ");
                        }
                    }
                    break;
                }
                case 219:
                case 270:
                {
                    for(int i = 0; i < GameCanvas.nameLetters.length; i++) {

                        if(GameCanvas.nameLetters[i] != 0) {
                            char c = (char) (GameCanvas.nameLetters[i] + 64);
                            textBuffer.append(c);
                        }
                        else
                        {
		                	textBuffer.append(" ");
                        }
                    }
                    break;
                }
            }
                        
            // fontSize is used as the number of chars per line for finding line starts.
            stripLineStartPunctuation(textBuffer, GameCanvas.fontSize);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("11");
        }
    }

	public static boolean randomChance(int percentage) {
		// nextInt() % 100 lies in -99..99, so abs plus 1 gives 1..100. The result is true with
		// probability percentage/100: 0 is never true and 100 or more is always true.
		if (Math.abs(GameCanvas.random.nextInt() % 100) + 1 <= percentage) {
			return true;
		}
		
		return false;
	}

	/**
	 * True once the hero has reached level 20, the last level that earns experience.
	 */
	public static boolean isLevelCapped() {
		return GameCanvas.comboCount2 >= 20;
	}

    static StringBuffer textBuffer;
    
    // punctuation that must not start a line
    public static final int lineStartPunctuationRanges[][];
    static
    {
        // Inclusive ranges: ASCII punctuation, their fullwidth forms, and the ideographic comma
        // and full stop.
        lineStartPunctuationRanges = new int[][] {
            {  33,  47 },
            {  58,  64 },
            {  91,  96 },
            { 123, 128 },
            { 0xff01, 0xff0f },
            { 0xff1a, 0xff20 },
            { 0xff3b, 0xff40 },
            { 0xff5b, 0xff60 },
            { 0x3001, 0x3002 }
        };
    }
    	
    /**
     * Checks the char at each line start (len, 2·len, …). When it lies in a range, the char is
     * deleted and the scan restarts from the first line start, because the deletion shifts every
     * later line. len must be positive for the scan to advance.
     */
    static void stripLineStartPunctuation(StringBuffer buffer, int len) {
    	
    	for( int j = 0; (j += len) < buffer.length(); ) {
			char chars[] = buffer.toString().toCharArray();
    		
    		for (int i = 0; i < lineStartPunctuationRanges.length; i++)
    		{
	    		// For example, with len 10, a '，' (0xFF0C) at index 10 is removed, the next char
	    		// moves into index 10, and the scan runs again.
	    		if (chars[j] >= lineStartPunctuationRanges[i][0] && chars[j] <= lineStartPunctuationRanges[i][1]) {
	    			buffer.deleteCharAt(j);
	    			j=0;
	    			break;
	    		}
    		}
        }
    }
    
    /**
     * Lazily loads an image into GameCanvas.imageCache. Ids 60..64 are composites of two other
     * images stacked vertically; every other id is read from "/pic/<id>.dat".
     */
    static void loadImage(int index) {

    	try {
    		if(index >= 60 && index <= 64)
            {
            	if (GameCanvas.imageCache[index] == null)
            	{
	            	// Each row gives the top and bottom source image ids for composite id 60 +
	            	// row.
	            	int[][] add_images = {
		            	{0x2b,0x25},
		            	{0x2b,0x32},
		            	{0x32,0x25},
		            	{0x33,0x25},
		            	{0x35,0x25}};
	                
	                // load
	        		int image2 = add_images[index-60][0];
	                int image = add_images[index-60][1];
	                
	                loadImage(image2);
	                loadImage(image);
	
	            	// The composite is as wide as the top image and as tall as both images
	            	// together; a wider bottom image is clipped.
	            	GameCanvas.imageCache[index] = Image.createImage(GameCanvas.imageCache[image2].getWidth(), GameCanvas.imageCache[image2].getHeight() + GameCanvas.imageCache[image].getHeight());
	            	Graphics g = GameCanvas.imageCache[index].getGraphics();
	            	g.setColor(0x000000);
	            	
	                // The background colour depends on the current area and shows through any
	                // transparent pixels of the two sources.
	                if (GameCanvas.areaIndex == 5 || GameCanvas.areaIndex == 6 || GameCanvas.areaIndex == 8) {
	                	g.setColor(0x08032B);
	                }
	                else if (GameCanvas.areaIndex == 7) {
	                	g.setColor(0x04CDF1);
	                }
	                g.fillRect(0,0,GameCanvas.imageCache[index].getWidth(),GameCanvas.imageCache[index].getHeight());
	                // Anchor 0x14 is TOP|LEFT; the bottom image is placed directly under the top
	                // one.
	                g.drawImage(images[image2], 0, 0, 0x14);
	                g.drawImage(images[image], 0, GameCanvas.imageCache[image2].getHeight(), 0x14);
	                System.out.println(new StringBuffer().append("load ").append(index).toString());
            	}
            }
    		else {
    			// For example, id 7 is loaded from "/pic/7.dat" and stored in both imageCache and
    			// images. On failure both stay null and only a trace is printed.
    			if (GameCanvas.imageCache[index] == null) {
    				GameCanvas.imageCache[index] = Image.createImage(new StringBuffer().append("/pic/").append(index).append(".dat").toString());
    				images[index] = GameCanvas.imageCache[index];
    				System.out.println(new StringBuffer().append("load ").append(index).toString());
    			}
    		}
    	} catch (Exception e) {e.printStackTrace();System.out.println("5");}
    }
    
    /**
     * Only the imageCache entry is cleared; a later loadImage call recreates it.
     */
    static void unloadImage(int index) {
    	
    	if (GameCanvas.imageCache[index] != null) {
    		GameCanvas.imageCache[index] = null;
    		System.out.println(new StringBuffer().append("clear ").append(index).toString());
    	}
    }
    
    /**
     * Parses "/<spriteIndex>.dat" into sprites[spriteIndex].
     */
    public static void loadSprite(int spriteIndex) {
        try {
            resourceStream = openStream(new StringBuffer().append("/").append(spriteIndex).append(".dat").toString());
            // The slot is filled before parsing, so a failed load leaves a partly filled
            // SpriteData in it.
            sprites[spriteIndex] = new SpriteData();
            sprites[spriteIndex].load(resourceStream);
            resourceStream.close();
            resourceStream = null;
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
	public static final byte FLAG_NONE = 0;
	public static final byte FLAG_BIT1 = 1;
	public static final byte FLAG_BIT2 = 2;
	public static final byte FLAG_ROT270 = 4;
	public static final byte FLAG_ROT180 = 8;
	public static final byte FLAG_ROT90 = 16;

	// ids of images composed from two stacked images
	public static final byte STACKED_IMAGE_60 = 60;
	public static final byte STACKED_IMAGE_61 = 61;
	public static final byte STACKED_IMAGE_62 = 62;
	public static final byte STACKED_IMAGE_63 = 63;
	public static final byte STACKED_IMAGE_64 = 64;

    static boolean hasFlagBit1(int flags) {
        if((flags & 0x00000001) != 0) {
            return true;
        }
        return false;
    }

    static boolean hasFlagBit2(int flags) {
        if((flags & 0x00000002) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Bits are checked in priority order; for example, flags 0x0C returns 270 because bit 4 wins
     * over bit 8.
     */
    static int getRotation(int v) {
    	if ((v & 0x4) != 0)
    		return 270;
    	else if ((v & 0x8) != 0)
    		return 180;
    	else if ((v & 0x10) != 0)
    		return 90;
    	else
    		return 0;
    }
    
    /**
     * Both edges are inclusive: a 10×10 rect at (0, 0) contains the point (10, 10).
     */
    static boolean inRect(int posX, int posY, int rectX, int rectY, int width, int height) {
    	
		if (posX >= rectX && posX <= rectX + width) {
			if (posY >= rectY && posY <= rectY + height) {
				return true;
			}
		}
		return false;
	}
    
    public static int[] frameSlots;
    
    /**
     * Takes x, y, width and height for each rect. Strict comparisons make touching edges count as
     * overlap: a rect at x 0 with width 10 and one at x 10 overlap.
     */
    public static final boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {

        if((y3 + y4 < y1) || (y3 > y1 + y2) || (x3 + x4 < x1) || (x3 > x1 + x2))
        	return false;
        
        return true;
    }

    static void drawSprite(int posX, int posY, int srcX, int srcY, int srcWidth, int srcHeight, int flags, int imageIndex) {	

    	// 加载精灵
    	if (images[imageIndex] == null) 
    	{
    		// Checks images but loads into imageCache; for composites 60..64 a repeated call
    		// returns early because imageCache is already set.
    		loadImage(imageIndex);
    	}
    	
    	int transform = 0;
    	
    	// Maps part flags to MIDP Sprite transforms. Flags differing only in bit 0 give mirror
    	// pairs: 0 → none, 1 → mirror, 3 → rot180, 2 → mirror+rot180, 4 → rot90, 5 → mirror+rot90,
    	// 0x10 → rot270, 0x11 → mirror+rot270. Any other value keeps transform 0 and leaves the
    	// clip as it was.
    	switch(flags)
    	{
    	    	
    		case 0:
	            transform = 0;
	            GameCanvas.graphics.setClip(posX, posY, srcWidth, srcHeight);
	    		break;
	    	case 1:
	            transform = 2;
	            GameCanvas.graphics.setClip(posX, posY, srcWidth, srcHeight);
	    		break;
	    		
	    	case 0x2:
	    	case 0x9:
	            transform = 1;
	            GameCanvas.graphics.setClip(posX, posY, srcWidth, srcHeight);
	    		break;
	    	case 0x3:
	    	case 0x8:
	            transform = 3;
	            GameCanvas.graphics.setClip(posX, posY, srcWidth, srcHeight);
	    		break;
	    		
	    	// A quarter turn swaps the drawn width and height, so the clip uses srcHeight ×
	    	// srcWidth.
	    	case 0x4:
	            transform = 5;
	            GameCanvas.graphics.setClip(posX, posY, srcHeight, srcWidth);
	    		break;
	    	case 0x5:
	            transform = 7;
	            GameCanvas.graphics.setClip(posX, posY, srcHeight, srcWidth);
	    		break;
	    	case 0x10:
	            transform = 6;
	            GameCanvas.graphics.setClip(posX, posY, srcHeight, srcWidth);
	    		break;
	    	case 0x11:
	            transform = 4;
	            GameCanvas.graphics.setClip(posX, posY, srcHeight, srcWidth);
	    		break;
    	}
    	
    	try
    	{
            // Anchor 20 is TOP|LEFT. Exceptions such as a null image or an out-of-bounds region
            // are swallowed, so that part is simply not drawn.
            GameCanvas.graphics.drawRegion(GameCanvas.imageCache[imageIndex], srcX, srcY, srcWidth, srcHeight, transform, posX, posY, 20);
    	} catch (Exception e) {}
        // Restores the full-screen clip for later drawing.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }
}

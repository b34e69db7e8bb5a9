/*
 * MIDlet entry point that stores itself in a static field and builds the game canvas; quit() shuts
 * the application down through that field.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {
	static GMIDlet instance;
	
	public GMIDlet() {
		super();
		instance = this;
		
		new GameCanvas();
	}
	
	public void startApp() {

	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}
	
	public static void quit() {
		instance.destroyApp(true); 
		instance.notifyDestroyed(); 
		instance = null;
	}
}

/*
 * MIDlet lifecycle entry point that forwards start, pause and destroy events to one Game, created
 * in the constructor.
 */
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;
    private static Game game;

    public cMIDlet() {
		cMIDlet.instance = this;
		
		cMIDlet.game = new Game();
    }

    public void startApp() {
		// Shows the display unless the game is paused, in which case it resumes instead.
		if (Game.paused == false) {
			cMIDlet.game.showDisplay();			
		}
		else {
			cMIDlet.game.showNotify();
		}
    }

    public void pauseApp() {
		cMIDlet.game.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
		Game.hideDisplay();
		this.notifyDestroyed();
    }

    public final void openLink() {
		try {
		    String url = new String("http://portal.example/gamecms/go/jpgd");
		    // Any failure of the platform request is ignored, and the app is destroyed either way.
		    this.platformRequest(url);
		} catch (Exception e) {
		}

		this.destroyApp(true);
		instance = null;
    }
}

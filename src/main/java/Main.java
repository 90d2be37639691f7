/*
 * Sets up the game on the first startApp, running Game.init before the Screen whose thread then
 * ticks and repaints; a resumed app only shows the screen again, and both pause and exit save the
 * towers.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet {

    private Screen screen;

    protected void startApp()
    {
        if (screen == null)
        {
            Game.init();
            screen = new Screen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
        Game.save();
    }

    protected void destroyApp(boolean unconditional)
    {
        Game.save();
    }
}

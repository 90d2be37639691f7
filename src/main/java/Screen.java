/*
 * A canvas that measures the screen for Game.draw and loads the placement sound. Its run loop
 * drives Game.tick with measured milliseconds and asks for a repaint about every 40 ms, and keys 1
 * to 3 act on slots 0 to 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Screen extends Canvas implements Runnable {

    public static int width;
    public static int height;
    public static Player sounds[] = new Player[1];

    public Screen()
    {
        // Stored statically so Game.draw and the tests can read the size.
        width = getWidth();
        height = getHeight();
        try
        {
            sounds[0] = Manager.createPlayer(getClass().getResourceAsStream("/place.wav"), "audio/x-wav");
        } catch (Exception e)
        {
            // No sound device: Audio.play goes on without it.
        }
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (true)
        {
            long now = System.currentTimeMillis();
            // dt is the real time since the last tick, so a slow frame still moves the game on by
            // its full length.
            Game.tick((int)(now - last));
            last = now;
            repaint();
            try
            {
                Thread.sleep(40);
            } catch (InterruptedException e)
            {
            }
        }
    }

    protected void paint(Graphics g)
    {
        Game.draw(g);
    }

    protected void keyPressed(int key)
    {
        if (key >= KEY_NUM1 && key <= KEY_NUM3)
            Game.key(key - KEY_NUM1);
    }
}

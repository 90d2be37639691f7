import javax.microedition.media.Player;

public final class Audio {

    public static void play(int channel, Player p)
    {
        try
        {
            p.start();
        } catch (Exception e)
        {
            // No sound device: the game goes on silently.
        }
    }
}

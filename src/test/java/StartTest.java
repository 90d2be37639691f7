/*
 * Starts Main in a headless emulator and waits up to 10 s, polling every 100 ms, until all three
 * towers have reached a screenY of 64 px above the bottom.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class StartTest {

    private static boolean arrivedAndDrawn()
    {
        boolean all = true;
        for (int k = 0; k < 3; k++)
            all &= Game.towers[k] != null && Game.towers[k].screenY == Screen.height - 64;
        return all;
    }

    @Test
    public void midletShowsThreeTowersThatArriveAndAreDrawn() throws Exception
    {
        Headless.main(new String[] { "--appclassloader", "system", "Main" });
        for (int n = 0; n < 100 && !arrivedAndDrawn(); n++)
            Thread.sleep(100);
        assertTrue(arrivedAndDrawn());
    }
}

/*
 * Holds the shared random source and a sine table in which sine[64] is 256, a quarter period.
 */
import java.util.Random;

public final class MathUtil {

    public static final Random random = new Random();

    // One period in 256 steps, amplitude 256.
    public static final int sine[] = new int[256];

    static
    {
        for (int i = 0; i < 256; i++)
            sine[i] = (int)(Math.sin(i * Math.PI / 128) * 256);
    }
}

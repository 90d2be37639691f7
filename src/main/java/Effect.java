/*
 * Keeps up to 64 particles in fixed slots: emit fills free slots with randomised values, update
 * moves and ages them and frees each slot whose age reaches its life, and draw paints every live
 * one as a growing disc.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect {

    // x, y (1/1000 px), speed x, y (1/1000 px a 100 ms), age, life (ms), colour, growth, gravity
    public int particles[][] = new int[64][];

    private static int spread(int i)
    {
        // Gives a value strictly between -i and i, since the remainder lies in -999..999;
        // spread(500) with a remainder of 400 is 200.
        return i * (MathUtil.random.nextInt() % 1000) / 1000;
    }

    public void emit(int n, int x, int y, int sx, int sy, int vx, int vy, int svx, int svy, int life, int slife, int colour, int growth, int gravity)
    {
        // When fewer than n slots are free, the particles left over are dropped.
        for (int i = 0; i < particles.length && n > 0; i++)
        {
            if (particles[i] == null)
            {
                particles[i] = new int[] { x * 1000 + spread(sx), y * 1000 + spread(sy), vx + spread(svx), vy + spread(svy), 0, life + spread(slife), colour, growth, gravity };
                n--;
            }
        }
    }

    public void update(int dt)
    {
        for (int i = 0; i < particles.length; i++)
        {
            int p[] = particles[i];
            if (p == null)
                continue;
            // Speeds are per 100 ms, so dt 40 with speed 500 moves 200 thousandths of a pixel.
            p[0] += p[2] * dt / 100;
            p[1] += p[3] * dt / 100;
            p[3] += p[8] * dt / 100;
            p[4] += dt;
            if (p[4] >= p[5])
                particles[i] = null;
        }
    }

    public void draw(Graphics g)
    {
        for (int i = 0; i < particles.length; i++)
        {
            int p[] = particles[i];
            if (p == null)
                continue;
            // The radius grows with age: growth 3 at age 500 ms gives 1 + 1 = 2 px.
            int r = 1 + p[7] * p[4] / 1000;
            g.setColor(p[6] == 0 ? 0x707070 : 0xffff40);
            g.fillArc(p[0] / 1000 - r, p[1] / 1000 - r, 2 * r, 2 * r, 0, 360);
        }
    }
}

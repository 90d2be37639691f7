/*
 * Models one tower's lifecycle in state: 0 when created, 1 once takeDamage drains the shield to
 * zero, 2 after complete(), 3 after place(), 4 when durability decays to zero. update(dt) advances
 * timer, decays durability outside states 3 and 4, and has Game remove the tower shortly after it
 * enters state 3 or 4. draw stores the drawn position in screenX/screenY, which repair and update
 * use as the origin of particle effects. save and load copy every field through a fixed 16-int
 * array.
 */
import javax.microedition.lcdui.Graphics;

public final class Tower {

    /**
     * Caps durability at 1200000 and scales particles by the amount: 240000 gives 1 +
     * 1200000/1200000 = 2. Non-positive amounts, such as from complete() after timer passes 20000,
     * do nothing.
     */
    private void repair(int i)
    {
        if (i <= 0)
            return;
        durability += i;
        if (durability > 1200000)
            durability = 1200000;
        Game.repairEffect.emit(1 + i * 5 / 1200000, screenX, screenY, 20000, 20000, 0, 0, 0, 0, 2000, 500, 1, 0, 0);
    }

    public final int[] save()
    {
        // Slots 3 and 4 hold -1 for missing parts; load uses the count in slot 1 to skip them.
        int ai[] = new int[16];
        ai[0] = type;
        ai[1] = parts.length;
        ai[2] = parts[0];
        ai[3] = parts.length <= 1 ? -1 : parts[1];
        ai[4] = parts.length <= 2 ? -1 : parts[2];
        ai[5] = state;
        ai[6] = durability;
        ai[7] = timer;
        ai[8] = variant;
        ai[9] = skin;
        ai[10] = placed ? 1 : 0;
        ai[11] = shield;
        ai[12] = offset;
        ai[13] = screenX;
        ai[14] = screenY;
        ai[15] = effectTimer;
        return ai;
    }

    public final void load(int ai[])
    {
        if (ai == null)
        {
            return;
        } else
        {
            type = ai[0];
            parts = new int[ai[1]];
            parts[0] = ai[2];
            if (parts.length > 1)
                parts[1] = ai[3];
            if (parts.length > 2)
                parts[2] = ai[4];
            state = ai[5];
            durability = ai[6];
            timer = ai[7];
            variant = ai[8];
            skin = ai[9];
            placed = ai[10] != 0;
            shield = ai[11];
            offset = ai[12];
            screenX = ai[13];
            screenY = ai[14];
            effectTimer = ai[15];
            return;
        }
    }

    public Tower(int i)
    {
        placed = false;
        effectTimer = 0;
        // A random 85..94 percent of the maximum, e.g. 90 gives 1080000.
        durability = 1200000 * (85 + (MathUtil.random.nextInt() & 0xffff) % 10) / 100;
        type = i;
        boolean secondSet = (MathUtil.random.nextInt() & 1) == 0;
        skin = (MathUtil.random.nextInt() & 0xffff) % 20;
        variant = (MathUtil.random.nextInt() & 0xffff) % 3;
        if (secondSet)
            variant += 3;
        // part count grows with difficulty and elapsed time, at most 3
        int partCount = 1 + (Game.difficulty * 1000 + Game.elapsed * (Game.difficulty + 5) / 1000 + (MathUtil.random.nextInt() & 0xfffffff) % 2400) / 2500;
        // With difficulty 1 and elapsed 0 the sum is 1000 plus a random 0..2399, so partCount is 1
        // or 2.
        if (partCount > 3)
            partCount = 3;
        parts = new int[partCount];
        for (int j = 0; j < parts.length; j++)
        {
            // Each part is picked from 11..13 or 2..4 with equal chance.
            if ((MathUtil.random.nextInt() & 1) == 0)
                parts[j] = 11 + (MathUtil.random.nextInt() & 0xffff) % 3;
            else
                parts[j] = 2 + (MathUtil.random.nextInt() & 0xffff) % 3;
            // retry while the chosen part has no resource
            if (Game.resources[Parts.resourceIndex[parts[j]]] == null)
                j--;
        }

        shield = 32767;
        // Can be negative, so the horizontal shift in draw spans about -7..7 pixels.
        offset = MathUtil.random.nextInt() % 32767;
        state = 0;
    }

    public final boolean complete()
    {
        // Succeeds only with the shield gone and state 1. It repairs a quarter of the maximum
        // scaled by time left out of 20000, e.g. timer 4000 gives 16000*1200000/20000/4 = 240000;
        // the long math keeps the product from overflowing int.
        if (shield != 0)
        {
            return false;
        } else
        {
            switch (state)
            {
            case 1:
                Game.completedParts[type] = parts;
                state = 2;
                repair((int)((long)(20000 - timer) * 1200000L / 20000L / 4L));
                timer = 0;
                return true;
            }
            return false;
        }
    }

    public final void place()
    {
        // Score is 3 per part plus a durability bonus: full durability with 3 parts gives
        // 3600000*9/8/1200000 = 3, so 12 points.
        if (placed)
            return;
        Game.placeTower(type);
        int bonus = durability * parts.length * 9 / 8 / 1200000;
        Game.addScore(3 * parts.length + bonus);
        Audio.play(0, Screen.sounds[0]);
        placed = true;
        timer = 0;
        state = 3;
        Game.towersPlaced++;
    }

    public final void update(long dt)
    {
        timer += dt;
          // Decay starts after a 5000 ms grace period. With dt=1000, a multiplier of 11 and elapsed
          // 0, it loses 1000*11*540000/2160000 = 2750.
          if (state != 4 && state != 3 && timer > 5000L)
          {
              // Each level of Game.upgrades[3] lowers the decay rate by 3.
              int multiplier = 11 + 2 * Game.difficulty - Game.upgrades[3] * 3;
              durability = (int)(durability - dt * multiplier * (Game.elapsed + 540000) / 2160000L);
              if(durability<=0)
              {
                  durability = 0;
                  timer = 0;
                  state = 4;
                  Game.smokeEffect.emit(4, screenX, screenY, 5000, 5000, 0, -2000, 5000, 3000, 1000, 300, 0, 5, 0);
              }
          }
          // The wait is 1000 - 100*difficulty, e.g. 700 at difficulty 3; destruction resets timer,
          // so a destroyed tower waits this long before it is counted as lost.
          if ((state == 3 || state == 4) && timer > 1000 - Game.difficulty * 100)
          {
              Game.removeTower(this);
              if (state == 4)
              {
                  Game.towersLost++;
                  Game.failures++;
              }
          }
        // Below 10% durability, smoke comes faster as durability falls: at 60000 the interval is
        // 500 + 500 = 1000.
        if (durability < 120000)
        {
            effectTimer += dt;
            int j = 500 + durability * 10000 / 1200000;
            if (effectTimer > j)
            {
                effectTimer -= j;
                Game.smokeEffect.emit(1, screenX, screenY, 5000, 5000, 0, -2000, 5000, 3000, 1000, 300, 0, 5, 0);
            }
        }
    }

    /**
     * Shield is clamped at 0 and then raised to the floor i, so a positive i keeps it from
     * reaching zero. Only the hit that takes a nonzero shield to zero sets state 1.
     */
    public final void takeDamage(int k, int i)
    {
        int j = shield;
        shield -= k;
        if (shield < 0)
        {
            shield = 0;
        }
        if (shield < i)
        {
            shield = i;
        }
        if (j != 0 && shield == 0)
        {
            state = 1;
            timer = 0;
        }
    }

    public final void draw(Graphics g, int i, int j)
    {
        // At full shield and type 0 the tower is drawn 37 pixels left and 224 pixels higher, and
        // it reaches the given point as the shield reaches zero.
        int l = i + offset * 10 * 360 / 240 / 65535;
        l = l - shield * (50 + type * 15) * 360 / 240 / 65535;
        j = j - shield * 300 / 320 * 480 / 65535;
        screenX = l;
        screenY = j - 48;
        g.drawImage(Game.baseImage, l, j, Graphics.HCENTER | Graphics.VCENTER);
        if (state == 3 || state == 4)
        {
            j += MathUtil.sine[timer & 0xff] * 48 / 1536;
        }
        if (shield != 0)
        {
            // While shielded, the image is drawn in three clipped pieces: the left and right
            // bottom halves, lifted by sine values half a cycle apart, then the unshifted top.
            g.setClip(l - 48, j - 12, 48, 48);
            g.clipRect(0, 0, Screen.width, Screen.height);
            g.drawImage(Game.towerImages[variant], l, j - (256 + MathUtil.sine[(shield / 8 + 0) & 255]) * 48 / 4000, Graphics.HCENTER | Graphics.BOTTOM);
            g.setClip(l, j - 12, 48, 48);
            g.clipRect(0, 0, Screen.width, Screen.height);
            g.drawImage(Game.towerImages[variant], l, j - (256 + MathUtil.sine[(shield / 8 + 128) & 255]) * 48 / 4000, Graphics.HCENTER | Graphics.BOTTOM);
            g.setClip(l - 48, j - 12 - 48, 96, 48);
            g.clipRect(0, 0, Screen.width, Screen.height);
            g.drawImage(Game.towerImages[variant], l, j, Graphics.HCENTER | Graphics.BOTTOM);
            g.setClip(0, 0, Screen.width, Screen.height);
        } else
        {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(Game.towerImages[variant], l, j, Graphics.HCENTER | Graphics.BOTTOM);
        }
        i = Game.towerImages[variant].getHeight();
        j -= i;
        i = Game.durabilityImages[0].getHeight();
        // The index durability*7/1200000 runs 0..7 and reaches 7 only at full durability; 600000
        // picks 3.
        g.drawImage(Game.durabilityImages[durability * 7 / 1200000], l, j - i, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(Game.skinImages[skin], l, j - i, Graphics.HCENTER | Graphics.TOP);
        if (durability < 360000)
        {
            g.drawImage(Game.warningImages[Game.elapsed / 200 & 3], l, (j - i * 3 / 4) + (MathUtil.sine[(Game.elapsed / 16 + offset) & 0xff] * 48) / 2048, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public int type;
    public int variant;

    /**
     * 0 new, 1 shield gone, 2 completed, 3 placed, 4 destroyed.
     */
    public int state;

    // measured out of 1200000
    public int durability;
    /**
     * Runs from 32767 down to 0; complete() needs it at zero.
     */
    public int shield;

    public int parts[];

    public int offset;

    public int timer;

    public int skin;

    public int screenX;
    public int screenY;
    public int effectTimer;

    public boolean placed;
}

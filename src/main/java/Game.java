/*
 * Holds the whole game as static state: three tower slots, their part lists, placeholder images,
 * two particle effects and the counters. init builds the images and restores the towers from one
 * record of the "towers" record store, and save writes them back in the same layout. tick, key and
 * draw are called from the Screen thread, from key events and from painting. placeTower, addScore
 * and removeTower let other code clear a slot's parts, add points or empty a slot, and an emptied
 * slot gets a new Tower on the next tick.
 */
import java.io.*;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game {

    public static int difficulty;
    public static int elapsed;
    public static int upgrades[] = new int[4];
    public static Image resources[] = new Image[6];
    /**
     * Per slot, the part list shown above a completed tower, or null when none is shown.
     */
    public static int completedParts[][] = new int[3][];
    public static Image baseImage;
    public static Image towerImages[] = new Image[6];
    public static Image durabilityImages[] = new Image[8];
    public static Image skinImages[] = new Image[20];
    public static Image warningImages[] = new Image[4];
    public static Effect repairEffect = new Effect();
    public static Effect smokeEffect = new Effect();
    public static int towersPlaced;
    public static int towersLost;
    public static int failures;
    public static int score;
    public static Tower towers[] = new Tower[3];

    // Placeholder art: each image is one colour.
    private static Image blank(int w, int h, int colour)
    {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        return image;
    }

    public static void init()
    {
        baseImage = blank(56, 8, 0x604020);
        for (int i = 0; i < 20; i++)
        {
            skinImages[i] = blank(48, 1, i * 0x0c0c0c);
            if (i < 8)
                durabilityImages[i] = blank(6 + 6 * i, 5, 0x00c000);
            if (i < 6)
            {
                towerImages[i] = blank(48, 48, 0x4060a0 + i * 0x141000);
                resources[i] = blank(10, 10, 0xc04000 + i * 0x002020);
            }
            if (i < 4)
                warningImages[i] = blank(12, 12, 0xff0000 - (i & 1) * 0x600000);
        }
        // With no record every row stays null, so each Tower gets load(null).
        int saved[][] = new int[3][];
        try
        {
            RecordStore store = RecordStore.openRecordStore("towers", true);
            if (store.getNumRecords() > 0)
            {
                // The record holds, per slot, a boolean for present, then 16 ints when it is
                // present; save writes the same layout.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int k = 0; k < 3; k++)
                {
                    saved[k] = in.readBoolean() ? new int[16] : null;
                    for (int i = 0; saved[k] != null && i < 16; i++)
                        saved[k][i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
        }
        for (int k = 0; k < 3; k++)
        {
            towers[k] = new Tower(k);
            towers[k].load(saved[k]);
            // A tower restored already in state 2 shows its parts again, sharing its parts array.
            completedParts[k] = towers[k].state == 2 ? towers[k].parts : null;
        }
    }

    public static synchronized void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int k = 0; k < 3; k++)
            {
                // An empty slot is written as false with no ints after it.
                int a[] = towers[k] == null ? null : towers[k].save();
                out.writeBoolean(a != null);
                for (int i = 0; a != null && i < 16; i++)
                    out.writeInt(a[i]);
            }
            byte b[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("towers", true);
            // The first record added to a new store gets id 1, which init and later saves read and
            // overwrite.
            if (store.getNumRecords() == 0)
                store.addRecord(b, 0, b.length);
            else
                store.setRecord(1, b, 0, b.length);
            store.closeRecordStore();
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs on the Screen thread; the class lock it shares with key, draw and save keeps them from
     * seeing a half-updated game.
     */
    public static synchronized void tick(int dt)
    {
        elapsed += dt;
        for (int k = 0; k < 3; k++)
        {
            // A slot emptied by removeTower is refilled here on the next tick.
            if (towers[k] == null)
                towers[k] = new Tower(k);
            Tower t = towers[k];
            // 17 a ms: the shield of 32767 is gone in about 2 s.
            t.takeDamage(dt * 17, 0);
            t.update(dt);
        }
        repairEffect.update(dt);
        smokeEffect.update(dt);
    }

    /**
     * complete() is called first and may itself advance the tower; the tower is placed only when
     * it reports false and the state is 2, so one press does one or the other.
     */
    public static synchronized void key(int k)
    {
        Tower t = towers[k];
        if (t != null && !t.complete() && t.state == 2)
            t.place();
    }

    public static void placeTower(int type)
    {
        completedParts[type] = null;
    }

    public static void addScore(int n)
    {
        score += n;
    }

    public static void removeTower(Tower t)
    {
        towers[t.type] = null;
    }

    public static synchronized void draw(Graphics g)
    {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0xa0d0ff);
        g.fillRect(0, 0, Screen.width, Screen.height);
        for (int k = 0; k < 3; k++)
        {
            // Slot centres sit at 1/6, 1/2 and 5/6 of the width: 40, 120 and 200 on a 240 px
            // screen.
            int x = Screen.width * (2 * k + 1) / 6;
            if (towers[k] != null)
                towers[k].draw(g, x, Screen.height - 16);
            // Part icons go 12 px apart, starting 18 px left of the centre, at y 16.
            for (int j = 0; completedParts[k] != null && j < completedParts[k].length; j++)
                g.drawImage(resources[Parts.resourceIndex[completedParts[k][j]]], x - 18 + j * 12, 16, Graphics.TOP | Graphics.LEFT);
        }
        repairEffect.draw(g);
        smokeEffect.draw(g);
        g.setColor(0);
        g.drawString("Score " + score + "  Placed " + towersPlaced + "  Lost " + towersLost, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}

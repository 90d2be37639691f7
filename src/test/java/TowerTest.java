/*
 * Tests Tower through Game in a headless emulator. Each test starts from a fresh Game.init and
 * empty effects, builds towers in chosen states and drives them with tick or key presses. It then
 * checks state, durability, score, particles, drawn pixels and the saved record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class TowerTest {

    private static Screen screen;

    @BeforeClass
    public static void device()
    {
        // Starts an emulator without a MIDlet so a Canvas can be built; creating Screen sets
        // Screen.width and Screen.height for Game.draw.
        Headless.main(new String[0]);
        screen = new Screen();
    }

    @Before
    public void setUp()
    {
        Game.init();
        // New effects make the particle slot checks start from empty slots.
        Game.repairEffect = new Effect();
        Game.smokeEffect = new Effect();
    }

    private static Tower arrived(int k)
    {
        Game.towers[k] = new Tower(k);
        // Damage equal to the full shield, with floor 0, drives the shield to zero, which the
        // state tests expect to put a tower in state 1.
        Game.towers[k].takeDamage(32767, 0);
        return Game.towers[k];
    }

    // Slot 0 alone, arrived and completed, drawn: the colour x from its centre, y above ground.
    private static int drawn(int durability, int x, int y)
    {
        // Only slot 0 is drawn, so the pixel read comes from it alone.
        Game.towers[1] = null;
        Game.towers[2] = null;
        Tower t = arrived(0);
        t.offset = 0;
        t.variant = 0;
        t.durability = durability;
        Game.completedParts[0] = t.parts;
        Game.elapsed = 0;
        Image image = Image.createImage(Screen.width, Screen.height);
        Game.draw(image.getGraphics());
        int rgb[] = new int[1];
        // Slot 0 is centred at width/6 and stands on the ground line height-16; y counts upward
        // from there.
        image.getRGB(rgb, 0, 1, Screen.width / 6 + x, Screen.height - 16 - y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void spawnFillsAnEmptySlotWithPartsThatHaveAResource()
    {
        // With part 12's icon missing, the loop checks that no spawned tower takes part 12.
        Game.resources[Parts.resourceIndex[12]] = null;
        for (int n = 0; n < 200; n++)
        {
            Game.towers[2] = null;
            // tick(0) refills the empty slot without damage, and 200 spawns cover the random
            // ranges.
            Game.tick(0);
            Tower t = Game.towers[2];
            assertTrue(t.type == 2 && t.durability >= 1020000 && t.durability <= 1128000 && t.variant <= 5 && t.skin <= 19 && t.parts.length <= 3);
            for (int j = 0; j < t.parts.length; j++)
                assertTrue(t.parts[j] >= 2 && t.parts[j] <= 4 || t.parts[j] == 11 || t.parts[j] == 13);
        }
    }

    @Test
    public void towerSlidesInAndArrivesWithinTwoSeconds()
    {
        Game.towers[0] = null;
        // One 40 ms tick deals 40 * 17 = 680 shield damage.
        Game.tick(40);
        Tower t = Game.towers[0];
        assertEquals(32767 - 680, t.shield);
        // Fifty ticks total 2000 ms and 34000 damage, past the 32767 shield, so the tower has
        // arrived.
        for (int n = 0; n < 49; n++)
            Game.tick(40);
        assertEquals(1, t.state);
    }

    @Test
    public void keyCompletesAnArrivedTower()
    {
        Tower t = arrived(0);
        t.durability = 600000;
        // The first key on an arrived tower completes it: 600000 plus 300000 gives 900000, and the
        // repair burst fills at least two particle slots.
        screen.keyPressed(Screen.KEY_NUM1);
        assertEquals(2, t.state);
        assertSame(t.parts, Game.completedParts[0]);
        assertEquals(900000, t.durability);
        assertNotNull(Game.repairEffect.particles[1]);
    }

    @Test
    public void keyPlacesACompletedTowerOnceWhichIsRemovedNotLost()
    {
        Tower t = arrived(1);
        // The first key completes the tower, and the second, through keyPressed, places it.
        Game.key(1);
        t.durability = 1200000;
        int score = Game.score;
        int placed = Game.towersPlaced;
        int lost = Game.towersLost;
        screen.keyPressed(Screen.KEY_NUM2);
        assertTrue(t.placed);
        // A second place must not score or count again.
        t.place();
        assertNull(Game.completedParts[1]);
        // At full durability 1200000 with three parts this is 9 + 27/8 = 12 points.
        assertEquals(score + 3 * t.parts.length + t.parts.length * 9 / 8, Game.score);
        assertEquals(placed + 1, Game.towersPlaced);
        // About a second after placing, the tower leaves its slot without counting as lost.
        Game.tick(1001);
        assertNull(Game.towers[1]);
        assertEquals(lost, Game.towersLost);
    }

    @Test
    public void decayAfterFiveSecondsSmokesThenDestroys()
    {
        Tower t = arrived(2);
        t.durability = 2000;
        int lost = Game.towersLost;
        // 4400 plus 600 ms reaches five seconds, when smoke appears while durability stays at
        // 2000.
        Game.tick(4400);
        Game.smokeEffect = new Effect();
        Game.tick(600);
        assertNotNull(Game.smokeEffect.particles[0]);
        assertEquals(2000, t.durability);
        // One more second puts the tower in state 4, and a further second removes it and counts it
        // lost.
        Game.tick(1000);
        assertEquals(4, t.state);
        Game.tick(1001);
        assertNull(Game.towers[2]);
        assertEquals(lost + 1, Game.towersLost);
    }

    @Test
    public void drawShowsTowerBarByDurabilityWarningAndParts()
    {
        // The body pixel 24 px up has the variant 0 colour.
        assertEquals(0x4060a0, drawn(1200000, 0, 24));
        // The bar 49 px up reaches 23 px left at full durability, but at half it reaches 11 px
        // left and not 13.
        assertEquals(0x00c000, drawn(1200000, -23, 49));
        assertEquals(0x00c000, drawn(600000, -11, 49));
        assertEquals(0xa0d0ff, drawn(600000, -13, 49));
        // At a quarter the red warning shows 58 px up.
        assertEquals(0xff0000, drawn(300000, 0, 58));
        // This pixel is at y 21 from the top and 13 px left of the centre, inside the part icon
        // row, whose first icon starts 18 px left and is 10 px wide.
        assertNotEquals(0xa0d0ff, drawn(300000, -13, Screen.height - 37));
    }

    @Test
    public void takeDamageKeepsItsFloorAndEntersStateOneOnlyOnTheCrossing()
    {
        Tower t = new Tower(0);
        // A floor of 100 keeps the shield at 100 and the tower in state 0; reaching zero moves it
        // to state 1, and a tower already in state 2 keeps its state.
        t.takeDamage(40000, 100);
        assertEquals(100, t.shield);
        assertEquals(0, t.state);
        t.takeDamage(40000, 0);
        assertEquals(1, t.state);
        t.state = 2;
        t.takeDamage(40000, 0);
        assertEquals(2, t.state);
    }

    @Test
    public void completeOnlyOnceOnAnArrivedTowerWithACappedRepair()
    {
        // A tower that has not arrived cannot complete.
        assertFalse(new Tower(0).complete());
        Tower t = arrived(0);
        t.durability = 1100000;
        // The repair adds 300000 but is capped at 1200000, and a second call fails.
        assertTrue(t.complete());
        assertEquals(1200000, t.durability);
        assertFalse(t.complete());
        t = arrived(1);
        // With the timer at 25000 completion still succeeds, but it adds no repair.
        t.timer = 25000;
        t.durability = 600000;
        assertTrue(t.complete());
        assertEquals(600000, t.durability);
    }

    @Test
    public void savedTowersAreRestoredAtTheNextStart()
    {
        Tower completed = arrived(0);
        Game.key(0);
        Tower sliding = new Tower(1);
        // Partial damage leaves this tower mid-slide, so a tower that has not arrived is saved
        // too.
        sliding.takeDamage(10000, 0);
        Game.towers[1] = sliding;
        // An empty slot is written as absent and comes back as a new tower with a full shield.
        Game.towers[2] = null;
        Game.save();
        // Cleared so that assertSame below proves init restored it.
        Game.completedParts[0] = null;
        Game.init();
        assertArrayEquals(completed.save(), Game.towers[0].save());
        assertArrayEquals(sliding.save(), Game.towers[1].save());
        assertSame(Game.towers[0].parts, Game.completedParts[0]);
        assertEquals(32767, Game.towers[2].shield);
    }
}

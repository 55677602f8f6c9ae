/*
 * Plays a running game through Emulator to check firing and the weapon keys, damage to and death
 * of an enemy, an enemy's blow, game over, pausing, the shop and the pause menu. The MIDlet starts
 * once per class and the canvas is shared, so each test begins with Emulator.newGame, which leaves
 * any game under way and sets rolls(1) so that no enemy comes unless a test puts its own sequence
 * into the random field. Keys are pressed for set times and fields are then polled by reflection,
 * so the waits carry most of the timing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest {

    static Game3DCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Leaves the canvas on screen 5, the main menu, which is where newGame starts from.
        canvas = Emulator.start();
    }

    @Before
    public void startNewGame() throws Exception {
        Emulator.newGame();
    }

    // 开火一次，等到 until 成立
    private static void fire(Callable<Boolean> until) throws Exception {
        // until must turn true within the ten seconds waitFor allows, or the test fails with an
        // AssertionError.
        Emulator.press(Emulator.FIRE, until);
    }

    @Test
    public void firingSpendsTheSelectedAmmoAndKeysSevenAndNineSwitch() throws Exception {
        // Pistol ammo starts at 30 in a new game, so one shot leaves 29 and counts once in
        // shotsFired.
        fire(() -> Emulator.intOf("pistolAmmo") == 29);
        assertEquals(1, canvas.playerState.shotsFired);
        Emulator.press('7', () -> Emulator.intOf("weaponType") == 2);
        // With weaponType 2 the shot spends piercingAmmo instead, taking it from 10 to 9.
        fire(() -> Emulator.intOf("piercingAmmo") == 9);
        // With piercingAmmo at zero, a held FIRE fires nothing, so no field changes to wait on and
        // a fixed sleep comes before checking that ammo and shotsFired are unchanged.
        Emulator.set("piercingAmmo", (byte) 0);
        Emulator.hold(Emulator.FIRE, 150);
        Thread.sleep(200);
        assertEquals(0, Emulator.intOf("piercingAmmo"));
        assertEquals(2, canvas.playerState.shotsFired);
        Emulator.press('9', () -> Emulator.intOf("weaponType") == 0);
        // weaponType 0 spends no ammo and is not counted in shotsFired, yet it still takes 5 from
        // a visible enemy, 30 to 25.
        Emulator.set("enemyHp", (byte) 30);
        Emulator.set("enemyVisible", true);
        fire(() -> Emulator.intOf("enemyHp") == 25);
        assertEquals(29, Emulator.intOf("pistolAmmo"));
        assertEquals(2, canvas.playerState.shotsFired);
        // From 0, key 9 gives 2 and key 7 then gives 1, so these keys have now reached each of the
        // values 0, 1 and 2.
        Emulator.press('9', () -> Emulator.intOf("weaponType") == 2);
        Emulator.press('7', () -> Emulator.intOf("weaponType") == 1);
    }

    @Test
    public void shotsWoundAndKillAnEnemyForAHundred() throws Exception {
        // Hits traced here: the first shot takes 10 (40 to 30), weaponType 2 takes 20 (30 to 10)
        // and weaponType 0 takes 5 (10 to 5), so the fourth shot, at 5 hp, is the kill.
        Emulator.set("enemyHp", (byte) 40);
        Emulator.set("enemyVisible", true);
        fire(() -> Emulator.intOf("enemyHp") == 30);
        Emulator.press('7', () -> Emulator.intOf("weaponType") == 2);
        fire(() -> Emulator.intOf("enemyHp") == 10);
        Emulator.press('9', () -> Emulator.intOf("weaponType") == 0);
        fire(() -> Emulator.intOf("enemyHp") == 5);
        // The kill adds 100 to a score that starts at 0 and hides the enemy at once, while
        // enemyDying runs on after it.
        fire(() -> Emulator.intOf("score") == 100);
        assertFalse(Emulator.isSet("enemyVisible"));
        Emulator.waitFor(() -> !Emulator.isSet("enemyDying"));
        // Once the dying state ends, enemyHp reads 30 again.
        assertEquals(30, Emulator.intOf("enemyHp"));
    }

    @Test
    public void enemySlidesInWhileWalkingAndItsBlowTakesArmourFirst() throws Exception {
        // 第一次掷骰出怪，第二次攻击，之后不再攻击
        Emulator.set("random", Emulator.rolls(0, 0, 1));
        // A 20 ms hold of LEFT is all the input needed for the canvas to roll for an enemy.
        Emulator.hold(Emulator.LEFT, 20);
        Emulator.waitFor(() -> Emulator.isSet("enemyVisible"));
        // An enemy that slides in starts at 20 hp here.
        assertEquals(20, Emulator.intOf("enemyHp"));
        // One blow costs 5 armour (20 to 15) and 5 health (100 to 95), and it counts once in
        // blowsTaken.
        Emulator.waitFor(() -> Emulator.intOf("armorBar") < 20);
        assertEquals(15, Emulator.intOf("armorBar"));
        assertEquals(95, Emulator.intOf("healthBar"));
        assertEquals(1, canvas.playerState.blowsTaken);
    }

    @Test
    public void gameOverWaitsForSoftKeyThenResetsToMenu() throws Exception {
        // With no armour and 10 health, the single strike that rolls(0, 1) allows takes health to
        // 0 and ends the game.
        Emulator.set("score", 300);
        Emulator.set("pistolAmmo", (byte) 3);
        Emulator.set("armorBar", (byte) 0);
        Emulator.set("healthBar", (byte) 10);
        Emulator.set("random", Emulator.rolls(0, 1));
        Emulator.set("enemyVisible", true);
        Emulator.waitFor(() -> Emulator.isSet("gameOverFlag"));
        assertEquals(0, Emulator.intOf("healthBar"));
        // During game over, FIRE and the left soft key change nothing, so a fixed sleep is used
        // before checking that the screen is still 9 and the flag is still set.
        Emulator.hold(Emulator.FIRE, 150);
        Emulator.hold(Emulator.SOFT_LEFT, 150);
        Thread.sleep(200);
        assertEquals(9, canvas.screenId);
        assertTrue(Emulator.isSet("gameOverFlag"));
        // The right soft key goes back to the main menu, and every value the asserts below check
        // returns to its new-game setting.
        Emulator.press(Emulator.SOFT_RIGHT, () -> canvas.screenId == 5);
        assertEquals(0, Emulator.intOf("score"));
        assertEquals(100, Emulator.intOf("healthBar"));
        assertEquals(20, Emulator.intOf("armorBar"));
        assertEquals(30, Emulator.intOf("pistolAmmo"));
        assertEquals(10, Emulator.intOf("piercingAmmo"));
        assertFalse(Emulator.isSet("gameOverFlag"));
        assertEquals(0, Emulator.intOf("attackPhase"));
    }

    @Test
    public void pauseHoldsTheEnemyBackAndALeaveMidBlowEndsTheBlow() throws Exception {
        // The game is paused first; with every roll at 0 the enemy gets every chance to strike,
        // yet after 300 ms it has not attacked and health is still full.
        Emulator.press(Emulator.SOFT_LEFT, () -> Emulator.isSet("pauseMenuOpen"));
        Emulator.set("random", Emulator.rolls(0));
        Emulator.set("enemyVisible", true);
        Thread.sleep(300);
        assertFalse(Emulator.isSet("enemyAttacking"));
        assertEquals(100, Emulator.intOf("healthBar"));
        // 受击阶段中，第 21 步后退让怪物离开
        Emulator.set("random", Emulator.rolls(1));
        // These fields put the canvas in the middle of a blow, with blood shown, without waiting
        // for a real one.
        Emulator.set("enemyAttacking", true);
        Emulator.set("attackPhase", (byte) 1);
        Emulator.set("stateCounter", (byte) 0);
        Emulator.set("bloodVisible", true);
        Emulator.set("stayCounter", (byte) 20);
        // DOWN is pressed, and not released, while the game is still paused, so backing off starts
        // as soon as the menu closes and goes on until the enemy has gone.
        Emulator.display().keyPressed(Emulator.DOWN);
        Thread.sleep(100);
        Emulator.press(Emulator.SOFT_RIGHT, () -> !Emulator.isSet("pauseMenuOpen"));
        Emulator.waitFor(() -> !Emulator.isSet("enemyVisible") && !Emulator.isSet("enemyLeaving"));
        Emulator.display().keyReleased(Emulator.DOWN);
        // Leaving during a blow also ends it: attackPhase is back to 0 and the blood is hidden.
        assertEquals(0, Emulator.intOf("attackPhase"));
        assertFalse(Emulator.isSet("bloodVisible"));
    }

    @Test
    public void shopWrapsAndSellsOnlyWhatTheScoreCovers() throws Exception {
        // The right soft key opens the shop from play; UP from row 0 wraps to row 10 and DOWN
        // wraps back, so the shop has 11 rows.
        Emulator.press(Emulator.SOFT_RIGHT, () -> Emulator.isSet("shopOpen"));
        Emulator.press(Emulator.UP, () -> Emulator.intOf("shopCursor") == 10);
        Emulator.press(Emulator.DOWN, () -> Emulator.intOf("shopCursor") == 0);
        Emulator.set("score", 1100);
        // Row 0 costs 1000 and raises pistolAmmo from 30 to 50.
        fire(() -> Emulator.intOf("score") == 100);
        assertEquals(50, Emulator.intOf("pistolAmmo"));
        // A second buy with only 100 left changes nothing, so there is nothing to wait on and a
        // sleep is used.
        Emulator.hold(Emulator.FIRE, 150);
        Thread.sleep(200);
        assertEquals(100, Emulator.intOf("score"));
        assertEquals(50, Emulator.intOf("pistolAmmo"));
        // 弹药是 byte，止于 127
        Emulator.moveTo("shopCursor", Emulator.DOWN, 2);
        Emulator.set("score", 4200);
        // Row 2 takes the whole 4200 of the score here.
        fire(() -> Emulator.intOf("score") == 0);
        assertEquals(127, Emulator.intOf("pistolAmmo"));
        Emulator.moveTo("shopCursor", Emulator.DOWN, 7);
        Emulator.set("score", 1300);
        Emulator.set("healthBar", (byte) 60);
        // Row 7 takes 1250 (1300 to 50) and brings health from 60 to 100.
        fire(() -> Emulator.intOf("score") == 50);
        assertEquals(100, Emulator.intOf("healthBar"));
        // Closing the shop with the right soft key does not leave the pause menu open.
        Emulator.press(Emulator.SOFT_RIGHT, () -> !Emulator.isSet("shopOpen"));
        assertFalse(Emulator.isSet("pauseMenuOpen"));
    }

    @Test
    public void pauseMenuWrapsResumesAndReturnsFromHelpAndAbout() throws Exception {
        Emulator.press(Emulator.SOFT_LEFT, () -> Emulator.isSet("pauseMenuOpen"));
        // The pause menu has five rows, 0 to 4, and FIRE on row 0 resumes play.
        Emulator.press(Emulator.UP, () -> Emulator.intOf("pauseCursor") == 4);
        Emulator.press(Emulator.DOWN, () -> Emulator.intOf("pauseCursor") == 0);
        Emulator.press(Emulator.FIRE, () -> !Emulator.isSet("pauseMenuOpen"));
        for (int screen = 7; screen <= 8; screen++) {
            final int opened = screen;
            Emulator.press(Emulator.SOFT_LEFT, () -> Emulator.isSet("pauseMenuOpen"));
            // Rows 2 and 3 open screens 7 and 8; the right soft key returns to screen 9 with the
            // pause menu still open, and FIRE then closes it.
            Emulator.moveTo("pauseCursor", Emulator.DOWN, screen - 5);
            Emulator.press(Emulator.FIRE, () -> canvas.screenId == opened);
            Emulator.press(Emulator.SOFT_RIGHT, () -> canvas.screenId == 9);
            assertTrue(Emulator.isSet("pauseMenuOpen"));
            Emulator.press(Emulator.FIRE, () -> !Emulator.isSet("pauseMenuOpen"));
        }
        // Quitting from the pause menu ends the round: the score goes back to 0 and PlayerState is
        // no longer in a round.
        Emulator.set("score", 700);
        Emulator.quitToMenu();
        assertEquals(0, Emulator.intOf("score"));
        assertFalse(canvas.playerState.inRound);
    }
}

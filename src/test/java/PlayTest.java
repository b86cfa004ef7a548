import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest extends Host
{
	/** Play starts level 1 with its message and HUD; zombies and lifts move. */
	@Test
	public void playStartsLevelOneWithMovingZombiesAndLifts() throws Exception
	{
		Host.play();
		assertEquals("LEVEL 1", Host.get("messageText"));
		assertTrue((Boolean) Host.get("messageVisible"));
		assertEquals(3, Host.num("lives"));
		assertEquals(0, Host.num("levelIndex"));
		assertEquals("000000", Host.get("scoreText"));
		assertEquals("[Pause, Quit]", Host.commands().toString());
		Host.await("a zombie walks", () -> Host.ints("enemyX")[0] != 40);
		Host.await("a lift travels", () -> Host.ints("hazardX")[0] != 40);
		Host.await("the level message ends", () -> !(Boolean) Host.get("messageVisible"));
	}

	/** Holds a key for a number of update steps. */
	static void hold(int keyCode, int steps) throws Exception
	{
		Host.press(keyCode);
		Host.step(steps);
		Host.release(keyCode);
	}

	/** Climbing, walking, jumping and falling; walls, floors and ceilings stop the player. */
	@Test
	public void playerClimbsWalksJumpsAndFalls() throws Exception
	{
		Host.playStepped();
		// up the ladder out of the floor row, onto row 13; down again to the bottom
		hold(Host.UP, 10);
		assertEquals(104, Host.levelY());
		hold(Host.DOWN, 10);
		assertEquals(112, Host.levelY());
		hold(Host.UP, 10);
		// right until the wall at column 12 stops the walk
		hold(Host.RIGHT, 30);
		assertEquals(90, Host.levelX());
		assertFalse((Boolean) Host.get("moveRight"));
		hold(Host.LEFT, 5);
		assertEquals(80, Host.levelX());
		// a jump rises 12 pixels and lands on the floor it left
		hold(Host.FIRE, 7);
		assertEquals(92, Host.levelY());
		Host.step(15);
		assertEquals(104, Host.levelY());
		assertFalse((Boolean) Host.get("jumping") || (Boolean) Host.get("falling"));
		// under the bricks of row 3 the jump does not rise
		Host.place(8, 4);
		hold(Host.FIRE, 7);
		assertEquals(32, Host.levelY());
		Host.step(15);
		assertEquals(32, Host.levelY());
		// off the ledge of row 5, down to the floor of row 11
		Host.place(2, 4);
		Host.press(Host.RIGHT);
		Host.await("a fall", () -> { Host.step(1); return (Boolean) Host.get("falling"); });
		Host.release(Host.RIGHT);
		Host.step(30);
		assertEquals(80, Host.levelY());
		assertFalse((Boolean) Host.get("falling"));
	}

	/** Touching a crystal takes it for 50 x the level's number; with all taken the
	 * trapdoor opens and climbing through it loads the next level. */
	@Test
	public void crystalsOpenTheTrapdoorToTheNextLevel() throws Exception
	{
		Host.play();
		int[][] crystals = {{10, 13}, {7, 4}, {3, 4}, {3, 1}};
		for (int i = 0; i < crystals.length; i++)
		{
			assertFalse(((boolean[]) Host.get("levelComplete"))[0]);
			Host.place(crystals[i][0], crystals[i][1]);
			int taken = i;
			Host.await("crystal " + i, () -> ((boolean[]) Host.get("crystalTaken"))[taken]);
		}
		assertEquals("000200", Host.get("scoreText"));
		assertTrue(((boolean[]) Host.get("levelComplete"))[0]);
		Host.place(7, 1);
		Host.press(Host.UP);
		Host.await("level 2", () -> Host.num("levelIndex") == 1);
		Host.release(Host.UP);
		assertEquals("LEVEL 2", Host.get("messageText"));
		assertEquals(200, Host.num("score"));
		assertEquals(5, ((boolean[]) Host.get("crystalTaken")).length);
	}

	/** Acid takes a life; the death animation runs its 30 paints, then the player is
	 * back at the level's start. */
	@Test
	public void acidTakesALifeAndThePlayerStartsAgain() throws Exception
	{
		Host.play();
		Host.place(13, 12);
		Host.await("death", () -> (Boolean) Host.get("playerDead"));
		assertEquals(2, Host.num("lives"));
		Host.await("the restart", () -> !(Boolean) Host.get("playerDead"));
		assertEquals(30, Host.num("deathAnimFrame"));
		assertEquals(56, Host.levelX());
		assertEquals(112, Host.levelY());
	}

	/** Pause stops the game; a second Pause resumes it. */
	@Test
	public void pauseStopsAndResumesTheGame() throws Exception
	{
		Host.play();
		Host.command("Pause");
		assertTrue((Boolean) Host.get("paused"));
		// past the step that may have begun before Pause, nothing moves for several steps' time
		Thread.sleep(2 * Host.num("frameDelay"));
		int x = Host.ints("enemyX")[0];
		Thread.sleep(5 * Host.num("frameDelay"));
		assertEquals(x, Host.ints("enemyX")[0]);
		Host.command("Pause");
		Host.await("the zombie walks on", () -> Host.ints("enemyX")[0] != x);
	}

	/** printLevel prints the level's 15 x 15 grid, a row a line, also while the game runs. */
	@Test
	public void printLevelPrintsTheGrid() throws Exception
	{
		Host.play();
		PrintStream out = System.out;
		for (int n = 0; n < 40; n++)
		{
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			try
			{
				Host.game.printLevel();
			}
			finally
			{
				System.setOut(out);
			}
			String[] rows = printed.toString().split("\n");
			assertEquals(15, rows.length);
			assertEquals("422222412222224", rows[0]);
			assertEquals("410700470004004", rows[4]);
			assertEquals("422222212222224", rows[14]);
			Thread.sleep(25);
		}
	}

	/** The host pauses the game and resumes it: the game screen stays, with its commands, and
	 * the game goes on. */
	@Test
	public void resumeKeepsTheGameScreen() throws Exception
	{
		Host.play();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Host.game);
		access.pauseApp();
		access.startApp();
		assertEquals(Host.get("gameCanvas"), Host.display().getCurrent());
		assertEquals("[Pause, Quit]", Host.commands().toString());
		int x = Host.ints("enemyX")[0];
		Host.await("the zombie walks on", () -> Host.ints("enemyX")[0] != x);
	}
}

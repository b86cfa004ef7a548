import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The game's rules, each run through the game's own update steps, the loop halted. */
public class RulesTest extends Host
{
	@Before
	public void haltTheLoop() throws Exception
	{
		Host.playStepped();
	}

	static void level(int index) throws Exception
	{
		Host.set("levelIndex", index);
		Host.call("loadLevel");
	}

	/** A player with nothing below falls and lands on the floor below, snapped to its tile. */
	@Test
	public void playerFallsToTheFloorBelow() throws Exception
	{
		Host.place(3, 9);
		Host.set("playerY", Host.num("playerY") + 2);
		Host.step(1);
		assertTrue((Boolean) Host.get("falling"));
		Host.step(5);
		assertFalse((Boolean) Host.get("falling"));
		assertEquals(80, Host.levelY());
	}

	/** A zombie's touch, acid and spikes take a life; a second hit in the same step does not. */
	@Test
	public void zombiesAcidAndSpikesKillOnce() throws Exception
	{
		Host.place(5, 10);
		Host.step(1);
		assertTrue((Boolean) Host.get("playerDead"));
		assertEquals(2, Host.num("lives"));
		// acid under the feet, and a zombie on the player in the same step
		Host.call("initLevelState");
		Host.place(13, 12);
		Host.ints("enemyX")[0] = 104;
		Host.ints("enemyY")[0] = 96;
		Host.step(1);
		assertTrue((Boolean) Host.get("playerDead"));
		assertEquals(1, Host.num("lives"));
		// spikes, on the second level
		Host.set("lives", 3);
		level(1);
		Host.place(5, 11);
		Host.step(1);
		assertTrue((Boolean) Host.get("playerDead"));
		assertEquals(2, Host.num("lives"));
	}

	/** Closed, the trapdoor stops the player going up; open, passing it loads the next level and
	 * adds 200 x the left level's index. */
	@Test
	public void trapdoorStopsUntilOpenThenLeadsUp() throws Exception
	{
		level(1);
		Host.set("score", 100);
		Host.place(2, 2);
		Host.press(Host.UP);
		Host.step(20);
		assertEquals(1, Host.num("levelIndex"));
		assertEquals(4, Host.levelY());
		((boolean[]) Host.get("levelComplete"))[1] = true;
		Host.step(20);
		assertEquals(2, Host.num("levelIndex"));
		assertEquals(300, Host.num("score"));
		assertEquals("000300", Host.get("scoreText"));
	}

	/** Zombies turn back at a ledge's end and at a wall. */
	@Test
	public void zombiesTurnAtLedgeEndsAndWalls() throws Exception
	{
		Host.step(9);
		assertEquals(48, Host.ints("enemyX")[0]);
		assertEquals(-1, Host.ints("enemyDX")[0]);
		Host.step(41);
		assertEquals(8, Host.ints("enemyX")[0]);
		assertEquals(1, Host.ints("enemyDX")[0]);
	}

	/** A lift reverses after its period and carries the player standing on it. */
	@Test
	public void liftReversesAndCarriesThePlayer() throws Exception
	{
		// on the first lift, at column 5 of row 8
		Host.place(5, 7);
		Host.step(25);
		assertEquals(15, Host.ints("hazardX")[0]);
		assertEquals(-1, Host.ints("hazardDX")[0]);
		Host.step(1);
		assertEquals(14, Host.ints("hazardX")[0]);
		assertEquals(1, Host.ints("hazardDX")[0]);
		assertEquals(15, Host.levelX());
		Host.step(10);
		assertEquals(24, Host.ints("hazardX")[0]);
		assertEquals(25, Host.levelX());
		assertEquals(56, Host.levelY());
	}
}

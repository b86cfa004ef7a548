import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest extends Host
{
	/** The last life goes in acid, with the score that play would have reached. */
	static void loseLastLife(int score) throws Exception
	{
		Host.set("score", score);
		Host.set("lives", 1);
		Host.place(13, 12);
		Host.await("game over", () -> Host.commands().contains("Again"));
	}

	/** GAME OVER, the score enters the saved table, which the next start loads. */
	@Test
	public void gameOverEntersTheScoreInTheSavedTable() throws Exception
	{
		Host.play();
		loseLastLife(2500);
		assertEquals("GAME OVER", Host.get("messageText"));
		assertEquals("[Again, Quit]", Host.commands().toString());
		Host.await("the table", () -> (Boolean) Host.get("showHighScores"));
		int[] table = {5000, 4000, 3000, 2500, 2000};
		assertArrayEquals(table, Host.ints("highScores"));
		assertEquals(3, Host.num("highScoreIndex"));
		RecordStore store = RecordStore.openRecordStore("zombie", false);
		assertEquals("2500", new String(store.getRecord(4)));
		assertEquals("2000", new String(store.getRecord(5)));
		Host.restart();
		assertArrayEquals(table, Host.ints("highScores"));
	}

	/** Again starts a new game; Quit returns to the title, from which Play starts again. */
	@Test
	public void againAndQuitAfterGameOver() throws Exception
	{
		Host.play();
		loseLastLife(0);
		Host.command("Again");
		assertEquals(3, Host.num("lives"));
		assertEquals(0, Host.num("levelIndex"));
		assertEquals("000000", Host.get("scoreText"));
		assertEquals("[Pause, Quit]", Host.commands().toString());
		assertTrue(((Thread) Host.get("gameThread")).isAlive());
		Host.command("Quit");
		Host.await("the title", () -> Host.display().getCurrent() == Host.get("titleScreen"));
		assertEquals("[Play, Exit]", Host.commands().toString());
		Host.play();
		assertTrue(((Thread) Host.get("gameThread")).isAlive());
		Host.await("a zombie walks", () -> Host.ints("enemyX")[0] != 40);
	}

	/** Past the tenth level's trapdoor, FREEDOM, then NOW TRY AGAIN, then level 1 again
	 * with the score and lives kept. */
	@Test
	public void passingTheLastTrapdoorWinsAndPlayGoesOn() throws Exception
	{
		Host.play();
		synchronized (Host.lock)
		{
			// the tenth level, its crystals all taken
			Host.set("levelIndex", 9);
			Host.call("loadLevel");
			((boolean[]) Host.get("levelComplete"))[9] = true;
			Host.place(7, 3);
			Host.press(Host.UP);
		}
		Host.await("FREEDOM", () -> "FREEDOM!!!".equals(Host.get("messageText")));
		Host.release(Host.UP);
		assertEquals(1800, Host.num("score"));
		Host.await("NOW TRY AGAIN", () -> "NOW TRY AGAIN!".equals(Host.get("messageText")));
		Host.await("level 1", () -> "LEVEL 1".equals(Host.get("messageText")));
		assertEquals(0, Host.num("levelIndex"));
		assertEquals(1800, Host.num("score"));
		assertEquals(3, Host.num("lives"));
		Host.await("play goes on", () -> Host.ints("enemyX")[0] != 40);
	}

	/** A fresh store starts at 5000 to 1000; a score goes in above an equal one and the last
	 * drops off; a score below the fifth leaves the table as it was. */
	@Test
	public void highScoreTableKeepsItsOrder() throws Exception
	{
		Host.playStepped();
		assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, Host.ints("highScores"));
		Host.set("score", 3000);
		Host.set("lives", 1);
		Host.call("killPlayer");
		int[] table = {5000, 4000, 3000, 3000, 2000};
		assertArrayEquals(table, Host.ints("highScores"));
		assertEquals(2, Host.num("highScoreIndex"));
		Host.call("resetGameState");
		Host.set("score", 1999);
		Host.set("lives", 1);
		Host.call("killPlayer");
		assertArrayEquals(table, Host.ints("highScores"));
		assertEquals(-1, Host.num("highScoreIndex"));
	}
}

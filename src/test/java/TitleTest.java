import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleTest extends Host
{
	/** Fire toggles the instructions; Up and Down scroll them and stop at either end. */
	@Test
	public void instructionsToggleAndScrollWithinTheirLines() throws Exception
	{
		Object title = Host.get("titleScreen");
		Host.key(Host.FIRE);
		Host.await("instructions shown", () -> (Boolean) Host.get(title, "showInstructions"));
		for (int i = 0; i < 20; i++)
		{
			Host.key(Host.DOWN);
		}
		Host.key(Host.FIRE);
		Host.await("instructions hidden", () -> !(Boolean) Host.get(title, "showInstructions"));
		int last = 18 - (Integer) Host.get(title, "linesPerPage");
		assertEquals(last, Host.get(title, "scrollIndex"));
		for (int i = 0; i < 20; i++)
		{
			Host.key(Host.UP);
		}
		Host.key(Host.FIRE);
		Host.await("instructions shown", () -> (Boolean) Host.get(title, "showInstructions"));
		assertEquals(0, Host.get(title, "scrollIndex"));
	}

	/** Sets the speed gauge as a user does: 1 on the title, Left or Right, Fire, then Back. */
	static void speed(int moveKey, int moves) throws Exception
	{
		Host.key(Canvas.KEY_NUM1);
		Host.await("the speed form", () -> Host.display().getCurrent() == Host.get("speedForm"));
		for (int i = 0; i < moves; i++)
		{
			Host.key(moveKey);
		}
		Host.key(Host.FIRE);
		int delay = 100 - 10 * (6 + (moveKey == Host.RIGHT ? moves : -moves));
		Host.await("the loop delay " + delay, () -> Host.num("frameDelay") == delay);
		Host.command("Back");
		Host.await("the title", () -> Host.display().getCurrent() == Host.get("titleScreen"));
	}

	/** The gauge sets the loop delay to 100 - 10 x its value; Back returns to the title. */
	@Test
	public void speedFormSetsTheLoopDelay() throws Exception
	{
		speed(Host.LEFT, 1);
		assertEquals(50, Host.num("frameDelay"));
	}

	/** At the fastest speed the game loop and the paints never see each other's half-made state. */
	@Test
	public void fastestSpeedKeepsTheLoopAliveAndTheStateSound() throws Exception
	{
		speed(Host.RIGHT, 4);
		Host.play();
		Thread loop = (Thread) Host.get("gameThread");
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end)
		{
			assertTrue("the game thread died", loop.isAlive());
			synchronized (Host.lock)
			{
				// held as a paint holds it: no update step runs meanwhile
				int zombie = Host.ints("enemyX")[0], lift = Host.ints("hazardX")[0];
				Thread.sleep(2);
				assertEquals(zombie, Host.ints("enemyX")[0]);
				assertEquals(lift, Host.ints("hazardX")[0]);
				// level 1's second lift goes up and down at x 104
				assertEquals(104, Host.ints("hazardX")[1]);
			}
			Thread.sleep(2);
		}
		// the host's event thread, which paints, still serves the game's commands
		Host.command("Pause");
		assertTrue((Boolean) Host.get("paused"));
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class StartTest extends Host
{
	/** The host starts the MIDlet, the images load, the title gets Play and Exit. */
	@Test
	public void titleScreenEndsWithPlayAndExit() throws Exception
	{
		assertSame(Host.get("titleScreen"), Host.display().getCurrent());
		assertFalse((Boolean) Host.get("imagesLoading"));
		assertNotNull(((Object[]) Host.get("zombieImages"))[5]);
		assertNotNull(((Object[]) Host.get("deadImages"))[1]);
		assertNotNull(Host.get("floorImage"));
		assertEquals("[Play, Exit]", Host.commands().toString());
		assertLoadingBarEndsNearTheEdge();
	}

	/** The loading bar, drawn from x 2, ends within the screen and near its edge. */
	static void assertLoadingBarEndsNearTheEdge() throws Exception
	{
		int bar = 2 + Host.num("loadProgress");
		assertTrue("bar ends at " + bar, bar <= Host.num("screenWidth") && bar > Host.num("screenWidth") - 24);
	}

	/** Down and Fire pressed while the loading bar shows leave the loading whole. */
	@Test
	public void keysDuringLoadingLeaveTheLoadingWhole() throws Exception
	{
		for (int start = 0; start < 10; start++)
		{
			Thread user = new Thread(() ->
			{
				try
				{
					// spins, not Host.await: its 5 ms sleeps can outlast the whole loading
					long end = System.currentTimeMillis() + 2000;
					while (!(Boolean) Host.get(null, "imagesLoading") && System.currentTimeMillis() < end)
					{
						Thread.yield();
					}
					DisplayAccess keys = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
					for (int code : new int[] {DOWN, DOWN, DOWN, FIRE})
					{
						keys.keyPressed(code);
						keys.keyReleased(code);
					}
				}
				catch (Exception e)
				{
					throw new AssertionError(e);
				}
			});
			user.start();
			Host.start();
			user.join();
			assertLoadingBarEndsNearTheEdge();
		}
	}

	/** Exit on the title ends the MIDlet and its animation thread. */
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		ZombieMansion game = Host.game;
		Thread animation = ((ZombieMansion.TitleScreen) Host.get("titleScreen")).animThread;
		Host.command("Exit");
		assertFalse(animation.isAlive());
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
		Host.game = null;
	}
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts ZombieMansion in MicroEmulator's headless host, in this JVM, drives it as the host
 * does (its commands, key events on the current screen) and reads its fields. A test class that
 * extends it gets a new game before each test.
 */
public class Host
{
	/** The default device's key codes for the game actions. */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static ZombieMansion game;

	/** The game screen: the game loop and its paint hold it while they change the game. */
	static Object lock = new Object();

	@Before
	public void newGame() throws Exception
	{
		start();
	}

	@AfterClass
	public static void endGame() throws Exception
	{
		stop();
	}

	/** A new host with an empty memory record store; returns once the images have loaded. */
	static ZombieMansion start() throws Exception
	{
		stop();
		// On a phone each start is a new VM, with the loop delay at its initial 60 ms.
		field(null, "frameDelay").set(null, 60);
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ZombieMansion"});
		return started();
	}

	/** The host starts the MIDlet again, keeping its record stores, as a phone does. */
	static ZombieMansion restart() throws Exception
	{
		stop();
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started();
	}

	private static ZombieMansion started() throws Exception
	{
		game = (ZombieMansion) MIDletBridge.getCurrentMIDlet();
		lock = field(game, "gameCanvas").get(game);
		await("loading ends", () -> get("imageLoader") == null && (Integer) get(get("titleScreen"), "linesPerPage") > 0
			&& display().getCurrent() == get("titleScreen"));
		return game;
	}

	/** Ends the game's threads, so that the next game has the static fields to itself. */
	static void stop() throws Exception
	{
		if (game != null)
		{
			Thread loop = (Thread) get("gameThread");
			ZombieMansion.TitleScreen title = (ZombieMansion.TitleScreen) get("titleScreen");
			game.destroyApp(true);
			title.stopThread();
			if (loop != null)
			{
				loop.join(5000);
			}
			title.animThread.join(5000);
			game = null;
		}
	}

	/** Play, as its command does; returns once the level is on screen. */
	static void play() throws Exception
	{
		command("Play");
		await("the game screen", () -> display().getCurrent() == get("gameCanvas"));
	}

	/** Play, then the game loop is ended, so that a test runs its update steps itself. */
	static void playStepped() throws Exception
	{
		play();
		Thread loop = (Thread) get("gameThread");
		set("running", false);
		loop.join(5000);
		// the level as Play set it up, before the loop's first steps
		call("resetGameState");
	}

	/** Update steps, each under the lock that the game loop takes. */
	static void step(int count) throws Exception
	{
		for (int i = 0; i < count; i++)
		{
			call("updateGame");
		}
	}

	static Object call(String name) throws Exception
	{
		Method m = ZombieMansion.class.getDeclaredMethod(name);
		m.setAccessible(true);
		synchronized (lock)
		{
			return m.invoke(game);
		}
	}

	/** Puts the player on a tile of the level as it is scrolled now. */
	static void place(int col, int row) throws Exception
	{
		synchronized (lock)
		{
			set("playerX", col * 8 + num("mapOffsetX"));
			set("playerY", row * 8 + num("mapOffsetY"));
		}
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
	}

	/** Labels of the commands the host shows for the current screen. */
	static Vector<String> commands()
	{
		Vector<String> labels = new Vector<String>();
		for (Enumeration<?> e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();)
		{
			labels.add(((CommandUI) e.nextElement()).getCommand().getLabel());
		}
		return labels;
	}

	/** Chooses a command of the current screen, as its soft key does. As a phone's MIDP host
	 * must, the command runs on the event thread, in turn with the paints and the key events. */
	static void command(String label) throws Exception
	{
		for (Enumeration<?> e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();)
		{
			Command c = ((CommandUI) e.nextElement()).getCommand();
			if (c.getLabel().equals(label))
			{
				CountDownLatch done = new CountDownLatch(1);
				display().getDisplay().callSerially(() ->
				{
					display().commandAction(c, display().getCurrent());
					done.countDown();
				});
				if (!done.await(10, TimeUnit.SECONDS))
				{
					throw new AssertionError(label + " did not return");
				}
				return;
			}
		}
		throw new AssertionError(label + " is not among " + commands());
	}

	/** Presses and releases a key; the host delivers both on its event thread. */
	static void key(int keyCode)
	{
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** A key goes down on the game screen: its keyPressed, as the host calls it. */
	static void press(int keyCode) throws Exception
	{
		((ZombieMansion.GameCanvas) get("gameCanvas")).keyPressed(keyCode);
	}

	static void release(int keyCode) throws Exception
	{
		((ZombieMansion.GameCanvas) get("gameCanvas")).keyReleased(keyCode);
	}

	/** The player's position in level pixels, without the scroll offset. */
	static int levelX() throws Exception
	{
		return num("playerX") - num("mapOffsetX");
	}

	static int levelY() throws Exception
	{
		return num("playerY") - num("mapOffsetY");
	}

	static Object get(String name) throws Exception
	{
		return get(game, name);
	}

	static Object get(Object owner, String name) throws Exception
	{
		synchronized (lock)
		{
			return field(owner, name).get(owner);
		}
	}

	static int num(String name) throws Exception
	{
		return (Integer) get(name);
	}

	static int[] ints(String name) throws Exception
	{
		return (int[]) get(name);
	}

	/** Fields are set and read under the game's lock, so that no step is seen half done. */
	static void set(String name, Object value) throws Exception
	{
		synchronized (lock)
		{
			field(game, name).set(game, value);
		}
	}

	private static Field field(Object owner, String name) throws Exception
	{
		Field f = (owner == null ? ZombieMansion.class : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void await(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting: " + what);
			}
			Thread.sleep(5);
		}
	}
}

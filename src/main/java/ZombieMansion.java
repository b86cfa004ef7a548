import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *		ZombieMansion - a platform arcade game
 */

public class ZombieMansion extends MIDlet implements CommandListener, Runnable  {
	private Display display;
	private Command exitCommand, playCommand, quitCommand, againCommand,  pauseCommand, backCommand;
	private GameCanvas gameCanvas;
	private TitleScreen titleScreen;
	private SpeedForm speedForm;
	
	private static int screenWidth, screenHeight, screenCenterX, screenCenterY, 
						initialY, initialX, targetY, targetX, minScrollX, 
						minScrollY, halfScrollX, halfScrollY;
	
	// the view is a 120x120 pixel area
	private static final int VIEW_WIDTH = 120;	//width of the canvas area excluding HUD, if present
	/**
	 * 15 tiles of 8 pixels make a side of 120.
	 */
	private static final int VIEW_HEIGHT = 120;
	private static final int HUD_HEIGHT = 12;
	
	//our grid and tile dimensions
	private static final int GRID_ROWS = 15; //assumed square
	private static final int GRID_COLS = 15;
	
	private static final int TILE_SIZE = 8;
	
	// half the width of the player sprite
	private static final int PLAYER_HALF = 4;
	private static final int SPRITE_SIZE = 8;
	
	//number of cells in level data arrays
	private static final int LEVEL_CELLS = 225;
	
	
	// left and top edge of the view area, clamped
	// to be non-negative
	private static int clampMinX, clampMinY;
	
	// current scroll offset of the level image
	private static int mapOffsetX, mapOffsetY;
	
	private static final int COLOR_RED = 0xff0000;
	private static final int COLOR_GREEN = 0x00ff00;
	private static final int COLOR_BLUE = 0x0000ff;
	private static final int COLOR_ORANGE = 0xff9900;
	private static final int COLOR_YELLOW = 0xffff00;
	private static final int COLOR_WHITE = 0xffffff;
	private static final int COLOR_BLACK = 0x000000;
	 

	
	private static ImageLoader imageLoader;
	
	private static Image [] zombieImages = new Image[6]; //array to store six animation frames
	private static Image [] playerImages = new Image[6]; //six player frames here 
	private static Image [] deadImages = new Image[2]; // the two frames of the dead player sprite
	private static Image logoImage,	// title screen logo
						 brickImage, 
						 wallImage, platformImage, 
						 ladderImage, spikeImage, 
						 acidImage, crystalImage,
						 hudIconImage, floorImage, levelImage,
						 currentTile;
	private final static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static int loadProgress;
	private static boolean imagesLoading;

	private boolean running;
	private Thread gameThread;
	private Random random = new Random();
	
	
	//number of levels
	private static final int LEVEL_COUNT = 10;
		
		
	
	private static String [] levelStrings;
	
	
	// store level data, grouped as multidimensional arrays
	private static byte [][] levelBytes;
	private static byte [][] levelGrid;
	private static int []  startCol, startRow;
	private static int [] exitCol, exitRow;
	private static int [] enemyCount;
	private static int [][] enemyStartCol, enemyStartRow, enemyDirection;
	private static int [] hazardCount;
	private static int [][]  hazardStartCol, hazardStartRow,  hazardPeriod,
							 hazardVX, hazardVY;
	private static int [] crystalCount;
	private static int [][] crystalCol, crystalRow;
	private static boolean [] levelComplete;
	
	
	/**
	 * Enemy, hazard and crystal positions are level pixels without the scroll offset; playerX and
	 * playerY are screen pixels with it. Every comparison between them adds mapOffsetX or
	 * mapOffsetY to the level side.
	 */
	private static int [] enemyX;
	private static int [] enemyY;
	private static int [] enemyDX;	//store amounts to increment enemyX and enemyY for the current update
	private static int [] enemyDY;
	private static int [] enemyTimer;
	private static int [] enemyFrameStep;
	private static int [] enemyFrame;
	
	
	// temporary/utility variables; reused whenever possible
	private static int enemyIndex, prevEnemyX, prevEnemyY, savedMapX, savedMapY;
	
	private static int [] hazardX, hazardY;
	private static int [] hazardDX, hazardDY;
	private static int [] hazardTimer; //store update iterations since the last change of direction, see updateGame()
	private static int standingOn; // store the index of the hazard currently occupied by the player
	
	private static int [] crystalX, crystalY;
	private static boolean [] crystalTaken;
	private static int crystalsCollected;
	
	private static int playerX, playerY, savedPlayerX, savedPlayerY;	
	
	//controls how player jumps; values are the vertical increments for each step of the jump
	private static int [] jumpOffsets = {-2,-2,-2,-2,-2, -1, -1, 0, 1, 1, 2, 2, 2, 2, 2};


	
	// current player animation frame
	private static int animFrame;
	private static int score;
	private static String scoreText;
	
	private static int lives;
	private static boolean playerDead;
	private static int deathAnimFrame;
	private static int deathTimer;
	private static int highScoreIndex;
	
	
	//informs update methods of movement state
	private static boolean moveLeft, moveRight, moveUp, moveDown, jumping, falling;
	private static int jumpStep;
	private static int levelIndex;
	// handling highscore storage
	private static RecordStore recordStore;
	private static int [] highScores = new int[5];
	private static boolean messageVisible;
	private static boolean showHighScores;
	private static boolean gameOver;
	private static boolean gameWon;
	private static int messageTimer;
	private static int messageDuration, messageWidth; 
	private static String messageText;
	
	private static String scorePadding;
	private static int scorePadLength;
	
	// make this nonfinal so as to allow configuration of the game speed
	private static int frameDelay = 60;
	private static int [] tempPos = new int[2]; // allows us to avoid unnecessary use of the new keyword
	private static int [] hitSensors = new int[11]; //will store tile values at the sensor points
	
	private static int [] tempTilePos = new int[2];

	private static int [] playerSensorX  = new int[3];
	private static int [] playerSensorY  = new int[4];
	private static boolean paused = false;
	
	private static int exitX;
	private static int exitY;
	
	private static int loopIndex;
	

	public ZombieMansion()
	{	
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		titleScreen = new TitleScreen(this);
		speedForm = new SpeedForm(this);
		
		// center and position menu screens
		screenWidth = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();
		
		screenCenterX = screenWidth/2;
		screenCenterY = screenHeight/2;
		
		initialX = 60;
		initialY = 60;
		
		targetX = screenCenterX;
		// The vertical target sits halfway down the area below the HUD; on a 208-pixel screen that
		// is 110.
		targetY = (screenHeight - HUD_HEIGHT)/2 + HUD_HEIGHT;
		
		// Negative on screens narrower or shorter than the view. Example for 176x208: minScrollX
		// 56, minScrollY 88, halves 28 and 44.
		minScrollX = screenWidth - VIEW_WIDTH;
		minScrollY = screenHeight - VIEW_HEIGHT;
		
		halfScrollX = minScrollX/2;
		halfScrollY = minScrollY/2;
    
    // negative values are clamped to zero
    
    clampMinX = (halfScrollX < 0) ? 0 : halfScrollX;
    clampMinY = (halfScrollY < 0) ? 0 : halfScrollY;
    
		
		initLevelData();
	
		exitCommand = new Command("Exit", Command.EXIT, 1);
		playCommand = new Command("Play", Command.SCREEN, 1); 
		quitCommand = new Command("Quit", Command.SCREEN, 1);
		againCommand = new Command("Again", Command.SCREEN, 1);
		pauseCommand = new Command("Pause", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.SCREEN, 1);
			
		try
		{	
			logoImage = Image.createImage("/logo.png");
			imageLoader = new ImageLoader(this);
		}
		catch(IOException e)
		{
			log("Failed to initialise images\n" + e);
		}
		
		highScores = loadHighScores();
	}
	
	
	
	public void run()
	{
		 while(running) 
		 {
			// While paused, only yield runs and the loop does not sleep.
			if(!paused)
			{
				// Repaint only queues a paint request; the lock keeps that paint from running
				// while the update changes the game state.
				repaintCanvas();
				synchronized(gameCanvas)
				{
					updateGame();
				}
				
				try
				{
					Thread.sleep(frameDelay);
				}
				catch(InterruptedException e)
				{
					log("interrupted");
					running = false;
				}
			}	
			
			Thread.yield();
		}
	}

	
	
	public void startApp() throws MIDletStateChangeException
	{
		// A resume after pauseApp leaves the current screen as it is.
		if(display.getCurrent() == null)
		{
			display.setCurrent(titleScreen);
			imageLoader.start();	
		}
	}
	
	public void pauseApp() 
	{
		
	}

	public void destroyApp(boolean unconditional) 
	{
		running = false;
		gameThread = null;
	}
	
	
	
	private void repaintCanvas()
	{
		gameCanvas.repaint();
	}
	
	/**
	 * called by image loader thread once loading
	 * has completed; sets up the commands and
	 * releases resources no longer needed
	 */
	
	private void release()
	{
		setGameCommands(titleScreen, false);
		setPauseCommands(gameCanvas, false);
		setBackCommands(speedForm, false);
		// drop references no longer required
		currentTile = null;
		// The title screen tests imageLoader for null to know that loading has finished.
		imageLoader = null;
		titleScreen.prepareInstructions();
		System.gc();
	}
	
	/**
	 * Handles transition from the title screen
	 * to the actual game screen: resets the game
	 * state and starts the game loop
	 */
	
	private void startGame()
	{
		// State is reset before the thread starts, so the first update sees a loaded level.
		resetGameState();
		
		// A running thread is reused; a second loop thread is never started.
		if(gameThread == null)
		{
			// initialise the game thread
			gameThread = new Thread(this);
			running = true;
			gameThread.start();
		}
		display.setCurrent(gameCanvas);
	}
	
	private void resetGameState()

	{
		lives = 3;
		score = 0;
		scoreText = "000000";
		highScoreIndex = -1;
		levelIndex = 0;
		gameWon = false;
		paused = false;
		
		loadLevel();
		
		System.gc();
	}
	
	
	private void loadLevel()

	{
		loadLevelMap(levelIndex);
		renderLevelBackground(levelIndex);
		
		
		
		enemyX = new int[enemyCount[levelIndex]];
		enemyY = new int[enemyCount[levelIndex]];
		enemyDX = new int[enemyCount[levelIndex]];
		enemyDY = new int[enemyCount[levelIndex]];
		enemyTimer = new int[enemyCount[levelIndex]];
		enemyFrameStep = new int[enemyCount[levelIndex]];
		enemyFrame = new int[enemyCount[levelIndex]];
		
		hazardX = new int[hazardCount[levelIndex]];
		hazardY = new int[hazardCount[levelIndex]];
		hazardDX = new int[hazardCount[levelIndex]];
		hazardDY = new int[hazardCount[levelIndex]];
		hazardTimer = new int[hazardCount[levelIndex]];
		
		crystalX = new int[crystalCount[levelIndex]];
		crystalY = new int[crystalCount[levelIndex]];
		crystalTaken = new boolean[crystalCount[levelIndex]];
		
		// enemyDY is never set and new arrays start at zero, so enemies only move sideways, one
		// pixel per update.
		for(enemyIndex = 0, loopIndex = 0; loopIndex < enemyCount[levelIndex]; loopIndex++)
		{
			
			
			enemyFrame[loopIndex] = 0;
			
			// convert the start tile of the enemy to pixels
			tempTilePos = tileToPixels(enemyStartCol[levelIndex][loopIndex], enemyStartRow[levelIndex][loopIndex]);	
			
			enemyX[loopIndex] = tempTilePos[0];
			enemyY[loopIndex] = tempTilePos[1];
		
					
		
		
			enemyDX[loopIndex] = enemyDirection[levelIndex][loopIndex] ;
			enemyTimer[loopIndex] = enemyFrameStep[loopIndex]  = 0;
		}
		
	
		for(loopIndex = 0; loopIndex < hazardCount[levelIndex]; loopIndex++)
		{
			 
		
			
			hazardTimer[loopIndex] = 0;
			// convert the start tile of the hazard to pixels
			
			tempTilePos = tileToPixels(hazardStartCol[levelIndex][loopIndex], hazardStartRow[levelIndex][loopIndex]);
				
			hazardX[loopIndex] = tempTilePos[0];
			
			hazardY[loopIndex] = tempTilePos[1];
			

			hazardDX[loopIndex] = hazardVX[levelIndex][loopIndex];
			hazardDY[loopIndex] = hazardVY[levelIndex][loopIndex];
			
			 
		}
		
		
		
		// No hazard is under the player when a level starts.
		standingOn = -1;
		
		
		for( loopIndex = 0; loopIndex < crystalCount[levelIndex]; loopIndex++)
		{
			
			
			tempTilePos = tileToPixels(crystalCol[levelIndex][loopIndex], crystalRow[levelIndex][loopIndex]);
			
			crystalX[loopIndex] = tempTilePos[0];
			
			crystalY[loopIndex] = tempTilePos[1];
		
			
			crystalTaken[loopIndex] = false;
		}
		
		crystalsCollected = 0;
		
		
	
		initLevelState();
		System.gc();
	}
	
	private void initLevelState()
	{
		//define the player start position
		tempTilePos = tileToPixels(startCol[levelIndex], startRow[levelIndex]);	
		playerX = tempTilePos[0];
		playerY = tempTilePos[1];
		
		// define screen offsets for this level
		mapOffsetX = halfScrollX;
		mapOffsetY = halfScrollY;
		
		
		// Centering only happens when the view fills the screen width. Example width 100, player
		// at column 7 (x 56): -10 + 50 - 56 = -16, which lies between -20 and 0 and is kept.
		if(VIEW_WIDTH >= screenWidth)
		{
			// offset that would center the player horizontally
			int offsetX = mapOffsetX + screenCenterX - playerX;
			
			// keep the offset within the scrollable range
			if(offsetX > clampMinX)
			{
				mapOffsetX = clampMinX;
			}
			else if( offsetX < minScrollX)
			{	
				mapOffsetX = minScrollX;
			}
			else
			{
				mapOffsetX = offsetX;
			}
		}
		
		if(VIEW_HEIGHT >= screenHeight)
		{
			// offset that would center the player vertically
			int offsetY = mapOffsetY + screenCenterY - playerY;
			
			// keep the offset within the scrollable
			// range, below the HUD
			if(offsetY > (clampMinY + HUD_HEIGHT))
			{
				mapOffsetY = clampMinY + HUD_HEIGHT;
			}
			else if( offsetY < minScrollY)
			{
				mapOffsetY = minScrollY;
			}
			else
			{
				mapOffsetY = offsetY;
			}
		}
		
		// convert player position to screen coordinates
		playerX = playerX + mapOffsetX;
		playerY = playerY + mapOffsetY;
		
		//default player movement status
		moveLeft = moveRight = moveUp = moveDown= 
		jumping = falling = playerDead = showHighScores = gameOver= false;

		//by default start with first player frame
		animFrame = deathTimer = jumpStep = 0;

		messageVisible = true;
		messageTimer = 0;
		messageText = "LEVEL " + (levelIndex + 1);
		messageWidth = 50;
		messageDuration = 20;
		
		System.gc();
		
		
	}
	
	private void loadLevelMap(int level)
	{
		levelGrid = new byte[GRID_ROWS][GRID_COLS];

		for(loopIndex = 0; loopIndex < GRID_ROWS; loopIndex++)
		{
			for(int i = 0; i < GRID_COLS; i++)
			{
				// Row-major copy: row 2, column 3 reads byte 2 * 15 + 3 = 33 of the level string.
				levelGrid[loopIndex][i] = levelBytes[level][i + loopIndex * GRID_COLS];
			}
		}
		
		
		// The trapdoor starts closed on every load, including replays of the same level.
		levelComplete[level] = false;
		
		//pre-calculate the exact pixel position of the exit
		exitX = exitCol[level] * TILE_SIZE;
		
		exitY = exitRow[level] * TILE_SIZE;
		
		
	}
	
	/**
	* Create a still image tile map from the levelData
	* array, i.e. one static image that remains constant
	* throughout a given level
	*/
	
	private void renderLevelBackground(int level)
	{
		// The tiles never change during a level, so the map is drawn once; collected crystals are
		// covered in paint instead.
		levelImage = Image.createImage(VIEW_WIDTH, VIEW_HEIGHT);
		Graphics g = levelImage.getGraphics();
		
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
		
		for(loopIndex = 0; loopIndex < GRID_ROWS; loopIndex++)
		{
			for(int i = 0; i < GRID_COLS; i++)
			{
				// Cells '0' are left as the black fill.
				if(levelGrid[loopIndex][i] != '0')
				{
					if(levelGrid[loopIndex][i] == '1')
					{
						currentTile = ladderImage;
					}
					else if(levelGrid[loopIndex][i] == '2')
					{
						currentTile = platformImage;
					}
					else if(levelGrid[loopIndex][i] == '3')
					{
						currentTile = brickImage;
					}
					else if(levelGrid[loopIndex][i] == '4')
					{
						currentTile = wallImage;
					}
					else if(levelGrid[loopIndex][i] == '5')
					{
						currentTile = spikeImage;
					}
					else if(levelGrid[loopIndex][i] == '6')
					{
						currentTile = acidImage;
					}
					else if(levelGrid[loopIndex][i] == '7')
					{
						currentTile = crystalImage;
					}
					else if(levelGrid[loopIndex][i] == '8')
					{
						currentTile = floorImage;
					}
					
					
					
					g.drawImage(currentTile, i * TILE_SIZE, loopIndex * TILE_SIZE, Graphics.TOP|Graphics.LEFT);
				}
			}
		}
		
		currentTile = null;
		g = null;
		System.gc();
		
	
	}
	
	private void updateGame()
	{
		
		for(loopIndex = 0; loopIndex < enemyCount[levelIndex]; loopIndex++)
		{
			
			
			// remember the previous position so
			// that a blocked move can be undone
			
			prevEnemyX = enemyX[loopIndex];
			prevEnemyY = enemyY[loopIndex];
			
			enemyX[loopIndex] += enemyDX[loopIndex]; 
			enemyY[loopIndex] += enemyDY[loopIndex]; 
			
		
			if(enemyDX[loopIndex] < 0)
			{
				// moving left: check the tile at the left edge
				// of the enemy and the tile beneath it
				
				hitSensors[0] = tileAt(enemyX[loopIndex] + mapOffsetX, enemyY[loopIndex] + mapOffsetY);
				hitSensors[1] = tileAt(enemyX[loopIndex] + mapOffsetX, enemyY[loopIndex] + SPRITE_SIZE + mapOffsetY);

				// Tile bytes are character codes, with '0' being 48, so 48 to 56 stand for tiles
				// '0' to '8'. The enemy turns back when the tile at its leading edge is '2' to '8'
				// other than '7'. It also turns when the tile under that edge is '0', '5' or '6',
				// so it stays on its ledge and never steps onto spikes or acid.
				if((hitSensors[0] > 49  && hitSensors[0] != 55) || hitSensors[1] == 48 || hitSensors[1] == 53 || hitSensors[1] == 54)
				{
					enemyX[loopIndex] = prevEnemyX;
					enemyY[loopIndex] = prevEnemyY;
					
					// reverse direction
					enemyDX[loopIndex] *= -1;
					// face right
					enemyFrame[loopIndex] = 0;
				}
				
				// switch between 3 frames that 
				// comprise left facing movement
				
				
				enemyFrame[loopIndex] = ((++enemyFrame[loopIndex]) >= 6) ? 3 : enemyFrame[loopIndex];
			}
			else // moving right
			{
				// check the tile at the right edge of
				// the enemy and the tile beneath it
				hitSensors[0] = tileAt(enemyX[loopIndex] + SPRITE_SIZE - 1 + mapOffsetX, enemyY[loopIndex] + mapOffsetY);
				hitSensors[1] = tileAt(enemyX[loopIndex] + SPRITE_SIZE - 1 + mapOffsetX, enemyY[loopIndex] + SPRITE_SIZE + mapOffsetY);

				// check for collision
				if((hitSensors[0] > 49 && hitSensors[0] != 55) || hitSensors[1] == 48 || hitSensors[1] == 53 || hitSensors[1] == 54)
				{
					// undo the move
					enemyX[loopIndex] = prevEnemyX;
					enemyY[loopIndex] = prevEnemyY;
					// reverse direction
					enemyDX[loopIndex] *= -1;
					
					// cause enemy to face left direction
					enemyFrame[loopIndex] = 3;
				}
				// turn over to next frame among the three frames that comprise right-direction movement
				enemyFrame[loopIndex] = ((++enemyFrame[loopIndex]) >= 3) ? 0 : enemyFrame[loopIndex];
			}
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////		
		
		for(loopIndex = 0; loopIndex < hazardCount[levelIndex]; loopIndex++)
		{	
			hazardX[loopIndex] += hazardDX[loopIndex];
			
			hazardY[loopIndex] += hazardDY[loopIndex];
			
			
			// carry the player along with the hazard he stands on
			if(standingOn == loopIndex)
			{
				if(hazardDX[standingOn] < 0)
				{
					if((playerX + PLAYER_HALF + (hazardDX[standingOn]) <= targetX) && (mapOffsetX <= clampMinX))
					{
						mapOffsetX -= hazardDX[standingOn];
					}
					else
					{
						playerX += hazardDX[standingOn];
						 
					}
				}
				else if(hazardDX[standingOn] > 0)
				{
					if((playerX + PLAYER_HALF + (hazardDX[standingOn]) > targetX) && (mapOffsetX > minScrollX))
					{
						mapOffsetX -= (hazardDX[standingOn]);
					}
					else
					{
						playerX += hazardDX[standingOn];
						
					}
				}
		
				
				if(hazardDY[standingOn] < 0)
				{
					if((playerY + PLAYER_HALF + (hazardDY[standingOn]) <= targetY) && (mapOffsetY <= clampMinY + HUD_HEIGHT))
					{
						
						mapOffsetY -= hazardDY[standingOn];
					}
					else
					{
						playerY += hazardDY[standingOn];
						 
					}
				}
				else if(hazardDY[standingOn] > 0)
				{
					if((playerY + PLAYER_HALF + (hazardDY[standingOn]) > targetY) && (mapOffsetY > ((-clampMinY) + minScrollY)))
					{
						
						mapOffsetY -= hazardDY[standingOn];
					}
					else
					{
						playerY += hazardDY[standingOn];
					}
				}
				
			}
			
			
			// The timer counts 0 to period and the flip happens on the update after that, so a
			// hazard moves period + 2 steps each way. With period 24 and speed 1 it travels 26
			// pixels before reversing.
			if(hazardTimer[loopIndex] <= hazardPeriod[levelIndex][loopIndex])
			{
				++hazardTimer[loopIndex];
			}
			else
			{
				hazardDX[loopIndex] *= -1;
				hazardDY[loopIndex] *= -1;
				
				hazardTimer[loopIndex] = 0;
			}
		}
		
		if(!playerDead)
		{
			
			//save these values before processing current player movement input
			savedPlayerX = playerX;
			savedPlayerY = playerY;
			
			savedMapX = mapOffsetX;
			savedMapY = mapOffsetY;
		
			if(falling)
			{
				// A fall moves 4 pixels per update, scrolling instead once the player is below the
				// target row.
				if((playerY + PLAYER_HALF  + 4)> targetY && (mapOffsetY > ((-clampMinY) + minScrollY)))
				{
					
					mapOffsetY -= 4;
				}
				else
				{
					playerY += 4;
				}
				
			}
			else if(jumping)	
			{	
				// a jumping player is not standing on a hazard
				standingOn = -1;
				
				// scroll the map while the player is on the
				// appropriate side of the target position, otherwise
				// move the player
				if(((playerY + PLAYER_HALF + jumpOffsets[jumpStep]) <= targetY) && (mapOffsetY < (clampMinY + HUD_HEIGHT)))
				{
					
					mapOffsetY -= jumpOffsets[jumpStep];
				}
				else if(((playerY + PLAYER_HALF + jumpOffsets[jumpStep]) > targetY) && (mapOffsetY > ((-clampMinY) + minScrollY)))
				{
					mapOffsetY -= jumpOffsets[jumpStep];
				}
				else
				{
					playerY += jumpOffsets[jumpStep];
				}
				
				// advance through the jump; at its end
				// the player starts falling
				if(jumpStep < 14)
				{
					++jumpStep;
				}
				else
				{	
					resetJumpState();

					falling = true;
				}
			}
			
			if(moveLeft)
			{
				// Frames: 0 and 1 face right, 2 and 3 face left, 4 and 5 climb.
				animFrame = ((++animFrame) >= 4) ? 2 : animFrame;
				
				// scroll the map or move the player left
				if(((playerX + PLAYER_HALF - 2) < targetX) && (mapOffsetX < clampMinX))
				{
					
					mapOffsetX += 2;
				}
				else
				{
					playerX -= 2;
					
				}
			}
			else if(moveRight)
			{   
				animFrame = ((++animFrame) >= 2) ? 0 : animFrame;
				
				// scroll the map or move the player right
				if(((playerX + PLAYER_HALF  + 2) > targetX) && (mapOffsetX > minScrollX))
				{
					
					mapOffsetX -= 2;
				}
				else
				{
					playerX += 2;
					
				}
			}
			else if(moveUp && !jumping)
			{
				animFrame = ((++animFrame) >= 6) ? 4 : animFrame;
				
				// scroll the map or move the player up
				if(((playerY + PLAYER_HALF  - 2) < targetY && (mapOffsetY < (clampMinY + HUD_HEIGHT))))
				{
					mapOffsetY += 2;
				}
				else
				{
					playerY -= 2;
				}
			}
			else if(moveDown)	
			{
				animFrame = ((++animFrame) >= 6) ? 4 : animFrame;
				
				// scroll the map or move the player down
				if(((playerY + PLAYER_HALF + 2) > targetY) && (mapOffsetY > ((-clampMinY) + minScrollY)))
				{
					mapOffsetY -= 2;
				}
				else
				{
					playerY += 2;
				}
			}



			// Sensors must be refreshed after movement and before any collision test, since every
			// test reads hitSensors and playerSensorX/Y.
			updatePlayerSensors();
	
			// A true result means the position was forced, or the next level was loaded, so
			// hazards, pickups and falling are skipped this update.
			if(!handleWallCollision())
			{
					
				handleHazards();
				checkPickups();
				checkFalling();
			}
			
			
		}
	
	}
	
	private void updatePlayerSensors()
	{		
		// horizontal sensor positions: left, centre, right
		playerSensorX[0] = playerX + 2;
		playerSensorX[1] = playerX + PLAYER_HALF;
		playerSensorX[2] =  playerX + SPRITE_SIZE - 3;
		
		// vertical sensor positions: top, centre, bottom, just below the feet
		playerSensorY[0] = playerY;
		playerSensorY[1] = playerY + PLAYER_HALF - 1;
		playerSensorY[2] = playerY + SPRITE_SIZE - 1;    
		playerSensorY[3] = playerY + SPRITE_SIZE;
		
		
		
		// tile values at the sensor points:
		//0 - top left 
		//1 - top right
		//2 - bottom left
		//3 - bottom right
		//4 - below left
		//5 - below right
		
		hitSensors[0] = tileAt(playerSensorX[0], playerSensorY[0]);
		hitSensors[1] = tileAt(playerSensorX[2], playerSensorY[0]);
		
		hitSensors[2] = tileAt(playerSensorX[0], playerSensorY[2]);
		hitSensors[3] = tileAt(playerSensorX[2], playerSensorY[2]);
	
		hitSensors[4] = tileAt(playerSensorX[0], playerSensorY[3]);
		hitSensors[5] = tileAt(playerSensorX[2], playerSensorY[3]);
		
	
		
	}
	
	private boolean handleWallCollision()
	{
    	//check position of ends of player sprite against borders
		if(playerSensorX[0] < (TILE_SIZE + clampMinX))
		{
			playerX = TILE_SIZE  + clampMinX;
		}
		else if((playerSensorX[2]) > 112 + clampMinX )
		{
			playerX = 112 + clampMinX;
		}
		else
		{

			// the closed trapdoor blocks the way up
			if((playerSensorY[0] < ((clampMinY + HUD_HEIGHT +  PLAYER_HALF) + exitY)) && (levelComplete[levelIndex] == false) && (jumping == false))
			{
				mapOffsetY = clampMinY + HUD_HEIGHT;
				playerY = clampMinY + PLAYER_HALF + HUD_HEIGHT + exitY;
				
				return true;
			}
			// passing through the open trapdoor finishes the level
			else if((playerSensorY[2] < ((clampMinY + HUD_HEIGHT) + exitY)) && (levelComplete[levelIndex]) && (jumping == false))
			{
				nextLevel();
				return true;
				
			}
			// keep the player above the bottom of the view
			else if(playerSensorY[0] > (mapOffsetY + VIEW_HEIGHT - SPRITE_SIZE))
			{
				playerY = savedPlayerY;
				
			}
		}
		
		return false;
	}
	
	
	private void handleHazards()
	{
		
		if(falling)
		{
			for(loopIndex = 0; loopIndex  < 4; loopIndex ++)
			{	
				//check the four body sensors against solid tiles
				if((hitSensors[loopIndex] > 50) && (hitSensors[loopIndex] < 55))
				{
					playerX = savedPlayerX;
					
					mapOffsetX = savedMapX;
					
					// Sensors are recomputed from the restored x so the floor test below uses the
					// rolled-back position.
					updatePlayerSensors();
					
					break;
				}
				else if((hitSensors[loopIndex] == 49) && moveUp)
				{
					resetJumpState();
				}
			}
			
			// Tiles '1' to '6' under either foot count as floor and end the fall.
			if(((hitSensors[4] > 48) && (hitSensors[4] < 55)) || ((hitSensors[5] > 48) && (hitSensors[5] < 55)))
			{
				snapToFloor(playerSensorY[0]);
			}
		}
		else if(jumping)
		{
			for(loopIndex = 0; loopIndex < 4; ++loopIndex)
			{	
				//check the four body sensors against solid tiles
				if((hitSensors[loopIndex] > 50) && (hitSensors[loopIndex] < 55))
				{
					restorePlayerPosition();
					break;
				}
				// end the jump when grabbing a climbable tile
				else if((hitSensors[loopIndex] == 49) && moveUp)
				{
					resetJumpState();
				}
			}
			
			// land only in the second half of the jump
			if(jumpStep > 7)
			{ 	
				// check two bottom sensors against floors
				if(((hitSensors[4] > 48) && (hitSensors[4] < 55)) || ((hitSensors[5] > 48) && (hitSensors[5] < 55)))
				{
					// land only when the feet are on a tile boundary
					if((playerSensorY[3] - mapOffsetY) % TILE_SIZE == 0)
					{
						snapToFloor(playerSensorY[0]);
					}
				}
			}
		}
		else
		{
			for(loopIndex = 0; loopIndex < 4; ++loopIndex)
			{	
				
				//check the four body sensors against solid tiles
				if((hitSensors[loopIndex] > 49) && (hitSensors[loopIndex] < 55))
				{
					restorePlayerPosition();
					break;
				}
			}
		}
		
		if(!playerDead)
		{
			// check hits against spikes and acid
			// provided player is not jumping
			if(!jumping)
			{
				// Only the lower body and the points below the feet are tested for '5' and '6';
				// the head sensors are not, and a jumping player is never hurt by them.
				if((hitSensors[2] == 53) || (hitSensors[2] == 54) ||  (hitSensors[3] == 53) || (hitSensors[3] == 54) ||
					(hitSensors[4] == 53) || (hitSensors[4] == 54) || (hitSensors[5] == 53) || (hitSensors[5] == 54))
				{	
					killPlayer();
				}
			}
		}
		
	}
	
	private void checkPickups()
	{	
		//if the centre of the player touches an enemy, kill him
		
		for(loopIndex = 0; loopIndex < enemyCount[levelIndex]; loopIndex++)
		{	
			if( playerSensorX[1] >= (enemyX[loopIndex] + mapOffsetX) &&  playerSensorX[1] <= (enemyX[loopIndex] + SPRITE_SIZE -1 + mapOffsetX) &&
				 playerSensorY[1] >= (enemyY[loopIndex] + mapOffsetY) && playerSensorY[1] <= (enemyY[loopIndex] + SPRITE_SIZE -1 + mapOffsetY))
			{
				
				killPlayer();
				
				break;
			}
		}
		
	
		for(loopIndex = 0; loopIndex < crystalCount[levelIndex]; loopIndex++)
		{	
			if(!crystalTaken[loopIndex] && playerSensorX[1] >= (crystalX[loopIndex] + mapOffsetX) &&  playerSensorX[1]<= (crystalX[loopIndex] + SPRITE_SIZE -1 + mapOffsetX) &&
				playerSensorY[1] >= (crystalY[loopIndex] + mapOffsetY) && playerSensorY[1] <= (crystalY[loopIndex] + SPRITE_SIZE -1 + mapOffsetY))
			{
				 
				crystalTaken[loopIndex] = true;
				
				++crystalsCollected;
				
				if(crystalsCollected == crystalCount[levelIndex])
				{
					levelComplete[levelIndex] = true;

				}
				
				// increment score and produce a score string
				scoreText = formatScore(score += (50 * (levelIndex + 1)));
				
				//only test for a maximum of one crystal per update
				break;
			}
		}
	
	
	//check for the player landing on a moving hazard;
	// not during the rising half of a jump
	if(!jumping  || (jumpStep > 7))
	{
		for(loopIndex = 0; loopIndex < hazardCount[levelIndex]; ++loopIndex)
		{	
			// the point below the feet must lie within
			// the top few pixels of the hazard
			if(playerSensorY[3] >= (hazardY[loopIndex] + mapOffsetY) &&  playerSensorY[3] <= (hazardY[loopIndex]  + 4 + mapOffsetY))
			{
				// ..and the left or right sensor must
				// lie within the hazard's width
				if((playerSensorX[0] >= (hazardX[loopIndex] + mapOffsetX) && (playerSensorX[0] <= (hazardX[loopIndex] + SPRITE_SIZE -1 + mapOffsetX)))
					|| (playerSensorX[2] >= (hazardX[loopIndex] + mapOffsetX) && (playerSensorX[2] <= (hazardX[loopIndex] + SPRITE_SIZE -1 + mapOffsetX))))
				{
					// snap to hazard
					playerY = (hazardY[loopIndex] - SPRITE_SIZE + mapOffsetY);
					
					standingOn = loopIndex;
					// terminate jump immediately
					resetJumpState();

					// Returning here keeps standingOn for the first matching hazard; otherwise a
					// later hazard in the loop would reset it to -1.
					return;
				}
				else
				{
					
					standingOn = -1;
				}
				
			}
			else
			{
				
				
				standingOn = -1;
			}
		}
	}
	else
	{
 
			standingOn = -1;
	}
	
	

	}
	
	private void checkFalling()
	{
        // start falling when there is nothing
		// to stand on below the player
		
		if(!jumping && !falling && standingOn == -1 && ((hitSensors[4] == 48) || (hitSensors[4] == 55)) && ((hitSensors[5] == 48) || (hitSensors[5] == 55)))
		{
			falling = true;
		}
	}
	
	/**
	 * Snap playerY to the top edge of the tile
	 * row containing the given sensor position
	 * and end any jump or fall
	 */
	
	private void snapToFloor(int sensorY)
	{	
		
		
		// utility array
		int [] tempTilePos = pixelToTile(0, sensorY);
		
	
		
		// compensate for map scrolling done in this update
		mapOffsetY = (mapOffsetY != savedMapY ) ? (mapOffsetY + (savedPlayerY - playerY)) : mapOffsetY;
		
		// Example: a sensor 37 pixels below the map top lies in row 4, so playerY becomes 32 +
		// mapOffsetY.
		playerY = ((tempTilePos[1]) * TILE_SIZE) + mapOffsetY;
		
		
		resetJumpState();
		
	}
	
	private void restorePlayerPosition()
	{
		playerX = savedPlayerX;
		playerY = savedPlayerY;
		
		mapOffsetX = savedMapX;
		mapOffsetY = savedMapY;
		
		// Horizontal movement stops after a bump, so a held key must be pressed again to move on.
		moveRight = moveLeft = false;
		updatePlayerSensors();
	}
	
	/**
	 *  Ends a jump or fall
	 */
	
	private void resetJumpState()
	{
		jumpStep = 0;
		jumping = false;
		falling = false;
	}
	
	/**
	 * Calculate the tile co-ordinates that correspond
	 * to the pixel position passed into the method
	 */
	
	private int [] pixelToTile(int sensorX, int sensorY)
	{
		int [] tempPos = new int[2];
		
		// remove the scroll offset and divide by the tile size
		tempPos[0] = (sensorX - mapOffsetX) / TILE_SIZE;
		
		tempPos[1] = (sensorY - mapOffsetY) / TILE_SIZE;

		return tempPos;
		
	}
	
	private int [] tileToPixels(int col, int row)
	{
		int [] pixels = new int[2];
		pixels[0] = col * TILE_SIZE;
		pixels[1] = row * TILE_SIZE;
		
		return pixels;
	}
	
	private int tileAt(int inX, int inY)
	{
		// remove the scroll offset and divide by the tile size
		tempPos[0] = (inX - mapOffsetX) / TILE_SIZE;
		
		tempPos[1] = (inY - mapOffsetY) / TILE_SIZE;
		
		//positions outside the grid return -1
		
		if((tempPos[0] < 0)  || (tempPos[0]  >=  GRID_COLS) ||
			(tempPos[1] < 0)  || (tempPos[1]  >=  GRID_ROWS))
		{
			return -1;
		}
		
		//else return character type from the grid, indexed by row then column
		return levelGrid[tempPos[1]][tempPos[0]];
	}
	
	
	private String formatScore(int score)
	{
		// Pads to six digits: 350 gives "000350". A score of seven digits or more gives a negative
		// count, so it gets no zeros.
		scorePadLength = (6 - ((score + "").length()));
		
		 scorePadding = ""; 
		 
		 for(int i = 0; i < scorePadLength; i++)
		 {	
		 	scorePadding += "0";
		 }
		 
		 
		return (scorePadding + score);
	}
	
	/**
	 * Starts the death animation when the player touches an
	 * enemy, spikes or acid and takes away a life
	 */
	
	private void killPlayer()
	{
		// fire only if player not 
		// already dying
		if(playerDead == false)
		{
	
			// The guard stops a second life being taken when hazards and an enemy both hit in the
			// same update.
			playerDead = true;
			deathTimer = deathAnimFrame = 0;
			
			lives--;
			
			if(lives == 0)
			{
				 
				gameOver();
			}
			
		}
	}
	
	private void nextLevel()
	{
		// restore the player's vertical position
		playerY = savedPlayerY;
		
		// halt player movement
		jumping = moveRight = moveLeft = moveDown  = moveUp = false;
	
		
		// The bonus uses the index before it is incremented, so leaving level index 3 adds 600 and
		// leaving the first level adds nothing.
		scoreText = formatScore(score += (200 * levelIndex));
		 
		levelIndex++;
		
		// no more levels to load
		if(levelIndex == LEVEL_COUNT)
		{
			// levelIndex stays a valid index for the per-level arrays that paint keeps reading
			// after the win.
			levelIndex = 9;
			winGame();
		}
		else
		{
			//load level data
			
			loadLevel();
		}
	}
	
	private void winGame()
	{
		gameWon = true;
		// playerDead stops updateGame from moving the player; gameWon makes paint show the
		// climbing frames instead of the death animation.
		playerDead = true;
		deathAnimFrame = 0;
		//display a congratulatory message
		messageText = "FREEDOM!!!";
		messageWidth = 80;
		messageDuration = 50;
		messageVisible = true;
		
		
		System.gc();
	}
	/**
	 * Ends the game: shows the game over message,
	 * updates and stores the high scores and sets
	 * the game over commands
	 */
	
	private void gameOver()
	{
		gameOver = true;
		messageText = "GAME OVER";
		messageWidth = 60;
		
		// check if player has made highscore
		for(loopIndex = 0; loopIndex < 5; loopIndex++)
		{
			// Scores stay in descending order and a tie goes above the older entry. Example: 3000
			// into 5000, 4000, 3000, 2000, 1000 lands at index 2, and 1000 drops off the end.
			if(score >= highScores[loopIndex])
			{
				for(int s = 4; s > loopIndex; s--)
				{	
					highScores[s] = highScores[s - 1];
				}
				
				highScores[loopIndex] = score;
				
				highScoreIndex = loopIndex;
				
				break;
			}
		}
		
		saveHighScores();
		
		// show the message
		messageVisible = true;
		messageTimer = 0;
		
		// replace the commands on the game screen
		setGameOverCommands(gameCanvas, true);
	}
	
	private void setGameCommands(Displayable screen, boolean cleanUp)
	{
		
		if(cleanUp)
		{
			removeAllCommands();
		}
		screen.addCommand(playCommand);
		screen.addCommand(exitCommand);
		screen.setCommandListener(this);
	}
	
	private void setPauseCommands(Displayable screen, boolean cleanUp)
	{
		
		if(cleanUp)
		{
			removeAllCommands();
		}
		screen.addCommand(pauseCommand);
		screen.addCommand(quitCommand);
		screen.setCommandListener(this);
	}
	
	private void setGameOverCommands(Displayable screen, boolean cleanUp)
	{
		
		if(cleanUp)
		{
			removeAllCommands();
		}
		screen.addCommand(againCommand);
		screen.addCommand(quitCommand);
		screen.setCommandListener(this);
	}
	
	private void setBackCommands(Displayable screen, boolean cleanUp)
	{
		if(cleanUp)
		{
			removeAllCommands();
		}
		screen.addCommand(backCommand);
		screen.setCommandListener(this);
	}
	
	
	private void removeAllCommands()
	{	
		 // Commands are stripped from whichever screen is current, which need not be the screen
		 // passed to the set methods.
		 Displayable d = display.getCurrent();
		 
		 d.removeCommand(pauseCommand);
		 d.removeCommand(quitCommand);
		 d.removeCommand(againCommand);
		 d.removeCommand(playCommand);
		 d.removeCommand(exitCommand);
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if(command == playCommand)
		{
			// The title animation thread blocks on its next pass before the game starts.
			titleScreen.pauseAnimation();
			removeAllCommands();
			startGame();
		}
		else if(command == quitCommand)
		{	
			
			
			
			pauseGame();
			// stop the game loop and wait for its thread to end
			running = false;
 
			while(gameThread.isAlive());
			
			// Clearing the reference makes startGame create a fresh thread.
			gameThread = null;
			
			// reset commands on current screen
	
			setPauseCommands(gameCanvas, true);
			// set commands on the title screen
			setGameCommands(titleScreen, false);
			
			// activate the new screen
			
			display.setCurrent(titleScreen);
			titleScreen.prepareInstructions();
			
			System.gc();
		}
		// action to be performed on pressing pause button 
		else if(command == pauseCommand)
		{
			if(!paused)
			{	
				
				pauseGame();
				System.gc();
			}
			else
			{
				System.gc();
				resumeGame();
				
			}
		}
		else if(command == againCommand)
		{
			// stop the game loop and wait for its thread to end
			running = false;
 
			while(gameThread.isAlive());
			
			gameThread = null;
	
			display.setCurrent(gameCanvas);
			
			// restore pause commands for current screen
			setPauseCommands(gameCanvas, true);
			System.gc();
			
			startGame();
			
		}
		else if(command == backCommand)
		{
			display.setCurrent(titleScreen);
			display.getCurrent().setCommandListener(this);
		}
		else if(command == exitCommand)
		{
			titleScreen.stopThread();
 
			while(titleScreen.animThread.isAlive());
			
			titleScreen.animThread = null;
			
			destroyApp(false);
			
			notifyDestroyed();
		
		}
	}
	
	/* 
	 * Define all level data. Each level map is a string
	 * of 225 tile characters (15 rows of 15), converted
	 * to bytes.
	 */
	
	private void initLevelData()
	{
		levelStrings = new String[LEVEL_COUNT];
		levelBytes = new byte[LEVEL_COUNT][LEVEL_CELLS];
		
		
		startCol = new int[LEVEL_COUNT];
		startRow = new int[LEVEL_COUNT];
		
		exitCol = new int[LEVEL_COUNT];
		exitRow = new int[LEVEL_COUNT];
		
		enemyCount = new int[LEVEL_COUNT];	
	
		
		// Each level has eight slots for enemies, hazards and crystals, so no count may exceed 8.
		enemyStartCol = new int[LEVEL_COUNT][8];
		enemyStartRow = new int[LEVEL_COUNT][8];
		enemyDirection = new int[LEVEL_COUNT][8];
		
		hazardCount = new int[LEVEL_COUNT];
		
		hazardStartCol = new int[LEVEL_COUNT][8];
		hazardStartRow = new int[LEVEL_COUNT][8];
		
		//time cycle of hazard in steps
		hazardPeriod = new int[LEVEL_COUNT][8];
		
		hazardVX = new int[LEVEL_COUNT][8];
		hazardVY = new int[LEVEL_COUNT][8];
		
		crystalCount = new int[LEVEL_COUNT];
		
		crystalCol = new int[LEVEL_COUNT][8];
		crystalRow = new int[LEVEL_COUNT][8];
		
		levelComplete = new boolean[LEVEL_COUNT];
		
		
		
		// Each level string must hold exactly 225 tile characters, one per cell, rows in order.
		levelStrings[0] = "422222412222224400700410000004412200410000004410000433334204410700470004004412200322123004410000000100004410000000100004440000133333404400000100000404400000100000404412222200000404410000000000404410000000070464422222212222224";

	
		levelStrings[1] = "421222222222224401000000000704401000000000214421220030030014401000000000014401000070000014421220030060014401000000000004401000144440004471000144440004421340144400004401040140070004401035330335534401000000000074422222212222224";

						
		levelStrings[2] = "422222241222224470000041000004436631041000004400001041000074400701022035534412201000000004410001000000004410001000000004410002222022214410000000000014417000000000014433001340004314400001040004014400001046664714421222222222224";
					
		
		levelStrings[3] = "414222222222224414700000000704414222100200204414000100000004414000100000004414100200300314414100000000014414700000000014414336045555134414000040000104414000040700104414000040222214413600640000014410000040000014422222221222224";

						
		levelStrings[4] = "422222222214224400000000014074403333355333024400007000000004400002222100004400000000222004400430000000004400400000210004407400000010004402413000033134400010000000104400010000000104400014000041224414444666641074412222222222224";
						
		levelStrings[5] = "422222212222224400000010000004400070010000004406633222355104400000000000104400000700000104400000300300204400000000000004400000000000074404004212220034474663010000004404000010000004404000033316604400000000010074422222222212224";
						
		
		levelStrings[6] = "412222222222224410000000000074433333100000034400000000000004400000000660074400200000000024470002000000004420000060013004400000000010004400200000010004470000000020074420003414300034400000414000004466666414666664422222212222224";
		
		levelStrings[7] = "422222222212224470000000010004430022000020004406600000000214400000000000014400007000700014412222222220024410000000000004410000000000004430000000210004400000000010074400004133340024400044100040004400444100745554412222222222224";
						
		levelStrings[8] = "412222222222224410000700000004400000222200004400000000000004400000000000074403337200000034400000000000004400000000066604400000000000004400000000000004407000000700004403000000400004400000000400004455555555400004422222222212224";
						
	
		levelStrings[9] = "888888888888888888888888888888484848414848484433333414333334470000410000004400007433004214400002400004714400000001604014460000001704014400002222200014400000000000014400000000000014400040000003334414445555400074412222222222224";
						
		// Digits encode as one byte each, so each byte array has the 225 entries loadLevelMap
		// reads.
		levelBytes[0] = levelStrings[0].getBytes();
		levelBytes[1] = levelStrings[1].getBytes();
		
		levelBytes[2] = levelStrings[2].getBytes();
		levelBytes[3] = levelStrings[3].getBytes();
		levelBytes[4] = levelStrings[4].getBytes();
		levelBytes[5] = levelStrings[5].getBytes();
		levelBytes[6] = levelStrings[6].getBytes();
		levelBytes[7] = levelStrings[7].getBytes();
		levelBytes[8] = levelStrings[8].getBytes();
		levelBytes[9] = levelStrings[9].getBytes();

		// release the level strings
		
		levelStrings = null;
		System.gc();

		enemyCount[0] = 3;
		 
		enemyStartCol[0][0] = 5;
		
		enemyStartRow[0][0] = 10;
		
		enemyStartCol[0][1] = 10;
		
		enemyStartRow[0][1] = 7;
		
		enemyStartCol[0][2] = 10;
		
		enemyStartRow[0][2] = 2;
		
		//initial horizontal direction 1 => right, -1 => left
		enemyDirection[0][0] = 1;
		enemyDirection[0][1] = 1;
		enemyDirection[0][2] = -1;
		
		hazardCount[0] = 2;
		
		hazardStartCol[0][0] = 5;
		
		hazardStartRow[0][0] = 8;
		
		hazardStartCol[0][1] = 13;
				
		hazardStartRow[0][1] = 3;
				
		hazardPeriod[0][0] = 24;
				
		hazardPeriod[0][1] = 40;
		hazardVX[0][0] = -1;
		hazardVY[0][0] = 0;
				
		hazardVX[0][1] = 0;
		hazardVY[0][1] = 1;
		
		crystalCount[0] = 4;
		
		crystalCol[0][0] = 10;
		
		crystalRow[0][0] = 13;

		crystalCol[0][1] = 7;
		
		crystalRow[0][1] = 4;
				
		crystalCol[0][2] = 3;
				
		crystalRow[0][2] = 4;
				
		crystalCol[0][3] = 3;
				
		crystalRow[0][3] = 1;
		
		startCol[0] = 7;
		
		startRow[0] = 14;
		
		exitCol[0] = 7;
		
		exitRow[0] = 0;

		
		
		enemyCount[1] = 3;
		
		enemyStartCol[1][0] = 9;
		
		enemyStartRow[1][0] = 13;
		
		enemyStartCol[1][1] = 6;
		
		enemyStartRow[1][1] = 7;
		
		enemyStartCol[1][2] = 3;
		
		enemyStartRow[1][2] = 2;
		
		
		enemyDirection[1][0] = 1;
		enemyDirection[1][1] = 1;
		enemyDirection[1][2] = 1;
		
		hazardCount[1] = 2;
		
		hazardStartCol[1][0] = 11;
		
		hazardStartRow[1][0] = 8;
		
		hazardStartCol[1][1] = 5;
		
		hazardStartRow[1][1] = 8;
		
		hazardPeriod[1][0] = 16;
		hazardPeriod[1][1] = 40;
		
		hazardVX[1][0] = 1;
		hazardVY[1][0] = 0;
		
		hazardVX[1][1] = 0;
		hazardVY[1][1] = -1;
		
		crystalCount[1] = 5;
				
		crystalCol[1][0] = 13;
		
		crystalRow[1][0] = 13;

		crystalCol[1][1] = 10;
		
		crystalRow[1][1] = 11;
				
		crystalCol[1][2] = 1;
				
		crystalRow[1][2] = 9;
		
		crystalCol[1][3] = 7;
				
		crystalRow[1][3] = 5;
				
		crystalCol[1][4] = 12;
				
		crystalRow[1][4] = 1;
		
		startCol[1] = 7;
		
		startRow[1] = 14;
		
		exitCol[1] = 2;
		
		exitRow[1] = 0;
		
		
		
		
		enemyCount[2] = 4;
		
		enemyStartCol[2][0] = 6;
		
		enemyStartRow[2][0] = 13;
		
		enemyStartCol[2][1] = 7;
		
		enemyStartRow[2][1] = 7;
		
		enemyStartCol[2][2] = 13;
		
		enemyStartRow[2][2] = 7;
		
		enemyStartCol[2][3] = 2;
		
		enemyStartRow[2][3] = 4;
		
		enemyDirection[2][0] = 1;
		enemyDirection[2][1] = 1;
		enemyDirection[2][2] = 1;
		enemyDirection[2][3] = 1;
		
		hazardCount[2] = 1;
		
		hazardStartCol[2][0] = 9;
		
		hazardStartRow[2][0] = 11;
		
		hazardPeriod[2][0] = 56;
		
		hazardVX[2][0] = 0;
		hazardVY[2][0] = -1;
		
		crystalCount[2] = 5;
				
		crystalCol[2][0] = 12;
		
		crystalRow[2][0] = 13;

		crystalCol[2][1] = 2;
		
		crystalRow[2][1] = 10;
				
		crystalCol[2][2] = 3;
				
		crystalRow[2][2] = 4;
		
		crystalCol[2][3] = 13;
				
		crystalRow[2][3] = 3;
				
		crystalCol[2][4] = 1;
				
		crystalRow[2][4] = 1;
		
		startCol[2] = 2;
		
		startRow[2] = 14;
		
		exitCol[2] = 8;
		
		exitRow[2] = 0;
		
		
		// three enemies wander the level

		enemyCount[3] = 3;
		
		enemyStartCol[3][0] = 10;
		
		enemyStartRow[3][0] = 10;
		
		enemyStartCol[3][1] = 6;
		
		enemyStartRow[3][1] = 1;
		
		enemyStartCol[3][2] = 4;
		
		enemyStartRow[3][2] = 13;
		
		enemyDirection[3][0] = 1;
		enemyDirection[3][1] = 1;
		enemyDirection[3][2] = 1;
		
		hazardCount[3] = 1;
		
		hazardStartCol[3][0] = 3;
		
		hazardStartRow[3][0] = 11;
		
		hazardPeriod[3][0] = 24;
		
		hazardVX[3][0] = 1;
		hazardVY[3][0] = 0;
		
		crystalCount[3] = 4;
				
		crystalCol[3][0] = 9;
		
		crystalRow[3][0] = 10 ;

		crystalCol[3][1] = 3; 
		
		crystalRow[3][1] =  7;
				
		crystalCol[3][2] = 12;
				
		crystalRow[3][2] =  1;
				
		crystalCol[3][3] = 3;
				
		crystalRow[3][3] =  1;
		
		startCol[3] = 8;
		
		startRow[3] = 14;
		
		exitCol[3] = 1;
		
		exitRow[3] = 0;
		

		// three enemies wander the level

		enemyCount[4] = 3;
		
		enemyStartCol[4][0] = 11;
		
		enemyStartRow[4][0] = 8;
		
		enemyStartCol[4][1] = 3;
		
		enemyStartRow[4][1] = 1;
		
		enemyStartCol[4][2] = 3;
		
		enemyStartRow[4][2] = 12;
		
		enemyDirection[4][0] = 1;
		enemyDirection[4][1] = 1;
		enemyDirection[4][2] = 1;
		
		hazardCount[4] = 3;
		
		hazardStartCol[4][0] = 6;
		
		hazardStartRow[4][0] = 9;
		
		hazardStartCol[4][1] = 12;
		
		hazardStartRow[4][1] = 7;
		
		hazardStartCol[4][2] = 1;
		
		hazardStartRow[4][2] = 2;
		
		// hazard timers
		hazardPeriod[4][0] = 24;
		hazardPeriod[4][1] = 40;
		hazardPeriod[4][2] = 56;
		
		hazardVX[4][0] = 1;
		hazardVY[4][0] = 0;
		
		hazardVX[4][1] = 0;
		hazardVY[4][1] = -1;
		
		hazardVX[4][2] = 0;
		hazardVY[4][2] = 1;
		
		crystalCount[4] = 4;
				
		crystalCol[4][0] = 13;
		
		crystalRow[4][0] = 13 ;

		crystalCol[4][1] = 2; 
		
		crystalRow[4][1] =  8;
				
		crystalCol[4][2] = 5;
				
		crystalRow[4][2] =  3;
				
		crystalCol[4][3] = 13;
				
		crystalRow[4][3] =  1;
		
		startCol[4] = 1;
		
		startRow[4] = 14;
		
		exitCol[4] = 10;
		exitRow[4] = 0;
		
		//three wandering enemies
		

		enemyCount[5] = 3;
		
		enemyStartCol[5][0] = 4;
		
		enemyStartRow[5][0] = 13;
		
		enemyStartCol[5][1] = 7;
		
		enemyStartRow[5][1] = 8;
		
		enemyStartCol[5][2] = 4;
		
		enemyStartRow[5][2] = 2;
		
		enemyDirection[5][0] = 1;
		enemyDirection[5][1] = -1;
		enemyDirection[5][2] = -1;
		
		hazardCount[5] = 2;
		
		hazardStartCol[5][0] = 1;
		
		hazardStartRow[5][0] = 9;
		
		hazardStartCol[5][1] = 5;
		
		hazardStartRow[5][1] = 6;
		
		hazardPeriod[5][0] = 48;
		hazardPeriod[5][1] = 24;
		
		hazardVX[5][0] = 0;
		hazardVY[5][0] = -1;
		
		hazardVX[5][1] = -1;
		hazardVY[5][1] = 0;
		
		crystalCount[5] = 5;
				
		crystalCol[5][0] = 13;
		
		crystalRow[5][0] = 13;

		crystalCol[5][1] = 1;
		
		crystalRow[5][1] = 10;
				
		crystalCol[5][2] = 13;
				
		crystalRow[5][2] = 8;
		
		crystalCol[5][3] = 6;
				
		crystalRow[5][3] = 5;
				
		crystalCol[5][4] = 4;
				
		crystalRow[5][4] = 2;
		
		startCol[5] = 10;
		
		startRow[5] = 14;
		
		exitCol[5] = 7;
		
		exitRow[5] = 0;
		
		
		// two enemies, starting in opposite directions
		
		enemyCount[6] = 2;
		
		enemyStartCol[6][0] = 7;
		
		enemyStartRow[6][0] = 10;
		
		enemyStartCol[6][1] = 6;
		
		enemyStartRow[6][1] = 1;
		
		enemyDirection[6][0] = -1;
		enemyDirection[6][1] = 1;
		
		hazardCount[6] = 3;
		
		hazardStartCol[6][0] = 4;
		
		hazardStartRow[6][0] = 11;
		
		hazardStartCol[6][1] = 12;
		
		hazardStartRow[6][1] = 2;
		
		hazardStartCol[6][2] = 8;
		
		hazardStartRow[6][2] = 2;
		
		hazardPeriod[6][0] = 48;
		hazardPeriod[6][1] = 72;
		hazardPeriod[6][2] = 24;
		
		hazardVX[6][0] = 0;
		hazardVY[6][0] = -1;
		
		hazardVX[6][1] = 0;
		hazardVY[6][1] = 1;
		
		hazardVX[6][2] = 1;
		hazardVY[6][2] = 0;
		
		crystalCount[6] = 5;
				
		crystalCol[6][0] = 13;
		
		crystalRow[6][0] = 10;

		crystalCol[6][1] = 1 ;
		
		crystalRow[6][1] = 10;
				
		crystalCol[6][2] = 1;
				
		crystalRow[6][2] = 6;
		
		crystalCol[6][3] = 13;
				
		crystalRow[6][3] = 4;
				
		crystalCol[6][4] = 13;
				
		crystalRow[6][4] = 1;
		
		startCol[6] = 7;
		
		startRow[6] = 14;
		
		exitCol[6] = 1;
		
		exitRow[6] = 0;
		

		enemyCount[7] = 3;
		
		enemyStartCol[7][0] = 5;
		
		enemyStartRow[7][0] = 10;
		
		enemyStartCol[7][1] = 3;
		
		enemyStartRow[7][1] = 5;
		
		enemyStartCol[7][2] = 8;
		
		enemyStartRow[7][2] = 5;
		
		enemyDirection[7][0] = 1;
		enemyDirection[7][1] = -1;
		enemyDirection[7][2] = 1;
		
		hazardCount[7] = 2;
		
		hazardStartCol[7][0] = 8;
		
		hazardStartRow[7][0] = 9;
		
		hazardStartCol[7][1] = 6;
		
		hazardStartRow[7][1] = 2;
		
		hazardPeriod[7][0] = 40;
		hazardPeriod[7][1] = 24;
		
		hazardVX[7][0] = -1;
		hazardVY[7][0] = 0;
		
		hazardVX[7][1] = 1;
		hazardVY[7][1] = 0;
		
		crystalCount[7] = 5;
				
		crystalCol[7][0] = 9;
		
		crystalRow[7][0] = 13;

		crystalCol[7][1] = 13;
		
		crystalRow[7][1] = 10;
				
		crystalCol[7][2] = 9;
				
		crystalRow[7][2] = 5;
		
		crystalCol[7][3] = 5;
				
		crystalRow[7][3] = 5;
				
		crystalCol[7][4] = 1;
				
		crystalRow[7][4] = 1;
		
		startCol[7] = 1;
		
		startRow[7] = 14;
		
		exitCol[7] = 10;
		
		exitRow[7] = 0;
		
		// one enemy and many moving hazards
        
		enemyCount[8] = 1;
		
		enemyStartCol[8][0] = 9;
		
		enemyStartRow[8][0] = 1;
		
		enemyDirection[8][0] = -1;
		
		hazardCount[8] = 7;
		
		hazardStartCol[8][0] = 13;
		
		hazardStartRow[8][0] = 13;
		
		hazardStartCol[8][1] = 7;
		
		hazardStartRow[8][1] = 5;
		
		hazardStartCol[8][2] = 4;
		
		hazardStartRow[8][2] = 11;
		
		hazardStartCol[8][3] = 1;
		
		hazardStartRow[8][3] = 11;
		
		hazardStartCol[8][4] = 9;
		
		hazardStartRow[8][4] = 5;
		
		hazardStartCol[8][5] = 12;
		
		hazardStartRow[8][5] = 5;
		
		hazardStartCol[8][6] = 1;
		
		hazardStartRow[8][6] = 2;
		
		hazardPeriod[8][0] = 48;
		hazardPeriod[8][1] = 48;
		hazardPeriod[8][2] = 8;
		hazardPeriod[8][3] = 48;
		hazardPeriod[8][4] = 8;
		hazardPeriod[8][5] = 24;
		hazardPeriod[8][6] = 32;
		
		hazardVX[8][0] = 0;
		hazardVY[8][0] = -1;
		
		hazardVX[8][1] = 0;
		hazardVY[8][1] = 1;
		
		hazardVX[8][2] = -1;
		hazardVY[8][2] = 0;
		
		hazardVX[8][3] = 0;
		hazardVY[8][3] = -1;
		
		hazardVX[8][4] = 1;
		hazardVY[8][4] = 0;
		
		hazardVX[8][5] = 0;
		hazardVY[8][5] = -1;
		
		hazardVX[8][6] = 1;
		hazardVY[8][6] = 0;
		
		
		crystalCount[8] = 5;
				
		crystalCol[8][0] = 9;
		
		crystalRow[8][0] = 10;

		crystalCol[8][1] = 2 ;
		
		crystalRow[8][1] = 10;
				
		crystalCol[8][2] = 5;
				
		crystalRow[8][2] = 5;
		
		crystalCol[8][3] = 13;
				
		crystalRow[8][3] = 4;
				
		crystalCol[8][4] = 6;
				
		crystalRow[8][4] = 1;
		
		startCol[8] = 10;
		
		startRow[8] = 14;
		
		exitCol[8] = 1;
		
		exitRow[8] = 0;

		enemyCount[9] = 2;
		
		enemyStartCol[9][0] = 11;
		
		enemyStartRow[9][0] = 11;
		
		enemyStartCol[9][1] = 9;
		
		enemyStartRow[9][1] = 8;
		
		enemyDirection[9][0] = 1;
		
		enemyDirection[9][1] = -1;
		
		hazardCount[9] = 3;
		
		hazardStartCol[9][0] = 5;
		
		hazardStartRow[9][0] = 12;
		
		hazardStartCol[9][1] = 3;
		
		hazardStartRow[9][1] = 6;
		
		hazardStartCol[9][2] = 9;
		
		hazardStartRow[9][2] = 5;
		
		hazardPeriod[9][0] = 24;
		
		hazardPeriod[9][1] = 48;
		
		hazardPeriod[9][2] = 8;
		
		hazardVX[9][0] = 1;
		
		hazardVY[9][0] = 0;
		
		hazardVX[9][1] = 0;
		
		hazardVY[9][1] = 1;
		
		hazardVX[9][2] = 1;
		
		hazardVY[9][2] = 0;
		
		crystalCount[9] = 5;
		
		crystalCol[9][0] = 13;
		
		crystalRow[9][0] = 13;
		
		crystalCol[9][1] = 9;
		
		crystalRow[9][1] = 8;
		
		crystalCol[9][2] = 12;
		
		crystalRow[9][2] = 6;
		
		crystalCol[9][3] = 5;
		
		crystalRow[9][3] = 5 ;
		
		crystalCol[9][4] = 1;
		
		crystalRow[9][4] = 4;
		
		startCol[9] = 1;
		
		startRow[9] = 14;
		
		exitCol[9] = 7;
		
		exitRow[9] = 2;  
	}
	
	/**
 	* Called at game startup in order to retrieve the stored 
 	* high score data from the RecordStore; an empty store
 	* is filled with default scores
	*
     * @return high score integers as an array
	*/
	
	private int [] loadHighScores()
	{
		// define some default values for
		// high scores
		
		int [] values = new int[5];
	 
		values[0] = 5000;
		values[1] = 4000;
		values[2] = 3000;
		values[3] = 2000;
		values[4] = 1000;
		
		byte [][] valueBytes = new byte[5][6];
		
		// one record per score, stored as text
		
		try
		{
			// Records are created with IDs 1 to 5 in a fresh store; index i is stored under ID i +
			// 1.
			recordStore = RecordStore.openRecordStore("zombie" , true);
			
			if(recordStore.getNumRecords() == 0)
			{
				for(loopIndex = 0;  loopIndex < 5; loopIndex++)
				{ 
					valueBytes[loopIndex] = Integer.toString(values[loopIndex]).getBytes();
						
					// Each score is stored as decimal text, one record per rank, in rank order.
					recordStore.addRecord(valueBytes[loopIndex], 0, valueBytes[loopIndex].length);
				}
			}
			else
			{
				for(loopIndex = 0; loopIndex < 5; loopIndex++)
				{ 
					valueBytes[loopIndex] = recordStore.getRecord(loopIndex + 1);
					
					String temp = "";
					
					// convert each byte to a char, concatenate, and then
					// create an integer from the resulting String
					
					for(int i = 0; i < valueBytes[loopIndex].length; i++)
					{
						// Every byte is an ASCII digit written by saveHighScores, so the cast to
						// char rebuilds the text.
						temp += ((char)valueBytes[loopIndex][i]) + "";
					}
						
					values[loopIndex] = Integer.parseInt(temp);
				}
			}
			
			recordStore.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			log("problem with initialising highscore data\n"  + e);
		}
		
		// If the store fails, the default scores are returned.
		return values;
	}
	
	/**
 	* Called whenever one game ends to store the
     * highscore data held in the highScores array
	*/
	
	private void saveHighScores()
	{
		byte [][] valueBytes = new byte[5][6];
		
		try
		{ 
			recordStore = RecordStore.openRecordStore("zombie" , true);
			
			for(loopIndex = 0; loopIndex < 5; loopIndex++)
			{ 
				valueBytes[loopIndex] = Integer.toString(highScores[loopIndex]).getBytes();
				
				// setRecord replaces existing records only; it relies on records 1 to 5 created by
				// loadHighScores.
				recordStore.setRecord(loopIndex + 1, valueBytes[loopIndex], 0, valueBytes[loopIndex].length);
			}
			
			recordStore.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			log("problem with setting highscore data\n"  + e);
		}
	
	}
	
	/**
	* Prints the current level grid as text
	*/
		
	
	public void printLevel()
	{
		for(int row = 0; row < GRID_ROWS; row++)
		{
			for(int i = 0; i < GRID_COLS; i++)
			{
				System.out.print((char)levelGrid[row][i]);
			}
			
			System.out.print("\n");
		}
		
		
	}
	
	/**
	* Prints a message to standard output
	*
	* @param  str -- the message
	*/
	
	public static void log(String str)
	{
		System.out.println(str);
	}
	
	/**
	* Prints an integer to standard output
	*
	* @param  value -- the value
	*/
	
	public static void logInt(int value)
	{
		System.out.println(value + "");
	}
	
	public void logMemory()
	{
		Runtime rt = Runtime.getRuntime();
		log("Memory: " + rt.freeMemory() + " / " + rt.totalMemory());
		rt = null;
	}
	
	public void pauseGame()
	{
		repaintCanvas();
		
		paused = true;
	}
	
	public void resumeGame()
	{	
		paused = false;
	}
	
	/**
	* Title screen showing the logo, a walking zombie
	* animation and the scrollable instructions
	*/
	
	static class TitleScreen extends Canvas implements Runnable
	{
		private final ZombieMansion game;
		
		private Image buffer;
		private Graphics bufferGraphics; 
		public Thread animThread;
		
		
		private boolean running;
		String[] instructionLines;
		boolean showInstructions, waiting, showScrollDown, showScrollUp;
		
		int scrollIndex, panelWidth, panelHeight, panelX, textStartY, 
			promptY, zombieX, zombieMinX, zombieMaxX, zombieDir, zombieFrame, linesPerPage; 
		int [] arrowXs, arrowYs;
	
		
		public TitleScreen(ZombieMansion game)
		{
			this.game = game;
			
			// The instructions are 18 lines long; the scroll bounds depend on this length.
			instructionLines = new String[18]; 
			
			linesPerPage = 0;
			
			arrowXs = new int[3];
			arrowYs = new int[4];
			
			// off-screen buffer for double buffering
			buffer = Image.createImage(this.getWidth(), this.getHeight());
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setFont(smallFont);
			
			waiting = true;
			animThread = new Thread(this);
			
			running = true;
			
			showInstructions = false;
		
			instructionLines[0] = "Escape the zombie-";
			instructionLines[1] = "infested mansion by";
			instructionLines[2] = "collecting all the";
			instructionLines[3] = "crystals on each";
			instructionLines[4] = "level and passing";
			instructionLines[5] = "through the trapdoor";
			instructionLines[6] = "to the level above.";
			instructionLines[7] = "Avoid wandering";
			instructionLines[8] = "zombies, spikes,";
			instructionLines[9] = "and acid pools.";
			instructionLines[10] = "JUMP - Fire/1/5";
			instructionLines[11] = "UP - Up/2";
			instructionLines[12] = "DOWN - Down/8";
			instructionLines[13] = "LEFT - Left/4";
			instructionLines[14] = "RIGHT - Right/6";
			instructionLines[15] = "Press 1 from this";
			instructionLines[16] = "screen to access";
			instructionLines[17] = "game speed control.";
			
			
			scrollIndex =  zombieFrame = 0;	
			zombieDir = 1;
			promptY = 0;
			
			showScrollDown = false;
			showScrollUp = true;
			
			// start the run method
			animThread.start();
		}
		
		
		
		
		public void run()
		{
			while(running)
			{
				if(waiting)
				{
					try
					{
						// wait until notified
						synchronized(animThread)
						{
							// Blocks until prepareInstructions or stopThread calls notify.
							animThread.wait();
						}
					}
					catch(Exception e)
					{
						log("titlescreen thread failed\n" + e);
					}
				
				}
			
				try
				{
					Thread.sleep(game.frameDelay);
				}
				catch(InterruptedException ie)
				{
				
				}
			
				// moving right: cycle through frames 0-2
				
				if(zombieDir > 0)
				{
					if(zombieX > zombieMaxX)
					{
                    	// turn around and go left
						zombieDir *= -1;
                    	zombieFrame = 0;
					}
				
					zombieFrame =  (++zombieFrame >= 3) ? 0 : zombieFrame;
				}
				else
				{
					if(zombieX < zombieMinX)
					{
						// turn around and go right
						zombieDir *= -1;
                    	zombieFrame = 3;
					}
				
					zombieFrame =  (++zombieFrame >= 6) ? 3 : zombieFrame;
				}
			
				// apply move to sprite to be drawn
				zombieX += zombieDir;
				repaint();
				Thread.yield();
			}
		}
	
		public void prepareInstructions()
		{
			waiting = false;
			// The zombie walks back and forth across a 70-pixel strip; on a 176-pixel screen that
			// is x 53 to 123.
			zombieMinX  = (screenWidth - 70) / 2;
			
			zombieMaxX = (screenWidth - (screenWidth - 70) / 2);
			
			zombieX = zombieMinX;
			promptY = clampMinY + (screenHeight - clampMinY) / 2 ;
			
			// Keeps the prompt at or below y 55 and clear of the bottom text line.
			promptY =  (promptY < 55) ? 55 : promptY;
			
			promptY =  ((promptY +10) > screenHeight - 14) ? screenHeight - 24 : promptY;
			panelWidth = 94;
			
			panelHeight = (screenHeight - 40 - clampMinY) - 14;
			panelX = (screenWidth - 96) / 2;
			
			
			// Example 176x208 with clampMinY 44: 9 lines per page, panelHeight 110, and text
			// starting 5 pixels into the panel.
			linesPerPage = (screenHeight - 40) / instructionLines.length;
			textStartY = (panelHeight - (linesPerPage * 11)) / 2;
			
		
			arrowXs[0] = panelX +  panelWidth/2 - 4;
			arrowXs[1] = panelX +  panelWidth/2;
			arrowXs[2] = panelX +  panelWidth/2 + 4;
			
			arrowYs[0] = clampMinY + 38 + panelHeight - 6;
			arrowYs[1] = clampMinY + 38 + panelHeight - 2;
			arrowYs[2] = clampMinY + 38 + 6;
			arrowYs[3] = clampMinY + 38  + 2;
			
			try
			{
				
				synchronized(animThread)
				{
					// resume the animation thread
					animThread.notify();
				}
					
			}
			catch(IllegalMonitorStateException e)
			{
				log("Application error 1");
			}
			
			
		}
		
		public void pauseAnimation()
		{
			// The thread blocks on its next loop pass, once the current sleep and repaint are
			// done.
			waiting = true;
		}
		
		public void stopThread()
		{
			running = false;
			
			if(waiting)
			{
				waiting = false;
				
				// wake the animation thread so it can finish
				try
				{
					synchronized(animThread)
					{
						animThread.notify();
					}
				}
				catch(IllegalMonitorStateException e)
				{
					log("Application error 2");
				}
			}
				
		}	
		
		
		public void paint(Graphics g)
		{			
			bufferGraphics.setColor(COLOR_BLACK);
			bufferGraphics.fillRect(0,0,screenWidth,screenHeight);
			//Must first display logo
			bufferGraphics.drawImage(logoImage,screenCenterX, clampMinY + 2, Graphics.TOP | Graphics.HCENTER);
		
			if(imagesLoading)
			{
			
				bufferGraphics.setColor(COLOR_YELLOW);
				
				// growing progress bar
				bufferGraphics.fillRect(2, screenHeight - 6, loadProgress, 4);
				bufferGraphics.drawString("loading", screenCenterX, screenHeight - 24, Graphics.TOP|Graphics.HCENTER);
			}
			// only draw prompt once it has been positioned
			else if(promptY != 0)
			{
				
				
				bufferGraphics.setColor(COLOR_ORANGE);
				
				bufferGraphics.drawString("Press Fire to", screenCenterX, promptY - 10, Graphics.TOP|Graphics.HCENTER);
				bufferGraphics.drawString("view instructions", screenCenterX, promptY, Graphics.TOP|Graphics.HCENTER);
			
				bufferGraphics.setColor(COLOR_YELLOW);
				bufferGraphics.drawString("www.mobilegames.example", screenCenterX, screenHeight - 14, Graphics.TOP|Graphics.HCENTER);
			}
			
			// display instructions
			if(showInstructions)
			{
				bufferGraphics.setColor(COLOR_ORANGE);
			 
				bufferGraphics.fillRoundRect(panelX, clampMinY + 38, panelWidth, panelHeight, 8, 8);
				
				bufferGraphics.setColor(COLOR_RED);
			 	bufferGraphics.drawRoundRect(panelX, clampMinY + 38, panelWidth, panelHeight, 8, 8);
			
			
			 	if(showScrollUp)
			 	{
			 		bufferGraphics.drawLine(arrowXs[0], arrowYs[0], arrowXs[2], arrowYs[0]);
			 		
			 		bufferGraphics.drawLine(arrowXs[2], arrowYs[0], arrowXs[1], arrowYs[1]);
			 		
			 		bufferGraphics.drawLine(arrowXs[1], arrowYs[1], arrowXs[0], arrowYs[0]);
			 	}
			 	
			 	if(showScrollDown)
			 	{	
			 		bufferGraphics.drawLine(arrowXs[0], arrowYs[2], arrowXs[2], arrowYs[2]);
				 	
				 	bufferGraphics.drawLine(arrowXs[2], arrowYs[2], arrowXs[1], arrowYs[3]);
				 		
				 	bufferGraphics.drawLine(arrowXs[1], arrowYs[3], arrowXs[0], arrowYs[2]);
			 	}
			 	
			 	bufferGraphics.setColor(COLOR_WHITE);
			 	bufferGraphics.setFont(smallFont);
			 	
				for(loopIndex = scrollIndex; loopIndex < scrollIndex + linesPerPage; loopIndex++)
				{	
			
					bufferGraphics.drawString(instructionLines[loopIndex], screenCenterX, clampMinY + 38 + textStartY + ((loopIndex - scrollIndex) * 11), Graphics.TOP | Graphics.HCENTER);
				}
			} 
			// otherwise, once loading has finished, animate zombie sprite
			
			else if(imageLoader == null) 
			{
				// The zombie is drawn only after loading has finished and the loader has been
				// released.
				bufferGraphics.drawImage(zombieImages[zombieFrame], zombieX, clampMinY + 35 , Graphics.TOP | Graphics.HCENTER);
			}
			
			// copy the buffer to the screen
			
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			
		}
		
		public void keyPressed(int keyCode)
		{
			// fire toggles the instructions
			int action = getGameAction(keyCode);
			
			if(action == Canvas.FIRE)
			{	
				showInstructions = !showInstructions;
				repaint();
			}
			
			 if(keyCode == Canvas.KEY_NUM1)
			{	
				
				game.display.setCurrent(game.speedForm);
			}
	
			// scroll the instructions up
			if(action == Canvas.UP)
			{
				if(scrollIndex < 1) 
				{
					scrollIndex = 0;
					
					// The top of the list shows only the arrow toward further text.
					showScrollDown = false;
					showScrollUp = true;
				}
				else
				{	
					scrollIndex--;
					
					showScrollUp = true;
					showScrollDown = true;
				}
				
				repaint();
			}
			
			
			// scroll the instructions down
			if((action == Canvas.DOWN))
			{
				// paint reads lines scrollIndex to scrollIndex + linesPerPage - 1, so scrollIndex
				// must not exceed 18 - linesPerPage.
				if(scrollIndex > (instructionLines.length - linesPerPage - 1)) 	
				{
					showScrollDown = true;
					showScrollUp = false;
				
				}
				else
				{	
					scrollIndex++;
					
					showScrollUp = true;
					showScrollDown = true;
				}
				
				repaint();
			}
		}
}
	
	/**
	* SpeedForm lets the user adjust the game speed
	* with a gauge
	*/
	
	static class SpeedForm extends Form implements ItemStateListener
	{
		Gauge speedGauge;
		private final ZombieMansion game;
		
		public SpeedForm(ZombieMansion game)
		{
			super("");
			this.game = game;
			
		
			// gauge with a maximum of 10 and
			// an initial value of 6
			
			speedGauge = new Gauge("Speed Adjustment", true, 10, 6);
			
			setItemStateListener(this);
			
			append(speedGauge);
		}
		
		public void itemStateChanged(Item item)
		{
			//smaller number=> faster
			
			game.frameDelay = 100 - (speedGauge.getValue() * 10);
		}
	}
	
	/**
	* The game canvas draws the level, crystals, enemies,
	* hazards, player, HUD and messages; it also advances
	* the death and message timers and reads the game keys
	*/ 
	
	static class GameCanvas extends Canvas
	{
		private final ZombieMansion game;
		
			private Image offscreen;
			private Graphics offscreenGraphics; 
	
		
		public GameCanvas(ZombieMansion game)
		{	
			this.game = game;
			
			// off-screen buffer for double buffering
			offscreen = Image.createImage(this.getWidth(), this.getHeight());
			
			offscreenGraphics = offscreen.getGraphics();
			offscreenGraphics.setFont(smallFont);	
		}	
		
			public synchronized void paint(Graphics g) 
			{
				offscreenGraphics.setColor(COLOR_BLACK);
				offscreenGraphics.fillRect(0,0, screenWidth, screenHeight);
				
				//skip drawing outside the view area
				offscreenGraphics.setClip(clampMinX, clampMinY, VIEW_WIDTH, VIEW_HEIGHT);
				
				// draw the level image
				offscreenGraphics.drawImage(levelImage,mapOffsetX, mapOffsetY, Graphics.TOP|Graphics.LEFT);
				
				// cover the trapdoor with a yellow bar until all crystals are collected
				
				if(levelComplete[levelIndex] == false)
				{
					offscreenGraphics.setColor(COLOR_YELLOW);
					// A 3-pixel yellow bar marks the closed trapdoor at the exit tile.
					offscreenGraphics.fillRect(exitCol[levelIndex] *  TILE_SIZE + mapOffsetX, exitRow[levelIndex] * TILE_SIZE + mapOffsetY, TILE_SIZE, 3);
				}
				
				// black out collected crystals
				
				for( loopIndex = 0; loopIndex < crystalCount[levelIndex]; loopIndex++)
				{
					if(crystalTaken[loopIndex])
					{
						offscreenGraphics.setColor(COLOR_BLACK);
							
						// Taken crystals stay in the static level image, so they are painted over
						// in black.
						offscreenGraphics.fillRect(crystalX[loopIndex] + mapOffsetX, crystalY[loopIndex] + mapOffsetY, TILE_SIZE, TILE_SIZE);
							
					}
				}
				
				for(loopIndex = 0; loopIndex < enemyCount[levelIndex]; loopIndex++)
				{	
					offscreenGraphics.drawImage(zombieImages[enemyFrame[loopIndex]],enemyX[loopIndex] + mapOffsetX, enemyY[loopIndex] +  mapOffsetY, Graphics.TOP|Graphics.LEFT);
				}
				
				for(loopIndex = 0; loopIndex < hazardCount[levelIndex]; loopIndex++)
				{	
					offscreenGraphics.setColor(COLOR_ORANGE);
				
					offscreenGraphics.drawRect(hazardX[loopIndex] + mapOffsetX, hazardY[loopIndex] + mapOffsetY, SPRITE_SIZE, 2);		
				}	
				
				
				
				if(!playerDead)
				{
					offscreenGraphics.drawImage(playerImages[animFrame], playerX, playerY, Graphics.TOP|Graphics.LEFT);
				}
				else if(!gameWon)
				{
					// Runs for 30 paints; the second frame climbs two pixels per paint, up to 58
					// pixels above the body.
					if(deathAnimFrame < 30)
					{	
						offscreenGraphics.drawImage(deadImages[0], playerX, playerY, Graphics.TOP|Graphics.LEFT);
						// second frame rises as the animation runs
						offscreenGraphics.drawImage(deadImages[1], playerX, playerY - (deathAnimFrame *2), Graphics.TOP|Graphics.LEFT);
					
						deathAnimFrame++;
						
					}
					
					// Death and message timers count paint calls, not update steps.
					if(!gameOver)
					{
						if(deathTimer < 50)
						{
							deathTimer++;
						}
						else
						{	
							System.gc();
							playerDead = false;
							
							deathTimer = 0;
					
							// restart the current level
							game.initLevelState();
						}
					}
				}
					
				// begin overlaying HUD elements over the level
				
				offscreenGraphics.setColor(COLOR_BLACK);
					
				// The HUD bar covers the top 12 pixels of the view; the upper scroll limit adds
				// HUD_HEIGHT so row 0 lies below it.
				offscreenGraphics.fillRect(clampMinX, clampMinY, VIEW_WIDTH, HUD_HEIGHT);
					
				offscreenGraphics.setColor(COLOR_WHITE);
					
				offscreenGraphics.drawImage(hudIconImage,clampMinX, clampMinY + 2, Graphics.TOP|Graphics.LEFT);
						
				
					
				offscreenGraphics.drawString(  lives + "", clampMinX + SPRITE_SIZE + 4 , clampMinY , Graphics.TOP|Graphics.LEFT);
				
				offscreenGraphics.drawString( "L " + (levelIndex + 1), screenCenterX - 10 , clampMinY , Graphics.TOP|Graphics.LEFT);
					
				offscreenGraphics.drawString( scoreText , screenWidth - clampMinX , clampMinY , Graphics.TOP|Graphics.RIGHT);
					
				
				// hiscore
				if(showHighScores)
				{
					for(loopIndex = 0; loopIndex < 5; loopIndex++)
					{
						if(loopIndex == highScoreIndex)
						{
							offscreenGraphics.setColor(COLOR_GREEN);
						}
						else
						{
							offscreenGraphics.setColor(COLOR_WHITE);
						}
						
						// Five rows, 10 pixels apart, centred on the screen middle from -20 to
						// +20.
						offscreenGraphics.drawString((loopIndex + 1) + " .... " + game.formatScore(highScores[loopIndex]), screenCenterX,
						screenCenterY + (10 * (loopIndex - 2)), Graphics.TOP|Graphics.HCENTER);
					}
				}
				
				//display level / game over / game won messages
				
				if(messageVisible)
				{
					offscreenGraphics.setColor(COLOR_RED);
					
					offscreenGraphics.fillRoundRect((screenWidth - messageWidth) / 2, screenCenterY - 8, messageWidth , 13, 2,2);
					
					offscreenGraphics.setColor(COLOR_GREEN);
					
					offscreenGraphics.drawRoundRect((screenWidth - messageWidth) / 2, screenCenterY - 8, messageWidth , 13, 2,2);
					
					offscreenGraphics.setColor(COLOR_BLACK);
					
					offscreenGraphics.drawString(messageText, screenCenterX, screenCenterY - 6, Graphics.TOP|Graphics.HCENTER);
					offscreenGraphics.setColor(COLOR_WHITE);
					
					offscreenGraphics.drawString(messageText, screenCenterX - 1, screenCenterY - 7, Graphics.TOP|Graphics.HCENTER);
					messageTimer++;
					
					// For the first 30 paints the climbing frames alternate, then the text
					// switches to a second message.
					if(gameWon)
					{
						if(deathAnimFrame < 30)
						{
							if((deathAnimFrame % 2) == 0)
							{
								offscreenGraphics.drawImage(playerImages[4], playerX, playerY, Graphics.TOP|Graphics.LEFT);
							}
							else
							{
								offscreenGraphics.drawImage(playerImages[5], playerX, playerY, Graphics.TOP|Graphics.LEFT);
							}
							deathAnimFrame++;
						}
						else
						{	
							messageText = "NOW TRY AGAIN!";
							messageDuration = 60;
							messageWidth = 90;
							
						}
						
					}
					
					
					
					// The level message has a duration of 20, so it hides after 21 paints.
					if(messageTimer > messageDuration)
					{
						messageVisible = false;
						messageTimer = 0;
					
						if(gameOver)
						{
							showHighScores = true;
						}
					
						// After the win message expires, play restarts at the first level with the
						// current score and lives.
						if(gameWon)
						{
							playerDead = false;
					
							gameWon = false;
					
							deathTimer = 0;
							levelIndex = 0;
							
							game.loadLevel();
						}
					}
				}
					
					g.drawImage(offscreen, 0, 0, Graphics.TOP|Graphics.LEFT);
			}	
			
			public void keyPressed(int keyCode) 
			{
				int action = getGameAction(keyCode);
				
				if((action == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM1) || (keyCode == Canvas.KEY_NUM5))
				{	
					// A jump ends only through resetJumpState; pressing fire again during a jump
					// does not restart it.
					jumping = true;
					return;
				}
					
				// action on the 2 key--move vertically up
				if((action == Canvas.UP) || (keyCode == Canvas.KEY_NUM2))
				{	
					moveUp = true;
				}
				// action on the 8 key--move vertically down
				else if((action == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8))
				{	
					moveDown = true;
				}
				// action on the 4 key--move horizontally left
				else if((action == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4))
				{
					moveLeft = true; 
				}
				
			 	// action on the 6 key--move horizontally right
				else if((action == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6))
				{
					moveRight = true;
				}
		}
	
		
			
			
				public void keyReleased(int keyCode)
				{
					int action = getGameAction(keyCode);
					
					// action on the 2 key--move vertically up
					if((action == Canvas.UP) || (keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM5))
					{	
						moveUp = false;
					}
					
					else if((action == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8))
					{	
						moveDown = false;
					}
					// action on the 4 key--move horizontally left
					else if((action == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4))
					{
						moveLeft = false; 
					}
					
				 	// action on the 6 key--move horizontally right
					else if((action == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6))
					{
						moveRight = false;
					}
				}
				
			 
			
	}
		
	
	/**
	* Thread that loads the image resources used by the
	* game and updates the title screen's progress bar
	*/
	
	static class ImageLoader extends Thread
	{
		private Image sceneryImage;
		private Graphics tileGraphics; 
		private Image [] tileImages;
		
		private int sheetWidth;
		private int tileCount;
		
		private int progressStep;
		
		private final ZombieMansion game;
		
		public ImageLoader(ZombieMansion game)
		{
			this.game = game;
		
			loadProgress = 0;
		}
		
		
		public synchronized void run()
		{	
			// The title screen shows the progress bar while this flag is set.
			imagesLoading = true;
			// draw progress bar
			game.titleScreen.repaint();
		
			try
       		{
        		sceneryImage = Image.createImage("/scenery.png");
        		game.titleScreen.repaint();
        		
        		//the number of tiles is taken from the width
        		//of the sheet; tiles are 8x8 pixels
        		 
        		sheetWidth = sceneryImage.getWidth();
        		// Tiles are 8 pixels wide; indices 0 to 8 are used below, so the sheet must be at
        		// least 72 pixels wide.
        		tileCount = sheetWidth/TILE_SIZE;
		
				tileImages = new Image[tileCount];
		
				// Splits the screen width among the load steps to size each progress increment.
				progressStep = (screenWidth/(tileCount + 15));
			
		
        		// advance the progress bar
        		 
				advanceProgress();
			
				// copy each tile from the sheet onto
				// its own black-filled image
		
				for(int tile = 0; tile < tileCount; tile++)
				{	
					tileImages[tile] = Image.createImage(TILE_SIZE, TILE_SIZE);
					tileGraphics = tileImages[tile].getGraphics();		
				
					// The black fill shows through transparent pixels of the sheet.
					tileGraphics.setColor(COLOR_BLACK);
					tileGraphics.fillRect(0, 0, TILE_SIZE, TILE_SIZE);				
				
					// Shifting the sheet left by eight pixels per tile puts that tile at the
					// origin of its 8x8 image, which clips the rest.
					tileGraphics.drawImage(sceneryImage, tile * TILE_SIZE * -1, 0, Graphics.TOP| Graphics.LEFT);
					advanceProgress();
					// draw progress bar with fill
       				game.titleScreen.repaint();
				}
		
				// set class level references to the tile images
		
				wallImage = tileImages[0];
				ladderImage = tileImages[1];
				brickImage = tileImages[2];
				platformImage = tileImages[3];
				acidImage = tileImages[4];
				spikeImage = tileImages[5];
				crystalImage = tileImages[6];
				hudIconImage = tileImages[7];
				floorImage = tileImages[8];
				
        		//load images one at a time, increment the progress bar
        		//accordingly 
				
				zombieImages[0] = Image.createImage("/zombie_right_1.png");		
				advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		zombieImages[1] = Image.createImage("/zombie_right_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		zombieImages[2] = Image.createImage("/zombie_right_3.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		zombieImages[3] = Image.createImage("/zombie_left_1.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		zombieImages[4] = Image.createImage("/zombie_left_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		zombieImages[5] = Image.createImage("/zombie_left_3.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[0] = Image.createImage("/player_right_1.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[1] = Image.createImage("/player_right_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[2] = Image.createImage("/player_left_1.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[3] = Image.createImage("/player_left_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[4]  = Image.createImage("/player_ladder_1.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		playerImages[5] = Image.createImage("/player_ladder_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();	
        
        		deadImages[0]= Image.createImage("/player_dead_1.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
        		
        		deadImages[1]= Image.createImage("/player_dead_2.png");
        		advanceProgress();
       			// draw progress bar with fill
       			game.titleScreen.repaint();
			}
       		
       		catch (Exception e)
       		{
       			
        		log("Failed to load images\n" + e);
       		}
       		
       		finally	
			{
				tileImages = null;
				sceneryImage  = null;
				tileGraphics = null;
				
				imagesLoading = false;
				// repaint once more now loading has finished
				game.titleScreen.repaint();
				// set up commands and release loader resources
				game.release();
			}
		}
		
		private void advanceProgress()
		{
			loadProgress += progressStep;
		}
	

	}
}

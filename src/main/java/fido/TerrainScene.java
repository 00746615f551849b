/*
 * Generates and draws a scrolling sine-wave terrain using 12-bit fixed-point coordinates. Each
 * paintTerrain call recomputes a window of about 30 points around the cursor from a sloping
 * baseline plus a sine of a per-segment phase, then draws two filled layers. Four shaping values
 * (spacing, gain, speed, tilt) ramp one step per frame toward targets. Those targets are set by
 * the event in plan[0]; when the event fires, chooseAction writes the next one, and canMove can
 * veto single ramp steps. init must run before painting, and moveCursor must follow the player so
 * the baseline and phase recorded while painting carry forward.
 */
package fido;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TerrainScene
{
	private PMIDlet midlet;
	/**
	 * Fraction bits of every fixed-point length, so one pixel is 4096; later field initializers
	 * use it, so it must stay declared first.
	 */
	private int fixedShift = 12;

	/**
	 * Per-frame step for spacing: echo of 5 << 7 = 640, since the subtraction binds before the
	 * shift.
	 */
	public final int accelStep;
	/**
	 * Per-frame step for speed: echo of 2 << 11 = 4096, one fixed-point pixel.
	 */
	public final int lenStep;
	/**
	 * Width of one segment: (176 << 12) / 12 = 60074, about 14.67 pixels, so twelve segments span
	 * 176 pixels.
	 */
	public final int unitLength;
	/**
	 * In linear mode this is 35200 pixels / unitLength = 2400 segments; it places the four quarter
	 * checkpoints.
	 */
	public final int segmentCount;
	/**
	 * 31 in linear mode, enough for the cursor-15 to cursor+15 window.
	 */
	private final int visibleCount;
	/**
	 * Baseline control: paintTerrain adds (spacing / 12) << 4 to the baseline for each segment
	 * away from the cursor.
	 */
	public int spacing = 0 << fixedShift;
	/**
	 * Wave amplitude: a point's offset is the sine in thousandths times gain, so 282 gives about
	 * ±68.8 pixels (282000 / 4096).
	 */
	public int gain = 32;
	/**
	 * Wavelength in fixed-point pixels; 128 << 12 makes one cycle span about 8.7 segments.
	 */
	public long speed = 200 << fixedShift;
	/**
	 * Phase drift: heading moves by tilt / 10 degrees per painted frame, so values from -9 to 9
	 * cause no drift.
	 */
	public int tilt = 1;
	/**
	 * Segment index at the player, advanced by moveCursor.
	 */
	public int cursor = 0;
	/**
	 * Window bounds set by paintTerrain; in linear mode array slots are indexed relative to
	 * firstIndex.
	 */
	private int firstIndex;
	private int lastIndex;
	/**
	 * Baseline y at the cursor. The next and previous values are baselines one segment ahead and
	 * behind, recorded while painting, so moveCursor can shift the anchor without recomputing it.
	 */
	private int baseY;
	private int nextBaseY;
	private int prevBaseY;
	/**
	 * Phases at cursor+1 and cursor-1 from the last paint, copied into heading by moveCursor.
	 */
	private int nextAngle;
	private int prevAngle;
	private int counter;

	private int[] xCoords;
	private int[] yCoords;
	private int[] slopes;
	/**
	 * Hand-placed points used only when linear is false; init copies them and then drops both
	 * arrays.
	 */
	private int[] sampleX = {
		10 << fixedShift, 70 << fixedShift, 110 << fixedShift, 160 << fixedShift, 210 << fixedShift,
		270 << fixedShift, 310 << fixedShift, 360 << fixedShift, 410 << fixedShift, 470 << fixedShift,
		510 << fixedShift, 560 << fixedShift, 610 << fixedShift, 670 << fixedShift, 710 << fixedShift,
		760 << fixedShift, 810 << fixedShift, 870 << fixedShift, 910 << fixedShift, 960 << fixedShift,
		1010 << fixedShift, 1070 << fixedShift, 1110 << fixedShift, 1160 << fixedShift, 1220 << fixedShift,
		1300 << fixedShift, 1370 << fixedShift, 1450 << fixedShift, 1500 << fixedShift, 1550 << fixedShift,
		1600 << fixedShift, 1650 << fixedShift, 1700 << fixedShift, 1800 << fixedShift, 1900 << fixedShift,
		2000 << fixedShift, 2050 << fixedShift, 2100 << fixedShift, 2150 << fixedShift, 2200 << fixedShift,
		2250 << fixedShift, 2300 << fixedShift, 2350 << fixedShift, 2400 << fixedShift, 2450 << fixedShift,
		2500 << fixedShift, 2550 << fixedShift, 2600 << fixedShift, 2700 << fixedShift, 2750 << fixedShift,
		2830 << fixedShift, 2900 << fixedShift, 2950 << fixedShift, 3000 << fixedShift, 3050 << fixedShift,
		3150 << fixedShift, 3200 << fixedShift, 3300 << fixedShift, 3400 << fixedShift, 3500 << fixedShift
	};
	private int[] sampleY = {
		15 << fixedShift, 45 << fixedShift, 65 << fixedShift, 80 << fixedShift, 90 << fixedShift,
		96 << fixedShift, 99 << fixedShift, 100 << fixedShift, 100 << fixedShift, 97 << fixedShift,
		93 << fixedShift, 94 << fixedShift, 97 << fixedShift, 105 << fixedShift, 115 << fixedShift,
		125 << fixedShift, 130 << fixedShift, 140 << fixedShift, 145 << fixedShift, 142 << fixedShift,
		143 << fixedShift, 143 << fixedShift, 141 << fixedShift, 140 << fixedShift, 142 << fixedShift,
		145 << fixedShift, 150 << fixedShift, 165 << fixedShift, 180 << fixedShift, 220 << fixedShift,
		240 << fixedShift, 250 << fixedShift, 255 << fixedShift, 253 << fixedShift, 257 << fixedShift,
		280 << fixedShift, 295 << fixedShift, 318 << fixedShift, 329 << fixedShift, 345 << fixedShift,
		365 << fixedShift, 375 << fixedShift, 380 << fixedShift, 390 << fixedShift, 405 << fixedShift,
		417 << fixedShift, 426 << fixedShift, 430 << fixedShift, 435 << fixedShift, 442 << fixedShift,
		450 << fixedShift, 470 << fixedShift, 480 << fixedShift, 485 << fixedShift, 484 << fixedShift,
		479 << fixedShift, 476 << fixedShift, 476 << fixedShift, 470 << fixedShift, 460 << fixedShift
	};
	// sine in thousandths, 0..90 degrees in 5 degree steps
	private final int[] sinTable = {
		0, 87, 174, 259, 342, 423, 500, 574, 643, 707, 766, 819, 866, 906, 940, 
		966, 985, 996, 1000
	};
	// tangent in thousandths, 0..90 degrees in 5 degree steps
	private final int[] asinTable = {
		0, 87, 176, 268, 364, 466, 577, 700, 839, 1000, 1192, 1428, 1732, 2145, 2747,
		3732, 5671, 11430, 30000, 32000
	};

	public boolean paused = false;
	public boolean active = true;
	private boolean loaded = false;
	/**
	 * Field initializers run before the constructor body, so the constructor already sees true
	 * here and builds the windowed layout.
	 */
	private boolean linear = true;
	private boolean animating = true;	
	public final int startX = 0 << fixedShift;
	public final int startY = 0 << fixedShift;

	private byte[] pointCodesA = {94,21,16,53,25,26,29,36,42,44,40,41,37,14};
	private byte[] pointCodesB = {13,17,21,62,54,47,34,36,28,14,23,12,35,44};
	private int[] deltaA = {0,-17,0,0,0,0,0,-35,0,-3,0,-11,1,13};
	private int[] deltaB = {-3,-10,6,0,0,25,0,-35,0,-13,-0,-11,-0,3};

	private int[] flagsA = {0,0,0,0,1,0,0,0,0,1,0,0,1,1};
	private int[] flagsB = {0,1,1,1,1,1,1,0,0,0,0,0,0,0};
	private final byte[] seqA = {3,4,12,0,0,11};
	private final byte[] seqB = {10,10,10,0,0,6};
	private final byte[] seqC = {12,10,0,8,6,13,0};
	private final byte[] seqD = {1,9};
	private final byte[] seqE = {7,8};
	private final byte[] seqF = {2,4};
	private final byte[] seqG = {11,5};
	
	private final byte[][] sequences = {seqA,seqB,seqC,seqD,seqE,seqF,seqG};
	private int[] seqFlags = {0,0,1,0,0,1,0};
	private boolean initialized = true;
	private boolean ready = true;
	private byte lastAction = -1;
	/**
	 * Wave phase in degrees at the cursor, kept in 0..359.
	 */
	private int heading = 90;
	/**
	 * Goals that spacing, gain, speed and tilt ramp toward each frame.
	 */
	private int targetRise;
	private int targetGain;
	private int targetSpeed;
	private int targetTilt;

	/**
	 * Runs once at class initialisation, reporting to CalraRel under "fido.c".
	 */
	static
	{
		CalraRel.classLoaded("fido.c");
	}

	/**
	 * Only fixes segment geometry and step sizes; point arrays wait for init.
	 */
	public TerrainScene(PMIDlet midlet)
	{
		int[] modeFlags = {0,1,0,0,0,1,1};
		String[] eventNames = {"EV_PEND","EV_AMP","EV_LONG","EV_AV","EV_CUART"};
		String[] olaNames = {"OLA_SURF","OLA_SNOW","OLA_BRUTA","OLA_PLANA","OLA_REPECHO"};

		this.midlet = midlet;
		unitLength = ((176<<fixedShift)/12);
		segmentCount = linear ? (35200<<fixedShift)/unitLength : sampleX.length;
		visibleCount = linear ? 31 : segmentCount;
		accelStep = MainCanvas.echo(5 << fixedShift-5);
		lenStep = MainCanvas.echo(2 << fixedShift-1);
	}
	
	/**
	 * Allocates the window arrays, seeds heights and slopes, and takes starting targets from the
	 * presets row that chooseAction returns.
	 */
	public final void init()
	{
		xCoords = new int[visibleCount];
		yCoords = new int[visibleCount];
		firstIndex = 0;
		// Extends the baseline to the cursor the same way paintTerrain does per segment, so the
		// first painted frame joins up.
		int startBase = startY + ((spacing/12) << 4) * cursor;
		prevBaseY = startBase;
		nextBaseY = startBase;
		baseY = startBase;
						
		try
		{
			if (linear)
			{
				// Linear start is a straight ramp whose y grows 13 pixels per segment (13 * i in
				// fixed point); xAt ignores the stored x in this mode.
				setX(0, startX);
				setY(0, startY);
								
				for (int i = 1; i < visibleCount; i++)
				{
					setX(i, xAt(i-1) + (14 << fixedShift));
					setY(i, startY + 12 * (i << fixedShift) + (i << fixedShift));
				}
			}
			else
			{				
				for (int i = 0; i < sampleX.length; i++)
				{
					setX(i, sampleX[i]);			
					setY(i, sampleY[i]);
				}
				
				for (int i = 0; i < visibleCount; i++)
				{
					// Sample heights are scaled by 4 after copying.
					setY(i, yAt(i) << 2);
				}
			}
		}
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
				
		sampleX = null;
		sampleY = null;
		System.gc();
		
		slopes = new int[visibleCount];
		
		// Slope from earlier-minus-later height and width. For example, the linear start gives dy
		// = -53248 and dx = 60074, so the ratio is 886, the nearest table index is 8, and quadrant
		// 4 yields 360 - 40 = 320 degrees.
		for (int i = 0; i < visibleCount-1; i++)
		{				
			setSlope(i, angleOf(yAt(i)-yAt(i+1), xAt(i+1)-xAt(i)));
		}

		// Passing 4 makes the single-parameter branch match no case and return 0, so choice is
		// always a presets row 0..4.
		int choice = chooseAction(4, 0, true);
		
		// Starting rise grows by up to 2000 per stage.
		targetRise = MainCanvas.echo(25000 + PMIDlet.randomBetween(0, GameScreen2.stage*2000));
		spacing = targetRise;
		targetGain = presets[choice][1];
		// Echo of half the preset gain plus stage / maxStages of that amount, reaching the full
		// share at the last stage.
		targetGain = MainCanvas.echo(targetGain >> 1) + (GameScreen2.stage * MainCanvas.echo(targetGain >> 1)) / GameScreen2.maxStages;
		gain = targetGain;
		targetSpeed = presets[choice][2];		
		targetSpeed = MainCanvas.echo(targetSpeed);
		speed = targetSpeed;
		targetTilt = presets[choice][3];
		tilt = targetTilt;
	
		// Replaces the row chooseAction just wrote: the first event is a tilt to the current tilt,
		// due when tick (reset to 0 below) reaches cursor + 5.
		plan[0][0] = cursor + 5;
		plan[0][1] = 3;
		plan[0][2] = tilt;
		
		tick = 0;
		// A quarter of the course, 600 segments in linear mode.
		sectionLength = segmentCount/4;
	}

	/**
	 * Set when an event fires and cleared by moveCursor; when auto is false it freezes events and
	 * ramps until the cursor advances.
	 */
	private boolean busy;
	
	/**
	 * Vetoes one ramp step. Actions 0..3 are spacing, gain, speed and tilt, and forward means
	 * increasing; the snap-to-target branches in paintTerrain never consult it.
	 */
	private boolean canMove(int action, boolean forward)
	{
		switch(action)
		{
			case 0:
				// Spacing may not fall while the wave is taller than echo(150) and spacing is
				// already below echo(20000).
				if (!forward && gain > MainCanvas.echo(150) && spacing < MainCanvas.echo(20000))
					return false;
				break;
				
			case 1:
				// Gain may not grow on a tall low-rise wave or under tilt beyond ±100. It also may
				// not grow past 3 times the wavelength in pixels, or 1.5 times once that
				// wavelength is at most echo(40); && binds tighter than ||.
				if (forward && (gain > MainCanvas.echo(150) && spacing < MainCanvas.echo(20000)
				|| Math.abs(tilt) > 100
				|| gain > 3L * (speed>>fixedShift) && speed>>fixedShift > MainCanvas.echo(40)
				|| gain > 3L * speed >> fixedShift >> 1 && speed>>fixedShift <= MainCanvas.echo(40)))
					return false;
				break;
				
			case 2:
				// Speed may not shrink below echo(25 pixels), nor while gain is under 5 times the
				// wavelength and the wavelength is under echo(90) pixels.
				if (!forward && (speed < MainCanvas.echo(25 << fixedShift) || gain < 5L * (speed>>fixedShift) && speed < MainCanvas.echo(90) << fixedShift))
					return false;
				break;

			case 3:
				// Stepping can lift tilt to at most 15, and a negative tilt may not fall further
				// while gain exceeds echo(60).
				if ((forward && tilt > 0) || (!forward && tilt < 0 && gain > MainCanvas.echo(60)))
					return false;
				break;
		}
					
		return true;
	}

	/**
	 * Writes the next event into plan[0] as position, type and value, and returns the value. Force
	 * 0..3 sets one parameter; otherwise a presets row is applied. closing replaces the random
	 * manual distance unless it is -1.
	 */
	private int chooseAction(int force, int closing, boolean notify)
	{
		boolean newControl = false;
		// Segment width in whole pixels, 14, used to turn a pixel distance into segments.
		int unit = unitLength >> fixedShift;
		
		int actionMode = 0;
		int value = 0;
		
		// Only a preset event counts as the previous control; wf and blub mark preset 4 and preset
		// 0.
		if (actionType == 4)
			newControl = true;
				
		boolean wf = newControl && actionArg == 4;
		boolean blub = newControl && actionArg == 0;
				
		int dice = PMIDlet.randomBetween(0,100);
		// Manual distance in pixels; 528 after preset 0 or 4 gives 528 / 14 = 37 segments.
		int cycleGoal = closing != -1 ? closing : !wf && !blub ? 
				PMIDlet.randomBetween(176, 352) : 
				528;
					
		int newPlanCursor;
		
		// In auto mode, events are scheduled in frames rather than segments.
		if (auto && wf)
			newPlanCursor = tick + 40;			
		else if (auto && blub && dice%2 == 0)
			newPlanCursor = tick + 60;
		else if (auto)
			newPlanCursor = tick + PMIDlet.randomBetween(15, 40);
		else 
			newPlanCursor = cursor + cycleGoal/unit;					

		// After preset 4, the single-parameter branch needs a draw above 100 instead of above 45.
		int normalThreshold = wf ? 100 : 45;
		boolean preSet = PMIDlet.randomBetween(0, 100) > normalThreshold;
			
		if (preSet)
		{
			if (force == -1)
			{
				// Dice below 40 picks tilt, 40..59 speed, 60..79 rise and 80..99 gain.
				if (dice < 40)
					force = 3;
				else if (dice < 60)
					force = 2;
				else if (dice < 80)
					force = 0;
				else if (dice < 100)
					force = 1;
			}
				
			switch (force)
			{
				case 0:
					// Ranges widen with stage; when stage + 1 equals maxStages, the rise is drawn
					// from 15000..35000.
					value = PMIDlet.randomBetween(5000 + ((GameScreen2.stage+1) * 10000) / GameScreen2.maxStages, 
							                      15000 + ((GameScreen2.stage+1) * 20000) / GameScreen2.maxStages);
					break;
				case 1:
					value = PMIDlet.randomBetween(50, 
							                      50 + ((GameScreen2.stage+1) * 450) / GameScreen2.maxStages);
					break;
				case 2:
					value = PMIDlet.randomBetween(50 << fixedShift, 
												(50 << fixedShift) + ((150 << fixedShift) * (GameScreen2.stage+1)) / GameScreen2.maxStages);					
					break;
				case 3:
					do
					{
						// Redrawn until |value| is at least 10, so a tilt event never asks for a
						// near-zero tilt.
						value = PMIDlet.randomBetween(-80 + ((GameScreen2.stage+1) * -120) / GameScreen2.maxStages,
													  80  + ((GameScreen2.stage+1) *  220) / GameScreen2.maxStages);
					}
					while (Math.abs(value) < 10);
					break;
			}					
		}
		else
		{
			// Here value is a presets row index.
			force = 4;
			
			// Row 0 is skipped right after an event whose value was 0. After value 4, row 3 is
			// skipped and row 4 becomes row 1, so neither preset 0 nor 4 repeats back to back.
			if (dice < 37 && !(actionArg == 0))
			{
				value = 0;
			}
			else if (dice < 60)
			{
				value = 1;
			}
			else if (dice < 80)
			{
				value = 2;
			}
			else if (dice < 85 && !(actionArg == 4))
			{
				value = 3;				
			}
			else
			{
				value = (actionArg != 4 ? 4 : 1);
			}
		}			
		
		// paintTerrain fires this row when tick (auto) or cursor equals its position exactly.
		plan[0][0] = newPlanCursor;
		plan[0][1] = force;
		plan[0][2] = value;
		
		return value;
	}

	/**
	 * Type and value of the last fired event; chooseAction reads them to avoid repeats.
	 */
	private int actionType;
	private int actionArg;
	/**
	 * Cursor where the last event fired; in manual mode, a new event is forced after 3520 pixels.
	 */
	private int lastActionPos;
	/**
	 * Goal for Runner.baseSpeed: 12 << 12 after preset 4, otherwise 0.
	 */
	private int bonus;

	// each row: {position, action type, action value}
	private int[][] plan = {
		{0, 0, 24600},
		{0, 1, 0},
		{0, 2, 128 << fixedShift},
		{0, 3, -10},
		{10, 1, 282},
		{200, 4, 0},
		{500, 4, 1}
	};
	/**
	 * Frame counter advanced by paintTerrain outside some game states.
	 */
	private int tick;
	/**
	 * True makes plan positions frame counts; false makes them cursor indices.
	 */
	private boolean auto = true;
	public int sectionLength;
	private int bgColor;
	private final int[] bgColors = {0x98BBF7, 0x5EA5, 0x2BA5EF, 0xF4F8FF, 0x731817};
	private Image background;
	private int bgWidth;
	private int bgHeight;

	/**
	 * Maps action 0..9 onto five backgrounds. The image is reloaded only when
	 * GameScreen2.needsReset is set; otherwise the earlier image stays.
	 */
	public final void loadBackground(int action)
	{
		int[] resorts = {0,1,2,3,4,0,1,2,3,4};

		if (GameScreen2.needsReset)
		{
			// Dropping the old image first lets it be collected before the new one is decoded.
			background = null;
			System.gc();

			try 
			{
				background = CalraRel.createImage("/fido/png/bg_"+resorts[action]+".png", "fido.c");
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		bgColor = bgColors[resorts[action]];
		bgWidth = background.getWidth();
		bgHeight = background.getHeight();
	}
	
	/**
	 * Clears the 176x208 screen with the background colour and tiles the image at half the
	 * camera's x speed. Negative scroll lowers the image by half its magnitude, while positive
	 * scroll leaves its top at 0.
	 */
	public final void paintBackground(Graphics graphics)
	{
		graphics.setColor(bgColor);
		graphics.fillRect(0, 0, 176, 208);
		
		// The negated remainder starts tiling within one width left of 0; cameraX 500 with width
		// 176 gives -74.
		int bgY = (GameScreen2.cameraX >> 1) % bgWidth;
		bgY = -bgY;
		int bgX = 208 - (scroll >> 1);
		if (bgX < 208)
			bgX = 208;

		bgHeight = 208;
		
		while (bgY < 176)
		{
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			graphics.drawImage(background, bgY, bgX - bgHeight, 20);
			bgY += bgWidth;
		}		
	}

	public int scroll;
	
	/**
	 * Each call advances one frame (tick, phase, events, ramps, heights and slopes), then draws
	 * two layers. When the scene is inactive or GameScreen2 is redrawing, only the drawing runs,
	 * using the stored points.
	 */
	public final void paintTerrain(Graphics graphics)
	{	
		if (active && !GameScreen2.redrawing)
		{
			// tick pauses in GameScreen2 states 14 and 1 and while Runner.state[0] is E_HOSTION.
			if (GameScreen2.state != 14 && GameScreen2.state != 1 && Runner.state[0] != Runner.E_HOSTION)
				tick++;

			// Tilt -300 moves the phase back 30 degrees per frame; the single wrap below needs
			// |tilt| under 3600.
			heading += tilt/10;
			
			if (heading > 359)
				heading -= 360;
			else if (heading < 0)
				heading += 360;

			firstIndex = cursor-15 < 0 ? 0 : cursor-15;
			lastIndex = cursor+15;
			
			int unit = (unitLength>>fixedShift);

			if (!busy || auto)
			{
				// If more than 3520 pixels passed since the last event, the pending event fires at
				// this cursor.
				if (!auto && (cursor - lastActionPos) * unit > 220*16)
				{
					plan[0][0] = cursor;
				}

				int target = auto ? tick : cursor;	

				// Checkpoints fall at each quarter, e.g. cursors 600, 1200, 1800 and 2400 for 2400
				// segments. The fourth sets calm targets and moves to state 10; the others add a
				// text slot and add timerStart to the timer.
				if (GameScreen2.state == 6 && cursor >= (GameScreen2.tick+1) * segmentCount / 4)
				{			
					GameScreen2.tick++;
					
					if (GameScreen2.tick == 4)
					{
						targetRise = 8000;
						targetGain = MainCanvas.echo(30);
						targetSpeed = MainCanvas.echo(80 << fixedShift);
						targetTilt = -40;					
						MainCanvas.inited = true;
						GameScreen2.state = 10;
					}
					else
					{
						MainCanvas.clearSlots((byte[]) null);
						MainCanvas.addSlot(88, -50, 88, 104, 25, PMIDlet.textResource.words[48], 0, (byte)17, true);
						GameScreen2.timer += GameScreen2.timerStart;
					}
				}
				else if ((GameScreen2.state == 6 || GameScreen2.state == 2) && target == plan[0][0])
				{
					lastActionPos = cursor;
					actionType = plan[0][1];
					actionArg = plan[0][2];
					
					switch (actionType)
					{
						case 0:
							targetRise = actionArg;
							targetRise = MainCanvas.echo(targetRise);
							break;

						case 1:
							targetGain = actionArg;
							targetGain = MainCanvas.echo(targetGain);
							break;

						case 2:
							targetSpeed = actionArg;
							targetSpeed = MainCanvas.echo(targetSpeed);
							break;

						case 3:
							targetTilt = actionArg;
							break;

						case 4:
							{
								int preIndex = actionArg;
								// Row 3 holds zeros, so its rise is skipped and the current rise
								// stays.
								targetRise = preIndex == 3 ? targetRise : presets[preIndex][0];
								targetRise = MainCanvas.echo(targetRise);
								targetGain = presets[preIndex][1];
								// Preset 0 gets only the half gain, without the stage share.
								if (preIndex != 0)
									targetGain = MainCanvas.echo(targetGain >> 1) + (GameScreen2.stage * MainCanvas.echo(targetGain >> 1)) / GameScreen2.maxStages;
								else
									targetGain = MainCanvas.echo(targetGain >> 1);

								targetSpeed = presets[preIndex][2];
								targetSpeed = MainCanvas.echo(targetSpeed);
								targetTilt = presets[preIndex][3];
								break;
							}
					}

					if (actionType == 4 && actionArg == 4)
						bonus = (12 << fixedShift);
					else
						bonus = 0;
					
					busy = true;
					chooseAction(-1, -1, true);
				}

				// Each value moves one step per frame toward its target and snaps when within a
				// step; canMove may hold a step but never a snap.
				if (Math.abs(spacing - targetRise) < accelStep)
					spacing = targetRise;
				else if (spacing < targetRise && canMove(0, true))			
					spacing += accelStep;
				else if (spacing > targetRise && canMove(0, false))			
					spacing -= accelStep;
				
				if (Math.abs(gain - targetGain) < 2)
					gain = targetGain;
				if (gain < targetGain && canMove(1, true))			
					gain += 2;
				else if (gain > targetGain && canMove(1, false))			
					gain -= 2;
				
				if (Math.abs(speed - targetSpeed) < lenStep)
					speed = targetSpeed;
				if (speed < targetSpeed && canMove(2, true))			
					speed += lenStep;
				else if (speed > targetSpeed && canMove(2, false))			
					speed -= lenStep;
				
				if (Math.abs(tilt - targetTilt) < 15)
					tilt = targetTilt;
				if (tilt < targetTilt && canMove(3, true))			
					tilt += 15;
				else if (tilt > targetTilt && canMove(3, false))			
					tilt -= 15;
				
				// baseSpeed rises by a quarter pixel per frame and falls by a whole pixel per
				// frame toward bonus.
				if (Runner.baseSpeed < bonus)
					Runner.baseSpeed += (1 << fixedShift-2);
				else if (Runner.baseSpeed > bonus)
					Runner.baseSpeed -= (1 << fixedShift);
			}

			int angle;
			long angleStep;
			long deltaAng;
			long newAngle;
			long rawAngle;
			int yFix;
			
			for (int i = firstIndex; i < lastIndex; i++)
			{			
				// Wavelength in fixed-point segments, then degrees per segment as (360 << 24) /
				// angleStep. For speed 128 << 12 these are 35747 and 168959, about 41.25 degrees;
				// a zero step leaves the phase flat.
				angleStep = (speed << fixedShift) / unitLength;
				if (angleStep != 0)
					deltaAng = ((360L << fixedShift) << fixedShift) / angleStep;
				else
					deltaAng = 0;
				
				// Phase is the cursor's heading plus the segment offset times the step, folded
				// into 0..359 (-30 becomes 330).
				newAngle = (heading << fixedShift) + (i-cursor) * deltaAng;
				rawAngle = newAngle >> fixedShift;
				if (rawAngle > 359)
					rawAngle = rawAngle % 360;
				else if (rawAngle < 0)
					rawAngle = (rawAngle % 360) + 360;
				angle = (int) rawAngle;
				
				// Baseline changes linearly with distance from the cursor; the sine in thousandths
				// times gain rides on it.
				yFix  = baseY + ((spacing/12) << 4) * (i - cursor);
				setY(i, yFix + sinOf(angle, -1) * gain);
				
				if (i == cursor+1)
				{
					nextBaseY = yFix;
					nextAngle = angle;
				}
				else if (i > 0 && i == cursor-1)
				{
					prevBaseY = yFix;
					prevAngle = angle;
				}
			}
			// Slopes are refreshed only inside the window, after all its heights are set.
			for (int i = firstIndex; i < lastIndex-1; i++)		
				setSlope(i, angleOf(yAt(i)-yAt(i+1), xAt(i+1)-xAt(i)));
		}

		int xi, xj, yi, yj;
		xi = (xAt(firstIndex) >> fixedShift) - GameScreen2.cameraX;
		xj = xi;
		yi = (yAt(firstIndex) >> fixedShift) - GameScreen2.cameraY;
		yj = yi;

		for (int i = firstIndex; i < lastIndex - 2; i++)
		{
			xi = xj;
			yi = yj;
			
			xj = (xAt(i+1) >> fixedShift) - GameScreen2.cameraX;
			yj = (yAt(i+1) >> fixedShift) - GameScreen2.cameraY;
			
			// Each segment is filled down to the 208-pixel bottom: a rectangle under the lower
			// endpoint, a triangle up to the line, then a black edge.
			graphics.setColor(0xC6EDFF);
			graphics.fillRect(xi, Math.max(yi, yj), xj-xi, 208-Math.max(yi, yj));
			graphics.fillTriangle(xi, yi, xj, yj, yi > yj ? xj : xi, Math.max(yi, yj));

			graphics.setColor(0);
			graphics.drawLine(xi, yi, xj, yj);
		}

		// second, lower layer drawn every other segment
		int xic, xjc, yic, yjc;
		// The back layer starts one segment left of the window and sits halfway between the
		// sampled surface and the screen bottom.
		xic = (xAt(firstIndex-1) >> fixedShift) - GameScreen2.cameraX;
		xjc = xic;
		yic = (yAt(firstIndex+1) >> fixedShift) - GameScreen2.cameraY;
		yjc = yic + ((208 - yic) >> 1);

		for (int i = firstIndex; i < lastIndex - 2; i++)
		{
			// Only even points draw, so segments here span two units, and each uses the height two
			// points beyond its x, clamped to the window end.
			if  (i % 2 == 0 )
			{
				xic = xjc;
				yic = yjc;
				
				xjc = (xAt(i+2-1) >> fixedShift) - GameScreen2.cameraX;
				yjc = ((yAt(i+2+1 > lastIndex-1 ? lastIndex-1 : i+2+1) >> fixedShift) - GameScreen2.cameraY);
				yjc = yjc + ((208 - yjc) >> 1);
		
				graphics.setColor(0x7298BF);
				graphics.fillRect(xic, Math.max(yic, yjc), xjc-xic, 208-Math.max(yic, yjc));
				graphics.fillTriangle(xic, yic, xjc, yjc, yic > yjc ? xjc : xic, Math.max(yic, yjc));

				graphics.setColor(0);
				graphics.drawLine(xic, yic, xjc, yjc);
			}
			
			if (Runner.ignoreHeading)
			{
				graphics.setColor(255 << 16 | 255 << 8 | 255);
			}
		}
	}
	
	// each row: {rise, gain, speed, tilt}
	private int[][] presets =
	{
		{21600, 50, 56 << fixedShift, -300},
		{24600, 282, 128 << fixedShift, -10},
		{32672, 456, 199 << fixedShift, -10},
		{0, 0, 0<<fixedShift, 0},
		{-2264, 94, 128 << fixedShift, -10}
	};
	
	/**
	 * Steps the cursor forward while targetCol is past the next point's x, re-anchoring baseline
	 * and phase from the values recorded by paintTerrain and clearing busy. Only if no forward
	 * step happened does it step back.
	 */
	public final void moveCursor(int targetCol)
	{
		int oldcur = cursor;
		
		while (targetCol > xAt(cursor+1))
		{
			cursor++;

			baseY = nextBaseY;
			heading = nextAngle;

			busy = false;
		}
		
		if (oldcur == cursor) // si no pasaste el cursor
		{
			while (targetCol < xAt(cursor) && oldcur > 0)
			{
				cursor--;

				baseY = prevBaseY;
				heading = prevAngle;
			}			
		}
	}

	/**
	 * In linear mode x comes from the index (segment 10 is at 600740, about 146.7 pixels), so
	 * xCoords is not read.
	 */
	public final int xAt(int i)
	{
		return linear ? i * unitLength : xCoords[i];
	}

	/**
	 * Linear reads are relative to firstIndex. An index at or past the window end returns 0; one
	 * before firstIndex throws inside the try, prints, and also returns 0.
	 */
	public final int yAt(int i)
	{
		int y = 0;
		try
		{
			if (i - firstIndex < visibleCount)
				y = linear ? yCoords[i - firstIndex] : yCoords[i];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return y;
	}

	/**
	 * Uses the same indexing as yAt; an out-of-range write prints a stack trace and is dropped.
	 */
	private void setY(int i, int value)
	{
		try
		{
			if (linear)
			{
				yCoords[i - firstIndex] = value;
				return;
			}
			yCoords[i] = value;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike setY, an out-of-range index throws to the caller.
	 */
	private void setX(int i, int value)
	{
		if (linear)
		{
			xCoords[i - firstIndex] = value;
			return;
		}
		xCoords[i] = value;
	}

	private void setSlope(int i, int value)
	{
		if (linear)
		{
			slopes[i - firstIndex] = value;
			return;
		}
		slopes[i] = value;
	}

	/**
	 * Reads past the linear window return 0, while an index before firstIndex throws.
	 */
	public final int slopeAt(int i)
	{
		int slope = 0;
		if (i - firstIndex < visibleCount || !linear)
			slope = linear ? slopes[i - firstIndex] : slopes[i];
		return slope;
	}
	
	/**
	 * Turns height difference i and width j into a direction in degrees. |i / j| in thousandths is
	 * matched against the tangent table, and the signs pick the quadrant; a zero width uses 31000,
	 * which resolves to table index 19.
	 */
	private final int angleOf(int i, int j)
	{
		try
		{
			int quadrant = 0;
			
			int partialAngle;
			if (j != 0)
				partialAngle = Math.abs(i * 1000 / j);
			else
				partialAngle = 31000;
			
			if (i >= 0 && j > 0)
				quadrant = 1;
			else if (i > 0 && j <= 0)
				quadrant = 2;
			else if (i <= 0 && j < 0)
				quadrant = 3;
			else if (i < 0 && j >= 0)
				quadrant = 4;
								
			int angle = quadrantAngle(partialAngle, quadrant);
			// Quadrant 4 with a zero table angle gives 360, folded here to keep results in 0..359.
			if (angle == 360)
				angle = 0;
				
			return angle;
		}
		catch (Exception e) 
		{
			return -1;
		}
	}
	
	/**
	 * Sine in thousandths by truncating 5-degree lookup: 200 degrees is quadrant 3, giving
	 * -sinTable[4] = -342. Quadrant -1 is derived from the angle, a quadrant outside 1..4 returns
	 * 0, and an exception returns -1.
	 */
	public final int sinOf(int value, int forceQuadrant)
	{
		try
		{
			int quadrant = forceQuadrant;
			
			if (forceQuadrant == -1)
				quadrant = value / 90 + 1;
			
			int angle = 0;
			if (quadrant == 1)
				angle = sinTable[value/5]; 
			else if (quadrant == 2)
				angle = sinTable[(180-value)/5];
			else if (quadrant == 3)
				angle = -sinTable[(value-180)/5];
			else if (quadrant == 4)
				angle = -sinTable[(360-value)/5];
			
			return angle;
		}
		catch (Exception e) 
		{
			return -1;
		}
	}
	
	/**
	 * Cosine via sinOf with the first quadrant forced, e.g. 120 degrees gives -sinOf(30, 1) =
	 * -500.
	 */
	public final int cosOf(int value, int forceQuadrant)
	{
		try
		{
			int angle = 0;
			int quadrant = value / 90 + 1;
			
			if (quadrant == 1)
				angle = sinOf(90-value, 1);
			else if (quadrant == 2)
				angle = -sinOf(value-90, 1);
			else if (quadrant == 3)
				angle = -sinOf(90-(value-180), 1);
			else if (quadrant == 4)
				angle = sinOf(value-270, 1);
			
			return angle;
		}
		catch (Exception e) 
		{
			return -1;
		}
	}
	
	/**
	 * Mirrors a first-quadrant table angle into the given quadrant; a quadrant outside 1..4
	 * returns the table angle unchanged.
	 */
	private int quadrantAngle(int partialAngle, int quadrant)
	{
		int angle;
		try
		{
			angle = findIndex(0, 19, partialAngle) * 5;
			
			if (quadrant == 1)
				return angle;
		}
		catch (Exception e) 
		{
			return -1;
		}

		if (quadrant == 2)
			return 180 - angle;
		if (quadrant == 3)
			return angle + 180;
		if (quadrant == 4)
			return 360 - angle;

		return angle;
	}
	
	// binary search for the table index closest to the given tangent value
	private final int findIndex(int from, int to, int value)
	{
		// Once the range narrows to two neighbours, their midpoint decides: for 886 between 839
		// and 1000, the midpoint 919 is higher, so index 8 wins.
		int index = (from + to) / 2;
		if  (value == asinTable[index])
			return index;
		else
		{
			if (from == to - 1)
				return (asinTable[index] + asinTable[to]) >> 1 > value ? index : to;
				
			if (value < asinTable[index])
				return findIndex(from, index, value);
			else
				return findIndex(index, to, value);
		}
	}

	/**
	 * Makes the same CalraRel call as the static initializer.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("fido.c");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}

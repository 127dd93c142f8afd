import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable{
	
	public static Graphics 			g;

	static int 		TITLE_MUSIC_LENGTH = 29 * 1000;
	public static long 			m_sound = -TITLE_MUSIC_LENGTH;
	
	public static cStates			s_cStates;
	public static cMiniGames		s_cMiniGames;
	
	// Loading
	public static int load_currentStep;
	public static int load_totalSteps;

	public static int	load_spriteListSize;
	public static int[]	load_spriteList;
	public static ASprite[]	load_spriteArray;

	public static int	load_commonSpriteListSize;
	public static int[]	load_commonSpriteList;
	public static ASprite[] load_commonSpriteArray;

	public static int	load_bgSpriteListSize;
	public static int[]	load_bgSpriteList;
	public static ASprite[]	load_bgSpriteArray;

	public static int	load_dataListSize;
	public static int[]	load_dataList;
	public static Object[]	load_dataArray;
	public static int	load_commonDataListSize;
	public static int[]	load_commonDataList;
	public static Object[]	load_commonDataArray;
	public static String[]	load_stringArray;

	public static byte[]	load_stringBuffer;
	public static int[]	load_gameData;

	public static int[]	load_varIntArray;
	public static long[]	load_varLongArray;
	public static String[]	load_varStringArray;

	public static boolean 			load_bShowProgressBar;
	
	public static int	load_soundListSize;
	public static int[]	load_soundList;
	public static Object[]  load_soundArray;
	public static int[]     SoundPriorities;  
	
	public static int render_firstColor;
	public static int render_secondColor;
	
	public static boolean render_needRepaint;
	
	public static int coordinate_end_x , coordinate_end_y;
	
	public static int timer_currentMode;
	public static int timer_currentLimit;
	public static int timer_timeElapsed;
	public static boolean  timer_stopFlag;
	
	
	/** Resource index to package id. */
	public static int resources_getPackageIndex(int resNumber) {
		switch (resNumber) {
			case 0:
				return 0;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return 1;
			case 19:
				return 2;
			case 20:
			case 21:
			case 22:
				return 3;
			case 23:
			case 24:
				return 4;
			case 25:
				return 5;
			case 26:
			case 27:
			case 28:
				return 6;
			case 29:
			case 30:
				return 7;
			case 31:
			case 32:
			case 33:
				return 8;
			case 34:
				return 9;
			case 35:
			case 36:
				return 10;
			case 37:
			case 38:
			case 39:
				return 11;
			case 40:
				return 12;
			case 41:
				return 13;
			case 42:
				return 14;
			case 43:
			case 44:
				return 15;
			case 45:
			case 46:
				return 16;
			case 47:
			case 48:
				return 17;
			case 49:
				return 18;
			case 50:
				return 19;
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
				return 20;
			default:
				return -1;
		}
	}
	
	/** Resource index to package file name. */
	public static String resources_getPackageFileName(int resNumber) {
		// The groupings must match resources_getPackageIndex case for case, so that resources
		// sharing a package index share a file. Unknown indexes return "".
		switch (resNumber) {
			case 0:
				return "SPRITES_GAMELOFT";
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "SPRITES_COMMON";
			case 19:
				return "SPRITES_BG";
			case 20:
			case 21:
			case 22:
				return "SPRITES_MENU";
			case 23:
			case 24:
				return "SPRITES_COUNTDOWN";
			case 25:
				return "SPRITES_COMBINE";
			case 26:
			case 27:
			case 28:
				return "SPRITES_BUBBLES";
			case 29:
			case 30:
				return "SPRITES_SAILORFROG";
			case 31:
			case 32:
			case 33:
				return "SPRITES_CONSTELLATIONS";
			case 34:
				return "SPRITES_ILLUMINATE";
			case 35:
			case 36:
				return "SPRITES_PITSTOP";
			case 37:
			case 38:
			case 39:
				return "SPRITES_FRACTIONS";
			case 40:
				return "SPRITES_YESORNO";
			case 41:
				return "SPRITES_DOMINO";
			case 42:
				return "STRINGS";
			case 43:
			case 44:
				return "SPRITES_INTRO";
			case 45:
			case 46:
				return "SPRITES_GRADE";
			case 47:
			case 48:
				return "SPRITES_STRESS";
			case 49:
				return "SPRITES_NUMBERS";
			case 50:
				return "SPRITES_ESCAPE";
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
				return "COMMON_GAMESOUNDS";
			default:
				return "";
		}
	}
	
	/** Resource index to resource size. */
	public static int resources_getResourceSize(int resNumber) {
		// Sizes are in the same units as resources_getResourceOffset, because each offset is built
		// by summing the sizes before it.
		switch (resNumber) {
			case 0:
				return 28354;
			case 1:
				return 15448;
			case 2:
				return 565;
			case 3:
				return 8448;
			case 4:
				return 32658;
			case 5:
				return 11612;
			case 6:
				return 2026;
			case 7:
				return 23014;
			case 8:
				return 44965;
			case 9:
				return 12400;
			case 10:
				return 28957;
			case 11:
				return 4422;
			case 12:
				return 223;
			case 13:
				return 2576;
			case 14:
				return 15157;
			case 15:
				return 502;
			case 16:
				return 1354;
			case 17:
				return 2206;
			case 18:
				return 2516;
			case 19:
				return 560;
			case 20:
				return 13718;
			case 21:
				return 451;
			case 22:
				return 9134;
			case 23:
				return 2140;
			case 24:
				return 8062;
			case 25:
				return 5889;
			case 26:
				return 19309;
			case 27:
				return 6434;
			case 28:
				return 8930;
			case 29:
				return 7045;
			case 30:
				return 1520;
			case 31:
				return 4110;
			case 32:
				return 216;
			case 33:
				return 851;
			case 34:
				return 5985;
			case 35:
				return 1164;
			case 36:
				return 17229;
			case 37:
				return 40980;
			case 38:
				return 5228;
			case 39:
				return 16318;
			case 40:
				return 9582;
			case 41:
				return 33976;
			case 42:
				return 29452;
			case 43:
				return 38188;
			case 44:
				return 28445;
			case 45:
				return 4521;
			case 46:
				return 5371;
			case 47:
				return 4910;
			case 48:
				return 1228;
			case 49:
				return 16905;
			case 50:
				return 6640;
			case 51:
				return 63;
			case 52:
				return 222;
			case 53:
				return 849;
			case 54:
				return 605;
			case 55:
				return 277;
			case 56:
				return 174;
			case 57:
				return 188;
			case 58:
				return 123;
			case 59:
				return 123;
			case 60:
				return 154;
			case 61:
				return 143;
			case 62:
				return 292;
			case 63:
				return 339;
			case 64:
				return 397;
			case 65:
				return 165;
			case 66:
				return 165;
			case 67:
				return 176;
			case 68:
				return 297;
			case 69:
				return 697;
			case 70:
				return 1257;
			default:
				return -1;
		}
	}
	
	/** Resource index to offset inside the package file. */
	public static int resources_getResourceOffset(int resNumber) {
		// Inside one package, a resource starts where the previous one ends, and the first
		// resource of each package starts at 0. For example, resource 3 is at 15448 + 565 = 16013,
		// which is the offset of 2 plus the size of 2. Changing any size means shifting every
		// later offset in that package.
		switch (resNumber) {
			case 0:
				return 0;
			case 1:
				return 0;
			case 2:
				return 15448;
			case 3:
				return 16013;
			case 4:
				return 24461;
			case 5:
				return 57119;
			case 6:
				return 68731;
			case 7:
				return 70757;
			case 8:
				return 93771;
			case 9:
				return 138736;
			case 10:
				return 151136;
			case 11:
				return 180093;
			case 12:
				return 184515;
			case 13:
				return 184738;
			case 14:
				return 187314;
			case 15:
				return 202471;
			case 16:
				return 202973;
			case 17:
				return 204327;
			case 18:
				return 206533;
			case 19:
				return 0;
			case 20:
				return 0;
			case 21:
				return 13718;
			case 22:
				return 14169;
			case 23:
				return 0;
			case 24:
				return 2140;
			case 25:
				return 0;
			case 26:
				return 0;
			case 27:
				return 19309;
			case 28:
				return 25743;
			case 29:
				return 0;
			case 30:
				return 7045;
			case 31:
				return 0;
			case 32:
				return 4110;
			case 33:
				return 4326;
			case 34:
				return 0;
			case 35:
				return 0;
			case 36:
				return 1164;
			case 37:
				return 0;
			case 38:
				return 40980;
			case 39:
				return 46208;
			case 40:
				return 0;
			case 41:
				return 0;
			case 42:
				return 0;
			case 43:
				return 0;
			case 44:
				return 38188;
			case 45:
				return 0;
			case 46:
				return 4521;
			case 47:
				return 0;
			case 48:
				return 4910;
			case 49:
				return 0;
			case 50:
				return 0;
			case 51:
				return 0;
			case 52:
				return 63;
			case 53:
				return 285;
			case 54:
				return 1134;
			case 55:
				return 1739;
			case 56:
				return 2016;
			case 57:
				return 2190;
			case 58:
				return 2378;
			case 59:
				return 2501;
			case 60:
				return 2624;
			case 61:
				return 2778;
			case 62:
				return 2921;
			case 63:
				return 3213;
			case 64:
				return 3552;
			case 65:
				return 3949;
			case 66:
				return 4114;
			case 67:
				return 4279;
			case 68:
				return 4455;
			case 69:
				return 4752;
			case 70:
				return 5449;
			default:
				return -1;
		}
	}
	

	static int m_timerStyle = 1;

	static String[]			m_timerStyleNames={
		"OFF",
		"NORMAL",
		"PAUSED",
		"BULLET TIME",
	};
		
	public static int 		menu_mode;
	public static int 		menu_itemCount;
	public static int 		menu_currentItem;
	public static int 		menu_lastItem;
	public static int 		menu_flag;
	
	static boolean cheatOn = false ;
	
	public static int   level_currentPoints;
	public static byte  level_initialLevel;
	public static byte  level_minimumLevel;
	public static byte  level_maximumLevel;
	public static byte  level_currentLevel;
	public static int   level_easyFastTimeMillis;
	public static int   level_hardFastTimeMillis;
	public static int   level_easySlowTimeMillis;
	public static int   level_hardSlowTimeMillis;
	public static int   level_fastTimeMillis;
	public static int   level_slowTimeMillis;
	public static int   level_timeCounterMillis;
	public static int   level_rightAnswerInARow;
	public static int   level_rightAnswerSpeed;
	public static int   level_scoreScaling;
	public static int   level_scoreOffset;	
	public static int   level_score_1;	
	public static int   level_score_100;
	
	public static int[] level_points = new int[3];

	
	public static int   date_currentDay;
	public static int   date_currentYear;
	public static int   date_currentMonth;
	public static int   date_currentHour;
	public static int   date_AM_PM;
	
	public static int   input_currentValue;

	public static int   softkey_leftText;
	public static int   softkey_rightText;
	public static int   softkey_currentSelection;
	
	public static byte   record_buffData[]=new byte[782];	

	public static boolean NEEDRESETIGP=true;
	
	//Gradient Mascots
	final static int[]GradientStartColors = {0x385691,0x86313E,0x75551C,0x2D5E39,0x8D31E1};
	/**
	 * Start, mid and end tables are read with the same Colour index, so all three must keep the
	 * same length and order.
	 */
	final static int[]GradientMidColors = {0x3C61FF,0xA63339,0xE3BE1F,0x33D639,0x9959F6};
	final static int[]GradientEndColors = {0x5EC2FF,0xFF4659,0xFFD241,0x93FF61,0x5D0FA3};

	final static int[]IGMGradientStartColors = {0x06A3FF,0xD94E5E,0xB46D31,0x13B758,0x9959F6};
	final static int[]IGMGradientEndColors = {0x0662F9,0xBC2B3E,0x844517,0x028A3D,0x5D0FA3};
	
	final static int[]IGMSelectionColors = {0x6FD1FF,0xF3A3AF,0xF3AD79,0x5CF490,0xCAA3FF};

	static int						sR, sG, sB;
	static int						dR, dG, dB;
	static int						BAND_HEIGHT;
	static int						BAND_START_X;
	static int						BAND_END_X;
	static int						BAND_START_Y;
	static int						BAND_END_Y;
	static int						BAND_NUM;
	static int						deltaR, deltaG, deltaB;
	
	public static int				game_countdown_time;
	public static int				game_checkanswer_time;
	public static boolean			game_ischecking_answer;
	public static int				game_sound_played;
	public static int				game_option_selected;
	
	static void setupGradient(int Color1, int Color2, int StartY, int EndY, int BandHeight) {
		setupGradient(Color1, Color2, 0, 240, StartY, EndY, BandHeight);
	}

	/**
	 * Channels are stored as 8.8 fixed point with each channel value times 256. Red is shifted
	 * down from bits 16-23, green stays in bits 8-15, and blue is shifted up from bits 0-7. For
	 * 0x385691, sR = 0x38 * 256 = 14336. This keeps fractional per-band steps that plain integers
	 * would lose.
	 */
	static void setupGradient(int Color1, int Color2, int StartX, int EndX,
			int StartY, int EndY, int BandHeight) {
		// An empty range draws nothing and leaves the previous gradient state untouched.
		if (StartY == EndY)
			return;

		sR = (Color1 & 0xff0000) >> 8;
		sG = (Color1 & 0x00ff00);
		sB = (Color1 & 0x0000ff) << 8;

		dR = (Color2 & 0xff0000) >> 8;
		dG = (Color2 & 0x00ff00);
		dB = (Color2 & 0x0000ff) << 8;

		// A band height of 0 is treated as 1, which keeps the band count division defined.
		BAND_HEIGHT = (BandHeight==0)?1:BandHeight;
		BAND_START_X = StartX;
		BAND_END_X = EndX;
		BAND_START_Y = StartY;
		BAND_END_Y = EndY;

		BAND_NUM = (BAND_END_Y - BAND_START_Y) / BAND_HEIGHT;
		
		BAND_NUM = (BAND_END_Y - BAND_START_Y) / BAND_HEIGHT;
		// Deltas are subtracted per band, so a positive delta walks from Color1 down toward
		// Color2. Example: red going from 0x38 to 0x3C over 8 bands gives (14336 - 15360) / 8 =
		// -128, which is half a colour step per band. Truncation can stop the last band just short
		// of Color2.
		deltaR = (sR - dR) / (BAND_NUM);
		deltaG = (sG - dG) / (BAND_NUM);
		deltaB = (sB - dB) / (BAND_NUM);
	}

	/**
	 * Draws from the statics set by the most recent setupGradient onto g, so setupGradient must
	 * run first. The >>8 turns the fixed-point channels back into 0..255.
	 */
	static void drawGradient() {
		int R, G, B;

		R = sR;
		G = sG;
		B = sB;

		for (int y = BAND_START_Y; y < BAND_END_Y; y += BAND_HEIGHT) {
			g.setColor(R>>8, G>>8, B>>8);
            g.fillRect(BAND_START_X, y, BAND_END_X-BAND_START_X, BAND_HEIGHT);

			R -= deltaR;
			G -= deltaG;
			B -= deltaB;
		}
	}
	
	static void drawMascotGradient(int Colour, int StartY, int EndY)
	{
		// colours without a gradient of their own fall back to the first one
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		drawMascotGradient(0xFFFFFF, 3, GradientStartColors[Colour], GradientMidColors[Colour], GradientEndColors[Colour], StartY, EndY, 1);
	}
	
	/**
	 * Here is a worked example of the average for index 0, using 0x3C61FF and 0x5EC2FF. The XOR
	 * masked with 0xfefefe, shifted right one, gives 0x3151 00. The AND gives 0x1C40FF. The sum is
	 * 0x4D91FF. Masking the low bit of each channel stops the shift from spilling a bit into the
	 * channel below.
	 */
	static void drawDialogGradient(int Colour, int StartY, int EndY)
	{
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		// middle colour is the per-channel average of the mid and end colours
		drawMascotGradient(0xFFFFFF, 0, GradientMidColors[Colour],
				(int) ((((GradientMidColors[Colour] ^ GradientEndColors[Colour]) & 0xfffefefeL) >> 1)
				+ (GradientMidColors[Colour] & GradientEndColors[Colour])), GradientEndColors[Colour], StartY, EndY, 2);
		// A two-pixel frame sits on each side. The outer line is in the mid colour above and the
		// end colour below, and the inner line is black and touches the gradient. Border thickness
		// 0 means the helper adds no border of its own.
		g.setColor(GradientMidColors[Colour]);
		g.drawLine(0, StartY-2, 240, StartY-2);
		g.setColor(GradientEndColors[Colour]);
		g.drawLine(0, EndY+1, 240, EndY+1);
		g.setColor(0);
		g.drawLine(0, StartY-1, 240, StartY-1);
		g.drawLine(0, EndY, 240, EndY);
	}
	
	static void drawIGMGradient(int Colour, int StartY, int EndY)
	{
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		// middle colour is the per-channel average of the start and end colours
		drawMascotGradient(0xFFFFFF, 0, IGMGradientStartColors[Colour],
				(int) ((((IGMGradientStartColors[Colour] ^ IGMGradientEndColors[Colour]) & 0xfffefefeL) >> 1)
				+ (IGMGradientStartColors[Colour] & IGMGradientEndColors[Colour])), IGMGradientEndColors[Colour], StartY, EndY, 2);
		// Here the whole two-pixel frame above and below is white.
		g.setColor(0xFFFFFF);
		g.drawLine(0, StartY-2, 240, StartY-2);
		g.drawLine(0, EndY+1, 240, EndY+1);
		g.drawLine(0, StartY-1, 240, StartY-1);
		g.drawLine(0, EndY, 240, EndY);
	}

	/**
	 * Draws the start-to-mid and mid-to-end halves, then BorderThickness rows of BorderColour just
	 * above StartY and from EndY down. The gradient covers StartY up to EndY - 1.
	 */
	static void drawMascotGradient(int BorderColour, int BorderThickness, int StartC, int MidC, int EndC, int StartY, int EndY, int BandHeight)
	{
		int mid = StartY + ((EndY-StartY)>>1);
		
		g.setColor(BorderColour);
		g.fillRect(0, StartY-BorderThickness, 240, BorderThickness);
		
		// With fewer than 2 rows, mid equals StartY and no gradient is drawn. For example, StartY
		// 100 and EndY 101 give mid 100. The borders are still drawn.
		if(StartY < mid && mid < EndY)
		{
			setupGradient(StartC, MidC, StartY, mid, BandHeight);
			drawGradient();
			
			setupGradient(MidC, EndC, mid, EndY, BandHeight);
			drawGradient();
		}
			
		g.setColor(BorderColour);
		g.fillRect(0, EndY, 240, BorderThickness);
	}
	
	// same as drawGradient, but on the given Graphics
	static void drawMascotGradient(Graphics graphics, int Color1, int Color2,
			int StartY, int EndY, int BandHeight) {

		// This always uses columns 0 to 240 and only touches the given graphics, not g. The shared
		// gradient statics are overwritten.
		setupGradient(Color1, Color2, StartY, EndY, BandHeight);
		
		int R, G, B;

		R = sR;
		G = sG;
		B = sB;

		for (int y = BAND_START_Y; y < BAND_END_Y; y += BAND_HEIGHT) {
			graphics.setColor(R>>8, G>>8, B>>8);
			graphics.fillRect(BAND_START_X, y, BAND_END_X-BAND_START_X, BAND_HEIGHT);

			R -= deltaR;
			G -= deltaG;
			B -= deltaB;
		}
	}
	
	public static int minidata_pos = 0;
	public static int currentCommonQuestion;
	
	public static int question_textScroll;
	public static int [] game_array;
	
	public static final int 				category_color[] ={
			0x004775,
			0x68A6CF,
			0x9D3648,
			0xFD97A9,
			0xA29008,
			0xC9BD62,
			0x10776D,
			0x5DC4BA,
			0x00FFFF,
			0x001F1F
	};
	
	 
	static int wichIGP  = 0 ; 
	static boolean m_drawAnswerInit;

	/**
	 * Drops only per-screen sprites, data and sounds. The common and background sprite arrays and
	 * the common data stay loaded, and only their list sizes are zeroed.
	 */
	public static void load_reset() 
	{
		// unloads sprites arrays
		for(int i=0;(load_spriteArray!=null) && (i<load_spriteArray.length  ); i++)
		{
			if(load_spriteArray[i] != null)
				load_spriteArray[i]._modules_image = null;
		}
		
		load_spriteArray = null;
		load_spriteList = null;
		
		
		// unloads misc obj array
		load_dataArray = null;
		load_dataList = null;
		
		load_reset_variable();// unloads shared var array
	

		// Sounds are stopped before they are unloaded, so nothing is still playing from a released
		// sound.
		StopSounds();
		UnloadSounds();// unloads sounds
		
		load_soundListSize = 0;
		load_soundArray = null;
		SoundPriorities = null;
		// trigger garbage collection
		ASprite.Gc();

		// Counters and sizes are reset last, ready for the next load sequence.
		load_currentStep = 0;
		load_commonSpriteListSize = 0;
		load_bgSpriteListSize = 0;
		load_spriteListSize = 0;
		load_commonDataListSize = 0;
		load_dataListSize = 0;
		load_bShowProgressBar = true;
	}
	
	public static void load_reset_variable() {
		load_varIntArray = null;
		load_varLongArray = null;
		load_varStringArray = null;
	}
}

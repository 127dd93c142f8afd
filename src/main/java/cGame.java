/*
 * Runs the whole game on a full-screen MIDP Canvas. It holds a frame loop and a ring-buffer state
 * stack whose states are handled by cStates and cMiniGames. It also holds stepwise loading from
 * packed resource files, shared drawing helpers, level and score rules, a 782-byte save image,
 * sound playback and the online leaderboard screens. The constructor calls gameInit, which loads
 * or resets the save and pushes the first state; run() then times each frame, asks for a repaint
 * and waits until paint has cleared unpaited. gamePaint turns latched keys into single and held
 * masks, sends message 0 to a newly entered state, messages 1 and 2 every frame, and message 3
 * before leaving it. Nearly all data is static and shared, and save data reaches the RecordStore
 * only through SaveLoadRecord.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

public final class cGame extends Canvas implements Runnable{
	
	public static Graphics 			g;

	/**
	 * Milliseconds: 29 * 1000 gives 29000, which seeds m_sound below.
	 */
	static int 		TITLE_MUSIC_LENGTH = 29 * 1000;
	public static long 			m_sound = -TITLE_MUSIC_LENGTH;
	
	/**
	 * Created on the first gamePaint call; sendMessage routes state ids 15 to 29 to s_cMiniGames
	 * and the other handled ids to s_cStates.
	 */
	public static cStates			s_cStates;
	public static cMiniGames		s_cMiniGames;
	
	// Loading
	public static int load_currentStep;
	/**
	 * Sum of all six list sizes, computed by load_update on step 0; the loader loop in run and
	 * load_paint compare load_currentStep against it.
	 */
	public static int load_totalSteps;

	public static int	load_spriteListSize;
	/**
	 * Read in pairs: entry 2i is the resource id for slot i and entry 2i+1 is passed to the
	 * precalc call, so a list for n sprites has 2n ints; a negative id leaves its slot empty.
	 */
	public static int[]	load_spriteList;
	public static ASprite[]	load_spriteArray;

	public static int	load_commonSpriteListSize;
	/**
	 * Common sprites use the same pair layout; load_update allocates this array only while it is
	 * null and skips slots already filled, so common sprites survive load_reset and later loads.
	 */
	public static int[]	load_commonSpriteList;
	public static ASprite[] load_commonSpriteArray;

	/**
	 * Unlike the common array, load_update allocates a fresh background array on every load whose
	 * size is above zero.
	 */
	public static int	load_bgSpriteListSize;
	public static int[]	load_bgSpriteList;
	public static ASprite[]	load_bgSpriteArray;

	public static int	load_dataListSize;
	/**
	 * Data lists hold one resource id per entry, not pairs.
	 */
	public static int[]	load_dataList;
	public static Object[]	load_dataArray;
	public static int	load_commonDataListSize;
	/**
	 * Entry 0 of this list is loaded into load_stringBuffer and entry 1 is unpacked into
	 * load_gameData; only later entries land in load_commonDataArray.
	 */
	public static int[]	load_commonDataList;
	public static Object[]	load_commonDataArray;
	/**
	 * Fallback that getString indexes when it is given a null buffer.
	 */
	public static String[]	load_stringArray;

	/**
	 * Packed string table parsed by getString; the loading bar starts drawing its label once this
	 * is set.
	 */
	public static byte[]	load_stringBuffer;
	/**
	 * 16-bit values unpacked from the second common data resource; level_init and level_setAnswer
	 * read global tuning values at indexes 3 to 10 and a per-state block located through indexes 1
	 * and 2.
	 */
	public static int[]	load_gameData;

	/**
	 * Scratch values for the current state, dropped by load_reset_variable; input_validate keeps
	 * date digits in load_varIntArray slots 3 to 10.
	 */
	public static int[]	load_varIntArray;
	public static long[]	load_varLongArray;
	public static String[]	load_varStringArray;

	/**
	 * Set back to true by load_reset; load_paint draws nothing while it is false.
	 */
	public static boolean 			load_bShowProgressBar;
	
	public static int	load_soundListSize;
	public static int[]	load_soundList;
	/**
	 * Filled by load_update, then handed over to buffer by LoadSounds and set to null.
	 */
	public static Object[]  load_soundArray;
	/**
	 * Priority per sound id; PlaySound ignores a request whose priority is lower than that of the
	 * sound still playing.
	 */
	public static int[]     SoundPriorities;  
	
	public static int render_firstColor;
	public static int render_secondColor;
	
	/**
	 * Set by menu_update on every frame of a selection animation.
	 */
	public static boolean render_needRepaint;
	
	/**
	 * Tip of the axes last drawn by render_coordinate: x past the right end of the x axis, y above
	 * the top of the y axis.
	 */
	public static int coordinate_end_x , coordinate_end_y;
	
	/**
	 * Only mode 1 counts down in timer_update; timer_paint draws modes 1 to 3 and nothing for 0.
	 */
	public static int timer_currentMode;
	/**
	 * Time limit in whole seconds.
	 */
	public static int timer_currentLimit;
	/**
	 * Milliseconds elapsed, compared with timer_currentLimit * 1000.
	 */
	public static int timer_timeElapsed;
	/**
	 * While true timer_update adds no time; level_init sets it and UpdateCountDown clears it when
	 * the countdown ends.
	 */
	public static boolean  timer_stopFlag;
	
	
	/** Resource index to package id. */
	public static int resources_getPackageIndex(int resNumber) {
		// Maps a resource id to the number of its package file; ids that share a file share a
		// number, and loadResource compares this number with the open package to decide whether
		// its stream must be closed. Ids outside 0 to 70 give -1.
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
		// Name of the packed file holding each resource; loadResource opens it as a class resource
		// after prepending a slash. Ids outside 0 to 70 give an empty string.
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
		// Byte length that loadResource reads for each resource; ids outside 0 to 70 give -1.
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
		// Byte position of each resource inside its package file. Within a package the resources
		// sit back to back: id 2 starts at 15448, which is id 1's offset 0 plus its size 15448,
		// and id 3 starts at 16013 = 15448 + 565. The first id of each package starts at 0.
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
	

	/**
	 * Read by timer_update: 0 turns the countdown off, 2 lets it run only on calls with
	 * _modeManuel true, and 3 halves the elapsed time of non-manual calls; m_timerStyleNames holds
	 * one label per value.
	 */
	static int m_timerStyle = 1;

	static String[]			m_timerStyleNames={
		"OFF",
		"NORMAL",
		"PAUSED",
		"BULLET TIME",
	};
		
	/**
	 * Bit value 1 of menu_mode wraps past either end and bit value 2 treats items as a two-column
	 * grid; mode 0 also skips items whose bit is clear in menu_flag.
	 */
	public static int 		menu_mode;
	public static int 		menu_itemCount;
	public static int 		menu_currentItem;
	public static int 		menu_lastItem;
	/**
	 * Bit i set means item i can be selected; menu_update reads it only in mode 0.
	 */
	public static int 		menu_flag;
	
	/**
	 * When true, extra keys in level_update, cheatAnswer and UpdateQuestion change the timer, the
	 * score or the question shown.
	 */
	static boolean cheatOn = false ;
	
	public static int   level_currentPoints;
	public static byte  level_initialLevel;
	public static byte  level_minimumLevel;
	public static byte  level_maximumLevel;
	/**
	 * Difficulty level kept within 0 to 99 by level_setCurrentLevel; level_paint shows it plus
	 * one.
	 */
	public static byte  level_currentLevel;
	public static int   level_easyFastTimeMillis;
	public static int   level_hardFastTimeMillis;
	public static int   level_easySlowTimeMillis;
	public static int   level_hardSlowTimeMillis;
	/**
	 * Answer-time thresholds interpolated between the easy and hard values by level_currentLevel.
	 */
	public static int   level_fastTimeMillis;
	public static int   level_slowTimeMillis;
	/**
	 * Time spent on the current answer; -1 means not timing, and level_update only adds frame time
	 * when it is 0 or more.
	 */
	public static int   level_timeCounterMillis;
	/**
	 * Consecutive right answers, reset to 0 by a wrong one.
	 */
	public static int   level_rightAnswerInARow;
	/**
	 * 1 for a fast answer, -1 for a slow one, 0 otherwise; render_drawAnswer picks its text line
	 * from it.
	 */
	public static int   level_rightAnswerSpeed;
	public static int   level_scoreScaling;
	public static int   level_scoreOffset;	
	/**
	 * Score value at level 0 and at level 100; level_setAnswer interpolates between them by the
	 * current level.
	 */
	public static int   level_score_1;	
	public static int   level_score_100;
	
	/**
	 * Points for the three level tiers, indexed by level / 34.
	 */
	public static int[] level_points = new int[3];

	
	public static int   date_currentDay;
	public static int   date_currentYear;
	/**
	 * Zero-based month from Calendar.MONTH, so date_getDateString reads the month name at string
	 * 92 + month.
	 */
	public static int   date_currentMonth;
	public static int   date_currentHour;
	/**
	 * Calendar.AM_PM: 0 before noon, 1 after; GenerateGreet branches on it.
	 */
	public static int   date_AM_PM;
	
	public static int   input_currentValue;

	public static int   softkey_leftText;
	public static int   softkey_rightText;
	public static int   softkey_currentSelection;
	
	/**
	 * Whole save image, 782 bytes, written to the record store as one record by SaveLoadRecord;
	 * every Get/SetRecordData method addresses it by fixed byte offset.
	 */
	public static byte   record_buffData[]=new byte[782];	

	/**
	 * Stays true until a save loads; ResetRecord then writes byte 18 once and clears the flag.
	 */
	public static boolean NEEDRESETIGP=true;
	
	//Gradient Mascots
	final static int[]GradientStartColors = {0x385691,0x86313E,0x75551C,0x2D5E39,0x8D31E1};
	/**
	 * Each gradient table has five colours indexed by category 0 to 4; the callers turn a negative
	 * category, 5 or 6 into 0 before indexing.
	 */
	final static int[]GradientMidColors = {0x3C61FF,0xA63339,0xE3BE1F,0x33D639,0x9959F6};
	final static int[]GradientEndColors = {0x5EC2FF,0xFF4659,0xFFD241,0x93FF61,0x5D0FA3};

	/**
	 * Used by drawIGMGradient with the same five-category indexing.
	 */
	final static int[]IGMGradientStartColors = {0x06A3FF,0xD94E5E,0xB46D31,0x13B758,0x9959F6};
	final static int[]IGMGradientEndColors = {0x0662F9,0xBC2B3E,0x844517,0x028A3D,0x5D0FA3};
	
	final static int[]IGMSelectionColors = {0x6FD1FF,0xF3A3AF,0xF3AD79,0x5CF490,0xCAA3FF};

	/**
	 * Start and end colour channels, each kept as channel * 256 so the per-band steps keep 8
	 * fractional bits.
	 */
	static int						sR, sG, sB;
	static int						dR, dG, dB;
	static int						BAND_HEIGHT;
	static int						BAND_START_X;
	static int						BAND_END_X;
	static int						BAND_START_Y;
	static int						BAND_END_Y;
	static int						BAND_NUM;
	/**
	 * Amount subtracted from each channel per band; set by setupGradient and read by the two band
	 * loops.
	 */
	static int						deltaR, deltaG, deltaB;
	
	public static int				game_countdown_time;
	public static int				game_checkanswer_time;
	public static boolean			game_ischecking_answer;
	public static int				game_sound_played;
	public static int				game_option_selected;
	
	/**
	 * Full-width variant spanning x 0 to 240.
	 */
	static void setupGradient(int Color1, int Color2, int StartY, int EndY, int BandHeight) {
		setupGradient(Color1, Color2, 0, 240, StartY, EndY, BandHeight);
	}

	/**
	 * Stores the gradient in the shared statics that drawGradient and the Graphics variant read,
	 * so a setup must come right before its draw and a second setup replaces the first. When
	 * StartY equals EndY it returns at once and leaves the previous values in place.
	 */
	static void setupGradient(int Color1, int Color2, int StartX, int EndX,
			int StartY, int EndY, int BandHeight) {
		if (StartY == EndY)
			return;

		// Scales every channel to channel * 256: red is masked then shifted right 8, green keeps
		// its position, blue is shifted left 8. For 0xFF0000, sR becomes 0xFF00 = 255 * 256 and sG
		// and sB are 0.
		sR = (Color1 & 0xff0000) >> 8;
		sG = (Color1 & 0x00ff00);
		sB = (Color1 & 0x0000ff) << 8;

		dR = (Color2 & 0xff0000) >> 8;
		dG = (Color2 & 0x00ff00);
		dB = (Color2 & 0x0000ff) << 8;

		// A zero band height would divide by zero below, so it becomes 1.
		BAND_HEIGHT = (BandHeight==0)?1:BandHeight;
		BAND_START_X = StartX;
		BAND_END_X = EndX;
		BAND_START_Y = StartY;
		BAND_END_Y = EndY;

		BAND_NUM = (BAND_END_Y - BAND_START_Y) / BAND_HEIGHT;
		
		BAND_NUM = (BAND_END_Y - BAND_START_Y) / BAND_HEIGHT;
		// A range shorter than one band gives 0 bands; forcing 1 keeps the next three divisions
		// valid.
		if (BAND_NUM == 0)
			BAND_NUM = 1;
		// Per-band step in fixed point. Red fading from 0xFF to 0x00 over y 0 to 300 in 10-pixel
		// bands gives 30 bands, sR 65280 and deltaR 65280 / 30 = 2176, so the last band drawn has
		// red (65280 - 29 * 2176) >> 8 = 8.
		deltaR = (sR - dR) / (BAND_NUM);
		deltaG = (sG - dG) / (BAND_NUM);
		deltaB = (sB - dB) / (BAND_NUM);
	}

	/**
	 * Paints the bands set up by the latest setupGradient onto the static g, stepping each channel
	 * toward the end colour after every band.
	 */
	static void drawGradient() {
		int R, G, B;

		R = sR;
		G = sG;
		B = sB;

		for (int y = BAND_START_Y; y < BAND_END_Y; y += BAND_HEIGHT) {
			// Shifting right 8 drops the fractional bits, giving back a 0 to 255 channel.
			g.setColor(R>>8, G>>8, B>>8);
            g.fillRect(BAND_START_X, y, BAND_END_X-BAND_START_X, BAND_HEIGHT);

			R -= deltaR;
			G -= deltaG;
			B -= deltaB;
		}
	}
	
	/**
	 * Draws the three-colour category gradient with a 3-pixel white border and 1-pixel bands.
	 */
	static void drawMascotGradient(int Colour, int StartY, int EndY)
	{
		// colours without a gradient of their own fall back to the first one
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		drawMascotGradient(0xFFFFFF, 3, GradientStartColors[Colour], GradientMidColors[Colour], GradientEndColors[Colour], StartY, EndY, 1);
	}
	
	/**
	 * Dialog band with no border and 2-pixel bands. The middle colour is built without splitting
	 * channels: (a ^ b) with the lowest bit of each channel masked off, shifted right once, plus
	 * (a & b). For greens 0x61 and 0xC2 that is (0xA2 >> 1) + 0x40 = 81 + 64 = 145, the floor of
	 * their mean; the mask stops a bit from shifting into the channel below.
	 */
	static void drawDialogGradient(int Colour, int StartY, int EndY)
	{
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		// middle colour is the per-channel average of the mid and end colours
		drawMascotGradient(0xFFFFFF, 0, GradientMidColors[Colour],
				(int) ((((GradientMidColors[Colour] ^ GradientEndColors[Colour]) & 0xfffefefeL) >> 1)
				+ (GradientMidColors[Colour] & GradientEndColors[Colour])), GradientEndColors[Colour], StartY, EndY, 2);
		// Frames the band: a line in the mid colour two pixels above it, one in the end colour one
		// pixel below, and black lines on the rows right next to it.
		g.setColor(GradientMidColors[Colour]);
		g.drawLine(0, StartY-2, 240, StartY-2);
		g.setColor(GradientEndColors[Colour]);
		g.drawLine(0, EndY+1, 240, EndY+1);
		g.setColor(0);
		g.drawLine(0, StartY-1, 240, StartY-1);
		g.drawLine(0, EndY, 240, EndY);
	}
	
	/**
	 * In-game menu band built like drawDialogGradient from the IGM start and end colours, framed
	 * by two white rows above it and two at and below its end.
	 */
	static void drawIGMGradient(int Colour, int StartY, int EndY)
	{
		if(Colour < 0 || Colour == 5 || Colour == 6)
			Colour = 0;
		// middle colour is the per-channel average of the start and end colours
		drawMascotGradient(0xFFFFFF, 0, IGMGradientStartColors[Colour],
				(int) ((((IGMGradientStartColors[Colour] ^ IGMGradientEndColors[Colour]) & 0xfffefefeL) >> 1)
				+ (IGMGradientStartColors[Colour] & IGMGradientEndColors[Colour])), IGMGradientEndColors[Colour], StartY, EndY, 2);
		g.setColor(0xFFFFFF);
		g.drawLine(0, StartY-2, 240, StartY-2);
		g.drawLine(0, EndY+1, 240, EndY+1);
		g.drawLine(0, StartY-1, 240, StartY-1);
		g.drawLine(0, EndY, 240, EndY);
	}

	/**
	 * Paints a white border strip above StartY and another starting at EndY, and between them two
	 * gradients: StartC to MidC down to the midpoint, then MidC to EndC. Each setup overwrites the
	 * shared band state, which is why each draw follows its own setup.
	 */
	static void drawMascotGradient(int BorderColour, int BorderThickness, int StartC, int MidC, int EndC, int StartY, int EndY, int BandHeight)
	{
		// Midpoint of the range, e.g. 224 and 283 give 224 + 29 = 253.
		int mid = StartY + ((EndY-StartY)>>1);
		
		g.setColor(BorderColour);
		g.fillRect(0, StartY-BorderThickness, 240, BorderThickness);
		
		// Skips the gradient when the range has fewer than two rows or is inverted; StartY 161
		// with EndY 3 gives mid 82 and fails the test, so only the borders are drawn.
		// NewMascot_RenderWithText relies on this for its opening animation.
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

		// Uses the same shared band statics as drawGradient, so any setup left for drawGradient is
		// overwritten here.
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
	/**
	 * String id of the current quiz question, an even value from 370 to 468; the answer text is
	 * the next id. setMiniNextState picks it and UpdateQuestion can step it.
	 */
	public static int currentCommonQuestion;
	
	/**
	 * Page index passed to DrawPage for scrolling texts; the drawing code increments it while more
	 * pages remain and resets it to 0 otherwise.
	 */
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
	/**
	 * Set by level_setAnswer so render_drawAnswer restarts the answer animation once, on its first
	 * call after the answer.
	 */
	static boolean m_drawAnswerInit;

	/**
	 * Frees what the last state loaded before the next load: per-state sprites and data, shared
	 * variables and sounds, then zeroes every list size and the step so the caller can fill new
	 * lists. The common sprite and data arrays are kept, which is how load_update can skip common
	 * sprites already present.
	 */
	public static void load_reset() 
	{
		// unloads sprites arrays
		for(int i=0;(load_spriteArray!=null) && (i<load_spriteArray.length  ); i++)
		{
			// Each sprite's image is dropped before the array itself.
			if(load_spriteArray[i] != null)
				load_spriteArray[i]._modules_image = null;
		}
		
		load_spriteArray = null;
		load_spriteList = null;
		
		
		// unloads misc obj array
		load_dataArray = null;
		load_dataList = null;
		
		load_reset_variable();// unloads shared var array
	

		// The player is stopped before the sound data it plays from is released.
		StopSounds();
		UnloadSounds();// unloads sounds
		
		load_soundListSize = 0;
		load_soundArray = null;
		SoundPriorities = null;
		// trigger garbage collection
		ASprite.Gc();

		// All sizes return to 0, so a load run without new lists has no steps.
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

    //PART for load

    // end point of the axes drawn by render_coordinate

    //Common var via all minigames
    static int m_TutorialModeTriesCount;
    /**
     * Incremented once per gamePaint; blinking code masks it with a flash rate.
     */
    public static int game_frameCounter;
    /**
     * Slot index in game_stateStack of the running state, not a state id; getCurrentState returns
     * the id stored there.
     */
    public static int game_currentState;
    /**
     * Ring of 32 state ids, -1 for empty slots; positions wrap with & 0x1f or % 32, and live
     * states run from game_currentState forward to just before game_nextStackPosition.
     */
    public static int[] game_stateStack;
    //for languages
    public static int game_currentLanguage;
    //for changing between various type of minigames
    public static boolean game_currentGameStressingMode;
    /**
     * Category 0 to 4 for minigames; gameInit sets 6, which the gradient helpers draw like 0.
     */
    public static int game_currentGameCategory;
    public static int game_currentGameSelection;
    public static int game_currentTrainingMode;
    public static boolean game_isPlayingTutorialMode;
    //end minigames var
    public static int s_background_color_top;
    /**
     * Top and bottom colours of the full-screen gradient drawn by render_drawBackground.
     */
    public static int s_background_color_bottom;

    //******************************************************************************************
    public static boolean load_update()// Runs one loading step per call
    {
        // Each call performs one step. Steps are numbered through the lists in a fixed order:
        // common sprites, background sprites, state sprites, common data, state data, then sounds.
        // Step 0 also computes the total and allocates the target arrays. A negative
        // load_currentStep skips the work but still counts up.
        if (cGame.load_currentStep >= 0) {
            if (cGame.load_currentStep == 0) {
                // E.g. 16 common sprites, 1 background sprite, 3 sprites, 2 common data, 0 data
                // and 20 sounds give 42 steps, so the loader loop in run calls this 42 times.
                cGame.load_totalSteps = cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize + cGame.load_commonDataListSize + cGame.load_dataListSize + cGame.load_soundListSize;
                //Init all
                if (cGame.load_commonSpriteListSize > 0 && cGame.load_commonSpriteArray == null) {
                    cGame.load_commonSpriteArray = new ASprite[cGame.load_commonSpriteListSize];
                }
                // Background, sprite, data and sound arrays are replaced on every load, unlike the
                // common sprite array.
                if (cGame.load_bgSpriteListSize > 0) {
                    cGame.load_bgSpriteArray = new ASprite[cGame.load_bgSpriteListSize];
                }
                if (cGame.load_spriteListSize > 0) {
                    cGame.load_spriteArray = new ASprite[cGame.load_spriteListSize];
                }
                if (cGame.load_commonDataListSize > 0) {
                    cGame.load_commonDataArray = new Object[cGame.load_commonDataListSize];
                }
                if (cGame.load_dataListSize > 0) {
                    cGame.load_dataArray = new Object[cGame.load_dataListSize];
                }
                if (cGame.load_soundListSize > 0) {
                    cGame.load_soundArray = new Object[cGame.load_soundListSize];
                }
            }
            //Load resources
            boolean bPack = (cGame.load_currentStep == cGame.load_totalSteps - 1) ? true : false;


            // bPack is true only on the final step. The three sprite lists share this branch, and
            // the step picks the list and the index inside it.
            if (cGame.load_currentStep < cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize) {
                int index = 0;
                int[] _list = null;
                ASprite[] _arr = null;
                // With 16 common sprites and 1 background sprite, step 16 selects background slot
                // 0 and step 17 state sprite slot 0.
                if (cGame.load_currentStep < cGame.load_commonSpriteListSize) {
                    index = cGame.load_currentStep;
                    _list = cGame.load_commonSpriteList;
                    _arr = cGame.load_commonSpriteArray;
                } else if (cGame.load_currentStep < cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize) {
                    index = cGame.load_currentStep - cGame.load_commonSpriteListSize;
                    _list = cGame.load_bgSpriteList;
                    _arr = cGame.load_bgSpriteArray;
                } else {
                    index = cGame.load_currentStep - cGame.load_commonSpriteListSize - cGame.load_bgSpriteListSize;
                    _list = cGame.load_spriteList;
                    _arr = cGame.load_spriteArray;
                }
                // Entry index * 2 is the id; a negative id or an already filled slot skips
                // loading, so a common sprite loaded by an earlier run is not read again.
                int rsID = _list[index << 1];
                if (rsID >= 0 && _arr[index] == null) {
                    _arr[index] = new ASprite(loadResource(rsID, bPack), 0);

                    // Loading resource 14 initialises the mascot with whatever common slot 11
                    // holds at that step.
                    if (rsID == 14) {
                        NewMascot_Init(load_commonSpriteArray[11]);
                    }

                    // font line spacing
                    if (rsID == 1) {
                        // Line spacing is set on fixed common slots 0, 5 and 3 when resources 1, 8
                        // and 10 load, whatever slot those resources went into.
                        load_commonSpriteArray[0].SetLineSpacing(4);
                    }
                    if (rsID == 8) {
                        load_commonSpriteArray[5].SetLineSpacing(6);
                    }
                    if (rsID == 10) {
                        load_commonSpriteArray[3].SetLineSpacing(7);
                    }
                    // Lowercase Slot
                    if (rsID == 10) {
                        _arr[index].m_fontSupportsLowercase = true;
                    }

                    // Chooses one of three precalc calls by resource id; the first test is checked
                    // before the second, and the odd list entry is passed through as the first
                    // argument in each case.
                    if (rsID == 5 || rsID == 6 || rsID == 1 || rsID == 7 || rsID == 24 || rsID == 26 || rsID == 40 || rsID == 29 || rsID == 9 || rsID == 10 || rsID == 8) {
                        _arr[index].enablePrecalcImage(_list[(index << 1) + 1], true);
                    } else {
                        if (rsID == 17 || rsID == 38 || rsID == 39 || rsID == 37 || rsID == 27 || rsID == 8 || rsID == 5) {
                            _arr[index].enablePrecalcImageExtend(_list[(index << 1) + 1], true, 5);
                        } else {
                            _arr[index].enablePrecalcImage(_list[(index << 1) + 1], false);
                        }
                    }
                }
                // After the last sprite step the sprite loader's temporary buffer is released.
                if (cGame.load_currentStep == cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize - 1) {
                    ASprite.ClearTemporaryBuffer();
                }
            } else if (cGame.load_currentStep < cGame.load_totalSteps) {
                // dataStep counts from 0 at the first common data step; with 2 common data and 0
                // data entries, dataStep 2 is sound slot 0.
                int dataStep = cGame.load_currentStep - cGame.load_commonSpriteListSize - cGame.load_bgSpriteListSize - cGame.load_spriteListSize;
                int index = dataStep;
                int[] _list = null;
                Object[] _arr = null;
                if (dataStep < cGame.load_commonDataListSize) {
                    _list = cGame.load_commonDataList;
                    _arr = cGame.load_commonDataArray;
                } else if (dataStep < cGame.load_commonDataListSize + cGame.load_dataListSize) {
                    index -= cGame.load_commonDataListSize;
                    _list = cGame.load_dataList;
                    _arr = cGame.load_dataArray;
                } else {
                    index -= cGame.load_commonDataListSize + cGame.load_dataListSize;
                    _list = cGame.load_soundList;
                    _arr = cGame.load_soundArray;
                }
                int rsID = _list[index];
                // The first two common data entries are special: 0 becomes the string table and 1
                // the game data, and their slots in load_commonDataArray stay empty.
                if (dataStep < cGame.load_commonDataListSize && index == 0) {
                    cGame.load_stringBuffer = loadResource(rsID, bPack);
                } else {
                    if (dataStep < cGame.load_commonDataListSize && index == 1)
                    {
                        byte[] gByte = loadResource(rsID, bPack);
                        int len = gByte.length;
                        // Bytes are joined big-endian in pairs, so 0x01 and 0x2C give 300; a
                        // resource of 2n bytes yields n values.
                        cGame.load_gameData = new int[len >> 1];
                        for (int i = 0; i < len; i += 2) {
                            cGame.load_gameData[i >> 1] = ((gByte[i] & 0xFF) << 8) + (gByte[i + 1] & 0xFF);
                        }
                    } else {
                        _arr[index] = loadResource(rsID, bPack);
                    }
                }
            }
        }
        // The step advances even for skipped or negative steps.
        cGame.load_currentStep++;

        // Returns true once every step is done, after LoadSounds has taken over the sound data.
        if (cGame.load_currentStep >= cGame.load_totalSteps) {
            LoadSounds();

            return true;

        } else {
            return false;
        }
    }

    public static void load_paint(Graphics gBuffer) {
        if (load_bShowProgressBar) {
            int loadSteps = cGame.load_totalSteps;
            // Before the totals are known, the current step plus 4 is the divisor, so the bar
            // stays below full: step 2 shows 2 * 100 / 6 = 33%.
            if (loadSteps <= 0) {
                loadSteps = cGame.load_currentStep + 4;
            }
            int loadPercentage = cGame.load_currentStep * 100 / loadSteps;
            if (loadPercentage > 100) {
                loadPercentage = 100;
            }
            drawProcessBar(gBuffer, loadPercentage);
        }
    }

    /**
     * Clears the screen, draws the category dialog band from y 126 to 213, then the bar, the
     * percentage and the loading label; each sprite part is skipped until the sprite it needs is
     * loaded.
     */
    public static void drawProcessBar(Graphics gBuffer, int percent) {
        gBuffer.setClip(0, 0, 240, 300);
        gBuffer.setColor(0);
        gBuffer.fillRect(0, 0, 240, 300);

        int miniGameBackgroundHeight = 126 + 87;
        drawDialogGradient(cGame.game_currentGameCategory, 126, miniGameBackgroundHeight);

        // The bar frame runs from 16 at 0% to 30 at 100% as 16 + percent * 14 / 100, so 50% shows
        // frame 23 over the border frame 0.
        if (load_commonSpriteArray != null) {
            if (load_commonSpriteArray[2] != null) {
                // loadingbarborder
                load_commonSpriteArray[2].PaintFrame(gBuffer, 0, 240 / 2, 294 / 2, 0, 0, 0);
                // disp processbar
                load_commonSpriteArray[2].PaintFrame(gBuffer, 16 + percent * 14 / 100, 240 / 2, 294 / 2, 0, 0, 0);
            }

            // load percentage number
            if (load_commonSpriteArray[0] != null) {
                load_commonSpriteArray[0].SetCurrentPalette(6);
                load_commonSpriteArray[0].DrawString(gBuffer, percent + "%", 240 / 2, 294 / 2, 17);
            }

            // load string
            if (load_commonSpriteArray[0] != null && load_stringBuffer != null) {
                if (getString(load_stringBuffer, 207) != null) {
                    load_commonSpriteArray[0].SetCurrentPalette(6);
                    // The label y is 199 + (213 - 126 - 73) / 2 - 1 = 205.
                    load_commonSpriteArray[0].DrawString(gBuffer, getString(load_stringBuffer, 207), 240 / 2, 399 / 2 + ((miniGameBackgroundHeight - 126 - 73) / 2) - 1, 3);
                }
            }
        }
    }
    //******************************************************************************************

    public static void render_drawBackground(Graphics g, String title) {
        // Everything below is chosen by the state id at the top of the stack and, in places, by
        // the id in the following slot; state 8 gets only the gradient.
        int upperMargin = 0;
        int stringWidth = 111;

        //drawmascots + back
        drawMascotGradient(g, s_background_color_top, s_background_color_bottom, 0, 300, 10);

        // mascot
        if (game_stateStack[game_currentState] < 0xf) {
            if (game_stateStack[(game_currentState + 1) % 32] != 0x28) {
            }
        }

        if (game_stateStack[game_currentState] != 8) {
            render_drawTopBar(game_currentGameCategory, true);

            // The language flag frame from background slot 0 is skipped on states 13, 14 and 140
            // and during a tutorial.
            if ((game_stateStack[game_currentState] != 0xd && game_stateStack[game_currentState] != 0xe && game_stateStack[game_currentState] != 0x8c) && !game_isPlayingTutorialMode) {
                load_bgSpriteArray[0].PaintFrame(g,
                        game_currentLanguage, 2, 3, 0, 0, 0);
            }

        }

        int alignment = 1;
        int textPosition = stringWidth;


        // States 140, 141 and ids below 15 centre the title at x 120, unless the following stack
        // slot holds state 40.
        if (game_stateStack[game_currentState] == 141 || game_stateStack[game_currentState] == 140 || game_stateStack[game_currentState] < 0xf) {
            if (game_stateStack[(game_currentState + 1) % 32] != 0x28) {
                alignment = 1;
                textPosition = 120;
            }
        }

        if (game_stateStack[game_currentState] != 8) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            // && binds tighter than ||, so this reads (15 <= id <= 29) or id 40 or id 10; those
            // titles move 8 pixels right, and state 22 in language 1 at level 99 or more moves
            // back 7.
            if (game_stateStack[game_currentState] >= 0xf &&
                    game_stateStack[game_currentState] <= 29 || game_stateStack[game_currentState] == 0x28 || game_stateStack[game_currentState] == 10) {
                textPosition += 0x08;

                if (game_stateStack[game_currentState] == 22 && game_currentLanguage == 1 && level_currentLevel >= 99) {
                    textPosition -= 0x07;
                }
            }
            load_commonSpriteArray[0].DrawString(g,
                    title,
                    textPosition,
                    0 + 6,
                    alignment);
        }
    }
    //******************************************************************************************

    /*
     * Function: render_drawAnswer
     * Description:
     * Draw the right/wrong answer animation. For a right answer it also draws
     * the answer speed and the number of right answers in a row.
     */

    public static void render_drawAnswer(boolean isRightAnswer) {
        // Animation 1 is the right-answer animation, 0 the wrong one.
        int animationIndex = (isRightAnswer) ? 1 : 0;

        if (m_drawAnswerInit) {
            load_commonSpriteArray[9].SetCurrentAnimation(animationIndex, false);
            m_drawAnswerInit = false;
        }

        g.setClip(0, 0, 240, 300);
        // Print right/wrong
        int answerAnimationX = 240 / 2;
        int answerAnimationY = 0 + 150;
        int extraSpace = 0;

        if (isRightAnswer) {
            load_commonSpriteArray[9].PaintAndUpdateCurrentAnimation(g, answerAnimationX, answerAnimationY - 21 - extraSpace, 0, 0, 0);

            // Print Right Answer Speed||||Right Answers in a raw
            int right_Answer_Speed = level_rightAnswerSpeed;
            int right_Answer_in_a_row = level_rightAnswerInARow;
            boolean bDrawAnswerInARow = false;
            // The streak line appears on every fifth right answer in a row: 5, 10 and 15 show it,
            // 7 does not.
            if (right_Answer_in_a_row > 0 && (right_Answer_in_a_row % 5 == 0)) {
                bDrawAnswerInARow = true;
            }
            // One text line for a fast or slow answer and one for a streak; the white box is 5 +
            // 12 pixels per line high, so two lines make it 29.
            int lineEqualsNum = 0;
            if (right_Answer_Speed != 0) {
                lineEqualsNum++;
            }
            if (bDrawAnswerInARow) {
                lineEqualsNum++;
            }
            if (lineEqualsNum > 0) {
                g.setColor(0xffffff);
                answerAnimationY++;
                // The box spans x 55 to 185, 130 pixels around the centre 120.
                g.fillRect(answerAnimationX - 45 - 16 - 4, answerAnimationY - 4, 130, 5 + 12 * (lineEqualsNum));
                g.setColor(0x000000);
                g.drawRect(answerAnimationX - 45 - 16 - 4, answerAnimationY - 4, 129, 5 + 12 * (lineEqualsNum));

                answerAnimationY++;
                load_commonSpriteArray[0].SetCurrentPalette(6);
                // Speed 0 adds no line; -1 draws string 156 and 1 draws string 155.
                if (right_Answer_Speed == -1) {
                    load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 156), answerAnimationX, answerAnimationY, 17);
                    answerAnimationY += 12;
                } else if (right_Answer_Speed == 1) {
                    load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 155), answerAnimationX, answerAnimationY, 17);
                    answerAnimationY += 12;
                }

                if (bDrawAnswerInARow) {
                    String temp = "" + right_Answer_in_a_row;
                    temp += " ";
                    temp += getString(load_stringBuffer, 157);
                    load_commonSpriteArray[0].DrawString(g, temp, answerAnimationX, answerAnimationY, 17);
                }
            }
        } else {
            //Wrong answer
            load_commonSpriteArray[9].PaintAndUpdateCurrentAnimation(g, answerAnimationX, answerAnimationY - 21 - extraSpace, 0, 0, 0);
        }

        // In a tutorial, once the tries counter reaches 0 and the answer animation finishes, the
        // results are stored and the state is popped.
        if (load_commonSpriteArray[9].IsAnimationDone() && game_isPlayingTutorialMode && m_TutorialModeTriesCount == 0) {
            CollectionData();
            //Tutorial is done
            popState();
        }
    }

    public static void render_drawTimeOver() {
        cGame.g.setClip(0, 0, 240, 300);

        load_commonSpriteArray[3].SetCurrentPalette(4);
        load_commonSpriteArray[3].UpdateStringSize(getString(load_stringBuffer, 90));
        // Box width is twice the text width and height six text lines, centred on (120, 150) and
        // filled through cMiniGames with the category start colour.
        cMiniGames.FillRectUsingDrawRGB(cGame.g, GradientStartColors[cGame.game_currentGameCategory], 240 / 2 - load_commonSpriteArray[3]._text_w, 300 / 2 - load_commonSpriteArray[3]._text_h * 6 / 2, load_commonSpriteArray[3]._text_w << 1, load_commonSpriteArray[3]._text_h * 6, 50);
        cGame.g.setColor(0);
        cGame.g.drawRect(240 / 2 - load_commonSpriteArray[3]._text_w, 300 / 2 - load_commonSpriteArray[3]._text_h * 6 / 2, (load_commonSpriteArray[3]._text_w << 1) - 1, (load_commonSpriteArray[3]._text_h * 6) - 1);

        load_commonSpriteArray[3].DrawPage(cGame.g, getString(load_stringBuffer, 90),
                240 / 2, 300 / 2, 240 - 24, 300 / 2, -1, true);

        // Softkey id -5 draws nothing in softkey_paint, so both softkeys stay blank.
        softkey_init(-5, -5);
    }

    public static void render_coordinate(int x, int y, int width, int height, boolean hnums, boolean hlines, int hnums_count,
            int vnums_count, int x_shift, int y_shift, boolean hgrid, int hnums_start, int vnums_type,
            String vnums_title, String hnums_title) {
        // The axes run right and up from the origin (x, y); the stored ends add the shifts to
        // width and height.
        coordinate_end_x = x + width + x_shift;
        coordinate_end_y = y - height - y_shift;
        int vlift = 14;

        // hnums_count and vnums_count divide the width and height here and below, so they must be
        // above zero whenever the grid or labels are drawn. Width 200 with hnums_count 4 puts grid
        // lines every 50 pixels.
        if (hgrid) {
            g.setColor(0xffffff);
            g.fillRect(x, y - height - 2, width + 3, height + 2);

            g.setColor(0xace5ff);
            for (int i = 0; i <= hnums_count; i++) {
                g.drawLine(x + 1 + width / hnums_count * i, y - 1, x + 1 + width / hnums_count * i, y - height - 1);
            }
            for (int i = 0; i <= vnums_count; i++) {
                g.setColor(0xace5ff);
                g.drawLine(x + 1, y - 1 - height / vnums_count * i, x + width, y - 1 - height / vnums_count * i);

                g.setColor(0x000000);
                // A line from a point to itself plots one black pixel at each grid crossing.
                for (int j = 0; j <= hnums_count; j++) {
                    g.drawLine(x + 1 + width / hnums_count * j, y - 1 - height / vnums_count * i, x + 1 + width / hnums_count * j, y - 1 - height / vnums_count * i);
                }
            }
        }

        g.setColor(0x000000);
        // Axis lines sit one pixel outside the plot, followed by small arrowheads at their far
        // ends.
        g.drawLine(x - 1, y + 1, x - 1, coordinate_end_y);
        g.drawLine(x - 1, y + 1, coordinate_end_x, y + 1);

        g.drawLine(coordinate_end_x - 1, y, coordinate_end_x - 1, y + 2);
        g.drawLine(coordinate_end_x - 2, y - 1, coordinate_end_x - 2, y + 3);
        g.drawLine(x - 2, coordinate_end_y + 1, x, coordinate_end_y + 1);
        g.drawLine(x - 3, coordinate_end_y + 2, x + 1, coordinate_end_y + 2);

        g.setColor(0x8EA3C0);
        if (hnums) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            for (int i = 0; i <= hnums_count; i++) {
                g.fillRect(x + 1 + i * (width / hnums_count), y + 3, 1, 2);
                if (hnums_start >= 0) {
                    load_commonSpriteArray[0].DrawNumber(g, hnums_start + i, x + 1 + i * (width / hnums_count), y + 6, 17);
                }
            }
            load_commonSpriteArray[0].DrawString(g, vnums_title, coordinate_end_x + 1, y + 1, 6);
        }

        if (hlines) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            // Label rows are spaced at least 14 pixels apart; height 60 with 6 rows gives 10,
            // raised to 14, so the top labels reach above the plot.
            int a = height / vnums_count;
            if (a < vlift) {
                a = vlift;
            }

            for (int i = 0; i <= vnums_count; i++) {
                g.fillRect(x - 4, y - 1 - i * a, 2, 1);
                if (i > 0) {
                    // Type 1 draws sprite frames counting down from 7 at the first row, type 2 the
                    // numbers 20, 40, 60 and so on; other types draw only the tick.
                    if (vnums_type == 1) {
                        load_spriteArray[0].PaintFrame(g, 7 - (i - 1), x - 4 - 1 - 7 + 0, y - 1 - i * a, 0, 0, 0);
                    } else if (vnums_type == 2) {
                        load_commonSpriteArray[0].DrawNumber(g, 10 * 2 + (i - 1) * 20, x - 4 - 1, y - i * a, 10);
                    }
                }
            }

            load_commonSpriteArray[0].UpdateStringSize(hnums_title);
            // The title is centred on the y axis but kept at least 8 pixels from the left edge.
            load_commonSpriteArray[0].DrawString(g, hnums_title, ((x - load_commonSpriteArray[0]._text_w / 2 < 8) ? 8 : x - load_commonSpriteArray[0]._text_w / 2) + 0, coordinate_end_y - 1, 36);
        }
    }

    /**
     * Draws the help page for the current game and returns true when DrawPage reports more text
     * past currentPage, which callers use to advance question_textScroll. Layout is fixed: band
     * from y 47 to 253, header at 56, game name at 84, body page centred at 180.
     */
    public static boolean drawHelpInfo(int currentPage) {
        int Y = 0;
        final int h_block1 = 206;//icon
        g.setClip(0, 0, 240, 300);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 300);
        g.setColor(0xff9900);
        Y = 47;
        drawDialogGradient(game_currentGameCategory, Y, Y + h_block1);
        load_commonSpriteArray[0].SetCurrentPalette(6);
        drawPressAnyKey(load_commonSpriteArray[0], 240 / 2, Y + h_block1 + (300 - (Y + h_block1)) / 2 + 0, 3);

        Y += 9;
        int helpTrOffset = 205;//1st line
        // Languages 5 and 6 use header string 206 for category 3; everything else uses 205,
        // followed by the category name at 58 + category.
        if (game_currentLanguage == 6 || game_currentLanguage == 5) {
            if (game_currentGameCategory == 3) {
                helpTrOffset = 206;
            }
        }
         load_commonSpriteArray[0].DrawString(g,
                 getString(load_stringBuffer, helpTrOffset) + getString(load_stringBuffer, 58 + game_currentGameCategory),
                 240 / 2, Y, 17);
        Y += 28;
        load_commonSpriteArray[3].SetCurrentPalette(4);
        load_commonSpriteArray[3].DrawString(g,
                getString(load_stringBuffer, 0 + (game_currentGameCategory * 3 + game_currentGameSelection)), //**Game Name**
                240 / 2, Y, 17);
        Y += 31;

        // Draw help

        if ((game_currentGameStressingMode || game_currentTrainingMode == 1)
                && ((game_currentGameCategory == 0 && game_currentGameSelection == 0)
                || (game_currentGameCategory == 3 && game_currentGameSelection == 0)
                || (game_currentGameCategory == 3 && game_currentGameSelection == 3))) {
            // Name and help ids use category * 3 + selection, so category 3, selection 1 gives
            // name 10 and help 168. In stress or training-1 mode, game 0 switches to help 686 and
            // game 9 to 684, while game 12 keeps 170 but gets the wider 240-pixel box.
            int strID = 158 + (game_currentGameCategory * 3 + game_currentGameSelection);

            if (game_currentGameCategory == 0 && game_currentGameSelection == 0) {
                strID = 686;
            }

            if (game_currentGameCategory == 3 && game_currentGameSelection == 0) {
                strID = 684;
            }


            if (load_commonSpriteArray[0].DrawPage(g,
                    getString(load_stringBuffer, strID),
                    240 / 2, Y + 65, 240, 130, currentPage, true) > 0) {
                return true;
            }
        } else {   // Draw regular help
            if (load_commonSpriteArray[0].DrawPage(g,
                    getString(load_stringBuffer, 158 + (game_currentGameCategory * 3 + game_currentGameSelection)),
                    240 / 2, Y + 65, 198, 130, currentPage, true) > 0) {
                return true;
            }
        }

        return false;
    }


    /*
     * Function: render_drawTwoFrameSpriteAnimation
     * Description: blinking frame. On frames selected by flashRate, while no answer
     * is being checked, the frame is drawn shifted by (touched_x, touched_y).
     */
    public static void render_drawTwoFrameSpriteAnimation(ASprite spr,
            int frameNumber, int sx, int sy, int touched_x, int touched_y, int flashRate) {
         // flashRate is a bit mask on game_frameCounter: 8 draws the shifted frame on 8 frames and
         // the plain one on the next 8. Shifting stops while an answer is being checked.
         if ((game_frameCounter & flashRate) != 0 && !game_ischecking_answer) {
            spr.PaintFrame(g, frameNumber, sx + touched_x, sy + touched_y, 0, 0, 0);
        } else {
            spr.PaintFrame(g, frameNumber, sx, sy, 0, 0, 0);
        }
    }
    /*
     * Function: render_drawButtonFrame
     * Description: draws a button border in the given color with a dark grey outline around it.
     */

    public static void render_drawButtonFrame(int offset_x, int offset_y, int w, int h, int border_size, int buttonBackgroundColor) {
        // Paints border_size nested rectangles in the button colour, each two pixels wider and two
        // shorter than the last, then a dark grey outline with cut corners around them.
        int _x, _y;
        _x = offset_x;
        _y = offset_y;
        g.setColor(buttonBackgroundColor);
        for (int i = 0; i < border_size; i++) {
            g.drawRect(_x - i, (_y - border_size) + i, w + (i * 2), h + (border_size - (i * 2)));
        }

        g.setColor(0x444444);

        g.drawLine(_x - border_size, (_y - border_size) + h, _x - border_size, _y);
        g.drawLine(_x - border_size, _y, _x + 1, _y - border_size - 1);
        g.drawLine(_x + 1, _y - border_size - 1, (_x + w) - 1, _y - border_size - 1);
        g.drawLine(_x + w - 1, _y - border_size - 1, (_x + w) + border_size, _y);
        g.drawLine((_x + w) + border_size, _y, (_x + w) + border_size, (_y + h) - border_size);
        g.drawLine((_x + w) + border_size, (_y + h) - border_size, _x + w - 1, _y + h + 1);
        g.drawLine(_x + w - 1, _y + h + 1, _x + (1), _y + h + 1);
        g.drawLine(_x + 1, _y + h + 1, _x - border_size, (_y + h) - border_size);
    }


/** Common resource sprite array. */


static boolean s_bInQuestion = false;


/**
 * Milliseconds since the previous frame; run replaces values above 300 or below 0 with 100.
 */
public static long		game_timeDiff;
/**
 * Key bits from getKeyMask that went down since the last frame, set by processKeyPress.
 */
public static int		game_keyPressedSingle;
/**
 * The last key's bits once it has repeated for more than four frames, otherwise 0.
 */
public static int		game_keyPressedHeld;

private static Player	game_sound;

/**
 * Incremented by gamePaint; blinks test globalTick % 20 < 10, and the button painters reset it on
 * any key so the selected item reappears at once.
 */
static int globalTick = 0;
/**
 * True while 6 to 15 seconds remain in timer_update's countdown, false above 15.
 */
public static boolean m_bTimerInFinalTicking = false;

	/**
		Draw content of a big button (220x41).
		\param	a_x          x position.
		\param	a_y          y position.
		\param  a_palette    Major color of this content.
		\param  a_selected   Is the category selected ?
		***/
	public static void render_drawBigButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		// A selected button is drawn one pixel down and right while the action press is shown.
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		// The selected button uses its palette for the first 10 of every 20 ticks and palette 6 +
		// a_palette otherwise; unselected buttons always use the latter.
		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 1, a_x, a_y, 0, 0, 0);
		cGame.render_drawButtonFrame(a_x-110,a_y,220,41,2,0xEEEEEE);
	}

	public static void render_drawSmallButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 2, a_x, a_y, 0, 0, 0);
		cGame.render_drawButtonFrame(a_x-110,a_y,220,20,2,0xEEEEEE);
	}

	public static void render_drawShortButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 3, a_x, a_y, 0, 0, 0);
		cGame.render_drawButtonFrame(a_x-70,a_y,140,20,2,0xEEEEEE);
	}


	/**
	 * Twelve top bar colours indexed by a_color in render_drawTopBar.
	 */
	static final 	int[] BOTTOM_COLOR = {
  116472, 16076146, 13468247, 4381027, 12023807, 9347757, 2191615, 12059695, 8144434, 2586946, 8072641, 7765136};

	static boolean m_newMascot_isAnswerCorrect;
	/**
	 * Animation ids and loop counts for the mascot queue, ten entries each, filled by
	 * NewMascot_AddAnimation and walked by NewMascot_Render.
	 */
	static int[] m_newMascot_AnimList;
	static int[] m_newMascot_LoopCount;
	static  int m_newMascot_currentAnimIndex;
	static  int m_newMascot_currentLoopCount;
	static  int m_newMascot_animCount;
	static  ASprite m_newMascot_Sprite;
	static  int m_newMascot_X;
	static  int m_newMascot_Y;
	/**
	 * Target that NewMascot_updatePosition moves the mascot toward.
	 */
	static  int m_newMascot_TargetX;
	static  int m_newMascot_TargetY;
	static int m_newMascot_movementStep = 20;
	static boolean m_newMascot_isVisible = true;


	public static void render_drawTopBar(int a_color, boolean full){
		// The brain test draws its bar in colour 0 whatever colour is passed.
		if(cStates.m_isInBrainTestState)
			a_color = 0;
		g.setColor(BOTTOM_COLOR[a_color]);
		g.fillRect(0, 2, 240, 20);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 2);
		g.fillRect(0, 20+2, 240, 3);
	}


	/******************************************************************************************************/
	/*************************************************   TIMER   ******************************************/
	/******************************************************************************************************/

	public static void timer_init(int a_mode, int a_limit) {
		// Resets the elapsed time; counting starts only once timer_stopFlag is clear.
		timer_currentMode	= a_mode;
		timer_currentLimit	= a_limit;
		timer_timeElapsed	= 0;
	}

public static boolean timer_update(boolean _modeManuel) {

		// Returns false without counting when the style is off, or paused and the call is not
		// manual.
		if (m_timerStyle == 0 || (m_timerStyle == 2 && !_modeManuel)) {
			return false;
		}
		// Whole seconds left: limit 60 and 47500 ms elapsed give 60 - 47 = 13.
		int cpt = (timer_currentLimit-timer_timeElapsed/1000);
		long timeDiff = cGame.game_timeDiff;
		if (m_timerStyle == 3 && !_modeManuel) {
			// Bullet time adds only half of the frame time.
			timeDiff>>=1;
		}

		switch(timer_currentMode) {
			case 1 : // timer décroissant
				// Sound 0 plays in the last 5 seconds; from 15 down to 7 sound 1 plays and final
				// ticking is flagged; at exactly 6 the playing sound is stopped.
				if(cpt<=5) {
					PlaySound(0);
				} else {
					if(cpt<=15) {
						m_bTimerInFinalTicking = true;
						if(cpt>6)
							PlaySound(1);

					    if (cpt == 6) {
						    if (cGame.game_sound != null) {
						      StopSounds();
						    }
						}
					} else {
						m_bTimerInFinalTicking = false;
					}
				}

				if (!timer_stopFlag) {
					timer_timeElapsed+=timeDiff;
				}
				// Strictly greater: a 60-second limit expires once more than 60000 ms have
				// elapsed. In training mode 0 the category play count is also stored and saved.
				if((timer_timeElapsed)>(timer_currentLimit*1000))
				{
					PlaySound(2);
					if(cGame.game_currentTrainingMode == 0)
					AddPlayTimeForCurrentCategory();
					return true;
				}
				break;
		}
		return false;
	}

	static int date_currentHour24;

	/**
	 * Draws the remaining seconds as two digit frames from common slot 6 at x 2 and 17; negative
	 * time shows 0.
	 */
	public static void timer_paint(){

		switch(timer_currentMode) {

			case 0:

				break;

			case 1:
			case 2:
			case 3:

				int time = timer_currentLimit - timer_timeElapsed/1000;
				time = time<0?0:time;

				// During the last 15 seconds the digits blink
				int a_colorFlag = 0;
				if (time<=15) {
					cGame.load_commonSpriteArray[7].SetCurrentPalette(2);
					// In that window the digits hide whenever bit 0x200 of the elapsed
					// milliseconds is clear, i.e. 512 ms hidden then 512 ms shown.
					a_colorFlag = ((timer_timeElapsed&0x200)==0?1:0);
				} else {
					cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
				}
				if (a_colorFlag == 0) {
					cGame.load_commonSpriteArray[6].PaintFrame(cGame.g, time/10, 2, 11, 0, 0, 0);
					cGame.load_commonSpriteArray[6].PaintFrame(cGame.g, time%10, 17, 11, 0, 0, 0);
				}
				break;
		}

	}


	/**
	 * Opening animation state for the mascot text band; see NewMascot_setGradient.
	 */
	static  int m_newMascot_gradientDelta;
	static  int m_newMascot_gradientStartY;
	static  int m_newMascot_gradientEndY;

	static  int m_newMascot_dx;
	static  int m_newMascot_dy;

	static  ASprite m_newMascot_titleFont;
	static  int m_newMascot_titlePalette;
	static  ASprite m_newMascot_bodyFont;
	static  int m_newMascot_bodyPalette;

	/**
		Initialize mascot structure.
	**/
	public static void NewMascot_Init(ASprite a_sprite) {
		// The queue and message arrays are allocated once and reused by later inits.
		if(m_newMascot_AnimList == null) {
			m_newMascot_AnimList = new int[10];
			m_newMascot_LoopCount = new int[10];
			m_newMascot_MsgList = new String[3];
		}
		m_newMascot_Sprite = a_sprite;

		NewMascot_Reset();
	}


	/**
	 * Restarts the queue empty so NewMascot_AddAnimation fills it from index 0.
	 */
	public static void NewMascot_ResetAnim () {
		m_newMascot_currentAnimIndex = 0;
		m_newMascot_animCount = 0;
		m_newMascot_currentLoopCount = 0;
	}
	/**
		Reset mascot
	**/
	public static void NewMascot_Reset() {
		// Position and target return to (0, 0), the mascot becomes visible, and title and body
		// fonts come from common slots 3 and 0, which must already be loaded.
		NewMascot_ResetAnim ();
		m_newMascot_X				= 0;
		m_newMascot_Y				= 0;
		m_newMascot_TargetX	= 0;
		m_newMascot_TargetY = 0;
		m_newMascot_isVisible				= true;
		m_newMascot_dx = 1;
		m_newMascot_dy = 1;
		m_newMascot_titleFont = load_commonSpriteArray[3];
		m_newMascot_titlePalette 	= 4;
		m_newMascot_bodyFont = load_commonSpriteArray[0];
		m_newMascot_bodyPalette=6;
		m_newMascot_currentMsgIndex= 0;
		m_newMascot_animCount = 0;
	}

	/**
	 * Appends without a bounds check: at most ten entries fit, and the last entry needs loop count
	 * 0 for NewMascot_Render to stay on it.
	 */
	public static void NewMascot_AddAnimation(int a_anim, int a_loopCount) {
		m_newMascot_AnimList[m_newMascot_animCount] = a_anim;
		m_newMascot_LoopCount[m_newMascot_animCount] = a_loopCount;

		m_newMascot_animCount++;
	}
	/**
		Rewind all mascot animations
	**/
	public static void NewMascot_Rewind() {
		// Starts the first queued animation with its loop count minus one as the repeats left, -1
		// for a looping entry.
		m_newMascot_currentAnimIndex = 0;
		m_newMascot_currentLoopCount = m_newMascot_LoopCount[m_newMascot_currentAnimIndex]-1;
		m_newMascot_Sprite.SetCurrentAnimation (m_newMascot_AnimList[m_newMascot_currentAnimIndex], false);
	}


	/**
	 * When the current animation ends, an entry with a positive loop count replays until its
	 * counter reaches 0 and then moves to the next entry; an entry with loop count 0 replays
	 * forever. Queue (7,1),(8,1),(0,0) plays 7 once, 8 once, then 0 without end.
	 */
	public static void NewMascot_Render(Graphics a_graphics, int a_x, int a_y) {

		// Is the mascot allowed to draw itself ?
		if(!m_newMascot_isVisible)
			return;

		// The current mascot animation is finished
		if (m_newMascot_Sprite.IsAnimationDone()) {

			// If animation has loop count, we directly go to the next animation if finished
			// Else we run the animation and check if looped value
			if (m_newMascot_LoopCount[m_newMascot_currentAnimIndex] > 0) {
				if (m_newMascot_currentLoopCount == 0) {
					m_newMascot_currentAnimIndex++;
					m_newMascot_currentLoopCount = m_newMascot_LoopCount[m_newMascot_currentAnimIndex]-1;
				} else {
					m_newMascot_currentLoopCount--;
				}
			}
			m_newMascot_Sprite.SetCurrentAnimation (m_newMascot_AnimList[m_newMascot_currentAnimIndex], false);
		}
		m_newMascot_Sprite.PaintAndUpdateCurrentAnimation(a_graphics, a_x, a_y, 0, 0, 0);
	}

	/**
	 * Jumps to the point at once, leaving no movement to do.
	 */
	public static void NewMascot_SetPosition(int a_x, int a_y) {
		m_newMascot_TargetX = a_x;
		m_newMascot_X = a_x;
		m_newMascot_TargetY = a_y;
		m_newMascot_Y = a_y;
	}

	/**
	 * Stores the distance left on each axis; NewMascot_updatePosition halves it each call.
	 */
	public static  void NewMascot_SetTargetPosition(int a_x, int a_y) {
		m_newMascot_TargetX = a_x;
		m_newMascot_TargetY = a_y;

		// Set the movement direction
		if (m_newMascot_X > m_newMascot_TargetX) {
			m_newMascot_dx = m_newMascot_X-m_newMascot_TargetX;
		}else {
			m_newMascot_dx = m_newMascot_TargetX-m_newMascot_X;
		}

		if (m_newMascot_Y > m_newMascot_TargetY) {
			m_newMascot_dy = m_newMascot_Y-m_newMascot_TargetY;
		}else {
			m_newMascot_dy = m_newMascot_TargetY-m_newMascot_Y;
		}
	}

	static String m_newMascot_TitleText;
	static String m_newMascot_BodyText;

	/*
	* Set the text of the mascot (the title and the description).
	* \param a_title : text title to draw.
	* \param a_name  : text to draw
	*/
	public static  void NewMascot_setText(String a_title, String a_name) {
		m_newMascot_TitleText = a_title;
		m_newMascot_BodyText = a_name;
		// Inside a question s_bInQuestion is set, so text set on every frame keeps its scroll
		// page.
		if(!s_bInQuestion)
			question_textScroll = 0;
	}

	public static void NewMascot_setTitleStyle( ASprite a_font, int a_palette)
	{
		m_newMascot_titleFont = a_font;
		m_newMascot_titlePalette = a_palette;
	}

	/**
	 * Saves the band and its height as the starting inset of the opening animation.
	 */
	public static  void NewMascot_setGradient(int a_yStart, int a_yEnd) {
		m_newMascot_gradientStartY = a_yStart;
		m_newMascot_gradientEndY = a_yEnd;
		m_newMascot_gradientDelta = m_newMascot_gradientEndY-m_newMascot_gradientStartY;
	}

	public static  String NewMascot_getTextBody() {
		return m_newMascot_BodyText;
	}

	/**
	 * Halves the remaining distance each call and places the mascot that far from the target. From
	 * y 418 to 265 (distance 153) the positions are 341, 303, 284, 274, 269, 267, 266, 265,
	 * arriving on the eighth call.
	 */
	public static void NewMascot_updatePosition() {
		if(m_newMascot_X<m_newMascot_TargetX) {
			m_newMascot_dx>>=1;
			m_newMascot_X = m_newMascot_TargetX - m_newMascot_dx;
		} else {
			if (m_newMascot_X>m_newMascot_TargetX) {
				m_newMascot_dx>>=1;
				m_newMascot_X = m_newMascot_TargetX + m_newMascot_dx;
			}
		}

		if(m_newMascot_Y<m_newMascot_TargetY) {
			m_newMascot_dy>>=1;
			m_newMascot_Y = m_newMascot_TargetY - m_newMascot_dy;
		} else {
			if (m_newMascot_Y>m_newMascot_TargetY) {
				m_newMascot_dy>>=1;
				m_newMascot_Y = m_newMascot_TargetY + m_newMascot_dy;
			}
		}
	}
	/**
	 * Draws the text band, the title page, the body page and the mascot. Colours without their own
	 * gradient fall back to 0, and the brain test and shown-question screens always use colour 0.
	 */
	public static void NewMascot_RenderWithText(Graphics a_graphics, int a_currentColor, int a_titleMargin) {

		if(a_currentColor<0 || a_currentColor==5 || a_currentColor==6)
			a_currentColor = 0;

		if(!m_newMascot_isVisible)
			return;

		int gradientStartY = m_newMascot_gradientStartY;
		int gradientEndY = m_newMascot_gradientEndY;
		int gradientCenterY = m_newMascot_gradientStartY+((m_newMascot_gradientEndY-m_newMascot_gradientStartY)>>1);

		// While the inset is above 1 the band is drawn shrunk by it and the inset halves per
		// frame. For 3..161 the inset 158 gives the inverted range 161..3, which draws only
		// borders; then 79 gives 82..82, then 39 gives 42..122, until the full band shows.
		if (m_newMascot_gradientDelta > 1) {
			gradientStartY = m_newMascot_gradientStartY + m_newMascot_gradientDelta;
			gradientEndY = m_newMascot_gradientEndY - m_newMascot_gradientDelta;
			m_newMascot_gradientDelta>>=1;
		}
		// Draw the gradient
		if(!cStates.m_isInBrainTestState && !cStates.m_showQuestion)
			drawMascotGradient(a_currentColor, gradientStartY, gradientEndY);
		else
			drawMascotGradient(0, gradientStartY, gradientEndY);

		// Text starts 4 pixels inside the band.
		gradientStartY +=4;

		// The title test below compares references with the "" literal, so it matches titles
		// passed as that literal, as NewMascot_NextMsg does.
		m_newMascot_titleFont.SetCurrentPalette(m_newMascot_titlePalette);
		// Draw the title
		if(m_newMascot_TitleText!="") {
			m_newMascot_titleFont.DrawPage(	g,
											m_newMascot_TitleText,
											a_titleMargin,
											gradientStartY,
											229-a_titleMargin,
											gradientEndY-gradientStartY-(((m_newMascot_titleFont._modules_h[0]&0x000000FF)+m_newMascot_titleFont._line_spacing)),
											0,
											true,
											0x14);
		}

		// The body starts below the title: one body line height plus one title line height for
		// each line the title page drew (ASprite.s_drawPage_nLine), minus 1; with no title it
		// starts at the top.
		m_newMascot_bodyFont.SetCurrentPalette(m_newMascot_bodyPalette);

		// Draw the body text page
		int title_offset = m_newMascot_TitleText==""?0:(((m_newMascot_bodyFont._modules_h[0]&0x000000FF)+m_newMascot_bodyFont._line_spacing)+(((m_newMascot_titleFont._modules_h[0]&0x000000FF)+m_newMascot_titleFont._line_spacing)*ASprite.s_drawPage_nLine)-1);
		// DrawPage returns above 0 while text remains past the current page, so the page index
		// advances each frame until the end and then restarts at 0.
		if (
				m_newMascot_bodyFont.DrawPage(
					g,
					m_newMascot_BodyText,
					a_titleMargin,
					gradientStartY+title_offset,
					229-a_titleMargin+10,
					gradientEndY-gradientStartY-(((m_newMascot_bodyFont._modules_h[0]&0x000000FF)+m_newMascot_bodyFont._line_spacing)>>1)- title_offset+m_newMascot_bodyFont.GetLineSpacing()-5,
					question_textScroll,
					true,
					0x14
				)>0
			)
				question_textScroll++;
		else
			question_textScroll=0;

		// Draw the mascot
		NewMascot_Render(a_graphics, m_newMascot_X, m_newMascot_Y);
	}

	static boolean NewMascot_isAnswerCorrect() {
		return m_newMascot_isAnswerCorrect;
	}

	static void NewMascot_setAnswerCorrect(boolean a_isAnswerCorrect) {
		m_newMascot_isAnswerCorrect = a_isAnswerCorrect;
	}


	static void NewMascot_setVisible(boolean a_isVisible) {
		m_newMascot_isVisible = a_isVisible;
	}

	static  int m_newMascot_currentMsgIndex;
	static  int m_newMascot_msgCount;
	/**
	 * Up to three queued messages; NewMascot_NextMsg shows them in order and returns true once
	 * none are left.
	 */
	static String[] m_newMascot_MsgList;
	public static void NewMascot_ResetMsg() {
		m_newMascot_currentMsgIndex = 0;
		m_newMascot_msgCount = 0;
	}
	public static void NewMascot_AddMsg(String a_text) {
		m_newMascot_MsgList[m_newMascot_msgCount] = a_text;
		m_newMascot_msgCount++;
	}
	public static boolean NewMascot_NextMsg() {
		if(m_newMascot_currentMsgIndex>=m_newMascot_msgCount)
			return true;
		NewMascot_setText("" , m_newMascot_MsgList[m_newMascot_currentMsgIndex++]);
		return false;
	}


	/**
	 * Sets up a menu and clears any pending action press.
	 */
	public static void menu_init(int a_mode, int a_itemCount, int a_firstItem, int a_flag) {
		menu_mode		= a_mode;
		menu_itemCount		= a_itemCount;
		menu_currentItem	= a_firstItem;
		menu_flag			= a_flag;
		m_actionPressed = false;
		m_isButtonDown = false;
		// Frames the selection animation lasts; see menu_update.
		m_actionFrameCnt = 8;
	}

	static boolean m_actionPressed;
	static boolean m_isButtonDown;
	static int m_actionFrameCnt;

	static int m_TutorialModeOKCount;

    // <editor-fold defaultstate="collapsed" desc=" constants and variables ">













    static int m_statsTotalQuestionsTemp;
    /**
     * Per-game statistics gathered by level_setAnswer and merged into the totals by
     * CollectionData.
     */
    static int m_statsCorrectAnswersTemp;
    static int m_statsTotalQuestionsTimeTemp;


    /**
     * Quiz screen 0 to 4 handled by UpdateQuestion and RenderQuestion; 4 is the help page.
     */
    public static int game_quizScreen;
    public static int game_currentSubState;
    public static int game_currentGameMode;
    public static int game_currentGameDifficulty;
    public static int game_overallGameHits,game_overallGameMisses,game_overallGameScore, game_overallGameGrade;

    //menu system
    public static boolean menu_update() {

        // menu action
        if (m_actionPressed) {
            // After a select press, each call marks a repaint and shows the button pressed for the
            // first four calls, while the counter is above 4. The call that takes the counter from
            // 1 to 0 returns true, eight calls after the press; if the flag is still set on the
            // next call, the counter resets and the press ends.
            render_needRepaint = true;

            m_isButtonDown = m_actionFrameCnt > 4;

            if (m_actionFrameCnt == 0) {
                m_actionPressed = false;
                m_isButtonDown = false;
                m_actionFrameCnt = 8;

            }

            if (--m_actionFrameCnt == 0) {
                return true;
            }
        } else {

            boolean playsound;

            // readkey
            if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
                int menu_itemPreviousIndex = menu_currentItem;

                playsound = false;

                // Masks here come from getKeyMask and pair a number key with a key code: 0x4004 is
                // '2' or code -1, 0x20100 '8' or code -6, 0x8010 '4' or code -2, 0x10040 '6' or
                // code -5, and 0x40020 '5' or codes -20 and 23.
                if ((game_keyPressedSingle & 0x4004) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    if (menu_mode == 0) {
                        // step back to the previous enabled item
                        do {
                            // Mode 0 steps back past items whose menu_flag bit is clear; with flag
                            // 0b1011, moving back from item 3 lands on 1. If no enabled item lies
                            // before, the selection stays and no sound plays.
                            if (--menu_currentItem < 0) {
                                menu_currentItem = menu_itemPreviousIndex;
                                playsound = false;
                                break;
                            }
                        } while (((1 << menu_currentItem) & menu_flag) == 0);
                    } else {
                        menu_currentItem--;
                    }

                    // In grid mode an extra step moves a whole row of two items, except when
                    // moving back from the last item to the item visited just before it.
                    if (((menu_mode & 2) != 0) && ((menu_itemPreviousIndex != (menu_itemCount - 1)) || (menu_lastItem != menu_currentItem))) {
                        menu_currentItem--;
                    }

                } else if ((game_keyPressedSingle & 0x20100) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    if (menu_mode == 0) {
                        // step forward to the next enabled item
                        do {
                            if (++menu_currentItem >= menu_itemCount) {
                                menu_currentItem = menu_itemPreviousIndex;
                                playsound = false;
                                break;
                            }
                        } while (((1 << menu_currentItem) & menu_flag) == 0);
                    } else {
                        menu_currentItem++;
                    }

                    if ((menu_mode & 2) != 0) {
                        menu_currentItem++;
                    }

                } else if ((game_keyPressedSingle & 0x8010) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    // matrix menu
                    if ((menu_mode & 2) != 0 && (menu_currentItem & 0x1) == 0) {
                        // The 0x8010 key on an even item moves to item + 1 when wrapping is on and
                        // otherwise stays silent; on odd items it steps back like the first key.
                        if ((menu_mode & 1) != 0) {
                            // wrap
                            menu_currentItem++;
                        } else {
                            playsound = false;
                        }
                    } else {
                        if (menu_mode == 0) {
                            do {
                                if (--menu_currentItem < 0) {
                                    menu_currentItem = menu_itemPreviousIndex;
                                    playsound = false;
                                    break;
                                }
                            } while (((1 << menu_currentItem) & menu_flag) == 0);
                        } else {
                            menu_currentItem--;
                        }
                    }
                } else if ((game_keyPressedSingle & 0x10040) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    if ((menu_mode & 2) != 0) {
                        if ((menu_currentItem & 0x1) != 0) {
                            if ((menu_mode & 1) != 0) {
                                // wrap
                                menu_currentItem--;
                            } else {
                                playsound = false;
                            }
                        } else {
                            // The 0x10040 key on even item 4 stays put; other even items move to
                            // item + 1, and odd items move to item - 1 only when wrapping.
                            if (menu_currentItem == 4) {
                                playsound = false;
                            } else {
                                menu_currentItem++;
                            }
                        }
                    } else {
                        if (menu_mode == 0) {
                            do {
                                if (++menu_currentItem >= menu_itemCount) {
                                    menu_currentItem = menu_itemPreviousIndex;
                                    playsound = false;
                                    break;
                                }
                            } while (((1 << menu_currentItem) & menu_flag) == 0);
                        } else {
                            menu_currentItem++;
                        }
                    }
                } else if ((game_keyPressedSingle & 0x40020) != 0 || softkey_currentSelection == 2) {
                    // select = item selection
                    m_actionPressed = true;
                    // Select only starts the action animation here; the true result comes from the
                    // later calls.
                    return false;
                }

                // check if overflow
                if (menu_currentItem >= menu_itemCount) {
                    // Past the end: wrap to 0 with wrapping on, otherwise clamp to the last item.
                    if ((menu_mode & 1) != 0) {
                        menu_currentItem = 0;
                        playsound = true;
                    } else {
                        if ( menu_currentItem == 6) {
                            playsound = false;
                        }
                        menu_currentItem = menu_itemCount - 1;
                    }
                } else if (menu_currentItem < 0) {
                    // check if underflow
                    if ((menu_mode & 1) != 0) {
                        // Before the start: wrap to the last item or clamp to 0.
                        menu_currentItem = menu_itemCount - 1;
                        playsound = true;
                    } else {
                        if ( menu_currentItem == -2) {
                            playsound = false;
                        }
                        menu_currentItem = 0;
                    }
                }

                // PlaySound returns early while is_igmenu is set, so the flag is cleared around
                // the call to let the in-game menu play sound 11.
                if (cStates.is_igmenu) {

                    cStates.is_igmenu=false;
                    if (playsound) {
                        PlaySound(11);
                    } else {
                        if (softkey_currentSelection ==0 && game_keyPressedHeld== 0) {
                        }
                    }
                    cStates.is_igmenu=true;
                } else {
                    if (playsound) {
                        PlaySound(1);
                    } else {
                        if (softkey_currentSelection ==0 && game_keyPressedHeld== 0) {
                        }
                    }
                }
                // menu_lastItem keeps the item just left, which the grid rule compares against.
                if (menu_currentItem != menu_itemPreviousIndex) {
                    menu_lastItem = (menu_itemPreviousIndex);
                }
            }
        }
        return false;
    }

    public static String GenerateGreet() {
        // Calendar.HOUR runs 0 to 11. Before noon, hours below 6 use string 355 and others 353;
        // after noon, hours above 10 use 355 and others 354. The player name at save offset 7 is
        // appended.
        int time = date_currentHour;
        String tmp;
        if (date_AM_PM == 0) {
            tmp = getString(load_stringBuffer, time < 6 ? 355 : 353);
            return tmp + GetRecordPlayerName(7);
        } else {
            tmp = getString(load_stringBuffer, time > 10 ? 355 : 354);
            return tmp + GetRecordPlayerName(7);
        }
    }

    // level train game
    public static void level_init() {

        // Sets up a minigame. Clears the per-game statistics and reads the timing and score
        // parameters for the state id on top of the stack. Then picks the starting level range and
        // resets counters, countdown and quiz screen.
        m_statsTotalQuestionsTemp=0;
        m_statsCorrectAnswersTemp=0;
        m_statsTotalQuestionsTimeTemp=0;
        // Reads the saved totals back into the statistics fields before the game adds to them.
        load_statistics();

        timer_timeElapsed = 0;
        // The timer stays stopped until UpdateCountDown finishes.
        timer_stopFlag = true;

        // set parameters according to the current state
        level_easyFastTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 8];
        level_hardFastTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 9];
        level_easySlowTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 10];
        level_hardSlowTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 11];

        {
            level_score_1 = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 6];
            level_score_100 = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 7];
            level_points[0] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 3];
            level_points[1] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 4];
            level_points[2] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 5];

            level_scoreScaling = 0;
            level_scoreOffset = 0;
        }

        // Linear interpolation by level: easy 3000, hard 1000 and level 50 give 3000 + 50 * -2000
        // / 100 = 2000.
        level_fastTimeMillis = (level_easyFastTimeMillis + (level_currentLevel * (level_hardFastTimeMillis - level_easyFastTimeMillis) / 100));
        level_slowTimeMillis = (level_easySlowTimeMillis + (level_currentLevel * (level_hardSlowTimeMillis - level_easySlowTimeMillis) / 100));

        level_currentPoints = 0;
        level_timeCounterMillis = -1;

        level_rightAnswerInARow = 0;
        game_overallGameHits = 0;
        game_overallGameMisses = 0;
        game_overallGameScore = 0;

        // Mode 0 starts from a stored level when save byte 535 is above 0 and allows 10 below to
        // 20 above it.
        if (game_currentGameMode == 0) {
            {
                level_initialLevel=0;
                // replace with last difficulty if any
                if (record_buffData[535] > 0)
                  level_initialLevel = (byte) ( (record_buffData[481 + record_buffData[535] * 6 + game_currentGameCategory]) - 0)  ;

            }
            level_minimumLevel = (byte) (level_initialLevel - 10);
            level_maximumLevel = (byte) (level_initialLevel + 20);
        } else {
            // Other modes use a fixed third of 0 to 99 by difficulty: 0 gives 0 to 32, 1 gives 33
            // to 65, 2 gives 66 to 99.
            level_initialLevel = (byte) (((game_currentGameDifficulty) * 100) / 3);
            level_minimumLevel = level_initialLevel;
            level_maximumLevel = (byte) (((game_currentGameDifficulty + 1) * 100) / 3 - 1);

        }

        //safeclamp
        if (level_initialLevel < 0) {
            level_initialLevel = 0;
        }
        if (level_initialLevel > 99) {
            level_initialLevel = 99;
        }

        if (level_minimumLevel < 0) {
            level_minimumLevel = 0;
        }
        if (level_maximumLevel >= 100) {
            level_maximumLevel = 99;
        }

        // Stress mode restarts each game from its stored level at offset 578 + game index, with
        // the full range allowed.
        if (game_currentGameStressingMode) {
                level_currentLevel = GetRecordDataByte(578 + cStates.m_currentStressTestGameIndex);
                level_initialLevel = GetRecordDataByte(578 + cStates.m_currentStressTestGameIndex);
                level_minimumLevel = 0;
                level_maximumLevel = 99;
        } else {
            level_currentLevel = level_initialLevel;

        }

        game_overallGameGrade = 5;
        game_countdown_time = 3999;
        game_checkanswer_time = 0;
        game_sound_played = 0;
        game_quizScreen = 4;

        game_currentGameCategory = cStates.getGameCategory(game_stateStack[game_currentState]);

        // A tutorial allows three answers.
        m_TutorialModeTriesCount=3;
        game_option_selected =0;

    }

    public static void level_setCurrentLevel(int value) {
        // Values above 100 become 100 and below -127 become -127 so the byte cast keeps the value.
        // The result is then held between level_minimumLevel and level_maximumLevel, so 150 ends
        // at the maximum.
        value = (value > 100) ? 100 : value;
		// saturate
        value = (value < -127) ? -127 : value;

        level_currentLevel = (byte) value;

        if (level_currentLevel < level_minimumLevel) {
            level_currentLevel = level_minimumLevel;
        } else if (level_currentLevel > (level_maximumLevel)) {
            level_currentLevel = (byte) (level_maximumLevel);
        }

    }

    public static void level_setAnswer(boolean isAnswerCorrect) {
        level_setAnswer(isAnswerCorrect, true);
    }

    /**
     * Applies one answer. It updates the per-game statistics, the tier points in
     * level_currentPoints, the speed and streak result, the overall score and grade, and the
     * level, and plays the answer sound.
     */
    public static void level_setAnswer(boolean isAnswerCorrect, boolean isMatrix) {
           int score =0;
        m_statsTotalQuestionsTemp++;
        m_statsTotalQuestionsTimeTemp+=level_timeCounterMillis;

        m_drawAnswerInit = true;

        if (isAnswerCorrect) {
                m_statsCorrectAnswersTemp++;

            if (game_currentGameMode == 0) {

                // Mode 0 points come from the state block: field 0 up to level 33, field 1 up to
                // 66, field 2 above.
                if (level_currentLevel <= 33) {

                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 0];
                } else if (level_currentLevel <= 66) {
                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 1];
                } else {
                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 2];
                }

            } else {
                // level / 34 picks the tier: 0 to 33 give 0, 34 to 67 give 1, 68 to 99 give 2.
                score += level_points[level_currentLevel / 34];
                // half again as many points in state 17
                if (17 == game_currentState) {
                    score += score / 2;
                }


            }

            int levelup = -1;
            int timescale=0;

            // A fast answer scales the points by data[3] percent and the score scale is data[9],
            // with sound 7; a slow one uses data[4] and data[10] and no sound; a normal one keeps
            // scale 100 with sound 6. 10 points with data[3] = 150 become 15.
            if (level_timeCounterMillis < level_fastTimeMillis) {
                level_rightAnswerSpeed = 1;
                // when fast then bonus
                score = (score * (load_gameData[3]) / 100);
                timescale = load_gameData[9];
                levelup = 7;
            } else if (level_timeCounterMillis > level_slowTimeMillis) {
                // when slow then less point
                level_rightAnswerSpeed = -1;
                score = score * load_gameData[4] / 100;
                timescale = load_gameData[10];
            } else {
                level_rightAnswerSpeed = 0;
                timescale = 100;
                levelup = 6;
            }

            level_rightAnswerInARow++;
            // Streak multipliers: 5 to 9 in a row use data[5] percent, 10 to 14 data[6], 15 or
            // more data[7].
            if (level_rightAnswerInARow >= 5) {

                if (level_rightAnswerInARow < 10) {
                    score = score * load_gameData[5] / 100;
                } else if (level_rightAnswerInARow < 15) {
                    score = score * load_gameData[6] / 100;
                } else {
                    score = score * load_gameData[7] / 100;
                }
            }
            // With more than 15 seconds left, every fifth answer in a row replaces the speed
            // sound: 5 plays 8, 10 plays 9, 15 and later play 10.
            if ((timer_currentLimit-timer_timeElapsed/1000) > 15&&  ((level_rightAnswerInARow % 5 == 0))) {
            if  ((timer_currentLimit-timer_timeElapsed/1000) > 15) {
                levelup = 8 + (level_rightAnswerInARow>15? 2: (level_rightAnswerInARow /5 )-1);
            }
            }

            if (levelup >= 0) {
                PlaySound(levelup);
            }

            game_overallGameHits++;

            // Adds the level-interpolated base scaled by the speed percent: score_1 20, score_100
            // 60, level 50 and scale 100 add 40.
            game_overallGameScore = game_overallGameScore + (((level_score_1) + (((level_score_100 - level_score_1) * level_currentLevel) / 100)) * timescale / 100);

        } else {
            if (game_currentGameMode == 0) {
                if (level_currentLevel <= 33) {

                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2] * ( game_stateStack[game_currentState] - 15)) + 0];
                } else if (level_currentLevel <= 66) {
                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 1];
                } else {
                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2]  * ( game_stateStack[game_currentState] - 15)) + 2];
                }


            } else {
                score -= level_points[level_currentLevel / 34];
            }

            game_overallGameMisses++;
            level_rightAnswerInARow = 0;
            // A wrong answer removes the unscaled base, and the overall score does not go below 0.
            game_overallGameScore -= ((level_score_1) + (((level_score_100 - level_score_1) * level_currentLevel) / 100));
            if (game_overallGameScore < 0) {
                game_overallGameScore = 0;
            }

            PlaySound(5);

            vibrate();
        }
        level_currentPoints += score;

        if (isAnswerCorrect) {

                // new dynamic level
                if (game_isPlayingTutorialMode) {

                    // Tutorial answers use up a try and raise the level by 10 without the range
                    // clamp.
                    m_TutorialModeTriesCount--;
                    m_TutorialModeOKCount++;
                    level_currentLevel+=10;
                } else {
                if (level_currentLevel < 99) {
                    // Outside a tutorial the level moves one step up or down and is then clamped
                    // to the allowed range.
                    level_setCurrentLevel(++level_currentLevel);
                }
                }

        } else {

                if (game_isPlayingTutorialMode) {
                    m_TutorialModeTriesCount--;
                } else {
                if (level_currentLevel > 0) {
                    level_setCurrentLevel(--level_currentLevel);
                }
                }

        }

        // Thresholds follow the new level for the next answer, whose timing restarts from -1.
        level_fastTimeMillis = (level_easyFastTimeMillis + (level_currentLevel * (level_hardFastTimeMillis - level_easyFastTimeMillis) / 100));
        level_slowTimeMillis = (level_easySlowTimeMillis + (level_currentLevel * (level_hardSlowTimeMillis - level_easySlowTimeMillis) / 100));

        level_timeCounterMillis = -1;

        game_overallGameGrade = level_setGrade(game_overallGameScore);
    }

    /**
     * Grade 0 is best: 1000 or more gives 0, then one grade per 200 down to 5 below 200; 650 gives
     * 2.
     */
    public static int level_setGrade(int _score) {
        if (_score >= 1000) {
            return 0;
        } else if (_score >= 800) {
            return 1;
        } else if (_score >= 600) {
            return 2;
        } else if (_score >= 400) {
            return 3;
        } else if (_score >= 200) {
            return 4;
        } else {
            return 5;
        }
    }

    public static void level_update() {
        // Timing runs only after the counter was set to 0 or more.
        if (level_timeCounterMillis >= 0) {
            level_timeCounterMillis += game_timeDiff;
        }

        // With cheatOn, holding the 0x1 key ('0') sets the elapsed time to 90000 ms.
        if (cheatOn) {
             if ((game_keyPressedHeld & 1) != 0) 
                 timer_timeElapsed =90000;
        }


        // From substate 1 on, softkey 2 decks the in-game menu, state 40, over the game.
        if (game_currentSubState > 0) {
            if (softkey_update()) {

                if (softkey_currentSelection == 2) {
                    deckState(40);
                }

            }

        }

    }

	public static void level_paint() {

		if (!game_isPlayingTutorialMode)
		{
			
    // draw level number
       g.setClip(0,0,240,300);
       int paintX=0;

            g.setClip( 0, 0, 240, 300) ;

            load_commonSpriteArray[8].SetCurrentPalette(4);
            // Draws level + 1 at x 238 with anchor 8, then frame 90 + language at x 238 minus the
            // text width that UpdateStringSize leaves in ASprite._text_w.
            load_commonSpriteArray[8].DrawString(g,""+(level_currentLevel+1),paintX+240-2,8,8);
            load_commonSpriteArray[8].UpdateStringSize(""+(level_currentLevel+1));
            ASprite spr = load_commonSpriteArray[8];
            int dateTimewidth = ASprite._text_w;
            load_commonSpriteArray[8].SetCurrentPalette(4);
            load_commonSpriteArray[8].PaintFrame(g,90 + game_currentLanguage,paintX+240 -dateTimewidth-2, 8,0,0,0);

	}

    // Softkeys are not drawn while the in-game menu is up.
    if (cGame.s_cStates.is_igmenu !=true) {
     softkey_paint();
     }
  }




	// Texts buffer

	// Sprites




	static String currentDate = "";





	public static int m_key;

	public static int game_nextSubState;	// The next state after showing the result screen

	/**
	 * Last score per category, written by CollectionData in mode 0.
	 */
	public static int game_currentScoreTest[] = new int[5];


	/**
	 * Stores the result of a finished game. Stress mode adds the score and level to the totals of
	 * training mode 1 (offsets 568, 566) or 2 (574, 572) and keeps the level per stress game. Mode
	 * 0 turns the score into the category's new starting level, and other modes count plays per
	 * game and category. Outside tutorials the per-game statistics are then merged and written
	 * into the save buffer.
	 */
	public static void CollectionData() {
		if (game_currentGameStressingMode) {
			if (game_currentTrainingMode == 1) {
				SetRecordDataInt(568, game_overallGameScore + GetRecordDataInt(568));
				SetRecordDataShort(566, level_currentLevel + GetRecordDataShort(566));
			} else if (game_currentTrainingMode == 2) {
				SetRecordDataInt(574, game_overallGameScore + GetRecordDataInt(574));
				SetRecordDataShort(572, level_currentLevel + GetRecordDataShort(572));
			}

			SetRecordDataByte(578 + cStates.m_currentStressTestGameIndex, level_currentLevel);

			if (!game_isPlayingTutorialMode) {
				m_statsTotalTimePlayed += 60;
			}
		} else if (game_currentGameMode == 0) {
			// Turn the score into a level change; losses count double
			int scoreDiff = (game_overallGameScore - 200) * 75 / 100;
			if (scoreDiff < 0) {
				scoreDiff *= 2;
			}

			// Scores below 200 lower the level at double rate: 600 gives 300 and a gain of 3; 100
			// gives -75, doubled to -150, and (-150 + 50) / 100 = -1; 0 gives -300 and -2, since
			// Java division truncates toward zero.
			int levelGain = (scoreDiff + 50) / 100;
			int newLevel = level_initialLevel + levelGain;

			if (newLevel > 100) {
				newLevel = 100;
			}
			if (newLevel < 0) {
				newLevel = 0;
			}

			// The new level goes to the category's byte at 481 and the score to
			// game_currentScoreTest.
			record_buffData[481 + game_currentGameCategory] = (byte) newLevel;
			game_currentScoreTest[game_currentGameCategory] = game_overallGameScore;

			if (!game_isPlayingTutorialMode) {
				m_statsTotalTimePlayed += 60;
			}
		} else if (!game_isPlayingTutorialMode) {
			int gameIndex = game_currentGameCategory * 3 + game_currentGameSelection;

			// Training adds 90 to the time played; the other branches add 60.
			m_statsTotalTimePlayed += 90;
			m_statsGamesCounters[gameIndex]++;
			m_statsCategoriesCounters[game_currentGameCategory]++;

			// Strictly greater, so on a tie the earlier favourite stays.
			if (m_statsCategoriesCounters[game_currentGameCategory] > m_statsPreferredCategoryCounter) {
				m_statsPreferredCategoryCounter = m_statsCategoriesCounters[game_currentGameCategory];
				m_statsPreferredCategory = game_currentGameCategory;
			}

			if (m_statsGamesCounters[gameIndex] > m_statsPreferredGameCounter) {
				m_statsPreferredGameCounter = m_statsGamesCounters[gameIndex];
				m_statsPreferredGame = gameIndex;
			}
		}

		if (!game_isPlayingTutorialMode) {
			m_statsTotalQuestions += m_statsTotalQuestionsTemp;
			// A total that has gone negative is reset to 0.
			if (m_statsTotalQuestions < 0) {
				m_statsTotalQuestions = 0;
			}

			m_statsCorrectAnswers += m_statsCorrectAnswersTemp;
			if (m_statsCorrectAnswers < 0) {
				m_statsCorrectAnswers = 0;
			}

			m_statsTotalQuestionsTime += m_statsTotalQuestionsTimeTemp;
			if (m_statsTotalQuestionsTime < 0) {
				m_statsTotalQuestionsTime = 0;
			}

			save_statistics();
		}
	}

	/**
	 * With cheatOn, the pound key (0x400) adds 2000 points, stores the result and sets the next
	 * substate to 1, and the star key (0x800) counts a right answer.
	 */
	public static void cheatAnswer(int nextSubState) {
		if (cheatOn) {
			if ((game_keyPressedSingle & 0x400) != 0) {
				game_overallGameScore += 2000;
				CollectionData();
				game_nextSubState = 1;
			}

			if ((game_keyPressedSingle & 0x800) != 0) {
				level_setAnswer(true);
				game_nextSubState = nextSubState;
			}
		}
	}

	static int	date_currentMinute;

	static String	m_statsStrLastDailyTest;
	static String	m_statsStrGamesToUnlock;
	static String	m_statsStrTimePlayed;
	static String	m_statsStrTotalQuestions;
	static String	m_statsStrSuccessRatio;
	static String	m_statsStrTimePerQuestion;
	static String	m_statsStrPreferredCategory;
	static String	m_statsStrPreferredGame;


	/**
	 * Totals held in the save buffer: time played at 648, questions 652, correct answers 656,
	 * question time 660, favourites at 664 and 665, counters from 666 and 746, and their maxima at
	 * 766 and 770.
	 */
	static int		m_statsTotalTimePlayed;
	static int		m_statsTotalQuestions;
	static int		m_statsCorrectAnswers;
	static int		m_statsTotalQuestionsTime;
	static int		m_statsPreferredCategory;
	static int		m_statsPreferredGame;
	static int		m_statsPreferredGameCounter;
	static int		m_statsPreferredCategoryCounter;
	static int[]	m_statsGamesCounters = new int[15];
	static int[]	m_statsCategoriesCounters = new int[5];

	/**********************************************************************************************************************
	Function:
		> date_Initialize

	Description:
		Take the current date and gets its string.

	***********************************************************************************************************************/
	 public static void date_Initialize()
	{
		// Reads the date fields; currentDate is built here, so the string table must already be
		// loaded.
		Calendar calendar = Calendar.getInstance();
		date_currentDay = calendar.get(Calendar.DATE);
		date_currentYear = calendar.get(Calendar.YEAR);
		date_currentMonth = calendar.get(Calendar.MONTH);
		// HOUR is 0 to 11 and HOUR_OF_DAY 0 to 23.
		date_currentHour = calendar.get(Calendar.HOUR);
		date_currentHour24 = calendar.get(Calendar.HOUR_OF_DAY);
		date_currentMinute = calendar.get(Calendar.MINUTE);
		currentDate = date_getDateString();
		date_AM_PM = calendar.get(Calendar.AM_PM);
	}


	public static void saveLastDate() {
		//get the standard time (long) and store it in 32bits to save record data
		long timeInSeconds = System.currentTimeMillis() / 1000L;
		// The cast keeps the low 32 bits of the seconds count stored at offset 592.
		int currentTimeInt = (int) timeInSeconds;

		SetRecordDataInt(592, currentTimeInt);
	}


	public static String date_getDateString()
	{
		String dateString = "";
		// Month names are strings 92 to 103, indexed by the zero-based Calendar month.
		String month = getString(load_stringBuffer, 92 + date_currentMonth);
		switch (game_currentLanguage)
		{
			case 0:
				dateString = month + " " + date_currentDay + ",";
				break;
			case 1:
			case 7:
				dateString = date_currentDay + " " + month;
				break;
			case 2:
			case 3:
				dateString = date_currentDay + ". " +month;
				break;
			case 4:
				dateString = date_currentDay + " de " + month;
				break;
			case 5:
				dateString = date_currentDay + " de " + month;
                break;
			case 6:
				dateString = date_currentDay + " de " + month + ",";
				break;
		}
		// Language 0 gives month, day and a comma; 1 and 7 day then month; 2 and 3 day, dot,
		// month; 4 to 6 join with "de". Other languages get only a space and the year.
		return dateString + " " + date_currentYear;
	}

	static int	m_brainFrame;
	static int	m_brainTick;
	static int	m_brainAnimLoops = 2;

	static boolean	m_isInMainMenu;

	static void load_statistics()
	{
		// Save byte 641 at 0 shows string 621; otherwise the text is the number of days since the
		// day number stored at 774.
		if (GetRecordDataByte(641) == 0) {
			//first time running the game
			m_statsStrLastDailyTest = getString(load_stringBuffer, 621);
		} else {
			// Hours since the epoch, then divided by 24 for whole days.
			int daysDiff = (int) (System.currentTimeMillis() / 1000 / 60 / 60);
			daysDiff /= 24;
			daysDiff = daysDiff - GetRecordDataInt(774);

			m_statsStrLastDailyTest = new StringBuffer().append(daysDiff)
			.append(" ").append(getString(load_stringBuffer, 619)).toString();
		}

		int count = 0;
		// Counts set bits among the low 15 of the unlock word at 541; with 5 games unlocked the
		// text is 10.
		int temp = GetRecordDataInt(541);

		for (int i = 0; i < 15; i++) {
			count += (temp >> i) & 1;
		}

		m_statsStrGamesToUnlock = "" + (15 - count);


		m_statsTotalTimePlayed = GetRecordDataInt(648);

		m_statsTotalQuestions = GetRecordDataInt(652);

		m_statsCorrectAnswers = GetRecordDataInt(656);

		m_statsTotalQuestionsTime = GetRecordDataInt(660);

		m_statsPreferredCategory = GetRecordDataByte(664);

		m_statsPreferredGame = GetRecordDataByte(665);

		m_statsPreferredGameCounter = GetRecordDataInt(766);
		m_statsPreferredCategoryCounter = GetRecordDataInt(770);

	 	// Fifteen game counters fill offsets 666 to 725 and five category counters 746 to 765,
	 	// four bytes each.
	 	for (int i = 0; i < m_statsGamesCounters.length; i++) {
	 		m_statsGamesCounters[i] = GetRecordDataInt(666 + i * 4);
	 	}

	 	for (int i = 0; i < m_statsCategoriesCounters.length; i++) {
	 		m_statsCategoriesCounters[i] = GetRecordDataInt(746 + i * 4);
	 	}

	}

	static void save_statistics() {
		// Only updates the buffer; SaveLoadRecord writes it to storage.
		SetRecordDataInt(648, m_statsTotalTimePlayed);
		SetRecordDataInt(652, m_statsTotalQuestions);
		SetRecordDataInt(656, m_statsCorrectAnswers);
		SetRecordDataInt(660, m_statsTotalQuestionsTime);
		SetRecordDataByte(664, m_statsPreferredCategory);
		SetRecordDataByte(665, m_statsPreferredGame);
		SetRecordDataInt(770, m_statsPreferredCategoryCounter);
		SetRecordDataInt(766, m_statsPreferredGameCounter);

	 	for (int i = 0; i < m_statsGamesCounters.length; i++) {
	 		SetRecordDataInt(666 + i * 4, m_statsGamesCounters[i]);
	 	}

	 	for (int i = 0; i < m_statsCategoriesCounters.length; i++) {
	 		SetRecordDataInt(746 + i * 4, m_statsCategoriesCounters[i]);
	 	}
	}

	public static void input_init(int initialValue) {
		input_currentValue = initialValue;
	}

	/**
	 * Takes the first digit key pressed this frame (bits 0x1 to 0x200 are '0' to '9') and appends
	 * it; a result at or above limit restarts from that digit alone, so value 3 with limit 32 and
	 * key 5 gives 5. Returns -1 when no digit was pressed.
	 */
	public static int input_getKeyPressNumericValue(int limit) {
		// digit keys 0..9 are the lowest ten key bits
		int keyMask = 1;

		for (int i = 0; i < 10; i++) {
			if ((game_keyPressedSingle & keyMask) != 0) {
				input_currentValue = (input_currentValue * 10) + i;
				input_currentValue = (input_currentValue < limit) ? (input_currentValue) : i;
				return input_currentValue;
			}
			keyMask <<= 1;
		}

		return -1;
	}

	public static void input_validate(int pos) {
		// The date is kept as single digits: slots 3 and 4 the month, 5 and 6 the day, 7 to 10 the
		// year.
		int year = load_varIntArray[7] * 1000 + load_varIntArray[8] * 100 + load_varIntArray[9] * 10 + load_varIntArray[10];
		int month = load_varIntArray[3] * 10 + load_varIntArray[4];
		int day = load_varIntArray[5] * 10 + load_varIntArray[6];

		// Positions below 2 fix the month to 1..12, positions 2 and 3 the day, higher positions
		// the year to 1901..2020; the month and year branches then recheck the day through
		// position 2.
		if (pos < 2) {
			if (month > 12) {
				load_varIntArray[3] = 1;
				load_varIntArray[4] = 2;
			} else if (month <= 0) {
				load_varIntArray[3] = 0;
				load_varIntArray[4] = 1;
			}

			input_validate(2);
		} else if (pos < 4) {
			if (month == 2) {
				// Gregorian leap rule: 2000 allows 29 days, 1900 only 28.
				int limit = ((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0) ? 29 : 28;

				if (day > limit) {
					day = limit;
				} else if (day <= 0) {
					day = 1;
				}
			} else {
				// Other months index cStates.userInfo_dayRange by month - 1, so the month must
				// already be 1 to 12.
				if (day > cStates.userInfo_dayRange[month - 1]) {
					day = cStates.userInfo_dayRange[month - 1];
				} else if (day <= 0) {
					day = 1;
				}
			}

			load_varIntArray[5] = day / 10;
			load_varIntArray[6] = day % 10;
		} else {
			if (year > 2020) {
				load_varIntArray[7] = 2;
				load_varIntArray[8] = 0;
				load_varIntArray[9] = 2;
				load_varIntArray[10] = 0;
			} else if (year < 1901) {
				load_varIntArray[7] = 1;
				load_varIntArray[8] = 9;
				load_varIntArray[9] = 0;
				load_varIntArray[10] = 1;
			}

			input_validate(2);
		}
	}

	/**
	 * Draws the brain sprite with an arm frame and a percentage. With isAnim the frame advances
	 * every 4 calls and a loop is counted each time it wraps to 0; once m_brainAnimLoops reaches 0
	 * the still frame 14 is drawn.
	 */
	public static void brain_paint(int x, int y, int percent, boolean isAnim) {


		//Calculate is animation is still playing for the brain
		if(isAnim){
			m_brainTick++;

			if ((m_brainTick % 4) == 0) {
				if (m_brainFrame < load_commonSpriteArray[2].GetAFrames(0)) {
					m_brainFrame++;
					m_brainFrame %= load_commonSpriteArray[2].GetAFrames(0);

					if (m_brainFrame == 0 && m_brainAnimLoops > 0) {
						m_brainAnimLoops--;
					}
				}
			}

			if (m_brainAnimLoops == 0) {
				// Brain image
				load_commonSpriteArray[2].PaintFrame(g, 14, x, y, 0, 0, 0);
			} else {
				load_commonSpriteArray[2].PaintAFrame(g, 0, m_brainFrame, x, y, 0, 0, 0);
			}
		}
		else{
			// still image for the brain
			load_commonSpriteArray[2].PaintFrame(g, 0, x, y, 0, 0, 0);
		}

		// Arm
		if(getCurrentState()!=0){
			// Arm frame 3 + percent / 10 normally, 16 + percent / 15 in state 0; 75 gives frame 10
			// or 21.
			load_commonSpriteArray[2].PaintFrame(g, 3 + (percent / 10), x, y, 0, 0, 0);
		}else{
			//paint the arm of the brain to some default value
			load_commonSpriteArray[2].PaintFrame(g, 16 + (percent / 15), x, y, 0, 0, 0);
		}

		ASprite sprite;
		int paletteIndex;


		if (m_isInMainMenu) {
			sprite = load_commonSpriteArray[3];
			paletteIndex = 5;
		} else {
			sprite = load_commonSpriteArray[0];
			paletteIndex = 6;
		}

		sprite.SetCurrentPalette(paletteIndex);

		// Negative percentages print as 0%.
		sprite.DrawString(g, "" + ((percent > 0) ? percent : 0) + "%", x, y, 17);
	}

	/**
	 * Softkey ids -1 to -4 select frames 0 to 3 of common slot 1; other values draw nothing.
	 */
	public static void softkey_init(int leftText, int rightText) {
		softkey_leftText = leftText;
		softkey_rightText = rightText;
		softkey_currentSelection = 0;
	}

	public static int softkey_getCurrentSelection() {
		return softkey_currentSelection;
	}

	/**
	 * Bits 0x1000 and 0x2000 are codes -22 and -21 in getKeyMask. The matching GetKeyMask bits are
	 * also set in m_key so the online screens see the softkey through IsKeyPressed. Selection 1 or
	 * 2 lasts until a call without those keys.
	 */
	public static boolean softkey_update() {
		if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
			if ((game_keyPressedSingle & 0x1000) != 0) {
				softkey_currentSelection = 1;
				m_key |= GetKeyMask(-22);
				return true;
			}

			if ((game_keyPressedSingle & 0x2000) != 0) {
				softkey_currentSelection = 2;
				m_key |= GetKeyMask(-21);
				return true;
			}
		}

		softkey_currentSelection = 0;
		return false;
	}

	public static void softkey_paint() {
		int sfoffX = 0;
		// The left id is drawn at x 225 and the right id at x 0, 13 pixels above the bottom row.
		if (softkey_leftText < 0 && softkey_leftText > -5) {
			load_commonSpriteArray[1].PaintFrame(g, -softkey_leftText - 1, 225, 299 - sfoffX - 13, 0, 0, 0);
		}

		if (softkey_rightText < 0 && softkey_rightText > -5) {
			load_commonSpriteArray[1].PaintFrame(g, -softkey_rightText - 1, 0, 299 - sfoffX - 13, 0, 0, 0);
		}
	}

	static boolean m_quizTrueSelected;

	 /**
	  * Moves game_option_selected and returns false. Type 0 moves with the 0x8010 and 0x10040
	  * keys, type 1 with 0x4004 and 0x20100, and type 2 jumps to the digit pressed. The result
	  * wraps into 0 to optionsCount - 1.
	  */
	 public static boolean NavigateOptions(int navigationType, int optionsCount) {
			// -1 means no choice yet and starts in the middle: 5 options give 2.
			if (game_option_selected == -1) {
				game_option_selected = (optionsCount - 1) / 2;
			}

			if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
				if (((navigationType == 0) && (game_keyPressedSingle & 0x8010) != 0)
						|| ((navigationType == 1) && (game_keyPressedSingle & 0x4004) != 0)) {
					game_option_selected--;
				} else if (((navigationType == 0) && (game_keyPressedSingle & 0x10040) != 0)
						|| ((navigationType == 1) && (game_keyPressedSingle & 0x20100) != 0)) {

					game_option_selected++;
				}
			 	else if (navigationType == 2 && (game_keyPressedSingle & 0x3ff) != 0) {
						if ((game_keyPressedSingle & 0x1) != 0) {
							game_option_selected = 0;
						} else if ((game_keyPressedSingle & 0x2) != 0) {
							game_option_selected = 1;
						} else if ((game_keyPressedSingle & 0x4) != 0) {
							game_option_selected = 2;
						} else if ((game_keyPressedSingle & 0x8) != 0) {
							game_option_selected = 3;
						} else if ((game_keyPressedSingle & 0x10) != 0) {
							game_option_selected = 4;
						} else if ((game_keyPressedSingle & 0x20) != 0) {
							game_option_selected = 5;
						} else if ((game_keyPressedSingle & 0x40) != 0) {
							game_option_selected = 6;
						} else if ((game_keyPressedSingle & 0x80) != 0) {
							game_option_selected = 7;
						} else if ((game_keyPressedSingle & 0x100) != 0) {
							game_option_selected = 8;
						} else if ((game_keyPressedSingle & 0x200) != 0) {
							game_option_selected = 9;
						}
					}

				// Adding optionsCount first keeps the result non-negative: with 5 options, 0
				// moving back gives 4, and digit 7 gives 2.
				game_option_selected = (game_option_selected + optionsCount) % optionsCount;

				// Cheat key check; its body is empty
				if ((timer_currentLimit - timer_timeElapsed / 1000) > 15
						&& (game_keyPressedSingle & 0x40020) == 0
						&& cGame.softkey_getCurrentSelection() == 0
						&& ((navigationType == 0) && (game_keyPressedSingle & 0x8010) == 0
								&& (game_keyPressedSingle & 0x10040) == 0
							|| (navigationType == 1) && (game_keyPressedSingle & 0x4004) == 0
								&& (game_keyPressedSingle & 0x20100) == 0
							|| (navigationType == 2) && (game_keyPressedSingle & 0x3ff) == 0)
						&& cheatOn && cheatOn
						&& (game_keyPressedSingle & 0x400) == 0
						&& (game_keyPressedSingle & 0x800) == 0)
				{
				}
				}

			return false;
		}

	/**
	 * The answer is right when the highlighted option equals option; the result also feeds
	 * level_setAnswer.
	 */
	public static boolean CheckUserAnswer(int option) {
		boolean answer = (game_option_selected == option);
		level_setAnswer(answer);
		return answer;
	}

	public static void DrawMenuNet() {

	}

	public static void DrawIGMenuBG(int x, int y, int w, int h) {
		drawIGMGradient(game_currentGameCategory, y, y + h);
	}

	/**
	 * Counts down from level_init's 3999 with one sound per call. The first call is already under
	 * 4000 and plays sound 3, as do the calls crossing 3000 and 2000, and 1000 plays sound 4. At 0
	 * it resets, releases timer_stopFlag and returns true.
	 */
	public static boolean UpdateCountDown() {
		game_countdown_time -= game_timeDiff;

		if (game_countdown_time <= 4000 && game_sound_played == 0)	{
			PlaySound(3);
			game_sound_played = 1;
		}	else if (game_countdown_time <= 3000 && game_sound_played == 1) {
			PlaySound(3);
			game_sound_played = 2;
		}	else if (game_countdown_time <= 2000 && game_sound_played == 2) {
			PlaySound(3);
			game_sound_played = 3;
		}	else if (game_countdown_time <= 1000 && game_sound_played == 3) {
			PlaySound(4);
			game_sound_played = 4;
		}	else if (game_countdown_time <= 0) {
			game_countdown_time = 0;
			game_sound_played = 0;
			timer_stopFlag = false;
			return true;
		}

		return false;
	}

	/**
	 * Keeps game_ischecking_answer set for 2000 ms of frame time, then clears it and returns true.
	 */
	public static boolean UpdateCheckAnswer() {
		game_ischecking_answer = true;
		game_checkanswer_time += game_timeDiff;

		if(game_checkanswer_time >= 2000) {
			game_checkanswer_time = 0;
			game_ischecking_answer = false;
			return true;
		}

		return false;
	}


	/**
	 * Save bytes 585 to 589 count plays per category; other categories give -1, so callers must
	 * pass 0 to 4.
	 */
	public static int GetCategoryRecordIndex(int category) {
		switch (category) {
		case 0:
			return 585;
		case 1:
			return 586;
		case 2:
			return 587;
		case 3:
			return 588;
		case 4:
			return 589;
		default:
			return -1;
		}
	}

	/**
	 * Adds a play and persists the whole save at once.
	 */
	public static void AddPlayTimeForCurrentCategory() {
		int index = GetCategoryRecordIndex(game_currentGameCategory);
		SetRecordDataByte(index, GetRecordDataByte(index) + 1);
		SaveLoadRecord(true);
		ASprite.Gc();
	}

	public static int GetCategoryPlayTimes(int category) {
		return GetRecordDataByte(GetCategoryRecordIndex(category));
	}

	//<editor-fold defaultstate="collapsed" desc="Define">
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Save Data">


    	public static void ResetRecord(boolean needsave)
	 {
	  // With needsave the header fields are also set, starting with an empty name at offset 7.
	  // Bytes from 21 up are then cleared in every case. The first game of each category is
	  // unlocked (bits 0, 3, 6, 9 and 12 at 541), the first game of each stress list is marked
	  // unlocked, and both play counts start at zero.
	  if (needsave) {
        if(NEEDRESETIGP)
        {
        	SetRecordDataByte(18, 1);
        	NEEDRESETIGP = false;
        }

        SetRecordPlayerName(7, "");
        SetRecordDataByte(13, 2);
        SetRecordDataShort(14, 1900);
        SetRecordDataByte(16, 1);
        SetRecordDataByte(17, 1);
        SetRecordDataByte(641, 0);
        SetRecordDataByte(646, 0);
    }

    for (int i = 21; i < 782; i++)
    {
        record_buffData[i]=0;
    }

	for(int i=0;i<5;i++)
	{   // 5 categories
		unlock(i,0);
	}
    SetRecordDataByte(545,1);
    SetRecordDataByte(546,1);
    SetRecordDataByte(590,0);
    SetRecordDataByte(591,0);
	 }

    public static void SetRecordDataByte(int offset, int data)
    {
        record_buffData[offset] = (byte)data;
    }

    public static byte GetRecordDataByte(int offset)
    {
        return record_buffData[offset];
    }

     /**
      * Little-endian: 1900 = 0x076C is stored as 0x6C then 0x07.
      */
     public static void SetRecordDataShort(int offset, int data)
    {
        record_buffData[offset] = (byte)(data & 0xFF);
				record_buffData[offset+1] = (byte)((data>>8) & 0xFF);
    }

     public static short GetRecordDataShort(int offset)
    {
        // Both bytes are masked before joining, then the sum is cast to short.
        return (short)((record_buffData[offset]&0xff) +((record_buffData[offset+1]&0xff)<<8));
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Key Game">
//</editor-fold>



//<editor-fold defaultstate="collapsed" desc="Game">
	public static boolean game_skipQuiz;
	public static int game_keyPressed;
	public static int game_keyReleased;
	public static int game_lastKeyPressed;
	public static int game_keyRepeatCount;
	public static int game_unlock;
	public static int[] game_unlocksIndex = new int[5];
	public static int game_unlocksCount;
	public static Random game_random = new Random();
		/**
		 * Unlocks games after a session. In mode 0, each category unlocks its first still-locked
		 * level whose condition holds, at most one per category. In training modes 1 and 2, each
		 * session raises the play count, and the next game of that mode's list unlocks after
		 * enough sessions or grade 0 at nonzero difficulty. When anything unlocks, the mascot is
		 * set up to announce it.
		 */
		public static boolean UpdateUnlockGame()
	{
		boolean hasUnlocked = false;
		int treshold = 5;
		if (game_currentGameMode == 0)
		{
			game_unlocksCount = 0;
			for (int i=0; i<5; i++)
			{
				int totalCategoryPlayedNum = GetCategoryPlayTimes(i);
				for (int j=0; j<3; j++) // 3 levels
				{
					// Level j needs 5 * j plays or a stored level above 25 * j, so level 0 always
					// qualifies; a category played 7 times at level 30 can unlock level 1 but not
					// level 2.
					boolean playedEnough = j*treshold <= totalCategoryPlayedNum;
					
					boolean scoredEnough = record_buffData[481+i] > j*25;
					
					boolean canUnlock = playedEnough || scoredEnough;
					
					if (canUnlock)
					{
						// islocked also sets game_unlock, which unlock then overwrites with the
						// same bit number.
						if (islocked(i, j))
						{
							hasUnlocked = true;
							game_unlock = unlock(i, j);
							game_unlocksIndex[game_unlocksCount++] = game_unlock;
							break;
						}
					}
				}
			}
		}
		else if (game_currentGameMode == 1 && game_currentTrainingMode != 0)
		{
			// Play counts at 590 or 591 are read unsigned.
			int playedKey = (game_currentTrainingMode == 1) ? 590 : 591;
			int totalModePlayedNum = GetRecordDataByte(playedKey) & 0xFF;
			totalModePlayedNum++;
			SetRecordDataByte(playedKey, totalModePlayedNum);

			int[] gameList = (game_currentTrainingMode == 1) ? cStates.m_authorityStressGameList
					: cStates.m_physicalStressGameList;
			int key = (game_currentTrainingMode == 1) ? 545 : 546;
			int unlockedState = GetRecordDataByte(key) & 0xFF;
			int idx = 0;
			// idx is the first clear bit among the lowest three in the mode's unlock byte, i.e.
			// the next game to unlock.
			for (; idx < 3 && (unlockedState & (1 << idx)) != 0; idx++);

			// The game at idx needs 5 * idx sessions; mode 1 unlocks up to index 1 and mode 2 up
			// to index 2.
			boolean switchCondition = (totalModePlayedNum >= (treshold * (idx)));
			boolean switchCondition2 = ((game_overallGameGrade == 0)
														&& (game_currentGameDifficulty != 0));
			if ((switchCondition || switchCondition2)
					&& ((game_currentTrainingMode == 1 && idx < 2) || (game_currentTrainingMode == 2 && idx < 3)))
			{
				SetRecordDataByte(key, unlockedState | (1 << (idx)));
				
				hasUnlocked = true;
				
				// Unlocked entries are stored as state id - 15, which RenderUnlock uses as the
				// name string id.
				game_unlock = gameList[idx] - 15;
				game_unlocksCount = 0;
				game_unlocksIndex[game_unlocksCount++] = game_unlock;
			}
		}
	
		if (hasUnlocked)
		{
			NewMascot_Reset();

			NewMascot_setText("", getString(load_stringBuffer, 323));
			NewMascot_setGradient(224, 283);

			// The mascot slides up from y 418 to 265 at x 30.
			NewMascot_SetPosition(30, 418);
			NewMascot_SetTargetPosition(30, 265);
			NewMascot_AddAnimation(0, 0);

			NewMascot_Rewind();
			NewMascot_setVisible(true);
		}
	

		return hasUnlocked;
	}
	
	public static int unlock(int cat, int number_level)
	{
		int data = 541;
		int id = cat*3 + number_level;
		// Game bit cat * 3 + level in the int at 541, so category 2, level 1 is bit 7; the bit
		// number is returned.
		int field = 1 << id;

		SetRecordDataInt(data, GetRecordDataInt(data) | field);	
		
		return id;
	}
	
	public static boolean islocked(int category, int level)
	{
		int data = 541;
		// Also leaves the bit number in game_unlock.
		game_unlock = category*3 + level;
		
		return ((GetRecordDataInt(data) & (1 << game_unlock)) == 0);
	}

   	public static void render_drawCountdown(int grade)
	{
		int x = 120;
		int y = 150;
		final int extra_size = 0;

		g.setClip(0, 0, 240, 300);

		g.setColor(0xffffff);
		g.fillRect(x-45 - extra_size, y-45+1 - extra_size, 90 + extra_size*2, 88 + extra_size*2);
		g.setColor(0x000000);
		g.drawRect(x-45 - extra_size, y-45+1 - extra_size, (90 + extra_size*2) - 1, (88 + extra_size*2) - 1);
        // Up to 1000 shows string 88; above that the value / 1000, so 2500 shows 2.
        if (grade<=1000)
        {
        	load_commonSpriteArray[7].SetCurrentPalette(2);
            load_commonSpriteArray[7].DrawString( g,getString(load_stringBuffer,88 ), x, y,3);
            	load_commonSpriteArray[7].SetCurrentPalette(1);
        }
				else
				{
				load_commonSpriteArray[7].SetCurrentPalette(1);
				load_commonSpriteArray[7].DrawNumber(g,grade/1000, x, y, 3);
				}
	}
	
	static boolean controlsShowed = false;
	
	/**
	 * Runs one frame of the quiz shown after a minigame and returns true when it is over. Screen 0
	 * asks a true/false question, 1 waits after the answer, 2 shows the question again, 3 shows
	 * the answer text, and 4 is the help page that any key ends.
	 */
	public static boolean UpdateQuestion()
	{
        // In mode 1 a pending controlsShowed ends the quiz at once and is cleared.
        if (game_currentGameMode == 1 && controlsShowed)
    	{
        	controlsShowed = false;
    		return true;
    	}
        
		switch (game_quizScreen)
		{
			case 0:
            {
                // s_bInQuestion keeps NewMascot_setText from resetting the scroll page, since the
                // text is set on every frame.
                s_bInQuestion = true;

				NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion));
                s_bInQuestion = false;

				if(game_skipQuiz)
				{
					return true;
				}
				// confirm keys
				else if(((game_keyPressedSingle&0x40020) != 0) || ((game_keyPressedSingle&0x2000) != 0))
				{
					
					// Correctness is taken before NewMascot_Reset and the text change.
					NewMascot_setAnswerCorrect(isAnswerCorrect());
					game_quizScreen = 1;
					NewMascot_Reset();

					if (cStates.m_showQuestion)
					{
						NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 362));
					}
					else
					{
						NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 361));
					}
					NewMascot_SetPosition(70, 265);
					NewMascot_AddAnimation(7, 1);
					NewMascot_AddAnimation(8, 1);
					NewMascot_AddAnimation(0, 0);
					NewMascot_Rewind();

                    // Clearing every key field stops this press from acting again on the next
                    // screen.
                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
				}
				// cheat: step to the previous / next question
				else if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						// Questions are the even ids 370 to 468, 50 of them; stepping wraps at
						// both ends.
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
				}
				else if (
						(((game_keyPressedSingle&0x4004) != 0) && !m_quizTrueSelected)
					|| (((game_keyPressedSingle&0x20100) != 0) && m_quizTrueSelected)
				)
				{
					// The 0x4004 key chooses true and the 0x20100 key false; true is the upper
					// option at y 219.
					m_quizTrueSelected = !m_quizTrueSelected;
				}
            }
            break;
			case 1:
            {
				System.out.println("QUIZ_SCREEN_POST_QUESTION");
                // Any key ends this screen: the quiz ends when a question or answer is to be
                // shown, otherwise the help page follows. game_skipQuiz stops setMiniNextState
                // from preparing a new question.
                if (0 != (game_keyPressedSingle | game_keyPressedHeld))
                {
                    game_skipQuiz = true;

                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;

					if (cStates.m_showQuestion || cStates.m_showAnswer)
					{
						return true;
					}
					else
					{
						game_quizScreen = 4;
					}
                }
            }
            break;
			case 2:
            {
                s_bInQuestion = true;

                NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion));

                s_bInQuestion = false;

				if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
					game_quizScreen = 3;
				}
				else if((game_keyPressedSingle&0x40020) != 0)
				{
					// Confirming moves to the answer screen and queues mascot reactions: a right
					// answer plays 0, 7, 8 and 6 once each then loops 0; a wrong one plays 2 once,
					// 5 twice, then loops 2.
					game_skipQuiz = false;
					game_quizScreen = 3;

                    NewMascot_Reset();
				    NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 361));
					NewMascot_setGradient(3, 161);
					NewMascot_SetPosition(0, 265);
					NewMascot_SetTargetPosition(70, 265);

                    if (NewMascot_isAnswerCorrect())
                    {
                        NewMascot_AddAnimation(0, 1);
                        NewMascot_AddAnimation(7, 1);
                        NewMascot_AddAnimation(8, 1);
                        NewMascot_AddAnimation(6, 1);
                        NewMascot_AddAnimation(0, 0);
                    }
                    else
                    {
                        NewMascot_AddAnimation(2, 1);
                        NewMascot_AddAnimation(5, 2);
                        NewMascot_AddAnimation(2, 0);
                    }

                    NewMascot_Rewind();

                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
				}
            }

            break;
			case 3:
            {
                s_bInQuestion = true;

                // The answer text is the string after the question id.
                NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion + 1));
                s_bInQuestion = false;

				if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
					return true;
				}
				
				if (0 != (game_keyPressedSingle | game_keyPressedHeld))
				{
                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;

					return true;
				}
			}
			break;
			case 4:
            {

                // Any key ends the help screen and sets the softkeys for what follows.
                if (0 != (game_keyPressedSingle | game_keyPressedHeld))
                {
                    softkey_init(-5, -1);
                    return true;
                }
            }
            break;
		}
		return false;
	}

	/**
	 * Save byte 584 at 1 selects tutorialNextState. Otherwise, unless the quiz is skipped, the
	 * next question comes from the rotating index at 647: stored 4 becomes 5 and question 380,
	 * stored 49 wraps to 0 and question 370.
	 */
	public static void setMiniNextState(int tutorialNextState, int miniNextState)
	{
		if (((int) record_buffData[584] == 1))
		{
			game_nextSubState = tutorialNextState;
			softkey_init(-5, -1);
		}
		else
		{
			game_nextSubState = miniNextState;
			if(!game_skipQuiz)
			{
                int index = (cGame.GetRecordDataByte(647)+1)%50;
                cGame.SetRecordDataByte(647, index);
                currentCommonQuestion = 370 + (index<<1);                 
				NewMascot_Reset();
				NewMascot_setGradient(3, 161);
				NewMascot_SetPosition(0, 265);
				NewMascot_SetTargetPosition(70, 265);
                NewMascot_AddAnimation(0, 1);
                NewMascot_AddAnimation(3, 2);
                NewMascot_AddAnimation(0, 0);
                NewMascot_Rewind();
                question_textScroll = 0;
				softkey_init(-5, -5);
			}
		}
	}

	public static int getLevelArgument(int value, int reference)
	{
		if (value > reference)
		{
			// Maps a value against a reference to a number in 119..136 with a random low bit.
			// Above by 1 to 5 gives 127 or 128, by more 129 or 130; equal gives 125 or 126.
			return (value - reference <= 5 ? 127 : 129) + ((game_random.nextInt() & 0x7fffffff) % 2);
		}
		if (value == reference)
		{
			return 125 + ((game_random.nextInt() & 0x7fffffff) % 2);
		}
		// Below the reference, one time in three depends only on the reference: 131 + reference /
		// 20 (45 gives 133), or 136 at 99 and above. Otherwise it is 119 plus two per five-point
		// gap, so a gap of 12 gives 123 or 124.
		if ((game_random.nextInt() & 0x7fffffff) % 3 == 0)
		{
			return reference < 99 ? 131 + reference / 20 : 136;
		}
		return 119 + (reference - value - 1) / 5 * 2 + ((game_random.nextInt() & 0x7fffffff) % 2);
	}

	/**
	 * Masking the sign bit keeps the remainder non-negative, so the result covers min to max
	 * inclusive: RandInt(3, 5) gives 3, 4 or 5.
	 */
	public static int RandInt(int min, int max)
	{
		return (game_random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
	}

	static boolean isAnswerCorrect()
	{
        // The listed values are answer string ids (question id + 1) whose correct choice is true;
        // for every other question false is correct.
        switch (currentCommonQuestion + 1)
		{
			case 371:
			case 375:
			case 377:
			case 383:
			case 385:
			case 387:
			case 389:
			case 393:
			case 395:
			case 397:
			case 401:
			case 403:
			case 411:
			case 413:
			case 423:
			case 425:
			case 431:
			case 433:
			case 435:
			case 439:
			case 445:
			case 447:
			case 451:
			case 455:
			case 457:
			case 459:
			case 465:
			case 467:
				return m_quizTrueSelected;
		}
		return !m_quizTrueSelected;
	}

	static boolean isBooleanQuestion()
	{
		// These questions label their options with strings 200 and 201 instead of 198 and 199.
		return (currentCommonQuestion == 370)
				|| (currentCommonQuestion == 372)
				|| (currentCommonQuestion == 378)
				|| (currentCommonQuestion == 382)
				|| (currentCommonQuestion == 390)
				|| (currentCommonQuestion == 392)
				|| (currentCommonQuestion == 394)
				|| (currentCommonQuestion == 396)
				|| (currentCommonQuestion == 398)
				|| (currentCommonQuestion == 404)
				|| (currentCommonQuestion == 414)
				|| (currentCommonQuestion == 416)
				|| (currentCommonQuestion == 418)
				|| (currentCommonQuestion == 420)
				|| (currentCommonQuestion == 422)
				|| (currentCommonQuestion == 426)
				|| (currentCommonQuestion == 440)
				|| (currentCommonQuestion == 442)
				|| (currentCommonQuestion == 444)
				|| (currentCommonQuestion == 446)
				|| (currentCommonQuestion == 456)
				|| (currentCommonQuestion == 468);
	}

    static void render_PressAnyKey(String text1, String text2, int offsetY)
    {
        // Visible during the first 10 of every 20 ticks, at x 165.
        if(globalTick % 20 < 10)
		{
			load_commonSpriteArray[0].SetCurrentPalette(6);
			load_commonSpriteArray[0].DrawString(g, text1,(165), (228 + offsetY), 17);
			load_commonSpriteArray[0].DrawString(g, text2,(165), (253 + offsetY), 17);
        }
    }
	/**
	 * Draws the quiz screen that UpdateQuestion runs. Tutorials, and mode 0 outside categories 3
	 * and 4, show only the help page. Otherwise screen 0 draws the two options and a blinking
	 * pointer, screens 1 to 3 the prompts and answer, and 4 help. The mascot band follows on every
	 * screen but help.
	 */
	public static void RenderQuestion(boolean checkAnswer)
	{
		if (game_isPlayingTutorialMode)
		{
			game_quizScreen= 4;
		}
		
		g.setClip(0, 0, 240, 300);
		if (game_currentGameMode == 0 && game_currentGameCategory != 3 && game_currentGameCategory != 4)
		{
			
			
			if (cGame.drawHelpInfo(question_textScroll))
			{
				question_textScroll++;
			}
			else
			{
				question_textScroll = 0;
			}
			
		}
		else
		{

			if(game_skipQuiz && game_quizScreen == 0)
		{
		return;
		}
		
		switch (game_quizScreen)
		{
			case 0:

                if ( cStates.m_showQuestion)
                {
                    // Show-question screens use palettes 0 and 1; others use the category pair 2 *
                    // category and 2 * category + 1, with the selected option taking the odd one,
                    // so category 2 uses 4 and 5.
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 1 : 0);
                }
                else {
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 + (game_currentGameCategory << 1) + 1 : 0 + (game_currentGameCategory << 1));
                }
                load_commonSpriteArray[13].PaintFrame(g,0, 76, 219,0,0,0);
				
                if ( cStates.m_showQuestion)
                {
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 : 1);
                    
                }
                else
                {
					
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 + (game_currentGameCategory << 1)  : 0 + (game_currentGameCategory << 1)+1);


                }
                load_commonSpriteArray[13].PaintFrame(g,0, 76, 244,0,0,0);
				
                softkey_init(-5, -3);

                load_commonSpriteArray[0].SetCurrentPalette(6);
                boolean booleanQuestion = isBooleanQuestion();
                load_commonSpriteArray[0].DrawString(g,getString(load_stringBuffer,(booleanQuestion ? 200 : 198) ),227, 228, 24);
				load_commonSpriteArray[0].DrawString(g,getString(load_stringBuffer,(booleanQuestion ? 201 : 199)),227, 253, 24);
    			if(globalTick % 20 < 10)
        		{
					if (m_quizTrueSelected)
					{
						if (booleanQuestion)
						{
							load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 200));
						} else
						{
							load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 198));
						}
					}
					else
						{
							if (booleanQuestion)
							{
								load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 201));
							} else
							{
								load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 199));
							}
						}
						// The pointer goes 10 pixels left of the selected label, whose width
						// UpdateStringSize leaves in ASprite._text_w; the labels are drawn at x
						// 227 with anchor 24.
						int x  = 227 - ASprite._text_w - 10;
						
						render_drawTwoFrameSpriteAnimation(load_commonSpriteArray[10], 2, x, 12 + (m_quizTrueSelected ? 219 : 244), 0,  0, 8);
        		}

			break;
			case 1:
				
				render_PressAnyKey(getString(load_stringBuffer, 365), getString(load_stringBuffer, 366), 0);
				break;
			case 2:
				
				// Screens 2 and 3 fix the mascot at x 30.
				NewMascot_SetPosition(30, 265);
				
				render_PressAnyKey(getString(load_stringBuffer, 363), getString(load_stringBuffer, 364), 0);
				break;
			case 3:
				
				NewMascot_SetPosition(30, 265);
				
				load_commonSpriteArray[0].SetCurrentPalette(6);
				
				String txt = getString(load_stringBuffer, 367);
				
				// The verdict, string 368 or 369, follows string 367 after a '|'; frame 1 or 0 of
				// common slot 9 shows the mark.
				txt = txt + "|" + (NewMascot_isAnswerCorrect() ? getString(load_stringBuffer, 368) : getString(load_stringBuffer, 369));

				load_commonSpriteArray[0].DrawPage(g, txt, 170, 189, 136, 42, 0, true);
			
                
				load_commonSpriteArray[9].PaintFrame(g,NewMascot_isAnswerCorrect() ? 1 : 0,165, 232,0,0,0 );
				
				render_PressAnyKey(getString(load_stringBuffer, 365), getString(load_stringBuffer, 366), 35);
			break;
		
			case 4:
				
				
				if (cGame.drawHelpInfo(question_textScroll))
				{
					question_textScroll++;
				}
				else
				{
					question_textScroll = 0;
				}
				break;
			default:
			
		}
		// The mascot's slide and text band are skipped on the help screen.
		if (game_quizScreen != 4)
		{
			NewMascot_updatePosition();
			NewMascot_RenderWithText(g, game_currentGameCategory, 5);
			
		}
		}
		
		softkey_paint();
	
	
	}

	
	public static void RenderUnlock()
	{
		int x = 240/2;
		if(game_currentGameMode == 1 && game_currentTrainingMode != 0)
		{
			getString(load_stringBuffer, 603);
		}
		else
		{
			getString(load_stringBuffer, 58+game_currentGameCategory) ;
		}

           load_commonSpriteArray[0].SetCurrentPalette(8);
				load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 321),x, 32, 17);
					load_commonSpriteArray[0].SetCurrentPalette(6);
				load_commonSpriteArray[0].DrawPage(g, getString(load_stringBuffer, 322), x, 58,240, 45, 0, true);
				load_commonSpriteArray[0].SetCurrentPalette(6);
				
				// One unlocked game name per line, 15 pixels apart from y 75; training modes add
				// string 738 at y 135.
				int y1 = 75;
				for (int j = 0;j<game_unlocksCount;j++)
				{
					load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer,0+game_unlocksIndex[j]),x, y1+j*15, 17);
				}
				if(game_currentGameMode == 1 && game_currentTrainingMode != 0)
				{
					
					load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer,  738),x, y1+60, 17);
				}
	
	}
//</editor-fold>



	public static int iInputKeyTick;


	//---------------------------------------------
	//--- Game RecordStore save/load
	//---------------------------------------------


	public static void SetRecordDataInt(int idx, int value)
	{
		// Little-endian: 0x01020304 is stored as 04 03 02 01.
		record_buffData[idx] = (byte) (value & 0xff);
		record_buffData[idx + 1] = (byte) ((value >> 8) & 0xff);
		record_buffData[idx + 2] = (byte) ((value >> 16) & 0xff);
		record_buffData[idx + 3] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * Get signed int (4 bytes)
	 */
	public static int GetRecordDataInt(int idx)
	{
		//little-endian, each byte masked to prevent sign extension
		int val = (record_buffData[idx]&0xFF)
			+ ((record_buffData[idx+1]&0xFF)<<8)
			+ ((record_buffData[idx+2]&0xFF)<<16)
			+ ((record_buffData[idx+3]&0xFF)<<24);
		return val;
	}

	/**
	 * Stores up to six characters as char - 0x20 and pads shorter names with 0; a space therefore
	 * stores 0, where GetRecordPlayerName stops reading.
	 */
	public static void SetRecordPlayerName(int idx, String playerName)
	{
		for (int i = 0; i < 6; i++, idx++)
		{
			if (i < playerName.length())
			{
				cGame.SetRecordDataByte(idx, (int) playerName.charAt(i) - 0x20);
			} else
			{
				cGame.SetRecordDataByte(idx, 0);
			}
		}
	}

	public static String GetRecordPlayerName(int idx)
	{
		String playerName = "";
		for (int i = 0; i < 6; i++, idx++)
		{
			// Reading ends at a 0 byte or after six characters.
			if (cGame.GetRecordDataByte(idx) == 0)
			{
				break;
			}
			playerName += (char) (cGame.GetRecordDataByte(idx) + 0x20);
		}
		return playerName;
	}

	/**
	 * Saving deletes the store first, so the save normally takes the addRecord path. Returns false
	 * when loading finds no record or the store fails; a failing store is closed.
	 */
	public static boolean SaveLoadRecord(boolean save)
	{
		RecordStore recordStore = null;
		try
		{
			if (save)
			{
				try
				{
					RecordStore.deleteRecordStore("/brain.sav");
				} catch (Exception e)
				{
					//record not present, first time		
				}
			}

			recordStore = RecordStore.openRecordStore("/brain.sav", true);

			// A new store has no records: a load returns false, and a save adds the buffer as the
			// first record.
			if (recordStore.getNumRecords() <= 0)
			{

				if (!save)
				{
					recordStore.closeRecordStore();
					recordStore = null;
					return false;
				}

				recordStore.addRecord(record_buffData, 0, 782);

			} else
			{

				//store exists, update first record
				if (save)
				{
					// Only this branch stamps the save time at 592 before writing over record 1.
					saveLastDate();
					recordStore.setRecord(1, record_buffData, 0, 782);
				} else
				{
					// Loading copies record 1 into the buffer in place.
					recordStore.getRecord(1, record_buffData, 0);
				}
			}
			recordStore.closeRecordStore();
			recordStore = null;

		} catch (Exception e)
		{
			// Any failure closes the store if open and returns false, leaving the buffer as it
			// was.
			try
			{
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (Exception closeException)
			{
			}
			return false;
		}
		return true;
	}
	//---------------------------------------------
	//--- Game Text input
	//---------------------------------------------

	static String	m_nameEntered = "";
	/**
	 * The name with a pending multi-tap letter added; it replaces m_nameEntered when the letter is
	 * committed.
	 */
	static String	m_nameEnteredNext = "";
	/**
	 * Key row and letter within it for the pending letter; -1 means none.
	 */
	static int		m_keyIndexSelected, m_keySubIndexSelected;
	/**
	 * Frames left before the pending letter is committed.
	 */
	static int		m_ticksLeftToAddChar;
	/**
	 * Multi-tap letters for key rows 0 to 9.
	 */
	static char[][]	m_keyIndexToChar = {
			{ ' ' },
			{ '.', ',', '-' },
			{ 'a', 'b', 'c' },
			{ 'd', 'e', 'f' },
			{ 'g', 'h', 'i' },
			{ 'j', 'k', 'l' },
			{ 'm', 'n', 'o' },
			{ 'p', 'q', 'r', 's' },
			{ 't', 'u', 'v' },
			{ 'w', 'x', 'y', 'z' }
	};

	/**
	 * Drops any pending letter by copying the committed name.
	 */
	static void NameEntryResetTicker()
	{
		m_ticksLeftToAddChar = 0;
		m_keyIndexSelected = -1;
		m_keySubIndexSelected = 0;
		m_nameEnteredNext = m_nameEntered;
	}

	private static void NameEntryApplyNextName()
	{
		m_nameEntered = m_nameEnteredNext;
		NameEntryResetTicker();
	}

	/**
	 * Key bits 0x2 to 0x200 choose rows 1 to 9, and if several are down the highest wins. Pressing
	 * the same row again cycles its letters, while a different row first commits the pending
	 * letter. Pressing '2' three times then waiting 27 frames adds 'c'.
	 */
	static void NameEntryUpdateName()
	{
		int keyIndexPressed = -1;
		if ((game_keyPressedSingle & 0x2) != 0)
		{
			keyIndexPressed = 1;
		}
		if ((game_keyPressedSingle & 0x4) != 0)
		{
			keyIndexPressed = 2;
		}
		if ((game_keyPressedSingle & 0x8) != 0)
		{
			keyIndexPressed = 3;
		}
		if ((game_keyPressedSingle & 0x10) != 0)
		{
			keyIndexPressed = 4;
		}
		if ((game_keyPressedSingle & 0x20) != 0)
		{
			keyIndexPressed = 5;
		}
		if ((game_keyPressedSingle & 0x40) != 0)
		{
			keyIndexPressed = 6;
		}
		if ((game_keyPressedSingle & 0x80) != 0)
		{
			keyIndexPressed = 7;
		}
		if ((game_keyPressedSingle & 0x100) != 0)
		{
			keyIndexPressed = 8;
		}
		if ((game_keyPressedSingle & 0x200) != 0)
		{
			keyIndexPressed = 9;
		}

		//other keys		
		if ((game_keyPressedSingle & 0x8000) != 0)
		{
			// Key 0x8000 removes the last committed letter only when none is pending; with a
			// letter pending it just drops that letter.
			if (m_nameEntered.length() > 0 && m_ticksLeftToAddChar == 0)
			{
				m_nameEntered = m_nameEntered.substring(0, m_nameEntered.length() - 1);
			}
			NameEntryResetTicker();
		}

		if (keyIndexPressed >= 0)
		{
			if (keyIndexPressed == m_keyIndexSelected)
			{
				m_keySubIndexSelected = (m_keySubIndexSelected + 1) % m_keyIndexToChar[m_keyIndexSelected].length;
			} else
			{
				NameEntryApplyNextName();
				m_keySubIndexSelected = 0;
			}
			m_keyIndexSelected = keyIndexPressed;
			NameEntryAddChar(m_keyIndexToChar[m_keyIndexSelected][m_keySubIndexSelected]);
		} else
		{
			if (m_ticksLeftToAddChar > 0)
			{
				m_ticksLeftToAddChar--;
				if (m_ticksLeftToAddChar == 0)
				{
					NameEntryApplyNextName();
				}
			}
		}
	}

	/**
	 * Names are capped at six letters; each new letter restarts the 27-frame wait.
	 */
	static void NameEntryAddChar(char theChar)
	{
		if (m_nameEntered.length() < 6)
		{
			m_ticksLeftToAddChar = 27;
			m_nameEnteredNext = m_nameEntered + (char) (theChar);
		}
	}


	//---------------------------------------------
	//--- global game vars	
	public static int number = 10;
	/**
	 * Bit value 1 keeps run's loop going; bit value 2 marks the game hidden, which skips repaints
	 * and gamePaint.
	 */
	public static int game_appStatus;

	public static long game_lastTime, game_currentTime;


	/**
	 * Slot where the next state is pushed; live states span from game_currentState up to before
	 * it.
	 */
	public static int game_nextStackPosition, game_stateCount;

	/**
	 * Exit and enter requests carried out by gamePaint.
	 */
	public static boolean game_bExitCurrentState, game_bEnterNextState;


	/**
	 * Set by deckState and undeckState so gamePaint steps back one slot or clears the decked slot.
	 */
	public static boolean game_deckingState, game_undeckingState;

	public static int game_destinationState;







	/**
	 * Frames during which drawPressAnyKey draws nothing; gamePaint sets 18 whenever the substate
	 * changes.
	 */
	public static int game_anyKeyDisableTicksLeft;




	/* training modes */

	/* playing a tutorial? */

	public static int game_brainCapacity;



	public static boolean game_afterSplash = true;




	public final static int[] FONT_HEIGHT_VALUE = { 10, 10, 0, 0, 0, 0, 0, 0, 0, 10 };

	//---------------------------------------------
	//--- online
	public static Graphics s_g;

	public static String Username;

	static StringBuffer input;

	/**
	 * Online client, created in the constructor.
	 */
	public static XPlayer interactant;

	private static int m_OnlineStatus;

	public static int m_online_substate;

	public static int _errCode;

	public static int page_index;

	static int highscore;

	static String s_online_buffer[];

	static int m_online_rankings[];

	public static int m_ctrStatus;


	public static boolean isMyRank = false;

	public static int m_myRankIndex = -1;

	public static final int[] INPUT_PHONE_NUMBER_X =
	{
	31, 54, 79 };

	public static boolean onlineSkipRender;

	public static void UpdateOnline()
	{

		int off = 17, y = 150;

		softkey_update();

		m_ctrStatus++;
		m_ctrStatus &= 0x7fffffff;

		s_g = g;

		String s = null;

		int id = -1;
		final int x = 120;
		if (m_online_substate < 4)
		{
			// wait message while a request is pending
			switch (m_OnlineStatus)
			{
				case 3:
					id = 713;
					break;
				case 5:
					id = 689;
					break;
				case 6:
					id = 697;
					break;
				case 7:
					id = 715;
					break;
				case 8:
					id = 716;
					break;

				default:
					m_online_substate = 4;
			}
		}

		if (id != -1)
		{
			PrepareString(id, x, y, 3);
			DrawOptions(732, 733);
			id = -1;

		}

		switch (m_online_substate)
		{
			case 0: //start

				m_online_substate++;
				return;

			case 1: // send request
				switch (m_OnlineStatus)
				{
					case 3:
					case 5:
						interactant.sendLogin(null);
						break;
					case 6:
						highscore = Math.max(cGame.GetRecordDataInt(778), highscore);
						interactant.sendHighscore(highscore, 0, 1);
						cGame.SetRecordDataInt(778, highscore);
						break;
					case 7:

						interactant.sendRankGet(0, 50, 1, 0);

						break;

					case 8:
						interactant.sendRankGetAroundPlayer(0, 3, 1, 0);
						break;
				}
				m_online_substate++;
				return;

			case 2: // wait for answer
				switch (m_OnlineStatus)
				{
					case 5:
						if (IsKeyPressed(131072))
						{
							interactant.setUsername("");
						}
					case 3:
						interactant.handleLogin();
						break;
					case 6:
						interactant.handleHighscore();
						break;
					case 7:
						interactant.handleRankGet();
						break;
					case 8:
						interactant.handleRankGetAroundPlayer();
						break;
				}

				if (IsKeyPressed(131072))
				{
					interactant.cancel();
					if (IsKeyPressed(131072))
					{
						setOnlineState(18);
					}
					return;
				}

				_errCode = interactant.getLastError();

				if (_errCode != -1)
				{
					interactant.cleanup();
					m_online_substate = 3;
				}
				return;

			case 3: // evaluate result
				switch (_errCode)
				{
					case 0:
						m_online_substate = 4;

						break;
					case 5:
						// we must register a Username first
						InitInput(interactant.getUsername());
						setOnlineState(4);
						break;
					case 2:
					case 3:
					case 25:
						// forget the Username; ask user for a new one
						interactant.setUsername("");
						setOnlineState(16);
						break;
					default:
						m_online_substate = 5;
						break;
				}
				return;

			case 5: // error
			{
				int id2;
				if (_errCode == -2)
				{
					id2 = 719;
				} else
				{
					id2 = 720;
				}
				PrepareString(id2, 120, 150, 3);

				if (IsKeyPressed(131072))
				{
					setOnlineState(18);
				} else
				{
					if (IsKeyPressed(262144))
					{
						// restart
						m_online_substate = 0;
					}
				}

				DrawOptions(202, 725);

			}

				return;

			default:
			{
				boolean showDefaultOptions = true;
				switch (m_OnlineStatus)
				{
					case 2:
					{
						id = 706;
						y = 40;

						int tmp = _errCode;
						String tmpStr = "^1";

						if (_errCode == 0)
						{
							tmpStr += InputStream(input, true, 8);

							// blinking cursor
							if (iInputKeyTick == 8 && input.length() < 8)
							{

								if ((globalTick % 7) < 5)
								{
									tmpStr += ("^6");
								}

								tmpStr += '_';
							}

							if (IsKeyPressed(262144) && input.length() >= 4)
							{
								Username = new String(input);
							}
						}

						if (tmp < _errCode)
						{
							InitInput("");
							tmpStr = "";
						} else
						{
							if (tmp > _errCode)
							{
								tmpStr = Username.substring(0, Username.length() - 1);
								InitInput(tmpStr);
							}
						}

						AddDrawString(tmpStr, x, 94, 17);

						if (IsKeyPressed(131072))
						{
							setOnlineState(16);
							return;
						}

						if (input.length() >= 4)
						{
							DrawOptions(202, 727);
							if (IsKeyPressed(262144))
							{
								interactant.setUsername(Username);
								setOnlineState(3);
							}
						} else
						{
							DrawOptions(202, 733);
						}
						showDefaultOptions = false;
						break;
					}

					case 3:
					{
						String k = "";

						switch (game_currentLanguage)
						{
							case 1:
								k = " !";
								break;

							case 4:
								break;

							default:
								k = "!";
								break;
						}

						s = getString(load_stringBuffer, 692) + "^1" + Username + "^6" + k + "^6"
								+ getString(load_stringBuffer, 693);
						off = 3;

						if (IsKeyPressed(327712))
						{
							setOnlineState(6);
							return;
						}
						DrawOptions(733, 724);
						showDefaultOptions = false;
						break;
					}

					case 4:
					{
						PrepareString(709, x, 115, 17);

						s = getString(load_stringBuffer, 707) + "^0" + Username + "^6" + '|'
								+ getString(load_stringBuffer, 708);
						y = 35;

						String pname = "^1" + InputStream(input, true, 8);

						// blinking cursor
						if (iInputKeyTick == 8 && input.length() < 8)
						{

							if ((globalTick % 7) < 5)
							{
								pname += ("^6");
							}

							pname += '_';
						}

						PrepareString(pname, 120, 265, 17);

						if (input.length() >= 4)
						{
							DrawOptions(732, 727);
							if (IsKeyPressed(262144))
							{

								Username = new String(input);

								interactant.setUsername(Username);
								setOnlineState(3);
							}

						} else
						{
							DrawOptions(732, 733);
						}

						if (IsKeyPressed(131072))
						{
							setOnlineState(16);
						}
						showDefaultOptions = false;
						break;
					}

					case 5:
						Username = interactant.getUsername();
						s = getString(load_stringBuffer, 694) + '|' + "^1" + Username;
						off = 3;

						if (IsKeyPressed(327712))
						{
							setOnlineState(6);
							return;
						}
						DrawOptions(733, 724);
						showDefaultOptions = false;
						break;

					case 6:
						id = 700;
						off = 3;
						if (IsKeyPressed(327712))
						{
							setOnlineState(7);
							showDefaultOptions = false;
						}
						break;

					case 7: //ranking
					{
						int current = interactant.getCurrentPlayerLeaderboardScore();

						String score = current == -666666 ? "N/A" : "" + current;
						int pos = interactant.getCurrentPlayerLeaderboardPosition();

						String place = pos == -666666 ? "N/A" : "" + pos;

						PrepareString(getString(load_stringBuffer, 702) + " " + score + '|'
								+ getString(load_stringBuffer, 701) + " " + place, 20, 20, 20);

						// title
						PrepareString(703, 120, 59, 17);

						// header
						s = getString(load_stringBuffer, 710) + "^1" + " " + Username + "^6" + '|';
						y = 2;

						if (interactant.getLeaderboardSize() <= 0)
						{
							PrepareString(722, 120, 92, 17);
						} else
						{
							if (s_online_buffer == null)
							{
								// split the leaderboard into pages of a name column and a score column
								int next_page_index = 0xF;
								String s1 = "^6", s2 = "^6";
								s_online_buffer = new String[100];
								m_online_rankings = new int[51];
								m_online_rankings[1]++;
								int index = 0;
								for (int i = 0; i < interactant.getLeaderboardSize(); i++)
								{
									String name = interactant.getLeaderboardEntryPlayerName(i);

									//check playername size
									boolean large = false;
									load_commonSpriteArray[0].UpdateStringSize(name);
									if (ASprite._text_w > 120)
									{
										large = true;
										if (next_page_index == m_online_rankings[0] + 1)
										{
											s_online_buffer[index << 1] = s1;
											s_online_buffer[(index << 1) + 1] = s2;
											index++;
											m_online_rankings[index] = m_online_rankings[index]
													+ (i - m_online_rankings[0]);
											m_online_rankings[index]--;
											m_online_rankings[index + 1]++;
											m_online_rankings[0] = i;
											s1 = "^6";
											s2 = "^6";
											next_page_index = 0xF + i;
										}
									}

									String color = "^";
									if (name.compareTo(Username) == 0)
									{
										color += ('1');
									} else
									{
										color += ('6');
									}

									int currentRank = interactant.getLeaderboardEntryPlayerPosition(i);
									String currentTop = "^";
									if (currentRank <= 5)
									{
										currentTop = currentTop + '9';

									} else
									{
										currentTop += ('6');
									}

									s1 += (currentTop + currentRank + '.' + ' ' + color + name + '^' + '6' + '|');

									// a long name takes an extra line
									if (large)
									{
										s1 += "|";
										s2 += "|";
										next_page_index--;
									}

									s2 += (currentTop + interactant.getLeaderboardEntryPlayerScore(i) + '^' + '6' + '|');
									if (name.compareTo(Username) == 0)
									{
										m_myRankIndex = index;
									}

									next_page_index--;
									if (next_page_index == m_online_rankings[0] || (i == interactant.getLeaderboardSize() - 1))
									{
										s_online_buffer[(index << 1)] = s1;
										s_online_buffer[(index << 1) + 1] = s2;
										index++;
										m_online_rankings[index] = m_online_rankings[index]
												+ (i - m_online_rankings[0]);
										m_online_rankings[0] = i;
										s1 = "^6";
										s2 = "^6";
										next_page_index = 0xF + i;
									}
								}
								int u = index << 1;
								String[] _s = new String[u];
								System.arraycopy(s_online_buffer, 0, _s, 0, u);
								s_online_buffer = _s;

								int[] arr = new int[index];
								System.arraycopy(m_online_rankings, 1, arr, 0, index);
								m_online_rankings = arr;
							}
							PrepareString(s_online_buffer[page_index << 1], 2, 92, 0X14);
							PrepareString(s_online_buffer[(page_index << 1) + 1], 238, 92, 0X18);

							if (page_index < m_online_rankings.length - 1)
							{
								if (IsKeyPressed(8448))
								{
									page_index++;
									System.out.println("index ++ 114");
								}
							} else
							{
								if (page_index == m_online_rankings.length - 1 && page_index != 0)
								{

								}
							}

							if ((IsKeyPressed(4100)) && page_index > 0)
							{
								page_index--;
							}
						}
						showDefaultOptions = false;
						if (page_index != m_myRankIndex && m_myRankIndex >= 0)
						{
							if (IsKeyPressed(327712))
							{
								page_index = m_myRankIndex;
								break;
							} else
							{
								DrawOptions(729, 728);
							}
						} else
						{
							if (page_index != 0)
							{
								DrawOptions(729, 730);
							} else
							{
								DrawOptions(729, 733);
							}

							if (IsKeyPressed(327712))
							{
								page_index = 0;
								break;
							}
						}

						if (IsKeyPressed(131072))
						{
							setOnlineState(18);
							isMyRank = false;
							s_online_buffer = null;
							m_online_rankings = null;
							page_index = 0;
							m_myRankIndex = -1;
						}
						break;
					}

					case 16:
					{
						int j = 0;

						id = 690;
						off = 3;
						if (IsKeyPressed(327712))
						{
							setOnlineState(2);
							InitInput("");
							_errCode = 0;
							Username = "";
						} else
						{
							if (IsKeyPressed(131072))
							{
								setOnlineState(18);
								return;
							}
						}

						DrawOptions(199, 198);
						showDefaultOptions = false;
						break;
					}
				}

				if (showDefaultOptions)
				{
					DrawOptions(733, 724);
					if (IsKeyPressed(327712))
					{
						setOnlineState(18);
					}
				}

				if (id != -1)
				{
					PrepareString(id, x, y, off);
					id = -1;
				}

				if (s != null)
				{
					PrepareString(s, x, y, off);
					s = null;
				}
				return;
			}
		}

	}

































	public static int game_currentResourceCategory; 

	public static InputStream game_resourceStream; 

	public static int game_curResOff;


	

	


	public static boolean must_draw; 



	public static void setOnlineState(int _state_) {
		onlineSkipRender = true;
		switch (_state_) {
			case 18:
				popState();
				recordStrings.removeAllElements();
				buffStrings.removeAllElements();
				ClearKey();
				return;

			default:
				m_OnlineStatus = _state_;
				page_index = 0;
				m_online_substate = 0;
				ClearKey();
				return;
		}
	}

	public static Vector buffStrings = new Vector();

	public static Vector recordStrings = new Vector();

	public static Vector renderStrings = new Vector();

	public static void PrepareString(int _id_, int _x_, int _y_, int _align_) {
		buffStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " "
				+ getString(load_stringBuffer, _id_));

	}

	public static void PrepareString(String _string_, int _x_, int _y_,
			int _align_) {
		buffStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " " + _string_);

	}

	public static void AddDrawString(String _string_, int _x_, int _y_,
			int _align_) {
		renderStrings.addElement(_x_ + " " + _y_ + " " + _align_ + " "
				+ _string_);

	}

	public static void RenderOnline() {

		if (onlineSkipRender) {
			onlineSkipRender = false;
			recordStrings.removeAllElements();
			buffStrings.removeAllElements();
			renderStrings.removeAllElements();
			return;
		}

		int x, y, align;

		PrepareString(leftString, 1, 296, 36);
		AddDrawString(rightString, 239, 296, 40);

		ClearKey();

		buffStrings.size();

		// Swap the record and buffer lists
		Vector temp = recordStrings;

		recordStrings.removeAllElements();
		recordStrings = buffStrings;
		buffStrings = temp;

		s_g.setClip(0, 0, 240, 300);

		drawMascotGradient(g, 12254207, 3187197, 0, 300, 2);

		softkey_paint();

		if (m_online_substate == 4
				&& (m_OnlineStatus == 7 || m_OnlineStatus == 8)) { 

			cMiniGames.FillRectUsingDrawRGB(g, GradientStartColors[0], 0, 0,
					240, 72, true);

			s_g.setColor(0x404040);
			s_g.drawLine(59, 50, 181, 50);

			if (m_online_rankings != null) {

				if (globalTick % 7 < 5) {
					if (page_index < m_online_rankings.length - 1) { 
						render_drawTwoFrameSpriteAnimation(
								load_commonSpriteArray[10], 1, 120, 284, 0, 0,
								0);
					}
					if (page_index > 0) { 
						render_drawTwoFrameSpriteAnimation(
								load_commonSpriteArray[10], 0, 120, 87, 0, 0, 0);
					}

				}
			}

		} else {

			if (m_OnlineStatus == 2) {

				cMiniGames.FillRectUsingDrawRGB(g, GradientStartColors[0], 0, 0,
						240, 108, true);

			} else if (m_OnlineStatus == 4) {

				drawMascotGradient(0, 0, 280);

			} else {
				drawMascotGradient(0, 45, 255);
			}

			render_drawTopBar(0, false);

			load_commonSpriteArray[0].SetCurrentPalette(6);
			load_commonSpriteArray[0].DrawString(g,
					getString(load_stringBuffer, 711), 120, 8, 17);
		}

		for (int i1 = 0; i1 < recordStrings.size(); i1++) {

			String str0 = (String) recordStrings.elementAt(i1);
			int lastParsed0 = 0;

			int index0 = str0.indexOf(' ');
			x = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			y = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			align = Integer.parseInt(str0.substring(lastParsed0, index0++));
			if (m_OnlineStatus == 4) {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			} else {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			}
			load_commonSpriteArray[0].DrawString(s_g, str0.substring(index0), x,
					y, align);
		}

		must_draw = false;

		for (int i1 = 0; i1 < renderStrings.size(); i1++) {

			String str0 = (String) renderStrings.elementAt(i1);
			int lastParsed0 = 0;

			int index0 = str0.indexOf(' ');
			x = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			y = Integer.parseInt(str0.substring(lastParsed0, index0++));
			lastParsed0 = index0;
			index0 = str0.indexOf(' ', lastParsed0);
			align = Integer.parseInt(str0.substring(lastParsed0, index0++));
			if (m_OnlineStatus == 4) {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			} else {
				load_commonSpriteArray[0].SetCurrentPalette(6);
			}
			load_commonSpriteArray[0].DrawString(s_g, str0.substring(index0), x,
					y, align);
		}
		renderStrings.removeAllElements();

		if (m_online_substate == 4) {

		}
	}

	static final char[][] AlphaNumeric = {{'0'},
			{'1', '_',},
			{'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
			{'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'},
			{'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'},
			{'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};

	public static int iInputCurrentKey;

	public static int iInputLastKey;


	public static int iInputKeyCicle;

	public static int iInputCursor;

	public static int iInputCursorIndex;
	static int KEYCODE_QW = 58;

	public static void InitInput(String s) {
		input = new StringBuffer(s);
		iInputCursor = 0;
		iInputKeyCicle = 0;
		iInputLastKey = 0;
		iInputCurrentKey = 0;
		iInputCursorIndex = s.length();
	}

	// Key masks of the number keys 0 to 9
	public static final int[] KEYS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};

	public static String InputStream(StringBuffer _strBuffer, boolean _bAddInput,
							  int keycodeLettersDisabled) {

		int iLen = _strBuffer.length();

		iInputCurrentKey = -1;
		for (int i = 0; i < KEYS.length; i++) {
			if (IsKeyPressed(KEYS[i])) {
				iInputCurrentKey = i;
				break;
			}
		}

		if (iInputCurrentKey != -1) {

			if (_bAddInput) {

				if (iInputLastKey == iInputCurrentKey && iInputKeyTick < 8
						&& iInputCursorIndex != 0) {

					iInputKeyTick = 0;
					iInputKeyCicle++;

				} else {

					iInputKeyCicle = 0;
					iInputKeyTick = 0;

					if ((iLen++) < keycodeLettersDisabled) {
						_strBuffer.insert(iInputCursorIndex++,
								AlphaNumeric[iInputCurrentKey][0]);
					}
				}

				iInputKeyCicle = iInputKeyCicle
						% (AlphaNumeric[iInputCurrentKey].length);

			} else {
				if ((iLen++) < keycodeLettersDisabled) {
					_strBuffer.insert(iInputCursorIndex++, '0');
				}
			}

			iInputLastKey = iInputCurrentKey;

			char keyValue;

			if (_bAddInput) {
				keyValue = AlphaNumeric[iInputLastKey][iInputKeyCicle];
			} else {
				keyValue = (char) ('0' + (iInputCurrentKey));
			}

			_strBuffer.setCharAt(iInputCursorIndex - 1, keyValue);

		} else if (IsKeyPressed(0x4000) && iInputCursorIndex > 0) {

			_strBuffer.deleteCharAt(--iInputCursorIndex);

		}

		if (iInputKeyTick < 8) {
			iInputKeyTick++;
			iInputCursor = 0;
		}

		return new String(_strBuffer);
	}



	// sound related
	public static boolean m_bSoundsOn = true;

	public static boolean m_bVibrationOn = true;

	// Maps a softkey string id to a game softkey id, -99 if it has none
	public static int mapOnlineSoftKeyToGameSoftKey(int onlineKeyName) {
		switch (onlineKeyName) {
			case 198:
				return -3;
			case 199:
				return -2;
			case 202:
				return -2;
			case 724:
				return -3;
			case 727:
				return -3;
			case 729:
				return -2;
			case 731:
				return -3;
			case 732:
				return -2;
			case 733:
				return -5;
			default:
				return -99;
		}
	}

	public static String leftString = "";

	public static String rightString = "";

	public static void DrawOptions(int _param_right, int _param_left) {

		int iLeft = mapOnlineSoftKeyToGameSoftKey(_param_left);
		int iRight = mapOnlineSoftKeyToGameSoftKey(_param_right);

		softkey_init(iRight, iLeft);

		if (iLeft != -99) {
			_param_left = -1;
		}

		if (iRight != -99) {
			_param_right = -1;
		}

		String left = (_param_left >= 0) ? getString(load_stringBuffer,
				_param_left) : "";
		String right = (_param_right >= 0) ? getString(load_stringBuffer,
				_param_right) : "";

		leftString = left;
		rightString = right;
	}

	public static boolean IsKeyPressed(int _key_) {
		return (m_key & _key_) != 0;
	}

	public static void ClearKey() {
		m_key = 0;
	}

	public static int GetKeyMask(int _key_) {
		switch (_key_) {
			case KEY_NUM0:
				return 0x01;
			case KEY_NUM1:
				return 0x02;
			case KEY_NUM2:
				return 0x04;
			case KEY_NUM3:
				return 0x08;
			case KEY_NUM4:
				return 0x10;
			case KEY_NUM5:
				return 0x20;
			case KEY_NUM6:
				return 0x40;
			case KEY_NUM7:
				return 0x80;
			case KEY_NUM8:
				return 0x100;
			case KEY_NUM9:
				return 0x200;
			case KEY_POUND:
				return 0x400;
			case KEY_STAR:
				return 0x800;
			case -6:
				return 0x2000;
			case -20:
				return 0x10000;
			case -22:
				return 0x20000;
			case -21:
				return 0x40000;
			case -8:
				return 0x80000;
			case -1:
				return 0x1000;
			case -2:
				return 0x4000;
			case -5:
				return 0x8000;
			default:
				return 0;
		}
	}

	// sound
	static Object[] buffer;


	private static int m_iCurrentSound = -1;

	private static boolean m_bSoundPaused = false;

	static void LoadSounds() {
		UnloadSounds();
		buffer = load_soundArray;
		load_soundArray = null;
		ASprite.Gc();
	}

	static void PauseSound() {

		if (m_bSoundsOn && game_sound != null) {
			if (game_sound.getState() == 400) {
				try {
					game_sound.stop();
					m_bSoundPaused = true;
				} catch (Exception e) {
				}
			}
		}
	}

	static void PlaySound(int _id_) {
		int countdown = timer_currentLimit - timer_timeElapsed / 1000;

		// In timed states with less than 19 seconds left, only sounds 0 to 2 play
		if ((game_stateStack[game_currentState] >= 15 && game_stateStack[game_currentState] <= 29)
				&& countdown < 7 + 12 && _id_ > 2) {
			return;
		}

		if (_id_ < 0 || !(m_bSoundsOn) || cStates.is_igmenu) {
			return;
		}

		if (game_sound != null && m_iCurrentSound >= 0
				&& game_sound.getState() == 400) {

			if (SoundPriorities[_id_] < SoundPriorities[m_iCurrentSound]) {
				return;
			}
		}

		if (game_sound != null && _id_ == m_iCurrentSound
				&& game_sound.getState() == 400) {
			return;
		}

		StopSounds();

		if (m_iCurrentSound == 1 && _id_ == 0) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}

		}
		m_iCurrentSound = _id_;

		try {
			byte[] audioData = (byte[]) buffer[m_iCurrentSound];

			if (audioData[0] == 'R' && audioData[1] == 'I'
					&& audioData[2] == 'F' && audioData[3] == 'F') { 
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/x-wav");

			} else if (audioData[0] == '#' && audioData[1] == '!'
					&& audioData[2] == 'A' && audioData[3] == 'M'
					&& audioData[4] == 'R') {
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/amr");

			} else {
				game_sound = Manager.createPlayer(new ByteArrayInputStream(
						audioData), "audio/midi");
			}

			game_sound.realize();
			game_sound.start();
			Thread.yield();
		} catch (Exception e) {
		}
	}

	static void StopSounds() {
		try {
			if (game_sound == null) {
				return;
			}
			game_sound.stop();
			game_sound.close();
			game_sound = null;
		} catch (Exception ex) {
		}
	}

	static void UnloadSounds() {

		m_iCurrentSound = -1;
		buffer = null;

		if (game_sound == null) {
			return;
		}

		try {
			game_sound.stop();
		} catch (Exception e) {
		}
		try {
			game_sound.deallocate();
		} catch (Exception e) {
		}
		try {
			game_sound.close();
		} catch (Exception e) {
		}

		game_sound = null;
		ASprite.Gc();
	}

	static void SoundsLast() {
		game_sound = null;
	}

	public static void vibrate() {
		if (m_bVibrationOn) {
			try {
				Display.getDisplay(Z0.midlet_instance).vibrate(300);
			} catch (Exception e) {
			}
		}
	}


	public static void gameInit() {

		game_currentGameMode = -1;
		game_currentGameSelection = -1;
		game_currentGameDifficulty = -1;

		game_currentGameCategory = 6;
		cStates.load_lastCategory = 6;

		// Clear the game state stack
		game_currentState = 0;
		game_nextStackPosition = 0;
		game_stateCount = 0;
		game_bExitCurrentState = false;
		game_bEnterNextState = true;
		game_stateStack = new int[32];
		game_array = new int[20];

		for (int iStack = 0; iStack < 32; iStack++) {
			game_stateStack[iStack] = -1;
		}

		game_currentTime = System.currentTimeMillis();
		game_frameCounter = 0;
		game_currentLanguage = 0;

		if (SaveLoadRecord(false)) {
			NEEDRESETIGP = false;
		} else {
			ResetRecord(true);
		}

		// Push the initial States
		pushState(3, true);

	}

	public static void gamePause() {
		Z0.midlet_gameInstance.hideNotify();
	}

	public static void gameResume() {
		Z0.midlet_gameInstance.showNotify();
	}

	public static void gameDestroy() {
	}

	public static void processKeyPress(int _keyPressed) {

		game_keyPressedSingle = _keyPressed;

		// Check for repeats.
		if (game_lastKeyPressed != -1) {

			game_keyRepeatCount++;
			if (game_keyRepeatCount > 4) {
				game_keyPressedHeld = game_lastKeyPressed;
			} else {
				game_keyPressedHeld = 0;
			}

		} else {
			game_keyRepeatCount = 0;
			game_keyPressedHeld = 0;
		}
		if (game_keyPressedSingle == 4096) {
			Z0.midlet_gameInstance.keyReleased(4096);
			return;
		}
		if (game_keyPressedSingle == 8192) {
			Z0.midlet_gameInstance.keyReleased(8192);
			return;
		}
		return;
	}

	// state stack
	public static boolean pushState(int _state_, boolean _bExitStack_) {

		cStates.redraw = true;

		// Special case
		if (_state_ != 0 && _state_ != 1) {

			// Before pushing a new state, need to exit current state
			if (_bExitStack_ == true) {
				if (!(pushState(1, true))) {
					return false;
				}
				if (!(pushState(0, true))) {
					return false;
				}
			}
		}

		// Stack overflow
		if (((game_nextStackPosition + 1) & 0x1f) == game_currentState) {
			return false;
		}

		// Set state and update position and count
		game_stateStack[game_nextStackPosition] = _state_;
		game_nextStackPosition = (game_nextStackPosition + 1) & 0x1f;
		game_stateCount++;

		return true;
	}

	public static boolean deckState(int _nextState) {

		cStates.redraw = true;

		// Stack overflow
		if (((game_nextStackPosition + 1) & 0x1f) == game_currentState) {
			return false;
		}

		game_deckingState = true;

		// Set state and update position and count
		game_stateStack[(game_currentState + 32 - 1) % 32] = _nextState;
		game_stateCount++;
		return true;

	}

	public static void undeckState() {

		game_bExitCurrentState = true;
		game_undeckingState = true;

	}

	public static void popOtherStates() {

		game_nextStackPosition = (game_currentState + 1) % 32;
		game_stateCount = 1;
	}

	public static int getLastState() {

		int iPrevState = (game_currentState + 32 - 1) & 0x1f;
		int iCount = 32;

		while (iCount-- > 0) {
			if (game_stateStack[iPrevState] != 0
					&& game_stateStack[iPrevState] != 1) {
				return game_stateStack[iPrevState];
			}

			iPrevState = (iPrevState + 32 - 1) & 0x1f;

		}

		return -1;
	}

	public static int peekNextState() {

		if (game_currentState != game_nextStackPosition) {

			int iCurState = (game_currentState + 1) & 0x1f;

			while (iCurState != game_nextStackPosition) {

				if (game_stateStack[iCurState] != 0
						&& game_stateStack[iCurState] != 1) {
					return game_stateStack[iCurState];
				}
				iCurState = (iCurState + 1) & 0x1f;
			}

		}

		return -1;
	}

	public static int getCurrentState() {

		return game_stateStack[game_currentState];
	}

	public static boolean popState() {

		if (game_currentState != game_nextStackPosition) {
			game_bExitCurrentState = true;
			return true;
		}
		return false;
	}

	public cGame() {
		setFullScreenMode(true);

		gameInit();
		interactant = new XPlayer(Z0.midlet_instance);
		ASprite.Gc();
	}

	public void run() {
		if ((game_appStatus & 1) != 0) {
			while (load_totalSteps >= 0 && load_currentStep < load_totalSteps) {
				load_update();
				Thread.yield();
			}
		} else {
			game_appStatus |= 1;
			while ((game_appStatus & 1) != 0) {
				game_lastTime = game_currentTime;
				game_currentTime = System.currentTimeMillis();
				game_timeDiff = game_currentTime - game_lastTime;
				if (game_timeDiff > 300 || game_timeDiff < 0)
					game_timeDiff = 100;
				if ((game_appStatus & 2) == 0) {

					unpaited = true;
					repaint();

					// wait until paint() has run
					while (unpaited) {
						Thread.yield();
					}

				}
				try {
					// Sleep away the shortfall below a 55 ms frame, e.g. 40 ms of work sleeps 15
					// ms. Longer frames run straight on.
					long workTime = System.currentTimeMillis() - game_currentTime;
					if (workTime < 55 && workTime >= 0) {
						Thread.sleep(55 - workTime);
					}
				} catch (Exception e) {
				}
			}
			SoundsLast();
			Display.getDisplay(Z0.midlet_instance).setCurrent(null);
			Z0.midlet_instance.destroyApp(true);
		}


	}

	/**
	 * <p>Game-level method to send rendered displays of the game to
	 * the screen.</p>
	 **/


	public static void gamePaint(Graphics graphics) {
		// COLLECT GARBAGE WHEN FREE MEMORY DROPS BELOW 300K
		if (Runtime.getRuntime().freeMemory() / 1024 < 300) {
			System.gc();
		}

		if (s_cStates == null) {
			s_cStates = new cStates();
		}

		if (s_cMiniGames == null) {
			s_cMiniGames = new cMiniGames();
		}


		// SEE IF GAME RAN DURING PAUSE
		if ((game_appStatus & 2) != 0) return;

		globalTick++;


		// SET GRAPHICS FOR DRAWING
		g = graphics;

		////////////////////////
		// PROCESS KEY EVENTS //
		////////////////////////

		processKeyPress(game_keyPressed);

		// FLUSH KEY BUFFERS
		game_keyReleased = game_keyPressed = 0;


		////////////////////////////
		//     NEXT STACK EVENT   //
		//  game entering a state //
		////////////////////////////

		if (game_bEnterNextState == true) {

			sendMessage(0);
			game_bEnterNextState = false;
		}

		////////////////////////
		//  CALL CURRENT STATE //
		////////////////////////

		// PRESS ANY KEY ADJUSTMENT ON SUBSTATE CHANGE
		int oldSubState = game_currentSubState;

		sendMessage(1);
		sendMessage(2);

		if (game_currentSubState != oldSubState) {
			game_anyKeyDisableTicksLeft = 18;
		}

		if (game_anyKeyDisableTicksLeft > 0) {
			game_anyKeyDisableTicksLeft--;
			if (game_anyKeyDisableTicksLeft == 0) {
			}
		}

		///////////////////////////////
		// PROCESS STATE TRANSITIONS //
		///////////////////////////////

		// decking
		if (game_deckingState == true) {
			game_deckingState = false;

			game_currentState = (game_currentState + 32 - 1)
					% 32;
			game_bEnterNextState = true;
		}

		if (game_bExitCurrentState == true) {

			sendMessage(3);

			game_bExitCurrentState = false;

			if (game_undeckingState == false) {
				game_bEnterNextState = true;
			} else {
				game_stateStack[game_currentState] = -1;
			}

			game_undeckingState = false;

			if (game_currentState != game_nextStackPosition) {
				game_currentState = (game_currentState + 1) % 32;
				game_stateCount--;
			}

		}

		game_frameCounter++;


		if (game_currentState != -1 &&
				(game_stateStack[game_currentState] < 5 ||
						game_stateStack[game_currentState] > 13)) {
			return;
		}


	}

	public static void drawPressAnyKey(ASprite anySprite, int x, int y,
									   int Anchor) {
		if (game_anyKeyDisableTicksLeft != 0) {
			return;
		}

		// blink: visible in the second half of every 800 ms
		if (System.currentTimeMillis() % 800 > 400) {
			anySprite.DrawString(g, getString(load_stringBuffer, 204), x, y, Anchor);
		}
	}

	public static void sendMessage(int command) {
		switch (game_stateStack[game_currentState]) {
			case 0:
				s_cStates.game_handleMessage_STATE_LOAD(command);
				break;

			case 1:
				s_cStates.game_handleMessage_STATE_UNLOAD(command);
				break;

			case 2:
				s_cStates.game_handleMessage_STATE_LOAD_COMMON(command);
				break;

			case 105:
				s_cStates.game_handleMessage_STATE_LOAD_FONT_AND_TEXT(command);
				break;

			case 3:
				s_cStates.game_handleMessage_STATE_GAMELOFT(command);
				break;

			case 5:
				s_cStates.game_handleMessage_STATE_SPLASH(command);
				break;

			case 6:
				s_cStates.game_handleMessage_STATE_MAINMENU(command);
				break;

			case 40:
				s_cStates.game_handleMessage_STATE_IGMENU(command);
				break;

			case 7:
				s_cStates.game_handleMessage_STATE_NEXTGAME(command);
				break;

			case 100:
				s_cStates.game_handleMessage_STATE_NEXTGAME_STRESSTEST(command);
				break;

			case 1000:
				s_cStates.game_handleMessage_STATE_MYRECORD(command);
				break;

			case 101:
				s_cStates.game_handleMessage_STATE_NEXTGAME_INTROMODE(command);
				break;

			case 8:
				s_cStates.game_handleMessage_STATE_BRAINCHART(command);
				break;

			case 11:
				s_cStates.game_handleMessage_STATE_ABOUT(command);
				break;

			case 12:
				s_cStates.game_handleMessage_STATE_OPTIONS(command);
				break;

			case 13:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_FREETRAINING(command);
				break;

			case 141:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_INTROMODETEST(command);
				break;

			case 14:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_BRAINTEST(command);
				break;

			case 140:
				s_cStates.game_handleMessage_STATE_SCOREBOARD_STRESSTEST(command);
				break;

			case 15:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_SAILORFROG(command);
				break;

			case 16:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_COMBINE(command);
				break;

			case 17:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ESCAPE(command);
				break;

			case 18:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_FRACTIONS(command);
				break;

			case 19:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_DOMINO(command);
				break;

			case 20:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_COUNTDOWN(command);
				break;

			case 24:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_BUBBLES(command);
				break;

			case 25:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_YESORNO(command);
				break;

			case 26:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ILLUMINATE(command);
				break;

			case 21:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_PITSTOP(command);
				break;

			case 22:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_CONSTELLATIONS(command);
				break;

			case 23:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_MNEMONIC(command);
				break;

			case 27:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_NUMBERS(command);
				break;

			case 28:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_KEYCODE(command);
				break;

			case 29:
				s_cMiniGames.game_handleMessage_STATE_MINIGAME_ENCASE(command);
				break;

			case 10:
				s_cStates.game_handleMessage_STATE_HELP(command);
				break;

			case 9:
				s_cStates.game_handleMessage_STATE_HIGHSCORE(command);
				break;

			case 41:
				s_cStates.game_handleMessage_STATE_DIALOG(command);
				break;

			case 44:
				s_cStates.game_handleMessage_STATE_USERINFO(command);
				break;

			case 55:
				s_cStates.game_handleMessage_STATE_YES_NO_QUESTION(command);
				break;

			case 56:
				s_cStates.game_handleMessage_STATE_IGP(command);
				break;
            
            case 57:
                s_cStates.game_handleMessage_STATE_ONLINE(command);
                break;
		}
	}


	public static boolean unpaited;

	public void paint(Graphics graphics) {
		try {
			gamePaint(graphics);
			unpaited = false;
		} catch (Error e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public void showNotify() {
		System.out.println(" This is shownotify");
		game_appStatus &= ~2;

		// DROP KEYS HELD WHILE HIDDEN
		if ((game_keyPressed | game_keyReleased | game_lastKeyPressed | game_keyRepeatCount | game_keyPressedSingle
				| game_keyPressedHeld) != 0) {
			game_keyPressedHeld = game_keyPressedSingle = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
		}

		if (game_stateStack[game_currentState] >= 5 && game_stateStack[game_currentState] <= 12
				|| game_stateStack[game_currentState] == 41 && game_stateStack[(game_currentState + 1) % 32] >= 5
				&& game_stateStack[(game_currentState + 1) % 32] <= 12 || game_stateStack[game_currentState] == 44) {
			StopSounds();
		}
		sendMessage(6);
	}

	public void hideNotify() {
		// PAUSE A RUNNING MINIGAME WITH THE IN-GAME MENU
		if (game_stateStack[game_currentState] >= 15 && game_stateStack[game_currentState] <= 29
				&& game_currentSubState > 1) {
			deckState(40);
		}

		if (game_stateStack[game_currentState] >= 5 && game_stateStack[game_currentState] <= 12
				|| game_stateStack[game_currentState] == 41 && game_stateStack[(game_currentState + 1) % 32] >= 5
				&& game_stateStack[(game_currentState + 1) % 32] <= 12 || game_stateStack[game_currentState] == 44) {
			PauseSound();
		} else {
			StopSounds();
		}
		game_appStatus |= 2;

		if (game_stateStack[game_currentState] == 40 && game_stateStack[(game_currentState + 32 - 1) % 32] != 41) {
			menu_currentItem = 0;
		}
		if (game_stateStack[game_currentState] == 55 && load_varIntArray != null) {
			load_varIntArray[0] = 1;
		}
	}

	protected void keyPressed(int keyCode) {
		m_key |= GetKeyMask(keyCode);
		int keyMask = getKeyMask(keyCode);
		game_keyPressed |= keyMask;
		game_lastKeyPressed = keyMask;
	}

	protected void keyReleased(int keyCode) {
		int keyMask = getKeyMask(keyCode);
		game_keyReleased |= keyMask;
		game_lastKeyPressed = -1;
	}

	protected int getKeyMask(int keyCode) {
		switch (keyCode) {
			case -22:
				return 4096;
			case -21:
				return 8192;
			case -20:
			case 23:
				return 262144;
			case -6:
				return 131072;
			case -5:
				return 65536;
			case -2:
				return 32768;
			case -1:
				return 16384;
			case 35:
				return 1024;
			case 42:
				return 2048;
			case 48:
				return 1;
			case 49:
				return 2;
			case 50:
				return 4;
			case 51:
				return 8;
			case 52:
				return 16;
			case 53:
				return 32;
			case 54:
				return 64;
			case 55:
				return 128;
			case 56:
				return 256;
			case 57:
				return 512;
			case 100:
				return 524288;
			case 101:
				return 1048576;
			default:
				return 0;
		}
	}

	public static void closeFileStream() {
		try {
			game_resourceStream.close();
		} catch (Exception e) {
		}
		game_resourceStream = null;
		game_curResOff = 0;
	}

	public static String getString(byte[] buffer, int index) {
		if (buffer == null) {
			return load_stringArray[index];
		}

		// HEADER: OFFSET WIDTH, STRING COUNT, THEN ONE OFFSET PER STRING
		byte width = buffer[0];
		int count = 0;
		for (int k = 0; k < width; k++) {
			count = (count << 8) + (buffer[k + 1] & 0xff);
		}
		int offset = 0;
		for (int k = 0; k < width; k++) {
			offset = (offset << 8) + (buffer[k + 3 + index * width] & 0xff);
		}

		// STRINGS ARE ZERO-TERMINATED AFTER THE OFFSET TABLE
		int start = offset + (count * width + 3);
		int end;
		for (end = start; buffer[end] != 0; end++) {
		}

		String s = null;
		try {
			char[] chars = new char[end - start];
			for (int k = 0; k < end - start; k++) {
				chars[k] = (char) buffer[start + k];
			}
			s = new String(chars);
		} catch (Exception e) {
		}
		return s;
	}

	public static String Replace(String s, String target, String replacement) {
		int indexOf = s.indexOf(target);
		return new StringBuffer().append(s.substring(0, indexOf)).append(replacement)
				.append(s.substring(indexOf + target.length())).toString();
	}

	public static byte[] loadResource(int resourceId, boolean closeAfter) {
		int packageIndex = resources_getPackageIndex(resourceId);
		int offset = resources_getResourceOffset(resourceId);
		int size = resources_getResourceSize(resourceId);

		if (game_currentResourceCategory != packageIndex) {
			if (game_resourceStream != null) {
				closeFileStream();
			}
			game_currentResourceCategory = packageIndex;
		}

		if (game_resourceStream == null) {
			game_resourceStream = Z0.midlet_instance.getClass()
					.getResourceAsStream("/" + resources_getPackageFileName(resourceId));
			game_resourceStream.mark(0);
			game_curResOff = 0;
		}

		int toSkip = offset - game_curResOff;
		if (toSkip >= 0) {
			try {
				long skipped = game_resourceStream.skip(toSkip);
				while (skipped < toSkip) {
					toSkip = (int) (toSkip - skipped);
					skipped = game_resourceStream.skip(toSkip);
				}

				byte[] data = new byte[size];
				int read = 0;
				while (read < size) {
					int n = game_resourceStream.read(data, read, size - read);
					if (n < 0) {
						break;
					}
					read += n;
				}

				// Every read closes the stream, so the next one reopens the file at its start.
				closeFileStream();
				return data;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}

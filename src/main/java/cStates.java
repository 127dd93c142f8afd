import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Graphics;

/**
 * Each handler receives a message code: 0 initialises, 1 updates, 2 renders and 3 frees.
 */
public final class cStates {
	
	static int m_currentIntroModeGameIndex;
	public static boolean redraw;
	static long m_subStateTicks = 0;
	public static int load_nextState;
	public static int load_lastCategory;
	public static final int[] category_color = new int[] {
		18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
	};

	public static int unload_currentFrame;
	static int cheatFlag;
	
	
	/**
	 * cheatTag[i] equals (1 << i) - 1 (0, 1, 3, 7, 15), so cheatOnTag 15 is the value with all
	 * four low bits set.
	 */
	static int cheatOnTag = 15;
	static int[] cheatCode = { 2, 2, 8, 64, 512 };
	static int[] cheatTag = { 0, 1, 3, 7, 15 };
	
	static int cheatDelay = 0;
	
	static int wichIGP = 0x0000;
	
	public static boolean is_igmenu = false;
	
	public static String[] igmenu_varStringArray;
	
	public static int about_currentTextScroll;
	
	/**
	 * This is read once at class initialisation, so Z0.midlet_instance must be set before cStates
	 * is first touched. getAppProperty returns null for an absent property.
	 */
	public static final String versionStr = ((MIDlet)Z0.midlet_instance).getAppProperty("MIDlet-Version") + "|";
	public static int[] test_bar_color = new int[] {
		44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0
	};
	public static boolean new_rank_achieved;
	public static int curItem;
	public static int rankOffset;

	public static void game_handleMessage_STATE_LOAD(int state) {

		try {
			// This runs for every message, not only state 0. On IOException newArrow keeps
			// whatever it held before.
			newArrow = Image.createImage("/new.png"); 	
		} catch (IOException e) { e.printStackTrace(); }

		
		if (state == 0) {
			
			load_nextState = cGame.peekNextState();			

			// This test must stay identical to the one in state 3. load_lastCategory is only
			// updated there, so here it still holds the category of the previous load.
			if(load_nextState == 6 ||
					load_lastCategory != cGame.game_currentGameCategory ||
					(load_nextState >= 8 && load_nextState <= 12)) {
				// Only the category-change case reaches this branch; states 6 and 8 to 12 take the
				// two branches below.
				if(load_nextState != 6 && (load_nextState < 8 || load_nextState > 12)) {
					if (cGame.game_currentGameCategory < 6) {
						int categoryBit = 1<<(cGame.game_currentGameCategory+1);
						cGame.load_bgSpriteListSize = 1;
						cGame.load_bgSpriteList = new int[] { 19, 1};
						switch(cGame.game_currentGameCategory) {
						case 0:
							cGame.s_background_color_top = 12254207;
							cGame.s_background_color_bottom = 3187197;
							break;
						case 1:
							cGame.s_background_color_top = 16376288;
							cGame.s_background_color_bottom = 15557710;
							break;
						case 2:
							cGame.s_background_color_top = 16377803;
							cGame.s_background_color_bottom = 12290841;
							break;
						case 3:
							cGame.s_background_color_top = 13434850;
							cGame.s_background_color_bottom = 445573;
							break;
						case 4:
							cGame.s_background_color_top = 15523580;
							cGame.s_background_color_bottom = 13392636;
							break;
						}					
						if(cGame.game_currentGameCategory >= 0) {
							// Each category owns two consecutive entries of category_color;
							// category 2 reads entries 4 and 5.
							cGame.render_firstColor = category_color[cGame.game_currentGameCategory<<1];
							cGame.render_secondColor = category_color[(cGame.game_currentGameCategory<<1)+1]; 
						}
					}
				} else if(load_nextState == 8) {
					cGame.load_bgSpriteListSize = 1;
					cGame.load_bgSpriteList = new int[] { 19, 1 };
					
					cGame.render_firstColor = 5328205; 
					cGame.render_secondColor = 6858447; 
					
				} else {
					cGame.load_bgSpriteListSize = 1;
					cGame.load_bgSpriteList = new int[] { 19, 1 };
					
					cGame.render_firstColor = 16089387;
					cGame.render_secondColor = 6858447;
				}
			}
			
			// initialize data required by the loading state
			switch (load_nextState) {
			case 2:
				cGame.load_commonSpriteListSize = 17;
				// The list holds id/value pairs, and the size counts pairs: 34 ints make 17 pairs.
				// Case 105 keeps the same layout so the two stay in step.
				cGame.load_commonSpriteList = new int[] {
					 1, 11, 2, 0xFF, 4, 1,
					10, 4, 9, 5, 8, 5, 6, 1, 5, 15,
					7, 4, 11, 1, 12, 3, 14, 1, -1, 0,
					16, -1, 3, 1, 17, -1, 18, 1,
				};
				break;

			case 3:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
					0, 1,
				};
				cGame.load_commonDataListSize = 2;
				cGame.load_commonDataList = new int[] {
					42 + cGame.GetRecordDataByte(20), 15,
				};
				cGame.load_bShowProgressBar = false;
				break;

			case 5:
				{
					 cGame.load_spriteListSize = 2;
					 cGame.load_spriteList = new int[] {
							43, 1,
							44, 1,
					 };
					 cGame.load_soundListSize = 1;
					 cGame.load_soundList = new int[cGame.load_soundListSize];
					 cGame.SoundPriorities = new int[cGame.load_soundListSize];
					 cGame.load_soundList[ 0] = 22;  cGame.SoundPriorities[ 0] = 0;
					 cGame.load_bShowProgressBar = false;
				}
				break;
			case 6:
				cGame.load_spriteListSize = 3;
				cGame.load_spriteList = new int[] {
										20, 1,
										21, 1,
										48, 1
				};
				// Sound slots that are never assigned keep Java's default of 0 for both the id and
				// the priority.
				cGame.load_soundListSize = 5;
				cGame.load_soundList = new int[cGame.load_soundListSize];
				cGame.SoundPriorities = new int[cGame.load_soundListSize];
				cGame.load_soundList[ 0] = 22;  cGame.SoundPriorities[ 0] = 3;
				cGame.load_soundList[ 1] = 51;  cGame.SoundPriorities[ 1] = 0;
				cGame.SoundPriorities[ 2] = 1;
				cGame.load_soundList[ 3] = 52;  cGame.SoundPriorities[ 3] = 2;
				break;
					
			case 8:
			case 9:
				{
					cGame.load_spriteListSize = 1;
					cGame.load_spriteList = new int[] {
										20, 1
					};
					cGame.load_soundListSize = 2;
					cGame.load_soundList = new int[cGame.load_soundListSize];
					cGame.SoundPriorities = new int[cGame.load_soundListSize];
					cGame.load_soundList[ 0] = 51;  cGame.SoundPriorities[ 0] = 0;
				}
				break;
				
			case 10:
			{	
					cGame.load_spriteListSize = 1;
					cGame.load_spriteList = new int[] {
										20, 1
					};
					cGame.load_soundListSize = 2;
					cGame.load_soundList = new int[cGame.load_soundListSize];
					cGame.SoundPriorities = new int[cGame.load_soundListSize];
					
					cGame.load_soundList[ 0] = 51;  cGame.SoundPriorities[ 0] = 0;
			}
				break;	

			case 13:
				cGame.load_spriteListSize = 2;
				cGame.load_spriteList = new int[] {
						45, 1,
						46, 3,
					};
				cGame.load_soundListSize = 5;
				cGame.load_soundList = new int[cGame.load_soundListSize];
				cGame.SoundPriorities = new int[cGame.load_soundListSize];
				
				cGame.load_soundList[ 1] = 61;		cGame.SoundPriorities[ 1] = 2;
				cGame.load_soundList[ 2] = 62;		cGame.SoundPriorities[ 2] = 3;
				cGame.load_soundList[ 3] = 63;	    cGame.SoundPriorities[ 3] = 4;
				cGame.load_soundList[ 4] = 64;	cGame.SoundPriorities[ 4] = 5;
				break;

			case 14:
			case 140:
			case 141:
				{
					cGame.load_spriteListSize = 3;
					// All three states share one four-pair array. Only 140 counts the fourth pair
					// (48, 1); 14 and 141 load the first three.
					if(load_nextState == 140) {
						cGame.load_spriteListSize++;
					}
					cGame.load_spriteList = new int[] {
										20, 1,
										13, 1,
										47, 1,
										48, 1
					};
					cGame.load_soundListSize = 10;
					cGame.load_soundList = new int[cGame.load_soundListSize];
					cGame.SoundPriorities = new int[cGame.load_soundListSize];
					
	
					cGame.load_soundList[ 1] = 51;  cGame.SoundPriorities[ 1] = 0;
					cGame.load_soundList[ 3] = 52;		cGame.SoundPriorities[ 3] = 2;
					cGame.load_soundList[ 6] = 68;	cGame.SoundPriorities[ 6] = 4;
					cGame.load_soundList[ 7] = 69;	cGame.SoundPriorities[ 7] = 4;
					cGame.load_soundList[ 8] = 70;	cGame.SoundPriorities[ 8] = 4;
				}
				break;

			case 15:
				cGame.load_spriteListSize = 2;
				cGame.load_spriteList = new int[] {
										29, 0xFF,
										30, 0x01,
				};
				break;
			case 16:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										25, 0xFF
				};
				break;
			case 17:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										50, 0x01
				};
				break;
			case 18:
				cGame.load_spriteListSize = 3;
				cGame.load_spriteList = new int[] {
										37, 0xFF,
										38, 0xFF,
										39, 0xFF,
				};
				break;
			case 19:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										41, 0x01
				};
				break;
			case 20:
				cGame.load_spriteListSize = 2;
				cGame.load_spriteList = new int[] {
										23, 0xFF,
										24, 15,
				};
				break;
			case 21:
				cGame.load_spriteListSize = 2;
				cGame.load_spriteList = new int[] {
										35, 0xFF,
										36, 0x01,
				};
				break;
			case 22:
				cGame.load_spriteListSize = 2;
				cGame.load_spriteList = new int[] {
										32, 0x01,
										33, 0x01
				};
				break;
			case 23:
			case 29:
				cGame.load_spriteListSize = 0;
				cGame.load_spriteList = new int[0];
				break;
			case 24:
				cGame.load_spriteListSize = 3;
				cGame.load_spriteList = new int[] {
										26, 0xFF,
										27, 0xFF,
										28, 0x01,
				};
				break;
			case 25:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										40, 0xFF
				};
				break;
			case 26:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										34, 0xFF
				};
				break;
			case 27:
				cGame.load_spriteListSize = 1;
				cGame.load_spriteList = new int[] {
										49, 0x01
				};
			break;
			case 28:
				cGame.load_spriteListSize = 0;
				cGame.load_spriteList = new int[0];
			break;
			case 55:
				
				cGame.load_bShowProgressBar = false;
			break;

			case 57:
				cGame.load_bgSpriteListSize = 1;
				cGame.load_bgSpriteList = new int[] { 19, 1 };
				cGame.load_bShowProgressBar = false;
				break;

			case 105:
				cGame.load_commonSpriteListSize = 17;
				cGame.load_commonSpriteList = new int[] {
					 1, 11, 2, 0xFF, 4, 1,
					-1, 4, -1, 5, -1, 5, -1, 1, -1, 15,
					-1, 4, -1, 1, -1, 3, -1, 1, -1, 0,
					-1, -1, -1, 1, -1, -1, -1, 1,
				};
				cGame.load_bShowProgressBar = false;
				break;

			default:
				cGame.load_bShowProgressBar = false;
				break;
			}

			// This runs after the switch, so for the game states 15 to 29 it supplies the sound
			// list. It also stops any playing sounds before the game's sounds load.
			if(load_nextState >= 15 && load_nextState <= 29) {
				cGame.load_soundListSize = 15;
				cGame.load_soundList = new int[cGame.load_soundListSize];
				cGame.SoundPriorities = new int[cGame.load_soundListSize];
				cGame.load_soundList[ 0] = 53;  cGame.SoundPriorities[ 0] = 7;
				cGame.load_soundList[ 1] = 54;  cGame.SoundPriorities[ 1] = 6;
				cGame.load_soundList[ 2] = 55;  cGame.SoundPriorities[ 2] = 8;
				cGame.load_soundList[ 3] = 56;  cGame.SoundPriorities[ 3] = 4;
				cGame.load_soundList[ 4] = 57;  cGame.SoundPriorities[ 4] = 5;
				cGame.load_soundList[ 5] = 58;  cGame.SoundPriorities[ 5] = 2;
				cGame.load_soundList[ 6] = 59;  cGame.SoundPriorities[ 6] = 2;
				cGame.load_soundList[ 7] = 60;  cGame.SoundPriorities[ 7] = 1;
				cGame.load_soundList[ 8] = 65;  cGame.SoundPriorities[ 8] = 1;
				cGame.load_soundList[ 9] = 66;  cGame.SoundPriorities[ 9] = 1;
				cGame.load_soundList[10] = 67;  cGame.SoundPriorities[10] = 1;
				cGame.load_soundList[11] = 51;  cGame.SoundPriorities[11] = 0;
				cGame.load_soundList[13] = 52;  cGame.SoundPriorities[13] = 1;
				cGame.m_bTimerInFinalTicking = false; 
				cGame.StopSounds(); 
			}
		}

		// update the loading state

		if( state == 1 ) {
			if( cGame.load_update() ) {
				cGame.popState();
			}
		}
		

		// render the loading state

		if( state == 2 ) {

			cGame.softkey_init(-5, -5);
			cGame.load_paint(cGame.g);

		}

		// free data required by the loading state

		if( state == 3 ) {
			
			// load_lastCategory is recorded only on free, after the new category's data has been
			// used.
			if(load_nextState == 6 ||
					load_lastCategory != cGame.game_currentGameCategory || (load_nextState >= 8 && load_nextState <= 12)) {          
				
				if(load_nextState != 6 && (load_nextState < 8 || load_nextState > 12) && cGame.game_currentGameCategory < 6) {
				}
				load_lastCategory = cGame.game_currentGameCategory;
			}          
			ASprite.Gc();
			
			
		}

	}

	

	public static void game_handleMessage_STATE_UNLOAD(int state) {        
		
		if( state == 0 ) {

			cGame.load_reset();
        	// Image references are dropped so the ASprite.Gc call below can reclaim them. The
        	// outer array may already be null.
        	if(load_nextState == 6 || load_lastCategory != cGame.game_currentGameCategory) {
        		for(int j = 0; cGame.load_bgSpriteArray != null && j < cGame.load_bgSpriteArray.length; j++) {
        			if(cGame.load_bgSpriteArray[j] != null)
        				cGame.load_bgSpriteArray[j]._modules_image =null;
        		}
        		cGame.load_bgSpriteArray = null;
        		cGame.load_bgSpriteList = null;
        	}
			ASprite.Gc();
			unload_currentFrame = 0;
		}


		// wait a few frames before leaving the unloading state
 
		if( state == 1 ) {
			// Because of the post-increment, the check sees 0 through 5 and pops on the sixth
			// update after state 0.
			if( unload_currentFrame++ >= 5 ) {
				cGame.popState();  
			}
		}

	}
	
	

	public static void game_handleMessage_STATE_LOAD_COMMON(int state) {
		if(state == 0) {
			cGame.popState();
		}
	}

	public static void game_handleMessage_STATE_LOAD_FONT_AND_TEXT(int state) {
		if( state == 0 ) {

				m_iYesNoMessage = 197;
				m_iTopQuestion = 198;
				m_iBottomQuestion = 199;

				// The follow-up states are queued first; popState then leaves this state.
				cGame.pushState(55, true);
				cGame.pushState(2, true);
				cGame.pushState(5, true);
			
			cGame.popState();

		}
	}

	public static void game_handleMessage_STATE_GAMELOFT(int state) {
		if( state == 0 ) {
			cGame.load_varIntArray = new int[ 1 ];
			cGame.load_varIntArray[ 0 ] = 0;
			cGame.g.setClip( 0 ,0, 240 , 300 );
			
			IGP.initialize(Z0.midlet_instance,Z0.midlet_gameInstance,240, 300);
		}

		if( state == 1 ) {
			// For the first 45 frames the counter counts frames only. After that each frame also
			// adds game_timeDiff: at 50 per frame, about 78 more frames pass before it exceeds
			// 4000.
			cGame.load_varIntArray[ 0 ]++;
			if(cGame.load_varIntArray[ 0 ] > 45) {
			
				cGame.load_varIntArray[ 0 ] += (int)cGame.game_timeDiff;
				
				if(cGame.load_varIntArray[ 0 ] > 4000) {
					// State 105 is pushed first and this state is then popped.
					cGame.pushState(105,true);
					cGame.popState();
				}
				
			}
		}

		if( state == 2 ) {
			cGame.g.setColor( 0x00FFFFFF );
			cGame.g.fillRect( 0, 0, 240, 300 );
			cGame.g.setClip( 0 ,0, 240 , 300 );
			cGame.load_spriteArray[ 0 ].PaintAndUpdateCurrentAnimation( cGame.g, (int)0, 120, 150, 0, 0, 0 );
		}
	}
	
	static int m_splashStage = 0;
	static int m_frameCount;
	static boolean m_allowContinue;
	static int m_titleFadeIn_dx = 240;
	
	public static void game_handleMessage_STATE_SPLASH(int state) {
		if( state == 0 ) {
			// This is set before PlaySound(0), so the player's yes/no answer applies to the splash
			// sound.
			if(m_StateYesNoReturn == 1) {
				cGame.m_bSoundsOn = false;
			}
			cGame.g.setClip( 0 ,0, 240 , 300 );
			cGame.PlaySound(0);
		}
				
		if( state == 1 ) {
			// m_allowContinue is only set by the render pass once more than five frames have been
			// drawn, so early key presses are ignored.
			if( m_allowContinue && ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)	 != 0) ) {
				cGame.StopSounds();
				cGame.pushState(6,true);
				cGame.popState();
			}
		}
		

			if( state == 2 ) {
				int x, y;
				x = 120;
				y = 150;
				cGame.g.setClip( 0 ,0, 240 , 300 );
				cGame.load_spriteArray[ 0 ].PaintFrame( cGame.g, 0, x, y, 0, 0, 0 );

				// let the player skip only after a few frames have been shown
				if(m_frameCount > 5) {
					m_allowContinue = true;
				}

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0],120, 276, 17);
				m_frameCount++;
			}
		
		
		
	}
	
	static boolean isExitDialogOpen = false;
	
	static int m_loadedCategory = -1;
	static boolean m_showGlowingBrain;
	
	static int recordDataAutority;
	static int recordDataPhysical;
	
	static int stressGrade;
	
	/**
	 * The colours are cached per category. m_loadedCategory starts at -1, so the first call always
	 * applies them. Categories outside 0 to 4 keep the category 0 colours set just above.
	 */
	static void loadBackgroundImage() {
		if(cGame.game_currentGameCategory != m_loadedCategory) {
			
			cGame.s_background_color_top = 12254207;
			cGame.s_background_color_bottom = 3187197;
			switch(cGame.game_currentGameCategory) {
			case 0:
				cGame.s_background_color_top = 12254207;
				cGame.s_background_color_bottom = 3187197;
				break;
			case 1:
				cGame.s_background_color_top = 16376288;
				cGame.s_background_color_bottom = 15557710;
				break;
			case 2:
				cGame.s_background_color_top = 16377803;
				cGame.s_background_color_bottom = 12290841;
				break;
			case 3:
				cGame.s_background_color_top = 13434850;
				cGame.s_background_color_bottom = 445573;
				break;
			case 4:
				cGame.s_background_color_top = 15523580;
				cGame.s_background_color_bottom = 13392636;
				break;
			}			
			m_loadedCategory = cGame.game_currentGameCategory;
		}
	}
	
	
	static int[] m_authorityStressGameList = { 15, 24 };
	static int[] m_physicalStressGameList = { 29, 20, 17 };
	
	static int[] m_currentStressList;
	
	static int m_difficultyReturnState;
	static int m_deltaIconFx;
		
	/**
	 * Mode indices 15 to 29 map to categories in groups of three, for example 22 gives 2. Anything
	 * else counts as the menu, 6.
	 */
	static int getGameCategory( int modeIndex) {
		switch(modeIndex) {
		case 15:
		case 16:
		case 17:
			return 0;
		case 18:
		case 19:
		case 20:
			return 1;
		case 21:
		case 22:
		case 23:
			return 2;
		case 24:
		case 25:
		case 26:
			return 3;
		case 27:
		case 28:
		case 29:
			return 4;
		}
		return 6;  // menu
	}
	
	static boolean m_greetingDone;
	
	
	static int m_GameToLaunch;	
	static int m_categoryIndex = 0;
	static boolean m_isSelectingNormal;
	static boolean m_isStressAuthoritySelected;
	
	static int getSelectedCategory() {
		// This rotates the menu index by two: index 0 gives 2, index 3 gives 5 (random mode), and
		// index 4 wraps to 0.
		return (m_categoryIndex + 2) % 6;
	}
	
	static void onCategoryChosen() {
		int currentCategory = getSelectedCategory();
		if (currentCategory != 5)
		{
			/// For regular modes, we just set the current category and adjust the state.
			m_difficultyReturnState = 10;
			cGame.game_currentGameCategory = currentCategory;
			// Slot 2 flags the kind of pick: 0 for a chosen category, 1 for a random game.
			cGame.load_varIntArray[2] = 0;
			cGame.game_nextSubState = 10;
		}
		else
		{
			/// Random mode: take a random category and one of its unlocked games at random
			m_difficultyReturnState = 2;
			// Masking with 0xFFFF makes the value non-negative before the modulo, so the category
			// is always 0 to 4.
			cGame.game_currentGameCategory =  (cGame.game_random.nextInt() & 0xFFFF) % 5;
			int freezerData = cGame.GetRecordDataInt(541);
			// Record 541 packs three bits per category, so category c starts at bit 3c; for
			// category 2 the shift is 6. The mask keeps four bits, but the loop below only tests
			// bits 0 to 2.
			int openGames = (freezerData >> (3*cGame.game_currentGameCategory)) & 15;
			// At least one of the three selection bits must be set, or this retry loop never ends.
			do { cGame.game_currentGameSelection = (cGame.game_random.nextInt() & 0xFFFF) % 3; } while ((openGames & (1<<cGame.game_currentGameSelection)) == 0);
			cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 74 );
			cGame.load_varIntArray[2] = 1; // 1 - random game
			// This is the inverse of getGameCategory: category 2 with selection 1 gives 15 + 6 + 1
			// = 22, which maps back to category 2.
			m_GameToLaunch = 15 + (3*cGame.game_currentGameCategory) + cGame.game_currentGameSelection;
			cGame.game_nextSubState = 12;
		}
		loadBackgroundImage();
	}

	static void startTutorial()
	{
		cGame.game_isPlayingTutorialMode = true;
		m_currentIntroModeGameIndex = -1;
		cGame.game_currentGameMode = 0;		
		// The tutorial flag and mode are set before the push so state 101 starts with them.
		cGame.pushState( 101,false);
	
		cGame.popState();
	
		
	}
	
	/**
	 * Rows are 30 pixels apart. Row i takes its label from load_varStringArray[4 + i], and only
	 * menu_currentItem gets the highlighted button.
	 */
	static void paintMenuItems(int _yOffset, int _listItemDegradadoColor, int _listItemCount)
	{
		int deltaX = 0;
		cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
		for( int i = 0; i < _listItemCount; i++)
		{
			if( i == cGame.menu_currentItem )
				cGame.render_drawSmallButton( 200 + deltaX, _yOffset + 2 + 1, _listItemDegradadoColor ,true);	
			else
				cGame.render_drawSmallButton( 200 + deltaX, _yOffset + 2 + 1, 5 ,false);	        		
			cGame.load_commonSpriteArray[0].DrawString( cGame.g, cGame.load_varStringArray[ 4 + i], 95 + deltaX, _yOffset + 8 + 1, 20 );
			
			// mark items whose bit is not set in the menu flags
			if( ( cGame.menu_flag & (1 << i) ) != ( 1 << i ) ) {
				cGame.load_spriteArray[0].PaintFrame(cGame.g, 30, 215, _yOffset + 2 - 3 ,0, 0,0);
			}		
			_yOffset += 30;
		}
	}
	
	public static int m_legalTime;

	public static int m_YesNoState;
	public static int m_StateYesNoReturn;

	public static int m_iYesNoMessage;
	public static int m_iTopQuestion;
	public static int m_iBottomQuestion;
	
	public static int[] help_varIntArray;
	public static String[] help_varStringArray;
	
	public static int[] highscore_varIntArray;
	public static String[] highscore_varStringArray;
	
	public static StringBuffer userInfo_userName;
	public static String userInfo_userNameOld;
	public static int userInfo_nextState = -1;
	
	public static int dialog_ok;
	public static int dialog_DisplayMessage;
	public static int dialog_timeElapsed;
	
	/**
	 * There are 36 entries: the letters A to Z, then the digits 0 to 9.
	 */
	public static final String[] KEY_LIST = {
		"A",
		"B",
		"C",
		"D",
		"E",
		"F",
		"G",
		"H",
		"I",
		"J",
		"K",
		"L",
		"M",
		"N",
		"O",
		"P",
		"Q",
		"R",
		"S",
		"T",
		"U",
		"V",
		"W",
		"X",
		"Y",
		"Z",
		"0",
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
	};
	
	/**
	 * February allows 29 days so a leap-day date is accepted.
	 */
	public static final byte[]userInfo_dayRange = {31, 29 ,  31 , 30 , 31,30,31,31,30,31, 30, 31};
	
	/**
	 * The same initialisation-order rule applies here; an entry is null when its property is
	 * missing from the descriptor.
	 */
	public static final String[] URL = {
		((MIDlet)Z0.midlet_instance).getAppProperty("URL-PHBJ"), 
		((MIDlet)Z0.midlet_instance).getAppProperty("URL-LMNS"), 
		((MIDlet)Z0.midlet_instance).getAppProperty("URL-PSDK"), 
		((MIDlet)Z0.midlet_instance).getAppProperty("URL-BRAIN"),
		((MIDlet)Z0.midlet_instance).getAppProperty("URL-OPERATOR")
	};
	
	static Image newArrow;

// Main menu state: menu setup, training and stress-test selection, game launch and the menu painting.
	/**
	 * All four progress bits are set; reaching this value toggles cheat mode.
	 */
	// Key sequence that toggles the cheat mode; cheatTag holds the progress bits reached after each key.





	/**
	 * Entries are game ids in the 15 + category * 3 + selection form. So 24 is category 3, first
	 * game, and 29 is category 4, third game.
	 */

	static int m_currentStressTestGameIndex;
	static boolean bFromIntro = false;

	/**
	 * Main menu handler: type 0 initialises, type 1 runs one update of the current substate, type
	 * 2 paints. game_nextSubState becomes current at the start of each update, so a change made in
	 * one frame takes effect on the next.
	 */
	public static void game_handleMessage_STATE_MAINMENU(int type) {
		if (type == 0) {
			cGame.load_bgSpriteArray[0].SetCurrentPalette(0);
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];
			cGame.game_nextSubState = 0;
			cGame.game_currentGameCategory = 6;
			load_lastCategory = cGame.game_currentGameCategory;
			cGame.softkey_init(-5, -3);
			cGame.date_Initialize();
			// The start sound plays unless the last state was 44; bFromIntro forces it anyway and
			// is cleared once used.
			if (cGame.getLastState() != 44 || bFromIntro == true) {
				bFromIntro = false;
				cGame.PlaySound(0);
			}
			cGame.game_skipQuiz = false;

			cGame.NewMascot_Reset();

			// The mascot starts at y 418 and slides up to 265.
			cGame.NewMascot_setGradient(224, 283);
			cGame.NewMascot_SetPosition(30, 418);
			cGame.NewMascot_SetTargetPosition(30, 265);

			cGame.NewMascot_AddAnimation(0, 1);
			cGame.NewMascot_AddAnimation(3, 1);
			cGame.NewMascot_AddAnimation(0, 0);
			cGame.NewMascot_Rewind();

			cGame.NewMascot_setTitleStyle(cGame.load_commonSpriteArray[0], 10);
			cGame.game_isPlayingTutorialMode = false;
			cGame.game_currentTrainingMode = 0;
			cGame.game_currentGameStressingMode = false;
			m_greetingDone = false;
		}

		if (type == 1) {
			cGame.game_currentSubState = cGame.game_nextSubState;
			cGame.NewMascot_updatePosition();
			cGame.softkey_update();

			switch (cGame.game_currentSubState) {
			case 0: {
				cGame.softkey_init(-5, -3);

				// The sixth byte of a 6-byte entry chosen by byte 535. For example, 535 holding 2
				// reads byte 481 + 12 + 5 = 498.
				cGame.game_brainCapacity = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];
				// 0x7ff & ~6 is 0x7f9, which clears bits 1 and 2 of the item mask until record
				// byte 646 is 1.
				int mMItem_mask = 0x7ff & ~6;
				if (cGame.GetRecordDataByte(646) == 1) {
					mMItem_mask = 0x7ff;
				}
				// The item count drops by one for each unavailable IGP entry. The strings below
				// are packed in the same order from index 4, so with both entries present they
				// fill slots 4 to 13 of the 16.
				cGame.menu_init(0, 10 - (IGP.IsAvailable() == true ? 0 : 1) - (IGP.isGLiveAvailable() == true ? 0 : 1), 0, mMItem_mask);
				int lang_choice = 0;
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 15);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 20);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 21);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 711);

				if (IGP.IsAvailable() == true) {
					cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 312);

					if (IGP.isGLiveAvailable() == true) {

						cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 311);
					}
				}
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 24);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 25);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 29);
				cGame.load_varStringArray[4 + lang_choice++] = cGame.getString(cGame.load_stringBuffer, 291);
				// Slot 2 holds the label shown for locked games in substate 10. Slot 3 holds the
				// greeting and slot 1 the chosen game name.
				cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 324);
				// First small-button item shown; items 0 and 1 are drawn as big buttons.
				cGame.load_varIntArray[0] = 2;

				cGame.NewMascot_setVisible(false);
				if (cGame.game_destinationState == 2) {
					cGame.deckState(12);
				} else if (cGame.game_afterSplash == true
						&& cGame.record_buffData[584] == 0) {
					cGame.game_nextSubState = 14;
					cGame.load_varStringArray[3] = cGame.GenerateGreet();
					cGame.load_varIntArray[1] = 0;
					cGame.game_afterSplash = false;
				}

				else {
					cGame.game_nextSubState = 1;
				}
				cGame.question_textScroll = 0;
				break;
			}
			case 1: {
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					for (int j = 1; j <= 4; j++) {
						// A key advances the sequence only when the progress bits already equal
						// the previous tag, so steps must come in order. The sequence starts at
						// index 1 and cheatCode[0] is never tested. A wrong key leaves the
						// progress unchanged. Several steps can advance in one frame if the
						// pressed bits cover consecutive codes.
						if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)
								& cheatCode[j]) != 0
								&& (cheatFlag & cheatTag[j]) == cheatTag[j - 1]) {
							cheatFlag = cheatTag[j];

							// These writes happen on every toggle, whether cheatOn turns on or
							// off. Int 541 becomes -1, so every category's bits read as set in
							// substate 10. Both stress bytes become 255 and the menu mask is
							// widened to all 11 bits.
							if (cheatFlag == cheatOnTag) {

								cGame.cheatOn = !cGame.cheatOn;

								cGame.SetRecordDataInt(541, -1);
								cGame.SetRecordDataByte(545, 255);
								cGame.SetRecordDataByte(546, 255);
								cGame.SetRecordDataByte(646, 1);
								cGame.menu_init(
										0,
										10
												- (IGP.IsAvailable() == true ? 0
														: 1) - (IGP.isGLiveAvailable() == true ? 0
														: 1), 0,
										2047);

								for (int k = 0; k < 4; k++) {
									cGame.SetRecordDataByte(585 + k, 15);
								}

								cheatFlag = 0;
								// Shows the on/off banner for 10 painted frames. It rises from y
								// 300 to 291 as cheatDelay counts down.
								cheatDelay = 10;
							}
						}
					}
				}
				// With IGP unavailable neither IGP string is added, so visible item 4 becomes 6
				// and visible 7 becomes 9. With only GLive missing, visible 5 becomes 6.
				int i = cGame.menu_currentItem;

				// Map the visible menu position to the full item list when the IGP entries are hidden.
				if (IGP.IsAvailable() == true) {
					if (IGP.isGLiveAvailable() == false && i >= 5) {
						i++;
					}
				} else {
					if (i >= 4) {
						i++;
					}
					if (i >= 5) {
						i++;
					}
				}

				// A closed dialog reports through dialog_ok, which is reset to 0 so the answer is
				// handled once. Only the value 2 on the exit item clears bit 0 of game_appStatus.
				if (dialog_ok > 0) {
					if (i == 9) {
						isExitDialogOpen = false;
					}
					if (dialog_ok == 2 && i == 9) {
						cGame.game_appStatus &= ~1;
						cGame.StopSounds();
					}
					dialog_ok = 0;

					cGame.softkey_init(-5, -3);
				} else {
					if (cGame.menu_update()) {
						// The two IGP entries get no confirm sound here.
						if (i != 4) {
							if (i != 5) {

								cGame.PlaySound(3);
							}
						}

						if (i == 0) {
							// With byte 646 at 1 the player goes straight to substate 4. Otherwise
							// an empty name, byte 13 at 2 or short 14 at 1900 sends the player to
							// substate 15 first.
							if (cGame.GetRecordDataByte(646) == 1) {
								cGame.game_nextSubState = 4;
							} else if (cGame.GetRecordPlayerName(7).length() == 0
									|| cGame.GetRecordDataByte(13) == 2
									|| cGame.GetRecordDataShort(14) == 1900) {
								cGame.game_nextSubState = 15;
								cGame.question_textScroll = 0;
								cGame.softkey_init(-5, -5);
							} else {
								startTutorial();
							}

						}

						else if (i == 1) {
							cGame.PlaySound(3);
							cGame.game_currentGameMode = 1;
							cGame.game_nextSubState = 6;
						}

						else if (i == 2) {
							cGame.deckState(1000);
						}

						else if (i == 4) {

							wichIGP = 1;

							cGame.pushState(56, false);
							cGame.pushState(6, true);
							cGame.popState();
						}

						else if (i == 5) {

							wichIGP = 2;

							cGame.pushState(56, false);
							cGame.pushState(6, true);
							cGame.popState();
						}

						else if (i == 3) {
							cGame.softkey_init(-2, -3);
							cGame.pushState(57, true);
							cGame.pushState(6, true);
							cGame.popState();

							if (cGame.interactant.isLoggedIn())
								cGame.setOnlineState(6);
							else
								cGame.setOnlineState(5);
						}

						else if (i == 6) {
							cGame.deckState(12);
							cGame.question_textScroll = 0;
						}

						else if (i == 7) {
							cGame.deckState(11);
						}

						else if (i == 8) {
							cGame.deckState(10);
						}

						else if (i == 9) {
							System.out.println("This is Exit conformation ");
							cGame.StopSounds();
							isExitDialogOpen = true;
							dialog_DisplayMessage = 292;
							cGame.deckState(41);

						}
					}

				}

				break;
			}
			case 2:
				cGame.game_currentGameCategory = 0;

				loadBackgroundImage();
				m_isStressAuthoritySelected = false;

				cGame.question_textScroll = 0;
				cGame.NewMascot_setVisible(true);
				if (m_isSelectingNormal == true) {
					cGame.NewMascot_setText("",
							cGame.getString(cGame.load_stringBuffer, 605));
				} else {
					if (m_isStressAuthoritySelected == true) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 606));
					} else {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 607));
					}
				}

				cGame.game_nextSubState = 3;
				cGame.softkey_init(-2, -3);
				// These bytes gate the two stress categories and serve as the menu mask in
				// substate 8.
				recordDataAutority = cGame.GetRecordDataByte(545);
				recordDataPhysical = cGame.GetRecordDataByte(546);
				cGame.question_textScroll = 0;
				break;

			case 3:

				if (m_isSelectingNormal == true) {
					cGame.game_currentTrainingMode = 0;
				} else {
					if (m_isStressAuthoritySelected == true) {
						cGame.game_currentTrainingMode = 1;
					} else {
						cGame.game_currentTrainingMode = 2;
					}
				}

				if (cGame.softkey_currentSelection == 1) {

					cGame.game_nextSubState = 6;
				} else if (m_isSelectingNormal == true) {

					if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
						if (++m_categoryIndex > 5) {
							m_categoryIndex = 0;
						}
						// 47 starts the slide about one icon slot (46 pixels) away.
						m_deltaIconFx = 47;

						cGame.PlaySound(1);
					} else if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
						m_deltaIconFx = -47;
						if (--m_categoryIndex < 0) {
							m_categoryIndex = 5;
						}
						cGame.PlaySound(1);
					} else {
						// Halve the slide offset each frame. Arithmetic shift rounds negatives
						// down, so -1 >> 1 stays -1; the increment lets negative offsets reach
						// zero. For example -47 goes -23, -11, -5, -2, 0, while 47 goes 23, 11, 5,
						// 2, 1, 0.
						m_deltaIconFx >>= 1;
						if (m_deltaIconFx < 0) {
							m_deltaIconFx++;
						}
					}

					if ((cGame.game_keyPressedSingle & 0x40020) != 0
							|| cGame.softkey_currentSelection == 2) {
						cGame.PlaySound(3);
						onCategoryChosen();
					}
				} else {
					// A stress category can be chosen only when its record byte, 545 or 546, is
					// nonzero.
					if ((cGame.game_keyPressedSingle & 0x8010) != 0
							&& recordDataAutority != 0) {
						cGame.PlaySound(1);
						m_isStressAuthoritySelected = true;
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 606));
					} else if ((cGame.game_keyPressedSingle & 0x10040) != 0
							&& recordDataPhysical != 0) {
						cGame.PlaySound(1);
						m_isStressAuthoritySelected = false;
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 607));
					} else if ((cGame.game_keyPressedSingle & 0x40020) != 0
							|| cGame.softkey_currentSelection == 2) {
						if (m_isStressAuthoritySelected == true) {
							m_currentStressList = m_authorityStressGameList;
						} else {
							m_currentStressList = m_physicalStressGameList;
						}
						cGame.game_nextSubState = 8;
						cGame.PlaySound(3);
					}
				}
				break;
			case 4: {
				cGame.menu_init(0, 2, 0, 255);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 633);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 634);
				cGame.question_textScroll = 0;

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 632));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 5;
				cGame.game_currentTrainingMode = 0;
				byte lastTestIndex = cGame.GetRecordDataByte(565);
				// The shift applies to the sum, since + binds tighter than >>. This gives 100
				// minus the average of the two bytes for the last test, so 60 and 80 give 30.
				stressGrade = 100 - (cGame.GetRecordDataByte(547 + lastTestIndex) + cGame.GetRecordDataByte(556 + lastTestIndex) >> 1);
				cGame.question_textScroll = 0;
				break;
			}
			case 5:
				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					// Blocks this thread for half a second when sound is on, before switching
					// state. An interrupt is ignored.
					if (cGame.m_bSoundsOn == true) {

						try {
							Thread.sleep(500L);
						} catch (Exception exception) {
						}
					}
					if (cGame.menu_currentItem == 0) {
						cGame.game_currentGameMode = 0;
						cGame.game_currentGameCategory = -1;

						cGame.timer_init(1, 60);

						cGame.pushState(7, false);
						cGame.popState();
					} else {
						cGame.game_currentGameMode = 0;
						m_currentStressTestGameIndex = -1;
						cGame.timer_init(1, 60);
						// A stress run starts at game index -1 with the record fields at 566 to
						// 575 cleared.
						cGame.game_currentGameStressingMode = true;
						cGame.SetRecordDataInt(568, 0);
						cGame.SetRecordDataShort(566, 0);
						cGame.SetRecordDataInt(574, 0);
						cGame.SetRecordDataShort(572, 0);
						cGame.pushState(100, true);
						cGame.popState();
					}
				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 0;
				}
				break;
			case 6:
				cGame.menu_init(0, 2, 0, 255);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 601);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 602);

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 632));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 7;
				cGame.game_currentTrainingMode = 0;
				cGame.question_textScroll = 0;
				break;
			case 7:
				if (cGame.menu_update()) {
					m_isSelectingNormal = (cGame.menu_currentItem == 0);
					cGame.game_nextSubState = 2;
					cGame.PlaySound(3);
				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 0;
				}
				break;
			case 8: {

				cGame.game_nextSubState = 8;

				// The unlock byte of the chosen stress category becomes the item mask.
				int iCategory = m_currentStressList == m_authorityStressGameList ? recordDataAutority
						: recordDataPhysical;
				cGame.menu_init(0, m_currentStressList.length, 0, iCategory);

				for (int i = 0; i < m_currentStressList.length; i++) {
					// Game name strings sit at id - 15, so game 20 uses string 5.
					cGame.load_varStringArray[4 + i] = cGame.getString(
							cGame.load_stringBuffer, 0 + (m_currentStressList[i] - 15));
				}

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 71));
				cGame.softkey_init(-2, -3);
				cGame.game_currentGameCategory = 0;
				loadBackgroundImage();
				cGame.game_nextSubState = 9;
				cGame.question_textScroll = 0;
				break;
			}
			case 9:
				if (cGame.menu_update()) {
					cGame.PlaySound(3);

					int iSelection = cGame.menu_currentItem;
					cGame.game_nextSubState = 12;
					cGame.game_currentGameCategory = getGameCategory(m_currentStressList[iSelection]);

					m_GameToLaunch = m_currentStressList[iSelection];
					// The remainder gives the position within the category's three games, so game
					// 29 gives 14 % 3 = 2.
					cGame.game_currentGameSelection = (m_GameToLaunch - 15) % 3;

					loadBackgroundImage();

				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 2;
				}
				break;
			case 10: {

				// Three unlock bits per category.
				int iLocked = cGame.GetRecordDataInt(541) >> cGame.game_currentGameCategory * 3 & 0xf;
				cGame.menu_init(0, 3, 0, iLocked);

				cGame.load_varStringArray[4 + 0] =
						cGame.load_varStringArray[2];
				cGame.load_varStringArray[4 + 1] =
						cGame.load_varStringArray[2];
				cGame.load_varStringArray[4 + 2] =
						cGame.load_varStringArray[2];
				if ((iLocked & 1) != 0) {
					cGame.load_varStringArray[4 + 0] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0);
				}
				if ((iLocked & 2) != 0) {
					cGame.load_varStringArray[4 + 1] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0 + 1);
				}
				if ((iLocked & 4) != 0) {
					cGame.load_varStringArray[4 + 2] = cGame.getString(cGame.load_stringBuffer,
							cGame.game_currentGameCategory * 3 + 0 + 2);
				}

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, (iLocked & 0x07) == 0x07 ? 71 : 174));
				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 11;
				cGame.question_textScroll = 0;
				break;
			}
			case 11:

				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					cGame.game_currentGameSelection = cGame.menu_currentItem;
					cGame.load_varStringArray[1] =
							cGame.load_varStringArray[4 + cGame.game_currentGameSelection];
					// Game ids are 15 + category * 3 + selection, so category 2, game 1 gives 22.
					// Substates 8, 9 and 12 undo this with id - 15.
					m_GameToLaunch = 15 + cGame.game_currentGameCategory
							* 3 + cGame.game_currentGameSelection;
					cGame.game_nextSubState = 12;

				} else if (cGame.softkey_currentSelection == 1) {
					cGame.game_nextSubState = 2;
				}
				break;
			case 12:
				cGame.menu_init(0, 3, 0, 0x00ff);
				cGame.load_varStringArray[4 + 0] = cGame.getString(
						cGame.load_stringBuffer, 75);
				cGame.load_varStringArray[4 + 1] = cGame.getString(
						cGame.load_stringBuffer, 76);
				cGame.load_varStringArray[4 + 2] = cGame.getString(
						cGame.load_stringBuffer, 77);

				cGame.NewMascot_setVisible(true);
				cGame.NewMascot_SetTargetPosition(30, 265);
				cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 73));

				cGame.softkey_init(-2, -3);
				cGame.game_nextSubState = 13;
				cGame.question_textScroll = 0;

				break;
			case 13:
				if (cGame.menu_update()) {
					cGame.timer_init(1, 90);
					cGame.game_currentGameDifficulty = cGame.menu_currentItem;
					cGame.pushState(m_GameToLaunch, true);
					cGame.pushState(13, true);
					cGame.pushState(6, true);
					cGame.popState();
					cGame.PlaySound(3);
					if (cGame.m_bSoundsOn == true) {

						try {
							Thread.sleep(500L);
						} catch (Exception exception) {
						}
					}
				} else if (cGame.softkey_currentSelection == 1) {
					if (m_isSelectingNormal == true) {
						cGame.game_nextSubState = m_difficultyReturnState;
					} else {
						cGame.game_nextSubState = 8;
					}
				}
				break;
			case 14:
				// load_varIntArray[1] marks the greeting as set up, so this block runs on the
				// first frame only; substate 0 resets it to 0.
				if (cGame.load_varIntArray[1] == 0) {
					cGame.NewMascot_setVisible(true);
					if (cGame.GetRecordDataByte(646) == 1) {
						cGame.NewMascot_setText("", cGame.load_varStringArray[3]);
					} else {
						cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 630));
					}

					cGame.NewMascot_SetPosition(30, 418);
					cGame.NewMascot_SetTargetPosition(30, 265);

					cGame.load_varIntArray[1]++;
				}

				// Without byte 646 at 1 the greeting takes two presses: the first swaps in string
				// 631 and the second returns to the menu. Held keys count as presses.
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					if (cGame.GetRecordDataByte(646) == 1 || m_greetingDone == true) {
						cGame.NewMascot_setVisible(false);
						cGame.game_nextSubState = 1;
					} else {
						cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 631));
						m_greetingDone = true;
					}
				}
				break;
			case 15:
				// Checks go in order, and the first matching field picks the next substate.
				startTutorial();

				if (cGame.GetRecordPlayerName(7).length() == 0) {
					cGame.game_nextSubState = 0;
				} else if (cGame.GetRecordDataByte(13) == 2) {
					cGame.game_nextSubState = 2;
				} else if (cGame.GetRecordDataShort(14) == 1900) {
					cGame.game_nextSubState = 4;
				}
				userInfo_nextState = -2;
				break;

			default:
				break;
			}

		}

		if (type == 2) {

			// Nothing is painted while a destination state is pending or during substate 15.
			if (cGame.game_destinationState > 0 || cGame.game_currentSubState == 15) {
			} else {
				int size = cGame.menu_itemCount;
				int position = cGame.menu_currentItem;
				int topBarCategory;
				// Categories below 0, 5 and 6 all use the top bar of category 0.
				if (cGame.game_currentGameCategory < 0
						|| cGame.game_currentGameCategory == 5 || cGame.game_currentGameCategory == 6)

				{
					topBarCategory = 0;
				} else {
					topBarCategory = cGame.game_currentGameCategory;
				}

				cGame.g.setClip(0, 0, 240, 300);
				cGame.render_drawTopBar(topBarCategory, false);

				cGame.g.setClip(0, 0 + 25, 240, 275);
				loadBackgroundImage();
				drawMascotGradient(cGame.g, cGame.s_background_color_top, cGame.s_background_color_bottom, 0, 300, 0);

				cGame.g.setClip(0, 0, 240, 300);
				int dateY = 8;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 240 - 2, dateY, 24);

				switch (cGame.game_currentSubState) {
				case 0:
				case 1:
				case 14: {

					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[10].SetCurrentPalette(0);

					int y = 46;
					if (position == 0) {
						cGame.render_drawBigButton(120, y, 0, true);
					} else {

						cGame.render_drawBigButton(120, y, 5, false);

					}

					int ICON_Y_OFFSET = 0;

					if (cGame.game_currentLanguage == 3 || cGame.game_currentLanguage == 2) {
						ICON_Y_OFFSET = 25;
					}

					if (cGame.game_currentLanguage == 1) {
						ICON_Y_OFFSET = -5;
					}

					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + 0],
							163,
							y + 20 + 1, 3);

					// The brain glows until record byte 641 matches the current day.
					m_showGlowingBrain = cGame.date_currentDay != cGame.GetRecordDataByte(641);

					cGame.m_isInMainMenu = true;
					cGame.brain_paint(55, 54, cGame.game_brainCapacity,
							m_showGlowingBrain);
					cGame.m_isInMainMenu = false;
					y += 55;

					if (position == 1) {
						cGame.render_drawBigButton(120, y, 0,
								true);
					} else {
						cGame.render_drawBigButton(120, y, 5,
								false);
					}
					int button_text_gap = 10;

					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + 1],
							120 - 30,
							y + 20 + 1, 3);

					cGame.load_spriteArray[0].PaintFrame(cGame.g, 17, 160, y
							- 7, 0, 0,
							0);

					if (cGame.GetRecordDataByte(646) == 0) {
						cGame.load_spriteArray[0].PaintFrame(cGame.g, 30,
								0,
								y + 2 + 10 - 5, 0, 0, 0);
					}

					// Scroll the four visible small buttons so the selected item stays in view.
					if (position >= 2) {
						// load_varIntArray[0] is the first small-button item shown, never below 2
						// because items 0 and 1 are the big buttons. With position 7 and top 2,
						// the top becomes 4 and items 4 to 7 are shown.
						if (position >= cGame.load_varIntArray[0]
								+ 4) {
							cGame.load_varIntArray[0] = position - 4 + 1;
						} else if (position < cGame.load_varIntArray[0]) {
							cGame.load_varIntArray[0] = position;
							if (cGame.load_varIntArray[0] < 2) {
								cGame.load_varIntArray[0] = 2;
							}
						}
					} else {
						cGame.load_varIntArray[0] = 2;
					}

					y += 61;
					y += 3;

					// Reads strings 4 + top through 7 + top. With 10 items the top reaches at most
					// 6, so the highest slot read is 13.
					for (int i = cGame.load_varIntArray[0]; i < cGame.load_varIntArray[0]
							+ 4; i++) {
						if (position >= 2 && i == position && !isExitDialogOpen) {
							cGame.render_drawSmallButton(120, y, 0, true);

						} else {
							cGame.render_drawSmallButton(120, y, 5,
									false);
						}

						int Shift = 0;
						int xShift = 0;
						if (IGP.IsAvailable() == true) {
							if (i == 4) {
								cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
							} else {
								cGame.load_commonSpriteArray[0]
										.SetCurrentPalette(6);
							}

							if (IGP.isGLiveAvailable() == true) {
								if (i == 4 || i == 5) {

									cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
								} else {
									cGame.load_commonSpriteArray[0]
											.SetCurrentPalette(6);
								}
							}
						}

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + i],
								120
										+ (IGP.IsAvailable() == true && i == 4 && cGame.GetRecordDataByte(18) == 1 ? 0
												: xShift),
								y + 5 + Shift, 17);

						if (IGP.IsAvailable() == true) {

							if (i == 4) {

								IGP.drawNewArrow(cGame.g, newArrow, 9, y
										+ 4, 20);
							}

						}

						if (IGP.isGLiveAvailable() == true && IGP.IsAvailable() == true) {

							if (i == 5) {

								IGP.drawGLiveNewArrow(cGame.g, newArrow, 9, y
										+ 4, 20);

							}

						}

						if (cGame.GetRecordDataByte(646) == 0 && i == 2) {

							cGame.load_spriteArray[0].PaintFrame(cGame.g, 30, 210,
									y + 2 - 5, 0, 0, 0);
						}

						y += 30;

					}

					boolean selected_up, selected_down;
					selected_up = (position == cGame.load_varIntArray[0]);
					selected_down = (position > cGame.load_varIntArray[0]);
					if (selected_up) {
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 0, 120, 162,
								0, -1,
								8);
					} else if (selected_down) {
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 0, 120, 162,
								0, -1,
								8);
					}
					if (position < size - 1) {
						if (selected_up) {
							cGame.render_drawTwoFrameSpriteAnimation(
									cGame.load_commonSpriteArray[10], 1, 120,
									y - 5 + 3 - 1,
									0,
									1,
									8);
						} else if (selected_down) {
							cGame.render_drawTwoFrameSpriteAnimation(
									cGame.load_commonSpriteArray[10], 1, 120,
									y - 5 + 3 - 1,
									0,
									1,
									8);
						}
					}

					cGame.g.setClip(0, 0, 240, 300);

					break;
				}
				case 2:
				case 3: {
					if (m_isSelectingNormal == true) {
						drawDialogBg(0x8DA6DF, 68, 86, false);

					}

					int xOffSet = 5;

					if (m_isSelectingNormal == true) {
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(
								cGame.load_stringBuffer, 601), 120, 72, 17);

						int iconY = 102;

						for (int x = 1; x < 4; x++) {
							// Icons show categories index + 1 to index + 3 modulo 6, 46 pixels
							// apart and shifted by the slide offset.
							cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 +
									(m_categoryIndex + x)
											% 6, xOffSet
											+ 46 * x
											+ 3
											+ m_deltaIconFx, iconY, 0, 0, 0);

						}

						iconY += 12;

						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 3, 32, iconY, 1,
								0, 8);
						cGame.render_drawTwoFrameSpriteAnimation(
								cGame.load_commonSpriteArray[10], 2, 240 - 32, iconY,
								-1,
								0, 8);
						// The frame blinks, showing for 10 frames out of every 20. It sits at x
						// 99, over the middle icon (x = 2), which is drawn at 100.
						if (m_isSelectingNormal == true && cGame.globalTick % 20 < 10) {

							cGame.render_drawButtonFrame(xOffSet + 92 - 1 + 3, 102,
									40,
									26, 2,
									0xEEEEEE);

						}

						if (m_isSelectingNormal == true) {
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
									.getString(cGame.load_stringBuffer, 58
											+ getSelectedCategory()),
									120, 140, 17);
						}
					} else {
						drawDialogBg(0x8DA6DF, 0, 240, 67, 85, false);

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(
								cGame.load_stringBuffer, 602), 120, 71,
								17);

						for (int x = 0; x < 2; x++) {
							int offset = 78 + 46 * x;
							int iconY = 104;
							cGame.load_spriteArray[0].PaintFrame(cGame.g, 15 + x,
									offset, iconY, 0, 0,
									0);
							if (m_isSelectingNormal != true
									&& ((x == 0 && m_isStressAuthoritySelected == true) || (x == 1 && m_isStressAuthoritySelected == false))
									&& cGame.globalTick % 20 < 10) {

								cGame.render_drawButtonFrame(offset - 1,
										iconY, 40, 26, 2,
										0xEEEEEE);

							}

							// A category whose byte is 0 gets frame 30 drawn over its icon.
							if (((x == 0) ? recordDataAutority
									: recordDataPhysical) == 0) {
								cGame.load_spriteArray[0].PaintFrame(cGame.g, 30,
										offset, iconY, 0, 0,
										0);
							}
						}
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_isStressAuthoritySelected == true ? cGame
								.getString(cGame.load_stringBuffer,
										603) : cGame
								.getString(cGame.load_stringBuffer,
										604), 120, 139,
								17);

					}
					cGame.softkey_init(-2, -3);
					break;
				}
				case 4:
				case 5:
				case 6:
				case 7: {
					int y = 36;

					cGame.s_bInQuestion = true;

					switch (position) {
					case 0:
						cGame.NewMascot_setText("", cGame.getString(
								cGame.load_stringBuffer, 635));
						break;
					case 1:
						cGame.NewMascot_setText("", cGame.getString(
								cGame.load_stringBuffer, 636));
						break;
					default:
						break;
					}
					cGame.s_bInQuestion = false;

					for (int item = 0; item < size; item++) {

						if (item == position) {
							cGame.render_drawBigButton(120, y + 2 + 1, 0, true);
						} else {
							cGame.render_drawBigButton(120, y + 2 + 1, 5, false);
						}

						int x = 120;
						int textY = y + 16 + 3;

						int align = 1;

						// In substate 5, item 0 draws the brain and item 1 the thermometer for
						// stressGrade, and the text is moved aside.
						if (cGame.game_currentSubState == 5) {
							if (item == 0) {
								cGame.m_isInMainMenu = true;
								cGame.brain_paint(55, 54,
										cGame.game_brainCapacity, true);
								cGame.m_isInMainMenu = false;

								x = 161;

							} else if (item == 1) {

								PaintThermometer(cGame.load_spriteArray[2], 185,
										130, stressGrade, false);

								int yShift = -19;

								align = 4;
								x = 30;
							}

						}

						align |= 0x10;

						int xShift = 0;

						cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + item], x
								+ xShift + 0, textY, align);

						y += 59;

					}
					break;
				}

				case 8:
				case 9:
					paintMenuItems(36, 0, size);
					break;

				case 10:
				case 11: {
					cGame.g.setClip(0, 0, 240, 300);

					int y = 36;
					cGame.load_spriteArray[0].PaintFrame(cGame.g, 9
							+ cGame.game_currentGameCategory, 25, 88, 0, 0, 0);

					paintMenuItems(y, cGame.game_currentGameCategory, size);
					break;
				}
				case 12:
				case 13: {

					cGame.load_spriteArray[0].PaintFrame(cGame.g, 9
							+ cGame.game_currentGameCategory, 100, 33, 0, 0, 0);

					int gameIndex = m_GameToLaunch - 15;
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
							.getString(cGame.load_stringBuffer,
									0 + gameIndex), 120, 68, 17);
					int y = 94;
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					for (int p = 0; p < size; p++) {
						if (p == position) {
							cGame.render_drawShortButton(120, y + 2 + 1, cGame.game_currentGameCategory,
									true);
						} else {
							cGame.render_drawShortButton(120, y + 2 + 1, 5, false);
						}
						int textY = y + 8 + 3 - 3 - 0;

						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4 + p], 55, textY,
								20);

						// Records are stored per category, game and difficulty.
						int recordIndex = cGame.game_currentGameCategory * 3 * 3
								+ cGame.game_currentGameSelection * 3 + p;
						// Scores are 4-byte ints from offset 301. Category 2, game 1, difficulty 2
						// gives index 23 and offset 393.
						int bestScore = cGame.GetRecordDataInt(301 + recordIndex * 4);

						cGame.GetRecordDataByte(596 + recordIndex);

						cGame.load_commonSpriteArray[0].DrawNumber(cGame.g,
								bestScore, 185, textY,
								24);

						y += 30;
					}
					break;
				}
				default:
					break;
				}

				cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);

				if (cheatDelay > 0) {
					cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.cheatOn == true ? "cheat is on" : "cheat is off",
							120,
							(300 - (10 - cheatDelay)), 3);
					cheatDelay--;
				}
				cGame.softkey_paint();

			}

		}

	}


  public static void game_handleMessage_STATE_IGMENU(int message) {
    if (message == 0)  //初次執行時，init state
    {
      cGame.StopSounds();
      cGame.menu_init(0, 7, 0, 255);
      igmenu_varStringArray = new String[7];
      igmenu_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 26);
      igmenu_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 28);
      igmenu_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 27);
      igmenu_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 36);
      igmenu_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 35);
      igmenu_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 29);
      igmenu_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 291);

      is_igmenu = true;
    }
    
    if(message == 1)  //處理使用者互動的掃描與結果
    {
      cGame.softkey_init(-2, -3); //設定左右軟按鍵
      cGame.softkey_update(); //更新左右軟按鍵被選中的狀態
      
      boolean need_to_undeck = false;
      if(cGame.softkey_currentSelection == 1 ){
        need_to_undeck = true; //需要結束IGM
      }
            
      int iSelection = cGame.menu_currentItem;
      s_igMenuChangeState = false;
      
      // A dialog result is handled before menu input. When it is 2, the item chosen before the
      // dialog, still held in menu_currentItem, decides the action. Any other nonzero value is
      // just reset to 0.
      if (dialog_ok > 0){
        if (dialog_ok == 2) {
          if (iSelection == 1) {
            cGame.popState();
            cGame.softkey_init(-5, -5);
          }
          else if (iSelection == 6){
            // And-ing with -2 clears only bit 0 of game_appStatus.
            cGame.game_appStatus &= -2;
            cGame.softkey_init(-5, -5);
          }
          else if (iSelection == 2){
            cGame.popOtherStates();
            cGame.pushState(6, true);
            cGame.popState();
            cGame.softkey_init(-5, -5);
          }          
          // Makes the next paint (message 2) return once without drawing, because the state stack
          // was just changed.
          s_igMenuChangeState = true;
        }        
        dialog_ok = 0;
      }
      else if (cGame.menu_update()) {
        if(iSelection == 0)
        {     
          // Resume plays the sound only when more than 15 seconds remain: timer_currentLimit is in
          // seconds and timer_timeElapsed in ms. For example, a limit of 60 with 50000 ms elapsed
          // leaves 10, so there is no sound and is_igmenu stays true until message 3. The menu
          // closes either way.
          if (cGame.timer_currentLimit - cGame.timer_timeElapsed / 1000 > 15)
          {
            // is_igmenu is false only for the PlaySound(13) call and set back right after. The
            // same pairing is kept around every menu sound below.
            is_igmenu = false;
            cGame.PlaySound(13);
          }
          
          need_to_undeck = true;
        }       
        else if(iSelection == 2) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          m_loadedCategory = -1;
          dialog_DisplayMessage = 293;
          cGame.deckState(41);
        }
        else if (iSelection == 1) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          dialog_DisplayMessage = 294;
          cGame.deckState(41);
        }        
        else if (iSelection == 3) { //切換音效
          cGame.m_bSoundsOn = (!cGame.m_bSoundsOn);        
          if (!cGame.m_bSoundsOn)
          {
            cGame.StopSounds();
          }
          else {
            is_igmenu = false;
            cGame.StopSounds();
            cGame.PlaySound(13);
            is_igmenu = true;          
          }                 
        }
        else if (iSelection == 4) { //切換震動回饋
          cGame.m_bVibrationOn = !cGame.m_bVibrationOn;    
          if (cGame.m_bVibrationOn) {
            cGame.vibrate();
          }
        }
        else if (iSelection == 5) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          cGame.deckState(10);
        }
        else if (iSelection == 6) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          dialog_DisplayMessage = 292;
          cGame.deckState(41);
        }
      }
      
      if(need_to_undeck)
      {
        cGame.softkey_init(-5, -1);
        cGame.undeckState(); 
        return;
      }
    }
    
    if (message == 2) {
      if (s_igMenuChangeState) {
        s_igMenuChangeState = false;
        return;
      }
      int iNextState = cGame.peekNextState();
      if(iNextState == 6){
        return;
      }
      
      //畫一個遊戲背景當作IGM的背景
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 0 + cGame.game_stateStack[(cGame.game_currentState + 1) % 32] - 15));
      
      //畫時間跟等級UI
      cGame.timer_paint();
      cGame.level_paint();
      
      cGame.DrawMenuNet();
      
      //畫遊戲選單背景
      cGame.DrawIGMenuBG(0, 72, 240, 156);
      
      if (!cGame.game_undeckingState)  //如果不是將要離開選單的狀態
      {
        //畫左右按鈕
        cGame.softkey_paint();
      }
      
      int iSelection = cGame.menu_currentItem;
      
      // The arrows show only when there are items above or below. The bounds 0 and 6 match the 7
      // entries built in message 0.
      if (iSelection > 0) //如果還有上面的選單
      {
        cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 0, 240 / 2, 114, 0, -1, 8);
      }
      if (iSelection < 6) {   //如果還有下面的選單
        cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 1, 240 / 2, 211, 0, 1, 8);
      }
            
      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      
      for (int i = 0; i < igmenu_varStringArray.length; i++)
      {
        if (i == iSelection) {
          // Rows are 13 px tall. For item 2 the highlight starts at y 145 and the text at y 146.
          cGame.g.setColor(cGame.IGMSelectionColors[cGame.game_currentGameCategory]);          
          cGame.g.fillRect(0, 117 + i * 13 + 2, 240, 13);           
        }
        
        // Items 3 and 4 append string 37 when the option is on and 38 when it is off.
        if(i == 3){
          int iIndex = 38;
          if(cGame.m_bSoundsOn)
            iIndex = 37;
          else
            iIndex = 38;
            
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i] + cGame.getString(cGame.load_stringBuffer, iIndex), 120, 121 + i * 13 - 1, 17);
        }
        else if(i == 4){
          int iIndex = 38;
          if(cGame.m_bVibrationOn)
            iIndex = 37;
          else
            iIndex = 38;
            
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i] + cGame.getString(cGame.load_stringBuffer, iIndex), 120, 121 + i * 13 - 1, 17); 
        }
        else{
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i], 120, 121 + i * 13 - 1, 17);
        }
      }
    }
    if (message == 3)
    {
      igmenu_varStringArray = null;
      is_igmenu = false;
    }
  }
  static boolean s_igMenuChangeState = false;
  static boolean m_showQuestion;

  public static void game_handleMessage_STATE_NEXTGAME(int message)
  {
    if (message == 0)
    {
      // The category advances before anything reads it, so the checks below see the new value.
      cGame.game_currentGameCategory += 1;
      if (cGame.game_currentGameCategory == 3) {
        if (cGame.load_bgSpriteArray == null)
        {
          cGame.load_bgSpriteArray = new ASprite[1];
        }
        cGame.s_background_color_top = 12254207;
        cGame.s_background_color_bottom = 3187197;
        m_showQuestion = true;
      }

      cGame.question_textScroll = 0;
      cGame.game_nextSubState = 5;
      cGame.game_quizScreen = 0;
      cGame.NewMascot_Reset();
      cGame.NewMascot_setGradient(3, 161);
      cGame.NewMascot_SetPosition(0, 265);
      cGame.NewMascot_SetTargetPosition(0 + 70, 265);
      cGame.NewMascot_AddAnimation(7, 1);
      cGame.NewMascot_AddAnimation(8, 1);
      cGame.NewMascot_AddAnimation(0, 0);
      cGame.NewMascot_Rewind();

      // The stored counter for this category picks the game before it is incremented. A count of 4
      // gives selection 1 and is stored as 5.
      cGame.game_currentGameSelection = (cGame.record_buffData[536 + cGame.game_currentGameCategory]++ % 3);

      // The game state id is 15 + category * 3 + selection. For example, category 1 with selection
      // 2 gives 20. State 14 or 7 is then pushed on top of it.
      cGame.pushState(15 + cGame.game_currentGameCategory * 3 + cGame.game_currentGameSelection, true);
      if (cGame.game_currentGameCategory == 4)
      {
        cGame.pushState(14, true);
      }
      else {
        cGame.pushState(7, true);
      }

    }
    else if (message == 1)
    {
      // Category 3 stays in this state until UpdateQuestion returns true. Every other category
      // pops at once.
      if (cGame.game_currentGameCategory == 3)
      {
        if (cGame.UpdateQuestion()) {
          cGame.popState();
          m_showQuestion = false;
        }
      }
      else {
        cGame.popState();
      }
    }
    else if ((message == 2) && (m_showQuestion))
    {
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
      cGame.RenderQuestion(false);
    }
  }

  /**
   * The list holds pairs of (state id, training mode). The index is incremented before reading, so
   * starting from 0 the first call uses pair 1.
   */
  static int[] m_StressTestGameList = { 15, 1, 24, 1, 29, 2, 20, 2, 17, 2 };

  public static void game_handleMessage_STATE_NEXTGAME_STRESSTEST(int message)
  {
    if (message == 0)
    {
      m_currentStressTestGameIndex += 1;
      // The selection is (id - 15) % 3. For example, 24 gives 0 and 29 gives 2.
      cGame.game_currentGameSelection = ((m_StressTestGameList[(m_currentStressTestGameIndex * 2)] - 15) % 3);
      cGame.game_currentGameCategory = getGameCategory(m_StressTestGameList[(m_currentStressTestGameIndex * 2)]);
      cGame.game_currentTrainingMode = m_StressTestGameList[(2 * m_currentStressTestGameIndex + 1)];

      cGame.pushState(m_StressTestGameList[(m_currentStressTestGameIndex * 2)], true);
      // Only the pair at index 4 pushes 140. All others push 100.
      if (m_currentStressTestGameIndex == 4)
      {
        cGame.pushState(140, true);
      }
      else {
        cGame.pushState(100, true);
      }
    }
    else if (message == 1)
    {
      cGame.popState();
    }
  }

  static int[] m_IntroModeGameList = { 24, 0, 18, 0, 23, 0, 16, 0, 27, 0 };
  static int m_intromodeTick = 0;

  static void goNextLevel()
  {
    cGame.timer_init(0, 60);

    cGame.game_nextSubState = 1;
    m_currentIntroModeGameIndex += 1;
    cGame.game_currentGameSelection = ((m_IntroModeGameList[(2 * m_currentIntroModeGameIndex)] - 15) % 3);
    cGame.game_currentGameCategory = getGameCategory(m_IntroModeGameList[(m_currentIntroModeGameIndex * 2)]);
    cGame.game_currentGameMode = 0;
    cGame.game_currentTrainingMode = m_IntroModeGameList[(2 * m_currentIntroModeGameIndex + 1)];

    cGame.pushState(m_IntroModeGameList[(m_currentIntroModeGameIndex * 2)], true);
    // The last pair, at index 4, also pushes 44 and sets bFromIntro.
    if (m_currentIntroModeGameIndex == 4)
    {
      cGame.pushState(141, true);
      cGame.pushState(44, true);
      bFromIntro = true;
    }
    else
    {
      cGame.pushState(101, true);
    }
    cGame.popState();
  }

  static boolean m_drawIcons = false;

  public static void game_handleMessage_STATE_NEXTGAME_INTROMODE(int message)
  {
    if (message == 0)
    {
      // An index of -1 shows the intro screen first. goNextLevel then moves to pair 0.
      if (m_currentIntroModeGameIndex == -1)
      {
        cGame.game_currentGameCategory = 0;
        loadBackgroundImage();
        cGame.NewMascot_Reset();
        cGame.NewMascot_SetPosition(30, 418);
        cGame.NewMascot_SetTargetPosition(30, 265);
        cGame.NewMascot_setGradient(224, 283);
        cGame.NewMascot_AddAnimation(0, 1);
        cGame.NewMascot_AddAnimation(3, 1);
        cGame.NewMascot_AddAnimation(0, 0);
        cGame.NewMascot_Rewind();
        cGame.NewMascot_setTitleStyle(cGame.load_commonSpriteArray[0], 10);
        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 687));
        cGame.NewMascot_setVisible(true);
        cGame.game_nextSubState = 0;
        cGame.m_TutorialModeOKCount = 0;
      }
      else
      {
        goNextLevel();
      }
    }
    else if (message == 1)
    {
      m_intromodeTick += 1;
      // If the tick counter wraps past the int limit, it restarts at 0 so it never goes negative.
      if (m_intromodeTick < 0)
      {
        m_intromodeTick = 0;
      }

      if (cGame.game_nextSubState == 0)
      {
        cGame.NewMascot_updatePosition();

        // Any key, single press or held, leaves the intro screen.
        if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)
        {
          goNextLevel();
        }
      }
      else if (cGame.game_nextSubState == 1)
      {
      }
    }
    else if (message == 2)
    {
      if (cGame.game_nextSubState == 0)
      {
        cGame.render_drawBackground(cGame.g, "");
        cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
        // The prompt blinks, shown for 10 of every 20 ticks.
        if (cGame.globalTick % 20 < 10)
        {
          cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 204), 120, 110, 1);
        }
      }
      else if (cGame.game_nextSubState == 1)
      {
      }
    }
  }

  static boolean m_backFromBrainChart = false;

  static void render_LineChart2(int lastIndex, byte[] values, int offset)
  {
    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
    cGame.render_coordinate(41, 160, 168, 114, true, true, 7, 5, 10, 10, true, 0, 2, cGame.game_currentLanguage == 2 ? "Z" : "T", "%");

    int yOffset = 0;

    cGame.g.setColor(16711680);
    int rowHeight = 22;
    int firstValue = values[offset];
    if (firstValue == 101) {
      firstValue = 100;
    }
    // A value v maps to y = 157 - (v/20*22 + v%20*22/20). For example, 100 gives 47 and 50 gives
    // 102. Only the first value has 101 clamped to 100.
    cGame.load_varIntArray[1] = (157 - (yOffset + firstValue / 20 * rowHeight + firstValue % 20 * rowHeight / 20));
    int startIndex = 1;
    // 第一個點
    cGame.g.fillArc(39, cGame.load_varIntArray[1], 6, 6, 0, 360);
    // Slots 0 and 1 hold the current point and slots 2 and 3 the previous one, so each segment
    // joins the two.
    cGame.load_varIntArray[2] = 39;
    cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

    for (int index = startIndex + 1; index <= lastIndex; index++)
    {
      int pointRowHeight = 22;
      int value = values[(offset + index)];
      cGame.load_varIntArray[1] = (157 - (yOffset + value / 20 * pointRowHeight + value % 20 * pointRowHeight / 20));
      // Points are 24 px apart, and the *240/240 leaves the value unchanged. Index 2 lands at x
      // 63.
      cGame.load_varIntArray[0] = (39 + (index - startIndex) * 24 * 240 / 240);
      int delta;
      // The ring on the last point starts only after 3000 ms. It grows by 0 to 7 px, and shifting
      // by delta >> 1 keeps it centred.
      if ((index == lastIndex) && (cGame.timer_timeElapsed >= 3000))
      {
        // 最後一個點的閃爍圓圈
        delta = cGame.globalTick % 8;
        cGame.g.drawArc(cGame.load_varIntArray[0] - (delta >> 1), cGame.load_varIntArray[1] - (delta >> 1), 6 + delta, 6 + delta, 0, 360);
      }
      // Three lines one pixel apart give a 3 px thick segment. The +3 puts it through the centres
      // of the 6 px dots.
      for (delta = -1; delta < 2; delta++)
      {
        cGame.g.drawLine(cGame.load_varIntArray[0] + 3, cGame.load_varIntArray[1] + 3 + delta, cGame.load_varIntArray[2] + 3, cGame.load_varIntArray[3] + 3 + delta);
      }
      cGame.g.fillArc(cGame.load_varIntArray[0], cGame.load_varIntArray[1], 6, 6, 0, 360);
      cGame.load_varIntArray[2] = cGame.load_varIntArray[0];
      cGame.load_varIntArray[3] = cGame.load_varIntArray[1];
    }
  }

  static byte[] m_plotValuesAuthority = null;
  static byte[] m_plotValuesPhysical = null;

  static String[] m_strStatsFields = null;
  static String[] m_strStatsValues = null;

  static void render_all_stats()
  {
    cGame.render_coordinate(12, 175, 211, 135, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");

    for (int i = 0; i < 5; i++)
    {
      byte percent = cGame.record_buffData[(481 + i)];
      // A percentage maps to a bar of up to 128 px. For example, 50 gives 64.
      int barHeight = percent * 128 / 100;

      // Bars are 43 px apart. For example, bar 2 starts at x 101.
      int barX = 12 + i * 43 + 3;
      int barY = 175 - barHeight;

      // Each bar uses a pair of colours from test_bar_color: entry 2i for the bar and 2i+1 for the
      // label box 12 px above it.
      cGame.g.setColor(test_bar_color[(i << 1)]);
      cGame.g.fillRect(barX, barY, 41, barHeight);
      cGame.g.setColor(0);
      cGame.g.drawRect(barX, barY, 41, barHeight);

      cGame.g.setColor(test_bar_color[((i << 1) + 1)]);
      cGame.g.fillRect(barX, barY - 9 - 2 - 1, 41, 11);
      cGame.g.setColor(0);
      cGame.g.drawRect(barX, barY - 9 - 2 - 1, 41, 11);

      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      cGame.load_commonSpriteArray[0].DrawString(cGame.g, percent + "%", barX + 41 / 2, barY - 1, 33);
      cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + i, barX + 41 / 2 - 19, 179, 0, 0, 0);
    }
  }

  static int m_currentPage = 0;

    /**
     * Built once at class load, so Z0.midlet_instance must already be set. A missing property is
     * appended as "null".
     */

    static int m_currentRank;

    /**
     * _e selects the phase: 0 sets up, 1 reads keys, 2 draws, 3 restores the colours.
     */
    public static void game_handleMessage_STATE_BRAINCHART(int _e) {
        int oldButton = -1;

        if (_e == 0) {
            m_plotValuesAuthority = new byte[9];
            m_plotValuesPhysical = new byte[9];
            for (int i = 0; i < 9; i++) {
                // Stored bytes are inverted before plotting. For example, a stored 30 plots as 70.
                m_plotValuesAuthority[i] = (byte) (100 - cGame.GetRecordDataByte(547 + i));
                m_plotValuesPhysical[i] = (byte) (100 - cGame.GetRecordDataByte(556 + i));
            }

            if (cGame.peekNextState() == 6) {
                cGame.render_firstColor = 0x00514d4d;
                cGame.softkey_init(-2, -5);
            } else {
                cGame.render_firstColor = 0x0010776d;
                cGame.softkey_init(-2, -5);
            }

            cGame.render_secondColor = 0x0068a6cf;

            cGame.load_varIntArray = new int[8];
            cGame.load_varStringArray = new String[16];
            // Stressing mode opens on chart 7, otherwise on chart 5.
            if (cGame.game_currentGameStressingMode) {
                cGame.game_currentSubState = 7;
                cGame.game_nextSubState = 7;
            } else {
                cGame.game_currentSubState = 5;
                cGame.game_nextSubState = 5;
            }

            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
            cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
            cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
            cGame.load_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
            cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);
            cGame.load_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 358);
            cGame.load_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 297);
            cGame.load_varStringArray[8] = cGame.getString(cGame.load_stringBuffer, 603);
            cGame.load_varStringArray[7] = cGame.getString(cGame.load_stringBuffer, 604);

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            // Width of the current title, later used to place the arrows on either side of it.
            cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.load_varStringArray[0 + cGame.game_currentSubState]);
            cGame.load_varIntArray[4] = ASprite._text_w;
            // Drawing in phase 2 happens only while this flag is 1. It is cleared before
            // undeckState.
            cGame.load_varIntArray[7] = 1;

            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 173));

            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 275);
            cGame.NewMascot_AddAnimation(0, 1);
            cGame.NewMascot_AddAnimation(3, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
            // Until the first key event, arrows and icons stay hidden, and a left or right press
            // only reveals them without switching charts.
            m_drawIcons = false;
        }//end if
        int i;
        if (_e == 1) {
            // The chart chosen in the previous update takes effect here, one frame after the key
            // press.
            cGame.game_currentSubState = cGame.game_nextSubState;
            cGame.NewMascot_updatePosition();
            if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)) {
                oldButton = -1;
                // held left/right keys are ignored, only single presses switch the chart
                if (((cGame.game_keyPressedHeld & 0x8010) == 0) && ((cGame.game_keyPressedHeld & 0x10040) == 0)) {
                    if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
                        oldButton = 1;
                        if (m_drawIcons) {
                            // Adding 9 before the modulo keeps the operand non-negative, so 0
                            // wraps to 8 instead of giving -1.
                            cGame.game_nextSubState = ((cGame.game_currentSubState - 1 + 9) % 9);
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
                        oldButton = 1;
                        if (m_drawIcons) {
                            // Wraps from 8 back to 0.
                            cGame.game_nextSubState = ((cGame.game_currentSubState + 1) % 9);
                        }

                    } else if (cGame.softkey_update()) {
                        oldButton = -1;
                        if (  cGame.softkey_currentSelection == 2 )
                        {
                            // The right softkey acts only when state 6 is beneath this one.
                            if( cGame.peekNextState() == 6 )
                            {
                                cGame.load_varIntArray[7] = 0;
                                cGame.game_nextSubState = 0;
                                cGame.undeckState();
                            }
                        }else if (cGame.softkey_currentSelection == 1) {
                            if (cGame.peekNextState() == 14 || cGame.peekNextState() == 140) {
                                cGame.softkey_init(-5, -5);
                                boolean msa_Utility = true;
                                if (msa_Utility) {
                                    // Set before popState so states 14 and 140 can tell they are
                                    // returning from this chart.
                                    m_backFromBrainChart = true;

                                    cGame.popState();
                                }
                            } else {

                                if (cGame.peekNextState() != 6) {
                                    // Reads the entry two below the next free slot in the 32-slot
                                    // ring. A value of 1000 there skips pushing state 6 before
                                    // popping.
                                    if (cGame.game_stateStack[(cGame.game_nextStackPosition - 2 + 32) % 32] != 1000) {
                                        cGame.pushState(6, true);
                                    }
                                    cGame.popState();
                                }
                            }
                        }//end if
                    }//end if

                } else {
                    oldButton = -1;
                }
                m_drawIcons = true;
                if (oldButton != -1) {
                    cGame.PlaySound(oldButton);
                }

                // Charts 7 and 8 are line charts; 0 to 5 share another text, and 6 keeps whatever
                // was set last.
                if (cGame.game_nextSubState == 9 - 2 || cGame.game_nextSubState == 9 - 1) {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 736));

                }
                if (cGame.game_nextSubState >= 0 && cGame.game_nextSubState <= 5) {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 737));

                }

                // Rank is (value + 1) / 5 - 1, read from column 5 of the 6-byte row selected by
                // byte 535. For example, 14 gives 15 / 5 - 1 = 2, while 0 to 3 gives -1.
                m_currentRank = (cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] + 1) / 5;
                m_currentRank--;
                if (m_currentRank < 0) {
                    cGame.NewMascot_setText("", "");
                } else {
                    cGame.NewMascot_setText("", "");
                }

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.load_varStringArray[0 + cGame.game_nextSubState]);
                cGame.load_varIntArray[4] = ASprite._text_w;
            }

        }//end if
        if (_e == 2) {

            if (cGame.load_varIntArray[7] == 1) {


                int index = 0;

                int y = 0;


                cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 23));

                cGame.render_drawTopBar(0, false);
                y = 8;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 238, y, 24);

                y += 21;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                if( m_drawIcons )
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0 + cGame.game_nextSubState ],
                            120 + 11, 209, 17);
                    cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, 131 - cGame.load_varIntArray[4] / 2 - 2 , 213, -1, 0, 8);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 131 + cGame.load_varIntArray[4] / 2 + 2 , 213, 1, 0, 8);
                }



                if (cGame.game_currentSubState == 6) {
                    render_all_stats();

                } else {
                    cGame.render_coordinate(41, 160, 168, 114, true, true, 7, 5, 10, 10, true, 0, 2,
                            cGame.game_currentLanguage == 2 ? "Z" : "T", "%");
                }


                // Setting both bounds to the current sub-state makes the loop at 208 draw exactly
                // one series.
                cGame.load_varIntArray[5] = cGame.load_varIntArray[6] = cGame.game_currentSubState;

                int offset = 0;
                int counter = 0;
                // Byte 565 is passed as the point count for both line charts.
                if (cGame.game_currentSubState == 9 - 2) {
                    render_LineChart2(cGame.GetRecordDataByte(565), m_plotValuesPhysical, index);
                }
                if (cGame.game_currentSubState == 9 - 1) {
                    render_LineChart2(cGame.GetRecordDataByte(565), m_plotValuesAuthority, index);
                }

                // Only sub-states 0 to 5 take this path. Sub-state 6 draws all stats instead.
                if (cGame.game_currentSubState <= 9 - 4) {
                    for (i = cGame.load_varIntArray[5]; i <= cGame.load_varIntArray[6]; i++) {
                        // Shifting i left by one picks every other colour. Since i never exceeds
                        // 5, the highest index is 10, the last entry.
                        cGame.g.setColor(test_bar_color[i << 1]);
                        counter = 0;

                        if (cGame.record_buffData[535] >= 8) {

                            // With 8 or more entries the first point comes from row 1 (487 = 481 +
                            // 6), scaled by 122*300/320/100. For example, value 50 gives
                            // 52*36600/320/100 = 59, so y = 98.
                            cGame.load_varIntArray[1] = (160 - 3) - ((offset + cGame.record_buffData[487 + i] + 2) * 122*300 / 320 / 100);

                            counter = 1;

                        } else {
                            // With fewer entries the first point sits at the baseline:
                            // 2*36600/320/100 = 2, so y = 155.
                            cGame.load_varIntArray[1] = (160 - 3) - ((offset + 2) * 122*300 / 320 / 100);
                        }

                        cGame.g.fillArc(39, cGame.load_varIntArray[1], 6, 6, 0, 360);
                        cGame.load_varIntArray[2] = 39;
                        cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

                        int score_0to100 = 0;
                        int levelSize = 22;

                        // With 8 or more entries the loop starts one row later, and counter shifts
                        // x back so points still step by 24 px from x 39.
                        for (int j = 1 + counter; j <= cGame.record_buffData[535]; j++) {
                            score_0to100 = (cGame.record_buffData[481 + (j * 6 + i)]);
                            // Every 20 points span 22 px, and the remainder is scaled within the
                            // step. For example, score 50 gives 2*22 + 10*22/20 = 55, so y = 157 -
                            // 55 = 102.
                            cGame.load_varIntArray[1] = (160 - 3) - (offset + (((score_0to100 / 20) * levelSize)+((score_0to100 % 20)*levelSize / 20)));
                            cGame.load_varIntArray[0] = 39 + 24 * (j - counter);

                            // The +3 joins the centres of the 6x6 dots rather than their corners.
                            cGame.g.drawLine(cGame.load_varIntArray[0] + 3, cGame.load_varIntArray[1] + 3, cGame.load_varIntArray[2] + 3, cGame.load_varIntArray[3] + 3);

                            cGame.g.fillArc(cGame.load_varIntArray[0], cGame.load_varIntArray[1], 6, 6, 0, 360);
                            cGame.load_varIntArray[2] = cGame.load_varIntArray[0];
                            cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

                        }
                    }
                }

                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);


                if (m_drawIcons) {
                    // Icon frames 9 to 13 map to sub-states 0 to 4. No icon is drawn for 5 and
                    // above.
                    if (cGame.game_currentSubState < 5) {
                        cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + cGame.game_currentSubState, 199, 253,
                                0, 0, 0);
                    }

                }
                cGame.softkey_paint();

            }

        }//end if

        if (_e == 3) {
            cGame.render_firstColor = 0x00f5812b;
            cGame.render_secondColor = 0x0068a6cf;
        }//end if


    }

    public static void game_handleMessage_STATE_ABOUT(int _e) {
        if (_e == 0) {
            cGame.softkey_init(-2, -5);
            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 196);
            // The string must contain the 5-character "X.X.X" placeholder. If indexOf returns -1,
            // substring(0, -1) throws.
            int i = cGame.load_varStringArray[0].indexOf("X.X.X");
            about_currentTextScroll = 0;

            // replace the version placeholder with the MIDlet version
            cGame.load_varStringArray[0] = new StringBuffer()
                    .append(cGame.load_varStringArray[0].substring(0, i))
                    .append(versionStr)
                    .append(cGame.load_varStringArray[0].substring(i + 5, cGame.load_varStringArray[0].length()))
                    .toString();

            cGame.load_commonSpriteArray[0].InitPage(cGame.load_varStringArray[0], 240);
            // Cleared again when the state exits in phase 3.
            ASprite.s_isDrawPageInit = true;
        }
        if (_e == 1) {
            cGame.softkey_update();
            if (cGame.softkey_currentSelection == 1) {
                cGame.game_nextSubState = 0;
                cGame.undeckState();
            }
        }
        if (_e == 2) {


            cGame.drawDialogGradient(cGame.game_currentGameCategory, 0, 300);

            cGame.render_drawTopBar(0, false);

            int y = 8;

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 30), 120, y, 17);

            //textDraw:
            int textx = 120;         //Horizontal center

            int texty = 162;
            int textAreaWidth = 240;

            int textAreaHeight = 225;


            int value = cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.load_varStringArray[0], textx, texty, textAreaWidth, textAreaHeight, about_currentTextScroll, true);
            // While DrawPage returns a positive value the text scrolls one step per frame, four
            // more while keys in 0x40020 are down. Otherwise the scroll restarts from the top.
            if (value > 0) {
                about_currentTextScroll++;
                if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)
                        & 0x40020) != 0) {
                    about_currentTextScroll += 4;
                }
            } else {
                about_currentTextScroll = 0;
            }
            cGame.softkey_paint();
        }
        if (_e == 3) {
            ASprite.s_isDrawPageInit = false;
        }


    }

	static String m_strTime = "";
	static int m_myRecordTicks;
	static String m_strUserName;
	static int brainCapacity;
	static int myRecordStarFrame = 0;
	static boolean m_newHighScore;
	static int m_oldScore;
	static int m_subState;
	static boolean m_showAnswer;

	// ----------------------------------------------------------------------
	// msg: 0 = init, 1 = update, 2 = paint
	static public void game_handleMessage_STATE_OPTIONS(int msg) {
		if (msg == 0) {
			// Labels are stored at indices 4 and up, index 0 holds the back label, and user info
			// uses up to index 10, all within 16.
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];

			cGame.NewMascot_Reset();
			cGame.NewMascot_SetPosition(26, 418);
			cGame.NewMascot_SetTargetPosition(26, 265);
			cGame.NewMascot_AddAnimation(0, 1);
			cGame.NewMascot_AddAnimation(3, 1);
			cGame.NewMascot_AddAnimation(0, 0);
			cGame.NewMascot_Rewind();
			cGame.NewMascot_setVisible(true);

			cGame.game_nextSubState = 0;
			cGame.question_textScroll = 0;
		}

		if (msg == 1) {
			// The state is copied from the one requested last frame, so a change made below takes
			// effect on the next update. Paint draws only once the two match again.
			cGame.game_currentSubState = cGame.game_nextSubState;

			cGame.NewMascot_updatePosition();
			cGame.softkey_update();

			switch (cGame.game_currentSubState) {
			case 0:
				// main options menu setup
				cGame.NewMascot_setGradient(224, 283);

				cGame.menu_init(0, 5, 0, 0xff);

				cGame.load_varStringArray[4] = cGame
						.getString(cGame.load_stringBuffer, 36)
						+ cGame.getString(cGame.load_stringBuffer,
								cGame.m_bSoundsOn ? 37 : 38);

				cGame.load_varStringArray[5] = cGame
						.getString(cGame.load_stringBuffer, 35)
						+ cGame.getString(cGame.load_stringBuffer,
								cGame.m_bVibrationOn ? 37 : 38);

				cGame.load_varStringArray[6] = cGame.getString(
						cGame.load_stringBuffer, 39)
						+ cGame.getString(cGame.load_stringBuffer,
								(cGame.record_buffData[584] == 0 ? 37
										: 38));

				cGame.load_varStringArray[7] = cGame.getString(
						cGame.load_stringBuffer, 40);
				cGame.load_varStringArray[8] = cGame.getString(
						cGame.load_stringBuffer, 51);
				// back
				cGame.load_varStringArray[0] = cGame.getString(
						cGame.load_stringBuffer, 24);

				cGame.NewMascot_setText("",
						cGame.getString(cGame.load_stringBuffer, 197));

				cGame.question_textScroll = 0;
				cGame.softkey_init(-2, -3);

				// A pending request for user info skips the main menu. It is cleared so that it
				// fires only once.
				if (cGame.game_destinationState == 2) {
					// jump straight to the user info menu
					cGame.game_nextSubState = 2;
					cGame.game_destinationState = 0;
					break;
				}

				cGame.game_nextSubState = 1;
				break;

			case 1:
				// main options menu input
				if (cGame.softkey_currentSelection == 1) {
					// back
					cGame.game_nextSubState = 0;
					cGame.undeckState();
				}

				// The item is captured before menu_update, which may move the selection. Both the
				// dialog check and the item actions use this value.
				int oldItem = cGame.menu_currentItem;

				// Dialog 295 confirms the reset. Only a result of 2 while item 4 is selected wipes
				// and saves the record and then opens message 296. dialog_ok is cleared so the
				// result is handled once.
				if (dialog_ok > 0 && dialog_DisplayMessage == 295) {
					cGame.softkey_init(-2, -3);
					if (dialog_ok == 2 && oldItem == 4) {
						cGame.ResetRecord(true);
						cGame.SaveLoadRecord(true);
						dialog_DisplayMessage = 296;
						cGame.deckState(41);
					}

					dialog_ok = 0;
				}

				// Closing message 296 only restores the softkeys.
				if (dialog_ok != 0
						&& dialog_DisplayMessage == 296) {
					cGame.softkey_init(-2, -3);
					dialog_ok = 0;
				}

				if (cGame.menu_update()) {
					if (oldItem == 0) {
						cGame.m_bSoundsOn = !cGame.m_bSoundsOn;
						if (cGame.m_bSoundsOn) {
							cGame.PlaySound(3);
						} else {
							cGame.StopSounds();
						}
						cGame.load_varStringArray[4] = cGame.getString(
								cGame.load_stringBuffer, 36)
								+ cGame.getString(cGame.load_stringBuffer,
										cGame.m_bSoundsOn ? 37 : 38);
					} else if (oldItem == 1) {
						cGame.m_bVibrationOn = !cGame.m_bVibrationOn;
						if (cGame.m_bVibrationOn)
							cGame.vibrate();

						cGame.load_varStringArray[5] = cGame.getString(
								cGame.load_stringBuffer, 35)
								+ cGame.getString(cGame.load_stringBuffer,
										cGame.m_bVibrationOn ? 37 : 38);
					} else if (oldItem == 2) {
						// This flips the stored byte between 0 and 1. The label shows string 37
						// for 0 and string 38 otherwise.
						cGame.record_buffData[584] = (byte) (1 - cGame.record_buffData[584]);
						cGame.load_varStringArray[6] = cGame
								.getString(cGame.load_stringBuffer, 39)
								+ cGame.getString(
										cGame.load_stringBuffer,
										(cGame.record_buffData[584] == 0 ? 37
												: 38));

					} else if (oldItem == 3) {
						// user info
						cGame.PlaySound(3);
						cGame.game_nextSubState = 2;
					} else if (oldItem == 4) {
						// reset
						cGame.PlaySound(3);
						dialog_DisplayMessage = 295;
						cGame.deckState(41);
					}
				}

				// The mascot text is set only when it differs, so it is not reset every frame.
				switch (oldItem) {
				case 0:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 197))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 197));
					}
					break;
				case 1:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 52))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 52));
					}
					break;
				case 2:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 53))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 53));
					}
					break;

				case 3:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 54))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 54));
					}
					break;
				case 4:
					if (!cGame.NewMascot_getTextBody().equals(
							cGame.getString(cGame.load_stringBuffer, 56))) {
						cGame.NewMascot_setText("",
								cGame.getString(cGame.load_stringBuffer, 56));
					}
					break;
				}

				break;
			case 2:
				// user info menu setup
				cGame.menu_init(0, 3, 0, 255);
				cGame.load_varStringArray[4] = cGame.getString(
						cGame.load_stringBuffer, 333);
				cGame.load_varStringArray[5] = cGame.getString(
						cGame.load_stringBuffer, 338);
				cGame.load_varStringArray[6] = cGame.getString(
						cGame.load_stringBuffer, 339);

				cGame.load_varStringArray[7] = cGame.getString(
						cGame.load_stringBuffer, 335);
				cGame.load_varStringArray[8] = cGame
						.GetRecordPlayerName(7);
				cGame.load_varStringArray[9] = (cGame
						.GetRecordDataByte(13) == 0 ? cGame
						.getString(cGame.load_stringBuffer, 331) : cGame
						.getString(cGame.load_stringBuffer, 332));
				short year = cGame.GetRecordDataShort(14);
				byte day = cGame.GetRecordDataByte(16);
				byte month = cGame.GetRecordDataByte(17);
				// There is no zero padding: day 5 and month 3 give "5/3/" followed by the year.
				cGame.load_varStringArray[10] = day + "/" + month + "/" + year;
				cGame.load_varStringArray[0] = cGame.getString(
						cGame.load_stringBuffer, 40);
				cGame.NewMascot_setText("",
						cGame.getString(cGame.load_stringBuffer, 54));

				cGame.softkey_init(-2, -3);

				cGame.game_nextSubState = 3;
				break;
			case 3:
				// user info menu input
				if (cGame.softkey_currentSelection == 1) {
					// back
					cGame.game_nextSubState = 0;
				}

				if (cGame.menu_update()) {
					cGame.PlaySound(3);
					// Items 0, 1 and 2 give 0, 2 and 4.
					userInfo_nextState = cGame.menu_currentItem * 2;
					cGame.game_nextSubState = 4;
				}

				break;

			case 4:
				cGame.popOtherStates();
				cGame.pushState(44, false);
				cGame.pushState(6, false);
				cGame.popState();
				break;
			default:
				break;
			}
		}

		if (msg == 2 && cGame.game_currentSubState == cGame.game_nextSubState) {
			// Substate 4 replaces this state during update, so nothing is drawn.
			if (cGame.game_currentSubState == 4){
				return;
			}
			
			cGame.g.setClip(0, 0, 240, 300);

			// draw bar
			cGame.render_drawTopBar(0, false);
			int y = 8;

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate,
					238, y, Graphics.TOP | Graphics.RIGHT);

			// draw bg
			cGame.g.setClip(0, 25, 240, 275);
			drawMascotGradient(cGame.g, 0xbafbff, 0x30a1fd, 0,
					300, 10);

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);
			final int ITEM_HEIGHT = 30;
			y = 27;

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);

			// Row i shows label 4 + i. Rows start at y 27 and are 30 apart, so five rows end at y
			// 177.
			for (int i = 0; i < cGame.menu_itemCount; i++) {
				if (i == cGame.menu_currentItem) {
					cGame.render_drawSmallButton(154, y + 2 + 1,
							0, true);
				} else
					cGame.render_drawSmallButton(154, y + 2 + 1,
							5, false);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.load_varStringArray[4 + i], 63,
						y + 8 + 1, Graphics.TOP | Graphics.LEFT);
				y += ITEM_HEIGHT;
			}
			// draw mascot
			cGame.NewMascot_RenderWithText(cGame.g,
					cGame.game_currentGameCategory,
					65);

			cGame.softkey_paint();
		}
	}
	

	// Record screen: sets up its statistics, processes input each tick, and paints its pages.
	public static void game_handleMessage_STATE_MYRECORD(int msg) {
		if(msg == 0) {
			myRecordStarFrame = 0;
			m_currentPage = 0;
			m_strUserName = cGame.GetRecordPlayerName(7);
			// Reads field 5 of a 6-int entry starting at 481, with the entry index taken from
			// offset 535; for index 2 that is offset 498.
			brainCapacity = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];
			// Rank is (brainCapacity + 1) / 5 - 1 in integer math, so 4 gives 0, 9 gives 1, and
			// anything below 4 gives -1, which the rank page shows as string 621.
			m_currentRank = (brainCapacity + 1) / 5 - 1;
			cGame.date_Initialize();
			cGame.load_statistics();
			cGame.m_statsStrTotalQuestions = "" + cGame.m_statsTotalQuestions;
			// Total seconds to hh:mm:ss; 3725 gives "01:02:05". Hours are padded only below 10 and
			// are never capped.
			int hours = cGame.m_statsTotalTimePlayed / 3600;
			int minutes = cGame.m_statsTotalTimePlayed % 3600 / 60;
			int seconds = cGame.m_statsTotalTimePlayed % 3600 % 60;
			cGame.m_statsStrTimePlayed = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
			// Integer percentage, truncated: 7 correct of 9 gives "77%".
			cGame.m_statsStrSuccessRatio = (cGame.m_statsTotalQuestions == 0) ? "0%" : ((cGame.m_statsCorrectAnswers * 100) / cGame.m_statsTotalQuestions) + "%";
			// Average time per question in milliseconds, split into whole seconds and remainder;
			// both are 0 when no questions were answered, avoiding a division by zero.
			int qt0 = (cGame.m_statsTotalQuestions == 0) ? 0 : cGame.m_statsTotalQuestionsTime / cGame.m_statsTotalQuestions / 1000;
			// The millisecond remainder is zero-padded to three digits: 2005 ms prints as "2,005".
			int qt1 = (cGame.m_statsTotalQuestions == 0) ? 0 : cGame.m_statsTotalQuestionsTime / cGame.m_statsTotalQuestions % 1000;
			cGame.m_statsStrTimePerQuestion = ((cGame.m_statsTotalQuestions == 0) ? "0" : ("" + qt0 + (qt1 < 10 ? ",00" : qt1 < 100 ? ",0" : ",") + qt1)) + " " + cGame.getString(cGame.load_stringBuffer, 620);
			cGame.m_statsStrPreferredCategory = (cGame.m_statsPreferredCategoryCounter == 0) ? cGame.getString(cGame.load_stringBuffer, 621) : cGame.getString(cGame.load_stringBuffer, 58 + cGame.m_statsPreferredCategory);
			cGame.m_statsStrPreferredGame = (cGame.m_statsPreferredGameCounter == 0) ? cGame.getString(cGame.load_stringBuffer, 621) : cGame.getString(cGame.load_stringBuffer, 0 + cGame.m_statsPreferredGame);
			// Labels and values must share an index; page 0 shows indices 0..4 and page 1 shows
			// 5..7, so the index order sets the display order.
			m_strStatsFields = new String[8];
			m_strStatsFields[0] = cGame.getString(cGame.load_stringBuffer, 611);
			m_strStatsFields[2] = cGame.getString(cGame.load_stringBuffer, 612);
			m_strStatsFields[1] = cGame.getString(cGame.load_stringBuffer, 613);
			m_strStatsFields[5] = cGame.getString(cGame.load_stringBuffer, 614);
			m_strStatsFields[6] = cGame.getString(cGame.load_stringBuffer, 615);
			m_strStatsFields[7] = cGame.getString(cGame.load_stringBuffer, 616);
			m_strStatsFields[3] = cGame.getString(cGame.load_stringBuffer, 617);
			m_strStatsFields[4] = cGame.getString(cGame.load_stringBuffer, 618);
			m_strStatsValues = new String[8];
			m_strStatsValues[0] = cGame.m_statsStrLastDailyTest;
			m_strStatsValues[2] = cGame.m_statsStrGamesToUnlock;
			m_strStatsValues[1] = cGame.m_statsStrTimePlayed;
			m_strStatsValues[5] = cGame.m_statsStrTotalQuestions;
			m_strStatsValues[6] = cGame.m_statsStrSuccessRatio;
			m_strStatsValues[7] = cGame.m_statsStrTimePerQuestion;
			m_strStatsValues[3] = cGame.m_statsStrPreferredCategory;
			m_strStatsValues[4] = cGame.m_statsStrPreferredGame;
			cGame.load_varIntArray = new int[3];
			cGame.load_varStringArray = new String[16];
			cGame.softkey_init(-2, -3);
			cGame.menu_init(0, 4, 0, 255);
			 m_subState = 0;
		}
		if(msg == 1) {
			m_myRecordTicks++;
			cGame.date_Initialize();
			cGame.game_currentSubState = cGame.game_nextSubState;
			cGame.softkey_update();
			switch (m_subState) {
				case 0:
					cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 623);
					cGame.load_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 23);
					cGame.load_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 624);
					cGame.load_varStringArray[7] = cGame.getString(cGame.load_stringBuffer, 31);
					cGame.softkey_init(-2, -3);
					m_subState = 1;
					break;
				case 1:
					// Read before menu_update, so a selection acts on the item highlighted before
					// this tick's update; paint also highlights this item.
					curItem = cGame.menu_currentItem;
					if(cGame.menu_update()) {
						cGame.PlaySound(3);
						if (curItem == 1) {
							cGame.deckState(8);
						} else if (curItem == 3) {
							cGame.deckState(9);
						} else if (curItem == 2) {
							m_subState = 2;
							cGame.softkey_init(-2, -5);
						} else if (curItem == 0) {
							m_subState = 3;
							cGame.softkey_init(-2, -5);
						}
					} else if(cGame.softkey_currentSelection == 1) {
						cGame.game_nextSubState = 0;
						cGame.undeckState();
					}
					break;
				case 2:
					if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) != 0) {
						if((cGame.game_keyPressedSingle&0x8010) != 0) {
							cGame.PlaySound(1);
							m_currentPage--;
						} else if((cGame.game_keyPressedSingle&0x10040) != 0) {
							cGame.PlaySound(1);
							m_currentPage++;
						}
					}
					// Two stats pages; stepping past either end wraps to the other.
					if(m_currentPage > 1) {
						m_currentPage = 0;
					} else if(m_currentPage < 0) {
						m_currentPage = 1;
					}
					if(cGame.softkey_currentSelection == 1) {
						m_subState = 0;
					}
					break;
				case 3:
					// Only with cheats on; the rank can drop to -1 and rise to 19, keeping string
					// 470 + rank within 470..489.
					if(cGame.cheatOn && ((cGame.game_keyPressedSingle&0x8010) != 0 || (cGame.game_keyPressedSingle&0x10040) != 0)) {
						if((cGame.game_keyPressedSingle&0x8010) != 0) {
							if(m_currentRank >= 0) {
								m_currentRank--;
							}
						} else if((cGame.game_keyPressedSingle&0x10040) != 0) {
							if(m_currentRank < 19) {
								m_currentRank++;
							}
						}
						// Clearing every key field consumes the press.
						cGame.game_keyPressedHeld = 0;
						cGame.game_keyPressedSingle = 0;
						cGame.game_keyRepeatCount = 0;
						cGame.game_lastKeyPressed = 0;
						cGame.game_keyReleased = 0;
						cGame.game_keyPressed = 0;
					} else if(cGame.softkey_currentSelection == 1) {
						m_subState = 0;
					}
					break;
			}
		}
		if(msg == 2) {
			cGame.render_drawTopBar(0, false);
			cGame.g.setClip(0, 0, 240, 300);
			final int headery = 8;
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 238, headery, 24);
			cGame.g.setClip(0, 25, 240, 275);
			drawMascotGradient(cGame.g, 12254207, 3187197, 0, 300, 10);
			drawDialogBg(9151709, 27, 64, false);
			// Frame 0 from 07:00 to 19:59, frame 1 otherwise.
			cGame.load_commonSpriteArray[16].PaintFrame(cGame.g, (7 <= cGame.date_currentHour24 && cGame.date_currentHour24 < 20) ? 0 : 1, 7, 28, 0, 0, 0);
			// The colon shows for 9 ticks and hides for 9 in each 18-tick cycle; minutes are
			// zero-padded, hours are not.
			m_strTime = cGame.date_currentHour24 + ((m_myRecordTicks % 18 < 9) ? ":" : " ") + ((cGame.date_currentMinute < 10) ? "0" + cGame.date_currentMinute : "" + cGame.date_currentMinute);
			cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strTime, 48, 45, 6);
			switch (m_subState) {
				case 0:
					// Menu labels are filled on the first update tick, so nothing extra is drawn
					// yet.
					break;
				case 1:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 21), 235, 45, 10);
					int bgy = 130;
					int x1 = 0;
					int y1 = 0;
					// Four buttons at y 130, 166, 202 and 238.
					for (int k = 0; k < 4; k++) {
						if(k == curItem) {
							cGame.render_drawSmallButton(120, bgy, 0, true);
						} else {
							cGame.render_drawSmallButton(120, bgy, 5, false);
						}
						x1 = 0;
						y1 = 0;
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[4+k], 120 + x1, bgy + 5 + y1, 17);
						bgy += 36;
				 	}
					break;
				case 2:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 624), 235, 45, 10);
					int y12 = 0;
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, "" + (m_currentPage + 1) + " / " + 2, 120, 290, 3);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, 95, 290, -1, 0, 8);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 145, 290, 1, 0, 8);
					int y2 = 84;
					int x2 = 4;
					if(m_currentPage == 0) {
						for (int i = 0; i < 5; i++) {
							// Extra 20 px gap before the fourth entry on page 0.
							if(i == 3) {
								y2 += 20;
							}
							cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsFields[i], x2, y2, 20);
							y2 += 20;
							cGame.load_commonSpriteArray[0].SetCurrentPalette(8);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsValues[i], x2, y2, 20);
							y2 += ASprite._text_h + cGame.load_commonSpriteArray[0].GetLineSpacing() + 5;
						}
					} else if(m_currentPage == 1) {
						for (int i = 5; i < 8; i++) {
							cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsFields[i], x2, y2, 20);
							y2 += 20;
							cGame.load_commonSpriteArray[0].SetCurrentPalette(8);
							cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strStatsValues[i], x2, y2, 20);
							y2 += ASprite._text_h + cGame.load_commonSpriteArray[0].GetLineSpacing() + 5;
						}
					}
					break;
				case 3:
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 623), 235, 45, 10);
					cGame.load_commonSpriteArray[0].DrawString(cGame.g, m_strUserName, 120, 89, 17);
					String mystr = "";
					if(m_currentRank < 0) {
						mystr = cGame.getString(cGame.load_stringBuffer, 622) + "|" + cGame.getString(cGame.load_stringBuffer, 621);
					} else {
						mystr = cGame.getString(cGame.load_stringBuffer, 622) + "|" + cGame.getString(cGame.load_stringBuffer, m_currentRank + 470) ;
					}
					cGame.load_commonSpriteArray[0].DrawPage(cGame.g, mystr, 120, 211, 234, 300, 0, true);
					break;
			}
			cGame.softkey_paint();
		}
	}

	

/**
 * Every handler here is driven by event type: 0 sets up the state, 1 runs one logic tick, 2 draws,
 * 3 tears down. All data lives in static fields, so only one scoreboard can be active at a time.
 */
    /**
     * Draw screen with highscore information
     * @param _eventType
     */
    public static void game_handleMessage_STATE_SCOREBOARD_FREETRAINING(int _eventType)
    {
        // Draw init
        if (_eventType == 0)
        {
            cGame.load_varIntArray = new int[7];
            /**
             * 0 : sub state time
             * 1 : accuracy percentage
             * 2 : rotating score value
             * 3 : rotating score step
             * 4 : score label width
             * 5 : sound step
             * 6 : grade sound time
             */
            cGame.load_varIntArray[0] = 0;

            cGame.load_varIntArray[2] = 0;
            // The step grows by one every tick, so after n ticks the counter shows n(n+1)/2. A
            // score of 1000 is reached on tick 45, since 45*46/2 = 1035. The speed depends on
            // ticks, not on elapsed time.
            cGame.load_varIntArray[3] = 1;

            // Clamping before the comparison keeps a negative score from being stored. It also
            // means the rotating counter's target is never below its start value of 0.
            if(cGame.game_overallGameScore < 0){
                cGame.game_overallGameScore = 0;
            }
            cGame.load_varIntArray[1] = 0;

            // Guards the division when nothing was hit or missed. The result truncates, so 2 hits
            // and 1 miss show 66.
            if (cGame.game_overallGameHits + cGame.game_overallGameMisses > 0)
            {
                // percentage integer value from 0 to 100
                cGame.load_varIntArray[1] = (cGame.game_overallGameHits * 100) / (cGame.game_overallGameHits + cGame.game_overallGameMisses);
            }

            // The label width is measured once here. It is the same string 82 drawn at the score
            // label, and it sets the underline width.
            cGame.load_commonSpriteArray[7].UpdateStringSize(cGame.getString(cGame.load_stringBuffer, 82));
            cGame.load_varIntArray[4] = cGame.load_commonSpriteArray[7]._text_w;

            // start with the initial wait
            cGame.game_nextSubState = 0;

            cGame.load_varIntArray[5] = 0;
            cGame.load_varIntArray[6] = 0;

            // Each score is a 4-byte int at 301 + slot*4, where slot = category*9 + selection*3 +
            // difficulty, so selection and difficulty must stay within 0..2. Example: category 1,
            // selection 2, difficulty 0 gives slot 11 and offset 345.
            m_oldScore = cGame.GetRecordDataInt(301 + (cGame.game_currentGameCategory * (3 * 3) + cGame.game_currentGameSelection * 3
                    + cGame.game_currentGameDifficulty) * 4);

            // A score into an empty slot (old score 0) is not counted as a new high score, even
            // though it is still stored below.
            m_newHighScore = ((cGame.game_overallGameScore >= m_oldScore) && m_oldScore > 0);

            // Ties also rewrite the record and trigger a save.
            if (cGame.game_overallGameScore >= m_oldScore)
            {
                cGame.SetRecordDataInt(301 + (cGame.game_currentGameCategory * (3 * 3)
                        + cGame.game_currentGameSelection * 3 + cGame.game_currentGameDifficulty) * 4,
                        cGame.game_overallGameScore);
                // The grade is one byte per slot at 596 + slot, using the same slot index as the
                // score.
                cGame.SetRecordDataByte(596
                        + (cGame.game_currentGameCategory * (3 * 3)
                        + cGame.game_currentGameSelection * 3 + cGame.game_currentGameDifficulty),
                        cGame.game_overallGameGrade);

                cGame.SaveLoadRecord(true);
            }

            // mascot
            cGame.NewMascot_Reset();

            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(224, 283);

            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);

            cGame.NewMascot_AddAnimation(0, 0);

            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
        }

        // Draw logic
        if (_eventType == 1)
        {
            // Transitions only write game_nextSubState. They take effect at the start of the next
            // logic tick, so graphics always draw the substate that last ran.
            cGame.game_currentSubState = cGame.game_nextSubState;

            cGame.NewMascot_updatePosition();

            // Sub states
            switch (cGame.game_currentSubState)
            {
                // wait before starting the animation
                case 0:

                    cGame.load_varIntArray[0] += cGame.game_timeDiff;

                    if (cGame.load_varIntArray[0] > 2000)
                    {
                        // The timer is reset because substate 2 reuses slot 0 for its own wait.
                        cGame.load_varIntArray[0] = 0;
                        cGame.game_nextSubState = 1;
                    }
                    break;

                // numbers rotating
                case 1:

                    // rotate numbers
                    cGame.load_varIntArray[2] += cGame.load_varIntArray[3];
                    ++cGame.load_varIntArray[3];

                    if (cGame.load_varIntArray[2] >= cGame.game_overallGameScore)
                    {
                        cGame.load_varIntArray[2] = cGame.game_overallGameScore;
                        cGame.game_nextSubState = 2;
                        cGame.PlaySound(1);
                        break;
                    }

                    // press key to skip
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.load_varIntArray[2] = cGame.game_overallGameScore;
                        cGame.game_nextSubState = 2;
                        cGame.PlaySound(1);
                        break;
                    }
                    break;

                case 2:
                    // sound management
                    switch (cGame.load_varIntArray[5])
                    {
                        case 0:
                            cGame.PlaySound(1);

                            cGame.load_varIntArray[5] = 1;
                            break;

                        case 1:
                            cGame.load_varIntArray[6] += cGame.game_timeDiff;

                            if (cGame.load_varIntArray[6] >= 1000 && cGame.load_varIntArray[5] == 1)
                            {
                                cGame.load_varIntArray[5] = 2;

                                // Grades 0-1 play sound 4, grades 2-3 play sound 3, and grades 4-5
                                // play sound 2. Any other grade plays nothing.
                                switch (cGame.game_overallGameGrade)
                                {
                                    case 0:
                                    case 1:
                                        cGame.PlaySound(4);
                                        break;
                                    case 2:
                                    case 3:
                                        cGame.PlaySound(3);
                                        break;
                                    case 4:
                                    case 5:
                                        cGame.PlaySound(2);

                                        break;
                                }
                            }
                            break;

                        case 2:
                            break;

                        default:
                            break;
                    }

                    cGame.load_varIntArray[0] += cGame.game_timeDiff;

                    if (cGame.load_varIntArray[0] > 2000)
                    {
                        cGame.load_varIntArray[0] = 0;
                        // Slot 0 goes back to 0 here because substate 3 treats 0 as "mascot not
                        // set up yet".
                        cGame.game_nextSubState = 3;
                    }
                    break;

                case 3:
                    if (cGame.load_varIntArray[0] == 0)
                    {
                        cGame.NewMascot_Reset();

                        // Grades 0-2 with a new high score get the fixed string 626. Otherwise one
                        // of three strings per grade is picked. The mask keeps the random value
                        // non-negative before %3. Example: grade 2 picks 143, 144 or 145.
                        if(m_newHighScore && (cGame.game_overallGameGrade == 0 || cGame.game_overallGameGrade == 1 || cGame.game_overallGameGrade == 2)){
                            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 626));
                        }
                        else{
                            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 137 + (cGame.game_overallGameGrade * 3) + (cGame.game_random.nextInt() & 255) % 3));
                        }

                        // This is already the target position from init, so the mascot appears
                        // without sliding.
                        cGame.NewMascot_SetPosition(30, 265);

                        if (cGame.game_overallGameGrade == 0)
                        {
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(6, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                        }
                        else if (cGame.game_overallGameGrade == 1 || cGame.game_overallGameGrade == 2)
                        {
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                        }
                        else if (cGame.game_overallGameGrade == 3 || cGame.game_overallGameGrade == 4)
                        {
                            cGame.NewMascot_AddAnimation(5, 1);
                            cGame.NewMascot_AddAnimation(2, 0);
                        }
                        else
                        {
                            cGame.NewMascot_AddAnimation(4, 1);
                            cGame.NewMascot_AddAnimation(1, 0);
                        }

                        cGame.NewMascot_Rewind();
                        cGame.NewMascot_setVisible(true);
                        // Makes slot 0 non-zero so the mascot is not reset again while still in
                        // substate 3.
                        ++cGame.load_varIntArray[0];
                    }

                    // wait for press any key
                    cGame.game_nextSubState = 4;
                    break;

                case 4:
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        // An unlock takes priority and shows the unlock screen in substate 6. In
                        // every other case the state is popped.
                        if (cGame.UpdateUnlockGame())
                        {
                            cGame.game_nextSubState = 6;
                            break;
                        }
                        else if(cGame.record_buffData[584] == 1)
                        {
                            cGame.popState();
                            break;
                        }
                        else if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                        {
                            cGame.popState();
                        }
                    }
                    break;
                case 5:
                    if (cGame.UpdateQuestion())
                    {
                        cGame.popState();
                    }
                    break;

                case 6:
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.popState();
                    }
                    break;

                // Sets up the quiz screen and the mascot's slide-in, then hands over to substate
                // 5, which pops the state once UpdateQuestion reports true.
                case 7:
                    cGame.question_textScroll = 0;
                    cGame.game_nextSubState = 5;

                    cGame.game_quizScreen = 2;

                    // mascot
                    cGame.NewMascot_Reset();
                    cGame.NewMascot_setGradient(3, 161);
                    cGame.NewMascot_SetPosition(0, 265);
                    cGame.NewMascot_SetTargetPosition(70, 265);
                    cGame.NewMascot_AddAnimation(7, 1);
                    cGame.NewMascot_AddAnimation(8, 1);
                    cGame.NewMascot_AddAnimation(0, 0);
                    cGame.NewMascot_Rewind();
                    break;
            }
        }

            // Graphics
            if (_eventType == 2)
            {
                // Substates 0-4 share the score panel, 5 and 7 show the question, and 6 shows the
                // unlock screen.
                if (cGame.game_currentSubState <= 4)
                {
                    cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 33));

                    int stateOffsetx = 0;
                    int stateOffsety = 49;
                    int stateWidth = 240;
                    int stateHeight = 63;
                    cGame.g.setColor(cGame.render_secondColor);

                    cGame.g.fillRect(stateOffsetx, stateOffsety, stateWidth, stateHeight);
                    cGame.g.setColor(0xffffff);
                    cGame.g.fillRect(stateOffsetx, stateOffsety + 1, stateWidth, 1);
                    cGame.g.fillRect(stateOffsetx, stateOffsety + stateHeight - 2, stateWidth, 1);
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 79), stateOffsetx + 40, stateOffsety + 9
                            + 0, 0);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 80), stateOffsetx + 40, stateOffsety + 9 + 18
                            + 0, 0);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 81), stateOffsetx + 40, stateOffsety + 9 + 36
                            + 0, 0);

                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.game_overallGameHits, stateOffsetx + stateWidth - 60, stateOffsety + 9 + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.game_overallGameMisses, stateOffsetx + stateWidth - 60, stateOffsety + 9 + 18
                            + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[1], stateOffsetx + stateWidth - 60, stateOffsety + 9 + 36
                            + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, "%", stateOffsetx + stateWidth - 60 + 1, stateOffsety + 9 + 36
                            + 0, 0);

                    // 49 + 63 + 34 = 146. This is the baseline for the score label and the grade
                    // sprite.
                    int pos = stateOffsety + (stateHeight + 34);

                    if (cGame.game_currentSubState >= 1)
                    {
                        cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 82), 60, pos, 17);
                        cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[2], 60, pos + 9 + 4 + 0, 17);
                        cGame.g.setColor(cGame.render_firstColor);
                        int xOffset = 60;

                        // The underline is centred on x 60, so it starts at 60 - width/2 at y 157.
                        cGame.g.fillRect(xOffset - (cGame.load_varIntArray[4] >> 1) + 0, (pos + 9 + 2), (cGame.load_varIntArray[4]), 1);
                    }

                    if (cGame.game_currentSubState >= 2)
                    {
                        // Grade 0 uses frame 1 of sprite 1 on its own. Other grades draw frame 0
                        // plus frame grade-1 from sprite 0, so the grade must be at least 1 there.
                        if (cGame.game_overallGameGrade == 0)
                        {
                            cGame.load_spriteArray[1].SetCurrentPalette(1);
                            cGame.load_spriteArray[1].PaintFrame(cGame.g, 1, 180, pos
                                    + 9 + 2, 0, 0, 0);
                        }
                        else
                        {
                            cGame.load_spriteArray[1].SetCurrentPalette(0);
                            cGame.load_spriteArray[1].PaintFrame(cGame.g, 0, 180, pos
                                    + 9 + 2, 0, 0, 0);
                            cGame.load_spriteArray[0].PaintFrame(cGame.g, cGame.game_overallGameGrade - 1, 180, pos + 9 + 2, 0, 0, 0);
                        }
                    }
                }
                else if (cGame.game_currentSubState == 5 || cGame.game_currentSubState == 7)
                {
                    cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
                    cGame.RenderQuestion(true);
                }
                else if (cGame.game_currentSubState == 6)
                {
                    cGame.render_drawBackground(cGame.g, "");
                    cGame.RenderUnlock();
                }

                // The mascot is hidden only while the question runs.
                if (cGame.game_currentSubState != 5)
                {
                    cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
                }

                // The key prompt appears once the grade animation has started.
                if (cGame.game_currentSubState != 5 && cGame.game_currentSubState >= 3)
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 290, 0x11);
                }
            }

            // State end
            if (_eventType == 3)
            {
                // reset game config
                cGame.game_currentGameMode = -1;
                // The -1 values mark "no selection". Any record slot computed from them before a
                // new selection would be invalid.
                cGame.game_currentGameCategory = -1;
                cGame.game_currentGameSelection = -1;
                cGame.game_currentGameDifficulty = -1;

                cGame.NewMascot_setVisible(false);
            }
        }

        static int starFrame = 0;

        /**
            * highscores
         */
        static boolean isFirstTime;
        static int m_minScoredCategory;
        static int m_maxScoredCategory;
        static int m_minScoredCategoryScore;
        static int m_maxScoredCategoryScore;
        static boolean m_isInBrainTestState;
        static boolean m_brainUsageSoundPlayed;

        static int newRank;
        static int oldRank;

        static int m_showMascotStep;

        static int m_showHeadsStep;

        /**
         * Besides drawing, this advances m_showHeadsStep, so calling it once per frame is what
         * moves the heads.
         */
        static void drawHeads(boolean left, boolean right)
        {
            // The heads stay in place until the step passes 18. After that they shift left one
            // pixel per step.
            int brainShift = m_showHeadsStep - 18;
            if (brainShift < 0)
            {
                brainShift = 0;
            }


            if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13] && m_showHeadsStep < 240)
            {
                // Growth is integer and roughly 22% per call plus 1. Examples: 0 becomes 1, 5
                // becomes 7, and 10 becomes 13. The last step can pass 240, after which growth
                // stops.
                m_showHeadsStep += (m_showHeadsStep * 20) / 100 * 20 / 18 + 1;
            }

            int y = 70 + 3;

            if(left)
            {
                cGame.brain_paint(60 - brainShift, y, cGame.load_varIntArray[14], false);

            }

            if (right)
            {
                int pos = 180 - brainShift;

                // The right head stops at x 120. Sound 7 plays only once, until
                // m_brainUsageSoundPlayed is cleared.
                if (pos < 120)
                {
                    pos = 120;
                    if (!m_brainUsageSoundPlayed)
                    {
                        m_brainUsageSoundPlayed = true;
                        cGame.PlaySound(7);
                    }
                }

                  if (cGame.load_varIntArray[14] >= cGame.load_varIntArray[13])
                  {
                      cGame.brain_paint(pos, y, cGame.load_varIntArray[14] + cGame.load_varIntArray[15], false);
                  }
                  else
                  {
                    int textY = 68;

                    int value = cGame.load_varIntArray[14] + cGame.load_varIntArray[15];

                    if (value > 100)
                    {
                        value = 100;
                    }

                    cGame.load_commonSpriteArray[2].PaintFrame(cGame.g, 0, pos, y, 0, 0, 0);
                    // The gauge frame is 3 + value/10. For example, 47 uses frame 7, and the cap
                    // of 100 uses frame 13.
                    cGame.load_commonSpriteArray[2].PaintFrame(cGame.g, ( 3 + (value) / 10), pos, y, 0, 0, 0);

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_spriteArray[1].DrawString(cGame.g, "" + (value > 0 ? value : 0) + "%", pos, textY, 0x11);
                  }
            }

            // During substate 4, before the heads move, this overlay is drawn only on every third
            // value of slot 10, which makes it flash.
            if (cGame.game_currentSubState == 4 && (cGame.load_varIntArray[10] % 3) == 0 && m_showHeadsStep == 0)
            {
                cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
                cGame.load_commonSpriteArray[10].PaintFrame(cGame.g, 2, 120, y, 0, 0, 0);
            }
        }

        static boolean newRankAchieved()
        {
            // Rank = (value+1)/5 - 1, so values 4-8 are rank 0 and 9-13 are rank 1. Values below 4
            // give -1 or less. The method returns true only when slot 13 reaches a real rank above
            // slot 14's. Example: 8 versus 12 gives rank 0 < 1, so it returns true.
            int actual_rank = (cGame.load_varIntArray[14] + 1) / 5 - 1;
            int hyp_rank = (cGame.load_varIntArray[13] + 1) / 5 - 1;
            return (actual_rank < hyp_rank && hyp_rank > -1);
        }

/**
 * Static handler for the scoreboard brain test screen; the game passes 0 to init, 1 to update, 2
 * to paint and 3 to unload, and all state lives in static fields.
 */
    // bar colour and label colour for each category, in pairs

    // flag for new rank achieved

    /**
     * Selected entry of the two-button menu in substate 10; it is static, so it persists between
     * visits and is clamped to 0 or 1 before painting.
     */
    /**
     * Added to the computed rank by the cheat keys in substate 5; it is reset to 0 on every init.
     */

    //SCOREBOARD BRAINTEST STATE
    /**
     * newRank and oldRank are computed in paint, and update reads newRank from the most recent
     * paint.
     */
    /**
     * Each key press in substate 5 advances this step: 1 shows the rank text, 2 moves and draws
     * the mascot, and 3 leaves for the bar chart.
     */

    /**
     * Substate flow: 4 (average count-up), then 5 (new rank, only when a rank was gained or cheats
     * are on), then 0 (bars grow), then 1, then 2 (unlock, only if one happened), then 7 and 9
     * (mascot messages), then 8 (question), then 10 (menu).
     */
    public static void game_handleMessage_STATE_SCOREBOARD_BRAINTEST(int message)
    {
        // init
        if (message == 0)
        {
            rankOffset = 0;
            starFrame = 0;
            isFirstTime = true;
            m_brainUsageSoundPlayed = false;

            m_isInBrainTestState = true;

            if (cGame.load_bgSpriteArray == null)
            {
                cGame.load_bgSpriteArray = new ASprite[1];
            }

            cGame.s_background_color_top = 0xBAFBFF;
            cGame.s_background_color_bottom = 0x30A1FD;

            m_showAnswer = true;
            cGame.question_textScroll = 0;
            // This is overwritten below by 4, or by 10 when returning from the brain chart.
            cGame.game_nextSubState = 5;
            cGame.game_quizScreen = 2;

            cGame.NewMascot_Reset();
            cGame.NewMascot_setGradient(0x03, 0xa1);
            cGame.NewMascot_SetPosition(0, 53 * 5);
            cGame.NewMascot_SetTargetPosition(14 * 5, 53 * 5);
            cGame.NewMascot_AddAnimation(7, 1);
            cGame.NewMascot_AddAnimation(8, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();

            // Every record write in init is guarded by this flag, so returning from the brain
            // chart reruns init without storing the same test a second time.
            if (!m_backFromBrainChart)
            {
                //total completions
                cGame.SetRecordDataByte(641, cGame.date_currentDay);
                // Whole days since the epoch: milliseconds become hours, are cast to int, then
                // divided by 24. For example, 1,000,000,000,000 ms gives 277,777 hours, which is
                // 11,574 days.
                cGame.SetRecordDataInt(774, (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
                cGame.SaveLoadRecord(true);
            }

            // [0] bar gauge, [1] gauge step, [4] max score, [9] score per pixel, [10] tick counter,
            // [13] new average, [14] old average, [15] average count-up, [16] shown total,
            // [17] current total, [18] sum of stored scores
            cGame.load_varIntArray = new int[41];
            cGame.load_varStringArray = new String[5];
            cGame.load_varIntArray[0] = 0;
            cGame.load_varIntArray[1] = 1;
            cGame.game_nextSubState = 4;
            cGame.timer_timeElapsed = 0;
            cGame.load_varIntArray[10] = 0;
            cGame.load_varIntArray[2] = 0;
            cGame.load_varIntArray[3] = 0;
            cGame.load_varIntArray[4] = 0;

            for (int i = 0; i < 5; i++)
            {
                if (cGame.load_varIntArray[4] < cGame.game_currentScoreTest[i])
                {
                    cGame.load_varIntArray[4] = cGame.game_currentScoreTest[i];
                }
            }

            // Scale rule: the bar gauge top is at least 1500, at 12 points per pixel (125 px). A
            // higher maximum uses max/120 per pixel, so the tallest bar stays 120 px; for example,
            // 2400 gives 20. The [4] value is also the divisor in substate 0, and it is never
            // below 1500.
            if (cGame.load_varIntArray[4] > 1500)
            {
                cGame.load_varIntArray[9] = cGame.load_varIntArray[4] / 120;
            }
            else
            {
                cGame.load_varIntArray[4] = 1500;
                cGame.load_varIntArray[9] = 12;
            }

            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 64);
            cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 65);
            cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 66);
            cGame.load_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 67);
            cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 68);

            if (!m_backFromBrainChart)
            {
                // keep at most 8 completed test records, dropping the oldest
                if (cGame.record_buffData[535] < 8)
                {
                    cGame.record_buffData[535]++;
                }
                else
                {
                    // Shifts slots 2 to 8 (42 bytes starting at 493) down onto slot 1 at 487, so
                    // slot 8 is free for the new record.
                    System.arraycopy(cGame.record_buffData, 493, cGame.record_buffData, 487, 42);
                }

                // Copies the latest scores into the newest slot. Its average byte is zeroed here
                // and written only after the comparisons below, so p1 to p3 read older tests only.
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 0] = cGame.record_buffData[481];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 1] = cGame.record_buffData[482];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 2] = cGame.record_buffData[483];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 3] = cGame.record_buffData[484];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 4] = cGame.record_buffData[485];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] = 0;
                cGame.SaveLoadRecord(true);
            }

            cGame.load_varIntArray[17] = 0;
            cGame.load_varIntArray[18] = 0;

            for (int i = 0; i < 5; i++)
            {
                cGame.load_varIntArray[18] += cGame.record_buffData[481 + i];
                cGame.load_varIntArray[17] += cGame.game_currentScoreTest[i];
            }

            // This must be read before the save below overwrites record 642 with this test's
            // total.
            int previousHighscore = cGame.GetRecordDataInt(642);
            int currentTotal = cGame.load_varIntArray[17];
            int spare = 0;
            int p1 = 0;
            int p2 = 0;
            int p3 = 0;
            cGame.highscore = cGame.load_varIntArray[17];
            // Integer average of the five stored scores; for example, a sum of 312 gives 62.
            int newAverage = cGame.load_varIntArray[18] / 5;

            // p1, p2 and p3 are the averages of the one, two and three previous tests. Each stays
            // 0 when that many earlier tests are not recorded.
            if (cGame.record_buffData[535] > 1)
            {
                p1 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 1) * 6 + 5];
            }
            if (cGame.record_buffData[535] > 2)
            {
                p2 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 2) * 6 + 5];
            }
            if (cGame.record_buffData[535] > 3)
            {
                p3 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 3) * 6 + 5];
            }

            cGame.NewMascot_ResetMsg();
            if (currentTotal == previousHighscore)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 668));
            }
            else if (currentTotal > previousHighscore)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 669));
            }
            else if (newAverage > p1)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 670));
            }
            // This chain is independent of the one above, so a record message and a decline
            // message can both be queued. Three, two or one successive drops in the average each
            // pick a different string.
            if (newAverage < p1 && p1 < p2 && p2 < p3)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 671));
            }
            else if (newAverage < p1 && p1 < p2)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 672));
            }
            else if (newAverage < p1)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 673));
            }

            // Sentinel values: any score replaces MAX_VALUE, so the weakest category is always
            // set. The strongest keeps 6 only if all scores are 0 or less, and it is then below
            // the 800 threshold and never used as a string index.
            m_minScoredCategory = 6;
            m_maxScoredCategory = 6;
            m_minScoredCategoryScore = Integer.MAX_VALUE;
            m_maxScoredCategoryScore = 0;

            for (int i = 0; i < 5; i++)
            {
                // Strict comparisons keep the first category on ties.
                if (cGame.game_currentScoreTest[i] < m_minScoredCategoryScore)
                {
                    m_minScoredCategory = i;
                    m_minScoredCategoryScore = cGame.game_currentScoreTest[i];
                }
                if (cGame.game_currentScoreTest[i] > m_maxScoredCategoryScore)
                {
                    m_maxScoredCategory = i;
                    m_maxScoredCategoryScore = cGame.game_currentScoreTest[i];
                }
            }

            String str = "";

            if (m_maxScoredCategoryScore > 800)
            {
                str = cGame.getString(
                    cGame.load_stringBuffer,
                    674 + m_maxScoredCategory
                );
            }
            // The '|' joins the two remarks. When only the weak remark applies, the message starts
            // with '|'. When neither applies, an empty message is still queued.
            if (m_minScoredCategoryScore < 600)
            {
                str = str + "|" + cGame.getString(
                        cGame.load_stringBuffer,
                        679 + m_minScoredCategory
                    );
            }

            cGame.NewMascot_AddMsg(str);

            if (!m_backFromBrainChart)
            {
                cGame.SetRecordDataInt(642, cGame.load_varIntArray[17]);
                cGame.load_varIntArray[16] = 0;
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] = (byte) (cGame.load_varIntArray[18] / 5);
                cGame.load_varIntArray[10] = 0;
                cGame.SaveLoadRecord(true);
            }

            // [13] is the new average and [14] the previous slot's average, or 0 for the first
            // recorded test. Substate 4 counts from [14] to [13].
            cGame.load_varIntArray[14] = cGame.load_varIntArray[13] = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];

            if (cGame.record_buffData[535] > 1)
            {
                cGame.load_varIntArray[14] = cGame.record_buffData[481 + (cGame.record_buffData[535] - 1) * 6 + 5];
            }
            else
            {
                cGame.load_varIntArray[14] = 0;
            }

            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);

            m_showMascotStep = 0;
            m_showHeadsStep = 0;

            // returning from the brain chart goes straight to the menu
            if (m_backFromBrainChart)
            {
                cGame.game_nextSubState = 10;
                m_backFromBrainChart = false;
                cGame.softkey_init(-5, -3);
            }
        }

        // update
        if (message == 1)
        {
            // Changes requested through game_nextSubState take effect at the start of the next
            // update.
            cGame.game_currentSubState = cGame.game_nextSubState;

            if (cGame.game_currentSubState == 5)
            {
                cGame.NewMascot_SetTargetPosition(30, 286);
            }
            switch (cGame.game_currentSubState)
            {
                case 0:
                {
                    if (cGame.load_varIntArray[0] == 0)
                    {
                        cGame.PlaySound(8);
                    }
                    // The gauge step grows by one each tick, so the bars accelerate; after n ticks
                    // the gauge is n(n+1)/2.
                    cGame.load_varIntArray[0] += cGame.load_varIntArray[1];
                    cGame.load_varIntArray[1]++;
                    // The shown total rises in proportion to the step; for example, a total of
                    // 3000 with [4] at 1500 and step 2 adds 4.
                    cGame.load_varIntArray[16] += cGame.load_varIntArray[17] * cGame.load_varIntArray[1] / cGame.load_varIntArray[4];
                    // bars finish growing when full or when a key skips the animation
                    if (cGame.load_varIntArray[16] >= cGame.load_varIntArray[17] || cGame.load_varIntArray[0] >= cGame.load_varIntArray[4]
                            || ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0))
                    {
                        // Snaps both values to their end, so a skip shows the same final state as
                        // a full animation.
                        cGame.load_varIntArray[16] = cGame.load_varIntArray[17];
                        cGame.load_varIntArray[0] = cGame.load_varIntArray[4];
                        cGame.game_nextSubState = 1;
                        cGame.PlaySound(6);
                        // Clearing every key field keeps the same press from also triggering the
                        // next substate.
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 1:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.question_textScroll = 0;

                        if (cGame.UpdateUnlockGame())
                        {
                            cGame.game_nextSubState = 2;
                        }
                        else
                        {
                            cGame.game_nextSubState = 7;
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 2:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.game_nextSubState = 7;
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 3:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.game_nextSubState = 7;
                        cGame.timer_timeElapsed = 0;
                        cGame.load_varIntArray[10] = 0;
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                        break;
                    }
                    cGame.load_varIntArray[10]++;
                    break;
                }

                case 4:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0
                            && cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                    {
                        if (!newRankAchieved() && !cGame.cheatOn)
                        {
                            cGame.game_nextSubState = 0;
                        }
                        else
                        {
                            cGame.game_nextSubState = 5;
                        }

                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, cGame.getLevelArgument(cGame.load_varIntArray[14], cGame.load_varIntArray[13])));
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    else if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13] && cGame.load_varIntArray[10] == 50)
                    {
                        cGame.load_varIntArray[15] = cGame.load_varIntArray[13] - cGame.load_varIntArray[14];
                        cGame.load_varIntArray[10] = -1;
                    }
                    else if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] != cGame.load_varIntArray[13])
                    {
                        // count the average up from the old value over 3 seconds
                        cGame.load_varIntArray[15] = (cGame.load_varIntArray[13] - cGame.load_varIntArray[14]) * cGame.timer_timeElapsed / 3000;
                        cGame.timer_timeElapsed = (int) (cGame.timer_timeElapsed + cGame.game_timeDiff);
                        if (cGame.timer_timeElapsed > 3000)
                        {
                            cGame.timer_timeElapsed = 3000;
                        }
                        if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                        {
                            cGame.load_varIntArray[10] = 0;
                        }
                    }
                    cGame.load_varIntArray[10]++;
                    break;
                }

                case 5:
                {
                    if (m_showMascotStep >= 2)
                    {
                        cGame.NewMascot_updatePosition();
                    }

                    // cheat: up/down change the shown rank
                    if (cGame.cheatOn)
                    {
                        // The bounds use newRank from the last paint, which already includes
                        // rankOffset. The break skips the key handling below for that press.
                        if ((cGame.game_keyPressedSingle & 0x8010) != 0 || (cGame.game_keyPressedSingle & 0x10040) != 0)
                        {
                            if ((cGame.game_keyPressedSingle & 0x8010) != 0)
                            {
                                if (newRank > 0)
                                {
                                    rankOffset--;
                                }
                            }
                            else
                            {
                                if (newRank < 19)
                                {
                                    rankOffset++;
                                }
                            }

                            cGame.game_keyPressedHeld = 0;
                            cGame.game_keyPressedSingle = 0;
                            cGame.game_keyRepeatCount = 0;
                            cGame.game_lastKeyPressed = 0;
                            cGame.game_keyReleased = 0;
                            cGame.game_keyPressed = 0;

                            break;
                        }
                    }

                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        m_showMascotStep++;
                        if (m_showMascotStep == 3)
                        {
                            cGame.game_nextSubState = 0;
                            cGame.PlaySound(8);
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 7://showing answer msg
                {
                    cGame.NewMascot_setGradient(3, 0xa1);
                    cGame.NewMascot_NextMsg();
                    cGame.game_nextSubState = 9;
                    break;
                }

                case 8:
                {
                    if (m_showAnswer)
                    {
                        if (cGame.UpdateQuestion())
                        {
                            cGame.question_textScroll = 0;

                            cGame.NewMascot_Reset();
                            cGame.NewMascot_setGradient(224, 283);
                            cGame.NewMascot_SetPosition(30, 418);
                            cGame.NewMascot_SetTargetPosition(30, 265);

                            cGame.NewMascot_AddAnimation(0, 1);
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                            cGame.NewMascot_Rewind();
                            cGame.NewMascot_setVisible(true);

                            cGame.game_nextSubState = 10;
                            cGame.softkey_init(-5, -3);

                            m_showAnswer = false;

                            cGame.NewMascot_Reset();
                            cGame.NewMascot_setText("", "");
                            cGame.NewMascot_setGradient(224, 283);
                            cGame.NewMascot_SetPosition(30, 418);
                            cGame.NewMascot_SetTargetPosition(30, 265);
                            cGame.NewMascot_AddAnimation(0, 0);
                            cGame.NewMascot_Rewind();
                            cGame.NewMascot_setVisible(true);
                        }
                    }
                    break;
                }

                case 9:
                {
                    cGame.NewMascot_updatePosition();

                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        // NewMascot_NextMsg runs first on every accepted press, even once
                        // m_showAnswer is false.
                        if (cGame.NewMascot_NextMsg() && m_showAnswer)
                        {
                            cGame.game_nextSubState = 8;
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 10:
                {
                    cGame.NewMascot_updatePosition();

                    cGame.softkey_init(-5, -3);

                    // Up is honoured only from item 1 and down only from item 0, so the selection
                    // cannot leave 0 or 1.
                    if (((cGame.game_keyPressedSingle & 0x4004) != 0) && curItem == 1)
                    {
                        --curItem;
                        cGame.PlaySound(1);
                    }
                    if (((cGame.game_keyPressedSingle & 0x20100) != 0) && curItem == 0)
                    {
                        ++curItem;
                        cGame.PlaySound(1);
                    }
                    if ((cGame.game_keyPressedSingle & 0x40020) != 0 || (cGame.softkey_update() && cGame.softkey_currentSelection == 2))
                    {
                        if (curItem == 0)
                        {
                            cGame.pushState(8, false);
                            cGame.pushState(14, false);
                        }
                        else
                        {
                            cGame.pushState(6, true);
                        }
                        cGame.popState();
                        cGame.PlaySound(3);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // paint
        if (message == 2)
        {
            String strTemp = cGame.game_currentSubState < 4 ? cGame.getString(cGame.load_stringBuffer, 84) : cGame.getString(cGame.load_stringBuffer, 86);

            if (cGame.game_currentSubState == 5)
            {
                strTemp = cGame.getString(cGame.load_stringBuffer, 491);
                if (m_showMascotStep == 0)
                {
                    // At step 0 the title blinks: it is blank for 10 of every 20 ticks.
                    if (cGame.globalTick % 20 < 10)
                    {
                        strTemp = "";
                    }
                }
            }

            cGame.render_drawBackground(cGame.g, strTemp);

            int tempAverage = (cGame.load_varIntArray[13] - 1) / 20;

            if (tempAverage < 0)
            {
                tempAverage = 0;
            }
            else if (tempAverage > 4)
            {
                tempAverage = 4;
            }

            if (cGame.game_currentSubState == 5)
            {
                if (isFirstTime)
                {
                    isFirstTime = false;
                }
            }

            // Each rank spans five average points. For example, an average of 24 gives 25/5-1 = 4,
            // and an average of 3 gives -1.
            oldRank = (cGame.load_varIntArray[14] + 1) / 5 - 1;
            newRank = (cGame.load_varIntArray[13] + 1) / 5 - 1 + rankOffset;

            // Any rank outside 0 to 19, including one pushed out by rankOffset, is shown as rank
            // 0.
            if (newRank < 0 || newRank > 19)
            {
                newRank = 0;
            }

            // With cheats on, the rank screen is always treated as a new rank.
            new_rank_achieved = (oldRank < newRank && newRank > -1 ? true : false) || cGame.cheatOn;
            if (cGame.game_currentSubState == 5 && new_rank_achieved)
            {
                drawHeads(true, true);

                if (m_showMascotStep > 0)
                {
                    int iRankText = 470 + newRank;

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, iRankText), 120, 206, 229, 5 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()), 0, true, 1);
                }
                if (m_showMascotStep >= 2)
                {
                    cGame.NewMascot_setVisible(true);
                    cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
                }

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
            }

            if (cGame.game_currentSubState <= 1)
            {
                int graphX = 20;
                int graphY = 199 + 50;
                int graphH = 209;
                int barAdvanceX = 43;
                // The axis value scales with the score per pixel: 125 at the default of 12, and 75
                // at 20 per pixel.
                int maxStars = 1500 / cGame.load_varIntArray[9];
                int barW = 41;

                cGame.render_coordinate(graphX, graphY, graphH, maxStars, false, true, 0, 5, 10, 41, false, -1, 1, "", "");

                for (int i = 0; i < 5; i++)
                {
                    // [5] shown score, [6] bar x, [7] bar top, [8] bar height
                    cGame.load_varIntArray[5] = cGame.load_varIntArray[0] > cGame.game_currentScoreTest[i] ? cGame.game_currentScoreTest[i] : cGame.load_varIntArray[0];

                    // Even entries of test_bar_color are bar fills and odd entries are label
                    // fills; the five bars use entries 0 to 9.
                    cGame.g.setColor(test_bar_color[i << 1]);

                    cGame.load_varIntArray[8] = cGame.load_varIntArray[5] / cGame.load_varIntArray[9];

                    cGame.load_varIntArray[6] = graphX + 2 + barAdvanceX * i;
                    cGame.load_varIntArray[7] = graphY + 1 - cGame.load_varIntArray[8];

                    cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], barW, cGame.load_varIntArray[8]);

                    cGame.g.setColor(0);
                    cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], barW, cGame.load_varIntArray[8]);

                    cGame.g.setColor(test_bar_color[(i << 1) + 1]);
                    // The 11 px label box sits 12 px above the bar top (9 + 2 + 1), and the score
                    // is drawn just above the bar.
                    cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7] - 9 - 2 - 1, barW, 11);
                    cGame.g.setColor(0);
                    cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7] - 9 - 2 - 1, barW, 11);

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[5], cGame.load_varIntArray[6] + barW / 2, cGame.load_varIntArray[7] - 1, 33);

                    // category label under the bar
                    cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + i, cGame.load_varIntArray[6] + barW / 2 - 19, 253, 0, 0, 0);
                }

                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);

                cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
                cGame.load_commonSpriteArray[3].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 32), 120, 271 - 236, 17);

                cGame.load_commonSpriteArray[3].SetCurrentPalette(5);
                cGame.load_commonSpriteArray[3].DrawNumber(cGame.g, cGame.load_varIntArray[16], 120, 287 - 236, 17);
            }
            else if ((cGame.game_currentSubState >= 3 && cGame.game_currentSubState <= 4) || (cGame.game_currentSubState == 5 && newRank < 0))
            {
                int starX = 0, starY = 0, gapX = 8, gapY = 29;

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.g.setClip(0, 0, 240, 300);

                drawHeads(cGame.game_currentSubState >= 3 && cGame.game_currentSubState < 5, cGame.game_currentSubState == 4);
                if (cGame.game_currentSubState != 10 && cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 293, 33);
                }
            }
            else if (cGame.game_currentSubState == 2)
            {
                cGame.render_drawBackground(cGame.g, "");
                cGame.RenderUnlock();

                cGame.NewMascot_updatePosition();
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);

                cGame.load_commonSpriteArray[0].SetCurrentPalette(9);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 286, 17);
            }

            if (cGame.game_currentSubState == 9)
            {
                cGame.NewMascot_setVisible(true);
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 5);

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 293, 33);
            }
            else if (cGame.game_currentSubState == 8)
            {
                cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
                cGame.RenderQuestion(false);
            }
            else if (cGame.game_currentSubState == 10)
            {
                // This guard matters because curItem is public and static and may hold any value
                // on entry.
                if (curItem > 1 || curItem < 0)
                {
                    curItem = 0;
                }
                cGame.s_bInQuestion = true;
                if (curItem == 0)
                {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 734));
                }
                else
                {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 735));
                }
                cGame.s_bInQuestion = false;
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 70);

                int curBtnY = 75;

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                for (int i = 0; i < 2; i++)
                {
                    if (curItem == i)
                    {
                        cGame.render_drawSmallButton(120, curBtnY, 0, true);
                    }
                    else
                    {
                        cGame.render_drawSmallButton(120, curBtnY, 5, false);
                    }

                    // Buttons are spaced 30 px apart from y 75 and use strings 492 and 493.
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 492 + i), 120, curBtnY + 5, 17);
                    curBtnY += 30;
                }

                cGame.softkey_paint();
            }
        }

        // unload
        if (message == 3)
        {
            // Clears the selected game mode, category, selection and difficulty so the next screen
            // starts with no current game.
            m_isInBrainTestState = false;
            cGame.game_currentGameMode = -1;
            cGame.game_currentGameCategory = -1;
            cGame.game_currentGameSelection = -1;
            cGame.game_currentGameDifficulty = -1;

            cGame.NewMascot_setVisible(false);
        }
    }



    static final int[] m_scoreStressTest = { 800, 500 }; 
    static final int[] m_barColort = 
    {
		0xffff00,//yellow
		0xff0000,//red
    };
    static final int[] m_barHeaderColor = 
    {
		0xffff9a,//light yellow
		0xff9a9a,//light red
    };
    
    static int m_stressGrade;
    static int m_stressGradeShown;
    static int m_trainTestPercentage;

    
	/**
	 * Message 0 sets up the screen, 1 updates it per tick, 2 paints it, and 3 leaves it.
	 */
	public static void game_handleMessage_STATE_SCOREBOARD_STRESSTEST(int message) {
		if(message == 0) {
			cGame.load_varIntArray = new int[41];
			cGame.load_varIntArray[0] = 0;    // the 'now' value
			cGame.load_varIntArray[1] = 1;    // velocity, used for variable speed

			// retrieve the best score
			m_scoreStressTest[0] = cGame.GetRecordDataInt(568)/2;
			m_scoreStressTest[1] = cGame.GetRecordDataInt(574)/3;
				
			int exid = cGame.GetRecordDataByte(565);
	        // Coming back from the brain chart shows the same result again, so nothing is
	        // appended. The flag is cleared further down.
	        if (!m_backFromBrainChart)
	        {
				// Index 565 holds the slot of the newest result, at most 8. When it is 8, the
				// slots are shifted down and the oldest result is lost, so the new result always
				// goes in slot 8.
				if( exid == 8 )
				{
					// history is full: shift the stored results down by one
					for( int i = 0; i < 8; ++i )
					{
						cGame.SetRecordDataByte( 547 + i,
												cGame.GetRecordDataByte( 547 + i + 1 ));
						cGame.SetRecordDataByte( 556 + i,
												cGame.GetRecordDataByte( 556 + i + 1 ));
					}
				}
				else
				{
					exid += 1;
					cGame.SetRecordDataByte(565, exid);
				}

				// These are scaled by 2 and 3, the same divisors as the best scores above, so
				// history and best scores compare directly.
				cGame.SetRecordDataByte( 547 + exid,
										(cGame.GetRecordDataShort(566)/2) );
				cGame.SetRecordDataByte( 556 + exid,
									(cGame.GetRecordDataShort(572)/3) );
	        	
	        }
			// filter the valueToCompare
			cGame.load_varIntArray[4] = 0; // maximum of both scores
			for (int i = 0; i < 2; i++)
			if (cGame.load_varIntArray[4] < m_scoreStressTest[i])
			cGame.load_varIntArray[4] = m_scoreStressTest[i];
			// Slot 4 is the axis maximum, at least 1500, and slot 9 is score units per pixel. The
			// default 1500/12 gives bars up to 125 px. Larger scores use max/120, so 2400 gives 20
			// and a 120 px tallest bar.
			if (cGame.load_varIntArray[4] > 1500)
			cGame.load_varIntArray[9] = cGame.load_varIntArray[4]/120;
			else
			{ cGame.load_varIntArray[4] = 1500; cGame.load_varIntArray[9] = 12; }

			cGame.timer_timeElapsed = 0;
			
	        cGame.game_nextSubState = 0;
	        
	    	byte tmp = cGame.GetRecordDataByte( 565 );
	    	// The grade is 100 minus the average of the two newest stored results, clamped to
	    	// 0..100 below. For example, stored 60 and 40 give 100 - 50 = 50.
	    	m_stressGrade = 100 - ((cGame.GetRecordDataByte(547 + tmp)
	    			+cGame.GetRecordDataByte(556 + tmp))>>1) ;
	        
	        
	        // The shown value starts at 100 and counts toward the real grade. Until they match,
	        // keys are ignored.
	        m_stressGradeShown = 100;
	        if (m_stressGrade < 0 ) m_stressGrade = 0;
	        if (m_stressGrade > 100 ) m_stressGrade = 100;
	        
	        int lineindex = -1;

	        if( m_stressGrade == 0 )
	        {
	        	lineindex = 106;
	        }else if( m_stressGrade <= 5 )
	        {
	        	lineindex = 107;
	        }else if( m_stressGrade <= 10 )
	        {
	        	lineindex = 108;
	        }else
	        {
	        	// Grades 11..19 map to 109 and 20..29 to 110, up to 100, which maps to 118.
	        	lineindex = 109 + (m_stressGrade/10 - 1);
	        }
	        
	        cGame.NewMascot_Reset();
			cGame.NewMascot_setGradient(224, 283);
			cGame.NewMascot_SetPosition(30, 418);
			cGame.NewMascot_SetTargetPosition(30, 265);
			cGame.NewMascot_setText("" ,cGame.getString(cGame.load_stringBuffer, lineindex));
			cGame.NewMascot_AddAnimation(0, 1); // waiting
			cGame.NewMascot_AddAnimation(3, 1);          // walk to target
			cGame.NewMascot_AddAnimation(0, 0);  // waiting
			cGame.NewMascot_Rewind();
			cGame.NewMascot_setVisible(true);
			
			// Returning from the brain chart skips the animations and opens the menu directly.
			if( m_backFromBrainChart ){
				cGame.game_nextSubState = 3;
				m_backFromBrainChart = false;
				cGame.softkey_init(-5, -3);
			}
	        
		}else if(message == 1) {
			// The substate chosen on the previous tick takes effect only here.
			cGame.game_currentSubState = cGame.game_nextSubState;
			
			switch(cGame.game_currentSubState) {
			case 0:
				cGame.NewMascot_updatePosition();
				if(m_stressGradeShown != m_stressGrade){
					// This moves one thirty-second of the remaining gap, then one more step. The
					// extra step still moves when the shift rounds to zero, and the comparisons
					// after the shift keep it from passing the target.
					m_stressGradeShown += (m_stressGrade-m_stressGradeShown)>>5;
					if( m_stressGradeShown < m_stressGrade ) m_stressGradeShown++;
					else if( m_stressGradeShown > m_stressGrade ) m_stressGradeShown--;
				}else {
					if ((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) == 0) break;
					if (cGame.game_anyKeyDisableTicksLeft != 0) break;
					cGame.game_nextSubState = 1;
					cGame.PlaySound(8);
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;
			case 1:
				if (cGame.timer_timeElapsed < 3000) 
					cGame.timer_timeElapsed += cGame.game_timeDiff;
				
				cGame.load_varIntArray[0] += cGame.load_varIntArray[1]; // velocity
				cGame.load_varIntArray[1]++;
				
				cGame.load_varIntArray[16] += cGame.load_varIntArray[17]*cGame.load_varIntArray[1]/cGame.load_varIntArray[4];
				
				// check if we reach the final value
				if (cGame.load_varIntArray[0] >= cGame.load_varIntArray[4] || ((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0))
				{
					cGame.load_varIntArray[16] = cGame.load_varIntArray[17]; cGame.load_varIntArray[0] = cGame.load_varIntArray[4];
					cGame.game_nextSubState = 2; cGame.PlaySound(6); cGame.timer_timeElapsed = 0;
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;
			case 2:
				if ((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0)
				{
					cGame.NewMascot_Reset();
					cGame.NewMascot_setGradient(224, 283);
					cGame.NewMascot_SetPosition(30, 418);
					cGame.NewMascot_SetTargetPosition(30, 265);
					cGame.NewMascot_AddAnimation(0, 1); // waiting
					cGame.NewMascot_AddAnimation(3, 1);          // walk to target
					cGame.NewMascot_AddAnimation(0, 0);  // waiting
					cGame.NewMascot_Rewind();
					cGame.NewMascot_setVisible(true);
					cGame.question_textScroll = 0; 
					cGame.game_nextSubState = 3; 
					cGame.softkey_init(-5, -3);
	        		cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;
			case 3:
				cGame.NewMascot_updatePosition();
				if ((cGame.game_keyPressedSingle & 0x4004) != 0 && curItem == 1)
				{
					curItem = 0;
					cGame.PlaySound(1);
				}
				if ((cGame.game_keyPressedSingle & 0x20100) != 0 && curItem == 0)
				{ 	
					curItem = 1;
					cGame.PlaySound(1);
				}
				if( ( ( cGame.game_keyPressedSingle & 0x40020) != 0 ) || (cGame.softkey_update() && cGame.softkey_currentSelection == 2) )
				{
					if( curItem == 0 )
					{
						cGame.pushState( 8, false );
						cGame.pushState( 140, false );
					}
					else
					{
						cGame.pushState(6, true);
					}
					cGame.popState();
				}
				break;
			}
		} else if(message == 2) {
			cGame.game_currentGameCategory = 0;
			loadBackgroundImage();
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 84));
			if( cGame.game_currentSubState == 0 )
			{
				PaintThermometerChar();
			}
			else if( cGame.game_currentSubState == 1 || cGame.game_currentSubState == 2 )
			{
				// CONTOUR - reach or pause
				cGame.render_coordinate(51,249, 170,1500/cGame.load_varIntArray[9], false, true, 0, 5,10,41, false, -1,1,"","");
				
				for (int i = 0; i < 2; i++)  // draw the column
				{
					// Each bar is capped by the shared animated value, so both grow together until
					// each reaches its own score.
					cGame.load_varIntArray[5] = (cGame.load_varIntArray[0] > m_scoreStressTest[i])?m_scoreStressTest[i]:cGame.load_varIntArray[0];
					
					cGame.g.setColor(m_barColort[i]);
					cGame.load_varIntArray[8] = cGame.load_varIntArray[5]/cGame.load_varIntArray[9];
					cGame.load_varIntArray[6] = 53 + 43*i;
					cGame.load_varIntArray[7] = 250-cGame.load_varIntArray[8];
					cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], 41, cGame.load_varIntArray[8] );
					
					cGame.g.setColor( 0 );
					cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], 41, cGame.load_varIntArray[8] );
					cGame.g.setColor( m_barHeaderColor[i] );
					
					// The header strip sits 12 px above the bar top and is 11 px tall.
					cGame.g.fillRect( cGame.load_varIntArray[6],cGame.load_varIntArray[7] - (9+2+1),
							41,11 );

					cGame.g.setColor( 0 );
					cGame.g.drawRect( cGame.load_varIntArray[6],cGame.load_varIntArray[7] - (9+2+1),
							41,11 );

					cGame.load_commonSpriteArray[0].SetCurrentPalette( 6 );
					cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[5], cGame.load_varIntArray[6] + 20, cGame.load_varIntArray[7]-1, 33 );
			    	
					cGame.load_spriteArray[0].PaintFrame(cGame.g, 15 + i , cGame.load_varIntArray[6] + 20 -19,
							253, 0, 0, 0); 
					
				}
				cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
			}
		    else if( cGame.game_currentSubState == 3 )
		    {
		    	int cur = 0;
		    	// curItem is static and outlives this screen, so it is clamped to the two menu
		    	// items.
		    	if( curItem > 1 || curItem < 0 ) curItem = 0;
				cGame.s_bInQuestion = true;
				{
					if( curItem == 0 )
					{
						cGame.NewMascot_setText("" ,cGame.getString(cGame.load_stringBuffer, 734));
					}
					else
					{
						cGame.NewMascot_setText("" ,cGame.getString(cGame.load_stringBuffer, 735));
					}
				}
				cGame.s_bInQuestion = false;
				
				int startY = 75;
				cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
	
				cGame.load_commonSpriteArray[0].SetCurrentPalette( 6 );
				for( int i = 0; i < 2; i++ )
				{
					if( curItem == i )
					{
						cGame.render_drawSmallButton(120, startY, 0, true );
					}else
					{
						cGame.render_drawSmallButton(120, startY, 5, false );
					}
					
						cGame.load_commonSpriteArray[0].DrawString(cGame.g, 
																	cGame.getString(cGame.load_stringBuffer, 492+i),
																	120, startY+5, 17 );
					startY += 30;
				}
				cGame.softkey_paint();
		    }
		} else if(message == 3) {
			// On exit, the game selection is cleared to -1.
			cGame.game_currentGameMode = -1;
			cGame.game_currentGameCategory = -1;
			cGame.game_currentGameSelection = -1;
			cGame.game_currentGameDifficulty = -1;
			cGame.NewMascot_setVisible(false);
		}
		
		
	}

    static void PaintThermometerChar(){

        cGame.load_spriteArray[2].PaintFrame(cGame.g, 3, 120, 120, 0, 0, 0);

        PaintThermometer(cGame.load_spriteArray[3], 55, 168, m_stressGradeShown, true ); // empty thermo

        cGame.load_commonSpriteArray[0].SetCurrentPalette( 6 );
        cGame.load_commonSpriteArray[0].DrawString( cGame.g,cGame.getString(cGame.load_stringBuffer,87),
        										75, 75, 20);
        
        if( m_stressGradeShown == m_stressGrade )
        {
        	int lang = 0;
        	// Grades 0..33 pick frame 0, 34..67 frame 1 and 68..100 frame 2.
        	lang += m_stressGrade/34;
        	cGame.load_spriteArray[2].PaintFrame(cGame.g, lang, 190, 151, 0, 0, 0);

        }
        
    	cGame.load_commonSpriteArray[4].SetCurrentPalette( 1 );
        cGame.load_commonSpriteArray[4].DrawString(cGame.g, ""+m_stressGradeShown, 130, 109, 3 );

        cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
        
        if( m_stressGradeShown == m_stressGrade )
        {
        	cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
        }
    }
    static void PaintThermometer(ASprite empty, int x, int y, int value, boolean bigger){
    	if( value > 100 ) value = 100;
        int w, h;
        int index, i, ch;
        int ex, ey;

        {
        	if( bigger ){ index = 0; i = 1; h = 122; w = 14; ex=-6; ey=-115; }
        	else { index = 2; i = 3; h = 38; w = 14; ex=-6; ey=-31; }
        }
        // Outline and background
        // Fill
        
    	cGame.g.setColor(0xff0000);
        empty.PaintFrame(cGame.g, index, x, y, 0, 0, 0);
        // At 0 or below, only the empty frame is drawn.
        if(value > 0) {
        	// ch is the unfilled part. For example, h = 122 and value 50 give ch = 61, so the clip
        	// shows only the lower 61 px of the full frame.
        	ch = h * (100-value) / 100;
        	{
        		// use clip for surface update
        		int clipX, clipY, clipWidth, clipHeight;
        		clipX = cGame.g.getClipX();
        		clipY = cGame.g.getClipY();
        		clipWidth = cGame.g.getClipWidth();
        		clipHeight = cGame.g.getClipHeight();
        		cGame.g.setClip(x+ex, y+ey+ch, w, h-ch);
        		empty.PaintFrame( cGame.g, i, x, y, 0, 0, 0);
        		// Restoring the previous clip keeps later drawing from being cut to the
        		// thermometer.
        		cGame.g.setClip( clipX, clipY, clipWidth, clipHeight );
        	}
        }

        if( bigger )
        {
        	int color = cGame.GradientStartColors[cGame.game_currentGameCategory];
        	int j = 20;

        	// scale labels at fixed screen positions
        	while( j <= 100 )
        	{
        		cGame.load_commonSpriteArray[0].SetCurrentPalette( (j==100)?0:6 );
        		int posyy;

        		// The labels use the fixed 168 rather than y, which matches the caller's y of 168.
        		// j = 20 gives 168 - 23 = 145, and j = 100 gives 53.
        		posyy = 168 - (j)*(h-7)/100;
        		cMiniGames.FillRectUsingDrawRGB(cGame.g, color, (8+9), posyy - 8, 32, 16, true);
        		cGame.load_commonSpriteArray[0].DrawString(cGame.g, ""+j, (8+9)+16, posyy, 3 );
				
        		j += 20;
        	}
        }
        else
        {
        	cGame.load_commonSpriteArray[0].SetCurrentPalette( (value==100)?0:8 );
        	cGame.load_commonSpriteArray[0].DrawString(cGame.g, ""+value, x, y - h/2, 3 );

        }

    }

/**
 * Scoreboard state for the intro mode test: message 0 initialises, 1 updates once per tick, 2
 * renders and 3 closes. Also holds gradient and dialog drawing helpers.
 */
	/**
	 * Two colours per bar: even index fills the bar, odd index fills its score label.
	 */



	public static void game_handleMessage_STATE_SCOREBOARD_INTROMODETEST (int game_messageID) {

		///////////////////////////////////
		// INIT
		///////////////////////////////////	
		if (game_messageID == 0) {
            isFirstTime = true;
            cGame.game_currentGameCategory = 0;
			if(cGame.load_bgSpriteArray == null) 
				cGame.load_bgSpriteArray = new ASprite[1];
			//
			cGame.s_background_color_top = 0xBAFBFF;
			cGame.s_background_color_bottom = 0x30A1FD;
            //
			cGame.load_varIntArray = new int[41];
			cGame.load_varStringArray = new String[5];

            // * [ Var List ] *
			//0 - Score Counter
			//1 - Score Counter Increment
			//4 - Highest Score of the 5 levels
			//9 - Steps
			//10 - Misc
			//13 - SCORE percentage
			//14 - SCORE percentage previous number
			//15 - SCORE increase total
			//16 - Total score counter
			//17 - Total score (saved as highscore)
			//18 - Sum of the stored percentages

            cGame.load_varIntArray[2] = cGame.load_varIntArray[3] = 0;
			cGame.load_varIntArray[0] = 0 ;
			cGame.load_varIntArray[1] = 1 ;
			// The screen opens on the percentage count-up, not the score bars.
			cGame.game_nextSubState = 4 ;
			
            cGame.load_varIntArray[4] = 0;
            for (int i=0; i<5; i++){
                if (cGame.load_varIntArray[4] < cGame.game_currentScoreTest[i])
                    cGame.load_varIntArray[4] = cGame.game_currentScoreTest[i];
            }

			if (cGame.load_varIntArray[4] > 1500) {
                // Points per pixel of bar height; a best score of 2400 gives 20, so the tallest
                // bar is 120 px. Below the 1500 floor the step is 12, so bars reach 125 px.
                cGame.load_varIntArray[9] = cGame.load_varIntArray[4]/120;
            } else {
                cGame.load_varIntArray[4] = 1500;
                cGame.load_varIntArray[9] = 12;
            }

            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 64);
            cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 65);
            cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 66);
            cGame.load_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 67);
            cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 68);

			m_trainTestPercentage = cGame.m_TutorialModeOKCount*8/15;

			// Row 0 of the history holds the same percentage for all five categories.
			for(int i = 0; i < 5; i++)
				cGame.record_buffData[481 +i] = (byte)(m_trainTestPercentage);
			

			////////////////////////////////////////
			if (cGame.record_buffData[535] < 8) {
				// The count is raised before writing, so the first history row is row 1 (bytes
				// 487..492) and row 0 (481..485) always holds the current five values.
				cGame.record_buffData[535]++;
			} else {
				// Move to left the performance data info
				System.arraycopy(cGame.record_buffData, 481+12, cGame.record_buffData, 481+6, 6*7);
			}
			// Add newest
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(0)] = cGame.record_buffData[481+(0)];
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(1)] = cGame.record_buffData[481+(1)];
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(2)] = cGame.record_buffData[481+(2)];
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(3)] = cGame.record_buffData[481+(3)];
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(4)] = cGame.record_buffData[481+(4)];
			// Byte 5 of the row stays 0 until CLOSE writes the percentage, which relies on
			// record_buffData[535] not changing in between.
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(5)] = 0;
						
            // [17] is the total of the five test scores and becomes the highscore; [18] sums the
            // stored percentages.
            cGame.load_varIntArray[17] = 0;
            cGame.load_varIntArray[18] = 0;
            for (int i=0; i<5; i++){
                cGame.load_varIntArray[18] += cGame.record_buffData[481+i];
                cGame.load_varIntArray[17] += cGame.game_currentScoreTest[i];
            }
			cGame.load_varIntArray[16] = 0;
            cGame.load_varIntArray[10] = 0;
			cGame.highscore = cGame.load_varIntArray[17];

			cGame.load_varIntArray[14] = 0;
			cGame.load_varIntArray[13] = m_trainTestPercentage;

			// No Mascot
			m_showMascotStep = 0;
		}
		
		///////////////////////////////////
		// KEY
		///////////////////////////////////
		else if (game_messageID == 1) {

			// A sub-state chosen during a tick takes effect at the start of the next KEY message.
			cGame.game_currentSubState = cGame.game_nextSubState;
			switch (cGame.game_currentSubState) {
			case 0:
				// Count the score bars up
				if (cGame.load_varIntArray[0] == 0) {
					cGame.PlaySound(8);
				}
				cGame.load_varIntArray[0] += cGame.load_varIntArray[1];
				cGame.load_varIntArray[1]++;
				// Uses the step already incremented above. Divisor [4] is at least 1500 after
				// INIT, so it is never zero.
				cGame.load_varIntArray[16] += cGame.load_varIntArray[17] * cGame.load_varIntArray[1] / cGame.load_varIntArray[4];
				// The count-up ends when either counter reaches its total or on a key press, and
				// both counters snap to their final values.
				if (cGame.load_varIntArray[16] >= cGame.load_varIntArray[17] || cGame.load_varIntArray[0] >= cGame.load_varIntArray[4]
						|| ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0)) {
					cGame.load_varIntArray[16] = cGame.load_varIntArray[17];
					cGame.load_varIntArray[0] = cGame.load_varIntArray[4];
					cGame.game_nextSubState = 1;
					cGame.PlaySound(6);
					// Key state is cleared so the same press does not also close the screen in
					// sub-state 1.
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;

			case 1:
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0) {
					cGame.question_textScroll = 0;
					cGame.popState();
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;

			case 3:
				if (cGame.load_varIntArray[10] <= 10 && ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0 || cGame.game_anyKeyDisableTicksLeft != 0)) {
					cGame.load_varIntArray[10]++;
				} else {
					cGame.timer_timeElapsed = 0;
					cGame.load_varIntArray[10] = 0;
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;

			case 4:
				// KEY press
				if ((((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && (cGame.game_anyKeyDisableTicksLeft == 0))) &&
						cGame.load_varIntArray[14]+cGame.load_varIntArray[15] == cGame.load_varIntArray[13]){
				
					// True only for a percentage of 0 to 3; those go straight to the score bars
					// without the mascot.
					if((cGame.load_varIntArray[13]+1) / 5 -1 < 0)
					{
						cGame.game_nextSubState = 0;
						cGame.PlaySound(8);
					}
					else
					{
						cGame.game_nextSubState = 5;
						cGame.NewMascot_Reset();
						cGame.NewMascot_setGradient(224, 283);
						cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 123));
						cGame.NewMascot_SetPosition(0, 286);
						cGame.NewMascot_SetTargetPosition(30, 286);
						cGame.NewMascot_AddAnimation(3, 1); // Walking
						cGame.NewMascot_AddAnimation(0, 0); // Loop idle
						cGame.NewMascot_Rewind();
					}
				
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
					
					cGame.softkey_init(-5, -3);
					
				} else if(cGame.load_varIntArray[14]+cGame.load_varIntArray[15] == cGame.load_varIntArray[13] && cGame.load_varIntArray[10] == 50){
					cGame.load_varIntArray[15] = cGame.load_varIntArray[13] - cGame.load_varIntArray[14];
					// Becomes 0 after the increment below, so this branch runs once every 50 ticks
					// after the count-up ends.
					cGame.load_varIntArray[10] = -1;
				} else if(cGame.load_varIntArray[14]+cGame.load_varIntArray[15] != cGame.load_varIntArray[13]) {
					
					// Count the percentage up over 3 seconds
					cGame.load_varIntArray[15] = (cGame.load_varIntArray[13] - cGame.load_varIntArray[14])*cGame.timer_timeElapsed / 3000;
					cGame.timer_timeElapsed += cGame.game_timeDiff;
					if  (cGame.timer_timeElapsed > 3000) {
						cGame.timer_timeElapsed = 3000;
					}
					if(cGame.load_varIntArray[14]+cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
					{
						// The counter restarts here and then becomes 1 at the shared increment
						// below.
						cGame.load_varIntArray[10] = 0;
					}
				}
				cGame.load_varIntArray[10]++;
				break;

			case 5:
				if (m_showMascotStep >= 2) {
					cGame.NewMascot_updatePosition();
				}
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0) {
					// Each press advances the mascot: the mascot appears from step 2 and step 3
					// shows the reached percentage.
					m_showMascotStep++;
					if (m_showMascotStep == 3) {
						// Show the reached percentage, capped at 100
						cGame.NewMascot_setText("", cGame.Replace(cGame.getString(cGame.load_stringBuffer, 625), "%1",
								"" + (cGame.load_varIntArray[14]+cGame.load_varIntArray[15] > 100 ? 100 : cGame.load_varIntArray[14]+cGame.load_varIntArray[15])));
						cGame.game_nextSubState = 6;
					}
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;

			case 6:
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0) {
					cGame.game_nextSubState = 0;
					cGame.PlaySound(8);
					cGame.game_keyPressedHeld = cGame.game_keyPressedSingle = cGame.game_keyRepeatCount = cGame.game_lastKeyPressed = cGame.game_keyReleased = cGame.game_keyPressed = 0;
				}
				break;

			default:
				break;
			}
		}

		///////////////////////////////////
		// RENDER
		///////////////////////////////////
		else if (game_messageID == 2) {
			
			String title = "";
			if(cGame.game_currentSubState < 4)
				title = cGame.getString(cGame.load_stringBuffer, 84);
			else
				title = cGame.getString(cGame.load_stringBuffer, 86);
			if (cGame.game_currentSubState == 5) {
				title = cGame.getString(cGame.load_stringBuffer, 491);
				if(m_showMascotStep == 0)
				{
					// The title blinks while no key has been pressed: 10 ticks blank, 10 shown.
					if(cGame.globalTick % 20 < 10)
					{
						title = "";
					}
				}
					
			}
			cGame.render_drawBackground(cGame.g, title);
			if (cGame.game_currentSubState == 5 || cGame.game_currentSubState == 6) {
				drawHeads(true, true);
				
				if(m_showMascotStep >= 2)
				{
					cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
				}

				int level = (cGame.load_varIntArray[13]-1) / 20;
				if(level < 0)
					level = 0;
				else if(level > 4)
					level = 4;
				
				if(isFirstTime)
				{
					isFirstTime = false;
				}

				// Text index grows by one every 5 percent: 4..8 gives 470, 40 gives 477. Only the
				// lower end is clamped.
				level = (cGame.load_varIntArray[13]+1) / 5 -1;
				if(level < 0)
					level = 0;
				
				
				if(m_showMascotStep > 0)
				{
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, 470 + level), 120, 206, 218, 2*(9 + cGame.load_commonSpriteArray[0].GetLineSpacing()), 0, true, 17);
				}
				
			} else if (cGame.game_currentSubState <= 1) {
			// Review bars
				
				cGame.render_coordinate(20, 49+200, 209, 1500 / cGame.load_varIntArray[9], false, true, 0, 5, 10, 41, false, -1, 1, "","");

				int i = 0;

				for (i = 0; i < 5; i++){
					// All bars grow with the shared counter [0] until each reaches its own score.
					if (cGame.load_varIntArray[0] > cGame.game_currentScoreTest[i])
						cGame.load_varIntArray[5] = cGame.game_currentScoreTest[i];
					else
						cGame.load_varIntArray[5] = cGame.load_varIntArray[0];
					// bar score
					cGame.g.setColor(test_bar_color[i<<1]);
					cGame.load_varIntArray[8] = cGame.load_varIntArray[5] / cGame.load_varIntArray[9] ;
					// Bars are 41 px wide on a 43 px pitch, with a 2 px gap; the bottom edge is at
					// y 250.
					cGame.load_varIntArray[6] =  22+43*i;
					cGame.load_varIntArray[7] = 250-cGame.load_varIntArray[8];
					cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], 43-2, cGame.load_varIntArray[8]);
					cGame.g.setColor(0);
					cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], 43-2, cGame.load_varIntArray[8]);
					//score number
					cGame.g.setColor(test_bar_color[(i<<1)+1]);
					cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7]-9-2-1, 43-2, 9+2);
					cGame.g.setColor(0);
					cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7]-9-2-1, 43-2, 9+2);
					
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[5], cGame.load_varIntArray[6]+20, cGame.load_varIntArray[7]-1,
							33);
					//category
					cGame.load_spriteArray[0].PaintFrame( cGame.g, 9+i, cGame.load_varIntArray[6]+20-19, 253, 0, 0, 0);
				}

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);

				// Total score
				cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
				cGame.load_commonSpriteArray[3].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 32), 120, 50, 17);
				cGame.load_commonSpriteArray[3].SetCurrentPalette(5);
				cGame.load_commonSpriteArray[3].DrawNumber(cGame.g, cGame.load_varIntArray[16], 120, 67-1, 17);
			} else if (cGame.game_currentSubState >= 3 && cGame.game_currentSubState <= 4) {
				int startX = 0;
				int startY = 0;
				int herox = 8;
				int heroy = 29;
				
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.g.setClip(0, 0, 240, 300);

				drawHeads(cGame.game_currentSubState >= 3 && cGame.game_currentSubState < 5, cGame.game_currentSubState >= 4);

				if(cGame.game_currentSubState != 7 && cGame.load_varIntArray[14]+cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
				{
					cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
					cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
				} 

				if(cGame.game_currentSubState == 5)
				{
				}
			}
			if(cGame.game_currentSubState == 5 || cGame.game_currentSubState == 6)
			{
				if(m_showMascotStep >= 2)
					cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
				
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
			}
		
		}
			
		///////////////////////////////////		
		// CLOSE
		///////////////////////////////////			
		else if (game_messageID == 3) {
			
			cGame.record_buffData[481+(cGame.record_buffData[535]*(6))+(5)] = (byte)(m_trainTestPercentage);
			cGame.SetRecordDataByte(646, 1);
            cGame.game_currentGameMode = -1;
            cGame.game_currentGameCategory = -1;
	        cGame.game_currentGameSelection = -1;
 			cGame.game_currentGameDifficulty = -1;
			cGame.NewMascot_setVisible(false);
		}
	}

	static final int[] GradientStartColors = {
		0x385691,
		0x86313E,
		0x75551C,
		0x2D5E39,
		0x8D31E1,
	};
	
	static final int[] GradientMidColors = {
		0x3C61FF,
		0xA63339,
		0xE3BE1F,
		0x33D639,
		0x9959F6,
	};

	static final int[] GradientEndColors = {
		0x5EC2FF,
		0xFF4659,
		0xFFD241,
		0x93FF61,
		0x5D0FA3,
	};
	
	static final int[] IGMGradientStartColors = {
		0x06A3FF,
		0xD94E5E,
		0xB46D31,
		0x13B758,
		0x9959F6,
	};

	static final int[] IGMGradientEndColors = {
		0x0662F9,
		0xBC2B3E,
		0x844517,
		0x028A3D,
		0x5D0FA3,
	};

	static final int[] IGMSelectionColors = {
		0x6FD1FF,
		0xF3A3AF,
		0xF3AD79,
		0x5CF490,
		0xCAA3FF,
	};
	
	static int sR, sG, sB ; // start
	static int dR, dG, dB ; // dest
	static int BAND_HEIGHT, BAND_START_X, BAND_END_X, BAND_START_Y, BAND_END_Y, BAND_NUM ;
	static int deltaR, deltaG, deltaB;

	static void setupGradient(int srcColor, int destColor, int start_y, int end_y, int bandHeight) {
		setupGradient(srcColor, destColor, 0, 240, start_y, end_y, bandHeight);
	}

	static void setupGradient(int srcColor, int destColor, int start_x, int end_x, int start_y, int end_y, int bandHeight) {
		if (start_y == end_y) {
			return;
		}
		// Channels are kept as 8.8 fixed point so per-band steps keep a fractional part; 0x385691
		// gives sR 0x3800, sG 0x5600, sB 0x9100.
		sR = (srcColor&0xff0000)>>8; sG = srcColor&0xff00; sB = (srcColor&0xff)<<8;
		dR = (destColor&0xff0000)>>8; dG = destColor&0xff00; dB = (destColor&0xff)<<8;
		BAND_HEIGHT = (bandHeight == 0)?1:bandHeight;
		BAND_START_X = start_x;
		BAND_END_X = end_x;
		BAND_START_Y = start_y;
		BAND_END_Y = end_y;
		// A span shorter than one band counts as one band.
		BAND_NUM = (BAND_END_Y-BAND_START_Y) / BAND_HEIGHT;
		BAND_NUM = (BAND_END_Y-BAND_START_Y) / BAND_HEIGHT;
		if (BAND_NUM == 0) BAND_NUM = 1;
		// The delta is source minus dest, so callers subtract it each band to move toward
		// destColor; with 25 bands from 0x3800 to 0x1000 deltaR is 0x0199.
		deltaR = (sR - dR)/BAND_NUM;
		deltaG = (sG - dG)/BAND_NUM;
		deltaB = (sB - dB)/BAND_NUM;
	}

	static void drawDialogBg(int borderColor, int y1, int y2, boolean withBlackBorder) {
		drawDialogBg(borderColor, 0, 240, y1, y2, withBlackBorder);
	}

	/**
	 * Fills y1 up to but not including y2, plus a border line 2 px above and 1 px below. The
	 * optional black lines sit directly at y1 - 1 and y2.
	 */
	static void drawDialogBg(int borderColor, int x1, int x2, int y1, int y2, boolean withBlackBorder) {
		cGame.g.setColor(borderColor);
		cGame.g.fillRect(x1-0, y1, x2 - x1, y2-y1);
		cGame.g.drawLine(x1-0,y1-2,x2,y1-2);
		cGame.g.drawLine(x1-0,y2+1,x2,y2+1);
		if (withBlackBorder) {
			cGame.g.setColor(0);
			cGame.g.drawLine(x1-0,y1-1,x2,y1-1);
			cGame.g.drawLine(x1-0,y2,x2,y2);
		}
	}

	/**
	 * Uses the shared gradient statics, so another setupGradient call in between changes what
	 * later draws use.
	 */
	static void drawMascotGradient(Graphics g, int srcColor, int destColor, int start_y, int end_y, int bandHeight) {
		setupGradient(srcColor, destColor, start_y, end_y, bandHeight);
		int r = sR; int gc = sG; int b = sB;
		// The first band is srcColor and each later one is one delta closer; after BAND_NUM - 1
		// steps the last band stops one step short of destColor.
		for (int y = BAND_START_Y; y < BAND_END_Y; y += BAND_HEIGHT){
			g.setColor(r >> 8, gc >> 8, b >> 8);
			g.fillRect(BAND_START_X, y, BAND_END_X - BAND_START_X, BAND_HEIGHT);
		
			r -= deltaR; gc -= deltaG; b -= deltaB;
		}
	}	

/**
 * Static state and message handlers for the yes/no question screen and the help screen. In each
 * handler, message 0 sets up, 1 handles input, 2 paints and 3 tears down.
 */


	/**
	 * The warning page is shown first and ignores input until m_legalTime passes 4000; only then
	 * does the two-row question appear. m_StateYesNoReturn ends as 1 when the bottom row was
	 * confirmed, else 0.
	 */
	public static void game_handleMessage_STATE_YES_NO_QUESTION(int message) {
		if (message == 0) {
			cGame.load_varIntArray = new int[1];
			m_StateYesNoReturn = 0;
			cGame.load_varIntArray[0] = 0;
			// Message 197 starts with the bottom row highlighted; every other message starts on
			// the top row.
			if (m_iYesNoMessage == 197) {
				cGame.load_varIntArray[0] = 1;
			}
			m_legalTime = 0;
			m_YesNoState = 0;
		}
		if (message == 1) {
			if (m_YesNoState == 0) {
				// game_timeDiff is accumulated per update, so the wait lasts 4000 of its units
				// however many frames that takes.
				m_legalTime += cGame.game_timeDiff;
				if (m_legalTime > 4000) {
					m_YesNoState = 1;
					cGame.softkey_init(-5, -3);
				}
			} else {
				cGame.softkey_update();
				if (cGame.softkey_currentSelection == 2 || (cGame.game_keyPressedSingle & (262144 | 32)) != 0) {
					if (cGame.load_varIntArray[0] == 1) {
						m_StateYesNoReturn = 1;
					} else {
						m_StateYesNoReturn = 0;
					}
					// Confirming by softkey or key copies the highlighted row into
					// m_StateYesNoReturn before the state is popped.
					cGame.popState();
				} else if ((cGame.game_keyPressedSingle & (131072 | 256)) != 0
						|| (cGame.game_keyPressedSingle & (16384 | 4)) != 0) {
					// Either vertical key group toggles the row, so 0 becomes 1 and 1 becomes 0.
					cGame.load_varIntArray[0] = (cGame.load_varIntArray[0] + 1) % 2;
				}
			}
		}
		if (message == 2) {
			cGame.g.setClip(0, 0, 240, 300);
			cGame.g.setColor(0);
			cGame.g.fillRect(0, 0, 240, 300);

			if (m_YesNoState == 0) {
				// Legal warning dialog
				int y = 86;

				// Draw dialog background
				cGame.drawDialogGradient(cGame.game_currentGameCategory, 0 + y, 150 + (150 - y));

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				// The text is centred at (120, 150) in a 210 by 128 box; the gradient starts at y
				// 86 with height 214.
				cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, 195), 120,
						150, 120 * 2 - 30, 300 - 2 * y, 0, true);
			} else {
				// question dialog
				int y = 114;

				// Draw dialog background
				cGame.drawDialogGradient(cGame.game_currentGameCategory, y, 150 + (150 - y));

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 9;
				cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, m_iYesNoMessage), 120, y + 9,
						120 * 2, 50, 0, true);

				// Rows start at y 150, with the top question at 150 and the bottom at 163. The
				// 11-pixel highlight begins at 149 for the top row or at 162 for the bottom.
				y += 27;
				cGame.g.setColor(0xABABAB);
				int highlightOffset = -1;
				if (cGame.load_varIntArray[0] == 1) {
					highlightOffset = 12;
				}
				cGame.g.fillRect(0, y + highlightOffset, 240, 11);

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, m_iTopQuestion), 120, y, 0x1 | 0x10);
				y += 13;
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, m_iBottomQuestion), 120, y, 0x1 | 0x10);
				cGame.softkey_paint();
			}
		}
		if (message == 3) {
			cGame.softkey_init(-5, -5);
		}
	}

	/**
	 * Help screen with seven topics: 0-4 have three subtopics each, 5 has two and 6 has three. Row
	 * value 3 decides whether left and right change the topic or the subtopic.
	 */
	public static void game_handleMessage_STATE_HELP(int message) {
		if (message == 0) {
			help_varStringArray = new String[47];
			help_varIntArray = new int[5];

			cGame.softkey_init(-2, -5);

			// Outside the in-game menu it opens at topic 0, subtopic 0. Inside it opens on the
			// page for the current training mode or game, and the keys cannot navigate.
			if (!is_igmenu) {

				help_varIntArray[1] = help_varIntArray[0] = 0;
			} else {

				if (cGame.game_currentTrainingMode == 1) {

					help_varIntArray[0] = 5;
					if (cGame.game_currentGameCategory == 0) {
						help_varIntArray[1] = 0;
					}
					if (cGame.game_currentGameCategory == 3) {
						if (cGame.game_currentGameSelection == 0) {

							help_varIntArray[1] = 1;
						} else {

							help_varIntArray[1] = 2;
						}
					}
				} else if (cGame.game_currentTrainingMode == 2) {

					help_varIntArray[0] = 6;
					if (cGame.game_currentGameCategory == 1) {

						help_varIntArray[1] = 1;
					} else if (cGame.game_currentGameCategory == 4) {

						help_varIntArray[1] = 0;
					} else if (cGame.game_currentGameCategory == 0) {

						help_varIntArray[1] = 2;
					}
				} else {
					help_varIntArray[0] = cGame.game_currentGameCategory;
					help_varIntArray[1] = cGame.game_currentGameSelection;
				}
			}

			// Topic names
			help_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
			help_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
			help_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
			help_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
			help_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);

			// Topic names for the training modes
			help_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 603);
			help_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 604);

			// Subtopic names of topics 0-4
			for (int i = 0; i <= 14; i++) {
				help_varStringArray[7 + i] = cGame.getString(cGame.load_stringBuffer, 0 + i);
			}
			// Subtopic pages of topics 0-4
			for (int i = 0; i <= 14; i++) {
				help_varStringArray[27 + i] = cGame.getString(cGame.load_stringBuffer, 158 + i) + "||"
						+ cGame.getString(cGame.load_stringBuffer, 178 + i);
			}

			// Subtopic names of topics 5 and 6
			help_varStringArray[22] = cGame.getString(cGame.load_stringBuffer, 0);
			help_varStringArray[23] = cGame.getString(cGame.load_stringBuffer, 9);
			help_varStringArray[24] = cGame.getString(cGame.load_stringBuffer, 14);
			help_varStringArray[25] = cGame.getString(cGame.load_stringBuffer, 5);
			help_varStringArray[26] = cGame.getString(cGame.load_stringBuffer, 2);

			// Subtopic pages of topics 5 and 6
			help_varStringArray[42] = cGame.getString(cGame.load_stringBuffer, 686) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 178);
			help_varStringArray[43] = cGame.getString(cGame.load_stringBuffer, 684) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 187);
			help_varStringArray[44] = cGame.getString(cGame.load_stringBuffer, 172) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 192);
			help_varStringArray[45] = cGame.getString(cGame.load_stringBuffer, 163) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 183);
			help_varStringArray[46] = cGame.getString(cGame.load_stringBuffer, 160) + "||"
					+ cGame.getString(cGame.load_stringBuffer, 180);

			// Measure the topic name
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			cGame.load_commonSpriteArray[0].UpdateStringSize(help_varStringArray[0 + help_varIntArray[0]]);
			// This is the width of the selected row's text. Paint uses it to place the left arrow
			// before the right-aligned text; for example, width 60 gives x = 229 - 60 - 2 = 167.
			help_varIntArray[4] = cGame.load_commonSpriteArray[0]._text_w;
		}
		int soundId = 0;
		if (message == 1) {

			cGame.softkey_update();

			// Navigation runs only outside the in-game menu. Changing topic or subtopic resets the
			// page step in [2], so the text starts again from its beginning.
			if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && !is_igmenu) {
				if ((cGame.game_keyPressedSingle & (32768 | 16)) != 0) {
					soundId = 1;
					// Previous topic
					if (help_varIntArray[3] == 0) {
						help_varIntArray[1] = 0;
						// Topics wrap within 0-6. Switching topic always returns to subtopic 0,
						// which exists in every topic.
						if (--help_varIntArray[0] < 0) {
							help_varIntArray[0] = 6;
						}
					} else {
						// Previous subtopic; topic 5 has only two
						if (help_varIntArray[0] == 5 || help_varIntArray[0] == 6) {
							// Subtopic wrap matches each topic's count: topic 5 wraps to 1, all
							// others to 2.
							if (--help_varIntArray[1] < 0) {
								if (help_varIntArray[0] == 5) {
									help_varIntArray[1] = 1;
								} else {
									help_varIntArray[1] = 2;
								}
							}
						} else {
							if (--help_varIntArray[1] < 0) {
								help_varIntArray[1] = 2;
							}
						}
					}

					help_varIntArray[2] = 0;

					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (65536 | 64)) != 0) {
					soundId = 1;
					// Next topic, or next subtopic when the subtopic row is selected
					if (help_varIntArray[3] == 0) {
						help_varIntArray[1] = 0;
						if (++help_varIntArray[0] >= 7) {
							help_varIntArray[0] = 0;
						}
					} else {
						if (help_varIntArray[0] == 5 || help_varIntArray[0] == 6) {
							if (help_varIntArray[0] == 5) {
								if (++help_varIntArray[1] >= 2) {
									help_varIntArray[1] = 0;
								}
							} else {
								if (++help_varIntArray[1] >= 3) {
									help_varIntArray[1] = 0;
								}
							}
						} else {
							if (++help_varIntArray[1] >= 3) {
								help_varIntArray[1] = 0;
							}
						}
					}
					help_varIntArray[2] = 0;
					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (16384 | 4)) != 0) {
					soundId = 1;
					// Switch between topic and subtopic row
					if (--help_varIntArray[3] < 0) {
						help_varIntArray[3] = 1;
					}
					cStates.redraw = true;
				} else if ((cGame.game_keyPressedSingle & (131072 | 256)) != 0) {
					soundId = 1;
					if (++help_varIntArray[3] >= 2) {
						help_varIntArray[3] = 0;
					}
					cStates.redraw = true;
				}

				// The sound plays only for a handled key while the softkey selection is 0. The 200
				// ms sleep blocks this update, and an interrupt just cuts it short.
				if (cGame.softkey_currentSelection == 0 && soundId == 1) {
					// Short pause before the sound
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					cGame.PlaySound(soundId);
				}

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				if (help_varIntArray[3] == 0) {
					cGame.load_commonSpriteArray[0].UpdateStringSize(help_varStringArray[0 + help_varIntArray[0]]);
				} else {
					// The subtopic index is 7 + offset + subtopic. The offset is 3*topic for
					// topics 0-4 and 15 + 2*(topic-5) for 5 and 6. For example, topic 2, subtopic
					// 1 gives 14, and topic 6, subtopic 2 gives 26. Pages use the same offset from
					// 27.
					cGame.load_commonSpriteArray[0]
							.UpdateStringSize(help_varStringArray[7
									+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
											: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]]);
				}
				help_varIntArray[4] = cGame.load_commonSpriteArray[0]._text_w;
			}

			// Leave the help screen
			if (cGame.softkey_currentSelection == 1) {
				// Outside the in-game menu the sub-state is reset to 0 before leaving.
				if (!is_igmenu) {
					cGame.game_nextSubState = 0;
				}
				cGame.undeckState();
				cGame.softkey_init(-5, -3);
			}
		}

		if (message == 2) {

			int y = 0;
			int animYOffset = 0;

			if (!is_igmenu) {
				cGame.drawDialogGradient(cGame.game_currentGameCategory, 0, 300);

				// Draw top bar
				cGame.render_drawTopBar(y, false);
			} else {
				cGame.render_drawBackground(
						cGame.g,
						cGame.getString(cGame.load_stringBuffer,
								cGame.game_stateStack[((cGame.game_currentState + 2) % 32)] + 0 - 15));
				cGame.timer_paint();
				cGame.level_paint();
				cGame.DrawMenuNet(); // add the fancy background
				cGame.DrawIGMenuBG(0, 72, 240, 156);
			}

			y += 61;

			if (!is_igmenu) {
				// Draw Menu Title (HELP)
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, 30), 120, 8, 0x1 | 0x10);

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				// Topic name
				if (cGame.game_currentLanguage == 7) {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							help_varStringArray[0 + help_varIntArray[0]], 220 - 6, y, 0x10 | 0x8);
				} else {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							help_varStringArray[0 + help_varIntArray[0]], 240 - 11, y, 0x10 | 0x8);
				}

				// Display navigation arrows
				cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
				if (help_varIntArray[3] == 0) {
					if (cGame.game_currentLanguage == 7) {
						cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
								240 - 11 - help_varIntArray[4] - 2 - 15, y + 4, -1, 0, 8);
					} else {
						cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
								240 - 11 - help_varIntArray[4] - 2, y + 4, -1, 0, 8);
					}
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 240 - 11 + 2, y + 4, 1,
							0, 8);
				}

				// Topic row label
				if (cGame.game_currentLanguage == 7) {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.getString(cGame.load_stringBuffer, 70), -2, y, 0x10|0x4);
				} else {
					cGame.load_commonSpriteArray[0].DrawString(cGame.g,
							cGame.getString(cGame.load_stringBuffer, 70), 8, y, 0x10|0x4);
				}

				y += 13;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

				y += 10;

				// Subtopic name
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						help_varStringArray[7
								+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
										: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 240 - 11, y,
						0x10 | 0x8);
				if (help_varIntArray[3] == 1) {
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3,
							240 - 11 - help_varIntArray[4] - 3, y + 4, -1, 0, 8);
					cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 240 - 11 + 2, y + 4, 1,
							0, 8);
				}

				// Subtopic row label
				cGame.load_commonSpriteArray[0].DrawString(cGame.g,
						cGame.getString(cGame.load_stringBuffer, 69), 8, y, 0x10 | 0x4);
				animYOffset = 0;
				cGame.render_firstColor = 0xF5812B;
				cGame.render_secondColor = 0x68A6CF;

				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				// By now y is 105, so the page is centred at 150 + 52 = 202 with height 195.
				// help_varIntArray[2] advances one step per paint while DrawPage returns a
				// positive value and restarts at 0 otherwise.
				y += 8;

				// Display topic information
				if (cGame.load_commonSpriteArray[0].DrawPage(
						cGame.g,
						help_varStringArray[27
								+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
										: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 120,
						150 + ((y - animYOffset) >> 1) + 0, 240 - 24, 300 - y - animYOffset + 0,
						help_varIntArray[2], true) > 0) {

					// Increment animation step
					help_varIntArray[2]++;
				} else {

					// Reset animation
					help_varIntArray[2] = 0;
				}
			} else {
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 13;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				y += 8;

				// In the in-game menu the page sits in a fixed 198 by 143 box centred at y 148.
				if (cGame.load_commonSpriteArray[0]
						.DrawPage(
								cGame.g,
								help_varStringArray[27
										+ ((help_varIntArray[0] < 5) ? (3 * help_varIntArray[0])
												: (15 + (2 * (help_varIntArray[0] - 5)))) + help_varIntArray[1]], 120,
								150 + (0) + -2 + 0, 198, 143, help_varIntArray[2], true) > 0) {

					// Increment animation step
					help_varIntArray[2]++;
				} else {

					// Reset animation
					help_varIntArray[2] = 0;
				}
			}

			cGame.softkey_paint();
		}

		if (message == 3) {
			// The arrays are released on exit, so message 1 or 2 before the next message 0 would
			// dereference null.
			help_varStringArray = null;
			help_varIntArray = null;
		}
	}


    /**
     * Case 0 allocates both arrays and case 3 drops them, so cases 1 and 2 need a case 0 run first
     * and no case 3 since then, or they throw NullPointerException.
     */
    public static void game_handleMessage_STATE_HIGHSCORE(int state) {
        switch (state) {
        case 0:
            // Twenty strings: five entry titles at 0..4, then three sub-entries per entry at 5 +
            // entry * 3 + sub. For example, entry 2, sub 1 is index 12.
            highscore_varStringArray = new String[5 + 5 * 3];
            // Index 0 is the entry, 1 the sub-entry, 3 the selected row and 4 the arrow spacing.
            // Index 3 starts at 0 only because the array is new.
            highscore_varIntArray = new int[4 + 12];
            cGame.softkey_init(-2, -5);
            cGame.NewMascot_Reset();
            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);
            cGame.NewMascot_setText("", cGame.getString(
                    cGame.load_stringBuffer, 72));
            cGame.NewMascot_AddAnimation(0, 1);
            cGame.NewMascot_AddAnimation(3, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
            highscore_varIntArray[1] = 0;
            highscore_varIntArray[0] = 0;
            highscore_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
            highscore_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
            highscore_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
            highscore_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
            highscore_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);

            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    // String ids 0..14 fill the sub-entry slots in the same order as the slots.
                    highscore_varStringArray[5 + row * 3 + col] = cGame.getString(
                            cGame.load_stringBuffer, 0 + (row * 3 + col));
                }
            }

            cGame.load_commonSpriteArray[0]
                    .UpdateStringSize(highscore_varStringArray[0 + highscore_varIntArray[0]]);
            // Must follow UpdateStringSize, which sets ASprite._text_w. The 22 adds margin so the
            // arrows sit clear of the text.
            highscore_varIntArray[4] = 20 + ASprite._text_w + 2;
            break;
        case 1:
            if (!is_igmenu) {
                cGame.NewMascot_updatePosition();
            }

            cGame.softkey_update();
            // Only selection 1 leaves the screen. game_nextSubState is reset only outside the
            // in-game menu.
            if (cGame.softkey_currentSelection != 1)
                ;
            else {
                if (!is_igmenu) {
                    cGame.game_nextSubState = 0;
                }

                cGame.undeckState();
            }

            if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                // Only a navigation key plays a sound, sound 1.
                int sound = -1;

                // highscore_varIntArray[3] is the selected row: 0 picks one of 5 entries
                // (index 0), 1 picks one of 3 sub-entries (index 1)
                if ((cGame.game_keyPressedSingle & 32784) != 0) {
                    sound = 1;

                    // A new entry resets the sub-entry to 0. Both indices wrap, so entry 0 goes
                    // back to 4 and sub 0 goes back to 2.
                    if (highscore_varIntArray[3] == 0) {
                        highscore_varIntArray[1] = 0;
                        if (--highscore_varIntArray[0] < 0) {
                            highscore_varIntArray[0] = 5 - 1;
                        }
                    } else {
                        if (--highscore_varIntArray[1] < 0) {
                            highscore_varIntArray[1] = 3 - 1;
                        }
                    }
                } else {
                    if ((cGame.game_keyPressedSingle & 65600) != 0) {
                        sound = 1;

                        if (highscore_varIntArray[3] == 0) {
                            highscore_varIntArray[1] = 0;
                            if (++highscore_varIntArray[0] >= 5) {
                                highscore_varIntArray[0] = 0;
                            }
                        } else {
                            if (++highscore_varIntArray[1] >= 3) {
                                highscore_varIntArray[1] = 0;
                            }
                        }
                    } else {
                        if ((cGame.game_keyPressedSingle & 16388) != 0) {
                            sound = 1;

                            // The row index only toggles between 0 and 1, whichever way it moves.
                            if (--highscore_varIntArray[3] < 0) {
                                highscore_varIntArray[3] = 1;
                            }
                        } else {
                            if ((cGame.game_keyPressedSingle & 131328) != 0) {
                                sound = 1;

                                if (++highscore_varIntArray[3] >= 2) {
                                    highscore_varIntArray[3] = 0;
                                }
                            }
                        }
                    }
                }

                if (sound != -1) {
                    // Sounds play only while soft key selection 0 is active.
                    if (cGame.softkey_currentSelection == 0) {
                        cGame.PlaySound(sound);
                    }
                }

                // The width is recomputed for the highlighted row's text, because case 2 places
                // the arrows around that row using index 4.
                if (highscore_varIntArray[3] == 0) {
                    cGame.load_commonSpriteArray[0]
                            .UpdateStringSize(highscore_varStringArray[0 + highscore_varIntArray[0]]);

                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 72));
                } else {
                    cGame.load_commonSpriteArray[0]
                            .UpdateStringSize(highscore_varStringArray[5 + highscore_varIntArray[0] * 3
                                    + highscore_varIntArray[1]]);

                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 71));
                }

                highscore_varIntArray[4] = 20 + ASprite._text_w + 2;
            }
            break;

        case 2:
            if (is_igmenu) {
                cGame.DrawIGMenuBG(37, 72, 166, 156);
            } else {
                cGame.g.setClip(0, 0, 240, 300);
                cGame.render_drawTopBar(0, false);
                // The gradient is clipped to start 25 pixels down, leaving the top bar untouched.
                // The full clip is then restored.
                cGame.g.setClip(0, 0 + 25, 240, 300 - 25);
                drawMascotGradient(cGame.g, 12254207, 3187197, 0, 300, 10);
                cGame.g.setClip(0, 0, 240, 300);

                int dateY = 8;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].DrawString(cGame.g,
                        cGame.currentDate, 240 - 2, dateY, 24);
            }

            int y = 22 + 12;
            if (highscore_varIntArray[3] == 0) {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
            } else {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            }
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, highscore_varStringArray[0 + highscore_varIntArray[0]], 240 / 2,
                            y, 17);
            cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
            if (highscore_varIntArray[3] == 0) {
                // The arrows sit half the spacing plus 2 either side of centre. For example,
                // _text_w 60 gives spacing 82, so the arrows are at x 77 and 163.
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        3, 240 / 2 - highscore_varIntArray[4] / 2 - 2, y + 4, -1, 0,
                        8);
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        2, 240 / 2 + highscore_varIntArray[4] / 2 + 2, y + 4, 1, 0,
                        8);
            }

            if (highscore_varIntArray[3] == 1) {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
            } else {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            }
            y += 13;
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, highscore_varStringArray[5 + highscore_varIntArray[0] * 3
                            + highscore_varIntArray[1]], 240 / 2, y, 17);

            if (highscore_varIntArray[3] == 1) {
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        3, 240 / 2 - highscore_varIntArray[4] / 2 - 2, y + 4, -1, 0,
                        8);
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        2, 240 / 2 + highscore_varIntArray[4] / 2 + 2, y + 4, 1, 0,
                        8);
            }

            y += 18;
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 31),
                            240 / 2, y, 17);

            y += 18;
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            for (int i = 0; i < 3; i++) {
                cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
                        .getString(cGame.load_stringBuffer, 75 + i), 10 + 30, y
                        + 13 * i, 20);
            }

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            int line = 0;
            for (; line < 3; line++) {
                // Record ints are 4 bytes wide, with three values per sub-entry starting at 301.
                // For example, entry 1, sub 2, line 0 reads offset 301 + 15 * 4 = 361. The last
                // value read is at 477.
                cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame
                                .GetRecordDataInt(301 + ((highscore_varIntArray[0] * 3 + highscore_varIntArray[1]) * 3 + line)
                                        * 4), 120 + 80, y + 13 * line,
                        24);
            }

            if (!is_igmenu) {
                cGame.NewMascot_RenderWithText(cGame.g,
                        cGame.game_currentGameCategory, 65);
            }
            cGame.softkey_paint();
            break;

        case 3:
            cGame.softkey_init(-2, -3);

            highscore_varStringArray = null;
            highscore_varIntArray = null;
            break;
        }
    }

    
    public static void game_handleMessage_STATE_USERINFO(int message) {
        if (message == 0) {
            // Push state 6 only when it is not already the next state, so entering again adds no
            // second copy.
            if (cGame.peekNextState() != 6) {
                cGame.pushState(6, true);
            }
            cGame.game_nextSubState = 0;
            // Slot layout of load_varIntArray. [0] is the choice in sub-states 2-3. [2] is the
            // name length. [3..10] are eight digits: pair 3-4, pair 5-6 and year 7-10. [11] is the
            // digit cursor, 0..7. [12] is an extra accept flag for sub-state 1.
            cGame.load_varStringArray = new String[3];
            cGame.load_varIntArray = new int[13];
            // A userInfo_nextState of 0 or more jumps straight to that sub-state. Any negative
            // value starts at sub-state 0.
            if (userInfo_nextState >= 0) {
                cGame.game_nextSubState = userInfo_nextState;
            } else if (userInfo_nextState != -2) {
                cGame.game_nextSubState = 0;
            }
            cGame.date_Initialize();
            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(0xe0, 0x11b);
            cGame.NewMascot_SetPosition(0x1e, 0x1a2);
            cGame.NewMascot_SetTargetPosition(0x1e, 0x109);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
        }
        if (message == 1) {
            cGame.softkey_update();
            cGame.NewMascot_updatePosition();
            int i;
            int j;
            int k;
            long l;
            // The sub-state chosen during one frame takes effect at the start of the next update.
            cGame.game_currentSubState = cGame.game_nextSubState;
            switch (cGame.game_currentSubState) {
                case 0:
                    i = cGame.GetRecordDataByte(646);
                    if (i == 1) {
                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer,327));
                    } else {
                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer,688));
                    }
                    cGame.NewMascot_SetPosition(0x1e, 0x109);
                    if (userInfo_userName == null) {
                        userInfo_userName = new StringBuffer(cGame.GetRecordPlayerName(7));
                    } else {
                        userInfo_userName.delete(0,userInfo_userName.length());
                        userInfo_userName.append(cGame.GetRecordPlayerName(7));
                    }
                    // A null value forces the softkey setup in sub-state 1 on its first pass.
                    userInfo_userNameOld = null;
                    cGame.m_nameEntered =
                            cGame.GetRecordPlayerName(7);
                    cGame.NameEntryResetTicker();
                    cGame.load_varIntArray[0] = 0;
                    cGame.load_varIntArray[1] = 0;
                    cGame.load_varIntArray[2] =
                            userInfo_userName.length();
                    cGame.softkey_init(-5, -5);
                    cGame.load_varIntArray[12] = 0;
                    cGame.load_varStringArray[0] =
                            cGame.getString(cGame.load_stringBuffer, 325);
                    cGame.load_varStringArray[1] =
                            cGame.getString(cGame.load_stringBuffer, 202);
                    cGame.load_varStringArray[2] =
                            cGame.getString(cGame.load_stringBuffer, 328);
                    cGame.game_nextSubState = 1;
                    break;

                case 1:
                    // Accept needs a non-empty name plus either the right softkey or flag [12].
                    // When userInfo_nextState >= 0 the handler returns to the caller with
                    // destination 2. Otherwise it goes on to sub-state 2.
                    if (userInfo_userName.length() > 0
                            && (cGame.softkey_currentSelection == 2
                            || cGame.load_varIntArray[12] == 1)) {
                        cGame.SetRecordPlayerName(7,
                                userInfo_userName.toString());
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 2;
                        }
                    } else if (cGame.softkey_currentSelection == 1
                            && userInfo_nextState >= 0) {
                        cGame.game_destinationState = 2;
                        cGame.popState();
                    }
                    // Softkeys are rebuilt only when the name length crosses zero, or on the first
                    // pass when userInfo_userNameOld is null. An empty name hides the right
                    // softkey (-5). The left one is -2 only when userInfo_nextState >= 0.
                    k = userInfo_userName.length();
                    l = userInfo_userNameOld == null ? 0 : userInfo_userNameOld.length();
                    if (k != l || userInfo_userNameOld == null) {
                        int i2 = userInfo_nextState >= 0 ? -2 : -5;
                        int k1 = -3;
                        boolean flag = false;
                        if (k == 0
                                && (l > 0 || userInfo_userNameOld == null)) {
                            k1 = -5;
                            flag = true;
                        } else if (k >= 0 && l == 0) {
                            flag = true;
                        }
                        if (flag) {
                            cGame.softkey_init(i2, k1);
                        }
                        userInfo_userNameOld = userInfo_userName.toString();
                    }
                    // userInfo_userName is refreshed after the length check, so a change from this
                    // frame drives the softkeys on the next frame.
                    cGame.NameEntryUpdateName();
                    userInfo_userName.delete(0,userInfo_userName.length());
                    userInfo_userName.append(cGame.m_nameEnteredNext);
                    break;

                case 2:
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 336));
                    cGame.softkey_init(-2, -3);
                    cGame.load_varStringArray[0] =
                            cGame.getString(cGame.load_stringBuffer, 331);
                    cGame.load_varStringArray[1] =
                            cGame.getString(cGame.load_stringBuffer, 332);
                    // A stored value of 2 is shown as 0, so the choice is always 0 or 1.
                    cGame.load_varIntArray[0] = cGame.GetRecordDataByte(13) == 2 ? 0 : (int) cGame.GetRecordDataByte(13);
                    cGame.game_nextSubState = 3;
                    break;

                case 3:
                    if (cGame.softkey_currentSelection == 2
                            || (cGame.game_keyPressedSingle & 0x40020) != 0) {
                        cGame.SetRecordDataByte(13, cGame.load_varIntArray[0]);
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 4;
                        }
                    } else if (cGame.softkey_currentSelection == 1) {
                        // Only a positive userInfo_nextState leaves the state here. A value of 0
                        // returns to name entry.
                        if (userInfo_nextState > 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 0;
                        }
                    }
                    if ((cGame.game_keyPressedSingle & 0x4004) != 0
                            || (cGame.game_keyPressedSingle & 0x8010) != 0
                            || (cGame.game_keyPressedSingle & 0x20100) != 0
                            || (cGame.game_keyPressedSingle & 0x10040) != 0) {
                        // Toggles between 0 and 1.
                        cGame.load_varIntArray[0] = cGame.load_varIntArray[0] + 1 & 1;
                    }
                    break;

                case 4:
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 334));
                    cGame.softkey_init(-2, -3);
                    cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 334);
                    
        
                    k = (int) cGame.GetRecordDataShort(14);
                    // A stored year of 1900 is shown as 1980. Example: 1987 splits into 1, 9, 8,
                    // 7, and a byte of 25 splits into 2, 5.
                    if (k == 1900) {
                        k = 1980;
                    }
                    cGame.load_varIntArray[7] = k / 1000;
                    cGame.load_varIntArray[8] = k / 100 % 10;
                    cGame.load_varIntArray[9] = k / 10 % 10;
                    cGame.load_varIntArray[10] = k % 10;
                    j = cGame.GetRecordDataByte(16);
                    cGame.load_varIntArray[3] = j / 10;
                    cGame.load_varIntArray[4] = j % 10;
                    l = cGame.GetRecordDataByte(17);
                    cGame.load_varIntArray[5] = (int) (l / 10L);
                    cGame.load_varIntArray[6] = (int) (l % 10L);
                    cGame.load_varIntArray[11] = 0;
                    cGame.game_nextSubState = 5;
                    break;

                case 5:
                    // Confirm with the right softkey, or with mask 0x40000 while the cursor is on
                    // the last digit (7).
                    if (cGame.softkey_currentSelection == 2
                            || cGame.load_varIntArray[11] == 7
                            && (cGame.game_keyPressedSingle & 0x40000) != 0) {
                        // Rebuild values from the digits. Example: 1, 9, 8, 7 gives 1987, and 2, 5
                        // gives 25.
                        i = cGame.load_varIntArray[7] * 1000 + cGame.load_varIntArray[8] * 100 + cGame.load_varIntArray[9] * 10 + cGame.load_varIntArray[10];

                        j = cGame.load_varIntArray[3] * 10 + cGame.load_varIntArray[4];
                        k = cGame.load_varIntArray[5] * 10 + cGame.load_varIntArray[6];
                        

                        cGame.SetRecordDataShort(14, i);
                        cGame.SetRecordDataByte(16, j);
                        cGame.SetRecordDataByte(17, k);
                        
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                        }
                        // Confirming always pops. The destination is set only when
                        // userInfo_nextState >= 0.
                        cGame.popState();
                    } else if (cGame.softkey_currentSelection == 1) {
                        if (userInfo_nextState > 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 2;
                        }
                    }
                    // Skip input handling when no key is pressed or held.
                    if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
                        break;
                    }
                    if ((cGame.game_keyPressedSingle & 0x4000) != 0
                            || (cGame.game_keyPressedHeld & 0x4000) != 0
                            || (cGame.game_keyPressedSingle & 0x20000) != 0
                            || (cGame.game_keyPressedHeld & 0x20000) != 0) {
                        // Mask 0x4000 raises the digit. Mask 0x20000 lowers it.
                        j = (cGame.game_keyPressedSingle & 0x4000) != 0 || (cGame.game_keyPressedHeld & 0x4000) != 0 ? 1 : -1;
                        k = cGame.load_varIntArray[11];
                        // for other languages the first two field pairs are swapped
                        if (cGame.game_currentLanguage != 0) {
                            if (k <= 1) {
                                k += 2;
                            } else if (k <= 3) {
                                k -= 2;
                            }
                        }
                        // Adding 10 before the modulo keeps the result non-negative, so the digit
                        // wraps both ways: 0 with -1 gives 9, and 9 with +1 gives 0.
                        cGame.load_varIntArray[3 + k] =
                                (cGame.load_varIntArray[3 + k] + j + 10) % 10;
                        cGame.input_validate(k);
                    } else if ((cGame.game_keyPressedSingle & 0x8000) != 0) {
                        // The cursor is clamped to 0..7 in both directions.
                        cGame.load_varIntArray[11]--;
                        if (cGame.load_varIntArray[11] < 0) {
                            cGame.load_varIntArray[11] = 0;
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x10000) != 0
                            || (cGame.game_keyPressedSingle & 0x40000) != 0) {
                        cGame.load_varIntArray[11]++;
                        if (cGame.load_varIntArray[11] > 7) {
                            cGame.load_varIntArray[11] = 7;
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x3ff) != 0) {
                        k = cGame.load_varIntArray[11];
                        if (cGame.game_currentLanguage != 0) {
                            if (k <= 1) {
                                k += 2;
                            } else if (k <= 3) {
                                k -= 2;
                            }
                        }
                        cGame.input_init(cGame.load_varIntArray[3 + k]);
                        cGame.load_varIntArray[3 + k] = cGame.input_getKeyPressNumericValue(9);
                        cGame.input_validate(k);
                        cGame.load_varIntArray[11]++;
                        if (cGame.load_varIntArray[11] > 7) {
                            cGame.load_varIntArray[11] = 7;
                        }
                    }
                    break;
            }
        }
        if (message == 2) {
            cGame.render_drawTopBar(0, false);

            // Limit the gradient to the area below the top bar, then restore the full 240x300
            // clip.
            cGame.g.setClip(0, 25, 240, 275);

            drawMascotGradient(cGame.g, 0xbafbff, 0x30a1fd, 0, 0x12c, 10);

            cGame.g.setClip(0, 0, 240, 300);
            
            int k;
            String s;
            int l1;
            int j = 0;
            switch (cGame.game_currentSubState) {
                case 0:
                case 1:
                    k = 75;
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 120, k, 17);

                    k += 13;

                    cGame.g.setClip(75, k, 90, 13);

                    //draw our border
                    cGame.g.setColor(0x304b5f);
                    cGame.g.drawRect(75, k, 89, 12);

                    //draw our background
                    cGame.g.setColor(0x9FC4EE);
                    cGame.g.fillRect(76, k + 1, 88, 11);

                    // Alternate between the two name strings on the parity of
                    // m_ticksLeftToAddChar.
                    s = cGame.m_ticksLeftToAddChar % 2 == 0 ? cGame.m_nameEnteredNext : cGame.m_nameEntered;
                    // Width comes from m_nameEnteredNext whichever string is drawn, so the text
                    // keeps its position while it alternates. Centre example: a width of 40 gives
                    // x 100.
                    cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.m_nameEnteredNext);
                    l1 = ASprite._text_w;
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, s, 120 - (l1 / 2), k + 2, 20);

                    cGame.g.setClip(0, 0, 240, 300);

                    cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, 326), 120, 150, 216, 300, 0, true, 17);
                    break;
                case 2:
                case 3:
                    k = 130;
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 116, k - 2 - 2, 40);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[1], 116, k + 2, 24);

                    //draw our check boxes
                    //draw our border
                    cGame.g.setColor(0x9999AA);
                    cGame.g.drawRect(124, k - 9 - 2, 8, 8);
                    cGame.g.drawRect(124, k + 2, 8, 8);

                    //draw our background
                    cGame.g.setColor(0xffffcc);
                    cGame.g.fillRect(125, (k - 9 - 2) + 1, 7, 7);
                    cGame.g.fillRect(125, k + 2 + 1, 7, 7);
                    if (cGame.load_varIntArray[0] == 0) {

                        //draw our icon
                        cGame.load_commonSpriteArray[1].PaintFrame(cGame.g, 2, 123, k - 9 - 2 - 3, 0, 0, 0);
                    } else {
                        cGame.load_commonSpriteArray[1].PaintFrame(cGame.g, 2, 123, k + 2 - 3, 0, 0, 0);
                    }
                    break;
                case 4:
                case 5:
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 120, 100, 3);

                    int l = 45;
                    int i2 = 139;
                    // The row has ten columns 15 px apart, starting at x 45. Columns 2 and 5 are
                    // dots, so there are eight digit boxes. j counts boxes only, so it matches the
                    // cursor in load_varIntArray[11].
                    for (int k2 = 0; k2 < 10; k2++) {
                        if (k2 == 2 || k2 == 5) {
                            cGame.load_commonSpriteArray[0].DrawString(cGame.g, ".", l, i2 + 1, 17);
                        } else {
                            //draw our border
                            cGame.g.setColor(0x9999AA);
                            cGame.g.drawRect((l - 5) - 0, i2 - 0, 11 - 0, 10 - 0);

                            //draw our background
                            if (j == cGame.load_varIntArray[11]) {
                                cGame.g.setColor(0x9999AA);
                            } else {
                                cGame.g.setColor(0xffffcc);
                            }
                            cGame.g.fillRect(((l - 5) - 0) + 1, (i2 - 0) + 1, (11 - 0) - 1, (10 - 0) - 1);

                            // Same swap as in the update: the first two boxes show slots 2-3 and
                            // the next two show slots 0-1. Because k2 is 2 for the dot, k2 <= 4
                            // only reaches boxes 3 and 4.
                            if (cGame.game_currentLanguage != 0) {
                                if (k2 <= 1) {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j + 2], l - 0, (i2 + 1) - 0, 17);
                                } else if (k2 <= 4) {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j - 2], l - 0, (i2 + 1) - 0, 17);
                                } else {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j], l - 0, (i2 + 1) - 0, 17);
                                }
                            } else {
                                cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j], l - 0, (i2 + 1) - 0, 17);
                            }
                            
                            if (j == cGame.load_varIntArray[11]) {
                                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[1], 5, l - 0, i2 - 0 - 6, 0, -1, 8);
                                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[1], 4, l - 0, (i2 + 9) - 0 + 7, 0, 1, 8);
                            }
                            j++;
                        }
                        l += 15;
                    }
                    break;
            }
            cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 0x41);
            cGame.softkey_paint();
        }
        // On exit, save the record and reset userInfo_nextState, so the next entry starts at name
        // entry.
        if (message == 3) {
            cGame.SaveLoadRecord(true);
            userInfo_nextState = -1;
            userInfo_userNameOld = null;
        }
    }

    public static void game_handleMessage_STATE_DIALOG(int message) {
        if (message == 0) {
            dialog_ok = 0;
            dialog_timeElapsed = 0;
        }
        if (message == 1) {
            // Message 296 has no softkeys. It closes by itself once the accumulated game_timeDiff
            // exceeds 1500, with dialog_ok set to 2.
            if (dialog_DisplayMessage == 296) {
                cGame.softkey_init(-5, -5);
                dialog_timeElapsed = (int) (dialog_timeElapsed + cGame.game_timeDiff);
                if (dialog_timeElapsed > 1500) {
                    dialog_ok = 2;
                    cGame.undeckState();
                }
            } else {
                cGame.softkey_init(-2, -3);
                cGame.softkey_update();
                // A softkey counts only if its label is not hidden (-5). dialog_ok stays 0 until
                // an answer is given: 2 for right, 1 for left.
                if (cGame.softkey_currentSelection != 0) {
                    if (cGame.softkey_currentSelection == 2
                            && cGame.softkey_rightText != -5) {
                        dialog_ok = 2;
                        cGame.undeckState();
                    } else if (cGame.softkey_currentSelection == 1
                            && cGame.softkey_leftText != -5) {
                        dialog_ok = 1;
                        cGame.undeckState();
                    }
                }
            }
        }
        if (message == 2) {
            int i = cGame.game_currentState;
            // Draw the screen of the state one slot further on (wrapping at 32) underneath the
            // dialog by calling its paint handler, then restore the current state before anything
            // else reads it.
            cGame.game_currentState = (cGame.game_currentState + 1) % 32;
            cGame.sendMessage(2);
            cGame.game_currentState = i;
            cGame.DrawMenuNet();

            cGame.DrawIGMenuBG(0, 72, 240, 156);

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, dialog_DisplayMessage), 120, 150, 145, 136, 0, true);

            cGame.softkey_paint();
        }
    }

    public static void game_handleMessage_STATE_IGP(int i) {
        if (i == 0) {
            cGame.StopSounds();

            // Record byte 18 is cleared and saved before control passes to IGP.
            cGame.SetRecordDataByte(18, 0);
            cGame.SaveLoadRecord(true);

            IGP.initialize(Z0.midlet_instance,
                    Z0.midlet_gameInstance, 240, 300);

            int language = 0;
            switch (cGame.game_currentLanguage) {
                case 0:
                    language = 0;
                    break;
                case 1:
                    language = 2;
                    break;
                case 2:
                    language = 1;
                    break;
                case 3:
                    language = 3;
                    break;
                case 4:
                    language = 4;
                    break;
                case 5:
                    language = 5;
                    break;
                case 6:
                    language = 6;
                    break;
                default:
                    break;
            }
            
            // Only values 1 and 2 enter anything. Any other value leaves IGP initialized but not
            // entered.
            if (wichIGP == 1) {
                IGP.enterIGP(cGame.getString(cGame.load_stringBuffer,207), 0);
            } else if (wichIGP == 2) {
                IGP.enterGLive(cGame.getString(cGame.load_stringBuffer,207), 0);
            }
        }

        if (i == 1) {

            // Translate this frame's key bits into one IGP key code. The first matching bit in
            // this order wins, and several bits share a code.
            int j = 0;
            if ((cGame.game_keyPressedSingle & 0x4000) != 0) {
                j = 21;
            } else if ((cGame.game_keyPressedSingle & 0x20000) != 0) {
                j = 32;
            } else if ((cGame.game_keyPressedSingle & 0x8000) != 0) {
                j = 23;
            } else if ((cGame.game_keyPressedSingle & 0x10000) != 0) {
                j = 24;
            } else if ((cGame.game_keyPressedSingle & 0x2000) != 0) {
                 j = 25;
            } else if ((cGame.game_keyPressedSingle & 0x40000) != 0) {
                    j = 25;
            } else if ((cGame.game_keyPressedSingle & 0x1000) != 0) {
                    j = 26;
                }
                //check the numerals
                else if ((cGame.game_keyPressedSingle & 0x1) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x2) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x4) != 0) {
                    j = 21;
                } else if ((cGame.game_keyPressedSingle & 0x8) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x10) != 0) {
                    j = 23;
                } else if ((cGame.game_keyPressedSingle & 0x20) != 0) {
                    j = 25;
                } else if ((cGame.game_keyPressedSingle & 0x40) != 0) {
                    j = 24;
                } else if ((cGame.game_keyPressedSingle & 0x80) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x100) != 0) {
                    j = 32;
                } else if ((cGame.game_keyPressedSingle & 0x200) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x400) != 0) {
                    j = 0;
                }
            // IGP.update returning true ends the state.
            if (IGP.update(j)) {
                cGame.popState();
            }
        }
        if (i == 2) {
            IGP.paint(cGame.g);

        }
    }

    public static void game_handleMessage_STATE_ONLINE(int i) {
        if (i == 0) {          
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
        }
        if (i == 1) {
            cGame.UpdateOnline();
        }
        // No drawing takes place while the state is exiting.
        if (i == 2 && !cGame.game_bExitCurrentState) {
            cGame.RenderOnline();
        }
        
        if (i == 3) {
            // The online strings are discarded on exit.
            cGame.buffStrings.removeAllElements();           
        }
    }
}

import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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
					cGame.load_spriteListSize = 2;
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
}

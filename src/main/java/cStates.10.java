import javax.microedition.lcdui.Graphics;

/**
 * Scoreboard state for the intro mode test: message 0 initialises, 1 updates once per tick, 2
 * renders and 3 closes. Also holds gradient and dialog drawing helpers.
 */
public final class cStates {

	/**
	 * Two colours per bar: even index fills the bar, odd index fills its score label.
	 */
	public static int[] test_bar_color = {
		0xADF2,
		0xA8E1F8,
		0xED1C24,
		0xFFA78C,
		0xFF9900,
		0xFFFCD5,
		0x3CB878,
		0xBDF2B6,
		0x7F007F,
		0xFF00FF,
		0x0000,
	};

    static boolean isFirstTime;
	static int m_showMascotStep;

	static int m_trainTestPercentage;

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
		// The span must be at least one band tall; if end_y - start_y is less than BAND_HEIGHT,
		// BAND_NUM is 0 and the divisions below throw ArithmeticException.
		BAND_NUM = (BAND_END_Y-BAND_START_Y) / BAND_HEIGHT;
		BAND_NUM = (BAND_END_Y-BAND_START_Y) / BAND_HEIGHT;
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

}

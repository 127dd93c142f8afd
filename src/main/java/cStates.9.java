public final class cStates {
    public static int curItem;

    static boolean m_backFromBrainChart;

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


}

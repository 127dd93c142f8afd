/**
 * Bubble and perception mini-games. Bubble state lives in cGame.load_varIntArray as blocks of 9
 * slots, one per bubble: 3 x, 12 y, 21 x velocity, 30 y velocity, 39 animation (-1 gone, 4
 * bursting), 48 animation frame, 75 curve index, 84 size flag, 102 symbol, 111 gravity.
 */
public final class cMiniGames
{
	//Bubbles
	static long m_subStateTicks = 0L;
	static byte[] m_dataLevels;
	static int m_goodAnswer = 0;

	/**
	 * Fixed physics step in milliseconds. Every velocity and gravity step is scaled by 62/1000,
	 * whatever the real frame time.
	 */
	static int m_timeDelta = 62;
	static int m_goodAnswerIndex = -1;
	static int m_badAnswer = -1;
	static byte[] m_dataBubbles;
	static byte[] m_dataHorizVel;
	static byte[] m_dataVertJitterMin;
	static byte[] m_dataVertJitter;
	static int[] m_dataGravity;
	static short[] m_dataGravityRandomness;
	/**
	 * One buffer shared by all bubbles. The curves of every bubble together must fit in 180
	 * entries.
	 */
	static short[] m_bubbleHeights = new short[180];
	static short[] m_bubbleHeightStart = new short[9];
	static short[] m_bubbleHeightEnd = new short[9];
	static int m_answer = -1;
	static boolean m_explode = false;
	static int m_explodeTicks = 0;
	static int m_explodeNum = -1;
	static int m_questionType;

	static void precomputeHeights()
	{
		short hi = 0;
		// Build a shuffled permutation of 0..8. Bubble i later takes r[i] as its symbol.
		int[] rr = RandomNumbers( 0, cGame.load_varIntArray[2], cGame.load_varIntArray[2] );
		int[] r = new int[9];

		for( int j = 0; j < r.length; j++ )
		{
			r[j] = j;
		}

		//Shuffle
		for( int i = 0; i < 50; i++ )
		{
			int j = cGame.RandInt( 0, r.length - 1 );
			int n = cGame.RandInt( 0, r.length - 1 );

			int h = r[j];
			r[j] = r[n];
			r[n] = h;
		}

		// Pushes the values 3, 6, 7 and 8 behind the other five, so the first five bubbles only
		// get symbols 0, 1, 2, 4 and 5.
		if( m_questionType >= 4 )
		{
			for( int i = 0; i < r.length; i++ )
			{
				for( int j = i + 1; j < r.length; j++ )
				{
					if( r[i] == 3 || r[i] == 6 || r[i] == 7 || r[i] == 8 )
					{
						int h = r[i];
						r[i] = r[j];
						r[j] = h;
					}
				}
			}
		}

		//Precompute the height curve of each bubble
		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			m_bubbleHeightStart[i] = hi;
			// Height in 16.16 fixed point. The start is 220 less 18 for a small bubble or 24 for a
			// large one.
			int n = 220 << 16;
			// Negated so the bubble starts moving up the screen. This spends the velocity, so it
			// must be set again before the next call.
			cGame.load_varIntArray[30 + i] = -cGame.load_varIntArray[30 + i];

			if( cGame.load_varIntArray[84 + i] == 0 )
			{
				n -= 18 << 16;
			}
			else
			{
				n -= 24 << 16;
			}

			// Records one height per step until gravity brings the velocity to zero or above, so
			// each curve runs from the floor to its top. With velocity -100<<16, a step moves 6.2
			// pixels. The gravity at 111+i must be positive, and velocity times 62 stays within
			// int range only below about 528 pixels a second.
			do
			{
				m_bubbleHeights[hi] = (short)( n >> 16 );
				cGame.load_varIntArray[30 + i] += cGame.load_varIntArray[111 + i] * m_timeDelta / 1000;
				n = n + ( cGame.load_varIntArray[30 + i] * m_timeDelta / 1000 );
				hi++;

			} while( cGame.load_varIntArray[30 + i] < 0 );

			m_bubbleHeightEnd[i] = (short)( hi - 1 );
			// Start each bubble at a different point of its curve. With start 0, end 30, 5 bubbles
			// and rr[i] 2, the index is 12.
			cGame.load_varIntArray[75 + i] = m_bubbleHeightStart[i] + ( rr[i] * ( m_bubbleHeightEnd[i] - m_bubbleHeightStart[i] ) ) / cGame.load_varIntArray[2];
			cGame.load_varIntArray[12 + i] = m_bubbleHeights[cGame.load_varIntArray[75 + i]] << 16;
		}

		m_goodAnswerIndex = -1;
		int min = 999;
		int max = -999;
		int minh = 999;
		int maxh = -999;
		int offset;

		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			// Types 0 to 3 pick the correct bubble by height or symbol. Types 4 to 8 always make
			// bubble 0 correct and force its symbol.
			cGame.load_varIntArray[102 + i] = r[i];

			if( cGame.load_varIntArray[84 + i] == 0 )
			{
				offset = 18;
			}
			else
			{
				offset = 24;
			}

			if( m_questionType == 0 && m_bubbleHeights[m_bubbleHeightEnd[i]] - offset < min )
			{
				min = m_bubbleHeights[m_bubbleHeightEnd[i]] - offset;
				m_goodAnswerIndex = i;
			}
			else if( m_questionType == 1 && m_bubbleHeights[m_bubbleHeightEnd[i]] + offset > max )
			{
				max = m_bubbleHeights[m_bubbleHeightEnd[i]] + offset;
				m_goodAnswerIndex = i;
			}
			else if( m_questionType == 2 && cGame.load_varIntArray[102 + i] > maxh )
			{
				maxh = cGame.load_varIntArray[102 + i];
				m_goodAnswerIndex = i;
			}
			else if( m_questionType == 3 && cGame.load_varIntArray[102 + i] < minh )
			{
				minh = cGame.load_varIntArray[102 + i];
				m_goodAnswerIndex = i;
			}
			else if( i == 0 )//Fixed answer
			{
				if( m_questionType == 4 )
				{
					m_goodAnswerIndex = i;
					cGame.load_varIntArray[102 + i] = 0;
				}
				else if( m_questionType == 7 )
				{
					m_goodAnswerIndex = i;
					cGame.load_varIntArray[102 + i] = 5;
				}
				else if( m_questionType == 8 )
				{
					m_goodAnswerIndex = i;
					cGame.load_varIntArray[102 + i] = 4;
				}
				else if( m_questionType == 6 )
				{
					m_goodAnswerIndex = i;
					cGame.load_varIntArray[102 + i] = 2;
				}
				else if( m_questionType == 5 )
				{
					m_goodAnswerIndex = i;
					cGame.load_varIntArray[102 + i] = 1;
				}
				// The symbol bubble 0 gave up replaces the duplicate. This must happen at i == 0,
				// before later bubbles copy r[i].
				for( int j = 1; j < r.length; j++ )//Keep the fixed answer unique
				{
					if( r[j] == cGame.load_varIntArray[102 + i] )
					{
						r[j] = r[0];
						break;
					}
				}
			}
		}
	}

	static void Paint()
	{
		cGame.load_spriteArray[2].PaintFrame( cGame.g, 0, 0, 212, 0, 0, 0 );

		int clipX = cGame.g.getClipX();
		int clipY = cGame.g.getClipY();
		int clipWidth = cGame.g.getClipWidth();
		int clipHeight = cGame.g.getClipHeight();

		cGame.g.setClip( 0, 26, 240, 239 );

		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			if( cGame.load_varIntArray[39 + i] != -1 )
			{
				int x = cGame.load_varIntArray[3 + i] >> 16;
				int y = cGame.load_varIntArray[12 + i] >> 16;
				int frame = 12 + cGame.load_varIntArray[102 + i];
				if( cGame.load_varIntArray[84 + i] == 0 )
				{
					frame = 21 + cGame.load_varIntArray[102 + i];
				}
				int aframe = cGame.load_varIntArray[48 + i] % cGame.load_spriteArray[0].GetAFrames( cGame.load_varIntArray[39 + i] );

				cGame.load_spriteArray[0].PaintAFrame( cGame.g, cGame.load_varIntArray[39 + i], aframe, x, y, 0, 0, 0 );
				// A bursting bubble shows no symbol.
				if( cGame.load_varIntArray[39 + i] != 4 )
				{
					cGame.load_spriteArray[0].PaintFrame( cGame.g, frame, x, y, 0, 0, 0 );
				}

				// The correct bubble flashes with palettes 0 and 1 and the wrong pick with 2 and
				// 3, alternating each tick.
				if( i == m_goodAnswer )
				{
					if( cGame.load_varIntArray[39 + i] < 4 )
					{
						cGame.load_spriteArray[1].SetCurrentPalette( (int)( m_subStateTicks & 1L ) );
						cGame.load_spriteArray[1].PaintAFrame( cGame.g, cGame.load_varIntArray[39 + i], aframe, x, y, 0, 0, 0 );
					}
				}
				else if( i == m_badAnswer )
				{
					cGame.load_spriteArray[1].SetCurrentPalette( (int)( 2L + ( m_subStateTicks & 1L ) ) );
					cGame.load_spriteArray[1].PaintAFrame( cGame.g, cGame.load_varIntArray[39 + i], aframe, x, y, 0, 0, 0 );
				}
			}
		}

		//Mirrored bubbles
		cGame.g.setClip( 0, 212, 240, 37 );
		int palette = cGame.load_spriteArray[0].GetCurrentPalette();
		cGame.load_spriteArray[0].SetCurrentPalette( 1 );

		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			if( cGame.load_varIntArray[39 + i] != -1 )
			{
				int x = cGame.load_varIntArray[3 + i] >> 16;
				// Mirrored about y 220. A bubble at 200 is drawn at 240, inside the 212 to 249
				// strip.
				int y = 220 + ( 220 - ( cGame.load_varIntArray[12 + i] >> 16 ) );
				int frame = 12 + cGame.load_varIntArray[102 + i];
				if( cGame.load_varIntArray[84 + i] == 0 )
				{
					frame = 21 + cGame.load_varIntArray[102 + i];
				}

				cGame.load_spriteArray[0].PaintAFrame( cGame.g, cGame.load_varIntArray[39 + i],
					cGame.load_varIntArray[48 + i] % cGame.load_spriteArray[0].GetAFrames( cGame.load_varIntArray[39 + i] ), x, y, 0, 0, 0 );
				if( cGame.load_varIntArray[39 + i] != 4 )
				{
					cGame.load_spriteArray[0].PaintFrame( cGame.g, frame, x, y, 2, 0, 0 );
				}

				// The switch to the surface animation happens only here, while drawing. It fires
				// when the curve index is back at the start of the curve.
				if( cGame.load_varIntArray[39 + i] != -1 && cGame.load_varIntArray[39 + i] != 4
					&& cGame.load_varIntArray[75 + i] == m_bubbleHeightStart[i] )
				{
					cGame.load_varIntArray[39 + i] = cGame.load_varIntArray[84 + i] == 0 ? 3 : 1;
					cGame.load_varIntArray[48 + i] = 0;
				}
			}
		}

		cGame.load_spriteArray[0].SetCurrentPalette( palette );
		cGame.g.setClip( clipX, clipY, clipWidth, clipHeight );

		//Advance animations
		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			if( cGame.load_varIntArray[39 + i] != -1 )
			{
				int aframe = cGame.load_varIntArray[48 + i];
				aframe++;
				if( aframe >= cGame.load_spriteArray[0].GetAFrames( cGame.load_varIntArray[39 + i] ) )
				{
					if( cGame.load_varIntArray[39 + i] == 4 )
					{
						cGame.load_varIntArray[39 + i] = -1;
					}
					else
					{
						cGame.load_varIntArray[39 + i] = cGame.load_varIntArray[84 + i] == 0 ? 2 : 0;
					}
					aframe = 0;
				}
				cGame.load_varIntArray[48 + i] = aframe;
			}
		}

		PaintQuestion( getBubblesQuestionText(), 270 );
	}

	static String getBubblesQuestionText()
	{
		switch( m_questionType )
		{
			case 0:
				return cGame.getString( cGame.load_stringBuffer, 224 );
			case 1:
				return cGame.getString( cGame.load_stringBuffer, 225 );
			case 2:
				return cGame.getString( cGame.load_stringBuffer, 226 );
			case 3:
				return cGame.getString( cGame.load_stringBuffer, 227 );
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Types 4 to 8 share one text, with the colour name inserted.
				return cGame.Replace( cGame.getString( cGame.load_stringBuffer, 228 ), "%1", getBubblesQuestionColorText() );
			default:
				return "?";
		}
	}

	static String getBubblesQuestionColorText()
	{
		int stringId = -1;
		int color = 6;
		switch( m_questionType )
		{
			case 4:
				stringId = 257;
				color = 2;
				break;
			case 5:
				stringId = 255;
				color = 4;
				break;
			case 6:
				stringId = 251;
				color = 10;
				break;
			case 7:
				stringId = 252;
				color = 12;
				break;
			case 8:
				stringId = 254;
				color = 3;
				break;
			default:
				break;
		}
		// Wraps the name in a colour code and switches back to colour 6. Colour 10 is written as
		// "^a".
		return new StringBuffer().append( "^" ).append( Integer.toHexString( color ) )
			.append( cGame.getString( cGame.load_stringBuffer, stringId ) ).append( "^" ).append( Integer.toHexString( 6 ) )
			.toString();
	}

	static void updateBubbles()
	{
		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			if( cGame.load_varIntArray[39 + i] != -1 )
			{
				//Go up the curve, then back down
				int h = cGame.load_varIntArray[75 + i];
				if( h > m_bubbleHeightEnd[i] )
				{
					// Past the top, walk the curve backwards. With start 0 and end 10, index 12
					// reads 9, and index 20 reads 1 before the reset to 0.
					h = m_bubbleHeightEnd[i] + m_bubbleHeightEnd[i] - h + 1;
				}
				cGame.load_varIntArray[12 + i] = m_bubbleHeights[h] << 16;

				if( cGame.load_varIntArray[75 + i] >= m_bubbleHeightStart[i] + ( m_bubbleHeightEnd[i] - m_bubbleHeightStart[i] ) * 2 )
				{
					cGame.load_varIntArray[75 + i] = m_bubbleHeightStart[i];
				}
				else
				{
					cGame.load_varIntArray[75 + i]++;
				}

				//Bounce on the screen sides
				if( cGame.load_varIntArray[3 + i] >> 16 < 24 )
				{
					cGame.load_varIntArray[3 + i] = 24 << 16;
					cGame.load_varIntArray[21 + i] = -cGame.load_varIntArray[21 + i];
				}
				else if( cGame.load_varIntArray[3 + i] >> 16 > 216 )
				{
					cGame.load_varIntArray[3 + i] = 216 << 16;
					cGame.load_varIntArray[21 + i] = -cGame.load_varIntArray[21 + i];
				}
				cGame.load_varIntArray[3 + i] += cGame.load_varIntArray[21 + i] * m_timeDelta / 1000;
			}
		}

		int pressed = -1;
		for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
		{
			// Symbol k answers to key bit 2<<k, so symbol 0 is key 1. Only the first matching
			// bubble in index order counts, and only while m_answer is -1.
			if( ( cGame.game_keyPressedSingle & ( 2 << cGame.load_varIntArray[102 + i] ) ) != 0 && m_answer == -1 )
			{
				cGame.game_keyPressed = 0;
				pressed = i;
				break;
			}
		}

		if( pressed >= 0 )
		{
			m_answer = pressed;
			if( pressed == m_goodAnswerIndex )
			{
				cGame.level_setAnswer( true );
				cGame.game_nextSubState = 5;
				cGame.game_currentSubState = 5;
				m_badAnswer = -1;
			}
			else
			{
				cGame.level_setAnswer( false );
				cGame.game_nextSubState = 6;
				cGame.game_currentSubState = 6;
				m_badAnswer = pressed;
			}
			m_goodAnswer = m_goodAnswerIndex;
			for( int i = 0; i < cGame.load_varIntArray[2]; i++ )
			{
				if( i != m_goodAnswerIndex )
				{
					m_explode = true;
					m_explodeTicks = 0;
					m_explodeNum = -1;
				}
			}
		}

		// One bubble bursts every second update, in index order, sparing the correct bubble and
		// the chosen one.
		if( m_explode )
		{
			m_explodeTicks++;
			if( m_explodeTicks % 2 == 0 )
			{
				m_explodeNum++;
				if( m_explodeNum != m_goodAnswerIndex && m_explodeNum != m_answer )
				{
					cGame.load_varIntArray[39 + m_explodeNum] = 4;
					cGame.load_varIntArray[48 + m_explodeNum] = 0;
				}
			}
		}
	}

	public static void game_handleMessage_STATE_MINIGAME_BUBBLES( int msg )
	{
		if( msg == 0 )
		{
			// msg 0 initialises, 1 updates, 2 paints and 3 frees data.
			cGame.load_varIntArray = new int[120];
			short[] gravity = null;
			try
			{
				// Seven tables of 98 entries each. The byte tables take 98 bytes. The short table
				// at 490 takes 196 bytes, so it ends where the next one starts at 686.
				m_dataLevels = Arrays.readByteArray( "/levels.dat", 0, 98 );
				m_dataBubbles = Arrays.readByteArray( "/levels.dat", 98, 98 );
				m_dataHorizVel = Arrays.readByteArray( "/levels.dat", 196, 98 );
				m_dataVertJitterMin = Arrays.readByteArray( "/levels.dat", 294, 98 );
				m_dataVertJitter = Arrays.readByteArray( "/levels.dat", 392, 98 );
				gravity = Arrays.readShortArray( "/levels.dat", 490, 98 );
				m_dataGravityRandomness = Arrays.readShortArray( "/levels.dat", 686, 98 );
			}
			catch( Exception e )
			{
			}
			m_dataGravity = new int[gravity.length];
			for( int i = 0; i < gravity.length; i++ )
			{
				// Gravity converted to 16.16 fixed point.
				m_dataGravity[i] = gravity[i] << 16;
			}
			ASprite.Gc();
			cGame.level_init();
			cGame.load_varIntArray[0] = 0;
			cGame.setMiniNextState( 2, 0 );
			cGame.load_varIntArray[1] = 3999;
		}

		if( msg == 1 )
		{
			m_subStateTicks += 1L;
			// Sub-states run 0 question, 2 countdown, 3 new round, 4 play, 5 and 6 answer shown,
			// then back to 3. State 1 is time over.
			cGame.game_currentSubState = cGame.game_nextSubState;
			if( cGame.game_currentSubState != 1 )
			{
				if( cGame.timer_update( true ) )
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[1] = 0;
					cGame.softkey_init( -5, -5 );
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			switch( cGame.game_currentSubState )
			{
				case 0:
					if( cGame.UpdateQuestion() )
					{
						cGame.game_nextSubState = 2;
					}
					break;
				case 1:
					// Counts milliseconds since time ran out. Leaves after 1.5 s or on any key.
					cGame.load_varIntArray[1] += cGame.game_timeDiff;
					if( cGame.load_varIntArray[1] >= 1500
						|| ( cGame.game_keyPressedSingle | cGame.game_keyPressedHeld ) != 0 )
					{
						cGame.popState();
					}
					break;
				case 2:
					if( cGame.UpdateCountDown() )
					{
						cGame.game_nextSubState = 3;
					}
					break;
				case 3:
					// Must run before precomputeHeights, which spends the velocities it reads.
					generateBubbles();
					precomputeHeights();
					cGame.level_timeCounterMillis = 0;
					cGame.game_nextSubState = 4;
					m_goodAnswer = -1;
					m_badAnswer = -1;
					break;
				case 4:
					if( cGame.cheatOn )
					{
						cGame.cheatAnswer( 5 );
					}
					updateBubbles();
					break;
				case 5:
				case 6:
					updateBubbles();
					if( cGame.UpdateCheckAnswer() )
					{
						cGame.game_nextSubState = 3;
					}
					break;
				default:
					break;
			}
		}

		if( msg == 2 )
		{
			cGame.render_drawBackground( cGame.g, cGame.getString( cGame.load_stringBuffer, 9 ) );
			cGame.timer_paint();
			if( cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0
				|| cGame.game_currentSubState == 5 || cGame.game_currentSubState == 6 )
			{
				Paint();
			}
			else if( cGame.game_currentSubState == 1 )
			{
				Paint();
				cGame.render_drawTimeOver();
			}
			else if( cGame.game_currentSubState == 0 )
			{
				cGame.RenderQuestion( false );
			}
			else
			{
				cGame.render_drawCountdown( cGame.game_countdown_time );
			}

			if( cGame.game_currentSubState == 5 )
			{
				cGame.render_drawAnswer( true );
			}
			else if( cGame.game_currentSubState == 6 )
			{
				cGame.render_drawAnswer( false );
			}

			if( cGame.game_currentSubState > 0 )
			{
				cGame.level_paint();
			}
		}

		if( msg == 3 )
		{
			m_dataLevels = null;
			m_dataBubbles = null;
			m_dataHorizVel = null;
			m_dataVertJitter = null;
			m_dataGravity = null;
			m_dataGravityRandomness = null;
			ASprite.Gc();
		}
	}

	//Perception
	static final int[] k_iconFrames =
	{
		9, 10, 11, 12, 13, 14, 15, 16, 17, 4, 6, 2, 7, 8, 1, 0
	};
	static final int[][] k_iconsPerCategory =
	{
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8 },
		{ 9, 10, 11, 12, 13 },
	};
	static final int[] k_colorPalette =
	{
		0, 1, 2, 3
	};

	static int m_currentQuestionType;
	static int m_currentIconCount;

	//Generic stats
	static int[] m_categorieStats;
	static int[] m_subCategorieStats;
	static int[] m_colorStats;
	static int[] m_behaviorStats;

	//Icons
	static int[] m_iconType;
	static int[] m_iconCategory;
	static int[] m_iconColorPaletteIndex;
	static int[] m_iconBehavior;
	static int[] m_iconX;
	static int[] m_iconY;
	static boolean[] m_iconVisible;
	static int[] m_iconRotation;
	static boolean[] m_iconDirectionForward;

	static byte[] m_ParamTotalIcons_PERCEPTION;
	static byte[] m_ParamMaxColors_PERCEPTION;
	static byte[] m_ParamQuestionType_PERCEPTION;
	static byte[] m_ParamEnableNumbers_PERCEPTION;
	static byte[] m_ParamEnableLetters_PERCEPTION;
	static byte[] m_ParamEnableAnimals_PERCEPTION;
	static byte[] m_ParamEnableVehicles_PERCEPTION;
	static byte[] m_ParamEnableThings_PERCEPTION;
	static byte[] m_ParamEnableUpsideDown_PERCEPTION;
	static byte[] m_ParamEnableMovingHorizontally_PERCEPTION;
	static byte[] m_ParamEnableMovingVertically_PERCEPTION;
	static byte[] m_ParamEnableMovingZigZag_PERCEPTION;
	static byte[] m_ParamEnableShadowed_PERCEPTION;
	static byte[] m_ParamEnableRolling_PERCEPTION;
	static byte[] m_ParamEnablePulsing_PERCEPTION;
	static int m_iconAnimTicks = 0;
	static int m_subStatePerception = 0;
	static int m_subStatePerceptionTicks = 0;
	static int m_questionsCount;
	static int m_correctCount = 0;
	static String m_questionText;
	static int[] m_occupiedCellMask;
	static String m_inputString;

	/**
	 * Key bit k gives digit k, and the lowest set bit wins. Returns an empty string when no digit
	 * key is pressed.
	 */
	static String getKeyString()
	{
		if( ( cGame.game_keyPressedSingle & 1 ) != 0 )
		{
			return "0";

		}
		else if( ( cGame.game_keyPressedSingle & 2 ) != 0 )
		{
			return "1";

		}
		else if( ( cGame.game_keyPressedSingle & 4 ) != 0 )
		{
			return "2";

		}
		else if( ( cGame.game_keyPressedSingle & 8 ) != 0 )
		{
			return "3";

		}
		else if( ( cGame.game_keyPressedSingle & 0x10 ) != 0 )
		{
			return "4";

		}
		else if( ( cGame.game_keyPressedSingle & 0x20 ) != 0 )
		{
			return "5";

		}
		else if( ( cGame.game_keyPressedSingle & 0x40 ) != 0 )
		{
			return "6";

		}
		else if( ( cGame.game_keyPressedSingle & 0x80 ) != 0 )
		{
			return "7";

		}
		else if( ( cGame.game_keyPressedSingle & 0x100 ) != 0 )
		{
			return "8";

		}
		else if( ( cGame.game_keyPressedSingle & 0x200 ) != 0 )
		{
			return "9";

		}
		else
		{
			return "";
		}
	}
}

import javax.microedition.lcdui.Graphics;

public final class cMiniGames
{
	////////////////////////////////////////////////////////////////////////////////////////
	// MINIGAMES
	////////////////////////////////////////////////////////////////////////////////////////

	static long                     m_subStateTicks                             = 0;

	public static int[] SAILORFROG_temp;
	public static int[] COMBINE_temp;
	public static int[] ESCAPE_temp;
	public static int[] FRACTIONS_temp;
	public static int[] DOMINO_temp;
	public static int[] PERCEPTION_temp;
	public static int[] CONSTELLATIONS_temp;
	public static int[] MNEMONIC_temp;
	public static int[] KEYCODE_temp;
	static byte[] m_dataLevels;
	
	static long interpolateLinear ( long value, long x0, long x1, long y0, long y1 ) 
	{
		long result = 0;
		long x0tmp = x0;
		long x1tmp = x1;
		long y0tmp = y0;
		long y1tmp = y1;

		if ( x0tmp > x1tmp ) { long t = x0tmp; x0tmp = x1tmp; x1tmp = t; }
		if ( y0tmp > y1tmp ) { long t = y1tmp; y1tmp = y0tmp; y0tmp = t; }

		// Rejects a value outside the x range and x0 == x1, so the division below never sees zero.
		if ( value >= x0tmp && value <= x1tmp && x0tmp != x1tmp )
		{
			// The range check uses the sorted copies but the formula uses the original ends, so
			// descending ranges work. Example: value 5 from [0,10] to [100,200] gives 150; from
			// [10,0] it gives 150 as well.
			result = y0 + ( value - x0 ) * ( y1 - y0 ) / ( x1 - x0 );
		}
		else
		{
			throw new RuntimeException( "Invalid Arguments" + ": Value " + value + " in [" + x0 + "," + x1 + "], to [" + y0 + "," + y1 + "]" );
		}

		return result;
	}
	
	static byte interpolateByte( byte i_level, byte[] i_XLevels, byte[] i_YValues ) 
	{
		int l_levelIndex = 0;

		if ( i_XLevels.length != i_YValues.length )
		{
			throw new RuntimeException( "Invalid Arguments" );
		}	
		else if ( i_level < i_XLevels[ 0 ] )
		{
			throw new RuntimeException( "First Level lower than specified level: " + i_XLevels[ 0 ] + " < " + i_level );
		}
		else
		{
			// Stops at the first X above the level, so X[i-1] <= level < X[i]. X must be
			// ascending. A level equal to an X returns that Y exactly. Example: X {1,5}, Y
			// {10,30}, level 3 gives 20.
			for ( l_levelIndex = 0; l_levelIndex < i_XLevels.length && i_XLevels[ l_levelIndex ] <= i_level; ++l_levelIndex );

			// A level past the last X is clamped to the last Y.
			if ( l_levelIndex == i_XLevels.length )
			{
				return i_YValues[ l_levelIndex - 1 ];
			}
			else
			{
				return (byte)interpolateLinear( i_level, i_XLevels[ l_levelIndex - 1 ], i_XLevels[ l_levelIndex ], i_YValues[ l_levelIndex - 1 ], i_YValues[ l_levelIndex ] );
			}
		}
	}
	
	static short interpolateShort( byte i_level, byte[] i_XLevels, short[] i_YValues ) 
	{
		int l_levelIndex = 0;

		if ( i_XLevels.length != i_YValues.length )
		{
			throw new RuntimeException( "Invalid Arguments" );
		}	
		else if ( i_level < i_XLevels[ 0 ] )
		{
			throw new RuntimeException( "First Level lower than specified level: " + i_XLevels[ 0 ] + " < " + i_level );
		}
		else
		{
			for ( l_levelIndex = 0; l_levelIndex < i_XLevels.length && i_XLevels[ l_levelIndex ] <= i_level; ++l_levelIndex );

			if ( l_levelIndex == i_XLevels.length )
			{
				return i_YValues[ l_levelIndex - 1 ];
			}
			else
			{
				return (short)interpolateLinear( i_level, i_XLevels[ l_levelIndex - 1 ], i_XLevels[ l_levelIndex ], i_YValues[ l_levelIndex - 1 ], i_YValues[ l_levelIndex ] );
			}
		}
	}
	
	static int interpolateInt( byte i_level, byte[] i_XLevels, int[] i_YValues )
	{
		int l_levelIndex = 0;

		if ( i_XLevels.length != i_YValues.length )
		{
			throw new RuntimeException( "Invalid Arguments" );
		}	
		else if ( i_level < i_XLevels[ 0 ] )
		{
			throw new RuntimeException( "First Level lower than specified level: " + i_XLevels[ 0 ] + " < " + i_level );
		}
		else
		{
			for ( l_levelIndex = 0; l_levelIndex < i_XLevels.length && i_XLevels[ l_levelIndex ] <= i_level; ++l_levelIndex );

			if ( l_levelIndex == i_XLevels.length )
			{
				return i_YValues[ l_levelIndex - 1 ];
			}
			else
			{
				return (int)interpolateLinear( i_level, i_XLevels[ l_levelIndex - 1 ], i_XLevels[ l_levelIndex ], i_YValues[ l_levelIndex - 1 ], i_YValues[ l_levelIndex ] );
			}
		}			
	}

	public static void drawBottomBar( int i_x, int i_y, int i_width, boolean i_platformVersion, boolean i_useBlackColor, boolean i_showBorder )
	{
		cGame.g.setColor( i_useBlackColor ? 0x767C90 : cGame.BOTTOM_COLOR[ i_platformVersion ? cGame.game_currentGameCategory + 6 : cGame.game_currentGameCategory ] );
		cGame.g.fillRect( i_x, i_y, i_width, 41 );

		if( i_showBorder )
		{
			cGame.render_drawButtonFrame( i_x, i_y, i_width, 41, 2, 0xEEEEEE );
		}
	}

	static int[] RandomNumbers( int i_firstNumber, int i_lastNumber, int i_numberCount )
	{
		// The range is [first, last). It returns null when it holds fewer than count values. An
		// equal size gives a full permutation.
		if ( ( i_lastNumber - i_firstNumber ) < i_numberCount )
		{
			return null;
		}
		
		int l_numbers = i_lastNumber - i_firstNumber;
		int[] l_A = new int[ l_numbers ], l_B = new int[ l_numbers ];
	
		for ( int l_i = 0, l_n = i_firstNumber; l_n < i_lastNumber; ++l_n, ++l_i )
		{
			l_A[ l_i ] = l_n;
			l_B[ l_i ] = ( cGame.game_random.nextInt() & 0x7fffffff ) % ( 1000 - 0 ) + 0;
		}
	
		boolean l_Swapped = false;
	
		do
		{
			l_Swapped = false;
			
			// Bubble sort on random keys 0..999 that restarts from the front after every swap. It
			// shuffles the values, and equal keys keep their order.
			for ( int l_i = 0; l_i < l_numbers - 1; ++l_i )
			{	
				if ( l_B[l_i] > l_B[l_i + 1])
				{
					int l_tmp = l_A[l_i];
					l_A[l_i] = l_A[l_i + 1];
					l_A[l_i + 1] = l_tmp;	
	
					l_tmp = l_B[l_i];
					l_B[l_i] = l_B[l_i + 1];
					l_B[l_i + 1] = l_tmp;	
	
					l_Swapped = true;
					
					break;
				}
			}
		}
		while ( l_Swapped );
	
		// The first count shuffled values, all distinct. Example: (0, 5, 3) gives 3 different
		// numbers from 0..4.
		int[] l_result = new int[ i_numberCount ];
		for( int l_i = 0; l_i < i_numberCount; ++l_i )
		{
			l_result[ l_i ] = l_A[ l_i ];
		}
	
		l_A = null;
		l_B = null;
		
		return l_result;
	}
	
	
	static void FillRectUsingDrawRGB( Graphics g, int color, int x, int y, int width, int height, int alpha )
	{
		int i_red   = 255 * alpha / 100;
		int oldColor = cGame.g.getColor();
		int l_x = x, l_y = y, l_height = height, l_width = width;
		
		g.setColor( color );
	
		if ( l_x < 0 )
		{
			l_width += l_x;
			l_x = 0;
		}
		
		if ( l_y < 0 )
		{
			l_height += l_y;
			l_y = 0;
		}
	
		// Clips the right edge to the 240 px width. Example: x 200, width 60 gives width 40. A
		// rect fully off screen ends with width or height <= 0, and fillRect then draws nothing.
		if ( l_x + l_width >= 240 )
		{
			l_width -= -(240) + l_x + l_width;
		}
	
		// Same clipping against the 300 px height.
		if ( l_y + l_height >= 300 )
		{
			l_height -= -(300) + l_y + l_height;
		}
		
		g.fillRect( l_x, l_y, l_width, l_height );
		
		// Puts back the color that was read before setColor.
		g.setColor( oldColor );
	}

	static void FillRectUsingDrawRGB( Graphics g, int color, int x, int y, int width, int height, boolean is_xclear )
	{
		int oldColor = cGame.g.getColor();
		int l_x = x, l_y = y, l_height = height, l_width = width;

		g.setColor( color );
		
		if ( l_x < 0 )
		{
			l_width += l_x;
			l_x = 0;
		}
		
		if ( l_y < 0 )
		{
			l_height += l_y;
			l_y = 0;
		}
	
		if ( l_x + l_width >= 240 )
		{
			l_width -= -(240) + l_x + l_width;
		}
	
		if ( l_y + l_height >= 300 )
		{
			l_height -= -(300) + l_y + l_height;
		}
			
		g.fillRect( l_x, l_y, l_width, l_height );
	
		g.setColor( oldColor );
	}
	
	static void PaintQuestion( String pregunta, int pixel_linea, int i_limit)
	{
		int l_offset= 0;
		
		if( pregunta != null )
		{
			cGame.load_commonSpriteArray[ 0 ].SetCurrentPalette( 6 );
			cGame.load_commonSpriteArray[ 0 ].DrawPage( cGame.g, pregunta, 120, pixel_linea + 0, 216 - l_offset, 300, 3, true );
		}
	}

	static void PaintQuestion( String pregunta, int pixel_linea)
	{
		PaintQuestion( pregunta, pixel_linea, 32 );
	}
	
////////////////////////////////////////////////////////////////////////////////////////
// GAME: SAILORFROG
////////////////////////////////////////////////////////////////////////////////////////

static int            m_subState_SHAKERS_Ticks = 0;
static int            m_correctAnswerIndex_COMBINE;
static int            m_goodAnswer             = 0;
static boolean        m_hardQuestion           = false;
static String         m_strInput               = "";
static long           m_lastInputTime          = 0;
static int                  m_frogCount;
static int                  m_streamsXOffset;
static int                  m_currentStreams;
static int[]                m_streams_X;
/**
 * Indexed [stream][level]. It needs at least 8 streams and 30 levels, because addBranch reads
 * stream+1 up to 7 and level+1 up to 28, and m_route is cleared up to index 29.
 */
static boolean[][]          m_turns;
static int[]                m_route;
static int[]                m_frog_X;
static int[]                m_frog_Y;
static int[]                m_frog_Stream;
static int[]                m_frog_Color;
static int                  m_routeStep;
static int                  m_routeLength;
static boolean              m_frog_Waiting;
static boolean              m_frog_Moving;

static int m_move_Direction     = 0;
static int m_move_NextDirection = 0;

	static int   m_selection;
	static int   m_waterAnim;
	static int   m_animRiverTicks;
	static int   m_waterFrame;
static byte[]  m_ParamLevel_SailorFrog;
static byte[]  m_ParamStreams_SailorFrog;
static byte[]  m_ParamTurns_SailorFrog;
static byte[]  m_ParamNoise_SailorFrog;

static boolean              m_doCheat;
static String               m_prompt;

static boolean addBranch( int stream, int level, int branchProb )
{
	if ( ( stream % 2 ) == 0 )
	{
		// Even streams use about half the period. Example: 5 becomes 3. The result is always at
		// least 1 when callers pass at least 1.
		branchProb = (int)( branchProb / 2 ) + 1;
	}

	// Levels 0 and 28 and up never branch. This leaves the start row and the last level free.
	if ( level == 0 || level >= 28 )
	{
		return false;
	}
	
	// A turn is refused if this stream or a neighbouring stream already has a turn at level-1,
	// level or level+1, so turns never touch. Streams 0..7 are assumed.
	if ( ( level > 0 )   && m_turns[stream][level - 1] )
	{
		return false;
	}
	if ( ( level < 29 )  && m_turns[stream][level + 1] )
	{
		return false;
	}
	if ( stream > 0 )
	{
		if ( m_turns[stream - 1][level] )
		{
			return false;
		}
		if ( ( level > 0 )  && m_turns[stream - 1][level - 1] )
		{
			return false;
		}
		if ( ( level < 29 ) && m_turns[stream - 1][level + 1] )
		{
			return false;
		}
	}
	if ( stream < 7 )
	{
		if ( m_turns[stream + 1][level] )
		{
			return false;
		}
		if ( ( level > 0 )  && m_turns[stream + 1][level - 1] )
		{
			return false;
		}
		if ( ( level < 29 ) && m_turns[stream + 1][level + 1] )
		{
			return false;
		}
	}	

	// The level must be a multiple of the period, and the random value 0..100 must be above 50 (50
	// of 101 values).
	if ( ( level % ( branchProb ) == 0 ) && ( ( cGame.game_random.nextInt() & 0x7fffffff ) % ( 100 - 0 + 1 ) + 0 > 50 ) )
	{
		return true;
	}
	return false;
}

/**
 * True only if every active stream has at least one turn. It returns false at the first stream
 * without one.
 */
static boolean isConnected()
{
	int test = 0;
	boolean ret = true;
	for ( int stream = 0; stream < m_currentStreams; stream++ )
	{
		int turn = 0;
		for ( int level = 0; level < 29; level++ )
		{
			if ( m_turns[stream][level] )
			{
				turn = 1;
				break;
			}
		}
		ret &= turn != 0;
		if( !ret )
		{
			return ret;
		}
	}
	return ret;
}

static String getFrogColorName( int frogColor )
{
	// Only colors 0..2 are mapped. The name is wrapped as "^", hex code, name, then "^6".
	int traductionID = -1, l_color = -1;
	
	switch( frogColor )
	{
		case 0:
			traductionID = 252;
			l_color = 0xC;
		break;
		
		case 1:
			traductionID = 251;
			l_color = 0xA;
		break;
		
		case 2:
			traductionID = 255;
			l_color = 0x4;
		break;
	}
	
	return "^" + Integer.toHexString( l_color ) +
			cGame.getString( cGame.load_stringBuffer, traductionID ) + "^" + Integer.toHexString( 6 ) ;
}

static void generateCircuit( int difficulty, int hpoint, int offset )
{
	cGame.level_timeCounterMillis = 0;
	// The frog count is capped by the stream count. The distinct-stream loop below would never end
	// if frogs outnumbered streams.
	m_frogCount = ( cGame.game_currentTrainingMode == 1 ) ? 3 : 1;
	
	if ( difficulty < m_frogCount )
	{
		m_frogCount = difficulty;
	}
	
	m_currentStreams = difficulty;
	// Centers the streams, spaced 3 units of 10 px apart. Example: 4 streams are 100 px wide, so
	// the offset is 70.
	m_streamsXOffset = ( 240 - ( 10 * ( m_currentStreams * 3 - 2 ) ) ) >> 1;
	
	SelectionBox_Setup( m_streamsXOffset, 255, 22, 41, 8, 0, 0x00FF00, 0x315C6B, 0x4689BD, 0xC5E7FF, 0, cGame.load_commonSpriteArray[0], 6, cGame.load_commonSpriteArray[0], 6, 2 );
	for ( int stream = 0; stream < m_currentStreams; ++stream )
	{
		m_streams_X[stream] = stream * 3;			
		SelectionBox_AddItemString("" + (char)('A' + stream));
		for ( int level = 0; level < 29; ++level )
		{
			m_turns[stream][level] = false;
		}
	}
	for ( int level = 0; level <= 29; ++level )
	{
		m_route[level] = 0;
	}
	
	m_routeStep   = 0;
	m_routeLength = 0;

	m_move_Direction = 3;

	cGame.load_spriteArray[ 0 ].SetCurrentAnimation( 1, true );
	m_frog_Waiting = true;
	m_frog_Moving = false;
	m_frog_Color[0] = ( cGame.game_random.nextInt() & 0x7fffffff ) % ((3 - 1) - 0 + 1) + 0;
	m_prompt = ( cGame.game_currentTrainingMode == 1 ) ? cGame.Replace( cGame.getString( cGame.load_stringBuffer, 231 ), "%1", getFrogColorName( m_frog_Color[0] ) ) : cGame.getString( cGame.load_stringBuffer, 230 );

	for ( int frog = 0, streamsSelected = 0; frog < m_frogCount; ++frog )
	{
		// Offsetting by frog index mod 3 gives up to 3 frogs different colors.
		m_frog_Color[frog] = ( m_frog_Color[0] + frog ) % 3 ;
		do
		{
			m_frog_Stream[frog] = ( cGame.game_random.nextInt() & 0x7fffffff ) % ((m_currentStreams - 1) - 0 + 1) + 0;
		}
		while ( ( streamsSelected & ( 1 << m_frog_Stream[frog] ) ) != 0 );
		// The bitmask keeps each frog on its own stream.
		streamsSelected |= ( 1 << m_frog_Stream[frog] );
		m_frog_X[frog] = m_streams_X[m_frog_Stream[frog]];
	}

	int currentStream = m_frog_Stream[0];
	int initialStream = m_frog_Stream[0];
	int prevStream, nBranches = 0, branchesDelta, incX = 1, stream2;
	// Splits the 29 levels into hpoint+1 legs. The last leg takes the remainder. Example: hpoint 2
	// gives legs of 9, 9 and 11, and the frog ends at level 28.
	int frogMaxTicks = 29 / ( hpoint + 1 ), linksFrog, ticks;
	m_frog_Y[0] = 0;
	for ( int momentum = 0; momentum <= hpoint; ++momentum )
	{
		linksFrog = frogMaxTicks;
		int frogY = m_frog_Y[0];
		if ( momentum == hpoint )
		{
			linksFrog = 29 - m_frog_Y[0];
			m_frog_Y[0] = 29 - 1;
		}
		else
		{
			m_frog_Y[0] += linksFrog;
		}
		// Never zero, because addBranch takes the level modulo this value.
		branchesDelta = linksFrog / ( offset + 1 );
		if ( branchesDelta == 0 )
		{
			branchesDelta = 1;
		}
		
		// The frog turns to the previous stream at random, and always when on the last stream, but
		// never from stream 0. m_route stores the leg length, negative for a turn to the previous
		// stream and positive for the next one.
		prevStream = currentStream;
		// Giro al arroyo anterior: al azar, o siempre desde el ultimo arroyo
		if ( ( currentStream != 0 ) &&
		     ( ( ( ( cGame.game_random.nextInt() & 0x7fffffff ) % ( ( ( cGame.game_random.nextInt() & 0x7fffffff ) % 10 + 10 ) - ( ( cGame.game_random.nextInt() & 0x7fffffff ) % 10 + 0 ) + 1 ) + ( ( cGame.game_random.nextInt() & 0x7fffffff ) % 10 + 0 ) ) <= ( ( cGame.game_random.nextInt() & 0x7fffffff ) % 30 + 0 ) ) ||
			   ( currentStream >= m_currentStreams - 1 ) ) )
		{
			if ( currentStream <= 0 )
			{
				throw new RuntimeException( "WTF?" );
			}
			
			m_route[momentum] = -linksFrog;
			// m_turns[s][y] marks a crossing between stream s and s+1 at level y.
			m_turns[currentStream - 1][m_frog_Y[0]] = true;
			for ( stream2 = 0; stream2 < currentStream - 1; ++stream2 )
			{
				for ( ticks = frogY + 1; ticks <= m_frog_Y[0]; ticks += incX )
				{
					if( ticks == m_frog_Y[0] )
					{
						if ( stream2 < currentStream - 2 && addBranch( stream2, ticks, branchesDelta ) )
						{
							m_turns[stream2][ticks] = true;
						}
					}
					else if ( addBranch( stream2, ticks , branchesDelta) )
					{
						m_turns[stream2][ticks] = true;
					}
				}
			}
			for ( stream2 = currentStream + 1; stream2 < m_currentStreams; ++stream2 )
			{
				for ( ticks = frogY + 1; ticks <= m_frog_Y[0]; ticks += incX )
				{
					if ( addBranch( stream2, ticks, branchesDelta ) )
					{
						m_turns[stream2][ticks] = true;
					}
				}
			}
			currentStream--;
		}
		else
		{
			// Giro al arroyo siguiente
			m_route[momentum] = linksFrog;
			m_turns[currentStream][m_frog_Y[0]] = true;
			for ( stream2 = 0; stream2 < currentStream - 1; ++stream2 )
			{
				for ( ticks = frogY + 1; ticks <= m_frog_Y[0]; ticks += incX )
				{
					if ( addBranch( stream2, ticks , branchesDelta) )
					{
						m_turns[stream2][ticks] = true;
					}
				}
			}
			for ( stream2 = currentStream + 1; stream2 < m_currentStreams; ++stream2 )
			{
				for ( ticks = frogY + 1; ticks <= m_frog_Y[0]; ticks += incX )
				{
					if( ticks == m_frog_Y[0] )
					{
						if ( stream2 < m_currentStreams - 1 && addBranch( stream2, ticks, branchesDelta ) )
						{
							m_turns[stream2 + 1][ticks] = true;
						}
					}
					else if ( addBranch( stream2, ticks , branchesDelta) )
					{
						m_turns[stream2][ticks] = true;
					}
				}
			}
			currentStream++;
		}
	}
	
	if ( !isConnected() )
	{
		// It regenerates until every stream has a turn. There is no retry limit, so this relies on
		// randomness.
		generateCircuit( difficulty, hpoint, offset );
	}

	m_frog_Y[0] = 0;
	m_frog_X[0] = m_streams_X[m_frog_Stream[0]];
	m_routeLength = Math.abs(m_route[0]);
	// The first leg decides the first move: direction 2 toward the next stream, 1 toward the
	// previous one.
	m_move_NextDirection = ( m_route[0] > 0 ) ? 2 : 1;
	m_routeStep = 1;
	
	cGame.game_option_selected = ( difficulty >> 1 );
	m_doCheat = false;
}


////////////////////////////////////////////////////////////////////////////////////////
// GAME: COMBINE
////////////////////////////////////////////////////////////////////////////////////////

static byte[] m_ParamLevel_COMBINE;
static byte[] m_ParamPieces_COMBINE;
static byte[] m_ParamAllowMinus_COMBINE;
static byte[] m_ParamAnswers_COMBINE;
	static byte[] m_ParamShapes_COMBINE;


	}

import javax.microedition.lcdui.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.io.DataInputStream;
import java.util.Vector;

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
		branchProb = branchProb / 2 + 1;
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
							m_turns[stream2][ticks] = true;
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

// Zmienne
	// ==============================
	// Minigra SAILORFROG
	// ==============================

	// indx: 0 - inicjalizacja, 1 - aktualizacja, 2 - rysowanie, 3 - zwolnienie zasobów
	public static void game_handleMessage_STATE_MINIGAME_SAILORFROG(int indx)
	{
		if ( indx == 0 )
		{
			cGame.load_varIntArray = new int [9];
			SAILORFROG_temp = new int[1];
			m_subStateTicks = 0;

			cGame.level_init();

			cGame.load_varIntArray[0] = 0;

			cGame.setMiniNextState ( 3, 0);
			cGame.load_varIntArray[3] = 3999;

			m_streams_X = new int[8];

			m_turns = new boolean[8][29];	
			m_route = new int[30];

			try
			{

				// The four 98-byte tables sit back to back in levels.dat, each starting 98 bytes
				// after the previous one.
				m_ParamLevel_SailorFrog = ResourceLoader.readBytes ( "/levels.dat", 11289, 98 );
				m_ParamStreams_SailorFrog = ResourceLoader.readBytes ( "/levels.dat", 11387, 98 );
				m_ParamTurns_SailorFrog = ResourceLoader.readBytes ( "/levels.dat", 11485, 98 );
				m_ParamNoise_SailorFrog = ResourceLoader.readBytes ( "/levels.dat", 11583, 98 );

				m_frog_X = new int[3];
				m_frog_Y = new int[3];
				m_frog_Stream = new int[3];
				m_frog_Color = new int[3];
			} 
			catch ( Exception e )
			{
				throw new RuntimeException ( "levels.dat not found" );
			}

		}
		if ( indx == 1 ) {
			m_subStateTicks += 1;
			// A substate requested during a tick only takes effect at the start of the next
			// update.
			cGame.game_currentSubState = cGame.game_nextSubState;
			if ( cGame.game_currentSubState != 1 )
			{
				// When the timer runs out, play switches to time-over (substate 1), and the
				// counter in slot 3 restarts from 0 for the 1500 ms display.
				if ( cGame.timer_update ( cGame.game_currentSubState == 8 ) )
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[3] = 0;
					cGame.softkey_init(-5,-5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}
			switch ( cGame.game_currentSubState )
			{
			case 0:
				if ( cGame.UpdateQuestion() )
					cGame.game_nextSubState = 3;
				break;
			case 1:

				cGame.load_varIntArray[3] += cGame.game_timeDiff;

				if ( cGame.load_varIntArray[3] >= 1500 || ( cGame.game_keyPressedSingle | cGame.game_keyPressedHeld ) != 0 )
					cGame.popState();
				break;
			case 3:
				if ( cGame.UpdateCountDown() )
					cGame.game_nextSubState = 4;
				break;
			case 4:
				// For example, level 50 gives 450 / 100 = 4.
				cGame.load_varIntArray[2] = (cGame.level_currentLevel * 9) / 100;
				// The level is 1-based for the parameter tables. A byte cast wraps levels above
				// 126 to negative values.
				byte streams = ((byte)((byte)(cGame.level_currentLevel+1)));
				byte lvl = interpolateByte (streams, m_ParamLevel_SailorFrog, m_ParamStreams_SailorFrog);
				// Capped at 8 because the stream position and turn arrays hold 8 streams.
				if ( lvl > 8 ) lvl = 8;
				generateCircuit ( lvl, interpolateByte ((byte)((byte)(cGame.level_currentLevel+1)), m_ParamLevel_SailorFrog, m_ParamTurns_SailorFrog), interpolateByte ((byte)((byte)(cGame.level_currentLevel+1)), m_ParamLevel_SailorFrog, m_ParamNoise_SailorFrog) );
				cGame.game_nextSubState = 8;
				break;
			case 5:
				// Three grid steps per update, so the frog moves three times as fast as the update
				// rate.
				for ( int i = 0; i < 3; i++ )
				{
					if ( !m_frog_Moving )
					{
						m_move_Direction = 0;
						m_frog_Moving = true;
					}
					switch ( m_move_Direction )
					{
					case 0:
						if ( m_routeLength == 0 )
						{
							// A zero route entry ends the walk. The answer is right when the
							// 1-based selection matches the stream the frog ended in.
							if ( m_route[m_routeStep] == 0 )
							{
								m_move_Direction = 3;
								if ( ( m_selection == (m_frog_Stream[0] + 1) ) || m_doCheat )
								{
									cGame.load_spriteArray[0].SetCurrentAnimation ( 5, true );
									cGame.game_nextSubState = 6;
									cGame.level_setAnswer ( true );
								}
								else
								{
									cGame.load_spriteArray[0].SetCurrentAnimation ( 3, true );
									cGame.game_nextSubState = 7;
									cGame.level_setAnswer ( false );
								}
							}
							else
							{
								// The absolute value is the number of rows to move down. The sign
								// of an entry picks the sideways move made after its downward run:
								// positive goes right (direction 2), negative goes left (direction
								// 1).
								m_routeLength = Math.abs ( m_route[m_routeStep] );
								m_move_Direction = m_move_NextDirection;
								if ( m_move_Direction == 2 )
								{
									m_frog_Stream[0]++;
								}
								else
								{
									m_frog_Stream[0]--;
								}
								if ( m_route[m_routeStep] > 0 )
								{
									m_move_NextDirection = 2;
								}
								else
								{
									m_move_NextDirection = 1;
								}
								m_routeStep++;
							}
						}
						else
						{
							m_routeLength--;
							m_frog_Y[0] += 1;
						}
						break;
					case 1:
						// The frog moves one column per step until it reaches the new stream's
						// column, then goes back to moving down.
						if ( m_frog_X[0] > (m_streams_X[m_frog_Stream[0]]) )
						{
							m_frog_X[0] -= 1;
						}
						else
						{
							m_move_Direction = 0;
						}
						break;
					case 2:
						if ( m_frog_X[0] < (m_streams_X[m_frog_Stream[0]]) )
						{
							m_frog_X[0] += 1;
						}
						else
						{
							m_move_Direction = 0;
						}
						break;
					}
				}
				break;
			case 6:
			case 7:
				if ( cGame.UpdateCheckAnswer() )
					cGame.game_nextSubState = 4;
				break;
			case 8:
				cGame.NavigateOptions ( 0, m_currentStreams );
				if ( ( cGame.game_keyPressedSingle & 0x40020 ) != 0 )
				{
					// The selection is 1-based, so 0 would mean no option is selected.
					m_selection = cGame.game_option_selected + 1;
					if ( m_selection > 0 )
					{
						m_frog_Waiting = false;
						cGame.game_nextSubState = 5;
						cGame.load_spriteArray[0].SetCurrentAnimation ( 0, true );
					}
				}
				if ( cGame.cheatOn )
					cGame.cheatAnswer ( 6 );
				break;
			}
		}

		if ( indx == 2 )
		{
			cGame.render_drawBackground ( cGame.g, cGame.getString (cGame.load_stringBuffer, 0 ) );
			cGame.timer_paint();


			// Because && binds tighter than ||, the river scene is drawn in every substate except
			// 0, 1 and 3.
			if ( cGame.game_currentSubState != 3 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0
					|| cGame.game_currentSubState == 6 || cGame.game_currentSubState == 7 )
			{
				PaintQuestion ( m_prompt, 234, 18+cGame.load_commonSpriteArray[0].GetLineSpacing()+6 );
				// This overlay is hidden while the success animation (5) plays.
				if ( cGame.load_spriteArray[0].GetCurrentAnimation() != 5 )
				{
					for ( int _num = 0; _num < m_frogCount; _num++ )
					{
						// Grid cells are 10 px wide and 6 px tall from y 39. The +5 and +3 offsets
						// centre the sprite in its cell.
						cGame.load_spriteArray[0].PaintFrame ( cGame.g, 11, ( m_streamsXOffset + ( m_frog_X[_num] * 10 ) + 5 ), 39 + ( m_frog_Y[_num] * 6 ) + 3, 0, 0, 0 );
					}
				}
				int temp = 0;

				// The water animation advances per paint call, not per update tick, and wraps
				// around its frame count.
				int waterAnimTicks = cGame.load_spriteArray[1].GetAFrameTime ( 0, m_waterFrame );
				if ( m_animRiverTicks > waterAnimTicks )
				{
					m_animRiverTicks = 0;
					m_waterFrame = (m_waterFrame + 1) % cGame.load_spriteArray[1].GetAFrames ( 0 );
				}
				m_animRiverTicks += 1;

				for ( int _frame = 1; _frame < 2; _frame++ )
				{

					for ( int _strm = 0; _strm < 29; _strm++ )
					{

						for ( int _m_currentStreams = 0; _m_currentStreams < m_currentStreams; _m_currentStreams++ )
						{
							// Row 0 draws animation 0 and every later row draws animation 1.
							if ( _strm == 0 )
							{
								m_waterAnim = temp = 0;
								temp = 19;
							}
							else
							{
								m_waterAnim = temp = 1;
								temp = 18;
							}

							cGame.load_spriteArray[1].PaintAFrame ( cGame.g, m_waterAnim, m_waterFrame, m_streamsXOffset + 10 * m_streams_X[_m_currentStreams], 39 + 6 * _strm, 0, 0, 0 );
						}
					}
					for ( int _turn = 0; _turn < m_currentStreams - 1; _turn++ )
					{

						for ( int _strm = 0; _strm < 28; _strm++ )
						{
							if ( m_turns[_turn][_strm] )
							{
								// A turn at row r joins stream t to stream t+1 with a horizontal
								// strip: animation 3 at the left end, 4 at the right end and 2 in
								// between. It only draws when stream t lies to the left of stream
								// t+1.
								for ( int _pos = m_streams_X[_turn]; _pos <= m_streams_X[_turn + 1]; _pos += 1 )
								{
									m_waterAnim = _pos == m_streams_X[_turn] ? 3 : ( _pos == m_streams_X[_turn + 1] ? 4 : 2 );
									cGame.load_spriteArray[1].PaintAFrame ( cGame.g, m_waterAnim, m_waterFrame, m_streamsXOffset + 10 * _pos, 39 + 6 * _strm, 0, 0, 0 );
								}
							}
						}
					}
				}
				for ( int _num = 0; _num < m_frogCount; _num++ )
				{
					cGame.load_spriteArray[0].SetCurrentPalette ( m_frog_Color[_num] );
					// Only frog 0 advances its animation; the others are painted on the current
					// frame.
					cGame.load_spriteArray[0].PaintAndUpdateCurrentAnimation ( cGame.g, 0, m_streamsXOffset + ( m_frog_X[_num] * 10 ) + 5, 39 + ( m_frog_Y[_num] * 6 ) + 3, 0, 0, 0, _num == 0 );
				}

				SelectionBox_Render ( false );
			}
			else if ( cGame.game_currentSubState == 1 )
			{
				cGame.render_drawTimeOver();
			}
			else if ( cGame.game_currentSubState == 0 )
			{
				cGame.RenderQuestion ( false );
			}
			else
			{
				cGame.render_drawCountdown ( cGame.game_countdown_time );
			}
			if ( cGame.game_currentSubState == 6 )
				cGame.render_drawAnswer ( true );
			else if ( cGame.game_currentSubState == 7 )
				cGame.render_drawAnswer ( false );
			if ( cGame.game_currentSubState > 0 )
				cGame.level_paint();
		}
		// This releases the per-game arrays before the sprite collection runs.
		if ( indx == 3 )
		{
			SAILORFROG_temp = null;
			m_streams_X = null;
			m_turns = null;
			m_route = null;
			m_ParamLevel_SailorFrog = null;
			m_ParamStreams_SailorFrog = null;
			m_ParamTurns_SailorFrog = null;
			m_ParamNoise_SailorFrog = null;
			m_frog_X = null;
			m_frog_Y = null;
			m_frog_Stream = null;
			m_frog_Color = null;
			ASprite.Gc();

		}
	}







	// ==============================
	// Minigra COMBINE
	// ==============================
	static int m_subState_COMBINE = 0;
	static int m_subState_COMBINE_Ticks = 0;
	static int [][] m_pieces_COMBINE;
	static int [] m_operators_COMBINE;
	static int m_hidenPieceIndex_COMBINE;
	static int m_answersCount_COMBINE;
	static int [][] m_answers_COMBINE;
	static int m_translationY_COMBINE;
	static int m_shapesAllowed_COMBINE;
	static byte []m_ParamLevel_ESCAPE;

	static void setSubState_COMBINE ( int subState )
	{
		cGame.game_nextSubState = subState;
		// Ticks restart at -1 whenever the substate changes.
		m_subState_COMBINE_Ticks = -1;
	}

	static void processInput_COMBINE()
	{
		cGame.NavigateOptions ( 0, m_answersCount_COMBINE );
		if ( cGame.cheatOn )
			cGame.cheatAnswer ( 7 );
		if ( ( cGame.game_keyPressedSingle & 0x40020 ) != 0 )
		{
			// Substate 7 shows a correct answer and reveals the hidden piece; substate 8 shows a
			// wrong one and drops the wrong answers.
			if ( cGame.game_option_selected == m_correctAnswerIndex_COMBINE )
			{
				cGame.level_setAnswer ( true );
				setSubState_COMBINE ( 7 );
			}
			else
			{
				cGame.level_setAnswer ( false );
				setSubState_COMBINE ( 8 );
			}
		}
	}

	static void resetMinigame_COMBINE()
	{
		byte level = ((byte)((byte)(cGame.level_currentLevel+1)));
		byte lvl = interpolateByte ( level, m_ParamLevel_COMBINE, m_ParamPieces_COMBINE );
		int piecesCount = lvl;
		int operatorsCount = piecesCount - 1;
		boolean isMode1 = cGame.RandInt ( 0, 1 ) == 0;
		boolean isMode2 = interpolateByte ( level, m_ParamLevel_COMBINE, m_ParamAllowMinus_COMBINE ) != 0;
		m_answersCount_COMBINE = cGame.RandInt ( 3, 4 );
		m_answersCount_COMBINE = interpolateByte ( level, m_ParamLevel_COMBINE, m_ParamAnswers_COMBINE );
		m_shapesAllowed_COMBINE = 4;
		m_shapesAllowed_COMBINE = interpolateByte ( level, m_ParamLevel_COMBINE, m_ParamShapes_COMBINE );

		m_pieces_COMBINE = new int [ piecesCount ][];
		for ( int i = 0; i < m_pieces_COMBINE.length; i++ )
			m_pieces_COMBINE[i] = new int [4];

		m_operators_COMBINE = new int [operatorsCount];
		for ( int i = 0; i < m_operators_COMBINE.length; i++ )
			m_operators_COMBINE[i] = cGame.RandInt ( 12, 14 );

		// init pieces
		boolean gotTiles = true;
		while ( gotTiles )
		{
			// One random operator becomes 14. When minus is allowed, a second, different index
			// becomes 13, which needs at least two operators or this loop never finds one. All
			// other operators are 12.
			int tmpRandIndx1 = cGame.RandInt ( 0, m_operators_COMBINE.length - 1 );
			int tmpRandIndx2 = -1;
			if ( isMode2 )
				while ( tmpRandIndx2 < 0 || tmpRandIndx2 == tmpRandIndx1 )
					tmpRandIndx2 = cGame.RandInt ( 0, m_operators_COMBINE.length - 1 );

			gotTiles = false;
			for ( int u = 0; u < m_operators_COMBINE.length; u++ )
			{
				boolean setPlus = false;
				if ( u == tmpRandIndx1 )
				{
					setPlus = true;
					m_operators_COMBINE[u] = 14;
				}
				else if ( u == tmpRandIndx2 )
				{
					setPlus = false;
					m_operators_COMBINE[u] = 13;
				}
				else
				{
					setPlus = false;
					m_operators_COMBINE[u] = 12;
				}
			}


			// Piece 0 is a full random piece; each operator u then derives pieces u and u+1 from
			// piece u. At the operator 14 position, piece u+1 becomes a fresh copy of the
			// generated piece instead of a split.
			int [] genPiece = generatePiece_COMBINE();
			System.arraycopy ( genPiece, 0, m_pieces_COMBINE[0], 0, genPiece.length );
			for ( int u = 0; u < m_pieces_COMBINE.length - 1; u++ )
			{
				if ( u == tmpRandIndx1 )
					System.arraycopy ( genPiece, 0, m_pieces_COMBINE[u + 1], 0, genPiece.length );
				else
					splitPiece_COMBINE ( m_pieces_COMBINE[u], m_operators_COMBINE[u],
							m_pieces_COMBINE[u], m_pieces_COMBINE[u + 1] );
			}

			m_hidenPieceIndex_COMBINE = cGame.RandInt ( 0, m_pieces_COMBINE.length - 1 );
			int [] toHide = m_pieces_COMBINE[m_hidenPieceIndex_COMBINE];

			m_answers_COMBINE = new int [ m_answersCount_COMBINE ][];
			for ( int u = 0; u < m_answersCount_COMBINE; u++ )
			{
				m_answers_COMBINE[u] = new int [4];
				System.arraycopy ( toHide, 0, m_answers_COMBINE[u], 0, toHide.length );
			}

			m_correctAnswerIndex_COMBINE = cGame.RandInt ( 0, m_answersCount_COMBINE - 1 );
			for ( int u = 0; u < m_answersCount_COMBINE; u++ )
			{
				if ( u == m_correctAnswerIndex_COMBINE )
					continue;

				boolean copyFound = true;
				// A wrong answer differs from the hidden piece in at least one part, and an
				// altered part never takes the hidden value, so it can never equal the correct
				// answer. Retries alter further parts until it also differs from every earlier
				// answer.
				while ( copyFound )
				{
					int randomPartId = cGame.RandInt ( 0, 3 );
					int gotPart = -1;
					while ( ( gotPart = generatePart_COMBINE ( randomPartId ) ) == toHide[randomPartId] );
					m_answers_COMBINE[u][randomPartId] = gotPart;
					copyFound = false;
					for ( int go2 = 0; go2 < u; go2++ )
					{
						if ( m_answers_COMBINE[u][0] == m_answers_COMBINE[go2][0] &&
								m_answers_COMBINE[u][1] == m_answers_COMBINE[go2][1] &&
								m_answers_COMBINE[u][2] == m_answers_COMBINE[go2][2] &&
								m_answers_COMBINE[u][3] == m_answers_COMBINE[go2][3] )
						{
							copyFound = true;
							break;
						}
					}
				}
			}

			// Any piece or answer with all four parts absent would be an empty tile, so the whole
			// puzzle is generated again.
			for ( int u = 0; u < m_pieces_COMBINE.length; u++ )
			{
				if ( m_pieces_COMBINE[u][0] == -1 && m_pieces_COMBINE[u][1] == -1 &&
						m_pieces_COMBINE[u][2] == -1 && m_pieces_COMBINE[u][3] == -1 )
				{
					gotTiles = true;
					break;
				}
			}
			for ( int u = 0; u < m_answersCount_COMBINE; u++ )
			{
				if ( m_answers_COMBINE[u][0] == -1 && m_answers_COMBINE[u][1] == -1 &&
						m_answers_COMBINE[u][2] == -1 && m_answers_COMBINE[u][3] == -1 )
				{
					gotTiles = true;
					break;
				}
			}
		}

		m_translationY_COMBINE = 2;
		// The middle answer starts selected, e.g. index 2 of 4.
		cGame.game_option_selected = m_answersCount_COMBINE / 2;
	}

	static void splitPiece_COMBINE ( int [] parent, int operator, int [] childl, int [] childr )
	{
		// Children may be the parent array itself (the caller passes piece u as the left child),
		// so the parent is copied first and every part is read from the copy, not from the array
		// being overwritten.
		int [] cpy = new int[4];
		System.arraycopy ( parent, 0, cpy, 0, 4 );
		for ( int i = 0; i < 4; i++ )
		{
			// A negative part means the part is absent. Operator 12 hands each present part to
			// exactly one child at random. Operator 13 keeps present parts only in the left child
			// and may give both children the same new part where the parent has none. Operator 14
			// copies the parent into both children.
			if ( cpy[i] < 0 )
			{
				if ( operator == 12 )
				{
					childl[i] = -1;
					childr[i] = -1;
				}
				else if ( operator == 13 )
				{
					if ( cGame.RandInt ( 0, 1 ) == 0 )
					{
						int temp = generatePart_COMBINE ( i );
						childl[i] = temp;
						childr[i] = temp;
					}
					else
					{
						childl[i] = -1;
						childr[i] = -1;
					}
				}
				else
				{
					childl[i] = cpy[i];
					childr[i] = cpy[i];
				}
			}
			else
			{
				if ( operator == 12 )
				{
					if ( cGame.RandInt ( 0, 1 ) == 0 )
					{
						childl[i] = cpy[i];
						childr[i] = -1;
					}
					else
					{
						childl[i] = -1;
						childr[i] = cpy[i];
					}
				}
				else if ( operator == 13 )
				{
					childl[i] = cpy[i];
					childr[i] = -1;
				}
				else
				{
					childl[i] = cpy[i];
					childr[i] = cpy[i];
				}
			}
		}
	}

	static void generateMinigame_COMBINE()
	{
		// The level timer restarts with every new puzzle.
		cGame.level_timeCounterMillis = 0;
		resetMinigame_COMBINE();
	}

	static void drawMinigame_COMBINE()
	{
		final int pieceWidth = 40;
		final int operatorWtid = 25;
		final int boundsSize = 42;



		// Integer halving makes the step between pieces 64, not 65. With 3 pieces they sit at x
		// 55, 119 and 183, and the operators at 87 and 151.
		int px = 120 - ( ( pieceWidth + operatorWtid ) * ( m_pieces_COMBINE.length - 1 ) ) / 2, py = 90;
		for ( int i = 0; i < m_pieces_COMBINE.length; i++ )
		{
			// The hidden piece shows a placeholder frame until the answer is correct.
			if ( i == m_hidenPieceIndex_COMBINE && cGame.game_currentSubState != 7 )
				cGame.load_spriteArray[0].PaintFrame ( cGame.g, 15, px, py, 0, 0, 0 );
			else
				drawPiece_COMBINE ( m_pieces_COMBINE[i], px, py );


			cGame.g.setColor ( 11579568 );
			cGame.g.drawRect ( px - boundsSize / 2, py - boundsSize / 2, boundsSize - 1, boundsSize - 1 );

			px = px + ( ( pieceWidth + operatorWtid ) / 2 );
			if ( i < m_operators_COMBINE.length )
				cGame.load_spriteArray[0].PaintFrame ( cGame.g, m_operators_COMBINE[i], px, py, 0, 0, 0 );
			px = px + ( ( pieceWidth + operatorWtid ) / 2 );
		}


		final int answerSpacing = 60;
		// Answers are 60 apart and centred on 120. With 4 answers they sit at x 30, 90, 150 and
		// 210.
		px = 120 - ( answerSpacing * ( m_answers_COMBINE.length - 1 ) ) / 2;
		for ( int i = 0; i < m_answers_COMBINE.length; i++ )
		{
			py = 225;
			int selFrame = -1;
			if ( i == cGame.game_option_selected && cGame.game_currentSubState != 8 )
			{
				if ( cGame.game_currentSubState == 7 )
					selFrame = 19;
				else
					selFrame = cGame.globalTick % 20 < 10 ? 16 : 17;
			}
			else
				selFrame = 18;

			// After a wrong answer, only the correct answer keeps its frame; the others slide
			// down.
			if ( cGame.game_currentSubState == 8 )
			{
				if ( i == m_correctAnswerIndex_COMBINE )
					selFrame = 17;
				else
				{
					selFrame = -1;
					py += m_translationY_COMBINE;
				}
			}
			if ( selFrame != -1 )
			{
				cGame.load_spriteArray[0].PaintFrame ( cGame.g, selFrame, px, py, 0, 0, 0 );
			}
			drawPiece_COMBINE ( m_answers_COMBINE[i], px, py );
			px += answerSpacing;
		}
		if ( cGame.game_currentSubState == 8 )
			m_translationY_COMBINE = (180 * m_translationY_COMBINE) / 100;

		PaintQuestion ( cGame.getString (cGame.load_stringBuffer, 608 ), 158+1 );
	}

	static int [] generatePiece_COMBINE()
	{


		int [] parts = new int[4];
		for ( int i = 0; i < 4; i++ )
			parts[i] = generatePart_COMBINE ( i );
		return parts;
	}

	//-----------------------------------------------------------
	//COMBINE
	//-----------------------------------------------------------







	//IN GAME PIECES
	static int generatePart_COMBINE(int offset)
	{
		// A draw of -1 gives -4+offset, which is negative for offsets 0 to 3 and is clamped to -1,
		// meaning an empty part that drawPiece_COMBINE skips. For example, a draw of 1 with offset
		// 2 gives frame 6.
		int value = cGame.RandInt(-1, m_shapesAllowed_COMBINE-1) * 4 + offset;
		if(value < 0) value = -1;

		return value;
	}

	static void drawPiece_COMBINE(int[] elements, int x, int y)
	{
		for(int i = 0; i < 4; ++i)
		{
			int value = elements[i];
			if(value >= 0)
			{
				cGame.load_spriteArray[0].PaintFrame(cGame.g, value, x, y, 0, 0, 0);
			}
		}
	}

	//ENGINE
	// message: 0 init, 1 update, 2 render, 3 free
	// sub states: 0 question, 1 time over, 2 countdown, 3 generate, 4 turn, 7 correct, 8 wrong, 9 input
	public static void game_handleMessage_STATE_MINIGAME_COMBINE(int message) {

		if(message == 2)
		{
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 1));

			//timer
			cGame.timer_paint();

			// The minigame is drawn in every sub-state except 0, 1 and 2; states 7 and 8 also get
			// the answer overlay below.
			if((cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0)
					|| cGame.game_currentSubState == 7 || cGame.game_currentSubState == 8)
			{
				//minigame
				drawMinigame_COMBINE();

			}else if(cGame.game_currentSubState == 1){
				cGame.render_drawTimeOver();

			}else if(cGame.game_currentSubState == 0){
				cGame.RenderQuestion(false);

			}else{
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}

			if(cGame.game_currentSubState == 7)
			{

					cGame.render_drawAnswer(true);

			}else if(cGame.game_currentSubState == 8)
			{

					cGame.render_drawAnswer(false);

			}

			// The level bar is hidden only while the question shows.
			if(cGame.game_currentSubState > 0)
				cGame.level_paint();
		}
		else if(message == 0)
		{

			//COMBINE

			//variables init
			cGame.load_varIntArray = new int[3];

			COMBINE_temp = new int[1];

			cGame.level_init();

			try {
				// The five tables are 100-byte blocks read back to back from the same file. Any
				// failure surfaces as one RuntimeException.
				m_ParamLevel_COMBINE = 			ResourceLoader.readBytes("/levels.dat",1666,100);
				m_ParamPieces_COMBINE = 		ResourceLoader.readBytes("/levels.dat",1766,100);
				m_ParamAllowMinus_COMBINE = 	ResourceLoader.readBytes("/levels.dat",1866,100);
				m_ParamAnswers_COMBINE = 		ResourceLoader.readBytes("/levels.dat",1966,100);
				m_ParamShapes_COMBINE = 		ResourceLoader.readBytes("/levels.dat",2066,100);
			} catch (Exception e) {
				throw new RuntimeException("levels.dat not found");
			}

			cGame.load_varIntArray[0] = 0;
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[2] = 3999;


		}
		else if(message == 1)
		{

			//process the state machine
			cGame.game_currentSubState = cGame.game_nextSubState; //switch to the next state selected by the previous state

			++m_subState_COMBINE_Ticks;

			if(cGame.game_currentSubState != 1) //time only updates if the level is not completed
			{
				if(cGame.timer_update(true))
				{

					// The current state is set as well so the switch below runs the time-over case
					// in this same tick.
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;

					cGame.load_varIntArray[2] = 0;
					cGame.softkey_init(-5,-5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			switch (cGame.game_currentSubState)
			{
				case 0: //can occur when the level begins, as soon as you create the level or if you select the replay level option.
					if(cGame.UpdateQuestion())
					{

						setSubState_COMBINE(2);
					}
					break;

				case 1: { //meaning the level is completed

					// Before 1500 ms have built up, only a key press leaves the minigame; after
					// that, popState runs on its own.
					cGame.load_varIntArray[2] += cGame.game_timeDiff;
					if(cGame.load_varIntArray[2] < 1500)
					{
						if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) == 0)
							break;

					}
					cGame.popState();
				}

					break;

				case 2: //when the level is ready to start

					if(cGame.UpdateCountDown())
					{

						setSubState_COMBINE(3);
					}
					break;

				case 3: //when the level is ready to start new turn

					// Integer scaling of the level: level 50 gives 4, and level 99 gives 8.
					cGame.load_varIntArray[1] = cGame.level_currentLevel*9/100;
					generateMinigame_COMBINE();
					setSubState_COMBINE(4);
					break;

				case 4: //always goes on to waiting for input

					setSubState_COMBINE(9);
					break;

				case 7:
				case 8:
					if(cGame.UpdateCheckAnswer())
					{

						setSubState_COMBINE(3);

					}
					break;
				case 9:

					processInput_COMBINE();

					break;
				default:
					break;
			}




		}
		else if(message == 3)
		{
			// Dropping these references lets ASprite.Gc reclaim the tables. The message 0 branch
			// reloads all of them before any further use.
			m_ParamLevel_COMBINE = null;
			m_ParamPieces_COMBINE = null;
			m_ParamAllowMinus_COMBINE = null;
			m_ParamAnswers_COMBINE = null;
			m_ParamShapes_COMBINE = null;

			m_pieces_COMBINE = null;
			m_operators_COMBINE = null;

			m_answers_COMBINE = null;
			ASprite.Gc();
		}
	}

	//-----------------------------------------------------------
	//ESCAPE
	//-----------------------------------------------------------

	static void setSubState_ESCAPE(int game_nextSubState)
	{
		cGame.game_nextSubState = game_nextSubState;
		m_subState_ESCAPE_Ticks = -1;

	}

	// load_varIntArray: [5] angle, [6] clicks, [8] position index, [9] rotation done, [10] ball speed,
	// [11] ball at rest, [12] ball on exit, [13] ball frame, [19]/[20] maze size, [21] rotation direction
	static void processInput_ESCAPE(){

	//rotation
		if(cGame.cheatOn)
		{
			cGame.cheatAnswer((int)7);
		}

		// A new turn is accepted only once the last rotation has finished and the ball is at rest.
		// Each turn resets the speed and counts a click in [6].
		if(cGame.load_varIntArray[9] != 0 && cGame.load_varIntArray[11] != 0)
		{
			if((cGame.game_keyPressedSingle&0x10040) != 0)
			{
				cGame.load_varIntArray[21] = 2;
				cGame.load_varIntArray[9]=0;
				cGame.load_varIntArray[10]=0;
				cGame.load_varIntArray[8]--;
				// Stepping down from index 0 wraps to the last angle, index 3.
				if(cGame.load_varIntArray[8] < 0) cGame.load_varIntArray[8]+=m_angleForPosition.length;
				cGame.load_varIntArray[6]++;
			}
			if((cGame.game_keyPressedSingle&0x8010) != 0)
			{
				cGame.load_varIntArray[21] = -2;
				cGame.load_varIntArray[9]=0;
				cGame.load_varIntArray[10]=0;
				cGame.load_varIntArray[8]=(cGame.load_varIntArray[8]+1)%m_angleForPosition.length;
				cGame.load_varIntArray[6]++;
			}
		}

		int end_angle = m_angleForPosition[cGame.load_varIntArray[8]];

		int diff = end_angle-cGame.load_varIntArray[5];

		// angles are fixed point radians: 205887 is half a turn, 411774 a full turn
		if (diff > 205887)
			diff += -411774;
		else if (diff < -205887)
			diff += 411774;

		// The step grows with the remaining difference and has a constant term added. Once the
		// difference is within one step, the angle snaps to the target and [9] marks the rotation
		// done.
		int rotationstep = FP_Mul(Math.abs(diff),FP_IntToFP(1,5))+FP_IntToFP(1,20); //this is how the actual rotation is determined

		if(Math.abs(diff) <= rotationstep)
		{
			cGame.load_varIntArray[5] = end_angle;
			cGame.load_varIntArray[9]=1;
		}
		else
		{
			if(diff > 0)
				cGame.load_varIntArray[5] = (cGame.load_varIntArray[5] + rotationstep)%411774;
			else
			{
				cGame.load_varIntArray[5] = cGame.load_varIntArray[5] - rotationstep;
				if(cGame.load_varIntArray[5] < 0)
					cGame.load_varIntArray[5] += 411774;
			}
		}

		//movement: slide the ball along the current direction until it is blocked or reaches the exit
		if(cGame.load_varIntArray[9] != 0 && cGame.load_varIntArray[11] != 0)
		{
			// Each pass moves the ball at most one cell in the direction picked by [8], and the
			// loop ends on the first pass that moves nothing. On an exit cell no branch moves the
			// ball, so [12] is set and the slide stops there.
			int[] lastPosition = new int[2];
			do{
				lastPosition[0] = m_ballLogicPosition[0];
				lastPosition[1] = m_ballLogicPosition[1];
				if((m_board_ESCAPE[m_ballLogicPosition[0]][m_ballLogicPosition[1]]&4) != 0)
					cGame.load_varIntArray[12] = 1;
				else if(cGame.load_varIntArray[8] == 0)
				{
					// Moving up in the second index checks bit 1 of the destination cell, while
					// moving down (index 2) checks the current cell. So bit 1 is a wall on a
					// cell's lower side in that axis, and bit 2 plays the same role for the first
					// axis.
					if(m_ballLogicPosition[1] < cGame.load_varIntArray[20]-1 && (m_board_ESCAPE[m_ballLogicPosition[0]][m_ballLogicPosition[1]+1]&1) == 0) //first check the obstacle
					{
						m_ballLogicPosition[1]++;
					}
				}
				else if(cGame.load_varIntArray[8] == 1)
				{
					if(m_ballLogicPosition[0] > 0 && (m_board_ESCAPE[m_ballLogicPosition[0]][m_ballLogicPosition[1]]&2) == 0) //first check the obstacle
					{
						m_ballLogicPosition[0]--;
					}
				}
				else if(cGame.load_varIntArray[8] == 2)
				{
					if(m_ballLogicPosition[1] > 0 && (m_board_ESCAPE[m_ballLogicPosition[0]][m_ballLogicPosition[1]]&1) == 0) //first check the obstacle
					{
						m_ballLogicPosition[1]--;
					}
				}
				else if(cGame.load_varIntArray[8] == 3)
				{
					if(m_ballLogicPosition[0] < cGame.load_varIntArray[19]-1 && (m_board_ESCAPE[m_ballLogicPosition[0]+1][m_ballLogicPosition[1]]&2) == 0) //first check the obstacle
					{
						m_ballLogicPosition[0]++;
					}
				}
			}while(lastPosition[0] != m_ballLogicPosition[0] || lastPosition[1] != m_ballLogicPosition[1]);
		}

		cGame.load_varIntArray[11]=1;

		// The shift centres the maze on the origin, and the added half puts the ball in the middle
		// of its cell. With a size of 5 the shift is -2 (integer division), so cell 0 is drawn at
		// -1.5 cells.
		int int_shift = -cGame.load_varIntArray[19]/2;
		int int_shift2 = -cGame.load_varIntArray[20]/2;
		for(int i=0;i<2;++i)
		{
			int destination = FP_IntToFP(m_ballLogicPosition[i]+((i==0)?int_shift:int_shift2))+FP_IntToFP(1,2);

	  		// [10] is set to -1 for a new maze, so the drawn ball jumps straight to its start cell
	  		// instead of sliding there.
	  		if(cGame.load_varIntArray[10]<0)
			{
				m_ballVisualPosition[i] = destination;
			}
			else if(m_ballVisualPosition[i]<destination)
			{
				cGame.load_varIntArray[11] = 0;
				m_ballVisualPosition[i] += cGame.load_varIntArray[10];
				if(m_ballVisualPosition[i] > destination)
					m_ballVisualPosition[i] = destination;
			}
			else if(m_ballVisualPosition[i]>destination)
			{
				cGame.load_varIntArray[11] = 0;
				m_ballVisualPosition[i] -= cGame.load_varIntArray[10];
				if(m_ballVisualPosition[i] < destination)
					m_ballVisualPosition[i] = destination;
			}
		}

		//now lets check finish
		if(cGame.load_varIntArray[11] != 0 && cGame.load_varIntArray[12] != 0)
		{
			cGame.level_setAnswer(true);
			setSubState_ESCAPE(7);
		}

		// Once the ball stops, its frame becomes 9 on the exit or 2 elsewhere, but only if it had
		// been moving.
		if(cGame.load_varIntArray[11] != 0)
		{
			if(cGame.load_varIntArray[10] != 0)
				if(cGame.load_varIntArray[12] != 0)
					cGame.load_varIntArray[13] = 9;
				else
					cGame.load_varIntArray[13] = 2;
			cGame.load_varIntArray[10] = 0;
		}
		else
		{
			// While the ball moves, its speed grows with elapsed time, so a long slide speeds up.
			cGame.load_varIntArray[10] += FP_IntToFP((int)cGame.game_timeDiff,400);
		}
	}

	static byte[][] m_board_ESCAPE; //1 - '-' wall, 2 - '|' wall, 4 - exit

	static int m_subState_ESCAPE_Ticks = 0;

	static int[][] m_transformMatrix;
	static int[] m_ballLogicPosition;
	static int[] m_ballVisualPosition;

	static int[] m_angleForPosition;

	static void generateMinigame_ESCAPE(){

		//angles
		if(m_angleForPosition == null)
		{
			m_angleForPosition = new int[]{0, 102943, 205887, 308829};
		}

		cGame.level_timeCounterMillis = 0;

		if(m_transformMatrix == null)
		{
			m_transformMatrix = new int[2][2];
			m_ballLogicPosition = new int[2];
			m_ballVisualPosition = new int[2];
		}
		setTransform(0,FP_ONE);

		// [22] only ever rises, so the maze index never drops below the highest level reached.
		if(cGame.load_varIntArray[22] < cGame.level_currentLevel)
			cGame.load_varIntArray[22] = cGame.level_currentLevel;

		cGame.load_varIntArray[10] = -1;
		cGame.load_varIntArray[12] = 0;
		cGame.load_varIntArray[11] = 0;
		cGame.load_varIntArray[6] = 0;

		loadMaze(cGame.load_varIntArray[22]);

		cGame.load_varIntArray[8] = 0;
		cGame.load_varIntArray[5] = 0;
		cGame.load_varIntArray[13] = 1;
		cGame.load_varIntArray[21] = 0;
	}

	//loads a maze from /mazes.dat into m_board_ESCAPE
	static void loadMaze(int level) {
		try {
			System.out.println(new StringBuffer().append("LOADING MAZE: ").append(level).toString());
		    InputStream in = "".getClass().getResourceAsStream("/mazes.dat");
		    int temp;
		    // number of mazes in the file
		    int mazePosition = in.read();
		    long skipCount = -1;
		    // The first byte is the maze count, and the level wraps around it. For example, level
		    // 12 with 10 mazes loads maze 2.
		    int level_read = level % mazePosition;
		    if(level_read > mazePosition){
		    	level_read = cGame.RandInt(67, mazePosition-1);
		    }
		    // skip the mazes before the wanted one
		    for (int i = 0; i < level_read; i++) {
			    temp = in.read(); // size of the maze to skip
			    skipCount = in.skip(temp);
			    // skip may skip fewer bytes than asked, so it is repeated until the whole maze
			    // record is passed.
			    while (skipCount < temp) {
			    	temp -= skipCount;
			    	skipCount = in.skip(temp);
			    }
		    }
		    // Get maze
		    temp = in.read(); // skip maze size
		    cGame.load_varIntArray[19] = in.read();
		    cGame.load_varIntArray[20] = in.read();
			m_board_ESCAPE = new byte[cGame.load_varIntArray[19]][cGame.load_varIntArray[20]];
			int row = 0, col;
			while (row < cGame.load_varIntArray[20]) {
				col = 0;
				while (col < cGame.load_varIntArray[19]) {
					temp = 0;
					// Any character other than the three wall marks leaves the cell open; '+' sets
					// both wall bits.
					switch ((char) in.read()) {
						case '|':
							temp = 2;
							break;
						case '-':
							temp = 1;
							break;
						case '+':
							temp = 2 | 1;
					}
					// The board is indexed [column][row]: the first index runs along [19] and the
					// second along [20], the same order the slide loop and exit bytes use.
					m_board_ESCAPE[col][row] = (byte) temp;
					col++;
				}
				row++;
			}
			m_ballLogicPosition[0] = in.read();
			m_ballLogicPosition[1] = in.read();
			int x = in.read();
			int y = in.read();
			// The exit bit is ORed in so any walls on that cell stay intact.
			m_board_ESCAPE[x][y] |= 4;
		    in.close();
		} catch (IOException e) {
		     e.printStackTrace();
		}
	}

	static void setTransform(int angle, int scale)
	{
		int cos;
		int sin;

		// The four quarter turns used by m_angleForPosition get exact values, so those rotations
		// do not pick up FP_Cos/FP_Sin rounding.
		if(angle == 0)
		{
			cos = FP_ONE;
			sin = 0;
		}
		else if(angle == 102943)
		{
			cos = 0;
			sin = FP_ONE;
		}
		else if(angle == 205887)
		{
			cos = -FP_ONE;
			sin = 0;
		}
		else if(angle == 308829)
		{
			cos = 0;
			sin = -FP_ONE;
		}
		else//arbitrary angle
		{
			cos = FP_Cos(angle);
			sin = FP_Sin(angle);
		}

		cos = FP_Mul(scale, cos);
		sin = FP_Mul(scale, sin);

		m_transformMatrix[0][0] = cos;
		m_transformMatrix[1][0] = sin;

		m_transformMatrix[0][1] = -sin;
		m_transformMatrix[1][1] = cos;
	}

	static void transform(int[] point)
	{
		transform(point, point);
	}


	static void transform(int[] src_point, int[] dst_point)
	{
		// Both coordinates are read before either is written, so src_point and dst_point may be
		// the same array.
		int x = src_point[0];
		int y = src_point[1];

		dst_point[0] = FP_Mul(m_transformMatrix[0][0], x) + FP_Mul(m_transformMatrix[1][0], y);
		dst_point[1] = FP_Mul(m_transformMatrix[0][1], x) + FP_Mul(m_transformMatrix[1][1], y);
	}

	static void drawLine(int[] point1, int[] point2){

		drawBoldLine((FP_ToInt(point1[0]) + cGame.load_varIntArray[3]), (FP_ToInt(point1[1]) + cGame.load_varIntArray[4]), (FP_ToInt(point2[0]) + cGame.load_varIntArray[3]), (FP_ToInt(point2[1]) + cGame.load_varIntArray[4]));
	}

	static void drawPoint(int[] point, int offset, boolean icon){

		int x = (FP_ToInt(point[0]) + cGame.load_varIntArray[3]);
		int y = (FP_ToInt(point[1]) + cGame.load_varIntArray[4]);
		boolean cross = false;
		if(icon)
		{
			if(cross)
			{
				cGame.g.drawLine(x-offset, y-offset, x+offset, y-offset);
				cGame.g.drawLine(x+offset, y-offset, x+offset, y+offset);
				cGame.g.drawLine(x+offset, y+offset, x-offset, y+offset);
				cGame.g.drawLine(x-offset, y+offset, x-offset, y-offset);
			}else{
				cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, x, y, 0, 0, 0);
			}
		}else{
			if(cross)
			{
				cGame.g.drawLine(x, y-offset, x+offset, y);
				cGame.g.drawLine(x+offset, y, x, y+offset);
				cGame.g.drawLine(x, y+offset, x-offset, y);
				cGame.g.drawLine(x-offset, y, x, y-offset);
			}else{
				if(cGame.load_varIntArray[13] < 9 || cGame.load_varIntArray[13] > 14)//frames outside 9..14 are drawn 3 pixels lower
				{
					y += 3;
				}
				cGame.load_spriteArray[0].PaintFrame(cGame.g, cGame.load_varIntArray[13], x, y, 0, 0, 0);
			}
		}
	}
	static void drawBoldLine(int a, int b, int c, int d)
	{
		int vx = c - a, vy = d - b;
		cGame.g.setColor(0x000000);

		// black outline on both sides of the line, offset across its main direction
		if(Math.abs(vy) > Math.abs(vx))
		{
			cGame.g.drawLine(a-1,b,c-1,d);
			cGame.g.drawLine(a+1,b,c+1,d);
		}
		else
		{
			cGame.g.drawLine(a,b-1,c,d-1);
			cGame.g.drawLine(a,b+1,c,d+1);
		}
		cGame.g.setColor(0xD8D8D8);
		cGame.g.drawLine(a,b,c,d);
	}

	public static int FP_ONE = FP_IntToFP((int) 1);

	// minigame prototypes




	static void drawMinigame_ESCAPE() {
		// Both slots are reset to 120 on every paint, so the random shake offsets never add up
		// across frames.
		cGame.load_varIntArray[3] = 120;
		cGame.load_varIntArray[4] = 120;

		cGame.load_varIntArray[14] = cGame.game_currentTrainingMode == 2 ? 1 : 0; // training mode 2 enables the screen shake

		if (cGame.load_varIntArray[14] != 0) {
			cGame.load_varIntArray[15] = 1; // screen shake amount
			cGame.load_varIntArray[18] = 5; // screen shake radius
			cGame.load_varIntArray[17] = 500; // screen shake speed
			// With an amount of 1 this gives 240 * 1 / 100 = 2 pixels of random jitter on each
			// axis.
			int screenShakeX = 240 * cGame.load_varIntArray[15] / 100;
			cGame.load_varIntArray[3] += cGame.RandInt(-screenShakeX, screenShakeX);
			cGame.load_varIntArray[4] += cGame.RandInt(-screenShakeX, screenShakeX);

			int[] screenShakePoint = new int[2];
			// A radius of 5 gives 12 pixels. This offset is rotated by the angle in slot 16, so
			// the screen moves along a circle.
			screenShakePoint[0] = FP_IntToFP(240 * cGame.load_varIntArray[18] / 100);

			setTransform(cGame.load_varIntArray[16], FP_ONE);
			transform(screenShakePoint);

			cGame.load_varIntArray[3] += FP_ToInt(screenShakePoint[0]);
			cGame.load_varIntArray[4] += FP_ToInt(screenShakePoint[1]);

			// The angle advances in proportion to the frame time, scaled by the speed in slot 17.
			cGame.load_varIntArray[16] += FP_IntToFP((int) cGame.game_timeDiff, cGame.load_varIntArray[17]);
			cGame.load_varIntArray[16] %= 411774; // two pi in fixed point
		}

		// This must follow the shake block, because the shake code replaced the transform with a
		// rotation at unit scale.
		setTransform(cGame.load_varIntArray[5], FP_IntToFP(26));

		int[] point0 = new int[2];
		int[] point1 = new int[2];
		int[] point2 = new int[2];
		int[] point3 = new int[2];
		int[] midPoint = new int[2];

		int ESCAPE_radius = 11;

		// The grid is centred on the origin. A width of 8 gives an offset of -4, so cells span -4
		// to 4.
		int ESCAPE_gridOffsetX = -cGame.load_varIntArray[19] / 2;
		int ESCAPE_gridOffsetY = -cGame.load_varIntArray[20] / 2;

		for (int x = 0; x < cGame.load_varIntArray[19]; x++) {
			for (int y = 0; y < cGame.load_varIntArray[20]; y++) {

				// Each cell draws only its top and left walls, so a cell's right and bottom edges
				// come from its neighbours.
				final boolean bTop = (m_board_ESCAPE[x][y] & 1) != 0;
				final boolean bLeft = (m_board_ESCAPE[x][y] & 2) != 0;
				final boolean bPoint = (m_board_ESCAPE[x][y] & 4) != 0;

				point0[0] = FP_IntToFP(((x + 0) / 1) + ESCAPE_gridOffsetX);
				point0[1] = FP_IntToFP(((y + 0) / 1) + ESCAPE_gridOffsetY);

				point1[0] = FP_IntToFP(((x + 1) / 1) + ESCAPE_gridOffsetX);
				point1[1] = FP_IntToFP(((y + 0) / 1) + ESCAPE_gridOffsetY);

				point2[0] = FP_IntToFP(((x + 0) / 1) + ESCAPE_gridOffsetX);
				point2[1] = FP_IntToFP(((y + 1) / 1) + ESCAPE_gridOffsetY);

				point3[0] = FP_IntToFP(((x + 1) / 1) + ESCAPE_gridOffsetX);
				point3[1] = FP_IntToFP(((y + 1) / 1) + ESCAPE_gridOffsetY);

				// This adds half a cell to the top-left corner, giving the cell's centre.
				midPoint[0] = point0[0] + FP_IntToFP(1, 2);
				midPoint[1] = point0[1] + FP_IntToFP(1, 2);

				transform(point0);
				transform(point1);
				transform(point2);
				transform(point3);
				transform(midPoint);

				cGame.g.setColor(0x000000);

				if (bTop) {
					drawLine(point0, point1);
				}

				if (bLeft) {
					drawLine(point0, point2);
				}

				if (bPoint) {
					cGame.g.setColor(0x000000);
					int pointPulseSpeed = 3;
					int pointPulseDuration = 800;

					// With operators evaluated left to right, (time % 800) * 3 / 800 steps from 0
					// to 2, so the radius shrinks from 11 to 9 in each 800 ms cycle.
					drawPoint(midPoint, ESCAPE_radius - (int) (cGame.game_currentTime % pointPulseDuration * pointPulseSpeed / pointPulseDuration), true);
				}

			}
		}

		if (cGame.load_varIntArray[10] >= 0) {
			int[] ballPosition = new int[2];
			ballPosition[0] = m_ballVisualPosition[0];
			ballPosition[1] = m_ballVisualPosition[1];

			transform(ballPosition);
			int ball_radius = 8;
			cGame.g.setColor(0xFF0000);
			drawPoint(ballPosition, ball_radius, false);
			cGame.g.setColor(0xFFFFFF);
		}

		// Values 2 to 7 count up to 8 and then wrap to 1. Values 9 to 13 count up to 14 and stay
		// there. Other values do not change.
		if (cGame.load_varIntArray[13] >= 2 && cGame.load_varIntArray[13] < 8) {
			cGame.load_varIntArray[13]++;
		} else if (cGame.load_varIntArray[13] == 8) {
			cGame.load_varIntArray[13] = 1;
		} else if (cGame.load_varIntArray[13] >= 9 && cGame.load_varIntArray[13] < 14) {
			cGame.load_varIntArray[13]++;
		}

		final int yArrowY = 225;
		final int indent = 5;
		int xArrowPos0 = indent;
		int xArrowPos1 = 240 - indent;

		// A negative slot 21 pushes the left arrow right, and a positive one pushes the right
		// arrow left. Either way it decays by one per paint until it reaches 0.
		xArrowPos0 += cGame.load_varIntArray[21] < 0 ? -cGame.load_varIntArray[21] : 0;
		xArrowPos1 += cGame.load_varIntArray[21] > 0 ? -cGame.load_varIntArray[21] : 0;

		cGame.load_spriteArray[0].PaintFrame(cGame.g, 15, xArrowPos0, yArrowY, 0, 0, 0);
		cGame.load_spriteArray[0].PaintFrame(cGame.g, 16, xArrowPos1, yArrowY, 0, 0, 0);

		if (cGame.load_varIntArray[21] > 0) {
			cGame.load_varIntArray[21]--;
		} else if (cGame.load_varIntArray[21] < 0) {
			cGame.load_varIntArray[21]++;
		}

		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 610), 270);
	}

	public static void game_handleMessage_STATE_MINIGAME_ESCAPE(int message) {
		// 0: init, 1: update, 2: paint, 3: release
		if (message == 0) {
			cGame.load_varIntArray = new int[23];
			ESCAPE_temp = new int[1];

			cGame.level_init();

			cGame.load_varIntArray[0] = 0; // angleBetweenBalls
			cGame.setMiniNextState(2, 0);

			cGame.load_varIntArray[2] = 3999; // subStateTime
			cGame.load_varIntArray[22] = 0;
		}

		if (message == 1) {

			// A requested substate takes effect only at the start of the next update.
			cGame.game_currentSubState = cGame.game_nextSubState;
			m_subState_ESCAPE_Ticks++;

			// The timer and the level keep running in every substate except time over.
			if (cGame.game_currentSubState != 1) {

				// Setting both the current and the next substate lets case 1 run in this same
				// tick.
				if (cGame.timer_update(true)) // time over
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[2] = 0; // subStateTime
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}

				cGame.level_update();

			}

			switch (cGame.game_currentSubState) {
			case 0:
				if (cGame.UpdateQuestion()) {
					setSubState_ESCAPE(2);
				}

				break;
			case 2:
				if (cGame.UpdateCountDown()) {
					setSubState_ESCAPE(3);
				}

				break;
			case 3:

				generateMinigame_ESCAPE();

				setSubState_ESCAPE(4);
				break;
			case 4:
				setSubState_ESCAPE(9);
				break;
			case 9:
				processInput_ESCAPE();

				break;
			case 7:
			case 8:
				if (cGame.UpdateCheckAnswer()) {
					if (cGame.game_currentSubState == 7) {
						// Only state 7 adds to the count in slot 22. Both states 7 and 8 go on to
						// generate a new board.
						cGame.load_varIntArray[22]++;
					}

					setSubState_ESCAPE(3);
				}

				break;
			case 1:

				cGame.load_varIntArray[2] += cGame.game_timeDiff;

				// The time-over screen stays up until 1500 ms have passed or any key is pressed.
				if (cGame.load_varIntArray[2] < 1500 && (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
					break;
				}

				cGame.popState();

				break;
			}
		}

		if (message == 2) {
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 2));
			cGame.timer_paint();
			if ((cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0) || cGame.game_currentSubState == 7 || cGame.game_currentSubState == 8) {
				drawMinigame_ESCAPE();
			} else if (cGame.game_currentSubState == 1) {
				cGame.render_drawTimeOver();
			} else if (cGame.game_currentSubState == 0) {
				cGame.RenderQuestion(false);
			} else {
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}

			// Level overlays are painted in every substate except the question screen.
			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			}

			if (cGame.game_currentSubState == 7) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 8) {
				cGame.render_drawAnswer(false);
			}

		}

		// The board and transform arrays are dropped before ASprite.Gc() runs.
		if (message == 3) {
			m_transformMatrix = null;
			m_board_ESCAPE = null;
			m_ParamLevel_ESCAPE = null;
			m_angleForPosition = null;
			m_ballLogicPosition = null;
			m_ballVisualPosition = null;

			ASprite.Gc();

		}
	}


	static byte[] m_ParamLevel_Fractions;
	static byte[] m_ParamShapes_Fractions;
	static byte[] m_ParamDivisions_Fractions;
	static byte[] m_ParamColors_Fractions;
	static byte[] m_ParamAnswers_Fractions;
	static byte[] m_ParamAnswersWithSameNumerator_Fractions;
	static byte[] m_ParamAnswersWithSameDenominator_Fractions;

	/**
	 * Each pair's product is a total part count that drawShape has a frame for. For example, {4,
	 * 3} gives 12, which is frame 6 for shape 0.
	 */
	static final int[][][] ShapeStructure = { // dimensions, part lengths
	{ { 2, 1 }, { 3, 1 }, { 2, 2 }, { 5, 1 }, { 3, 2 }, { 4, 2 }, { 3, 3 }, { 5, 2 },
			{ 4, 3 }, { 7, 2 }, { 5, 3 }, { 4, 4 }, { 9, 2 }, { 10, 2 } }, { { 2, 1 }, { 4, 1 }, { 8, 1 }, { 16, 1 } }, { { 4, 1 }, { 16, 1 } }

	};

	static final int[] Palette = { 0xFF0000, // Red
	0x00FF00, // Green
	0x0000FF, // Blue
	0xFFFF00, // Yellow
	0xFF00FF, // Magenta
	0xFF8000 // Orange
	};

	// State
	static int[] m_partList;
	static int m_partCount;
	static int m_totalParts;

	static int m_currentShape;

	static int[] m_dimensions;

	static int m_currentTotalParts;
	static int m_currentGuessIndex;
	static int m_currentGuessColorIndex;
	static int m_currentGuessCount;
	static int m_correctAnswer;
	static int m_currentNumerator;
	static int m_currentDenominator;

	static int m_correctNumerator;
	static int m_correctDenominator;

	static int _ParamDivisions;
	static byte _ParamColors;
	static byte _ParamAnswers;
	static byte _ParamAnswersWithSameNumerator_Fractions;
	static byte _ParamAnswersWithSameDenominator_Fractions;

	static byte[] m_ParamLevel_DOMINO;
	static byte[] m_ParamDominoBlocks_DOMINO;
	static byte[] m_ParamDominoUseNumbers_DOMINO;
	static byte[] m_ParamDominoElementSizes_DOMINO;
	static byte[] m_ParamDominoMinValues_DOMINO;
	static byte[] m_ParamDominoMaxValues_DOMINO;
	static int mnDominoCurrentLevel;
	static int[] mOpList;
	static int[] mAnswerElementIndexList;
	static int[] mQuestionElementList;
	static boolean[] mQuestionElementDisplayList;
	static int[] mCorrectElementList;
	static int mnNumberIndex;
	static int mnElementCount;
	static boolean mbUseNumber;
	static int mnElementSubCount;
	static int mAnswerElementCounter;
	static int mnPuzzlePosX;
	static int mnCurSelectAnswerElementIndex;
	static int mnCurSelectIndex;
	static boolean mbIsSelectAnswer;

	static String getColorName(int colorFlags) {
		switch (colorFlags) {
		case 0xFF0000:
			// The colour name is wrapped in caret and hex-digit markup and ends with ^6. Colours
			// not listed return "???".
			return "^" + Integer.toHexString(10) + cGame.getString(cGame.load_stringBuffer, 251) + "^" + Integer.toHexString(6);
		case 0x00FF00:
			return "^" + Integer.toHexString(12) + cGame.getString(cGame.load_stringBuffer, 252) + "^" + Integer.toHexString(6);
		case 0x0000FF:
			return "^" + Integer.toHexString(2) + cGame.getString(cGame.load_stringBuffer, 253) + "^" + Integer.toHexString(6);
		case 0xFFFF00:
			return "^" + Integer.toHexString(4) + cGame.getString(cGame.load_stringBuffer, 255) + "^" + Integer.toHexString(6);
		case 0xFF00FF:
			return "^" + Integer.toHexString(3) + cGame.getString(cGame.load_stringBuffer, 254) + "^" + Integer.toHexString(6);
		case 0xFF8000:
			return "^" + Integer.toHexString(5) + cGame.getString(cGame.load_stringBuffer, 256) + "^" + Integer.toHexString(6);
		}

		return "???";
	}

	/**
	 * This returns a sprite palette index, not a position in Palette. Any colour not listed
	 * throws.
	 */
	static int getPaletteIndex(int colorFlags) {
		switch (colorFlags) {
		case 0xFF0000:
			return 0;
		case 0x00FF00:
			return 1;
		case 0x0000FF:
			return 2;
		case 0xFFFF00:
			return 3;
		case 0xFF00FF:
			return 5;
		case 0xFF8000:
			return 4;
		}

		throw new RuntimeException("Invalid color: " + colorFlags);
	}

	/**
	 * When b is 0 this returns a, so gcd(0, 0) is 0. Example: gcd(6, 4) goes to gcd(4, 2), then
	 * gcd(2, 0), giving 2.
	 */
	static int gcd(int a, int b) {
		if (b == 0) {
			return a;
		} else {
			return gcd(b, a % b);
		}

	}

	static void simplify() {

		// fractions are only reduced from level 50 on
		if (cGame.level_currentLevel < 50) {
			return;
		}

		// For example, 6/8 has gcd 2 and becomes 3/4.
		int gcd_up_down = gcd(m_currentNumerator, m_currentDenominator);

		m_currentNumerator /= gcd_up_down;
		m_currentDenominator /= gcd_up_down;
	}

	static void addPart(int count, int color) {
		// Count goes in the bits above 8 and the colour's Palette index in the low 8 bits, so the
		// index must stay below 256. For example, 3 tiles of colour 2 are stored as 0x302.
		m_partList[m_partCount++] = count << 8 | color;
		m_totalParts += count;
	}

	/**
	 * The low 8 bits of a packed part must index one of the six Palette entries.
	 */
	static int Color(int colorAndCount) {
		return Palette[colorAndCount & 255];
	}

	static void drawShape() {

		int frameIdx = 0;
		int frameIdx2 = 0;
		switch (m_currentShape) {
		case 0: {
			cGame.g.setClip(0, 0, 240, 300);

			// Any total not listed keeps frame 0.
			switch (m_totalParts) {
			case 2:
				frameIdx = 0;
				break;
			case 3:
				frameIdx = 2;
				break;
			case 4:
				frameIdx = 1;
				break;
			case 5:
				frameIdx = 8;
				break;
			case 6:
				frameIdx = 3;
				break;
			case 8:
				frameIdx = 5;
				break;
			case 9:
				frameIdx = 4;
				break;
			case 10:
				frameIdx = 9;
				break;
			case 12:
				frameIdx = 6;
				break;
			case 14:
				frameIdx = 11;
				break;
			case 15:
				frameIdx = 10;
				break;
			case 16:
				frameIdx = 7;
				break;
			case 18:
				frameIdx = 12;
				break;
			case 20:
				frameIdx = 13;
				break;
			}

			int it = 0;

			for (int part = 0; part < m_partCount; part++) {
				int numTiles = m_partList[part] >> 8;
				cGame.load_spriteArray[1].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
				for (int i = 0; i < numTiles; i++) {
					// Tiles fill rows m_dimensions[0] wide from (54, 45). With a width of 3, tile
					// 4 lands in column 1, row 1.
					cGame.load_spriteArray[1].PaintFrame(cGame.g, frameIdx, 54 + ((it % m_dimensions[0]) * cGame.load_spriteArray[1].GetFrameWidth(frameIdx)), 45 + ((it / m_dimensions[0]) * cGame.load_spriteArray[1].GetFrameHeight(frameIdx)), 0, 0, 0);
					it++;
				}
			}

			break;
		}
		case 1: {
			cGame.g.setClip(0, 0, 240, 300);

			switch (m_totalParts) {
			case 4:
				frameIdx = 0;
				break;
			case 8:
				frameIdx = 1;
				break;
			case 16:
				frameIdx = 2;
				break;
			}

			int part_PosOffset = 0;
			// With 2 or fewer parts the fixed halves path runs, and it reads m_partList[0] and
			// m_partList[1].
			if (m_totalParts > 2) {
				for (int part = 0; part < m_partCount; part++) {
					int numTiles = m_partList[part] >> 8;
					cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
					for (int i = 0; i < numTiles; i++) {
						cGame.load_spriteArray[0].PaintFModule(cGame.g, frameIdx, part_PosOffset, 120, 111, 0, 0, 0);
						part_PosOffset++;
					}
				}
			} else {
				// halves: two modules per colour
				cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[0])));
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 0, 120, 111, 0, 0, 0);
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 1, 120, 111, 0, 0, 0);

				cGame.load_spriteArray[0].SetCurrentPalette(getPaletteIndex(Color(m_partList[1])));
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 2, 120, 111, 0, 0, 0);
				cGame.load_spriteArray[0].PaintFModule(cGame.g, 0, 3, 120, 111, 0, 0, 0);
			}

			break;
		}
		case 2: {

			cGame.g.setClip(0, 0, 240, 300);

			switch (m_totalParts) {
			case 4:
				frameIdx = 0;
				break;
			case 16:
				frameIdx = 1;
				break;
			}

			int part_PosOffset = 0;
			for (int part = 0; part < m_partCount; part++) {
				int numTiles = m_partList[part] >> 8;
				cGame.load_spriteArray[2].SetCurrentPalette(getPaletteIndex(Color(m_partList[part])));
				for (int i = 0; i < numTiles; i++) {
					cGame.load_spriteArray[2].PaintFModule(cGame.g, frameIdx, part_PosOffset, 120, 111, 0, 0, 0);
					part_PosOffset++;
				}
			}
			break;
		}
		}

	}

	/**
	 * Only the part counters are cleared, and m_partList is overwritten from index 0 by later
	 * addPart calls.
	 */
	static void FractionsReset() {
		m_partCount = 0;
		m_totalParts = 0;
		SelectionBox_Reset();
		m_correctAnswer = -1;
	}

	static void setFractionsSubState(int newState) {
		cGame.game_nextSubState = newState;
		m_subStateTicks = -1;
	}

	/**
	 * The denominator must be non-zero, or the modulo throws. Whole numbers, including a numerator
	 * of 0, are rejected. Improper fractions are rejected unless makeUnique is set.
	 */
	static boolean isValidFraction(boolean makeUnique) {
		boolean valid = true;
		if (m_currentNumerator == m_currentDenominator) {
			valid = false;
		} else if (m_currentNumerator % m_currentDenominator == 0) {
			valid = false;
		} else if (FP_IntToFP(m_currentNumerator, m_currentDenominator) == FP_IntToFP(m_correctNumerator, m_correctDenominator)) {
			valid = false;
		} else if (!makeUnique && m_currentNumerator >= m_currentDenominator) {
			valid = false;
		} else {
			// This reduces the current fraction in place before the duplicate check. From level 50
			// on, duplicates are therefore compared in lowest terms.
			simplify();

			if (SelectionBox_IsDuplicateFraction(m_currentNumerator, m_currentDenominator)) {
				valid = false;
			}
		}
		return valid;
	}


    // fractions
    
    



    
    


    // domino

    public static void game_handleMessage_STATE_MINIGAME_FRACTIONS(int message)
    {
        int i, j, k;

        // init
        if (message == 0)
        {     
            cGame.load_varIntArray = new int[9];

        	FRACTIONS_temp = new int[1];

            // Select level
            cGame.level_init();

            try
            {
                // Seven tables of 99 bytes each, stored back to back: each offset is the previous
                // one plus 99.
                m_ParamLevel_Fractions                               = ResourceLoader.readBytes("/levels.dat", 7062, 99);
                m_ParamShapes_Fractions                              = ResourceLoader.readBytes("/levels.dat", 7161, 99);
                m_ParamDivisions_Fractions                           = ResourceLoader.readBytes("/levels.dat", 7260, 99);
                m_ParamColors_Fractions                              = ResourceLoader.readBytes("/levels.dat", 7359, 99);
                m_ParamAnswers_Fractions                             = ResourceLoader.readBytes("/levels.dat", 7458, 99);
                m_ParamAnswersWithSameNumerator_Fractions            = ResourceLoader.readBytes("/levels.dat", 7557, 99);
                m_ParamAnswersWithSameDenominator_Fractions          = ResourceLoader.readBytes("/levels.dat", 7656, 99);
            }
            catch (Exception e)
            {
                // Any read failure is reported as a missing file.
                throw new RuntimeException("levels.dat not found");
            }

            cGame.load_varIntArray[0] = 0;
            m_partList = new int[20];
            // start with the countdown
            cGame.setMiniNextState(2, 0);            
            cGame.load_varIntArray[3] = 3999;
        }

        // update
        if (message == 1)
        {
            // The pending substate becomes current only at the start of an update, so a state
            // change takes effect on the next tick.
            cGame.game_currentSubState = cGame.game_nextSubState;

            m_subStateTicks++;

            // check the timer, unless time is already over
            if (cGame.game_currentSubState != 1)
            {
                // On expiry, both current and next are forced to 1, so the time-over case below
                // runs on this same tick.
                if (cGame.timer_update(true))
                {
                    cGame.game_nextSubState = 1;
                    cGame.game_currentSubState = 1;
                    cGame.load_varIntArray[3] = 0;                    

                    // select softkeys
                    cGame.softkey_init(-5, -5);

                    cGame.CollectionData();
                }

                cGame.level_update();
            }

            switch (cGame.game_currentSubState)
            {
                case 0: // rules
                    if (cGame.UpdateQuestion())
                        setFractionsSubState(2);                 
                    break;

                case 1: // time over
                    cGame.load_varIntArray[3] += cGame.game_timeDiff;
                    // Time over stays on screen until 1500 ms have built up in slot 3 (zeroed on
                    // expiry) or until a key is pressed.
                    if (cGame.load_varIntArray[3] < 1500 && (cGame.game_keyPressedSingle|cGame.game_keyPressedHeld) == 0)
                        break;

                    cGame.popState();
                    break;

                case 2: // countdown
                    if (cGame.UpdateCountDown())
                        setFractionsSubState(3);
                    break;

                case 3: // new question
                    cGame.level_timeCounterMillis = 0;
                    
                    // Scales level 0..99 to 0..8; level 50 gives 4.
                    cGame.load_varIntArray[2] = (9 * cGame.level_currentLevel) / 100;

                    // Initialize structure
                    FractionsReset();

                    {
                        // Cycles the shape index through 0..n-1, where n comes from the level
                        // tables. The level is cast to byte, so a level above 126 wraps.
                        m_currentShape = (m_currentShape + 1) % interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamShapes_Fractions);
                        
                        i = interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamDivisions_Fractions);

                        _ParamDivisions = i;
                        _ParamColors = interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamColors_Fractions);
                        _ParamAnswers = interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamAnswers_Fractions);
                        _ParamAnswersWithSameNumerator_Fractions = interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamAnswersWithSameNumerator_Fractions);
                        _ParamAnswersWithSameDenominator_Fractions = interpolateByte((byte)(cGame.level_currentLevel + 1), m_ParamLevel_Fractions, m_ParamAnswersWithSameDenominator_Fractions);

                        // The clamp keeps color indexes inside Palette. _ParamColors must be at
                        // least 1, because it is used as a modulus below.
                        if (_ParamColors > Palette.length)
                            _ParamColors = (byte)Palette.length;

                        // find largest shape for these divisions
                        for (i = 0; i < ShapeStructure[m_currentShape].length; i++)
                        {
                            m_dimensions = ShapeStructure[m_currentShape][i];
                            m_currentTotalParts = m_dimensions[0] * m_dimensions[1];
                            if (m_currentTotalParts > _ParamDivisions)
                                break;
                        }

                        if (i > 0)
                            i--;

                        m_dimensions = ShapeStructure[m_currentShape][i];
                        m_currentTotalParts = m_dimensions[0] * m_dimensions[1];

                        // pick random composition
                        {  
                            // Splits m_currentTotalParts among distinct random colors. Before the
                            // last allowed color, a share is 1..r-1, so at least one part always
                            // stays for a later color. The last allowed color takes whatever is
                            // left. So no more colors are used than _ParamColors, and the do-while
                            // always finds an unused one. Example: 6 parts and 3 colors could
                            // become 2, 3, then the remaining 1.
                            long colorsUsed = 0;
                            int r = m_currentTotalParts, partSize;
                            int colorCount = 0;

                            for (; r > 0;)
                            {
                                // never reuse a color
                                do
                                {
                                    j = (cGame.game_random.nextInt() & 0x7fffffff) % _ParamColors;
                                    
                                    // push remainder to last slot
                                    if (colorCount == _ParamColors - 1 && r > 0)
                                        partSize = r;
                                    else if (r == 1)
                                        partSize = 1;
                                    // random share that leaves at least one part over
                                    else
                                        partSize = (cGame.game_random.nextInt() & 0x7fffffff) % (r - 1) + 1;
                                }
                                while ((colorsUsed & (1 << j)) != 0);

                                colorCount++;
                                addPart(partSize, j);
                                
                                r -= partSize;
                                
                                colorsUsed |= (1 << j);
                            }
                        }

                        // pick random guess square
                        m_currentGuessIndex = (cGame.game_random.nextInt() & 0x7fffffff) % m_partCount;
                        // Each m_partList entry packs count << 8 | color index; 3 parts of color 2
                        // is 0x302.
                        m_currentGuessColorIndex = ((m_partList[m_currentGuessIndex]) & 0xFF);
                        m_currentGuessCount = ((m_partList[m_currentGuessIndex]) >> 8);
                    }

                    long answersUsed = 0;

                    m_correctAnswer = -1;
                    
                    m_correctNumerator = (m_partList[m_currentGuessIndex] >> 8);
                    m_correctDenominator = m_totalParts;

                    // k widens the random range of the wrong answers on each retry
                    boolean bIncrement = true;

                    // The spacing passed in is (240 - (30 * answers + 6)) / (answers + 1) - 3;
                    // with 4 answers that is 114 / 5 - 3 = 19.
                    SelectionBox_Setup(0, 250, 30, 41, (240 - ((30 * _ParamAnswers) + 6)) / (_ParamAnswers + 1) - 3, 0, 0x00FF00, 0x315C6B, 0x4689BD, 0xC5E7FF, 0, cGame.load_commonSpriteArray[3], 4, cGame.load_commonSpriteArray[3], 4, 2);

                    // Only the first slot drawn matters: it becomes m_correctAnswer. Items are
                    // added in z order, so the correct fraction ends up at list position
                    // m_correctAnswer.
                    for (int z = 0; z < _ParamAnswers; z++)
                    {
                        // pick answer slot
                        int attempts = 2;
                        while (true)
                        {
                            j = (cGame.game_random.nextInt() & 0x7fffffff) % _ParamAnswers;
                            if ((answersUsed & (1 << j)) == 0)
                            {
                                answersUsed |= (1 << j);

                                break;
                            }
                        }
                        
                        // set answer slot if not set yet
                        if (m_correctAnswer == -1)
                            m_correctAnswer = (int)j;

                        // add correct answer only in correct spot
                        if (z == m_correctAnswer)
                        {
                            // add answer in list
                            m_currentNumerator = m_correctNumerator;
                            m_currentDenominator = m_correctDenominator;

                            // normalize correct answer
                            simplify();
                        }
                        else
                        {
                            // These counts are used up one per wrong answer. Wrong answers sharing
                            // the numerator come first, then ones sharing the denominator, and the
                            // rest differ in both.
                            if (_ParamAnswersWithSameNumerator_Fractions-- > 0)
                            {
                                m_currentNumerator = m_correctNumerator;

                                attempts = 0;
                                k = 1;
                                bIncrement = false;
                               
                                do
                                {
                                    // Denominator range is 2..m_totalParts+k; with 6 parts and k 1
                                    // that is 2..7.
                                    m_currentDenominator = (cGame.game_random.nextInt() & 0x7fffffff) % (m_totalParts + k - 1) + 2;
                                    
                                    // widen the range so the search can't get stuck
                                    if ((++attempts % 30) == 0)
                                    {
                                        k++;
                                        bIncrement = true;
                                    }
                                }
                                while (m_currentDenominator == m_correctDenominator || !isValidFraction(bIncrement));
                            }
                            else if (_ParamAnswersWithSameDenominator_Fractions -- > 0)
                            {
                                m_currentDenominator = m_correctDenominator;
                                
                                attempts = 0;
                                k = 1;
                                bIncrement = false;
                               
                                do
                                {
                                    // Numerator range is 1..m_totalParts+k.
                                    m_currentNumerator = (cGame.game_random.nextInt() & 0x7fffffff) % (m_totalParts + k) + 1;
                                    
                                    // widen the range so the search can't get stuck
                                    if ((++attempts % 30) == 0)
                                    {
                                        k++;
                                        bIncrement = true;
                                    }
                                }
                                while (m_currentNumerator == m_correctNumerator || !isValidFraction(bIncrement));
                            }
                            else
                            {
                                attempts = 0;
                                k = 1;
                                bIncrement = false;
                               
                                // widen the range so the search can't get stuck
                                do
                                {
                                    m_currentNumerator = (cGame.game_random.nextInt() & 0x7fffffff) % (m_totalParts + k) + 1;
                                    m_currentDenominator = (cGame.game_random.nextInt() & 0x7fffffff) % (m_totalParts + k - 1) + 2;

                                    if ((++attempts % 30) == 0)
                                    {
                                        k++;
                                        bIncrement = true;
                                    }
                                }
                                while (m_currentNumerator == m_correctNumerator || m_currentDenominator == m_correctDenominator || !isValidFraction(bIncrement));
                            }
                        }

                        // add to the answer list
                        SelectionBox_AddItemFraction(m_currentNumerator, m_currentDenominator);
                    }
                    
                    // The cursor starts on the middle option; with 5 answers it starts on option
                    // 2.
                    cGame.game_option_selected = _ParamAnswers >> 1;

                    setFractionsSubState(9);
                    break;

                case 4: // skip question
                    setFractionsSubState(9);
                    break;

                case 7: // answer correct
                case 8: // answer wrong
                    if (cGame.UpdateCheckAnswer())
                        setFractionsSubState(3);
                    break;

                case 9: // wait for input
                    // check cheat
                    if (cGame.cheatOn)
                        cGame.cheatAnswer(7);

                    // navigate choices
                    cGame.NavigateOptions(0, _ParamAnswers);

                    if ((cGame.game_keyPressedSingle & 0x40020) != 0)
                    {
                        if (cGame.CheckUserAnswer(m_correctAnswer))
                            setFractionsSubState(7);
                        else
                            setFractionsSubState(8);
                    }
                    break;
            }// end switch (cGame.game_currentSubState)
            
        }// end update

        // paint
        if (message == 2)
        {
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 3));

            cGame.timer_paint();

            // The shape, question and answers are drawn in every substate except countdown, time
            // over and rules.
            if ((cGame.game_currentSubState != 2 &&
                 cGame.game_currentSubState != 1 &&
                 cGame.game_currentSubState != 0) ||
                cGame.game_currentSubState == 7 ||
                cGame.game_currentSubState == 8)
            {
                // draw the shape
                drawShape();

                // draw question at top
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                // %1 in the question text is replaced by the name of the guessed part's color.
                PaintQuestion(cGame.Replace(cGame.getString(cGame.load_stringBuffer, 232), "%1", getColorName(Color(m_partList[m_currentGuessIndex]))), 215, 24);

                SelectionBox_Render(false);
            }
            else if (cGame.game_currentSubState == 1)
                cGame.render_drawTimeOver();
            else if (cGame.game_currentSubState == 0)
                cGame.RenderQuestion(false);
            else
                cGame.render_drawCountdown(cGame.game_countdown_time);          

            if (cGame.game_currentSubState == 7)
                cGame.render_drawAnswer(true);
            else if (cGame.game_currentSubState == 8)
                cGame.render_drawAnswer(false);

            // No level display during the rules screen.
            if (cGame.game_currentSubState > 0)
                cGame.level_paint();
        }

        // release
        if (message == 3)
        {
            // Drops the level tables and part list so ASprite.Gc can reclaim them.
            FRACTIONS_temp = null;
            m_partList = null;

            m_ParamLevel_Fractions                      = null;
            m_ParamShapes_Fractions                     = null;
            m_ParamDivisions_Fractions                  = null;
            m_ParamColors_Fractions                     = null;
            m_ParamAnswers_Fractions                    = null;
            m_ParamAnswersWithSameNumerator_Fractions   = null;
            m_ParamAnswersWithSameDenominator_Fractions = null;

            ASprite.Gc();
        }        
    }

    /*
     * Domino minigame.
     */

    // states for the minigame
    static int m_subState_DOMINO = 0;       // state
    static int m_subState_DOMINO_Ticks = 0;
    static boolean movingRight;             // flag for cursor movement  

    static int DominoElement_Set(int e, int p, int v)
    { 
        // Packs four 4-bit values into one int; slot p uses bits 4p to 4p+3. v is not masked, so
        // it must be 0..15 to stay inside its slot. Example: setting slot 1 of 0x321 to 5 gives
        // 0x351.
        return (e & ~(15 << (p * 4))) | (v << (p * 4)); 
    }

    static int DominoElement_Get(int e, int p)
    { 
        // Reads slot p back; slot 1 of 0x351 is 5.
        return (e >> (p * 4)) & 15; 
    }

    /**
     * Sum of the four slots, so it ranges 0..60; the comparisons below look only at this sum.
     */
    static int DominoElement_GetSum(int e)
    { 
        int tot = (int)0;

        for (int i = (int)0; i < 4; i++)
        { 
            tot += DominoElement_Get(e, i); 
        }

        return tot; 
    }

    static boolean DominoElement_Equal(int e1, int e2) 
	{ 
		return DominoElement_GetSum(e1) == DominoElement_GetSum(e2); 
	}
	
    static boolean DominoElement_GreaterThan(int e1, int e2) 
	{ 
		return DominoElement_GetSum(e1) > DominoElement_GetSum(e2); 
	}
    
	static boolean DominoElement_LessThan(int e1, int e2) 
	{ 
		return DominoElement_GetSum(e1) < DominoElement_GetSum(e2); 
	}


    /**
     * True when both elements hold the same four values in any order. The sum test is only an
     * early exit; each element is then bubble-sorted in place so matching values line up.
     */
    static boolean ElementEqualOneByOne(int e1, int e2)
    {
        boolean rc = true;

        // the sums must match first
        if (DominoElement_GetSum(e1) != DominoElement_GetSum(e2))
            return false;

        int l, s, ok = 1, q;

        // sort 1
        for (l = 3; l != 0 && ok != 0; --l)
        {
            ok = 0;
            for (q = 0; q < l; ++q)
            {
                if (DominoElement_Get(e1, q) > DominoElement_Get(e1, q + 1))
                {
                    s = DominoElement_Get(e1, q);
                    e1 = DominoElement_Set(DominoElement_Set(e1, q, DominoElement_Get(e1, q + 1)), q + 1, s);
                    ok++;
                }
            }
        }

        // sort 2
        for (l = 3, ok = 1; l != 0 && ok != 0; --l)
        {
            ok = 0;
            for (q = 0; q < l; ++q)
            {
                if (DominoElement_Get(e2, q) > DominoElement_Get(e2, q + 1))
                {
                    s = DominoElement_Get(e2, q);
                    e2 = DominoElement_Set(DominoElement_Set(e2, q, DominoElement_Get(e2, q + 1)), q + 1, s);
                    ok++;
                }
            }
        }

        if (e1 != e2)
            rc = false;
        else
            rc = true;            

        return rc;
    }

    static boolean ElementOperation(int e1, int e2, int op)
    {
        boolean rc = false;

        switch (op)
        {
            case 0: // >
                rc = DominoElement_GreaterThan(e1, e2);
                break;
            case 1: // <
                rc = DominoElement_LessThan(e1, e2);
                break;
            case 2: // =
                rc = DominoElement_Equal(e1, e2);
                break;
        }

        return rc;
    }

    /**
     * Fills the first num nibbles with random values in min..max. A value of s or more counts as
     * large, and at most num-1 slots may be large, so at least one slot is always below s. With
     * num 3 and max 9, s is 8, so no more than two slots hold 8 or 9. With num 1, every large roll
     * is redone. num must be 1 to 4, max at most 15, and min below s, or no roll can be kept.
     */
    static int GenerateOneElement(int num, int min, int max)
    {
        int rc = (int)0, i = 0, j, s, count;
        s = max - (num == 2 ? 2 : 1);   

        do
        {
            rc = DominoElement_Set(rc, i, (cGame.game_random.nextInt() & 0x7fffffff) % (max - min + 1) + min);
            if (DominoElement_Get(rc, i) >= s)
            {
                // too many large values: roll this slot again
                count = 1;
                for (j = 0; j < i; ++j)
                {
                    if (DominoElement_Get(rc, j) >= s)
                    {
                        count++;
                    }
                }

                if (count > num - 1)
                {
                    // Together with the ++i in the loop condition, stepping back rolls the same
                    // slot again.
                    --i;
                }
            }
        }
        while (++i < num);

        return rc; 
    }

    static void setSubState_DOMINO(int newState)
    {
        // Ticks start at -1 for every new substate.
        cGame.game_nextSubState = newState;
        m_subState_DOMINO_Ticks = (int)-1;
    }

    static void processInput_DOMINO()
    {
        if (cGame.cheatOn)
            cGame.cheatAnswer(6);

        // There is one option per element, plus one extra when mbUseNumber is false.
        cGame.NavigateOptions(0, mnElementCount + (mbUseNumber?0:1));     

        // check left/right keys are currently down
		if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)
		{
			// Set only while a key is down, so the direction of the last press carries over to
			// later ticks.
			movingRight = (cGame.game_keyPressedSingle & 0x10040) != 0;
		}
	
		// get the next element that hasn't been selected
		while (mQuestionElementDisplayList[cGame.game_option_selected] != true)
		{
			cGame.game_option_selected += (movingRight?1:-1);
			cGame.game_option_selected = (cGame.game_option_selected + (mnElementCount + (mbUseNumber?0:1))) % (mnElementCount + (mbUseNumber?0:1));
			mnCurSelectIndex = cGame.game_option_selected;
		}

		mnCurSelectIndex = cGame.game_option_selected;  

        if ((cGame.game_keyPressedSingle & 0x40020) != 0)
		{
			// get the first available slot
			mnCurSelectAnswerElementIndex = getNextQuestionSlot();
            
			// -1 means no slot is free; the pick is then dropped, but the indexes are still reset.
			if (mnCurSelectAnswerElementIndex != -1)
			{
				// assign the element to the slot
				mAnswerElementIndexList[mnCurSelectAnswerElementIndex] = mnCurSelectIndex;
                
				// hide the question display element
				mQuestionElementDisplayList[mnCurSelectIndex] = false;
				
				mAnswerElementCounter++;
			}

			// reset the answer and display list indexes
			mnCurSelectIndex = -1;
			mnCurSelectAnswerElementIndex = -1;
			
			// all the slots have been filled up
			if (mnElementCount-(mbUseNumber?1:0) == mAnswerElementCounter)
			{
				setSubState_DOMINO(4);
			}
		}
    }
    
    /**
     * -1 marks an empty answer or question slot; there are three operators and four slots.
     */
    static void resetMinigame_DOMINO()
	{
		// reset
		for (int n = 0; n < 3; n++)
		{
			mOpList[n] = 0;
		}
		
		for (int n = 0; n < 4; n++)
		{
			mAnswerElementIndexList[n] = -1;
			mQuestionElementList[n] = -1;
		}
	}

	






	static byte[] m_ParamCountdownResultMin_COUNTDOWN;

	static short[] m_ParamCountdownResultMax_COUNTDOWN;

	static byte[] m_ParamCountdownResultsDistribution_COUNTDOWN;

	static byte[] m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN;

	static byte[] m_ParamCountdownm_minDifferenceForFar_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression1_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression2_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression3_COUNTDOWN;

	static byte[] m_ParamCountdownTypeExpression4_COUNTDOWN;

	static byte[] m_ParamCountdownFlipExpression_COUNTDOWN;












	static int mSelectMovePoint_x = 10, mSelectMovePoint_y = 10;




	static boolean mbSuccess;

	static int nOffsetX;




	static void generateMinigame_DOMINO() {
		cGame.level_timeCounterMillis = 0; // Torna a contar o tempo a 0 segundos

		resetMinigame_DOMINO();
		resetMinigame_DOMINO();

		int i, j, k;

		mnDominoCurrentLevel = cGame.level_currentLevel;
		mnNumberIndex = -1;
		mnElementCount = 0;
		mbUseNumber = false;
		mnElementSubCount = 0;// sub count of element. e.g: 1 => [1,1], 2 => [2, 2]

		boolean bFound, bResult = false;
		int iTryAgainCount = 0;
		int iLastOpType = 0, iCurOpType = 0;

		// DETERMINA EL NÚMERO DE FÍCHAS A COLOCAR DE ACUERDO AL NIVEL
		// ACTUAL ([MIN - MAX]).
		mnElementCount = m_ParamDominoBlocks_DOMINO[mnDominoCurrentLevel];
		mbUseNumber = (m_ParamDominoUseNumbers_DOMINO[mnDominoCurrentLevel] == 1);
		mnElementSubCount = m_ParamDominoElementSizes_DOMINO[mnDominoCurrentLevel];
		byte g_nMinDomino = m_ParamDominoMinValues_DOMINO[mnDominoCurrentLevel];
		byte g_nMaxDomino = m_ParamDominoMaxValues_DOMINO[mnDominoCurrentLevel];

		// Guarda que tipo de operación haremos con la ficha, ej: (+) (-) (*)
		for (i = 0; i < (mnElementCount - 1); i++)
			mOpList[i] = ((cGame.game_random.nextInt() & 0x7fffffff) % 256) % 3;

		// Gera aleat?rio.
		if (mbUseNumber)
			mnNumberIndex = (cGame.game_random.nextInt() & 0x7fffffff) % mnElementCount;

		// Pôe os "mini-puzzles" en columnas.
		generate:
		while (!bResult) {

			// Si después de varios intentos no consigue una combinación válida
			// para las fichas reordena todas las fichas desde el principio.
			bFound = true;

			// Generates the first chip
			mQuestionElementList[0] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

			// Generates the remaining chips
			j = 0;
			// Each chip is redrawn until it satisfies the operation with the chip before it. For
			// multiplication with more than one value per chip, it must also differ from all
			// earlier chips. After more than 200 attempts on one chip, the whole chain restarts
			// from the first chip.
			for (i = 1; i < mnElementCount; i++) {

				j = 0;
				do {

					bFound = false;
					mQuestionElementList[i] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

					// tries again.
					if (j++ > 200) {
						continue generate;
					}

					if (!ElementOperation(mQuestionElementList[i - 1], mQuestionElementList[i], mOpList[i - 1])) {
						bFound = true;
					} else {
						if (mOpList[i - 1] == 2 && mnElementSubCount != 1)// multi
						{
							for (k = 0; k < i; k++) {
								// No se pueden repetir las fichas.
								if (ElementEqualOneByOne(mQuestionElementList[k], mQuestionElementList[i])) {
									bFound = true;
									break;
								}
							}
						}
					}
				} while (bFound);
			} //end for

			// PREPARANDO LAS FICHAS CORRECTAS (GANADORAS)
			for (i = 0; i < mnElementCount; i++)
				mCorrectElementList[i] = mQuestionElementList[i];

			// Cofirms leftest elements.
			if (mnElementCount == 2 && mbUseNumber) {
				int firstNumber = 0;
				int secondNumber = 0;
				j = 0;
				do {
					bFound = false;
					mQuestionElementList[mnElementCount] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);

					// tries again.
					if (j++ > 200) {
						bFound = true;
						break;
					}

					if (ElementEqualOneByOne(mQuestionElementList[mnElementCount], mQuestionElementList[(mnNumberIndex == 0) ? 1
							: 0])) {
						bFound = true;
						continue;
					}

					if (mnNumberIndex == 0) {
						firstNumber = mQuestionElementList[0];
						secondNumber = mQuestionElementList[mnElementCount];
					} else if (mnNumberIndex == 1) {
						firstNumber = mQuestionElementList[mnElementCount];
						secondNumber = mQuestionElementList[1];
					}
					if (ElementOperation(firstNumber, secondNumber, mOpList[0])) {
						bFound = true;
						continue;
					}
				} while (bFound);
			} else {
				// For more than two and number will not need to verify the rules.
				do {
					bFound = false;
					mQuestionElementList[mnElementCount] = GenerateOneElement(mnElementSubCount, g_nMinDomino, g_nMaxDomino);
					for (i = 0; i < mnElementCount; i++) {
						// No se pueden repetir las fichas.
						if (ElementEqualOneByOne(mQuestionElementList[mnElementCount], mQuestionElementList[i])) {
							bFound = true;
							break;
						}
					}
				} while (bFound);
			}

			// Swap the numbers if needed.
			if (mbUseNumber) {
				// The chip in the number slot moves to the extra slot at mnElementCount, and that
				// slot is marked as already answered. The shuffle below stops before index
				// mnElementCount, so the number chip stays where mAnswerElementIndexList points,
				// and the player never places it.
				i = mQuestionElementList[mnNumberIndex];
				mQuestionElementList[mnNumberIndex] = mQuestionElementList[mnElementCount];
				mQuestionElementList[mnElementCount] = i;

				mAnswerElementIndexList[mnNumberIndex] = mnElementCount;
			}

			// Mistura los puzzles.
			for (i = 0; i < mnElementCount - 1; i++) {
				j = (cGame.game_random.nextInt() & 0x7fffffff) % mnElementCount;
				k = mQuestionElementList[i];
				mQuestionElementList[i] = mQuestionElementList[j];
				mQuestionElementList[j] = k;
			}
			bResult = true;
		}

		mnPuzzlePosX = 120;
		mAnswerElementCounter = 0;
		mbIsSelectAnswer = false;
		mnCurSelectAnswerElementIndex = -1;
		mnCurSelectIndex = -1;
		for (i = 0; i < mQuestionElementDisplayList.length; i++) {
			mQuestionElementDisplayList[i] = true;
		}
		
		for (i = 0; i < mnElementCount; i++) {

		}
	}

	/** Atualiza o estado em que está o jogador */
	static void UpdateOnCheckAnswer() {

		mbSuccess = true;
		int a, b;

		// Comprueba cada operación entre fichas consecutivas.
		for (int i = 1; i < mnElementCount; i++) {
			if (mnNumberIndex == (i - 1)) {
				// The number slot always reads the extra slot that the swap in
				// generateMinigame_DOMINO filled.
				a = mQuestionElementList[mnElementCount];
			} else {
				a = mQuestionElementList[mAnswerElementIndexList[i - 1]];
			}

			if (mnNumberIndex == i) {
				b = mQuestionElementList[mnElementCount];
			} else {
				b = mQuestionElementList[mAnswerElementIndexList[i]];
			}
			if (!ElementOperation(a, b, mOpList[i - 1])) {
				mbSuccess = false;
			}
		}

		if (mbSuccess) {
			cGame.level_setAnswer(true);
			setSubState_DOMINO(6); // answer ok
		} else {
			cGame.level_setAnswer(false);
			setSubState_DOMINO(7); // answer failed
		}

		return;
	}

	/** Retorna o id do campo (branco ) vago */
	static int getNextQuestionSlot() {
		int p = 0;
		for (; p < mnElementCount; p++) {
			// The number slot is skipped because it is filled from the start. The method returns
			// -1 once every other slot holds a chip.
			if (p != mnNumberIndex && mAnswerElementIndexList[p] == -1) return p;
		}
		return -1;
	}

	/**
	 * Desenha "mini-puzzle"
	 */
	static void drawMinigame_DOMINO() {
		int i;
		int y;
		// This centres the row on mnPuzzlePosX. For example, 3 chips give 120 - ((192 - 6) >> 1) =
		// 27.
		nOffsetX = mnPuzzlePosX - (((mnElementCount * 64) - 6) >> 1);
		y = 132;
		int nEmptyId = getNextQuestionSlot();
		// Draws the initial puzzle.
		cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 248), y + 20, 48);

		y += -6 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) + 20;
		if (0 == mnNumberIndex) {
			DrawNumber(DominoElement_GetSum(mQuestionElementList[mAnswerElementIndexList[mnNumberIndex]]), nOffsetX, y - 11);
		} else {
			if (mAnswerElementIndexList[0] == -1) {
				// the next empty slot blinks
				if (nEmptyId != 0 || (nEmptyId == 0 && cGame.globalTick % 20 < 10)) {
					cGame.load_spriteArray[0].PaintFrame(cGame.g, 13, nOffsetX - 28, y - 28, 0, 0, 0);
				}
			}

			else {
				DrawElement(mQuestionElementList[mAnswerElementIndexList[0]], nOffsetX, y, false);
			}
		}

		// Draw the operation symbol and other elements.
		nOffsetX += 46;
		for (i = 1; i < mnElementCount; i++) {
			// mOpList values 0, 1 and 2 select frames 26, 27 and 28.
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 26 + mOpList[i - 1], nOffsetX, y, 0, 0, 0);

			nOffsetX += 46;
			if (i == mnNumberIndex) {
				DrawNumber(DominoElement_GetSum(mQuestionElementList[mAnswerElementIndexList[mnNumberIndex]]), nOffsetX, y - 11);
			} else {
				if (mAnswerElementIndexList[i] == -1) {
					if (nEmptyId != i || (nEmptyId == i && cGame.globalTick % 20 < 10)) {
						cGame.load_spriteArray[0].PaintFrame(cGame.g, 13, nOffsetX - 28, y - 28, 0, 0, 0);
					}
				} else {
					DrawElement(mQuestionElementList[mAnswerElementIndexList[i]], nOffsetX, y, false);
				}
			}
			nOffsetX += 46;
		}

		y = 230;
		// For example, 3 chips without a number show 4 chips, so x = 120 - (3 * 67) / 2 = 20.
		// Their positions are 20, 87, 154 and 221, around 120.
		int x = mnPuzzlePosX - (((mnElementCount - 1 + (mbUseNumber ? 0 : 1)) * 67) / 2);

		// Drawing stationary part
		int iQuestionIndex = 0;
		// With a number, only indices below mnElementCount are shown, which hides the number chip.
		// Without one, the extra chip is shown too.
		for (i = 0; i < (mnElementCount + (mbUseNumber ? 0 : 1)); i++) {
			DrawElement(mQuestionElementList[iQuestionIndex], x, y, (mnCurSelectIndex == i ? true : false));
			if (mnCurSelectIndex == i) {
			}
			x += 67;
			iQuestionIndex++;
		}
	}

	 
	static void DrawElement(int op, int x, int y, boolean bIsCursor) {
		int ix = 0;
		int nKeyRow = 2;
		int nKeyColumn = 1;
		int nWidth = 31;
		int nHeight = 56;
		int frameBG = 10;
		int frameHight = 31;
		// The row count equals the sub count, and the height grows by 25 per row: 31, 56, 81, 106.
		// Values outside 1 to 4 keep the two-row layout.
		if (mnElementSubCount == 1) {
			nKeyColumn = 1;
			nKeyRow = 1;
			nHeight = 31;
			frameBG = 9;
			frameHight = 29;
		} else if (mnElementSubCount == 2) {
			nKeyColumn = 1;
			nKeyRow = 2;
			nHeight = 56;
			frameBG = 10;
			frameHight = 31;
		} else if (mnElementSubCount == 3) {
			nKeyColumn = 1;
			nKeyRow = 3;
			nHeight = 81;
			frameBG = 11;
			frameHight = 33;
		} else if (mnElementSubCount == 4) {
			nKeyColumn = 1;
			nKeyRow = 4;
			nHeight = 106;
			frameBG = 12;
			frameHight = 35;
		}

		x -= ((nKeyColumn * nWidth)) >> 1;
		y -= (nHeight) >> 1;

		if (bIsCursor) {
			// The cursor frame alternates between frameHight and frameHight + 1 every 10 ticks.
			cGame.load_spriteArray[0].PaintFrame(cGame.g,
					(cGame.globalTick % 20 < 10 ? frameHight : frameHight + 1), x - 1, y, 0, 0, 0);
		}

		cGame.load_spriteArray[0].PaintFrame(cGame.g, frameBG, x - 1, y, 0, 0, 0);

		for (int row = 0; row < nKeyRow; row++) {
			for (int col = 0; col < nKeyColumn; col++) {
				cGame.load_spriteArray[0].PaintFrame(cGame.g, -1 + DominoElement_Get(op, ix++), x + 6 + (col * 25) - 1, y + 6 + (row * 25), 0, 0, 0);
			}
		}

	}

	/** Desenha números na fonte padrão */
	static int DrawNumber(int num, int posX, int posY) {
		int off = 0;
		// In both branches, digit d uses frame 16 + d. For example, 25 draws frame 18 at posX - 20
		// and frame 21 at posX + 5. Values of 100 and above draw nothing.
		if (num < 10) {
			if (num % 10 == 1) off = 16;
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 16 + num, posX + (off >> 1), posY, 0, 0, 0);
		} else if (num < 100) {
			if (num / 10 == 1) off = 16;
			else off = 20;
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 17 + (num / 10 - 1), posX - off, posY, 0, 0, 0);
			cGame.load_spriteArray[0].PaintFrame(cGame.g, 17 + (num % 10 - 1), posX + 5, posY, 0, 0, 0);
		}

		return 0;
	}

	public static void game_handleMessage_STATE_MINIGAME_DOMINO(int message) {

		// init
		if (message == 0) {

			// Prepara los valores a ser utilizados
			cGame.load_varIntArray = new int[3];
			DOMINO_temp = new int[1];
			cGame.level_init();
			// Configura las porciones del archivo levels.dat que se utilizaran
			try {
			//Read data of minigame domino from file
			m_ParamLevel_DOMINO = ResourceLoader.readBytes("/levels.dat", 4162, 100);
			m_ParamDominoBlocks_DOMINO = ResourceLoader.readBytes("/levels.dat", 4262, 100);
			m_ParamDominoUseNumbers_DOMINO = ResourceLoader.readBytes("/levels.dat", 4362, 100);
			m_ParamDominoElementSizes_DOMINO = ResourceLoader.readBytes("/levels.dat", 4462, 100);
			m_ParamDominoMinValues_DOMINO = ResourceLoader.readBytes("/levels.dat", 4562, 100);
			m_ParamDominoMaxValues_DOMINO = ResourceLoader.readBytes("/levels.dat", 4662, 100);
			mOpList = new int[3];
			mAnswerElementIndexList = new int[4];
			// The question list needs one slot past mnElementCount and mOpList holds
			// mnElementCount - 1 operations, so a level may use at most 3 chips.
			mQuestionElementList = new int[4];
			mCorrectElementList = new int[4];
			mQuestionElementDisplayList = new boolean[4];
			} catch (Exception e) { 
			}
			cGame.load_varIntArray[0] = 0;
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[2] = 3999;
		}

		// update
		if (message == 1) {

			// The substate requested during the previous update takes effect here.
			cGame.game_currentSubState = cGame.game_nextSubState;

			m_subState_DOMINO_Ticks++;

			// Launches mini-game initial state loop.
			if (cGame.game_currentSubState != 1) {
				if (cGame.timer_update(true)) {
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[2] = 0;
					cGame.softkey_init(-5, -5);
					
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			switch (cGame.game_currentSubState) {

				case 0: // Question
					if (cGame.UpdateQuestion()) {
						setSubState_DOMINO(2);
					}
					break;

				case 1: // Times Over

					cGame.load_varIntArray[2] += cGame.game_timeDiff;

					// The game leaves after 1500 accumulated game_timeDiff, or at once on any key.
					if (cGame.load_varIntArray[2] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
						cGame.popState();
					}
					break;

				case 2: // Countdown before the game
					if (cGame.UpdateCountDown()) {
						setSubState_DOMINO(3);
					}
					break;

				case 3: // Game "beggin"
					// For example, level 50 gives 50 * 9 / 100 = 4.
					cGame.load_varIntArray[1] = (cGame.level_currentLevel * 9) / 100;// Level actual
					generateMinigame_DOMINO();
					setSubState_DOMINO(5);
					break;

				case 4:
					UpdateOnCheckAnswer();
					break;

				case 5:
					setSubState_DOMINO(8);
					break;

				case 6: // answer ok
				case 7: // answer failed
					if (cGame.UpdateCheckAnswer()) {
						// Returning to substate 3 generates a new puzzle after every answer.
						setSubState_DOMINO(3);
					}
					break;

				case 8:
					processInput_DOMINO();
					break;
			}
		}

		// paint
		if (message == 2) {
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 4));

			// Draws the game clock
			cGame.timer_paint();

			if ((cGame.game_currentSubState != 2 && cGame.game_currentSubState != 1 && cGame.game_currentSubState != 0)
					|| cGame.game_currentSubState == 6 || cGame.game_currentSubState == 7) {
				drawMinigame_DOMINO();
			} else if (cGame.game_currentSubState == 1) cGame.render_drawTimeOver();
			else if (cGame.game_currentSubState == 0) cGame.RenderQuestion(false);
			else {
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}

			// Draw the result
			if (cGame.game_currentSubState == 6) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 7){
				cGame.render_drawAnswer(false);
			}

			// The level display is skipped only during the question substate.
			if (cGame.game_currentSubState > 0) cGame.level_paint();
		}

		// exit
		if (message == 3) {
			m_ParamDominoMaxValues_DOMINO = null;
			m_ParamDominoMinValues_DOMINO = null;
			m_ParamDominoElementSizes_DOMINO = null;
			m_ParamDominoUseNumbers_DOMINO = null;
			m_ParamDominoBlocks_DOMINO = null;
			m_ParamLevel_DOMINO = null;
			
			mOpList = null;
			mAnswerElementIndexList = null;
			mQuestionElementList = null;
			mQuestionElementDisplayList = null;
			mCorrectElementList = null;
			ASprite.Gc();
		}
	}

	// Gera aleat?rio.
	static int random(int min, int max) {
		// Both bounds are inclusive, so random(0, 3) yields 0 to 3. max must be at least min, or
		// the modulus is zero or negative.
		return (((rnd.nextInt() & 0x7fffffff) % (max - min + 1)) + min);
	}

		static String m_strPrompt = "";
		
		static String m_strPrompt_1 = "";
		
		static String m_strPrompt_2 = "";

		static boolean m_isMostToLeast;

		static int m_expressionsX[];

		static int m_expressionsY[];

		static int m_expressionsVelocitysX[];

		static int m_expressionsAccelerationsX[];

		static int m_expressionsVelocitysY[];

		static int m_expressionsAccelerationsY[];

		static int m_alreadyAnswered[];

		static String m_expressionsStrings[];

		static int m_flippedExpression;

		static int[] m_expression;

		static int[] m_expressionsShakeOffsets, m_expressionsShakeDirections;

		static int m_arrowFrameOffset;

		static int m_maxDifferenceForNear;

		static int m_minDifferenceForFar;

		static int[] m_results;

		static int m_maxResult;

		// Constante usada para los valores de los resultados.

		static final short[] primes1To200 = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191, 193, 197, 199 };

		static Random rnd = new Random();

		//Populates 2 of the results with 2 random numbers that are at least m_minDifferenceForFar apart.
		static void chooseFarPair(int min, int max, int index1, int index2) {
			m_results[index1] = random(min, max);

			if (m_results[index1] == max) {
				m_results[index2] = random(min, m_results[index1] - m_minDifferenceForFar);
			} else if (m_results[index1] == min) {
				m_results[index2] = random(m_results[index1] + m_minDifferenceForFar, max);
			} else if (max - m_results[index1] >= m_minDifferenceForFar) {
				m_results[index2] = random(m_results[index1] + m_minDifferenceForFar, max);
			} else {
				m_results[index2] = random(min, m_results[index1] - m_minDifferenceForFar);
			}
		}

		//Populates 2 of the results with 2 random numbers that are at most m_maxDifferenceForNear apart.
		static void chooseNearPair(int min, int max, int index1, int index2) {
			m_results[index1] = random(min, max);
			if (m_results[index1] == max) {
				m_results[index2] = random(max - m_maxDifferenceForNear, max - 1);
			} else if (m_results[index1] == min) {
				m_results[index2] = random(min + 1, min + m_maxDifferenceForNear);
			} else {
				m_results[index2] = random(m_results[index1] + 1, Math.min(max, m_results[index1] + m_maxDifferenceForNear));
			}
		}

		/**
		 * Each entry swaps with an index from 0 to 3, so m_results needs at least 4 entries.
		 */
		static void randomizeResults() {
			int temp;
			int index;
			for (int i = 0; i < m_results.length; i++) {
				temp = m_results[i];
				index = random(0, 3);
				m_results[i] = m_results[index];
				m_results[index] = temp;
			}
		}

//-----------------------------------------------------------------------------------------------------------------------------------
// Params


	// Operands in the even slots, operators in the odd slots, -1 marks an unused slot
	
	//-----------------------------------------------------------------------------------------------------------------------------------
	/* All of the result values end up being stored here */
	
	// type is the type of expression we want, result is the value we want to get
	static int generateExpression(int result, int type)
	{
		// temp
		int start = 0;
		int operation = 0;
		// Every slot is cleared so operators and operands left by a longer expression from an
		// earlier call are not printed.
		for (int i = 0; i < m_expression.length; i++){
			m_expression[i] = -1;
		}
		
		switch (type)
		{
			case 0: // result
			{
				m_expression[0] = result;
				break;
			}
	
			case 1: // result = a + b
			{
				start = random(0, result); 
				m_expression[0] = start;
				m_expression[1] = 0; // addition
				m_expression[2] = result - m_expression[0];
				break;
			}
	
			case 2: // result = a - b
			{
				start = random(0, result);
				m_expression[2] = start;
				m_expression[1] = 1; // subtraction
				m_expression[0] = result + m_expression[2];
				break;
			}
			
			case 3: // result = a * b
			{
				// Primes can't be split into two factors, so move to a neighbouring value
				m_expression[1] = 2; // multiplication
				for (int i = 0; i < primes1To200.length; i++){
					if (result == primes1To200[i]){
						if (result == 2){
							result = 4;
						} else if (result + 1 > m_maxResult){
							result--;
						}else {
							result++;
						}
					}
				}
				
				// Zero is checked after the prime shift because factor search would loop on result
				// % 0.
				if (result == 0){
					// zero is written as a * 0
					m_expression[0] = random(1, m_maxResult);
					m_expression[2] = 0;
					break;
				}
				
				// Any start works because stepping down stops at 1 at worst. Example: result 12,
				// start 5 is no factor, steps to 4, giving "4*3".
				start = random(1, result);
				int temp = start; 
				while (result % start != 0)
				{
					if (++temp > result)
						break;
				}
				// start is no factor: step down to the nearest factor below it
				if (temp > result){
					while (result % start != 0)
					{
						--start;
					}
				}
				m_expression[0] = start;
				m_expression[2] = result / m_expression[0];
				break;	
			}
			
			case 4: // result = (start * result) / start
			{
				// A zero result would divide by zero in m_maxResult / result, so it is replaced by
				// 1 and 1 is returned.
				if (result == 0)
					result = 1;
				// Keeps the dividend start * result within m_maxResult. Example: result 7,
				// m_maxResult 50, start 3 gives "21/3".
				start = random(1, m_maxResult / result);
				m_expression[0] = start * result;
				m_expression[1] = 3; // division
				m_expression[2] = start;
				break;
			}
		
			case 5: // result = a + b + offset
			{
				m_expression[1] = 0; // addition
				m_expression[3] = 0; // addition
				// Example: result 10, by 6, offset 4, first operand 2 gives "2+4+4".
				int by = random(0, result);
				int offset = result - by;
				m_expression[0] = random(0, by);
				m_expression[2] = by - m_expression[0];
				m_expression[4] = offset;
				break;
			}
			case 6: // result = a + b - by
			{
				m_expression[3] = 1; // subtraction
				m_expression[1] = 0; // addition
	
				// a + b equals result + by, so subtracting by gives result. Example: result 10, by
				// 3, start 8 gives "8+5-3".
				int by = random(0, result);
				start = random(0, result + by); 
				m_expression[0] = start;
				m_expression[2] = result + by - start;
				m_expression[4] = by;
				break;			
			}
			case 7: // result = a - b - by
			{
				m_expression[1] = 1; // subtraction
				m_expression[3] = 1; // subtraction
	
				int by = random(0, result);
				// a - b is sum, so subtracting by gives result. Example: result 10, by 2, b 5
				// gives "17-5-2".
				int sum = result + by;
	
				m_expression[2] = random(0, sum); 
				m_expression[0] = sum + m_expression[2];
				m_expression[4] = by;
				break;			
			}
			case 8: // result = a - b + offset
			{
				m_expression[1] = 1; // subtraction
				m_expression[3] = 0; // addition
	
				// Example: result 10, offset 3, by 7, correction 2 gives "9-2+3".
				int offset = random(0, result);
				int by = result - offset;
				
				int correction = random(0, by);					
				m_expression[0] = by + correction;
				m_expression[2] = correction;
				m_expression[4] = offset;
				
				break;
			}
			case 9: // result ~= a * b * c
			{
				m_expression[1] = 2; // multiplication
				m_expression[3] = 2; // multiplication
	
				int a, b = 0;
				// Primes can't be split into two factors, so move to a neighbouring value
				for (int i = 0; i < primes1To200.length; i++)
				{
					if (result != primes1To200[i]) continue;
					
					// we found a prime 
					if (result == 2)
						// 2's a special case
						result = 4;
					else
					{
						if (result + 1 > m_maxResult)
							// pick a lower value
							result--;
						else
							// pick a higher value
							result++;
					}	
				}
				
				if (result == 0){
					// zero is written with a factor 0
					a = random(1, m_maxResult);
					b = 0;
				}
				else
				{
					// Same factor search as type 3. Example: result 30, a 7 steps down to 6, b 5;
					// then 6 splits into 3*2, giving "3*2*5".
					a = random(1, result);
					b = a; 
					while (result % a != 0)
					{
						if (++b > result)
							break;
					}
					
					// a is no factor: step down to the nearest factor below it
					if (b > result)
					{
						while (result % a != 0)
						{
							--a;
						}
					}
				
					b = result / a;
				}
				
				for (int i = 0; i < primes1To200.length; i++)
				{
					if (a != primes1To200[i]) continue;
					
					// we found a prime 
					if (a == 2)
						// 2's a special case
						a = 4;
					else
					{
						if (a + 1 > m_maxResult)
							// pick a lower value
							a--;
						else
							// pick a higher value
							a++;
					}	
				}
				
				if (a == 0){
					m_expression[0] = random(1, m_maxResult);
					m_expression[2] = 0;
				} else {
					start = random(1, a);
					operation = start; 
					while (a % start != 0)
					{
						if (++operation > a)
							break;
					}
					// start is no factor: step down to the nearest factor below it
					if (operation > a){
						while (a % start != 0)
						{
							--start;
						}
					}
					m_expression[0] = start;
					m_expression[2] = a / start;
				}
	
				m_expression[4] = b;
				
				// Shifting a off a prime changes the product, so the returned result is recomputed
				// from the three shown operands. Example: result 14, a 7, b 2; 7 becomes 8, split
				// as 2*4, so 2*4*2 returns 16.
				result = m_expression[0] * m_expression[2] * m_expression[4];
				
				break;
			}
	
			default:
				break;
		}
		return result;
	}
	
	
	// generate result values based on difficulty (how spread out the results are)
	static void generateResults(int min, int max, int distribution)
	{	
		int lower, upper;
		boolean done = false;
		int strategy = 0;
		int count = 0;
	
		switch (distribution)
		{
			case 0: // really far apart: |  0  ||  0  ||   0  |   |  0  |
			{	
				// first a far pair, the other values are placed around it
				chooseFarPair(min, max, 0, 1);
				if (m_results[0] < m_results[1])
				{
					lower = m_results[0];
					upper = m_results[1];
				}
				else {
					lower = m_results[1];
					upper = m_results[0];
				}
				// try and generate the other 2 values based on that.
				strategy = random(0, 5);
				while (!done)
				{
					// after a full round of strategies, widen the range and start over
					if (++count > 6)
					{
						max++;
						count = 1;
						chooseFarPair(min, max, 0, 1);
						lower = Math.min(m_results[0], m_results[1]);
						upper = Math.max(m_results[0], m_results[1]);
					}
	
					switch (strategy)
					{
						case 0:
							if ((lower - min) >= m_minDifferenceForFar
									&& (upper - lower) >= 2*m_minDifferenceForFar)
							{
								m_results[2] = random(min, lower - m_minDifferenceForFar);
								m_results[3] = random(lower + m_minDifferenceForFar, upper - m_minDifferenceForFar);
								done = true;
							}
							else
								strategy = 1;
							break;
						case 1:
							if ((lower - min) >= m_minDifferenceForFar
									&& (max - upper) >= m_minDifferenceForFar)
							{
								m_results[2] = random(min, lower - m_minDifferenceForFar);
								m_results[3] = random(upper + m_minDifferenceForFar, max);
								done = true;
							}
							else
								strategy = 2;
							break;
						case 2:
							if ((lower - m_minDifferenceForFar - min) >= (2*m_minDifferenceForFar - 1))
							{
								chooseFarPair(min, lower - m_minDifferenceForFar, 2, 3);
								done = true;
							}
							else
								strategy = 3;
							break;
						case 3:
							if ((upper - lower) >= 2*m_minDifferenceForFar
									&& (max - upper) >= m_minDifferenceForFar)
							{
								m_results[2] = random(lower + m_minDifferenceForFar, upper - m_minDifferenceForFar);
								m_results[3] = random(upper + m_minDifferenceForFar, max);
								done = true;
							}
							else
								strategy = 4;
							break;
						case 4:
							if ((upper - m_minDifferenceForFar - lower - m_minDifferenceForFar) >=  (2*m_minDifferenceForFar - 1))
							{
								chooseFarPair(lower + m_minDifferenceForFar, upper - m_minDifferenceForFar, 2, 3);
								done = true;
							}
							else
								strategy = 5;
							break;
						case 5:
							if ((max - upper - m_minDifferenceForFar) >= 2*m_minDifferenceForFar - 1)
							{
								chooseFarPair(upper + m_minDifferenceForFar, max, 2, 3);
								done = true;
							}
							else
								strategy = 0;
							break;
					} // end switch	
				} //end while
				break;
			}
			
			case 1: // fairly spread out :  |  0  ||  0  |    0  ||  0  |
			{			
				// a near pair first, then two more values kept far from it

				// 1st value
				m_results[0] = random(min, max);
				
				// 2nd value
				if (m_results[0] == max)
				{
					// When the first value sits at max, the near partner has to go below it and
					// the far pair is placed under both.
					m_results[1] = random(max - m_maxDifferenceForNear, max - 1);
					chooseFarPair(min, m_results[1] - m_minDifferenceForFar, 2, 3);
				}
				else if (m_results[0] == min)
				{
					// When the first value sits at min, the near partner goes above it and the far
					// pair is placed over both.
					m_results[1] = random(min + 1, min + m_maxDifferenceForNear);
					chooseFarPair(m_results[1] + m_minDifferenceForFar, max, 2, 3);
				}
				else
				{
					if (random(0,1) == 1)
					{
						// second value above the first
						m_results[1] = Math.min(random(
								m_results[0] + 1, m_results[0] + m_maxDifferenceForNear), max);
						upper = m_results[1];
						lower = m_results[0];
					}
					else
					{
						m_results[1] = Math.max(random(
								m_results[0] - m_maxDifferenceForNear, m_results[0] - 1), min);
						upper = m_results[0];
						lower = m_results[1];
					}
	
					// now work out the last 2 values
					strategy = random(0, 2);
					while (!done)
					{
						switch (strategy)
						{
							case 0:
								if ((max - upper) >= m_minDifferenceForFar
										&& (lower - min) >= m_minDifferenceForFar)
								{
									m_results[2] = random(min, lower - m_minDifferenceForFar);
									m_results[3] = random(upper + m_minDifferenceForFar, max);
									done = true;
								}
								else
									strategy = 1;
								// falls through
							case 1:								
								// Three far gaps are needed below lower: one to separate the pair
								// from it and two for the pair itself.
								if ((lower - min) >= 3*m_minDifferenceForFar)
								{
									chooseFarPair(min, lower - m_minDifferenceForFar, 2, 3);
									done = true;
								}
								else
									strategy = 2;
								break;
							case 2:
								if ((max - upper) >= 3*m_minDifferenceForFar)
								{
									chooseFarPair(upper + m_minDifferenceForFar, max, 2, 3);
									done = true;
								}
								else
									strategy = 0;
								break;
						} // end switch	
					} // end while
				} // end else
				break;	
			}
	
			case 2: // a near pair plus a second near pair kept far from it :  |  0  ||  0  |   |  0  |  |0|
			{
				// 1st value
				m_results[0] = random(min, max);
				
				// 2nd value
				if (m_results[0] == max)
				{
					m_results[1] = random(max - m_maxDifferenceForNear, max - 1);
					chooseNearPair(min, m_results[1] - m_minDifferenceForFar, 2, 3);
				}
				else if (m_results[0] == min)
				{
					m_results[1] = random(min + 1, min + m_maxDifferenceForNear);
					chooseNearPair(m_results[1] + m_minDifferenceForFar, max, 2, 3);
				}
				else
				{
					if (random(0,1) == 1)
					{
						m_results[1] = Math.min(random(
								m_results[0] + 1, m_results[0] + m_maxDifferenceForNear), max);
						upper = m_results[1];
						lower = m_results[0];
					}
					else
					{
						m_results[1] = Math.max(random(
								m_results[0] - m_maxDifferenceForNear, m_results[0] - 1), min);
						upper = m_results[0];
						lower = m_results[1];
					}
	
					// now work out the last 2 values
					strategy = random(0, 1);
					while (!done)
					{
						switch (strategy)
						{
							case 0:
								if ((lower - m_minDifferenceForFar - min) >= 2)
								{
									chooseNearPair(min, lower - m_minDifferenceForFar, 2, 3);
									done = true;
								}
								else
									strategy = 1;
								// falls through
							case 1:
								if ((max - upper - m_minDifferenceForFar) >= 2)
								{
									chooseNearPair(upper + m_minDifferenceForFar, max, 2, 3);
									done = true;
								}
								else
									strategy = 0;
								break;
						} // end switch	
					} // end while
				} // end else
				break;
			}
			case 3:	// near :  |0  ||  0  ||  0  ||0|	
				chooseNearPair(min, max, 0, 1);
				// now work out the last 2 values			
				if ((m_results[0] - min) >= 2)
					chooseNearPair(m_results[0] - (m_maxDifferenceForNear == 1 ? 2 : m_maxDifferenceForNear),
								   m_results[0] - 1, 2, 3);
				else
					chooseNearPair(m_results[1] + 1, m_results[1] + (m_maxDifferenceForNear == 1 ? 2 : m_maxDifferenceForNear),
								   2, 3);
				break;
		} // end switch
		
		// results are in a fixed order, shuffle them
		randomizeResults();
	} // end generateresults

	static void resetMinigame_COUNTDOWN()
	{
		// -1 means no expression is flipped.
		m_flippedExpression = -1;
	}

	static void buildExpressionString(int expressionNum)
	{
		m_expressionsStrings[expressionNum] = "";
		for (int i = 0; i < m_expression.length; i++){
			// Skip unused slots
			if (m_expression[i] == -1) continue;
			
			// Even slots hold the operands
			if (i == 0 || i == 2 || i == 4){       
				m_expressionsStrings[expressionNum] += m_expression[i];
				continue;
			}
				
			switch(m_expression[i]){
				case 0:
					m_expressionsStrings[expressionNum] += "+";
					break;
				case 1:
					m_expressionsStrings[expressionNum] += "-";
					break;
				case 2:
					m_expressionsStrings[expressionNum] += "*";
					break;
				case 3:
					m_expressionsStrings[expressionNum] += "/";
					break;
			}
		}
	}

	static void generateMinigame_COUNTDOWN()
	{
		cGame.level_timeCounterMillis = 0;
		resetMinigame_COUNTDOWN();
		byte countdown_Level_Id = cGame.level_currentLevel;
		if(cGame.game_currentTrainingMode == 2)
		{
			for(int i=0;i<m_expressionsShakeOffsets.length;i++)
			{
					// Masking the sign bit keeps the remainder non-negative, so shake offsets fall
					// in 0..10.
					m_expressionsShakeOffsets[i] = (cGame.game_random.nextInt() & 0x7fffffff) % 11;	
			}
			if(m_ParamCountdownFlipExpression_COUNTDOWN[countdown_Level_Id]!=0)
			{
				// Picks one of the four expressions to flip; stays -1 (none) unless this training
				// mode and level ask for it.
				m_flippedExpression = (cGame.game_random.nextInt() & 0x7fffffff) % 4;
			}
		}
		//-----------------------------------------------------------------------------------------------------------------------------------	
		// Set which order the prompt asks for. Early levels always use the same one
		if (countdown_Level_Id < 34)
		{
			m_isMostToLeast = false;
			m_strPrompt_1 = cGame.getString(cGame.load_stringBuffer, 209);
			m_strPrompt_2 = cGame.getString(cGame.load_stringBuffer, 210);
			m_strPrompt = cGame.getString(cGame.load_stringBuffer, 213);
		}
		else
		{
			if((cGame.game_random.nextInt() & 0x7fffffff) % 2 == 0)
			{
				m_isMostToLeast = false;
				m_strPrompt_1 = cGame.getString(cGame.load_stringBuffer, 209);
				m_strPrompt_2 = cGame.getString(cGame.load_stringBuffer, 210);
				m_strPrompt = cGame.getString(cGame.load_stringBuffer, 213);
			}
			else
			{
				m_isMostToLeast = true;
				m_strPrompt_1 = cGame.getString(cGame.load_stringBuffer, 211);
				m_strPrompt_2 = cGame.getString(cGame.load_stringBuffer, 212);
				m_strPrompt = cGame.getString(cGame.load_stringBuffer, 214);
			}
		}
		
		//-----------------------------------------------------------------------------------------------------------------------------------	
		// Set up the countdown
		m_expressionsX[0] = 290;	
		m_expressionsX[1] = cGame.load_varIntArray[2];
		m_expressionsX[2] = -50;		
		m_expressionsX[3] = cGame.load_varIntArray[2];
		m_expressionsY[0] = cGame.load_varIntArray[3];
		m_expressionsY[1] = 350;		
		m_expressionsY[2] = cGame.load_varIntArray[3];
		m_expressionsY[3] = -50;		
		m_expressionsVelocitysX[0] = -10;
		m_expressionsVelocitysX[1] = 0;	
		m_expressionsVelocitysX[2] = 10;	
		m_expressionsVelocitysX[3] = 0;
		m_expressionsAccelerationsX[0] = -10;
		m_expressionsAccelerationsX[1] = 0;	
		m_expressionsAccelerationsX[2] = 10;	
		m_expressionsAccelerationsX[3] = 0;
		m_expressionsVelocitysY[0] = 0;	
		m_expressionsVelocitysY[1] = -10;
		m_expressionsVelocitysY[2] = 0;	
		m_expressionsVelocitysY[3] = 10;
		m_expressionsAccelerationsY[0] = 0;
		m_expressionsAccelerationsY[1] = -10;	
		m_expressionsAccelerationsY[2] = 0;	
		m_expressionsAccelerationsY[3] = 10;
		// These gaps bound what generateResults treats as near and far for this level.
		m_maxDifferenceForNear = m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN[countdown_Level_Id];
		m_minDifferenceForFar = m_ParamCountdownm_minDifferenceForFar_COUNTDOWN[countdown_Level_Id];

		// Expression types for this level
		int miniGameExpressionArray[] = new int[]{-1,-1,-1,-1};
		miniGameExpressionArray[0] = m_ParamCountdownTypeExpression1_COUNTDOWN[countdown_Level_Id];
		miniGameExpressionArray[1] = m_ParamCountdownTypeExpression2_COUNTDOWN[countdown_Level_Id];
		miniGameExpressionArray[2] = m_ParamCountdownTypeExpression3_COUNTDOWN[countdown_Level_Id];
		miniGameExpressionArray[3] = m_ParamCountdownTypeExpression4_COUNTDOWN[countdown_Level_Id];

		// Shuffle type array
		int j = 0;
		// Swapping with random slots decides which result gets which expression type.
		for (int i = 0; i < 4; i++)
		{
			j = miniGameExpressionArray[i];
			int swapIndex = random(0, 3);
			miniGameExpressionArray[i] = miniGameExpressionArray[swapIndex];
			miniGameExpressionArray[swapIndex] = j;
		}
		
		boolean isSolutionUnique = true; // Assume unique solution.		
		
		do 
		{
			// m_maxResult bounds the operands in generateExpression: the division dividend and the
			// upper limit when stepping off a prime.
			m_maxResult = m_ParamCountdownResultMax_COUNTDOWN[countdown_Level_Id];			
			generateResults(  m_ParamCountdownResultMin_COUNTDOWN[countdown_Level_Id],
							  m_ParamCountdownResultMax_COUNTDOWN[countdown_Level_Id],
							  m_ParamCountdownResultsDistribution_COUNTDOWN[countdown_Level_Id] );

			for (int i = 0; i < 4; i++)
			{
				// generateExpression may return a value other than the one passed in (types 3, 4
				// and 9 adjust it), so the stored result is what the shown expression actually
				// evaluates to.
				m_results[i] = generateExpression(m_results[i], miniGameExpressionArray[i]);
				buildExpressionString(i);
			}
			
			// Check uniqueness.
			isSolutionUnique = true;
			for (int i = 0; i < 4; i++){
				for (int j2 = i + 1; j2 < 4; j2++){
					if (m_results[i] == m_results[j2]){
						isSolutionUnique = false;
						break;
					}					
				}
				if (!isSolutionUnique){
					break;
				}	
			}
			
		} while( !isSolutionUnique );	 //Don't repeat any solutions.

	}





























	public static void game_handleMessage_STATE_MINIGAME_COUNTDOWN(int state) {
		// init
		if (state == 0) {
			cGame.load_varIntArray = new int[14];
			cGame.load_varLongArray = new long[3];
			m_alreadyAnswered = new int[4];
			m_expressionsShakeOffsets = new int[4];
			m_expressionsShakeDirections = new int[4];
			m_expressionsX = new int[4];
			m_expressionsY = new int[4];
			m_expressionsVelocitysX = new int[4];
			m_expressionsAccelerationsX = new int[4];
			m_expressionsVelocitysY = new int[4];
			m_expressionsAccelerationsY = new int[4];
			m_results = new int[4];
			m_expression = new int[5];
			m_expressionsStrings = new String[4];
			cGame.level_init();

			try {
				// Each table holds 100 entries, one per level. If a read throws, it and the tables
				// after it keep their previous values, which are null after an unload.
				m_ParamCountdownResultMin_COUNTDOWN = ResourceLoader.readBytes(
						"/levels.dat", 2662, 100);
				// Shorts take two bytes each, so these 100 entries span 2762..2961 and the next
				// table starts at 2962.
				m_ParamCountdownResultMax_COUNTDOWN = ResourceLoader.readShorts(
						"/levels.dat", 2762, 100);
				m_ParamCountdownResultsDistribution_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 2962, 100);
				m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3062, 100);
				m_ParamCountdownm_minDifferenceForFar_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3162, 100);
				m_ParamCountdownTypeExpression1_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3262, 100);
				m_ParamCountdownTypeExpression2_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3362, 100);
				m_ParamCountdownTypeExpression3_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3462, 100);
				m_ParamCountdownTypeExpression4_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3562, 100);
				m_ParamCountdownFlipExpression_COUNTDOWN = ResourceLoader
						.readBytes("/levels.dat", 3662, 100);
			} catch (Exception e) {
			}

			cGame.load_varIntArray[0] = 31;
			cGame.load_varIntArray[2] = 120;
			cGame.load_varIntArray[1] = 300
					- cGame.load_varIntArray[0];
			// Vertical centre of the arrow cross: 31 + (300 - 31 - 80) / 2 + 6 = 131.
			cGame.load_varIntArray[3] = cGame.load_varIntArray[0]
					+ (300 - cGame.load_varIntArray[0] - 80) / 2
					+ 6;
			cGame.load_varLongArray[1] = System.currentTimeMillis();

			for (int i = 0; i < 4; i++) {
				cGame.load_varIntArray[10 + i] = 0;
			}

			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[5] = 3999;
		}

		// update
		if (state == 1) {
			// A state chosen during the previous frame takes effect only here, one frame later.
			cGame.game_currentSubState = cGame.game_nextSubState;
			if (cGame.game_currentSubState != 1) {
				if (cGame.timer_update(true)) {
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					// Restarted from 0 so that case 1 can count 1500 ms of time-over display.
					cGame.load_varIntArray[5] = 0;
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}

			// Slot 2 of the long array holds the frame time in ms, which counts down the arrow
			// highlights while painting.
			cGame.load_varLongArray[0] = cGame.load_varLongArray[1];
			cGame.load_varLongArray[1] = System.currentTimeMillis();
			cGame.load_varLongArray[2] = cGame.load_varLongArray[1]
					- cGame.load_varLongArray[0];

			switch (cGame.game_currentSubState) {

			case 0:
				if (cGame.UpdateQuestion()) {
					cGame.game_nextSubState = 2;
				}
				break;

			case 1:
				// overall time is up: leave after a delay or on any key
				cGame.load_varIntArray[5] += cGame.game_timeDiff;
				if (cGame.load_varIntArray[5] < 1500
						&& (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
					break;
				}
				cGame.popState();
				break;

			case 2:
				if (cGame.UpdateCountDown()) {
					cGame.game_nextSubState = 3;
				}
				break;

			case 3: {

				generateMinigame_COUNTDOWN();

				int numExpressionOpposite = cGame.level_currentLevel * 30 / 100;// easy from 0 - 30
				cGame.load_varIntArray[4] = 0;// number of expressions answered in order
				for (int i = 0; i < 4; i++) {
					m_alreadyAnswered[i] = 0;
				}

				for (int j = 0; j < 4; j++) {
					cGame.load_varIntArray[6 + j] = j;
				}

				// sort the expression indices by their results
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 4 - i; j++) {
						// Keeps j + 1 inside the four index slots on the first pass, when j
						// reaches 3.
						if (((j + 1) != 4)) {// not last element
							if (m_isMostToLeast) {// most to least
								if (m_results[cGame.load_varIntArray[6 + j]] < m_results[cGame.load_varIntArray[6
										+ j + 1]]) {
									int temp = cGame.load_varIntArray[6 + j];
									cGame.load_varIntArray[6 + j] = cGame.load_varIntArray[6
											+ j + 1];
									cGame.load_varIntArray[6 + j + 1] = temp;
								}
							} else {// least to most
								if (m_results[cGame.load_varIntArray[6 + j]] > m_results[cGame.load_varIntArray[6
										+ j + 1]]) {
									int temp = cGame.load_varIntArray[6 + j];
									cGame.load_varIntArray[6 + j] = cGame.load_varIntArray[6
											+ j + 1];
									cGame.load_varIntArray[6 + j + 1] = temp;
								}
							}
						}
					}
				}

				cGame.level_timeCounterMillis = 0;
				// Positions are laid out once in case 7 before input is accepted in case 4.
				cGame.game_nextSubState = 7;
			}
				break;

			case 4:
				if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
					int smartmove = -1;
					int answerTime = cGame.timer_currentLimit
							- (cGame.timer_timeElapsed / 1000);

					int direction = -1;
					int currentSound;

					if ((cGame.game_keyPressedSingle & 0x4004) != 0) {
						currentSound = 11;
						direction = 1;
					} else if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
						currentSound = 11;
						direction = 2;
					} else if ((cGame.game_keyPressedSingle & 0x20100) != 0) {
						currentSound = 11;
						direction = 3;
					} else if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
						currentSound = 11;
						direction = 0;
					} else {
						currentSound = -1;
					}

					if (direction != -1) {// a direction key was pressed
						if (m_alreadyAnswered[direction] == 0) {
							// Highlights this arrow for 250 ms. A press on an expression that has
							// already been answered is ignored.
							cGame.load_varIntArray[10 + direction] = 250;
							// Slot 6 + k holds the expression that must be pressed k-th, so a
							// press is right only when it matches the next unanswered position.
							if ((cGame.load_varIntArray[6 + cGame.load_varIntArray[4]]) == direction) {
								m_alreadyAnswered[direction] = 1;
								cGame.load_varIntArray[4] = cGame.load_varIntArray[4] + 1;
							} else {
								// wrong order
								cGame.level_setAnswer(false);
								cGame.game_nextSubState = 6;
							}
						}
					}

					if (cGame.load_varIntArray[4] >= 4) {
						// all expressions answered in order
						cGame.level_setAnswer(true);
						cGame.game_nextSubState = 5;
					}

					if (cGame.cheatOn) {
						cGame.cheatAnswer(5);
					}

					if ((cGame.timer_currentLimit - (cGame.timer_timeElapsed / 1000)) > 15) {
						if (currentSound == 11) {
							if ((cGame.softkey_currentSelection == 0)) {
								cGame.PlaySound(currentSound);
							}
						}
					}
				}
				break;

			case 5:
				if (cGame.UpdateCheckAnswer()) {
					cGame.game_nextSubState = 8;
				}
				break;

			case 6:
				if (cGame.UpdateCheckAnswer()) {
					cGame.game_nextSubState = 8;
				}
				break;

			case 7:
				// With centre (120, 131) the left and right expressions sit at x 80 and 160, and
				// the top and bottom ones at y 91 and 171.
				m_expressionsX[0] = cGame.load_varIntArray[2] - 40;
				m_expressionsX[2] = cGame.load_varIntArray[2] + 40;

				m_expressionsY[1] = cGame.load_varIntArray[3] - 40;
				m_expressionsY[3] = cGame.load_varIntArray[3] + 40;

				cGame.game_nextSubState = 4;
				break;

			case 8:
				// Restarts with a fresh question after an answer has been checked.
				cGame.game_nextSubState = 3;
				break;

			default:
				break;
			}
		}

		// paint
		if (state == 2) {
			cGame.render_drawBackground(cGame.g,
					cGame.getString(cGame.load_stringBuffer, 5));
			cGame.timer_paint();

			if (cGame.game_currentSubState == 0
					|| cGame.game_currentSubState == 1
					|| cGame.game_currentSubState == 2) {
				if (cGame.game_currentSubState == 1) {
					cGame.render_drawTimeOver();
				} else if (cGame.game_currentSubState == 0) {
					cGame.RenderQuestion(false);
				} else {
					cGame.render_drawCountdown(cGame.game_countdown_time);
				}
			} else {
				if (cGame.game_currentSubState != 3) {
					for (int i = 0; i < 4; i++) {
						int reduceExpressionY = 0;

						// Answered expressions keep moving on their velocity and acceleration
						// every painted frame, so their speed depends on the paint rate.
						if (m_alreadyAnswered[i] == 1) {

							m_expressionsX[i] += m_expressionsVelocitysX[i];

							m_expressionsY[i] += m_expressionsVelocitysY[i];

							m_expressionsVelocitysX[i] += m_expressionsAccelerationsX[i];
							m_expressionsVelocitysY[i] += m_expressionsAccelerationsY[i];

						} else {
							// The shake moves 2 px per frame between -10 and +10 and reverses at
							// each limit.
							if (cGame.game_currentTrainingMode == 2) {
								if (m_expressionsShakeDirections[i] == 0) {
									m_expressionsShakeOffsets[i] += 2;
								} else {
									m_expressionsShakeOffsets[i] -= 2;
								}
								if (m_expressionsShakeOffsets[i] > 10) {
									m_expressionsShakeOffsets[i] = 10;
									m_expressionsShakeDirections[i] = 1;
								}

								if (m_expressionsShakeOffsets[i] < -10) {
									m_expressionsShakeOffsets[i] = -10;
									m_expressionsShakeDirections[i] = 0;
								}
							}
						}

						boolean flip = false;
						cGame.load_spriteArray[1].SetCurrentPalette(1);
						switch (i) {
						case 0:
							if (m_flippedExpression == 0) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									10,
									(flip) ? 1 : 0);
							break;
						case 1:
							if (m_flippedExpression == 1) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									3,
									(flip) ? 1 : 0);
							break;
						case 2:
							if (m_flippedExpression == 2) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									6,
									(flip) ? 1 : 0);
							break;
						case 3:
							if (m_flippedExpression == 3) {
								flip = true;
							}
							cGame.load_spriteArray[1].DrawString(cGame.g,
									m_expressionsStrings[i], m_expressionsX[i]
											+ m_expressionsShakeOffsets[i],
									m_expressionsY[i],
									3,
									(flip) ? 1 : 0);
							break;
						default:
							break;
						}
					}
				}

				for (int i = 0; i < 4; i++) {

					// highlight the arrow while its press timer runs
					if (cGame.load_varIntArray[10 + i] > 0) {
						// The compound assignment narrows the long frame delta back to int.
						cGame.load_varIntArray[10 + i] -= cGame.load_varLongArray[2];
						m_arrowFrameOffset = 4;
					} else {
						m_arrowFrameOffset = 0;
					}

					// Frames 4..7 are the highlighted versions of arrow frames 0..3.
					cGame.load_spriteArray[0].PaintFrame(cGame.g,
							i + m_arrowFrameOffset,
							cGame.load_varIntArray[2],
							cGame.load_varIntArray[3]
									+ (0),
							0,
							0,
							0);
				}
				int tmp_strPromptY = 65;
				cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
				PaintQuestion(m_strPrompt, 220, 40);
			}

			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			}

			if (cGame.game_currentSubState == 5) {
				cGame.render_drawAnswer(true);
			} else if (cGame.game_currentSubState == 6) {
				cGame.render_drawAnswer(false);
			}
		}

		// unload
		if (state == 3) {
			m_ParamCountdownResultMin_COUNTDOWN = null;

			m_ParamCountdownResultMax_COUNTDOWN = null;

			m_ParamCountdownResultsDistribution_COUNTDOWN = null;

			m_ParamCountdownm_maxDifferenceForNear_COUNTDOWN = null;

			m_ParamCountdownm_minDifferenceForFar_COUNTDOWN = null;

			m_ParamCountdownTypeExpression1_COUNTDOWN = null;

			m_ParamCountdownTypeExpression2_COUNTDOWN = null;

			m_ParamCountdownTypeExpression3_COUNTDOWN = null;

			m_ParamCountdownTypeExpression4_COUNTDOWN = null;

			m_ParamCountdownFlipExpression_COUNTDOWN = null;
			m_expressionsX = null;

			m_expressionsY = null;

			m_expressionsVelocitysX = null;

			m_expressionsAccelerationsX = null;

			m_expressionsVelocitysY = null;

			m_expressionsAccelerationsY = null;

			m_alreadyAnswered = null;

			m_expressionsStrings = null;

			m_expression = null;

			m_expressionsShakeOffsets = null;

			m_expressionsShakeDirections = null;
			m_results = null;
			// Run after all references are dropped, so the arrays can be freed.
			ASprite.Gc();
		}
	}

	// Bubbles

	static int m_timeDelta = 62;
	static int m_genBubbles = 2;
	static int m_genHorizontalVel = 20;
	static int m_genVerticalJitterMin = 10;
	static int m_genVerticalJitter = 80;
	static int m_genGravity = 1 << 22;
	static int m_genGravityRandomness = 10;

	static int m_goodAnswerIndex = -1;
	static int m_badAnswer = -1;

	static byte[] m_dataBubbles;
	static byte[] m_dataHorizVel;
	static byte[] m_dataVertJitterMin;
	static byte[] m_dataVertJitter;
	static int[] m_dataGravity;
	static short[] m_dataGravityRandomness;

	final static int[] k_bubbleSizes = { 36, 48 };
	final static int[] k_bubbleHalfSizes = { k_bubbleSizes[0] / 2,
			k_bubbleSizes[1] / 2 };
	static short[] m_bubbleHeights = new short[180];
	static short[] m_bubbleHeightStart = new short[9];
	static short[] m_bubbleHeightEnd = new short[9];
	static int m_answer = -1;
	static boolean m_explode = false;
	static int m_explodeTicks = 0;
	static int m_explodeNum = -1;

	static int m_questionType;

	static void generateBubbles() {
		// Maps level 0..99 onto the table, e.g. level 50 with 30 entries gives 16. The byte cast
		// limits it to 127.
		byte lvlBubbles = (byte) (cGame.level_currentLevel
				* m_dataBubbles.length / 100 + 1);

		m_genBubbles = interpolateByte(lvlBubbles, m_dataLevels, m_dataBubbles);
		m_genHorizontalVel = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataHorizVel);
		m_genVerticalJitterMin = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataVertJitterMin);
		m_genVerticalJitter = interpolateByte(lvlBubbles, m_dataLevels,
				m_dataVertJitter);
		m_genGravity = interpolateInt(lvlBubbles, m_dataLevels, m_dataGravity);
		m_genGravityRandomness = interpolateShort(lvlBubbles, m_dataLevels,
				m_dataGravityRandomness);

		// hard question
		if (lvlBubbles >= 25) {
			// Only values 501..999 out of 0..999 pass, so the chance is 499 in 1000.
			m_hardQuestion = 0 + (cGame.game_random.nextInt() & 0x7fffffff)
					% (1000 - 0) > ((1000 - 0) / 2);
		} else {
			m_hardQuestion = false;
		}

		// question type
		if (cGame.game_currentTrainingMode == 1) {
			do {
				m_questionType = cGame.RandInt(0, 4);
				if (m_questionType == 4) {
					m_questionType += cGame.RandInt(0, 4);
					// Question types of 4 and above are limited to five bubbles.
					if (m_genBubbles > 5) {
						m_genBubbles = 5;
					}
				}
			} while (cGame.level_currentLevel > 89
					&& (m_questionType == 2 || m_questionType == 3));
		} else {
			if (lvlBubbles >= 25) {
				m_questionType = (cGame.RandInt(0, 1) == 0 ? 0
						: 1);
			} else {
				m_questionType = 0;
			}
		}

		m_answer = -1;

		cGame.load_varIntArray[2] = m_genBubbles;

		// With a jitter of 80 this is 73. It is raised to at least min + count + 1 so the range
		// can hold m_genBubbles values.
		int rangesMax = m_genVerticalJitter * 9 / 10 + 1;
		if (rangesMax < m_genVerticalJitterMin + m_genBubbles + 1) {
			rangesMax = m_genVerticalJitterMin + m_genBubbles + 1;
		}
		int[] ranges = RandomNumbers(m_genVerticalJitterMin,
				rangesMax,
				m_genBubbles);

		for (int i = 0; i < m_genBubbles; i++) {
			if (0 + (cGame.game_random.nextInt() & 0x7fffffff) % (1000 - 0) > ((1000 - 0) / 2)) {
				ranges[i] = -ranges[i];
			}
		}

		for (int i = 0; i < m_genBubbles; i++) {
			// Gravity is 16.16 fixed point plus a random whole part below m_genGravityRandomness,
			// which must be positive or the modulo throws.
			cGame.load_varIntArray[111 + i] = m_genGravity
					+ ((0 + (cGame.game_random.nextInt() & 0x7fffffff)
							% (m_genGravityRandomness - 0) + 0) << 16);
		}

		// the bubble with the largest jitter gets the full vertical jitter
		int idx = -1;
		// Squares are never negative, so idx is set whenever there is at least one bubble. With
		// zero bubbles idx stays -1 and the next assignment throws.
		int max = -9999;
		for (int i = 0; i < m_genBubbles; i++) {
			if (ranges[i] * ranges[i] > max) {
				idx = i;
				max = ranges[i] * ranges[i];
			}
		}
		if (ranges[idx] > 0) {
			ranges[idx] = m_genVerticalJitter;
		} else {
			ranges[idx] = -m_genVerticalJitter;
		}

		long sum = 0;
		for (int i = 0; i < m_genBubbles; i++) {
			// x is a whole pixel in 24..215. Both coordinates become 16.16 fixed point.
			int x = 24 + (cGame.game_random.nextInt() & 0x7fffffff) % (216 - 24);
			int y = 122;

			int tmp = 0 + (cGame.game_random.nextInt() & 0x7fffffff)
					% (1000 - 0) < ((1000 - 0) / 2) ? 0 : 1;

			x <<= 16;
			y <<= 16;
			// The slot blocks are spaced 9 apart, so m_genBubbles must not exceed 9 or blocks
			// overlap.
			cGame.load_varIntArray[3 + i] = x;
			cGame.load_varIntArray[12 + i] = y;
			cGame.load_varIntArray[57 + i] = y;
			// add horizontal velocity
			if (m_genHorizontalVel > 0) {
				// The divisor -3v+1 is negative for v > 0, and Java's % takes the dividend's sign,
				// so the term is 0..3v-1; with v = 20 the velocity is 21..79 before the 16.16
				// shift.
				cGame.load_varIntArray[21 + i] = ((0 + (cGame.game_random
						.nextInt() & 0x7fffffff)
						% (-m_genHorizontalVel * 2 - m_genHorizontalVel + 1) + m_genHorizontalVel + 1) << 16);
			} else {
				cGame.load_varIntArray[21 + i] = 0;
			}
			// add vertical velocity
			cGame.load_varIntArray[30 + i] = (100 + ranges[i]) << 16;
			cGame.load_varIntArray[66 + i] = cGame.load_varIntArray[30 + i];
			// direction
			cGame.load_varIntArray[84 + i] = tmp;
			cGame.load_varIntArray[75 + i] = 0;
			cGame.load_varIntArray[93 + i] = 0;
			if (cGame.load_varIntArray[84 + i] == 0) {
				// Direction 0 starts with 2 in slot 39, direction 1 with 0.
				cGame.load_varIntArray[39 + i] = 2;
			} else {
				cGame.load_varIntArray[39 + i] = 0;
			}
			cGame.load_varIntArray[48 + i] = 0;
		}

		// Both are set so the bubble state runs on this frame without waiting for the next one.
		cGame.game_nextSubState = 4;
		cGame.game_currentSubState = 4;
		m_explode = false;
	}

/**
 * Bubble and perception mini-games. Bubble state lives in cGame.load_varIntArray as blocks of 9
 * slots, one per bubble: 3 x, 12 y, 21 x velocity, 30 y velocity, 39 animation (-1 gone, 4
 * bursting), 48 animation frame, 75 curve index, 84 size flag, 102 symbol, 111 gravity.
 */
	//Bubbles

	/**
	 * Fixed physics step in milliseconds. Every velocity and gravity step is scaled by 62/1000,
	 * whatever the real frame time.
	 */
	/**
	 * One buffer shared by all bubbles. The curves of every bubble together must fit in 180
	 * entries.
	 */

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
				m_dataLevels = ResourceLoader.readBytes( "/levels.dat", 0, 98 );
				m_dataBubbles = ResourceLoader.readBytes( "/levels.dat", 98, 98 );
				m_dataHorizVel = ResourceLoader.readBytes( "/levels.dat", 196, 98 );
				m_dataVertJitterMin = ResourceLoader.readBytes( "/levels.dat", 294, 98 );
				m_dataVertJitter = ResourceLoader.readBytes( "/levels.dat", 392, 98 );
				gravity = ResourceLoader.readShorts( "/levels.dat", 490, 98 );
				m_dataGravityRandomness = ResourceLoader.readShorts( "/levels.dat", 686, 98 );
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


  // Sprite frame used for each icon type.

  //
  // The first and second index correspond to numbers and letters ranges in k_iconFrames respectively.


  //
  // Palettes used for the icon colors.


  // Current question (0 category, 1 icon type, 2 color, 3 behavior).


  //
  // Current number of icons being shown.


  //
  // Histogram containing the answer to the questions.


  //
  // Number of icons of each icon type.


  //
  // Number of icons of each color.


  //
  // Number of icons of each behavior.


  //
  // Index of the word that represents each icon.


  //
  // Category of each icon (num, letter, special).


  //
  // k_colorPalette index.


  //
  // Behavior of each icon: 0 none, 1 moving horizontally, 2 moving vertically, 3 zigzag,
  // 4 rolling, 5 pulsing, 6 upside down, 7 shadowed.


  //
  // Position of each icon.


  //
  // Current state of icons blinking (Visible or not).


  //
  // Rotation to apply to the icon.


  //
  // Forward because an icon can increase or decrease both the X and Y coordinate.


  //
  // Per-level parameters read from levels.dat.



  // Ticks since the last sub-state change.


  // The expected answer.

  //
  // Text of the current question.


  // Occupied cells of the 4x4 grid, one bit per column for each row.

  // The amount entered by the player in the minigame.

  static void setSubStatePERCEPTION(int game_nextSubState) {
    cGame.game_nextSubState = game_nextSubState;
    // Set to -1 because the tick handler increments before use, so the new sub-state sees 0 on its
    // first tick.
    m_subStatePerceptionTicks = -1;
  }

  //
  // Allow players to enter their answer

  static void processInput() {
    // Any key in the low ten bits of game_keyPressedSingle appends its key string, and the whole
    // input is parsed again.
    if ((cGame.game_keyPressedSingle & 0x3ff) != 0) {
      m_inputString = m_inputString + getKeyString();
      int num = Integer.parseInt(m_inputString);
      if (num == m_correctCount) {
        cGame.level_setAnswer(true);
        setSubStatePERCEPTION(7);
      }
      else if ((num < 10 && m_correctCount < 10) || (num < 10 && m_correctCount >= 10 && m_correctCount / 10 != num) || (num >= 10 && m_correctCount >= 10)) {
        cGame.level_setAnswer(false);
        setSubStatePERCEPTION(8);
      }
    }
    if (cGame.cheatOn) {
      cGame.cheatAnswer(7);
    }
  }

  //
  // Erases arrays and sets to default state.

  static void resetPerceptionMinigame() {
    int i;
    for (i = 0; i < 3; i++) {
      m_categorieStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_subCategorieStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_colorStats[i] = 0;
    }

    for (i = 0; i < 8; i++) {
      m_behaviorStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_iconType[i] = -1;
      m_iconCategory[i] = -1;
      m_iconColorPaletteIndex[i] = -1;
      m_iconBehavior[i] = -1;

      m_iconX[i] = -1;
      m_iconY[i] = -1;
      m_iconVisible[i] = false;
      m_iconRotation[i] = -1;
      m_iconDirectionForward[i] = true;
    }

    for (i = 0; i < 3; i++) {
      m_categorieStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_subCategorieStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_colorStats[i] = 0;
    }

    for (i = 0; i < 8; i++) {
      m_behaviorStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_occupiedCellMask[i] = 0;
    }

    m_currentQuestionType = -1;
    m_currentIconCount = 0;
    m_questionText = "";
  }

  //
  // Populate each round.

  static void generatePerceptionMinigame() {
    int i;
    int x;
    int y;
    cGame.level_timeCounterMillis = 0;
    resetPerceptionMinigame();
    m_questionsCount = 4;
    // Question types are stored from 1 in the level data. Values outside 1..4 reach the default
    // case, which leaves the question text empty and m_correctCount at the previous round's value.
    m_currentQuestionType = m_ParamQuestionType_PERCEPTION[cGame.level_currentLevel] - 1;
    m_currentIconCount = m_ParamTotalIcons_PERCEPTION[cGame.level_currentLevel];
    for (i = 0; i < m_currentIconCount; i++) {
      do {
        // Masking the sign bit keeps the remainder non-negative, giving 0..3.
        x = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
        y = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
      }
      while ((m_occupiedCellMask[y] & (1 << x)) != 0);
      m_occupiedCellMask[y] |= 1 << x;
      do {
        m_iconCategory[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
      }
      while ((m_iconCategory[i] != 0 && m_iconCategory[i] != 1) || (m_iconCategory[i] == 0 && m_ParamEnableNumbers_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconCategory[i] == 1 && m_ParamEnableLetters_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconCategory[i] == 2 && m_ParamEnableThings_PERCEPTION[cGame.level_currentLevel] == 0));
      // Picks any entry of the category's row; for letters, 5 entries give icon types 9..13.
      m_iconType[i] = k_iconsPerCategory[m_iconCategory[i]][(cGame.game_random.nextInt() & 0x7fffffff) % (k_iconsPerCategory[m_iconCategory[i]].length - 1 - 0 + 1) + 0];
      // Gives an index in 0..maxColors-1. The level value must be 1..4, since 0 divides by zero
      // and anything above 4 overruns m_colorStats.
      m_iconColorPaletteIndex[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (m_ParamMaxColors_PERCEPTION[cGame.level_currentLevel] - 1 - 0 + 1) + 0;
      do {
        m_iconBehavior[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (7 - 0 + 1) + 0;
      }
      while ((m_iconBehavior[i] == 3 && y == 3) || (m_iconBehavior[i] == 6 && m_ParamEnableUpsideDown_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 1 && m_ParamEnableMovingHorizontally_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 2 && m_ParamEnableMovingVertically_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 3 && m_ParamEnableMovingZigZag_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 4 && m_ParamEnableRolling_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 5 && m_ParamEnablePulsing_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 7 && m_ParamEnableShadowed_PERCEPTION[cGame.level_currentLevel] == 0));
      // Cells are 50 px apart, so cell x 2, y 3 gives 120, 177.
      m_iconX[i] = 20 + 50 * x;
      m_iconY[i] = 27 + 50 * y;
      m_iconVisible[i] = true;
      m_iconRotation[i] = 0;
      m_iconDirectionForward[i] = true;
      m_categorieStats[m_iconCategory[i]]++;
      m_subCategorieStats[m_iconType[i]]++;
      // Shadowed icons have no visible color.
      if (m_iconBehavior[i] != 7) {
        m_colorStats[m_iconColorPaletteIndex[i]]++;
      }
      m_behaviorStats[m_iconBehavior[i]]++;
      // Pulsing, upside-down and shadowed icons also count under behavior 0, so a behavior 0
      // question includes them.
      if (m_iconBehavior[i] == 5 || m_iconBehavior[i] == 6 || m_iconBehavior[i] == 7) {
        m_behaviorStats[0]++;
      }
    }

    // Each case draws until it hits a non-zero count, so for types 0..3 m_correctCount is always
    // at least 1.
    switch (m_currentQuestionType) {
      case 0:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
        }
        while (m_categorieStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 278 + i);
        m_correctCount = m_categorieStats[i];
        break;

      case 1:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (15 - 0 + 1) + 0;
        }
        while (m_subCategorieStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 259 + i);
        m_correctCount = m_subCategorieStats[i];
        break;

      case 2:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
        }
        while (m_colorStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 275 + i);
        m_correctCount = m_colorStats[i];
        break;

      case 3:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (7 - 0 + 1) + 0;
        }

        while (m_behaviorStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 281 + i);
        m_correctCount = m_behaviorStats[i];
        break;

      default:
        break;
    }

    m_inputString = "";
  }

  static int m_zigZagDelta = 0;
  static int m_zigZagAmplitude = 20;
  static boolean m_zigZagUp = false;

  // ................ ILLUMINATE ................

  static byte[] m_ParamIlluminateWaves_ILLUMINATE;
  static byte[] m_ParamIlluminateBulbsPerRow_ILLUMINATE;
  static byte[] m_ParamIlluminateBulbsPerColumn_ILLUMINATE;
  static short[] m_ParamIlluminateVisualizationTime_ILLUMINATE;
  static int m_firstBulbX;
  static int m_firstBulbY;
  static int m_numberOfWaves;
  static int m_bulbsPerWave;
  static int m_bulbsPerRow;
  static int m_bulbsPerColumn;
  static int m_visualizationTime;
  static int m_totalFlickeringBulbs;
  static int m_waveShowingNow;
  static int m_ticks;
  static long m_waveStartTime;

  static long m_firstWaveStartTime;
  static int m_waves[][];

  //
  // Updates the icon animations and draws the minigame screen.

  static void drawPerceptionMinigame() {
    int yGoUp;
    int xGoUp;
    int yOffset = 0;
    int x = 0;
    // m_zigZagDelta climbs from 0 to m_zigZagAmplitude and back, one step per call, holding for
    // one call at each end.
    if (!m_zigZagUp) {
      if (m_zigZagDelta < m_zigZagAmplitude) {
        m_zigZagDelta = (m_zigZagDelta + (1));
      }
      else {
        m_zigZagUp = ! m_zigZagUp;
      }
    }
    else if (m_zigZagDelta > 0) {
      m_zigZagDelta = (m_zigZagDelta - (1));
    }
    else {
      m_zigZagUp = ! m_zigZagUp;
    }
    for (int i = 0; i < m_currentIconCount; i++) {
      if (m_iconDirectionForward[i]) {
        xGoUp = 1;
        yGoUp = 1;

      }
      else {
        xGoUp = -1;
        yGoUp = -1;
      }
      // Pulsing icons toggle visibility every third tick, so they blink.
      if (m_iconBehavior[i] == 5 && m_subStatePerceptionTicks % 3 == 0) {
        m_iconVisible[i] = ! m_iconVisible[i];
      }
      else if (m_iconBehavior[i] == 1 || m_iconBehavior[i] == 3) {
        m_iconX[i] += xGoUp;
        // 0x32 is the 50 px icon width. The direction flips only after the step that crosses a
        // bound, so an icon can sit one pixel outside for a frame.
        if (m_iconX[i] < 0 || m_iconX[i] + 0x32 > 240) {
          m_iconDirectionForward[i] = ! m_iconDirectionForward[i];
        }
      }
      else if (m_iconBehavior[i] == 2) {
        m_iconY[i] += yGoUp;
        // Vertical bounds are 27 to 230, less the 50 px icon height.
        if (m_iconY[i] + 0x32 > 230 || m_iconY[i] < 27) {
          m_iconDirectionForward[i] = ! m_iconDirectionForward[i];
        }
      }
      else if (m_iconBehavior[i] == 6) {
        m_iconRotation[i] = 4;
      }
      else if (m_iconBehavior[i] == 4 && m_subStatePerceptionTicks % 5 == 0) {
        // Rolling steps through transforms 0, 4, 3, 7 every fifth tick; any other value stays as
        // it is.
        switch (m_iconRotation[i]) {
          case 0:
            m_iconRotation[i] = 4;
            break;
          case 3:
            m_iconRotation[i] = 7;
            break;
          case 4:
            m_iconRotation[i] = 3;
            break;
          case 7:
            m_iconRotation[i] = 0;
            break;
        }
      }
      yOffset = (m_iconBehavior[i] == 3 ? m_zigZagDelta : 0);
      if (! m_iconVisible[i]) {
        continue;
      }
      if (m_iconBehavior[i] == 7) {
        cGame.load_spriteArray[0].SetCurrentPalette(3);
      }
      else {
        cGame.load_spriteArray[0].SetCurrentPalette(k_colorPalette[m_iconColorPaletteIndex[i]]);
      }
      // +25 centres the frame in its 50 px cell. The -10 shifts every icon up, and zigzag icons
      // then move down from there by up to m_zigZagAmplitude.
      cGame.load_spriteArray[0].PaintFrame(cGame.g, k_iconFrames[m_iconType[i]], m_iconX[i] + 25, m_iconY[i] + 25 + yOffset - 10, m_iconRotation[i], 0, 0);
    }
    drawBottomBar(0, 261, 240, false, false, false);
    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
    PaintQuestion(m_questionText, 239, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) - 10 + 16);
    cGame.g.setColor(0);
    cGame.g.fillRect(94, 266, 52, 31);
    cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
    cGame.load_commonSpriteArray[7].DrawString(cGame.g, m_inputString, 120, 274, 17);
    // Blinking cursor after the entered digits.
    if ((m_subStatePerceptionTicks & 3) < 2 && m_inputString.length() < 2) {
      cGame.load_commonSpriteArray[7].UpdateStringSize(m_inputString);
      x = 120 - ASprite._text_w / 2;
      if (m_inputString.length() == 0) {
        x -= 5;
      }
      else {
        // Moves past the entered digit: 8 px for "1", 14 px for any other.
        for (int u = 0; u < m_inputString.length(); u++) {
          if (m_inputString.substring(u, 1).compareTo("1") == 0) {
            x += 8;
          }
          else {
            x += 14;
          }
        }
      }
      cGame.g.setColor(0xffffff);
      cGame.g.drawLine(x, 293, x + 14, 293);
    }
  }

  public static void game_handleMessage_STATE_MINIGAME_YESORNO(int msg) {
    switch (msg) {
      case 0:
        cGame.load_varIntArray = new int[3];
        PERCEPTION_temp = new int[1];

        cGame.level_init();

        try {
          // Each parameter holds 100 bytes, one per level, so level_currentLevel must stay below
          // 100.
          m_ParamTotalIcons_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 9789, 100);
          m_ParamMaxColors_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 9889, 100);
          m_ParamQuestionType_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 9989, 100);
          m_ParamEnableNumbers_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10089, 100);
          m_ParamEnableLetters_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10189, 100);
          m_ParamEnableAnimals_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10289, 100);
          m_ParamEnableVehicles_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10389, 100);
          m_ParamEnableThings_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10489, 100);
          m_ParamEnableUpsideDown_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10589, 100);
          m_ParamEnableMovingHorizontally_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10689, 100);
          m_ParamEnableMovingVertically_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10789, 100);
          m_ParamEnableMovingZigZag_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10889, 100);
          m_ParamEnableShadowed_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 10989, 100);
          m_ParamEnableRolling_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 11089, 100);
          m_ParamEnablePulsing_PERCEPTION = ResourceLoader.readBytes("/levels.dat", 11189, 100);
        }
        catch (Exception e) { }
        cGame.load_varIntArray[0] = 0;
        // These sizes must match the loop bounds in resetPerceptionMinigame.
        m_categorieStats = new int[3];
        m_subCategorieStats = new int[16];
        m_colorStats = new int[4];
        m_behaviorStats = new int[8];
        m_iconType = new int[16];
        m_iconCategory = new int[16];
        m_iconColorPaletteIndex = new int[16];
        m_iconBehavior = new int[16];
        m_iconX = new int[16];
        m_iconY = new int[16];
        m_iconVisible = new boolean[16];
        m_iconRotation = new int[16];
        m_iconDirectionForward = new boolean[16];
        m_occupiedCellMask = new int[4];
        cGame.setMiniNextState(2, 0);
        cGame.load_varIntArray[2] = 3999;
        break;

      case 1:
        cGame.game_currentSubState = cGame.game_nextSubState;
        m_subStatePerceptionTicks++;
        // The timer runs in every sub-state except time-over. On expiry, play switches at once to
        // sub-state 1 with its 1500 ms display counter cleared.
        if (cGame.game_currentSubState != 1) {
          if (cGame.timer_update(true)) {
            cGame.game_nextSubState = 1;
            cGame.game_currentSubState = 1;
            cGame.load_varIntArray[2] = 0;
            cGame.softkey_init(-5, -5);
            cGame.CollectionData();
          }
          cGame.level_update();
        }
        switch (cGame.game_currentSubState) {
          case 0:
            if (cGame.UpdateQuestion()) {
              setSubStatePERCEPTION(2);
            }
            break;
          case 1:
            {
              cGame.load_varIntArray[2] += cGame.game_timeDiff;
              // Leaves after 1500 ms or on any key.
              if (cGame.load_varIntArray[2] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                cGame.popState();
              }
            }
            break;
          case 2:
            if (cGame.UpdateCountDown()) {
              setSubStatePERCEPTION(3);
            }
            break;

          case 3:
            // Level 50 gives 4.
            cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
            generatePerceptionMinigame();
            setSubStatePERCEPTION(4);
            break;
          case 4:
            setSubStatePERCEPTION(9);
            break;
          case 7:
          case 8:
            // After the answer is shown a new round is generated, so rounds repeat until time runs
            // out.
            if (cGame.UpdateCheckAnswer()) {
              setSubStatePERCEPTION(3);
            }
            break;
          case 9:
            processInput();
            break;
          default:
            break;
        }
        break;
      case 2:
        cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 10));
        cGame.timer_paint();
        if (cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0 || cGame.game_currentSubState == 2) {
          if (cGame.game_currentSubState == 1) {
            cGame.render_drawTimeOver();
          }
          else if (cGame.game_currentSubState == 0) {
            cGame.RenderQuestion(false);
          }
          else {
            cGame.render_drawCountdown(cGame.game_countdown_time);
          }
        }
        else {
          if (m_subStatePerceptionTicks % 3 == 0) {
            m_iconAnimTicks++;
          }
          drawPerceptionMinigame();
        }
        if (cGame.game_currentSubState == 7) {
          cGame.render_drawAnswer(true);
        }
        else if (cGame.game_currentSubState == 8) {
          cGame.render_drawAnswer(false);
        }
        if (cGame.game_currentSubState > 0) {
          cGame.level_paint();
        }
        break;
      case 3:
        // The boolean arrays are cleared separately because they cannot share the int[] assignment
        // chain.
        PERCEPTION_temp = m_categorieStats = m_subCategorieStats = m_colorStats = m_behaviorStats = m_iconType = m_iconCategory = m_iconColorPaletteIndex = m_iconBehavior = m_iconX = m_iconY = null;
        m_iconVisible = null;
        m_iconRotation = null;
        m_iconDirectionForward = null;
        m_ParamTotalIcons_PERCEPTION = m_ParamMaxColors_PERCEPTION = m_ParamQuestionType_PERCEPTION = m_ParamEnableNumbers_PERCEPTION = m_ParamEnableLetters_PERCEPTION = m_ParamEnableAnimals_PERCEPTION = m_ParamEnableVehicles_PERCEPTION = m_ParamEnableThings_PERCEPTION = m_ParamEnableUpsideDown_PERCEPTION = m_ParamEnableMovingHorizontally_PERCEPTION = m_ParamEnableMovingVertically_PERCEPTION = m_ParamEnableMovingZigZag_PERCEPTION = m_ParamEnableShadowed_PERCEPTION = m_ParamEnableRolling_PERCEPTION = m_ParamEnablePulsing_PERCEPTION = null;
        ASprite.Gc();
        break;
    }
  }

  static boolean m_showWave;
  static boolean m_showFirstWave;
  static long m_lastInputTimeIlluminate;

  /**
   * The switch takes effect on the next update tick, where m_ticks is incremented back to 0.
   */
  static void setSubState_ILLUMINATE(int game_nextSubState)
  {
    cGame.game_nextSubState = game_nextSubState;
    m_ticks = -1;
  }

  static String m_inputStr = "";
  static String m_questionString = "";

  static String getKeyString_ILLUMINATE()
  {
    // Bit n maps to digit n. The lowest set bit wins when several keys arrive in one tick, and no
    // digit bit gives "".
    if ((cGame.game_keyPressedSingle & 0x1) != 0)
      return "0";
    if ((cGame.game_keyPressedSingle & 0x2) != 0)
      return "1";
    if ((cGame.game_keyPressedSingle & 0x4) != 0)
      return "2";
    if ((cGame.game_keyPressedSingle & 0x8) != 0)
      return "3";
    if ((cGame.game_keyPressedSingle & 0x10) != 0)
      return "4";
    if ((cGame.game_keyPressedSingle & 0x20) != 0)
      return "5";
    if ((cGame.game_keyPressedSingle & 0x40) != 0)
      return "6";
    if ((cGame.game_keyPressedSingle & 0x80) != 0)
      return "7";
    if ((cGame.game_keyPressedSingle & 0x100) != 0)
      return "8";
    if ((cGame.game_keyPressedSingle & 0x200) != 0) {
      return "9";
    }
    return "";
  }

  static void processInput_ILLUMINATE()
  {
    if (cGame.cheatOn)
    {
      cGame.cheatAnswer(7);
    }

    // At most two digits are taken, so the typed answer stays within 0 to 99.
    if (((cGame.game_keyPressedSingle & 0x3FF) != 0) && (m_inputStr.length() < 2))
    {
      m_inputStr = new StringBuffer().append(m_inputStr).append(cMiniGames.getKeyString_ILLUMINATE()).toString();
      m_lastInputTimeIlluminate = System.currentTimeMillis();
    }

    System.out.println(new StringBuffer().append("m_lastInputTimeIlluminate: ").append(m_lastInputTimeIlluminate).toString());
    System.out.println(new StringBuffer().append("diff: ").append(System.currentTimeMillis() - m_lastInputTimeIlluminate).toString());

    // The answer is submitted once 500 ms pass with no new digit, which leaves time for a second
    // digit.
    if ((System.currentTimeMillis() - m_lastInputTimeIlluminate > 500L) && (m_inputStr.length() > 0))
    {
      if (Integer.parseInt(m_inputStr) == m_totalFlickeringBulbs)
      {
        cGame.level_setAnswer(true);
        setSubStatePERCEPTION(7);
      }
      else
      {
        cGame.level_setAnswer(false);
        setSubStatePERCEPTION(8);
      }
    }
  }

  static void resetMinigame_ILLUMINATE()
  {
    m_ticks = 0;
    m_inputStr = "";
    m_waveShowingNow = 0;

    // There is nothing to clear before the first round has been generated.
    if (m_waves == null)
    {
      return;
    }
    for (int wave = 0; wave < m_numberOfWaves; wave++)
    {
      m_waves[wave][0] = 0;
    }
  }

  static void generateMinigame_ILLUMINATE()
  {
    resetMinigame_ILLUMINATE();

    // The per-level tables are indexed by the current level and each holds 100 entries read from
    // /levels.dat.
    m_bulbsPerRow = m_ParamIlluminateBulbsPerRow_ILLUMINATE[cGame.level_currentLevel];
    m_bulbsPerColumn = m_ParamIlluminateBulbsPerColumn_ILLUMINATE[cGame.level_currentLevel];
    m_visualizationTime = m_ParamIlluminateVisualizationTime_ILLUMINATE[cGame.level_currentLevel];
    m_numberOfWaves = m_ParamIlluminateWaves_ILLUMINATE[cGame.level_currentLevel];

    m_bulbsPerWave = (m_bulbsPerRow * m_bulbsPerColumn);

    m_waves = new int[m_numberOfWaves][m_bulbsPerWave];

    int maxFlickeringBulbs = 15;
    // Picks a target from m_numberOfWaves to 15. With 3 waves that is the masked non-negative
    // nextInt mod 13, plus 3, giving 3 to 15. More than 15 waves makes the divisor zero or
    // negative.
    int targetBulbs = (cGame.game_random.nextInt() & 2147483647) % (maxFlickeringBulbs - m_numberOfWaves + 1) + m_numberOfWaves;

    m_totalFlickeringBulbs = 0;

    // Every wave gets one lit bulb first, so no wave is ever shown empty and the total never falls
    // below the wave count.
    for (int wave = 0; wave < m_numberOfWaves; wave++)
    {
      m_waves[wave][0] = 1;
      m_totalFlickeringBulbs += 1;
    }

    int wave;
    // Extra bulbs light on a coin flip until the target is hit. If the flips or the grid run out
    // first, fewer are lit, so the answer is checked against m_totalFlickeringBulbs, not
    // targetBulbs.
    for (wave = 0; wave < m_numberOfWaves; wave++)
    {
      for (int bulb = 1; bulb < m_bulbsPerWave; bulb++)
      {
        if (m_totalFlickeringBulbs == targetBulbs) {
          break;
        }

        boolean plusOne = false;
        if (((cGame.game_random.nextInt() & 2147483647) % 2 + 0) == 1) {
          plusOne = true;
        }

        if (plusOne)
        {
          m_waves[wave][bulb] = 1;
          m_totalFlickeringBulbs += 1;
        }
      }

      if (m_totalFlickeringBulbs == targetBulbs) {
        break;
      }

    }

    // Swapping bulbs inside a wave, then whole waves, moves the forced bulb off index 0 and mixes
    // which wave carries the extras, without changing any count.
    for (wave = 0; wave < m_numberOfWaves; wave++)
    {
      for (int bulb = 0; bulb < m_bulbsPerWave; bulb++) {
        int temp = m_waves[wave][bulb];
        int index = (cGame.game_random.nextInt() & 2147483647) % (m_bulbsPerWave - 1 - 0 + 1) + 0;
        m_waves[wave][bulb] = m_waves[wave][index];
        m_waves[wave][index] = temp;
      }

      int[] arr;
      int r2 = (cGame.game_random.nextInt() & 2147483647) % (m_numberOfWaves - 1 - 0 + 1) + 0;
      arr = m_waves[wave];
      m_waves[wave] = m_waves[r2];
      m_waves[r2] = arr;
    }

    // Bulbs are 34 px wide with 3 px gaps, the same 37 px pitch used when drawing, and the grid is
    // centred on (120, 132). With 3 per row the width is 3*34 + 2*3 = 108, so m_firstBulbX = 120 -
    // 54 = 66.
    int allBulbsWidth = m_bulbsPerRow * 34 + (m_bulbsPerRow - 1) * 3;
    int allBulbsHeight = m_bulbsPerColumn * 34 + (m_bulbsPerColumn - 1) * 3;
    m_firstBulbX = (120 - allBulbsWidth / 2);
    m_firstBulbY = (132 - allBulbsHeight / 2);
  }

  static void drawMinigame_ILLUMINATE()
  {
    int answersPanelY = 260;
    int offset = 0;

    // During answer entry (9) and the result (7, 8), all bulbs are drawn unlit under the typed
    // number.
    if ((cGame.game_currentSubState == 9) || (cGame.game_currentSubState == 8) || (cGame.game_currentSubState == 7))
    {
      for (int bulb = 0; bulb < m_bulbsPerWave; bulb++)
      {
        int row = bulb / m_bulbsPerRow;
        int column = bulb % m_bulbsPerRow;

        cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37 - offset, 0, 0, 0);
      }

      drawBottomBar(0, answersPanelY, 240, false, false, false);

      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      PaintQuestion(m_questionString, 240, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()));
      cGame.g.setColor(0);
      cGame.g.fillRect(94, 265, 52, 31);
      cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
      cGame.load_commonSpriteArray[7].DrawString(cGame.g, m_inputStr, 120, 273, 17);

      // The cursor blinks on for two ticks and off for two, and is hidden once two digits are
      // typed.
      if (((m_ticks & 0x3) < 2) && (m_inputStr.length() < 2))
      {
        cGame.load_commonSpriteArray[7].UpdateStringSize(m_inputStr);

        int x = 120 - ASprite._text_w / 2;

        // With one digit typed, the cursor moves past it: 10 px for a "1" and 17 px for any other
        // digit.
        if (m_inputStr.length() == 0)
        {
          x -= 7;
        }
        else
        {
          for (int c = 0; c < m_inputStr.length(); c++)
          {
            if (m_inputStr.substring(c, 1).compareTo("1") == 0)
            {
              x += 10;
            }
            else
            {
              x += 17;
            }
          }

        }

        cGame.g.setColor(16777215);
        cGame.g.drawLine(x, 292, x + 14, 292);
      }
    } else {
      int i;
      if (m_showWave)
      {
        for (i = 0; i < m_bulbsPerWave; i++)
        {
          int column = i % m_bulbsPerRow;
          int row = i / m_bulbsPerRow;

          if (m_waves[m_waveShowingNow][i] == 1)
          {
            cGame.load_spriteArray[0].PaintFrame(cGame.g, 1, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
          }
          else
          {
            cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
          }
        }
      }
      else {
        for (i = 0; i < m_bulbsPerWave; i++)
        {
          int column = i % m_bulbsPerRow;
          int row = i / m_bulbsPerRow;
          cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
        }
      }
      if ((cGame.game_currentSubState != 7) && (cGame.game_currentSubState != 8))
      {
        cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
        PaintQuestion(cGame.getString(cGame.load_stringBuffer, 598), 240, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()));
      } }
  }

  public static void game_handleMessage_STATE_MINIGAME_ILLUMINATE(int mode)
  {
    // Mode 0 loads level data, 1 updates one tick, 2 paints, and 3 releases the loaded arrays.
    if (mode == 0)
    {
      cGame.load_varIntArray = new int[1];

      cGame.level_init();

      try {
        m_ParamIlluminateWaves_ILLUMINATE = ResourceLoader.readBytes("/levels.dat", 7755, 100);
        m_ParamIlluminateBulbsPerRow_ILLUMINATE = ResourceLoader.readBytes("/levels.dat", 7855, 100);
        m_ParamIlluminateBulbsPerColumn_ILLUMINATE = ResourceLoader.readBytes("/levels.dat", 7955, 100);
        m_ParamIlluminateVisualizationTime_ILLUMINATE = ResourceLoader.readShorts("/levels.dat", 8055, 100);
      }
      catch (Exception e)
      {
      }

      cGame.setMiniNextState(2, 0);

      cGame.load_varIntArray[0] = 3999;
    }

    if (mode == 1)
    {
      m_ticks++;

      // Sub-state changes requested during the previous tick take effect here.
      cGame.game_currentSubState = cGame.game_nextSubState;

      if (cGame.game_currentSubState != 1)
      {
        // When the level timer runs out, play jumps straight to time-over, whatever round is in
        // progress.
        if (cGame.timer_update(true))
        {
          cGame.game_currentSubState = (cGame.game_nextSubState = 1);
          cGame.load_varIntArray[0] = 0;
          cGame.softkey_init(-5, -5);
          cGame.CollectionData();
        }

        cGame.level_update();
      }

      switch (cGame.game_currentSubState) {
      case 0:
        if (cGame.UpdateQuestion()) {
          cMiniGames.setSubState_ILLUMINATE(2);
        }
        break;
      case 1:
        // Time-over shows for 1500 ms or until any key is pressed, then the mini-game is left.
        cGame.load_varIntArray[0] = ((int)(cGame.load_varIntArray[0] + cGame.game_timeDiff));
        if ((cGame.load_varIntArray[0] >= 1500) || ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0))
        {
          cGame.popState();
        }
        break;
      case 2:
        if (cGame.UpdateCountDown()) {
          cMiniGames.setSubState_ILLUMINATE(3);
        }
        break;
      case 3:
        cMiniGames.generateMinigame_ILLUMINATE();
        m_showFirstWave = true;
        m_showWave = false;
        m_firstWaveStartTime = System.currentTimeMillis();
        cMiniGames.setSubState_ILLUMINATE(4);
        break;
      case 4:
        if (m_showFirstWave)
        {
          // A 500 ms dark pause comes before the first wave.
          if (System.currentTimeMillis() - m_firstWaveStartTime > 500L)
          {
            m_showWave = true;
            m_ticks = 0;
            m_showFirstWave = false;
            m_waveStartTime = System.currentTimeMillis();
          }
        }
        else
        {
          // Each wave stays lit for m_visualizationTime ms, then stays dark for 500 ms before the
          // next one.
          if (System.currentTimeMillis() - m_waveStartTime > m_visualizationTime)
          {
            m_showWave = false;
          }

          if (System.currentTimeMillis() - m_waveStartTime > m_visualizationTime + 500)
          {
            m_showWave = true;
            m_ticks = 0;
            m_waveShowingNow += 1;
            m_waveStartTime = System.currentTimeMillis();
          }

          // This runs in the same tick as the increment, so the index is reset before painting can
          // read a wave past the last one.
          if (m_waveShowingNow == m_numberOfWaves)
          {
            m_showWave = false;
            cGame.level_timeCounterMillis = 0;
            cMiniGames.setSubState_ILLUMINATE(9);
            m_questionString = cGame.getString(cGame.load_stringBuffer, 597);
            m_waveShowingNow = 0;
          }
        }
        break;
      case 7:
      case 8:
        // After either answer a fresh round is generated.
        if (cGame.UpdateCheckAnswer())
        {
          cMiniGames.setSubState_ILLUMINATE(3);
        }
        break;
      case 9:
        processInput_ILLUMINATE();
      }
    }

    if (mode == 2)
    {
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 11));
      cGame.timer_paint();

      if (((cGame.game_currentSubState == 2) || (cGame.game_currentSubState == 1) || (cGame.game_currentSubState == 0)) && 
        (cGame.game_currentSubState != 7) && (cGame.game_currentSubState != 8))
      {
        if (cGame.game_currentSubState == 1)
          cGame.render_drawTimeOver();
        else if (cGame.game_currentSubState == 0)
          cGame.RenderQuestion(false);
        else {
          cGame.render_drawCountdown(cGame.game_countdown_time);
        }
      }
      else
      {
        cMiniGames.drawMinigame_ILLUMINATE();
      }

      if (cGame.game_currentSubState == 7)
      {
        cGame.render_drawAnswer(true);
      }
      else if (cGame.game_currentSubState == 8)
      {
        cGame.render_drawAnswer(false);
      }

      if (cGame.game_currentSubState > 0)
      {
        cGame.level_paint();
      }
    }

    if (mode == 3)
    {
      m_ParamIlluminateWaves_ILLUMINATE = null;
      m_ParamIlluminateBulbsPerRow_ILLUMINATE = null;
      m_ParamIlluminateBulbsPerColumn_ILLUMINATE = null;
      m_ParamIlluminateVisualizationTime_ILLUMINATE = null;
      m_waves = ((int[][])null);
      ASprite.Gc();
    }
  }

  static int m_genMinGroups = 2;

  static int m_genMaxGroups = 3;

  static int m_genMinCars = 3;

  static int m_genMaxCars = 4;

  static int m_genColors = 2;

  static int m_genHQprob = 0;

  static int m_genPitDelay = 500;

  static int m_genCarSpeed = 8;

  static byte[] m_dataMinGroups;

  static byte[] m_dataMaxGroups;

  static byte[] m_dataMinCarsPerGroup;

  static byte[] m_dataMaxCarsPerGroup;

  static byte[] m_dataColors;

  static short[] m_dataHQProb;

  static byte[] m_dataAnswers;

  static short[] m_dataPitDelay;

  static byte[] m_dataCarSpeed;

  static long m_pitWaitStartTime = 0L;
  static int m_pitWaitTicks = 0;

  static byte[][] m_figure1;
  static byte[][] m_figure2;
  static byte[][] m_figure;
  static int MAX_FIGURES;

  static int[][] m_connections;

  static String[] m_names;

//---------------------------------------------------------------
//PIT STOP
//---------------------------------------------------------------
//- Inicializar la matriz de vehiculos
//- Generar n grupos
//- Generar x vehiculos por grupo
//- Mostrar vehiculos gradualmente
//- Hacer la cuenta total de vehiculos y guardar dicha cuenta en las respuestas buenas
//- Preguntar cuantos coches hay en total
//---------------------------------------------------------------
	/**
	 * Counts update ticks since the last sub-state change. Transitions set it to 0 and return
	 * before the increment at the end of the update, so a state sees 0 on its first tick (case 9
	 * relies on this).
	 */


	public static void game_handleMessage_STATE_MINIGAME_PITSTOP(int action)
	{
		int index = 0;

		//Intialize
		//---------------------------------------
		if (action == 0)
		{
			//Initialize varInt array
			//---------------------------------------
			/* [0] Gameplay
			   [1] Timer
			   [2] Number of groups
			   [3] Current group
			   [4] Number of cars group 1
			   [5] Number of cars group 2
			   [.] .....
			   [10] Cars getouts group 1
			   [11] Cars getouts group 2
			   [...] ......
			   [20] Car 1 x position
			   [21] Car 2 x position
			   [...]......
			   [30] Car 1 color (-1: leaving)
			   [31] Car 2 color
			   [...]......
			   [40] Car 1 lane
			   [41] Car 2 lane
			   [...]......
			   [50] Vehicles available per color
			   [..]......
			   [60] Car 1 state (0: driving, 1: in pit, 2: leaving the pit)
			   [61] Car 2 state
			   [...]......
			   [70] Car 1 time in pit
			   [71] Car 2 time in pit
			   [...]......
			   [80] Cars in pit counter  <<< used to know when read answers
			*/
			cGame.load_varIntArray = new int[80+1];
			cGame.level_init();

			//Load Game State
			cGame.sendMessage(2);
			
			//Loading game resources
			try
			{
				// If a read throws, the exception is swallowed and that field keeps whatever it
				// held before.
				m_dataLevels = ResourceLoader.readBytes("/levels.dat", 12281, 99); 
				m_dataMinGroups = ResourceLoader.readBytes("/levels.dat", 12380, 99); 
				m_dataMaxGroups = ResourceLoader.readBytes("/levels.dat", 12479, 99); 
				m_dataMinCarsPerGroup = ResourceLoader.readBytes("/levels.dat", 12578, 99); 
				m_dataMaxCarsPerGroup = ResourceLoader.readBytes("/levels.dat", 12677, 99); 
				m_dataColors = ResourceLoader.readBytes("/levels.dat", 12776, 99); 
				// The short tables take 99*2 = 198 bytes, which is why the next offset is
				// 12875+198 = 13073. The byte tables are spaced 99 apart.
				m_dataHQProb = ResourceLoader.readShorts("/levels.dat", 12875, 99); 
				m_dataAnswers = ResourceLoader.readBytes("/levels.dat", 13073, 99); 
				m_dataPitDelay = ResourceLoader.readShorts("/levels.dat", 13172, 99); 
				m_dataCarSpeed = ResourceLoader.readBytes("/levels.dat", 13370, 99); 
			}
			catch (Exception e1) {}

			//initialize vars
			cGame.load_varIntArray[0] = 0; //Gameplay
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[1] = 3999; //Timer

			cGame.softkey_init(-5, -5);
		}

		//Update Game
		//--------------------------------------
		if (action == 1) {
			
			//actual state
			cGame.game_currentSubState = cGame.game_nextSubState;
			
		    // unless paused, update game timer
		    if (cGame.game_currentSubState != 1) {
		        if (cGame.timer_update(cGame.game_currentSubState == 9)) //*** when and if to time question time
		        {
		            // timer completed an interval, time over
		            cGame.game_nextSubState = 1;
		            // Also sets the current state, so the switch below runs the time-over branch
		            // on this same tick.
		            cGame.game_currentSubState = 1;
		            // Slot 1 is reused as the time-over display counter and starts from zero here.
		            cGame.load_varIntArray[1] = 0;
					cGame.softkey_init(-5, -5);
		            
					//Reset data holder for more use
					cGame.CollectionData();

		        }
		        
		        cGame.level_update();
		    }

			switch (cGame.game_currentSubState)
            {
                
				//QUESTION
                //***************************************************
                //0st phase
                case 0: {
                    if (cGame.UpdateQuestion()) {
                        cGame.game_nextSubState = 2;
                    }
                    break;
                }

                //***************************************************
                // TIME OVER
                //***************************************************
                //1st phase
                case 1: {
					cGame.load_varIntArray[1] += cGame.game_timeDiff;
                    // The time-over screen stays until 1500 has accumulated or any key is pressed.
                    if ((cGame.load_varIntArray[1] < 1500) & ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0)) {
                        break;
                    }
					cGame.popState();
                    break;
                }
                //***************************************************
                // COUNTDOWN
                //***************************************************
                //2th phase
                case 2: {
                    if (cGame.UpdateCountDown()) {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						// The return keeps m_subStateTicks at 0 for the new state.
						return;
                    }
                    break;
                }
                //***************************************************
                // START
                //***************************************************
                //3th phase
                case 3: {

						//level extraction
						index =  (int)cGame.level_currentLevel*( m_dataMinGroups.length) / 100 +1;
						// Maps the level onto the 99-entry tables. Level 50 gives 50*99/100+1 = 50
						// and level 0 gives 1. For levels 0..100 the index stays in 1..100, which
						// fits the byte cast.
						m_genMinGroups = interpolateByte((byte)index, m_dataLevels,  m_dataMinGroups); 
						m_genMaxGroups = interpolateByte((byte)index, m_dataLevels,  m_dataMaxGroups); 
						m_genMinCars =  interpolateByte((byte)index, m_dataLevels,  m_dataMinCarsPerGroup); 
						m_genMaxCars = interpolateByte((byte)index, m_dataLevels,  m_dataMaxCarsPerGroup); 
						m_genColors = interpolateByte((byte)index, m_dataLevels,  m_dataColors); 
						m_genHQprob = interpolateShort((byte)index, m_dataLevels,  m_dataHQProb); 
						m_genPitDelay = interpolateShort((byte)index, m_dataLevels,  m_dataPitDelay); 
						m_genCarSpeed = interpolateByte((byte)index, m_dataLevels,  m_dataCarSpeed); 

						//Generate groups
						if (m_genMaxGroups > m_genMinGroups) cGame.load_varIntArray[2] = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genMaxGroups+1 -m_genMinGroups) + m_genMinGroups;
						else cGame.load_varIntArray[2] = m_genMinGroups;

						//Generate cars per group
				        for (int i = 0; i < cGame.load_varIntArray[2]; i++) {
				        	// Clearing the sign bit keeps the remainder non-negative, giving a
				        	// value in [min, max]. With min 3 and max 4 it is nextInt%2+3, so 3 or
				        	// 4. Slots 4..9 hold group sizes, so at most 6 groups; slots 20..29
				        	// and the rows above them hold one car each, so at most 10 cars per
				        	// group.
				        	if (m_genMaxCars > m_genMinCars) cGame.load_varIntArray[4+i] = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genMaxCars+1 -m_genMinCars) +m_genMinCars;
				        	else cGame.load_varIntArray[4+i] = m_genMinCars;
						}

				        //Start game
						cGame.load_varIntArray[3] = 0;
                        cGame.game_nextSubState = 10;
						m_subStateTicks = 0;

				        //Initialize vehicles available
				        for (int i = 0; i < 5; i++) {
							// -1 marks a colour with no car generated yet. Case 10 lifts it to 0
							// before the first count, and case 4 subtracts one for each car that
							// stops.
							cGame.load_varIntArray[50+i] = -1;
						}

				        //Initialize input values
						m_strInput = "";
						return;
                }
				//***************************************************
				// GAME
				//---------------------------------------------------
                case 4:
				{
					//Leaving vehicles from last group { GetOuts }
					int aux_finnished = 0;
					int aux_carsInPit = 0;

					// Recounted every tick. The renderer shows the animated pit frame only while
					// it is non-zero.
					cGame.load_varIntArray[80] = 0;
					for (int i = 0; i < cGame.load_varIntArray[4+cGame.load_varIntArray[3]]; i++)
					{
						// Cars without a colour count as finished right away.
						if (cGame.load_varIntArray[30+i] == -1) //Vehicles without color are leaving X vehicle
							aux_finnished++;
						else
						{
							if (cGame.load_varIntArray[60+i] == 1)
							{
								// Pit time grows by a fixed 16 per tick, not by game_timeDiff, so
								// the pit delay counts in those units. With a delay of 500 a car
								// leaves the pit on its 32nd tick there (32*16 = 512 > 500).
								cGame.load_varIntArray[70+i] += 16;

 								if (cGame.load_varIntArray[70+i] > m_genPitDelay) cGame.load_varIntArray[60+i] =2;
								else cGame.load_varIntArray[80] +=1; //<<<counter to know that vehicles are in pit
							}
							else
							{
								cGame.load_varIntArray[20+i] += m_genCarSpeed;

								if ((cGame.load_varIntArray[60+i] == 0) & (cGame.load_varIntArray[20+i] >= 120)) //Does the vehicle goes to HQ?
								{
									// Clamped so a stopping car sits exactly at the pit position
									// 120.
									cGame.load_varIntArray[20+i] = 120;

									//Random for HQ
									int aux_rand = (cGame.game_random.nextInt()&0x7FFFFFFF)%100+0;
									// Values 26..99 (74 of 100 outcomes) send the car on without
									// stopping. Values 0..25 (26 of 100) make it stop and count as
									// a getout of the current group.
									if (aux_rand > 25)
									{
										// This car is also put in state 1 below, but from the next
										// tick its -1 colour makes it count as finished before its
										// state is read. It never waits in the pit and is no
										// longer drawn.
										cGame.load_varIntArray[30+i] = -1; //vehicle is leaving
									}
									else
									{
 										cGame.load_varIntArray[10+cGame.load_varIntArray[3]] += 1; //add vehicle getted out
 										int auxColor=cGame.load_varIntArray[30+i];
  										cGame.load_varIntArray[50+auxColor] -= 1; //one vehicle less available
									}

  									 cGame.load_varIntArray[60+i] = 1;
 								}
								else
								if ((cGame.load_varIntArray[60+i] == 2) & (cGame.load_varIntArray[20+i] > 240+64))
								{
									// A car leaving the pit finishes once x passes 240+64 = 304.
									aux_finnished++;
								}
							}
						}
					}

					//Go to next group
					if (aux_finnished == cGame.load_varIntArray[4+cGame.load_varIntArray[3]])
					{
						cGame.load_varIntArray[3] += 1;
						// After the last group, the round moves to the answer state with the level
						// time counter reset.
						if (cGame.load_varIntArray[3] >= cGame.load_varIntArray[2]) //All diferent groups
						{
								cGame.level_timeCounterMillis =  0;
	                            cGame.game_nextSubState = 9;
								m_subStateTicks = 0;
								return;
						}
					   else
 							cGame.game_nextSubState = 10;

						m_subStateTicks = 0;
						return;
					}
					break;
				}

				//***************************************************
                // CorrectAnswer
                //***************************************************
                case 7:

                    // A correct or a wrong answer both return to state 3, which draws fresh level
                    // parameters and generates a new round.
                    if (cGame.UpdateCheckAnswer())
                    {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						return;
                    }
                    break;

                //***************************************************
                // IncorrectAnswer
                //***************************************************
                case 8:

                    if (cGame.UpdateCheckAnswer())
                    {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						return;
                    }
                    break;

                //***************************************************
                // ANSWER
                //***************************************************
                case 9:
				{
					//First load correct answers
					if (m_subStateTicks == 0)
					{
						// The answer is every car generated minus those that stopped. For example,
						// groups of 3 and 4 cars with 1 and 0 getouts give 6.
						int auxGoodAnwers = 0;
						for (int i = 0; i <cGame.load_varIntArray[2]; i++)
						{ auxGoodAnwers += cGame.load_varIntArray[4+i] - cGame.load_varIntArray[10+i];}
						m_goodAnswer = auxGoodAnwers;
						m_strInput = "";
						m_lastInputTime = 0;
					}
					else
					{
	                   // Bit i of game_keyPressedSingle stands for digit i. Each case sets index
	                   // to i when its bit is set and to -1 otherwise.
	                   for (int i =0; i <= 9; i++)
    	               {
        	            	switch (i)
        	                {
        	                    case 0: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 0;
										else index = -1;
	                                    break;
    	                            case 1: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 1;
    	                                    else index = -1;
      	                                  break;
        	                    case 2: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 2;
            	                                else index = -1;
                	                        break;
                    	        case 3: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 3;
                        	                        else index = -1;
                            	                	break;
	                            case 4: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 4;
    	                                    	else index = -1;
      	                                		break;
      	                    case 5: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )  index = 5;
        	                                    else index = -1;
          	                                	break;
            	                case 6: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )   index = 6;
                	                                else index = -1;
                    	                        break;
                        	    case 7: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )   index = 7;
                            	                        else index = -1;
                                	                	break;
                                case 8: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )    index = 8;
        	                                            else index = -1;
                	                                	break;
               	            	case 9: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )    index = 9;
    	                                                else index = -1;
        	                                    		break;
            	        }

                    	// At most two digits are taken, so answers above 99 cannot be typed.
                    	if ((index != -1) & (m_strInput.length()<2) )
                    	{
                    		cGame.game_keyPressed = 0;
                    		m_strInput = m_strInput + (char)(index+'0');
                        	m_lastInputTime = System.currentTimeMillis();
                    	}
                	}

                	// The answer is judged 500 ms after the last digit. Input only ever holds one
                	// or two digits, so parseInt receives a numeric string.
                	if ((System.currentTimeMillis() - m_lastInputTime)>500)
                	{
                		if (m_strInput != "")
                		{
                			if (Integer.parseInt(m_strInput) == m_goodAnswer)
                			{
			            		cGame.game_nextSubState = 7;
            					cGame.level_setAnswer(true);
								m_subStateTicks = 0;
                            }
                            else
                            {
                            	cGame.game_nextSubState = 8;
            					cGame.level_setAnswer(false);
								m_subStateTicks = 0;
                            }
                        }

                        if (cGame.cheatOn) cGame.cheatAnswer(7);
                	}
                }
                }
                break;

                //***************************************************
                // GEN start next group
                //***************************************************
                case 10:
				{
						//Loop All diferent vehicles
						int aux_currentVehiceleInGroup = cGame.load_varIntArray[4+cGame.load_varIntArray[3]];
						int[] aux_vec = RandomNumbers(0,5,5);

						for (int i = 0; i < aux_currentVehiceleInGroup; i++) {
							// Cars start off to the left, 72 apart: car 0 at -64, car 1 at -136,
							// car 2 at -208.
							cGame.load_varIntArray[20+i] = -i*72 - 64;

							// Picks one of the first m_genColors+1 entries of aux_vec. With
							// m_genColors 2 that is entry 0, 1 or 2.
							int auxP = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genColors+1 -0)+0;
							cGame.load_varIntArray[30+i] = aux_vec[auxP]; //Auxiliar color

							// Lane y is 62 + lane*29, giving 62, 91, 120 or 149.
							cGame.load_varIntArray[40+i] = (cGame.game_random.nextInt()&0x7FFFFFFF)%4+0; //Lane 0-3

							cGame.load_varIntArray[60+i] = 0; //No is going to HQ and not in the PIT

							cGame.load_varIntArray[70+i] = 0; //Count delay between pit in

							// A -1 colour makes the car count as finished from the first game
							// tick.
							if (aux_vec[auxP] != -1) {
								if (cGame.load_varIntArray[50+aux_vec[auxP]] == -1) cGame.load_varIntArray[50+aux_vec[auxP]] = 0;
								cGame.load_varIntArray[50+aux_vec[auxP]] += 1;
							}
						}
						// Getouts are zeroed per group before play, since case 9 sums them.
						cGame.load_varIntArray[10+cGame.load_varIntArray[3]] = 0; //Initialize cars getouts

                        cGame.game_nextSubState = 4;

						m_subStateTicks = 0;
						return;
                }
				
                default:
                	break;

			} //end switch substate

			m_subStateTicks++;

		} //end states

		//Render frame
		//--------------------------------------
		if (action == 2)
		{
		    int aux_vertical   = 62;

			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,6));

			if (cGame.game_currentSubState == 0)
			{
				cGame.RenderQuestion(false);
				return;
			}
			else
			{
				//draw timer frame
				cGame.timer_paint();

			    if (cGame.game_currentSubState != 2)
					cGame.load_spriteArray[1].PaintFrame( cGame.g, 0,120,50, 0,0,0);

                if (cGame.game_currentSubState == 4)
                {
						if (m_subStateTicks > 0)
						{

						for (int i = 0; i < cGame.load_varIntArray[4+cGame.load_varIntArray[3]]; i++)
							{
								// Only cars with a colour are drawn, and the palette selects that
								// colour.
								if (cGame.load_varIntArray[30+i] >= 0)
								{
									cGame.load_spriteArray[1].PaintFrame(cGame.g, 1,
									cGame.load_varIntArray[20+i],
									aux_vertical + cGame.load_varIntArray[40+i]*29,0,0,0);
									cGame.load_spriteArray[0].SetCurrentPalette(0+cGame.load_varIntArray[30+i]);
									cGame.load_spriteArray[0].PaintFrame(cGame.g, 0,
											cGame.load_varIntArray[20+i],
											aux_vertical + cGame.load_varIntArray[40+i]*29,0,0,0);
                                }
							}
						}

                }

                //GETOUS
                //-----------------------------------------------------------------
			    if (cGame.game_currentSubState != 2)
					if (cGame.load_varIntArray[80] == 0)
				    	cGame.load_spriteArray[1].PaintAFrame(cGame.g, 0, 0, 120, 50,0,0,0);
					else
				    	cGame.load_spriteArray[1].PaintAFrame(cGame.g, 1, (int) (m_subStateTicks % cGame.load_spriteArray[1].GetAFrames(1)),
				    		120, 50,0,0,0);

				if (cGame.game_currentSubState >= 3)
				{
					//Draw input background
						drawBottomBar(0, 255, 240, false, false, false );
						cGame.g.setColor(0x000000);
				        cGame.g.fillRect( 93, 261, 52, 31 );

                    //Draw input values
				        cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
				        cGame.load_commonSpriteArray[7].DrawString( cGame.g, m_strInput, 120, 266, 17 );
				}

				if (cGame.game_currentSubState == 9)
				{
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(0+6);

                    PaintQuestion(cGame.getString(cGame.load_stringBuffer,218), 225, ASprite._text_h+4);
					
					// The caret shows on 2 of every 4 ticks and disappears once two digits are
					// typed.
					if ((m_subStateTicks & 0x03) < 2 && m_strInput.length()<2)
                    {
						
                    	cGame.load_commonSpriteArray[7].UpdateStringSize(m_strInput);
						int x = 120 - ASprite._text_w/2;
						
						if ( m_strInput.length()==0 ) x-=7;
						
						for (int i=0; i<m_strInput.length(); i++ ) 
						{
							// The caret moves 10 px for a "1" and 17 px for any other digit.
							if ( m_strInput.substring( i,1 ).compareTo( "1" ) == 0 ) {
								x += 10;
							}
							else {
								x += 17;
							}
						}
	                    cGame.g.setColor(0x00FFFFFF);
						cGame.g.drawLine(x, 288, x+14, 288 );
	                }
                }
                else if ( cGame.game_currentSubState == 1 )
                {
                	cGame.render_drawTimeOver();
                }
                else if ( cGame.game_currentSubState == 2 )
                {
                	cGame.render_drawCountdown(cGame.game_countdown_time);
                }
                else if ( cGame.game_currentSubState == 7 )
                {
                	cGame.render_drawAnswer(true);
                }
                else if ( cGame.game_currentSubState == 8 )
                {
                	cGame.render_drawAnswer(false);
                }

                if (cGame.game_currentSubState > 0)
					cGame.level_paint();
			}
		}

		// leaving
		//--------------------------------------
		if ( action == 3 )
		{
			m_dataMinGroups = null;
			m_dataMaxGroups = null;
			m_dataMinCarsPerGroup = null;
			m_dataMaxCarsPerGroup = null;
			m_dataColors = null;
			m_dataHQProb = null;
			m_dataAnswers = null;
			m_dataPitDelay = null;
			m_dataCarSpeed = null;
			ASprite.Gc();			
		}
	}
// ---------------------------------------------
// CONSTELLATIONS
// ---------------------------------------------

    //Variables for the game
	static int		m_currentFigure = 0;		//indice de la tabla de la figura actual.
	static int 		m_stepTo = 1;  				// connection/step
	static int		m_stepsLeft;				// steps still to be set by the player after the seed star
	static int 		m_currentStar;				//current seed star

	static int 		m_prevStarAnim;				//current animation, store the previous animation
	static int 		m_prevConfirmedStar;		//the fromStar which was confirmed previous the current one (needed to drawn the connection)
	
	static boolean[] m_isConnected; 			// array; true is connected.
	static boolean[] m_isVisible;				// array; true is visible, it is usefull too, to draw at the begining a number of stars with fake connections
	static boolean[] m_isNotFake; 				//this saves, what stars are real(departing from seed star until bonus or end of constellation).
	
	
	static int 		m_animStarTicks;				//how many ticks the star animation is played
	static int 		m_linkTicks;				//how many ticks the link animation is played
	
	static int []   m_starsAnim;           		//array; store the animation for each visible star
	static int []   m_starsAnimFrame;           //array; store the animation frame
	static int[] [] m_constellationByNumberOfSegments;
	static int[]    m_constellationIndexes;

	//Data
	static byte[] m_ParamLevel_Constellations;
	static byte[] m_ParamSegments_Constellations;
	static byte[] m_ParamHideSegments_Constellations;
	static byte[] m_ParamFakeStars_Constellations;



	//-----
	//Actual state
	static int m_drawFromStep; //initial step
	static int m_drawToStep;   //end step
	static int m_drawStep; //need to know what step has just been set (or round finished)
	static int m_drawPercentage; //0-100

	// Text output
	static int textEffectX = 0;
	static boolean m_textScrollFirstTime;
	
	//Pen
	static int m_penCurrentX;
	static int m_penCurrentY;

	static boolean m_showConstellationName;
	
// This is the figure in m_figure, each star can be one segment (needed to have seed figures)
	
// This indicates what star shall have be linked with the previous (needed to have seed figures)
	
	static long m_ellapsedUpdateTime;
	static long m_lastUpdateTime;
	
	static int usedSegments;
	static int lastUsedSegments;
	

//--------------------------------------------------------------------------------------
// Makes up to fakeStars hidden stars of the figure visible, chosen at random
//--------------------------------------------------------------------------------------
static void setupFakeStarsVisibility(int figNumber, int fakeStars)
{	
	int numberOfAvailableStars = 0;
	
	for (int i=0;i<m_figure[figNumber].length;i++)
	{
		if (!m_isVisible[i]) numberOfAvailableStars++;
	}
	
	// Clamping to the number of hidden stars guarantees the loop below ends.
	if (fakeStars>numberOfAvailableStars)
		fakeStars = numberOfAvailableStars;

	
	// we add fakeStars numbers of stars (randomly) that has been select that it was visible
	while (fakeStars>0)
	{
		// Index in [0, length-1]. The loop retries until it lands on a star that is still hidden.
		int auxRand = (cGame.game_random.nextInt()&0x7FFFFFFF)%((m_figure[figNumber].length-1 )-0+1)+0;
			
		// if is not visible
		if (!m_isVisible[auxRand])
		{
			m_isVisible[auxRand] = true;	
			fakeStars--;
		}
	}
}


//--------------------------------------------------------------------------------------
// Picks the next constellation and sets up its starting state
//--------------------------------------------------------------------------------------
private static void generate() throws RuntimeException
{

	// reseting variables
	Reset();

	// usedSegments only one time, if it is not possible later, it will be done again
	usedSegments = 1+interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations, m_ParamSegments_Constellations );
	// getNextConstellation returns -1 when it has nothing for that segment count. A figure with
	// at least lastUsedSegments segments is then taken, and the count follows that figure.
	m_currentFigure = getNextConstellation(usedSegments);
	
	if(m_currentFigure == -1)
	{
		m_currentFigure = getNextConstellation(lastUsedSegments);
		lastUsedSegments = m_connections[m_currentFigure].length;
	}
	else
	{
		// Set from the requested count on success; the fallback above sets it from the chosen figure.
		lastUsedSegments = usedSegments;
	}
	
	// get the m_stepTo, which is the starting step. Depending on hiddenSegments
	byte hiddenSegments = interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations,  m_ParamHideSegments_Constellations); 
	// For example, 6 segments with 2 hidden start at step 3.
	m_stepTo = lastUsedSegments - hiddenSegments - 1;

	// never start past the last connection
	if (m_stepTo>m_connections[m_currentFigure].length -1)
		m_stepTo = m_connections[m_currentFigure].length -1;

	m_isConnected = new boolean[m_connections[m_currentFigure].length];
	m_isVisible = new boolean[m_figure[m_currentFigure].length];
	m_isNotFake = new boolean[m_figure[m_currentFigure].length];

	// Set isVisible[] for the figure, and isConnected[] to the right value
	for (int i=0;i<m_connections[m_currentFigure].length;i++) {
		// set is visible, taking in account the maxStep
		m_isVisible[m_connections[m_currentFigure][i]] = true;
		// Stars on the connection path are real. Only stars off the path can be made visible as
		// fakes later.
		m_isNotFake[m_connections[m_currentFigure][i]] = true;
		
		if (i>=m_stepTo) {// set all the stars drawn that are to be hidden just to compoute the stars and his state

			// The star at m_stepTo is the seed. It is shown but its connection is left for the
			// player.
			if( i == m_stepTo ) {
				// make sure last are not active but bright/dull
				setStarAnim( m_connections[m_currentFigure][i], 2 );
			}
			m_isConnected[i] = false;
		} else {// set all the stars drawn as connected and full star
			m_isConnected[i] = true;
			setStarAnim( m_connections[m_currentFigure][i], 2 );
		}
	}

	// This is need for drawing when we have new figure
	m_stepsLeft = m_connections[m_currentFigure].length - m_stepTo -1;		
	// For example, 8 connections with m_stepTo 3 leave 4 steps.
	m_currentStar = m_connections[m_currentFigure][ m_stepTo ];
	m_prevConfirmedStar = m_currentStar;

	
	// Runs after the path stars are marked visible, so only stars off the path can become fakes.
	setupFakeStarsVisibility(m_currentFigure, interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations,  m_ParamFakeStars_Constellations) );

	calculateTargetKeys();
	m_prevStarAnim =  2;
	
	m_textScrollFirstTime = true;
	
	if((cGame.game_keyPressedHeld & 0x400) != 0) {
	    m_showConstellationName = true;
	}
}

//--------------------------------------------------------------------------------------
// Returns the connection step that links both stars, or -1
//--------------------------------------------------------------------------------------
static int getConnectionStep(int previousStar, int currentStar) {
	
	int comp_var = m_connections[m_currentFigure].length;
	
		// obtain connection step, comparing with the previous star
	for(int i=0;i< comp_var;i++) {
		
		if (m_connections[m_currentFigure][i] == previousStar) {
			
			// Accepts the pair in either order and returns the lower index. If a star appears more
			// than once on the path, the first matching position wins.
			if( i+1 < comp_var && m_connections[m_currentFigure][i+1] == currentStar ) {
				return i;
			}
			
			if( i>0 && m_connections[m_currentFigure][i-1] == currentStar ) {
				return i-1;
			}
		}
	}
	

	return -1;
}

static void setSubState(int newState)
{
	// Takes effect at the next update, which copies it into game_currentSubState.
	cGame.game_nextSubState = newState;
}





	


	static void loadConstellations() throws IOException {
		int i, k;

		int maxFigureSize = 0;
		int maxConnections = 0;

		// Layout: figure count byte; then per figure a zero-terminated name, a star count byte,
		// one byte per star (high nibble x, low nibble y, so each is 0..15), a segment count byte
		// and that many star indices.
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/constellations.dat"));

		int numFigures = dis.readUnsignedByte();

		m_names = new String[numFigures];

		m_figure1 = new byte[numFigures][];
		m_figure2 = new byte[numFigures][];

		// m_figure aliases m_figure1, so its length and row lengths equal the loaded figure and
		// star counts.
		m_figure = m_figure1;
		m_connections = new int[numFigures][];

		for (int figure = 0; figure < numFigures; ++figure) {
			m_names[figure] = new String();

			for (byte b = 0; ((b = dis.readByte()) != 0);) {
				m_names[figure] = new StringBuffer(m_names[figure]).append(
						(char) b).toString();
			}

			int size = dis.readUnsignedByte();
			m_figure1[figure] = new byte[size];
			m_figure2[figure] = new byte[size];

			if (size > maxFigureSize)
				maxFigureSize = size;

			for (i = 0; i < size; ++i) {
				int data = dis.readUnsignedByte();

				m_figure1[figure][i] = (byte) (data >> 4);
				m_figure2[figure][i] = (byte) (data & 0x0F);
			}

			int connections = dis.readUnsignedByte();

			m_connections[figure] = new int[connections];

			if (connections > maxConnections)
				maxConnections = connections;

			for (i = 0; i < connections; ++i) {
				m_connections[figure][i] = dis.readUnsignedByte();
			}
		}

		MAX_FIGURES = m_figure.length;

		dis.close();

		// Buckets figures by segment count; index 0 is the count of segments, so the arrays need
		// maxConnections + 1 slots.
		m_constellationByNumberOfSegments = new int[maxConnections + 1][];
		m_constellationIndexes = new int[maxConnections + 1];

		// First pass uses m_constellationIndexes as per-bucket counters to size each bucket.
		for (i = 0; i < MAX_FIGURES; ++i) {
			++m_constellationIndexes[m_connections[i].length];
		}

		for (i = 1; i <= maxConnections; ++i) {
			if (m_constellationIndexes[i] != 0) {
				m_constellationByNumberOfSegments[i] = new int[m_constellationIndexes[i]];

				for (k = 0; k < m_constellationIndexes[i]; ++k) {
					m_constellationByNumberOfSegments[i][k] = -1;
				}
			}
		}

		for (i = 0; i < MAX_FIGURES; ++i) {
			int length = m_connections[i].length;

			// look for a free slot among figures with this many segments and use it
			do {
				// Picks a random slot in 0..count-1 of this bucket. It always ends, because the
				// bucket has exactly as many slots as figures with this length.
				k = 0
						+ ((cGame.game_random.nextInt() & 0x7FFFFFFF) % (m_constellationIndexes[length]
								- 1 - 0 + 1));
			} while (m_constellationByNumberOfSegments[length][k] >= 0);

			m_constellationByNumberOfSegments[length][k] = i;
		}

		// The counters are reused as round-robin cursors for getNextConstellation, so they must
		// start at 0.
		for (i = 1; i <= maxConnections; ++i) {
			m_constellationIndexes[i] = 0;
		}

		// Sized to the largest figure so Reset can zero them instead of reallocating.
		m_starsAnim = new int[maxFigureSize];
		m_starsAnimFrame = new int[maxFigureSize];
	}

	/**
	 * Returns the next shuffled figure from the smallest non-empty bucket with at least minSize
	 * segments and advances that bucket's cursor cyclically. Returns -1 if no such bucket exists.
	 */
	static int getNextConstellation(int minSize) {
		int answer = -1;

		for (int k = minSize; k < m_constellationByNumberOfSegments.length; ++k) {
			if (m_constellationByNumberOfSegments[k] != null) {
				answer = m_constellationByNumberOfSegments[k][m_constellationIndexes[k]];
				m_constellationIndexes[k] = (m_constellationIndexes[k] + 1)
						% m_constellationByNumberOfSegments[k].length;
				break;
			}
		}

		return answer;
	}

	static void Reset() {
		m_isConnected = null;

		for (int i = 0; i < m_starsAnim.length; ++i) {
			m_starsAnim[i] = 0;
			m_starsAnimFrame[i] = 0;
		}

		m_isVisible = null;
		m_isNotFake = null;

		lastUsedSegments = 0;

		System.gc();
	}

	static int k_0_41 = FP_IntToFP(41, 100);
	static int k_0_941246 = FP_IntToFP(9412, 10000);

	static byte[] m_ParamLevel_MNEMONIC;
	static byte[] m_ParamWordsShown_MNEMONIC;
	static byte[] m_ParamAnswers_MNEMONIC;
	static byte[] m_ParamExist_MNEMONIC;
	static byte[] m_ParamTime_MNEMONIC;
	static byte[] m_ParamLengthMin_MNEMONIC;
	static byte[] m_ParamLengthMax_MNEMONIC;

	/**
	 * Approximates Euclidean length without a square root by weighting the shorter delta by 41/100
	 * and the longer by 9412/10000. For deltas 3 and 4 this gives about 1.23 + 3.76, roughly 5.
	 */
	static int distance(int x1, int y1, int x2, int y2) {
		int a = Math.abs(x2 - x1);
		int b = Math.abs(y2 - y1);

		if (a > b) {
			int c = a;
			a = b;
			b = c;
		}

		return FP_ToInt(FP_Mul(k_0_41, FP_IntToFP(a))
				+ FP_Mul(k_0_941246, FP_IntToFP(b)));
	}

	static int m_starOnLeft, m_starOnRight, m_starOnUp, m_starOnDown;

	/**
	 * Finds the nearest star in a direction (0 left, 1 right, 2 up, 3 down). For left and right
	 * the star must also lie before or after the current one in index order. Skips hidden stars,
	 * the last confirmed star and stars whose segment from it is already connected. Returns -1 if
	 * none.
	 */
	static int getMoveMin(int direction) {
		int min = Integer.MAX_VALUE;
		int star = -1;

		for (int i = 0; i < m_figure[m_currentFigure].length; ++i) {
			if (!m_isVisible[i] || (i == m_prevConfirmedStar)) {
				continue;
			}

			switch (direction) {
			case 0:
				if (!(i <= m_currentStar - 1
						&& m_figure1[m_currentFigure][i] < m_figure1[m_currentFigure][m_currentStar])) {
					continue;
				}
				break;

			case 1:
				if (!(i >= m_currentStar + 1
						&& m_figure1[m_currentFigure][i] > m_figure1[m_currentFigure][m_currentStar])) {
					continue;
				}
				break;

			case 2:
				if (!(m_figure2[m_currentFigure][i] < m_figure2[m_currentFigure][m_currentStar])) {
					continue;
				}
				break;

			case 3:
				if (!(m_figure2[m_currentFigure][i] > m_figure2[m_currentFigure][m_currentStar])) {
					continue;
				}
				break;
			}

			int tempStar = getConnectionStep(i, m_prevConfirmedStar);

			if (tempStar < 0 || !m_isConnected[tempStar]) {
				int tempMin = distance(
						m_figure1[m_currentFigure][m_currentStar],
						m_figure2[m_currentFigure][m_currentStar],
						m_figure1[m_currentFigure][i],
						m_figure2[m_currentFigure][i]);

				if (tempMin < min) {
					min = tempMin;
					star = i;
				}
			}
		}

		return star;
	}

	/**
	 * Finds the star farthest along the axis in a direction, under the same filters. getMove uses
	 * it to wrap around to the far side. On equal distances the lowest index wins.
	 */
	static int getMoveMax(int direction) {
		int max = Integer.MIN_VALUE;
		int star = -1;
		int tempStar, tempMax = 0;

		for (int i = 0; i < m_figure[m_currentFigure].length; ++i) {
			if (!m_isVisible[i] || (i == m_prevConfirmedStar)) {
				continue;
			}

			switch (direction) {
			case 0:
				if (!(i <= m_currentStar - 1 && m_figure1[m_currentFigure][i] < m_figure1[m_currentFigure][m_currentStar])) {
					continue;
				}

				tempStar = getConnectionStep(i, m_prevConfirmedStar);

				if (tempStar >= 0 && m_isConnected[tempStar]) {
					continue;
				}

				tempMax = Math.abs(m_figure1[m_currentFigure][m_currentStar]
						- m_figure1[m_currentFigure][i]);
				break;

			case 1:

				if (!(m_figure1[m_currentFigure][i] > m_figure1[m_currentFigure][m_currentStar] && i >= m_currentStar + 1)) 
				{
					continue;
				}

				tempStar = getConnectionStep(i, m_prevConfirmedStar);

				if (tempStar >= 0 && m_isConnected[tempStar]) {
					continue;
				}

				tempMax = Math.abs(m_figure1[m_currentFigure][m_currentStar]
						- m_figure1[m_currentFigure][i]);
				break;

			case 2:
				if (!(m_figure2[m_currentFigure][i] < m_figure2[m_currentFigure][m_currentStar])) {
					continue;
				}

				tempStar = getConnectionStep(i, m_prevConfirmedStar);

				if (tempStar >= 0 && m_isConnected[tempStar]) {
					continue;
				}

				tempMax = Math.abs(m_figure2[m_currentFigure][m_currentStar]
						- m_figure2[m_currentFigure][i]);
				break;

			case 3:

				if (!(m_figure2[m_currentFigure][i] > m_figure2[m_currentFigure][m_currentStar])) {
					continue;
				}

				tempStar = getConnectionStep(i, m_prevConfirmedStar);

				if (tempStar >= 0 && m_isConnected[tempStar]) {
					continue;
				}

				tempMax = Math.abs(m_figure2[m_currentFigure][m_currentStar]
						- m_figure2[m_currentFigure][i]);
				break;
			}

			if (tempMax > max) {
				star = i;
				max = tempMax;
			}
		}

		return star;
	}

	static int getOppositeDirection(int direction) {
		switch (direction) {
		case 0:
			return 1;

		case 1:
			return 0;

		case 2:
			return 3;

		case 3:
			return 2;
		}

		return -1;
	}

	static int getMove(int direction, boolean allowLoopBack) {
		int answer;

		answer = getMoveMin(direction);

		// Wraps only when nothing lies in the requested direction.
		if (answer < 0 && allowLoopBack) {
			answer = getMoveMax(getOppositeDirection(direction));
		}

		return answer;
	}

	/**
	 * Key hints never wrap, so a direction with no real neighbour gets -1 and shows no digit.
	 */
	static void calculateTargetKeys() {
		m_starOnLeft = getMove(0, false);
		m_starOnRight = getMove(1, false);
		m_starOnUp = getMove(2, false);
		m_starOnDown = getMove(3, false);
	}

	static boolean move(int direction) {
		int star = getMove(direction, true);

		if (star >= 0) {
			// Gives the star being left the animation it had before it was selected.
			setStarAnim(m_currentStar, m_prevStarAnim);

			m_currentStar = star;
			m_prevStarAnim = m_starsAnim[m_currentStar];

			// An idle star gets animation 1; a star already animating gets 4.
			if (m_starsAnim[m_currentStar] == 0) {
				setStarAnim(m_currentStar, 1);
			} else {
				setStarAnim(m_currentStar, 4);
			}

			calculateTargetKeys();

			return true;
		}

		return false;
	}

	/**
	 * Returns true at most once per interval and restarts the interval, so animation speed does
	 * not depend on how often Draw is called.
	 */
	static boolean waitTime(int time) {
		m_ellapsedUpdateTime = System.currentTimeMillis() - m_lastUpdateTime;

		if (m_ellapsedUpdateTime > time) 
		{
			m_lastUpdateTime = System.currentTimeMillis();
			return true;
		}

		return false;

	}

	static void DrawLine(int star1, int star2, int color, boolean isFull,
			int percent) {
		byte x1 = m_figure1[m_currentFigure][star1];
		byte y1 = m_figure2[m_currentFigure][star1];
		byte x2 = m_figure1[m_currentFigure][star2];
		byte y2 = m_figure2[m_currentFigure][star2];

		int CTE = 6;

		// Advances the dash offset every 6 sub-state ticks; modulo 11 it stays within 0..10
		// percent.
		if (((m_subStateTicks % CTE) == 0)) {
			++m_linkTicks;
		}

		// Grid cells are 16 px from origin (24, 40); adding 8 centres a point in its cell.
		drawThickLine(cGame.g, 24 + x1 * 16 + 8,
				40 + y1 * 16 + 8, 24
						+ x2 * 16 + 8, 40 + y2
						* 16 + 8, m_linkTicks % 11, isFull,
				percent);
	}

	static void setStarAnim(int i, int anim) {
		m_starsAnim[i] = anim;
		m_starsAnimFrame[i] = 0;
	}

	/**
	 * Example: x = 3 gives 24 + 48 + 8 = 80.
	 */
	static int getStarXPixels(int star) {
		return 24 + 16
				* m_figure1[m_currentFigure][star] + 8;
	}

	static int getStarYPixels(int star) {
		return 40 + 16
				* m_figure2[m_currentFigure][star] + 8;
	}

	static void Draw() {
		int i, x, y, spiritNum, spiritFrame;

		// Segment i runs from listed star i-1 to star i, so a list of n stars draws n-1 segments.
		for (i = 1; i < m_connections[m_currentFigure].length; ++i) {
			if (cGame.game_currentSubState == 4
					|| cGame.game_currentSubState == 7
					|| cGame.game_currentSubState == 8
					|| (cGame.game_currentSubState == 9 && m_isConnected[i - 1])
					|| (cGame.game_currentSubState == 5 && m_isConnected[i - 1])
					|| (cGame.game_currentSubState == 6 && i <= m_drawStep)) {
				DrawLine(m_connections[m_currentFigure][i - 1],
						m_connections[m_currentFigure][i], 255, false, 100);
			}
		}

		if (cGame.game_currentSubState == 9) {
			DrawLine(m_prevConfirmedStar, m_currentStar, 0x00FFFF00, true, 100);
		}

		if (cGame.game_currentSubState == 6
				&& m_drawStep < m_connections[m_currentFigure].length - 1) {
			DrawLine(m_connections[m_currentFigure][m_drawStep],
					m_connections[m_currentFigure][m_drawStep + 1], 0x00FFFF00,
					false, m_drawPercentage);
		}

		if (cGame.game_currentSubState == 5) {
			DrawLine(m_prevConfirmedStar, m_currentStar, 0x00FFFF00, false,
					m_drawPercentage);
		}

		int animFrame = 0;
		boolean anim = waitTime(80);
		cGame.load_commonSpriteArray[0]
				.SetCurrentPalette(6);

		for (i = 0; i < m_figure[m_currentFigure].length; ++i) {
			if (!m_isVisible[i]
					|| (!m_isNotFake[i] && cGame.game_currentSubState == 4)) {
				continue;
			}

			x = getStarXPixels(i);
			y = getStarYPixels(i);

			if (cGame.game_currentSubState == 9
					|| cGame.game_currentSubState == 7
					|| cGame.game_currentSubState == 5
					|| cGame.game_currentSubState == 6) {
				spiritNum = m_starsAnim[i];
				spiritFrame = m_starsAnimFrame[i];

				// The frame counter wrapped. Animation 3 finishing in sub-state 9 turns into 2.
				if (spiritFrame == cGame.load_commonSpriteArray[14]
						.GetAFrames(spiritNum)) {
					if (spiritNum == 3
							&& cGame.game_currentSubState == 9) {
						setStarAnim(i, 2);
						spiritNum = m_starsAnim[i];
						spiritFrame = m_starsAnimFrame[i];
					}

					spiritFrame = 0;
					m_starsAnimFrame[i] = 0;
				}

				if (anim) {
					++m_starsAnimFrame[i];
				}
			} else {
				spiritNum = 2;
				spiritFrame = 0;
			}

			cGame.load_commonSpriteArray[14]
					.PaintAFrame(cGame.g, spiritNum, spiritFrame, x, y, 0, 0, 0);

			if (spiritNum == 3) {
				// Five sparkles at random offsets of up to 30 px each way.
				for (int k = 0; k < 5; ++k) {
					cGame.load_commonSpriteArray[14]
							.PaintAFrame(
									cGame.g,
									5,
									k % cGame.load_commonSpriteArray[14]
											.GetAFrames(5),
									x
											+ (((cGame.game_random.nextInt() & 0x7FFFFFFF) % 61) - 30),
									y
											+ (((cGame.game_random.nextInt() & 0x7FFFFFFF) % 61) - 30),
									0, 0, 0);
				}
			}

			if (cGame.game_currentSubState == 9) {
				String text = "";

				// The digits match the phone keypad directions: 4 left, 6 right, 2 up, 8 down.
				if (i == m_starOnLeft) {
					text = "4";
				} else if (i == m_starOnRight) {
					text = "6";
				} else if (i == m_starOnUp) {
					text = "2";
				} else if (i == m_starOnDown) {
					text = "8";
				}

				// This compares references. It holds because text only ever holds string literals,
				// and equal literals are the same interned object.
				if (text != "") {
					cGame.load_commonSpriteArray[0].DrawString(
							cGame.g, text, x - 5, y - 1,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		if (cGame.game_currentSubState == 9) {
			cGame.load_spriteArray[1]
					.PaintAFrame(
							cGame.g,
							0,
							m_animStarTicks
									% cGame.load_spriteArray[1]
											.GetAFrames(0),
							getStarXPixels(m_currentStar),
							getStarYPixels(m_currentStar), 0, 0, 0);
		}

		if (cGame.game_currentSubState == 5
				|| (cGame.game_currentSubState == 6 && m_drawStep < m_connections[m_currentFigure].length - 1)) {
			cGame.load_spriteArray[1].PaintAFrame(cGame.g, 1,
					0, m_penCurrentX, m_penCurrentY, 0, 0, 0);
		}

		if (cGame.game_currentSubState == 4
				&& m_subStateTicks <= 83) {
			// The gradient width shrinks from 240 at tick 0 to 1 at tick 83 (240*83*18/1500 =
			// 239).
			cGame.setupGradient(
					cGame.GradientStartColors[2],
					cGame.GradientEndColors[2],
					0,
					(int) (240 - (240 * m_subStateTicks * 18) / 1500),
					32, 39, 1);
			cGame.drawGradient();

			cGame.load_commonSpriteArray[0]
					.SetCurrentPalette(6);

			if (m_subStateTicks == 0) {
				cGame.load_commonSpriteArray[0]
						.UpdateStringSize(cGame.getString(
								cGame.load_stringBuffer,
								235));
				textEffectX = 120;
			}

			// Slides the text in 15 px per frame and stops at 120.
			if (textEffectX < 120) {
				textEffectX = textEffectX + 15;
			}

			else {
				textEffectX = 120;
			}

			PaintQuestion(cGame.getString(cGame.load_stringBuffer,
					233), 275, 30);

		} else if (cGame.game_currentSubState == 9
				|| cGame.game_currentSubState == 5
				|| cGame.game_currentSubState == 6) {
			if (cGame.game_currentSubState == 9 && m_subStateTicks == 0) {
				if (m_textScrollFirstTime) {
					cGame.load_commonSpriteArray[0]
							.UpdateStringSize(cGame
									.getString(
											cGame.load_stringBuffer,
											236));
					textEffectX = 120;
					m_textScrollFirstTime = false;
				} else {
					textEffectX = 120;
				}
			}

			if (textEffectX < 120) {
				textEffectX = textEffectX + 15;
			}

			else {
				textEffectX = 120;
			}

			PaintQuestion(cGame.getString(cGame.load_stringBuffer,
					236), 275, 30);

			if (m_showConstellationName) {
				cGame.load_commonSpriteArray[0].DrawString(
						cGame.g, m_names[m_currentFigure], textEffectX, 274,
						1);
			}
		}

	}

	static void drawThickLine(Graphics g, int x0, int y0, int x1, int y1,
			int delay, boolean isFull, int percent) {
		final int CIRCLE_BRUSH_RADIUS = 5;

		int dx = x1 - x0, dy = y1 - y0;

		m_penCurrentX = x0;
		m_penCurrentY = y0;

		int k = 1;

		// halve the deltas until their squared length fits the fixed point range
		while ((dx * dx + dy * dy) > 32767) {
			dx /= 2;
			dy /= 2;
			++k;
		}

		// A zero-length line draws nothing and leaves the pen at the start point.
		if (dx == 0 && dy == 0) {
			return;
		}

		// About one brush dab per brush diameter (10 px) of length.
		int numSteps = k
				* FP_ToInt(FP_Round(FP_Div(FP_Sqrt(FP_IntToFP(dx * dx + dy
						* dy)), FP_IntToFP(2 * CIRCLE_BRUSH_RADIUS))));

		int count = 0;

		int countFull = 0;

		int dc = 0;

		// Percent of the line covered per dab. Example: a 40 px line gives 4 steps and incr 25, so
		// at 100 percent dabs land at 0, 25 and 50 percent plus the delay.
		int incr = 100 / numSteps;
		for (count = 0; count < percent - incr; count = count + incr) {
			// The pen ends at the last dab, and Draw paints the pen sprite there.
			m_penCurrentX = x0
					+ FP_ToInt(FP_Round(FP_IntToFP((count + delay)
							* (x1 - x0), 100)));
			m_penCurrentY = y0
					+ FP_ToInt(FP_Round(FP_IntToFP((count + delay)
							* (y1 - y0), 100)));

			cGame.load_spriteArray[0].PaintFrame(
					g,
					isFull ? 1 : 0,
					m_penCurrentX,
					m_penCurrentY,
					0, 0, 0);

		}
	}

	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_CONSTELLATIONS
	//*******************************************************************************************
	
	
	public static void game_handleMessage_STATE_MINIGAME_CONSTELLATIONS(int msg)
	{
		// init
		if(msg == 0)
		{
			cGame.load_varIntArray = new int[9];
			cMiniGames.CONSTELLATIONS_temp = new int[1];
						
			cGame.level_init();

			cGame.load_varIntArray[0] = 0;
			  
	    	try { 
	    		// Four 99-byte tables sit back to back in levels.dat: 2166 + 99 = 2265, + 99 =
	    		// 2364, + 99 = 2463.
	    		m_ParamLevel_Constellations 		= ResourceLoader.readBytes("/levels.dat", 2166, 99);
	    		m_ParamSegments_Constellations 		= ResourceLoader.readBytes("/levels.dat", 2265, 99);
	    		m_ParamHideSegments_Constellations 	= ResourceLoader.readBytes("/levels.dat", 2364, 99);
	    		m_ParamFakeStars_Constellations 	= ResourceLoader.readBytes("/levels.dat", 2463, 99);
	    	} catch (Exception e) { throw new RuntimeException("levels.dat not found"); }
	    	
	    	try { loadConstellations(); 
	    	} catch (Exception e) { throw new RuntimeException("constellations.dat not found"); }
			
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[3] = 3999;
		}
		
		// update
		if(msg == 1)
		{			
			if (cGame.game_currentSubState != cGame.game_nextSubState)
			{
				cGame.game_currentSubState = cGame.game_nextSubState;
				// -1 so the increment below makes the first tick of every new substate 0.
				m_subStateTicks = -1;
			}
			m_subStateTicks++;
			// Star animations advance once every third update tick.
			if (m_subStateTicks % 3 == 0) m_animStarTicks++;

			if (cGame.game_currentSubState != 1)
			{
				// The argument is true only while the player is connecting stars (substate 9).
				// When the timer runs out, both current and next substate become 1 at once, so the
				// time-over screen starts this same tick with its counter at 0.
				if (cGame.timer_update(cGame.game_currentSubState == 9))
				{
					cGame.game_nextSubState = 1;
					cGame.game_currentSubState = 1;
					cGame.load_varIntArray[3] = 0;
					cGame.softkey_init(-5, -5);
					cGame.CollectionData();
				}
				cGame.level_update();
			}
			
			///////////////////////////////////////////////////////////////////////////////
			switch (cGame.game_currentSubState)
			{
			case 0:
				if (cGame.UpdateQuestion())
				{
					setSubState(2);
				}
				break;
				
			case 2:
				if (cGame.UpdateCountDown())
				{
					setSubState(3);
				}
				break;
				
			case 3:
				// Integer division, e.g. level 50 gives 50 * 9 / 100 = 4.
				cGame.load_varIntArray[2] = cGame.level_currentLevel * 9 / 100;
				generate();
				setSubState(4);
				break;
				
			case 4:
				// show the figure for a while before playing
				if (m_subStateTicks > 83)
				{
					cGame.level_timeCounterMillis = 0;
					setSubState(9);
				}
				break;
				
			case 8:
			case 7:
				// toggle the sign of load_varIntArray[1] each tick
				cGame.load_varIntArray[1] = -cGame.load_varIntArray[1];
				if (cGame.UpdateCheckAnswer())
				{
					setSubState(3);
					cGame.load_varIntArray[1] = 0;
				}
				break;
				
			case 1:
				// Elapsed milliseconds add up; the state is left after 1500 ms or on any key.
				cGame.load_varIntArray[3] = (int) (cGame.load_varIntArray[3] + cGame.game_timeDiff);
				if (cGame.load_varIntArray[3] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)
				{
					cGame.popState();
				}
				break;
				
			case 9:
				if (cGame.cheatOn) cGame.cheatAnswer(7);
				
				if ((cGame.game_keyPressedSingle & 0x10040) != 0) move(1);
				else if ((cGame.game_keyPressedSingle & 0x8010) != 0) move(0);
				else if ((cGame.game_keyPressedSingle & 0x4004) != 0) move(2);
				else if ((cGame.game_keyPressedSingle & 0x20100) != 0) move(3);
				
				else if ((cGame.game_keyPressedSingle & 0x40020) != 0)
				{
					// Confirming the star that was last confirmed does nothing.
					if (m_currentStar != m_prevConfirmedStar)
					{
						// find the connection step joining the current star and the last confirmed one
						int step = getConnectionStep(m_currentStar, m_prevConfirmedStar);
						if (step >= 0)
						{
							m_drawFromStep = step;
							m_drawToStep = step;
							m_drawStep = m_drawFromStep;
							m_drawPercentage = 50;
							setSubState(5);
						}
						else
						{
							// no such connection: draw every segment of the figure
							m_drawFromStep = 0;
							// A confirm with no matching connection replays every connection, 0
							// through length-1, in substate 6, and then the round fails.
							m_drawToStep = m_connections[m_currentFigure].length-1;
							m_drawStep = 0;
							m_drawPercentage = 50;
							setSubState(6);
						}
					}
				}
				break;
				
			// Each segment animates at 50 then 100 percent. Its result is applied on the tick
			// after it reaches 100.
			case 5:
				if (m_drawPercentage == 100)
				{
					m_prevConfirmedStar = m_currentStar;
					m_prevStarAnim = 2;
					
					m_starsAnim[m_currentStar] = 3;
					
					// m_drawFromStep is the connection index found by getConnectionStep; marking
					// it is what counts the step.
					m_isConnected[m_drawFromStep] = true;
					m_stepsLeft--;

					if (m_stepsLeft == 0) 
					{
						setSubState(7);
						cGame.level_setAnswer(true);
						
						// start anim of all stars
						for (int i = 0; i < m_connections[m_currentFigure].length; i++)
						{	
							// Entries of m_connections are used directly as star indexes here.
							final int o = m_connections[m_currentFigure][i];
							m_starsAnim[o] = 3;
							// Masking clears the sign bit before the modulo, so the frame falls in
							// 0 .. GetAFrames(3) - 1.
							m_starsAnimFrame[o] = (cGame.game_random.nextInt() & 0x7fffffff) % (cGame.load_commonSpriteArray[14].GetAFrames(3) - 1 - 0 + 1) + 0;
						}
					}
					else 
					{
						calculateTargetKeys();
						setSubState(9);
					}
				}
				else
				{
					m_drawPercentage += 50;
				}
				break;
				
			case 6:
				if (m_drawPercentage == 100)
				{
					if (m_drawStep < m_drawToStep)
					{
						m_drawStep++;
						m_drawPercentage = 50;
					}
					else 
					{
						setSubState(8);
						cGame.level_setAnswer(false);
					}
				}
				else
				{
					m_drawPercentage += 50;
				}
				break;
			} //////////////////////////////

		}
		
		// paint
		if(msg == 2)
		{
			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 7));
			
	    	cGame.timer_paint();
	    	
			// Draw runs for every substate other than 0, 1, 2 and 3.
			if ((cGame.game_currentSubState != 2 
				&& cGame.game_currentSubState != 1 
				&& cGame.game_currentSubState != 0 
				&& cGame.game_currentSubState != 3)
				|| cGame.game_currentSubState == 7 
				|| cGame.game_currentSubState == 8)
			{
				Draw();
			}
			else if (cGame.game_currentSubState == 1) cGame.render_drawTimeOver();
			else if (cGame.game_currentSubState == 0) cGame.RenderQuestion(false);
			else if (cGame.game_currentSubState == 2) cGame.render_drawCountdown(cGame.game_countdown_time);

			if (cGame.game_currentSubState == 7) cGame.render_drawAnswer(true);
			else if (cGame.game_currentSubState == 8) cGame.render_drawAnswer(false);
			
			// The level overlay is painted in every substate except the question screen.
			if (cGame.game_currentSubState > 0) cGame.level_paint();
		}

		// quit
		if (msg == 3) 
		{
			// These are released so memory can be reclaimed; init reads them again.
			CONSTELLATIONS_temp = null;
			Reset();
			m_figure1 = null;
			m_figure2 = null;
			m_figure = null;
			m_names = null;
			m_connections = null;
			m_constellationByNumberOfSegments = null;
			m_constellationIndexes = null;
			m_ParamLevel_Constellations = null;
			m_ParamSegments_Constellations = null;
			m_ParamHideSegments_Constellations = null;
			m_ParamFakeStars_Constellations = null;
			System.gc();
			ASprite.Gc();
		}
	}
	

	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_MNEMONIC
	//*******************************************************************************************
	static int m_subState_MNEMONIC = 0;
	static int m_subState_MNEMONIC_Ticks = 0;	
	static String[][] m_words_MNEMONIC;
	static String[] m_wordsShown_MNEMONIC;
	static int[] m_wordsShownX_MNEMONIC;
	static int[] m_wordsShownY_MNEMONIC;
	static String[] m_answers_MNEMONIC;
	static int m_correctAnswerIndex_MNEMONIC;
	static boolean m_findMissing_MNEMONIC;
	static boolean m_selectingAnswer_MNEMONIC;
	static int m_waitTotalTime_MNEMONIC;
	static int m_timeElapsed_MNEMONIC;
	static int m_translationX_MNEMONIC;
	
	//*******************************************************************************************

	static void setSubState_MNEMONIC(int nextSubState)
	{
		cGame.game_nextSubState = nextSubState;
		// Clears the tick count and elapsed time so the new substate starts timing from zero.
		m_subState_MNEMONIC_Ticks = -1;
		m_timeElapsed_MNEMONIC = 0;
	}
	
	// cuando se seleccione, el index es directamente el i
	static void processInput_MNEMONIC()
	{
		cGame.NavigateOptions(1, m_answers_MNEMONIC.length);		

		if (cGame.cheatOn) cGame.cheatAnswer(7);
		
		// Answers can be confirmed only while selecting and while the words are not sliding.
		if (
			   ((cGame.game_keyPressedSingle & 0x40020) != 0
		    
			&&  m_translationX_MNEMONIC == 0) && m_selectingAnswer_MNEMONIC)
		{
			if (cGame.game_option_selected == m_correctAnswerIndex_MNEMONIC)
			{
				cGame.level_setAnswer(true);
				setSubState_MNEMONIC(7);
			}
			else
			{
				cGame.level_setAnswer(false);
				setSubState_MNEMONIC(8);
			}
		}
		
		m_timeElapsed_MNEMONIC += cGame.game_timeDiff;
		// Once the viewing time has passed, setting the offset to 1 starts the slide; it happens
		// only once per round.
		if (m_timeElapsed_MNEMONIC > m_waitTotalTime_MNEMONIC && m_translationX_MNEMONIC == 0 && !m_selectingAnswer_MNEMONIC)		
		{
			m_translationX_MNEMONIC = 1;
		}
	}
	
	static int getWordCount_MNEMONIC()
	{
		int count = 0;
		try
		{
			String s = cGame.getString(cGame.load_stringBuffer, 596);
			// Only the part before the first '.' is parsed, e.g. "120.0" gives 120. Text that
			// cannot be parsed gives 0 words.
			int indexPoint = s.indexOf(".");
			if (indexPoint != -1) s = s.substring(0, indexPoint);
			count = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			count = 0;
		}
		return count;
	}
	
	static String getWord_MNEMONIC(int index)
	{
		return cGame.getString(cGame.load_stringBuffer, 497 + index).toUpperCase();
	}
	
	static String getRandomWord_MNEMONIC()
	{
		// The level is passed 1-based and cast to byte to match the level table.
		final int wordPosMin = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamLengthMin_MNEMONIC);
		// The maximum length is clamped to the longest bucket. This loops until it hits a
		// non-empty length bucket, so at least one word must have a length in [min, max].
		final int wordPosMax = Math.min(m_words_MNEMONIC.length-1, interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamLengthMax_MNEMONIC));
		
		String word = null;
		do
		{
			int nRandom = cGame.RandInt(wordPosMin, wordPosMax);
			if (m_words_MNEMONIC[nRandom] != null)
			{
				int nWord = cGame.RandInt(0, m_words_MNEMONIC[nRandom].length-1);
				word = m_words_MNEMONIC[nRandom][nWord];
			}
		} while (word == null || word.length() == 0);
		
		return word;
	}
	
	static boolean existIn_MNEMONIC(String s, String[] vArray)
	{
		for (int i = 0; i < vArray.length; i++) if (s.equals(vArray[i])) return true;
		return false;
	}
	
	static void loadStrings_MNEMONIC()
	{
		final int stringCount = getWordCount_MNEMONIC();
		
		// hallar palabra mas larga
		int maxLength = 1;
		for (int i = 0; i < stringCount; i++)
		{
			final int Length = getWord_MNEMONIC(i).length();
			if (Length > maxLength) maxLength = Length;
		}
		// One extra slot so a word's length can index its bucket directly, e.g. a longest word of
		// 7 gives buckets 0..7.
		maxLength++;
		
		// clasificar las strings por largura
		Vector[] words = new Vector[maxLength];
		for (int i = 0; i < maxLength; i++) words[i] = new Vector();
		for (int i = 0; i < stringCount; i++)
		{
			String s = getWord_MNEMONIC(i);
			words[s.length()].addElement(s);
		}
		
		// copiar en el vector definitivo las palabras ordenadas por largura
		m_words_MNEMONIC = new String[maxLength][];
		for (int posLength = 0; posLength < maxLength; posLength++)
		{
			final int sz = words[posLength].size();
			if (sz == 0) continue;
			m_words_MNEMONIC[posLength] = new String[sz];
			words[posLength].copyInto(m_words_MNEMONIC[posLength]);
		}
	}
	
	static void resetMinigame_MNEMONIC()
	{
		if (m_words_MNEMONIC == null) loadStrings_MNEMONIC();
		
		cGame.RandInt(3, 6);
		
		final int wordsShown = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamWordsShown_MNEMONIC);
		cGame.RandInt(3, wordsShown);
		
		int totalAnswers = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamAnswers_MNEMONIC);
		m_findMissing_MNEMONIC = (interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamExist_MNEMONIC) != 0);
		m_waitTotalTime_MNEMONIC = interpolateByte((byte)(cGame.level_currentLevel+1), m_ParamLevel_MNEMONIC, m_ParamTime_MNEMONIC)*100;
		
		m_selectingAnswer_MNEMONIC = false;
		m_wordsShown_MNEMONIC = new String[wordsShown];
		m_answers_MNEMONIC = new String[totalAnswers];
		
		// generar las palabras mostradas
		for (int i = 0; i < m_wordsShown_MNEMONIC.length; i++)
		{
			String word;
			do
			{
				word = getRandomWord_MNEMONIC();
			} while (existIn_MNEMONIC(word, m_wordsShown_MNEMONIC));
			m_wordsShown_MNEMONIC[i] = word;
		}
		
		// generar las respuestas
		if (m_findMissing_MNEMONIC)
		{
			// generar respuestas tal cual
			for (int i = 0; i < m_answers_MNEMONIC.length; i++)
			{
				String word;
				do
				{
					word = getRandomWord_MNEMONIC();
				} while (existIn_MNEMONIC(word, m_wordsShown_MNEMONIC) || existIn_MNEMONIC(word, m_answers_MNEMONIC));
				m_answers_MNEMONIC[i] = word;
			}
			
			// elegir una palabra mostrada al azar
			final int wordId = cGame.RandInt(0, m_wordsShown_MNEMONIC.length-1);
			
			// elegir posicion de la respuesta correcta al azar
			m_correctAnswerIndex_MNEMONIC = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
			
			// insertar la palabra en esa posicion
			m_answers_MNEMONIC[m_correctAnswerIndex_MNEMONIC] = m_wordsShown_MNEMONIC[wordId];
		}
		else
		{
			// copiar las palabras mostradas en las respuestas
			m_answers_MNEMONIC = new String[m_wordsShown_MNEMONIC.length];
			for (int i = 0; i < m_wordsShown_MNEMONIC.length; i++)
			{
				m_answers_MNEMONIC[i] = m_wordsShown_MNEMONIC[i];
			}
			
			// desordenar el array
			for (int i = 0; i < m_answers_MNEMONIC.length*4; i++)
			{
				final int id1 = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
				final int id2 = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
				if (id1 != id2)
				{
					String s = m_answers_MNEMONIC[id1];
					m_answers_MNEMONIC[id1] = m_answers_MNEMONIC[id2];
					m_answers_MNEMONIC[id2] = s;
				}
			}
			
			// recortar las respuestas al numero de respuestas
			totalAnswers = Math.min(m_wordsShown_MNEMONIC.length, totalAnswers);
			String [] backup = m_answers_MNEMONIC;
			m_answers_MNEMONIC = new String[totalAnswers];
			for (int i = 0; i < totalAnswers; i++)
			{
				m_answers_MNEMONIC[i] = backup[i];
			}
			
			// insertar la palabra que no se mostro
			String s;
			do
			{
				s = getRandomWord_MNEMONIC();
			} while (existIn_MNEMONIC(s, m_wordsShown_MNEMONIC));
			m_correctAnswerIndex_MNEMONIC = cGame.RandInt(0, m_answers_MNEMONIC.length-1);
			m_answers_MNEMONIC[m_correctAnswerIndex_MNEMONIC] = s;
		}
		
		// generar las posiciones elegidas al azar
		m_wordsShownX_MNEMONIC = new int[wordsShown];
		m_wordsShownY_MNEMONIC = new int[wordsShown];
		
		// generar posiciones en dos columnas
		int marginTop = 100;
		final int marginBottom = 30;
		int padding = 30;
		// Rows shrink to fit 170 pixels, e.g. 8 words give min(30, 170 / 8) = 21. wordsShown must
		// be above 0.
		padding = Math.min(padding, (300 - marginTop - marginBottom) / m_wordsShown_MNEMONIC.length);
			
		// Words alternate between a left column (x 30-119) and a right column (x 121-210),
		// starting from a random side.
		int last = cGame.RandInt(0, 1);
		for (int i = 0; i < wordsShown; i++)
		{
			if (last == 0)
			{
				m_wordsShownX_MNEMONIC[i] = cGame.RandInt(30, 119);
				last = 1;
			}
			else
			{
				m_wordsShownX_MNEMONIC[i] = cGame.RandInt(121, 210);
				last = 0;
			}
			m_wordsShownY_MNEMONIC[i] = marginTop + i * padding;
		}
		
		m_translationX_MNEMONIC = 0;
		// Selection starts on the middle answer, e.g. 5 answers select index 2.
		cGame.game_option_selected = totalAnswers / 2;
	}
	
	static void generateMinigame_MNEMONIC()
	{
		// The level timer is cleared before a new round is built.
		cGame.level_timeCounterMillis = 0;
		resetMinigame_MNEMONIC();
	}
	





	//*******************************************************************************************
	//****************************************************** STATE_MINIGAME_NUMBERS
	//*******************************************************************************************
	static byte[] m_ParamLevel_NUMBERS;
	static byte[] m_ParamTotalNumbers_NUMBERS;
	static byte[] m_ParamVariations_NUMBERS;






	static void drawMinigame_MNEMONIC() {

		if (!m_selectingAnswer_MNEMONIC) {
			if (m_timeElapsed_MNEMONIC <= m_waitTotalTime_MNEMONIC) {
				// The bar shrinks from 240 to 0 as time passes. For example, 500 of 2000 ms gives
				// 240 - 60 = 180. m_waitTotalTime_MNEMONIC must not be 0 here.
				cGame.setupGradient(cGame.GradientStartColors[2], cGame.GradientEndColors[2], 0, 240 - 240
						* m_timeElapsed_MNEMONIC / m_waitTotalTime_MNEMONIC, 25, 30, 1);
				cGame.drawGradient();
			}
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			PaintQuestion(cGame.getString(cGame.load_stringBuffer, 494), 60);
			// palabras mostradas
			for (int j = 0; j < m_wordsShown_MNEMONIC.length; j++) {
				int x = m_wordsShownX_MNEMONIC[j];
				int y = m_wordsShownY_MNEMONIC[j];

				// The clamp below reads ASprite._text_w, so it has to come after this call
				// measures the current word.
				cGame.load_commonSpriteArray[3].UpdateStringSize(m_wordsShown_MNEMONIC[j]);

				// limitamos la posicion para que la palabra no se salga de los limites
				x = Math.max(ASprite._text_w / 2 + 30, x);
				x = Math.min(240 - ASprite._text_w / 2 - 30, x);

				x += m_translationX_MNEMONIC * 0;

				cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
				cGame.load_commonSpriteArray[3]
						.DrawString(cGame.g, m_wordsShown_MNEMONIC[j], x, y + 0 * 0, 3);
			}
		} else {
			String s;
			if (m_findMissing_MNEMONIC)
				s = cGame.getString(cGame.load_stringBuffer, 495);
			else
				s = cGame.getString(cGame.load_stringBuffer, 496);
			cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
			PaintQuestion(s, 60);

			// mostrar options
			int x = 50 + m_translationX_MNEMONIC * 0;
			int y = 100;
			// separar automaticamente las opciones verticalmente en caso de que
			// el espacio reservado para ellas sea muy corto
			int afterGap = Math.min(
					30,
					(300 /* screen height */- y
							- 30) / m_wordsShown_MNEMONIC.length);
			for (int j = 0; j < m_answers_MNEMONIC.length; j++) {
				if (cGame.game_currentSubState == 8
						&& j == m_correctAnswerIndex_MNEMONIC) {
					cGame.load_commonSpriteArray[3].SetCurrentPalette(1);
				} else {
					cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
				}
				cGame.load_commonSpriteArray[3]
						.DrawString(cGame.g, m_answers_MNEMONIC[j], x, y + 0 * 0, 6);
				if (cGame.game_option_selected == j) {
					// draw moving >
					int arrowX_Local = cGame.timer_timeElapsed;
					// The arrow steps 0, 1, 2 px every 100 ms. For example, 450 ms gives 150, then
					// 1, so x = 31.
					arrowX_Local %= 300; // (go through all 3 frames in 300 ms)
					arrowX_Local /= 100; // 1 frame every 100 ms
					arrowX_Local += 30 + m_translationX_MNEMONIC * 0;
					cGame.load_commonSpriteArray[10].PaintFrame(cGame.g, 2, arrowX_Local, y + 0
							* 0, 0, 0, 0);
				}
				y += afterGap;
			}
		}

		// A negative offset halves toward 0 each frame, for example -240, -120, -60 … -1, 0. Any
		// positive value switches to answer selection on the same frame. It resets the level timer
		// and restarts the slide from -240.
		if (m_translationX_MNEMONIC < 0)
			m_translationX_MNEMONIC /= 2;
		else if (m_translationX_MNEMONIC > 0) {
			m_translationX_MNEMONIC *= 2;
			if (m_translationX_MNEMONIC <= 240) {}
			m_selectingAnswer_MNEMONIC = true;
			m_translationX_MNEMONIC = -240;
			cGame.level_timeCounterMillis = 0;
		}
	}

    public static void game_handleMessage_STATE_MINIGAME_MNEMONIC(int msg) {
        if (msg == 0) {
            cGame.load_varIntArray = new int[3];
            MNEMONIC_temp = new int[1];
            cGame.level_init();

            try {
                String nombreArchivo = "/levels.dat";
                // Each table is 100 bytes, read at fixed offsets 100 bytes apart in levels.dat.
                // Any read failure stops with a RuntimeException.
                m_ParamLevel_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 8689, 100);
                m_ParamWordsShown_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 8789, 100);
                m_ParamAnswers_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 8889, 100);
                m_ParamExist_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 8989, 100);
                m_ParamTime_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 9089, 100);
                m_ParamLengthMin_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 9189, 100);
                m_ParamLengthMax_MNEMONIC = ResourceLoader.readBytes(nombreArchivo, 9289, 100);

            } catch (Exception e) {
                throw new RuntimeException("levels.dat not found");
            }

            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            // Slot 2 is preset here and set to 0 once the failed state begins.
            cGame.load_varIntArray[2] = 3999;
        }
        if (msg == 1) {
            // A substate change requested during the last update takes effect only here, at the
            // start of the next one.
            cGame.game_currentSubState = cGame.game_nextSubState;
            m_subState_MNEMONIC_Ticks++;

            if (cGame.game_currentSubState != 1) {
                // When time runs out, the substate is forced to 1 in the same tick so the switch
                // below already runs the failed case. Slot 2 restarts at 0 for the time-over
                // screen.
                if (cGame.timer_update(true)) {
                    cGame.game_nextSubState = 1;
                    cGame.game_currentSubState = 1;
                    cGame.load_varIntArray[2] = 0;
                    cGame.softkey_init(-5, -5);
                    cGame.CollectionData();
                }
                cGame.level_update();
            }

            switch (cGame.game_currentSubState) {
                case 0:
                    if (cGame.UpdateQuestion())
                        cMiniGames.setSubState_MNEMONIC(2);
                    break;
                case 1: // failed
                    int[] is = cGame.load_varIntArray;
                    int i = 2;
                    // Slot 2 adds up milliseconds spent in the failed state. The minigame is left
                    // after 1500 ms or on any key.
                    is[i] = (int) ((long) is[i] + cGame.game_timeDiff);

                    if (!((cGame.load_varIntArray[2] < 1500) && (0 == (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)))) {
                        cGame.popState();
                    }
                    break;
                case 2:
                    if (cGame.UpdateCountDown())
                        setSubState_MNEMONIC(3);
                    break;
                case 3:
                    // Slot 1 is level * 9 / 100, for example level 50 gives 4.
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_MNEMONIC();
                    setSubState_MNEMONIC(4);
                    break;
                case 4:
                    setSubState_MNEMONIC(9);
                    break;
                case 7:
                case 8:
                    if (cGame.UpdateCheckAnswer())
                        setSubState_MNEMONIC(3);
                    break;
                case 9:
                    processInput_MNEMONIC();
                    break;
            }
        }
        if (msg == 2) {
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,
                    8));
            cGame.timer_paint();
            // The board is drawn in every substate except 0, 1 and 2. In 7 and 8 the answer
            // overlay is drawn over it.
            if (!(cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0)
                    || cGame.game_currentSubState == 7
                    || cGame.game_currentSubState == 8) {
                cMiniGames.drawMinigame_MNEMONIC();
            } else if (cGame.game_currentSubState == 1)
                cGame.render_drawTimeOver();
            else if (cGame.game_currentSubState == 0)
                cGame.RenderQuestion(false);
            else
                cGame.render_drawCountdown(cGame.game_countdown_time);
            if (cGame.game_currentSubState == 7)
                cGame.render_drawAnswer(true);
            else if (cGame.game_currentSubState == 8)
                cGame.render_drawAnswer(false);

            // Substate 0 shows only the question, without the level display.
            if (cGame.game_currentSubState > 0)
                cGame.level_paint();
        }
        if (msg == 3) {
            // Drops the tables and per-round arrays when the minigame ends. A new start reloads
            // them.
            m_ParamLevel_MNEMONIC = null;
            m_ParamWordsShown_MNEMONIC = null;
            m_ParamAnswers_MNEMONIC = null;
            m_ParamExist_MNEMONIC = null;
            m_ParamTime_MNEMONIC = null;
            m_ParamLengthMin_MNEMONIC = null;
            m_ParamLengthMax_MNEMONIC = null;

            m_words_MNEMONIC = null;
            m_wordsShown_MNEMONIC = null;
            m_wordsShownX_MNEMONIC = null;
            m_wordsShownY_MNEMONIC = null;
            m_answers_MNEMONIC = null;

            ASprite.Gc();
        }
    }

	// \\\\\\\\\\\\\\\\\\\\\\\\\\\
	// SEMEJANZA (NUMBERS)
	// \\\\\\\\\\\\\\\\\\\\\\\\\\\

	static int m_subState_NUMBERS = 0; // sub estado en que se encuentra el MiniJuego actual
	static int m_subState_NUMBERS_Ticks = 0; // veces q se paso x el update desde q cambio de estado
	static int m_numbers_NUMBERS[][]; // los numeros mostrados, en 3 grupos
	static int m_correctGroup_NUMBERS; // numero de grupo que es el correcto (0 - 2)
	static int m_showingNumbers_NUMBERS[]; // numeros a mostrar durante la animacion de resplandecer
	static int m_showingNumberIndex_NUMBERS; // indice del numero que se esta mostrando
	static int m_showingNumberTicksLeft_NUMBERS; // tiempo restante del mostrado actual
	static int m_selectionTicksElapsed_NUMBERS; // numero de ticks que ha durado la seleccion actual
	static int m_fadeDistance_NUMBERS; // efecto velocidad - minimo 0 = sin efecto

	static byte m_ParamLevel_KEYCODE[];
	static byte m_ParamDigits_KEYCODE[];
	static int m_ParamShowTime_KEYCODE[];
	static byte m_ParamProbabilitySpecialCharacters_KEYCODE[];

	static void setSubState_NUMBERS(int state) {
		cGame.game_nextSubState = state;
		// -1 so that the increment at the start of the next update makes the tick count 0 in the
		// new state.
		m_subState_NUMBERS_Ticks = -1;
	}

	static void processInput_NUMBERS() {
		int lastOption = cGame.game_option_selected;
		cGame.NavigateOptions(1, m_numbers_NUMBERS.length);
		m_selectionTicksElapsed_NUMBERS += 1; // 1 tick
		// Changing the selection restarts the tick count that drives the cursor blink.
		if (cGame.game_option_selected != lastOption) {
			m_selectionTicksElapsed_NUMBERS = 0;
		}

		// cheat automatico
		if (cGame.cheatOn) {
			cGame.cheatAnswer(7);
		}

		// Confirming moves to 7 for the correct group and to 8 otherwise.
		if ((cGame.game_keyPressedSingle & 0x40020) != 0) {
			if (cGame.game_option_selected == m_correctGroup_NUMBERS) {
				cGame.level_setAnswer(true);
				setSubState_NUMBERS(7);
			} else {
				cGame.level_setAnswer(false);
				setSubState_NUMBERS(8);
			}
		}

		// mostrar siguiente numero

		if (m_showingNumberTicksLeft_NUMBERS <= 0) {
			int nums[] = m_numbers_NUMBERS[m_correctGroup_NUMBERS];
			m_showingNumberIndex_NUMBERS++;
			if (m_showingNumberIndex_NUMBERS >= nums.length)
				m_showingNumberIndex_NUMBERS = 0;
			// numero de ticks por cada numero mostrado
			m_showingNumberTicksLeft_NUMBERS = 11;
		}
		// After a reload the counter reads 10. The draw shows a digit only while it is above 1, so
		// each digit is visible for 9 ticks and blank for 2. This lets a repeated digit read as
		// two separate flashes.
		m_showingNumberTicksLeft_NUMBERS -= 1;// 1 tick

		// Halves each tick, 240, 120 … 1, 0, so the effect fades out in about 8 ticks.
		if (m_fadeDistance_NUMBERS > 0)
			m_fadeDistance_NUMBERS /= 2;
	}

	static void resetMinigame_NUMBERS() {

	}

	static void countNumbers_NUMBERS(int arr[], int tally[]) {
		for (int i = 0; i < tally.length; i++) {
			tally[i] = 0;
		}
		for (int i = 0; i < arr.length; i++) {
			// Every value in arr must be a digit from 0 to 9, since tally has 10 slots. The loop
			// above clears tally first, so it can be reused between passes.
			tally[arr[i]] += 1;
		}
	}

	static boolean equalsNumbers_NUMBERS(int tallyA[], int tallyB[]) {
		// Compares only tallyA.length entries, so both tallies must be the same length.
		for (int i = 0; i < tallyA.length; i++) {
			if (tallyA[i] != tallyB[i])
				return false;
		}
		return true;
	}

	static void generateMinigame_NUMBERS() {
		cGame.level_timeCounterMillis = 0;
		m_selectionTicksElapsed_NUMBERS = 0;

		// var init
		m_showingNumberIndex_NUMBERS = 0;
		m_showingNumberTicksLeft_NUMBERS = 0;
		// number bonus init
		resetMinigame_NUMBERS();

		// generate puzzle
		int groups = 3;
		byte totalNumbers = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_NUMBERS,
				m_ParamTotalNumbers_NUMBERS);
		byte variations = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_NUMBERS,
				m_ParamVariations_NUMBERS);
		// The correct group is 0, 1 or 2 at random.
		m_correctGroup_NUMBERS = cGame.RandInt(0, groups - 1);
		m_numbers_NUMBERS = new int[groups][totalNumbers];
		for (int i = 0; i < groups; i++) {
			m_numbers_NUMBERS[i] = new int[totalNumbers];
		}

		m_showingNumbers_NUMBERS = new int[totalNumbers];

		// generar el grupo correcto
		for (int i = 0; i < totalNumbers; i++) {
			m_numbers_NUMBERS[m_correctGroup_NUMBERS][i] = cGame.RandInt(0, 9);
		}

		// generador de aleatorios balanceado: los otros grupos son derivaciones de
		// variaciones del grupo correcto, y se asegura que todos sean distintos cuantitativamente
		int diferentNumbers[][] = new int[groups][10];
		// Every pass rebuilds both wrong groups from the correct one and ends only once all three
		// digit tallies differ. Groups that are reorderings of each other count as equal. With
		// variations of 0, a wrong group would stay a copy of the correct one and this loop would
		// never end.
		while (true) {
			boolean foundDuplicate = false;
			for (int i = 0; i < groups; i++) {
				if (i != m_correctGroup_NUMBERS) {
					// copia
					for (int j = 0; j < totalNumbers; j++) {
						m_numbers_NUMBERS[i][j] = m_numbers_NUMBERS[m_correctGroup_NUMBERS][j];
					}
					// variaciones
					for (int j = 0; j < variations; j++) {
						int k = cGame.RandInt(0, totalNumbers - 1);
						// Redraws until position k differs from the correct group. If k was
						// already changed by an earlier variation, it is left as is, so at most
						// `variations` positions end up different.
						while (m_numbers_NUMBERS[i][k] == m_numbers_NUMBERS[m_correctGroup_NUMBERS][k]) {
							m_numbers_NUMBERS[i][k] = cGame.RandInt(0, 9);
						}
					}
				}

				// The correct group is tallied here too, so later groups are also checked against
				// it.
				countNumbers_NUMBERS(m_numbers_NUMBERS[i], diferentNumbers[i]);

				// comprobacion de aleatorios balanceado
				for (int j = 0; j < i; j++) {
					if (equalsNumbers_NUMBERS(diferentNumbers[i], diferentNumbers[j])) {
						foundDuplicate = true;
						break;
					}
				}
				if (foundDuplicate)
					break;
			}
			if (!foundDuplicate) {
				break;
			}
		}

		// trocamos datos para la animacion de mostrado de numeros
		m_fadeDistance_NUMBERS = 240;
		for (int i = 0; i < totalNumbers; i++) {
			m_showingNumbers_NUMBERS[i] = m_numbers_NUMBERS[m_correctGroup_NUMBERS][i];
		}
		// barajear array de numeros
		for (int i = 0; i < totalNumbers; i++) {
			int a = cGame.RandInt(0, totalNumbers - 1);
			int b = cGame.RandInt(0, totalNumbers - 1);
			int t = m_showingNumbers_NUMBERS[a];
			m_showingNumbers_NUMBERS[a] = m_showingNumbers_NUMBERS[b];
			m_showingNumbers_NUMBERS[b] = t;
		}

		// preseleccionar la opcion del centro
		cGame.game_option_selected = groups / 2;
	}

	static void drawMinigame_NUMBERS() {

		int center = 120;

		// cursor parpadeante
		int cursor_blinkiness = m_selectionTicksElapsed_NUMBERS % 6;
		cursor_blinkiness /= 2;
		for (int i = 0; i < m_numbers_NUMBERS.length; i++) {
			int space = 62;
			int x = center;
			// Rows sit at y = 145, 207 and 269.
			int y = 145 + i * space;

			// pintar fondos
			int spriteFrame = 2;
			int paletteColor = 4;
			if (cGame.game_option_selected == i && cGame.game_currentSubState != 8) {
				// The selected background alternates frames every 10 global ticks. In substate 8
				// the correct group is shown instead with frame 3 and palette 1.
				spriteFrame = (cGame.globalTick % 20) < 10 ? 1 : 0;
			}
			if (cGame.game_currentSubState == 8 && i == m_correctGroup_NUMBERS) {
				paletteColor = 1;
				spriteFrame = 3;
			}
			cGame.load_spriteArray[0].PaintFrame(cGame.g, spriteFrame, x, y, 0, 0, 0);

			// pintar numeros
			cGame.load_commonSpriteArray[5].SetCurrentPalette(paletteColor);
			// Digits are spread over 200 px around the centre. For example, 5 digits give a step
			// of 40, so xb = 120 - 80 = 40 and the digits sit at 40 … 200.
			int numbers_spaceHorizontal = 200 / m_numbers_NUMBERS[i].length;
			int xb = x - ((m_numbers_NUMBERS[i].length - 1) * numbers_spaceHorizontal) / 2;
			y += 0 * cursor_blinkiness - 0 / 2;
			for (int j = 0; j < m_numbers_NUMBERS[i].length; j++) {
				// efecto velocidad
				int k = m_numbers_NUMBERS[i][j];
				String str = k + "";
				int deltaX = m_fadeDistance_NUMBERS * 0;
				if (j < m_numbers_NUMBERS[i].length / 2) {
					deltaX *= -1;
				}
				cGame.load_commonSpriteArray[5].DrawString(cGame.g, str, xb + j * numbers_spaceHorizontal + deltaX, y + 0
						* cursor_blinkiness, 3);
			}
		}

		// animar mostrado
		center = 120;
		int showingX = center;
		int showingY = 52;
		// The blank ticks at 1 and 0 separate consecutive digits, including equal ones.
		if (m_showingNumberTicksLeft_NUMBERS > 1) {
			cGame.load_commonSpriteArray[4].SetCurrentPalette(1);
			int k = m_showingNumbers_NUMBERS[m_showingNumberIndex_NUMBERS];
			String str = k + "";
			cGame.load_commonSpriteArray[4].DrawString(cGame.g, str, showingX, showingY, 3);
		}
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 609), 97, 40);
	}

    public static void game_handleMessage_STATE_MINIGAME_NUMBERS(int msg) {
        // init
        if (msg == 0) {
            cGame.load_varIntArray = new int[3];
            cGame.level_init();

            try {
                // Same layout as the other tables: 100 bytes each at fixed offsets.
                m_ParamLevel_NUMBERS = ResourceLoader.readBytes("/levels.dat", 9389, 100);
                m_ParamTotalNumbers_NUMBERS = ResourceLoader.readBytes("/levels.dat", 9489, 100);
                m_ParamVariations_NUMBERS = ResourceLoader.readBytes("/levels.dat", 9589, 100);

            } catch (Exception e) {
                throw new RuntimeException("levels.dat not found");
            }

            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            cGame.load_varIntArray[2] = 3999;
        }

        // update
        if (msg == 1) {
            cGame.game_currentSubState = cGame.game_nextSubState;
            // Counts updates since the last substate change, starting at 0.
            m_subState_NUMBERS_Ticks++;

            // Manejo del timer
            if (cGame.game_currentSubState != 1) {
                if (cGame.timer_update(true)) {
                    cGame.game_nextSubState = 1;
                    cGame.game_currentSubState = 1;
                    cGame.load_varIntArray[2] = 0;
                    cGame.softkey_init(-5, -5);
                    cGame.CollectionData();
                }
                cGame.level_update();
            }

            switch (cGame.game_currentSubState) {
                case 0:
                    if (cGame.UpdateQuestion())
                        cMiniGames.setSubState_NUMBERS(2);
                    break;
                case 1: // failed
                    int[] is = cGame.load_varIntArray;
                    int i = 2;
                    is[i] = (int) ((long) is[i] + cGame.game_timeDiff);

                    if (!((cGame.load_varIntArray[2] < 1500) && (0 == (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)))) {
                        cGame.popState();
                    }
                    break;
                case 2:
                    if (cGame.UpdateCountDown())
                        setSubState_NUMBERS(3);
                    break;
                case 3:
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_NUMBERS();
                    setSubState_NUMBERS(4);
                    break;
                case 4:
                    setSubState_NUMBERS(9);
                    break;
                case 7:
                case 8:
                    if (cGame.UpdateCheckAnswer())
                        setSubState_NUMBERS(3);
                    break;
                case 9:
                    processInput_NUMBERS();
                    break;
            }
        }

        // render

        if (msg == 2) {
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,
                    12));
            cGame.timer_paint();
            if (!(cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0)
                    || cGame.game_currentSubState == 7
                    || cGame.game_currentSubState == 8) {
                cMiniGames.drawMinigame_NUMBERS();
            } else if (cGame.game_currentSubState == 1)
                cGame.render_drawTimeOver();
            else if (cGame.game_currentSubState == 0)
                cGame.RenderQuestion(false);
            else
                cGame.render_drawCountdown(cGame.game_countdown_time);
            if (cGame.game_currentSubState == 7)
                cGame.render_drawAnswer(true);
            else if (cGame.game_currentSubState == 8)
                cGame.render_drawAnswer(false);

            if (cGame.game_currentSubState > 0)
                cGame.level_paint();
        }

        // end
        if (msg == 3) {

            m_ParamLevel_NUMBERS = null;
            m_ParamTotalNumbers_NUMBERS = null;
            m_ParamVariations_NUMBERS = null;

            m_numbers_NUMBERS = null;
            m_showingNumbers_NUMBERS = null;

            ASprite.Gc();
        }
    }

	// \\\\\\\\\\\\\\\\\\\\\\\\\\\
	// TECLA ESTRELLA (KEYCODE)
	// \\\\\\\\\\\\\\\\\\\\\\\\\\\

	/** sub estado en que se encuentra el MiniJuego actual */
	static int m_subState_KEYCODE = 0;
	/** veces q se paso x el update desde q cambio de estado */
	static int m_subState_KEYCODE_Ticks = 0;

	static int m_keyPressedTimer;

	static String m_lastkeyPressed;

	// los datos principales de este minijuego
	static int m_Digits; // el numero de digitos que contiene NumberCode
	static String m_Number; // el numero real que contiene NumberCode
	static String m_AnswerDigit[]; // las respuesta que se esta escribiendo
	static int m_NumberShowTime; // el tiempo que se muestra el numero en pantalla
	static int m_AnswerInputPos; // espacio para ingresar siguiente caracter de respuesta

	static byte m_ParamWidePolygonGrowVelocity_ENCASE[];
	static byte m_ParamNarrowPolygonGrowVelocity_ENCASE[];
	static byte m_ParamWidePolygonMinThickness_ENCASE[];
	static byte m_ParamWidePolygonMaxThickness_ENCASE[];
	static byte m_ParamWidePolygonStartThickness_ENCASE[];

    //! KEYCODE
    /**
     * <summary> Probabilidad de aparicion de caracteres especiales, con el parametro 
     * de nivel se pueden sacar varios niveles de dificultad
     * </summary>
     */
    /**
     * <summary> Digitos generados en la pregunta
     * </summary>
     */
    /**
     * <summary> Numero generado en la pregunta
     * </summary>
     */
    /**
     * <summary> Respuesta ingresada por el jugador
     * </summary>
     */
    /**
     * <summary> Tiempo que se mostrara el numero en pantalla
     * </summary>
     */
    /**
     * <summary> Posicion del digito a ser ingresado
     * </summary>
     */
    /**
     * <summary> Para obtener 1 en punto fijo, es un valor bastante usado
     * </summary>
     */

    static void setSubState_KEYCODE(int game_nextSubState) {
        cGame.game_nextSubState = game_nextSubState;
        // Ticks are set to -1 because the update handler increments them before use. The first
        // tick of the new substate then reads 0. The substate itself changes only at the start of
        // the next update.
        m_subState_KEYCODE_Ticks = -1;
    }

    static String getInputString() {
        String str = "";
        // Reads only the first m_Digits slots. m_AnswerDigit holds 8, so m_Digits must not exceed
        // 8. The same limit keeps the write at line 80 in bounds.
        for (int i = 0; i < m_Digits; i++) {
            if (m_AnswerDigit[i] != "-") {
                str = str + m_AnswerDigit[i];
            }
        }

        return str;

    }

    static void processInput_KEYCODE() {
        // Any pressed or held key triggers processing, but only single presses map to a digit in
        // getKeyPressedLabel.
        int keyHit = cGame.game_keyPressedSingle | cGame.game_keyPressedHeld;
        String digit = "";

        if (keyHit == 0) {
            return;
        }

        digit = getKeyPressedLabel();


        // Input stops being stored once m_Digits entries are filled.
        if (!digit.equals("") && m_AnswerInputPos < m_Digits) {
            m_AnswerDigit[m_AnswerInputPos++] = digit;
        }


        if (cGame.cheatOn) {
            cGame.cheatAnswer(6);
        }

        String num = getInputString();

        // Every key press is checked against the prefix, so a wrong digit ends the question at
        // once. Only a full-length answer can be marked correct.
        if (m_AnswerInputPos > 0 && m_AnswerInputPos < m_Number.length()) {
            if (!m_Number.substring(0, m_AnswerInputPos).equals(num)) {
                cGame.level_setAnswer(false);
                setSubState_KEYCODE(7);
            }
        } else if (m_AnswerInputPos == m_Number.length()) {
            if (m_Number.equals(num)) {
                cGame.level_setAnswer(true);
                setSubState_KEYCODE(6);
            } else {
                cGame.level_setAnswer(false);
                setSubState_KEYCODE(7);
            }
        }
    }

    static void resetMinigame_KEYCODE() {
        for (int i = 0; i < 8; i++) {
            m_AnswerDigit[i] = "-";
        }

    }

    static int pow(int x, int y) {
        // Any y below 1 returns 1. Recursion depth equals y.
        if (y < 1) {
            return 1;
        } else {
            return x * pow(x, y - 1);
        }
    }

    static void generateMinigame_KEYCODE() {
        resetMinigame_KEYCODE();

        m_Digits = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamDigits_KEYCODE);
        // Picks a number with exactly m_Digits digits. The modulus works out to 9 *
        // 10^(m_Digits-1), and 10^(m_Digits-1) is then added. For example, 4 digits gives 0..8999
        // + 1000, so 1000..9999. m_Digits must stay at most 9, or pow(10, m_Digits) leaves int
        // range.
        m_Number = "" + (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (pow(10, m_Digits) - 1 - pow(10, m_Digits - 1) + 1)) + pow(10, m_Digits - 1));


        byte probability = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamProbabilitySpecialCharacters_KEYCODE);
        // generar caracteres especiales randomicamente posicion randomica dependiendo de la probabilidad
        if (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (100 - 0 + 1)) + 0 <= probability) {
            // The position is 0..length-1, so the leading digit can also be replaced. The length
            // stays the same, which keeps m_Number.length() equal to m_Digits for the answer
            // checks.
            int position = ((cGame.game_random.nextInt() & 0x7FFFFFFF) % (m_Number.length() - 1 - 0 + 1)) + 0;
            // This is the same 0..100 draw: "*" with chance 51/101, otherwise "#".
            String character = (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (100 - 0 + 1)) + 0 <= 50) ? "*" : "#";
            m_Number = m_Number.substring(0, position) + character + m_Number.substring(position + 1, m_Number.length());
        }

        m_NumberShowTime = interpolateInt((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamShowTime_KEYCODE);

        m_AnswerInputPos = 0;
        m_keyPressedTimer = 0;
    }

    static void drawRectangle(int x, int y, int width, int height, int border, int borderColor, int rectColor) {
        cGame.g.setColor(borderColor);
        cGame.g.fillRect(x, y, width, height);
        cGame.g.setColor(rectColor);
        // The border is drawn as the full rectangle, with the inner one inset by border on every
        // side. For example, 230x37 with border 2 gives an inner 226x33 at (x+2, y+2).
        cGame.g.fillRect(x + border, y + border, width - (border << 1), height - (border << 1));
    }

    static String getKeyPressedLabel() {
        String digit = "";
        // The if-chain sets the priority when several bits are set together: lower digits win, and
        // 0x800 ("*") is tested before 0x400 ("#").
        if ((cGame.game_keyPressedSingle & 1) != 0) {
            digit = "0";
        } else if ((cGame.game_keyPressedSingle & 2) != 0) {
            digit = "1";
        } else if ((cGame.game_keyPressedSingle & 4) != 0) {
            digit = "2";
        } else if ((cGame.game_keyPressedSingle & 8) != 0) {
            digit = "3";
        } else if ((cGame.game_keyPressedSingle & 0x10) != 0) {
            digit = "4";
        } else if ((cGame.game_keyPressedSingle & 0x20) != 0) {
            digit = "5";
        } else if ((cGame.game_keyPressedSingle & 0x40) != 0) {
            digit = "6";
        } else if ((cGame.game_keyPressedSingle & 0x80) != 0) {
            digit = "7";
        } else if ((cGame.game_keyPressedSingle & 0x100) != 0) {
            digit = "8";
        } else if ((cGame.game_keyPressedSingle & 0x200) != 0) {
            digit = "9";
        } else if ((cGame.game_keyPressedSingle & 0x800) != 0) {
            digit = "*";
        } else if ((cGame.game_keyPressedSingle & 0x400) != 0) {
            digit = "#";
        }
        // A recognised key restarts a 6-update countdown and records the key. With no key, the
        // countdown runs down to 0.
        if (digit.equals("") && m_keyPressedTimer > 0) {
            m_keyPressedTimer--;
        } else if (!digit.equals("")) {
            m_keyPressedTimer = 6;
            m_lastkeyPressed = digit;
        }
        return digit;

    }

    static void drawInput() {

        String input = getInputString();

        cGame.load_commonSpriteArray[5].SetCurrentPalette(4);
        cGame.load_commonSpriteArray[5].DrawString(cGame.g, input, 209, 139, 24);


        // The cursor blinks: it is drawn on 2 of every 4 ticks.
        if ((m_subState_KEYCODE_Ticks & 3) < 2) {
            cGame.g.setColor(0xffffff);
            cGame.g.drawLine(207, 159, 221, 159);
        }
    }

    /**
     * <summary> Dibuja el KEYCODE.
     * </summary>
     */
    static void drawMinigame_KEYCODE() {
        String question = "";
        drawRectangle(5, 132, 230, 37, 2, 0xA49B9B, 0x282828);

        // The number is visible only while substate 5 lasts. After that the player must recall it.
        if (cGame.game_currentSubState == 5) {
            cGame.load_commonSpriteArray[5].SetCurrentPalette(4);
            cGame.load_commonSpriteArray[5].DrawString(cGame.g, m_Number, 122, 139, 1);
        }

        switch (cGame.game_currentSubState) {
            case 4:
                question = cGame.getString(cGame.load_stringBuffer, 628);

                // The intro lasts until tick 19. At tick 18 the gradient x is 240 - 240*18*55/1000
                // = 3, so it has slid almost fully in.
                if (m_subState_KEYCODE_Ticks > (17 + 1)) {
                    setSubState_KEYCODE(5);
                    break;
                }

                // The gradient's start x shrinks by 13.2 pixels per tick, moving it in from the
                // right edge.
                cGame.setupGradient(cGame.GradientStartColors[4], cGame.GradientEndColors[4], 0, 240 - (240 * (m_subState_KEYCODE_Ticks) * 55 / 1000), 25, 30, 1);
                cGame.drawGradient();
                break;

            case 5:
                question = cGame.getString(cGame.load_stringBuffer, 628);

                // m_NumberShowTime is divided by 55 to compare against ticks, the same factor the
                // intro gradient uses. For example, 2000 gives 36, so the number stays until tick
                // 37.
                if (m_subState_KEYCODE_Ticks > (m_NumberShowTime / 55)) {
                    setSubState_KEYCODE(8);
                    cGame.level_timeCounterMillis = 0;
                }

                break;
            case 6:
            case 7:
            case 8:
                cGame.load_commonSpriteArray[5].SetCurrentPalette(1);
                drawInput();
                question = cGame.getString(cGame.load_stringBuffer, 629);
                break;
        }

        PaintQuestion(question, 270, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) - 10);
    }

    /**
     * <summary> Procesar los mensajes recibidos por el Juego KEYCODE.
     * </summary>
     * @param msg	IN: Mensaje.
     */
    public static void game_handleMessage_STATE_MINIGAME_KEYCODE(int msg) {
        // msg 0 initialises, 1 updates, 2 draws and 3 releases this minigame's data.
        if (msg == 0) {

            //! variables usadas junto con el cMiniGames.java
            cGame.load_varIntArray = new int[3];
            KEYCODE_temp = new int[1];

            //! level init
            cGame.level_init();

            try {
                m_AnswerDigit = new String[8];
                // The tables in levels.dat hold 12 entries each. The byte tables start at 8255,
                // 8267 and 8327. The int table at 8279 takes 48 bytes (12 x 4), so the next table
                // begins at 8327.
                m_ParamLevel_KEYCODE = ResourceLoader.readBytes("/levels.dat", 8255, 12);
                m_ParamDigits_KEYCODE = ResourceLoader.readBytes("/levels.dat", 8267, 12);
                m_ParamShowTime_KEYCODE = ResourceLoader.readInts("/levels.dat", 8279, 12);
                m_ParamProbabilitySpecialCharacters_KEYCODE = ResourceLoader.readBytes("/levels.dat", 8327, 12);
            } catch (Exception e) {
            }

            //! KEYCODE
            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            cGame.load_varIntArray[2] = 3999;

        }
        if (msg == 1) {
            // A pending substate takes effect here, one update after setSubState_KEYCODE is
            // called.
            cGame.game_currentSubState = cGame.game_nextSubState;
            m_subState_KEYCODE_Ticks++;


            // The timer runs in every substate except the time-over screen. When it expires, it
            // forces substate 1 at once. It also resets the wait counter used there.
            if (cGame.game_currentSubState != 1) {
                if (cGame.timer_update(true)) {
                    cGame.game_nextSubState = 1;
                    cGame.game_currentSubState = 1;
                    cGame.load_varIntArray[2] = 0;
                    cGame.softkey_init(-5, -5);
                    cGame.CollectionData();
                }
                cGame.level_update();
            }

            switch (cGame.game_currentSubState) {
                case 0:
                    if (cGame.UpdateQuestion()) {

                        setSubState_KEYCODE(2);
                    }

                    break;
                case 1:

                    cGame.load_varIntArray[2] += cGame.game_timeDiff;

                    // The time-over screen stays until 1500 has accumulated in load_varIntArray[2]
                    // or any key is pressed. Then it pops the state.
                    if (cGame.load_varIntArray[2] < 1500 && (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {//press anykey we continue
                        break;
                    }

                    cGame.popState();
                    break;
                case 2:

                    if (cGame.UpdateCountDown()) {
                        setSubState_KEYCODE(3);
                    }
                    break;

                case 3:

                    // Integer division: for example, level 50 gives 50*9/100 = 4.
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_KEYCODE();
                    setSubState_KEYCODE(4);
                    break;
                case 4:

                    break;
                case 5://Show Number
                    break;
                case 6://correct
                case 7://wrong Answer
                    if (cGame.UpdateCheckAnswer()) {
                        setSubState_KEYCODE(3);
                    }

                    break;
                case 8://Wait for Player to answer
                    processInput_KEYCODE();
                    break;


            }
        }

        if (msg == 2) {
            // clear screen
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 13));

            // draw timer
            cGame.timer_paint();

            if (cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0) {
                if (cGame.game_currentSubState == 6 || cGame.game_currentSubState == 7) {

                } else if (cGame.game_currentSubState == 1) {

                    cGame.render_drawTimeOver();

                } else if (cGame.game_currentSubState == 0) {
                    cGame.RenderQuestion(false);

                } else {
                    cGame.render_drawCountdown(cGame.game_countdown_time);
                }
            } else { // Draw minigame

                drawMinigame_KEYCODE();
            }

            if (cGame.game_currentSubState == 6) {//correct
                cGame.render_drawAnswer(true);

            } else if (cGame.game_currentSubState == 7) {//wrong Answer
                cGame.render_drawAnswer(false);
            }

            // draw level and set answer animations
            if (cGame.game_currentSubState > 0) {
                cGame.level_paint();
            }

        } else if (msg == 3) {

            // clear minigame resources
            m_AnswerDigit = null;
            m_ParamLevel_KEYCODE = null;
            m_ParamDigits_KEYCODE = null;
            m_ParamShowTime_KEYCODE = null;
            m_ParamProbabilitySpecialCharacters_KEYCODE = null;
            m_Number = null;
            m_lastkeyPressed = null;

            // clear sprite resources
            ASprite.Gc();
        }
    }

    //! ENCASE

    // minigame data
    static int m_widePolygonX = (240 / 2), m_widePolygonY = 140;
    static int m_widePolygonVelocityX, m_widePolygonVelocityY;
    static int m_widePolygonRadio = ((240 / 2) / 2);
    static int m_widePolygonThickness, m_widePolygonThicknessVelocity, m_widePolygonMaxThickness, m_widePolygonMinThickness;
    static int m_widePolygonSides, m_widePolygonAngle, m_widePolygonRotationVelocity;
    static int[][] m_widePolygonPoints;

    /**
     * The narrow polygon starts on the wide polygon's centre (120, 140).
     */
    static int m_narrowPolygonX = m_widePolygonX, m_narrowPolygonY = m_widePolygonY;
    static int m_narrowPolygonVelocityX, m_narrowPolygonVelocityY
            , m_narrowPolygonRadio, m_narrowPolygonThickness = 2, m_narrowPolygonSides, m_narrowPolygonGrowVelocity
            , m_narrowPolygonAngle, m_narrowPolygonScale, m_narrowPolygonBaseRadio, m_narrowPolygonMaxRadio, m_narrowPolygonMinRadio;

    static int[][] m_narrowPolygonPoints;
    static int[][] m_transformMatrix_ENCASE = new int[2][2];

    static boolean m_isNarrowPolygonGrowing, m_isWidePolygonThicknessGrowing, m_clockWise;
    static int m_initialAngle;
    static int m_widePolygonBlink, m_narrowPolygonBlink;

    static byte[] m_ParamWidePolygonThicknessChangeVelocity_ENCASE;
    static byte[] m_ParamRotationVelocity_ENCASE;
    static byte[] m_ParamDisplacementVelocity_ENCASE;
    static byte[] m_ParamWidePolygonBlink_ENCASE;
    static byte[] m_ParamNarrowPolygonBlink_ENCASE;
    static byte[] m_ParamAvailablePolygons_ENCASE;
    static int m_subState_ENCASE = 0;
    static int m_subState_ENCASE_Ticks = 0;
    static int m_questionsCount_ENCASE = 1;
    static boolean updatePolygons = true;


    static void drawWidePolygon_ENCASE(int x, int y, int thickness) {
        int i;

        for (i = 0; i < m_widePolygonPoints.length - 1; i++) {
            DrawThickLine_ENCASE(x + FP_ToInt(m_widePolygonPoints[i][0]), y + FP_ToInt(m_widePolygonPoints[i][1]), x + FP_ToInt(m_widePolygonPoints[i + 1][0]), y + FP_ToInt(m_widePolygonPoints[i + 1][1]), thickness);
        }
        // After the loop, i is length-1. This closes the outline from the last vertex back to the
        // first, and needs at least one point.
        DrawThickLine_ENCASE(x + FP_ToInt(m_widePolygonPoints[i][0]), y + FP_ToInt(m_widePolygonPoints[i][1]), x + FP_ToInt(m_widePolygonPoints[0][0]), y + FP_ToInt(m_widePolygonPoints[0][1]), thickness);

    }

    static void drawNarrowPolygon_ENCASE(int x, int y, int thickness) {
        int i;

        for (i = 0; i < m_narrowPolygonPoints.length - 1; i++) {
            DrawThickLine_ENCASE(x + FP_ToInt(m_narrowPolygonPoints[i][0]), y + FP_ToInt(m_narrowPolygonPoints[i][1]), x + FP_ToInt(m_narrowPolygonPoints[i + 1][0]), y + FP_ToInt(m_narrowPolygonPoints[i + 1][1]), thickness);
        }

        DrawThickLine_ENCASE(x + FP_ToInt(m_narrowPolygonPoints[i][0]), y + FP_ToInt(m_narrowPolygonPoints[i][1]), x + FP_ToInt(m_narrowPolygonPoints[0][0]), y + FP_ToInt(m_narrowPolygonPoints[0][1]), thickness);
    }

    static void transformWidePolygon_ENCASE(int theta, int metric) {
        int i;
        // The matrix is set once and then applied in place to every point, so each call rotates
        // from the current pose, not the built one.
        setTransform_ENCASE(theta, metric);

        for (i = 0; i < m_widePolygonPoints.length; i++) {
            transform_ENCASE(m_widePolygonPoints[i]);
        }
    }

    static void transformNarrowPolygon_ENCASE(int theta, int metric) {
        int i;
        setTransform_ENCASE(theta, metric);

        for (i = 0; i < m_narrowPolygonPoints.length; i++) {
            transform_ENCASE(m_narrowPolygonPoints[i]);
        }
    }

    static void buildWidePolygon_ENCASE(int sides, int radio, int initElevation) {
        int i;
        int tempX, tempY;
        int degree = 0x0006487E / sides;

        m_widePolygonPoints = new int[sides][2];

        m_widePolygonPoints[0][0] = FP_IntToFP(0);
        m_widePolygonPoints[0][1] = FP_IntToFP(0 - radio);


        // Each vertex is the previous one rotated by the angle step. transform_ENCASE changes the
        // point in place, so the previous vertex is saved first and restored after its rotated
        // copy moves to slot i.
        for (i = 1; i < m_widePolygonPoints.length; i++) {
            setTransform_ENCASE(degree, FP_ONE);

            // Each vertex is rounded before it seeds the next rotation, so error does not build up
            // around the polygon.
            m_widePolygonPoints[i - 1][0] = FP_Round(m_widePolygonPoints[i - 1][0]);
            m_widePolygonPoints[i - 1][1] = FP_Round(m_widePolygonPoints[i - 1][1]);

            tempX = m_widePolygonPoints[i - 1][0];
            tempY = m_widePolygonPoints[i - 1][1];

            transform_ENCASE(m_widePolygonPoints[i - 1]);

            m_widePolygonPoints[i][0] = m_widePolygonPoints[i - 1][0];
            m_widePolygonPoints[i][1] = m_widePolygonPoints[i - 1][1];

            m_widePolygonPoints[i - 1][0] = tempX;
            m_widePolygonPoints[i - 1][1] = tempY;
        }

        // The loop rounds only index i-1, so the last vertex is rounded here.
        m_widePolygonPoints[(m_widePolygonPoints.length - 1)][0] = FP_Round(m_widePolygonPoints[(m_widePolygonPoints.length - 1)][0]);
        m_widePolygonPoints[(m_widePolygonPoints.length - 1)][1] = FP_Round(m_widePolygonPoints[(m_widePolygonPoints.length - 1)][1]);

        // Indexes 3 and 4 are nudged by one unit each. This is only reached when there are exactly
        // 5 points.
        if (sides == 5)//Correct pentagon
        {
            m_widePolygonPoints[3][0] -= FP_ONE;
            m_widePolygonPoints[3][1] += FP_ONE;

            m_widePolygonPoints[4][0] += FP_ONE;
            m_widePolygonPoints[4][1] -= FP_ONE;
        }

        // An initial rotation in degrees is applied after the shape is built and rounded. With 0
        // it is skipped.
        if (initElevation != 0) {
            setTransform_ENCASE(FP_DegToRad(FP_IntToFP(initElevation)), FP_ONE);

            for (i = 0; i < m_widePolygonPoints.length; i++) {
                transform_ENCASE(m_widePolygonPoints[i]);
            }
        }
    }

    static void buildNarrowPolygon_ENCASE(int sides, int radio, int initElevation) {
        int i;
        int tempX, tempY;
        int degree = 0x0006487E / sides;

        m_narrowPolygonPoints = new int[sides][2];

        m_narrowPolygonPoints[0][0] = FP_IntToFP(0);
        m_narrowPolygonPoints[0][1] = FP_IntToFP(0 - radio);


        for (i = 1; i < m_narrowPolygonPoints.length; i++) {
            setTransform_ENCASE(degree, FP_ONE);

            m_narrowPolygonPoints[i - 1][0] = FP_Round(m_narrowPolygonPoints[i - 1][0]);
            m_narrowPolygonPoints[i - 1][1] = FP_Round(m_narrowPolygonPoints[i - 1][1]);

            tempX = m_narrowPolygonPoints[i - 1][0];
            tempY = m_narrowPolygonPoints[i - 1][1];

            transform_ENCASE(m_narrowPolygonPoints[i - 1]);

            m_narrowPolygonPoints[i][0] = m_narrowPolygonPoints[i - 1][0];
            m_narrowPolygonPoints[i][1] = m_narrowPolygonPoints[i - 1][1];

            m_narrowPolygonPoints[i - 1][0] = tempX;
            m_narrowPolygonPoints[i - 1][1] = tempY;
        }

        m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][0] = FP_Round(m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][0]);
        m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][1] = FP_Round(m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][1]);

        if (sides == 5)//Correct pentagon
        {
            m_narrowPolygonPoints[3][0] -= FP_ONE;
            m_narrowPolygonPoints[3][1] += FP_ONE;

            m_narrowPolygonPoints[4][0] += FP_ONE;
            m_narrowPolygonPoints[4][1] -= FP_ONE;
        }

        if (initElevation != 0) {
            setTransform_ENCASE(FP_DegToRad(FP_IntToFP(initElevation)), FP_ONE);
            for (i = 0; i < m_narrowPolygonPoints.length; i++) {
                transform_ENCASE(m_narrowPolygonPoints[i]);
            }
        }

    }

    static void applyConstraints_ENCASE() {
        // Keeps the wide polygon, plus half its thickness, inside x 0..240 and y 25..240,
        // reversing velocity on contact. For example, radio 60 with thickness 10 keeps x within
        // 65..175.
        if (m_widePolygonX + m_widePolygonRadio + m_widePolygonThickness / 2 > 240) {
            m_widePolygonX = 240 - m_widePolygonRadio - m_widePolygonThickness / 2;
            m_widePolygonVelocityX *= -1;
        }

        if (m_widePolygonX - m_widePolygonRadio - m_widePolygonThickness / 2 < 0) {
            m_widePolygonX = m_widePolygonRadio + m_widePolygonThickness / 2;
            m_widePolygonVelocityX *= -1;
        }

        if (m_widePolygonY + m_widePolygonRadio + m_widePolygonThickness / 2 > 240) {
            m_widePolygonY = 240 - m_widePolygonRadio - m_widePolygonThickness / 2;
            m_widePolygonVelocityY *= -1;
        }

        if (m_widePolygonY - m_widePolygonRadio - m_widePolygonThickness / 2 < 25) {
            m_widePolygonY = 25 + m_widePolygonRadio + m_widePolygonThickness / 2;
            m_widePolygonVelocityY *= -1;
        }

        // The narrow polygon always shares the wide polygon's clamped centre.
        m_narrowPolygonX = m_widePolygonX;
        m_narrowPolygonY = m_widePolygonY;
    }

/**
 * Encase minigame: the player confirms when the pulsing narrow polygon lies inside the outline of
 * the wide one. All state is static; generateMinigame_ENCASE rebuilds the round.
 */
	
	// ╔══════════════════════════════════════════╗
	// ║ HANDLEMESSAGE FOR THIS MINIGAME
	// ╚══════════════════════════════════════════╝
	
	// ═══════════════════════════════════════════
	// █████ PARAMETERS
	// ═══════════════════════════════════════════
	
	// Per-level parameters, read from /levels.dat (one value per level)
	
	
	/**
	 * Both flags start false, so thickness and narrow radius shrink first.
	 */

				


	static void movePolygons_ENCASE()
	{
		if(cGame.game_currentTrainingMode == 2)
		{
			m_widePolygonX				+= m_widePolygonVelocityX;
			m_widePolygonY 				+= m_widePolygonVelocityY;
			
			// The narrow polygon follows the wide polygon
			m_narrowPolygonX			+= m_widePolygonVelocityX;
			m_narrowPolygonY 			+= m_widePolygonVelocityY;
		}
		
	}
	
	/**
	 * angleDegRad is a 16:16 angle in radians. The four quarter-turn values skip FP_Cos and FP_Sin
	 * so axis-aligned shapes get exact 0 and 1 entries. Every entry is multiplied by scale; FP_ONE
	 * keeps the size.
	 */
	static void setTransform_ENCASE(int angleDegRad, int scale) {

		int cos, sin;
		 
		// Exact values for 0, PI/2, PI and 3*PI/2 (16:16 fixed point)
		if (angleDegRad == 0) {
			cos = FP_ONE;
			sin = 0;
		} else
		if (angleDegRad == 102943) {
			cos = 0;
			sin = FP_ONE;
		} else
		if (angleDegRad == 205887) {
			cos = -FP_ONE;
			sin = 0;
		} else
		if (angleDegRad == 308829) {
			cos = 0;
			sin = -FP_ONE;
		} else {
			cos = FP_Cos(angleDegRad);
			sin = FP_Sin(angleDegRad);
		}
		cos = FP_Mul(scale, cos);
		sin = FP_Mul(scale, sin);
	
		m_transformMatrix_ENCASE[0][0] = +cos;
		m_transformMatrix_ENCASE[0][1] = -sin;
		m_transformMatrix_ENCASE[1][0] = +sin;
		m_transformMatrix_ENCASE[1][1] = +cos;
	}

	static void transform_ENCASE(int[] xy) {
		transform_ENCASE(xy, xy);
	}
	static void transform_ENCASE(int[] in_xy, int[] out_xy) {
		// Both inputs are read before writing, so in_xy and out_xy may be the same array, as the
		// one-argument overload relies on.
		int in_x = in_xy[0];
		int in_y = in_xy[1];
		// With the matrix from setTransform_ENCASE this gives x' = cos*x + sin*y and y' = -sin*x +
		// cos*y, each scaled.
		out_xy[0] = FP_Mul(m_transformMatrix_ENCASE[0][0], in_x) + FP_Mul(m_transformMatrix_ENCASE[1][0], in_y);
		out_xy[1] = FP_Mul(m_transformMatrix_ENCASE[0][1], in_x) + FP_Mul(m_transformMatrix_ENCASE[1][1], in_y);
	}

	static void DrawThickLine_ENCASE(int line_x1,int line_y1,int line_x2,int line_y2, int thickness) {

		// Thickness 1 is a plain line; every other value, 0 included, takes the filled path.
		if(thickness == 1) {
			cGame.g.drawLine(line_x1,line_y1,line_x2,line_y2);
			return;
		}else {
			// Endpoints are ordered so dx is never negative.
			if (line_x1 > line_x2) {
				int swapV;
				swapV = line_x1;line_x1 = line_x2;line_x2 = swapV;
				swapV = line_y1;line_y1 = line_y2;line_y2 = swapV;
			}			
		
		int dx = line_x2-line_x1;
		int dy = line_y2-line_y1;
		
		// To avoid overflows in FP_Sqrt(), we scale down dx and dy a bit
		while (dx*dx + dy*dy > 0x7FFF) {
			dx = dx/2;
			dy = dy/2;
		}
		
		// The squared length is kept at or below 0x7FFF so shifting it left 16 bits stays a
		// positive int. Halving both deltas keeps the direction, and only the direction is used
		// for wx and wy.
		int len = FP_Sqrt(FP_IntToFP(dx*dx + dy*dy));
		int wx,wy;
		// Half the thickness with the fraction kept, e.g. 5 gives 2.5, so each side of the line
		// gets half.
		int t2 = FP_IntToFP(thickness, 2);
				wx = FP_Round(FP_Div(FP_Mul(t2, FP_IntToFP(dx)),len));
				wy = FP_ToInt(FP_Round(FP_Div(FP_Mul(t2, FP_IntToFP(dy)),len)));
				// Offset perpendicular to the line: (wy, -wx)
				int nx = -FP_ToInt(wx);
				FillQuadrilateral_ENCASE(
						line_x1 + wy,  line_y1 + nx,
						line_x1 - wy,  line_y1 - nx,
						line_x2 + wy,  line_y2 + nx,
						line_x2 - wy,  line_y2 - nx);
				// Round caps of diameter thickness on both endpoints, so lines sharing an endpoint
				// join without a notch.
				cGame.g.fillArc(line_x1-thickness/2,line_y1-thickness/2,thickness,thickness,0,360);
				cGame.g.fillArc(line_x2-thickness/2,line_y2-thickness/2,thickness,thickness,0,360);
		}
	}

	// doesn't work for self-intersecting quadrilaterals 
	static void FillQuadrilateral_ENCASE(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3)
	{
			
			int[] x = new int[4];
	        int[] y = new int[4];
	        
	        x[0] = x0; x[1] = x1; x[2] = x2; x[3] = x3;
	        y[0] = y0; y[1] = y1; y[2] = y2; y[3] = y3;

	        // sort by Y val ascending
	        for( int i = 0; i < 3; i++ ) {
	            // Bubble sort of the four corners by y; x moves with y so each corner stays
	            // paired.
	            for( int j = 0; j < 3 - i; j++ ) {
	                if( y[j+1] < y[j] ) {
	                	int tmpY = y[j]; int tmpX = x[j];
	                    y[j] = y[j+1]; y[j+1] = tmpY;
	                    x[j] = x[j+1]; x[j+1] = tmpX;
	                }
	            }
	        } 
	        // The three topmost corners always form one triangle.
	        cGame.g.fillTriangle(x[0], y[0], x[1], y[1], x[2], y[2]);    
	        // If corners 0,1 and 2,3 run the same way in x, the second triangle is 1-2-3,
	        // otherwise 0-2-3.
	        if( (x[1] <= x[0] && x[3] <= x[2]) ||
	            (x[0] <= x[1] && x[2] <= x[3]) ) {
	            cGame.g.fillTriangle(x[1], y[1], x[2], y[2], x[3], y[3]);
	        } else {
	            cGame.g.fillTriangle(x[0], y[0], x[2], y[2], x[3], y[3]);
	        }


	}

	static void setSubState_ENCASE(int subState) {
		cGame.game_nextSubState = subState;
		// -1 because the next update increments it before anything reads it, so the first tick of
		// the new sub-state sees 0. The sub-state itself changes only at the start of the next
		// update.
		m_subState_ENCASE_Ticks = -1;
	}
	
	/**
	 * Checks whether the narrow polygon lies inside the band drawn by the wide polygon.
	 * @return true if the narrow polygon fits in the wide polygon outline.
	 */
	static boolean isAnswerCorrect_ENCASE() 
	{
		boolean ans = true;
			
		// Half of the interior angle at each vertex of the polygon: (n - 2) * (PI/2) / n
		int enterInnerPolygonAngle = FP_Div(FP_Mul(FP_IntToFP(m_widePolygonSides - 2), 102943), FP_IntToFP(m_widePolygonSides));
		
		// Depth of the thick outline measured at the vertex
		int vertexTorsionDepth = FP_Div(FP_IntToFP(m_widePolygonThickness), FP_Sin(enterInnerPolygonAngle));
		// Truncated to whole pixels before halving; for a square with thickness 10, 10 / sin(PI/4)
		// is about 14.1, giving 14 and an inner margin of 7.
		vertexTorsionDepth = FP_ToInt(vertexTorsionDepth);
	
		int deltaEntrySup = m_widePolygonThickness / 2;
		int deltaEntryInf = vertexTorsionDepth / 2;
		
		int wideSupR = m_widePolygonRadio + deltaEntrySup;
		int wideInfR = m_widePolygonRadio - deltaEntryInf;
		
		int narrowSupR = m_narrowPolygonRadio + m_narrowPolygonThickness / 2;
		int narrowInfR = m_narrowPolygonRadio - m_narrowPolygonThickness / 2;
	
		
		// With radius 60 and thickness 10 on a square, the accepted band is 53..65, so a narrow
		// outline of thickness 2 passes for narrow radius 54..64. With wide thickness 0 the band
		// is 60..60 and no narrow outline fits.
		ans = (narrowInfR >= wideInfR && narrowSupR <= wideSupR)? true:false;
		
		return ans;
	}
	
	// ═══════════════════════════════════════════
	// █████ GAME METHODS
	// ═══════════════════════════════════════════

	static void processInput_ENCASE() {
					// ==================================================       CHEAT       ==================================================   
					if ( cGame.cheatOn )	{
						cGame.cheatAnswer(7);
					}
			
		
			cGame.NavigateOptions(0, m_questionsCount_ENCASE);
		
			// Confirming grades the current frame: sub-state 7 for a correct answer, 8 for a wrong
			// one.
			if ((cGame.game_keyPressedSingle & 0x40020) != 0) {
				if(isAnswerCorrect_ENCASE()) {
						cGame.level_setAnswer(true);
				setSubState_ENCASE(7);
				}else {
					cGame.level_setAnswer(false);
					setSubState_ENCASE(8);
				}
					updatePolygons = false;
			}
	}
	
	static void resetMinigame_ENCASE() {
	}
	
	static void generateMinigame_ENCASE() {

		updatePolygons = true;
		cGame.level_timeCounterMillis = 0;
		resetMinigame_ENCASE();
		
		m_widePolygonX						= 120;
		m_widePolygonY 						= 140;
		// Masking the sign bit keeps the remainder at 0 or 1, which picks the sign; a displacement
		// of 0 leaves the polygon still.
		m_widePolygonVelocityX				= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0?1:-1) * m_ParamDisplacementVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonVelocityY				= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0?1:-1) * m_ParamDisplacementVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonRadio					= 60;
		m_widePolygonThickness				= m_ParamWidePolygonStartThickness_ENCASE[cGame.level_currentLevel];		// Get initial values for thickness
		// Sides range from 3 to available + 2; the divisor simplifies to the available count, so a
		// 0 entry in that table throws ArithmeticException.
		m_widePolygonSides					= (byte) ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_ParamAvailablePolygons_ENCASE[cGame.level_currentLevel] + 2 - 3 + 1) + 3);		// At least 3 sides
		m_widePolygonPoints					= new int[m_widePolygonSides][2];
		m_widePolygonRotationVelocity 		= m_ParamRotationVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonThicknessVelocity		= m_ParamWidePolygonThicknessChangeVelocity_ENCASE[cGame.level_currentLevel];

		
		m_widePolygonRotationVelocity		= m_ParamRotationVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonMaxThickness			= m_ParamWidePolygonMaxThickness_ENCASE[cGame.level_currentLevel];		 	
		m_widePolygonMinThickness			= m_ParamWidePolygonMinThickness_ENCASE[cGame.level_currentLevel];
		m_widePolygonAngle					= 0;
		m_widePolygonBlink					= m_ParamWidePolygonBlink_ENCASE[cGame.level_currentLevel]; // Should polygon blink? 0 No, 1 Yes
		
		m_narrowPolygonX						= m_widePolygonX;
		m_narrowPolygonY 					= m_widePolygonY;
		m_narrowPolygonVelocityX				= m_widePolygonVelocityX;
		m_narrowPolygonVelocityY				= m_widePolygonVelocityY;
		
		// Base radius 10..60.
		m_narrowPolygonBaseRadio				= (byte) ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % (60 - 10 + 1) + 10);
		m_narrowPolygonRadio 				= m_narrowPolygonBaseRadio;
		
		m_narrowPolygonThickness				= 2;
		m_narrowPolygonSides					= m_widePolygonSides;
		m_narrowPolygonPoints 				= new int[m_narrowPolygonSides][2];
		m_narrowPolygonGrowVelocity 			= m_ParamNarrowPolygonGrowVelocity_ENCASE[cGame.level_currentLevel];
		m_narrowPolygonScale 				= FP_ONE;
		// With wide radius 60 the maximum narrow radius is 65..70.
		m_narrowPolygonMaxRadio 				= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_widePolygonRadio + 10 - (m_widePolygonRadio + 5) + 1) + m_widePolygonRadio + 5;
		// With wide radius 60 the minimum narrow radius is 10..50, so every bounce crosses the
		// wide outline.
		m_narrowPolygonMinRadio			 	= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_widePolygonRadio - 10 - 10 + 1) + 10;		 	 
		m_narrowPolygonAngle					= 0;
		m_narrowPolygonBlink					= m_ParamNarrowPolygonBlink_ENCASE[cGame.level_currentLevel]; // Should Narrow polygon blink? 0 No, 1 Yes
		
		m_initialAngle 						= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0 ?0:45;
		m_clockWise 							= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0)? true:false;	
		
		buildNarrowPolygon_ENCASE(m_narrowPolygonSides, m_narrowPolygonRadio, m_initialAngle);
		buildWidePolygon_ENCASE(m_widePolygonSides, m_widePolygonRadio, m_initialAngle);
		transformNarrowPolygon_ENCASE(m_widePolygonAngle, FP_ONE);
		transformWidePolygon_ENCASE(m_widePolygonAngle, FP_ONE);
	}

	static void drawMinigame_ENCASE() {
		// Draw the wide polygon in black
		cGame.g.setColor(0x000000);
		// Blinking only applies in training mode 2
		if(cGame.game_currentTrainingMode == 2 && m_widePolygonBlink == 1) {
			// Ticks restart with each sub-state; the wide polygon shows 4 of every 8 ticks, the
			// narrow one 2 of every 8.
			if(m_subState_ENCASE_Ticks % 8 < 4) {
				drawWidePolygon_ENCASE(m_widePolygonX,m_widePolygonY, m_widePolygonThickness);
			}
		}else {
			drawWidePolygon_ENCASE(m_widePolygonX,m_widePolygonY, m_widePolygonThickness);				
		}
		
		cGame.g.setColor(0x57b9f5);
		if(cGame.game_currentTrainingMode == 2 && m_narrowPolygonBlink == 1) {
			if(m_subState_ENCASE_Ticks % 8 < 2) {
				drawNarrowPolygon_ENCASE(m_narrowPolygonX,m_narrowPolygonY,m_narrowPolygonThickness);
			}
		}else {
			drawNarrowPolygon_ENCASE(m_narrowPolygonX,m_narrowPolygonY,m_narrowPolygonThickness);
		}					
				
		cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 215), 265, 40);
	}
	
	
	// ╔══════════════════════════════════════════╗
	// ║                    STATES
	// ╚══════════════════════════════════════════╝
	
	public static void game_handleMessage_STATE_MINIGAME_ENCASE(int action) {		
															
		// ============================================================       INITIALIZE       ========================================================== 
		if (action == 0) {

			// Allocate memory	
			
			cGame.load_varIntArray = new int[1];
			cGame.level_init();
	
			// Read the parameters for each level
			try {
					// Offsets step by 100, the same as the count passed, so the tables lie back to
					// back in the file.
					m_ParamWidePolygonGrowVelocity_ENCASE				= ResourceLoader.readBytes("/levels.dat",			4762,			100);
					m_ParamNarrowPolygonGrowVelocity_ENCASE				= ResourceLoader.readBytes("/levels.dat", 			4862, 			100);
					m_ParamWidePolygonMinThickness_ENCASE				= ResourceLoader.readBytes("/levels.dat", 			4962, 			100);
					
					m_ParamWidePolygonMaxThickness_ENCASE				= ResourceLoader.readBytes("/levels.dat", 			5062, 			100);
					m_ParamWidePolygonStartThickness_ENCASE				= ResourceLoader.readBytes("/levels.dat", 			5162, 			100);
					m_ParamWidePolygonThicknessChangeVelocity_ENCASE	= ResourceLoader.readBytes("/levels.dat",			5262, 			100);
					
					m_ParamRotationVelocity_ENCASE						= ResourceLoader.readBytes("/levels.dat", 			5362, 			100);
					m_ParamDisplacementVelocity_ENCASE					= ResourceLoader.readBytes("/levels.dat", 			5462, 			100);
					m_ParamWidePolygonBlink_ENCASE 						= ResourceLoader.readBytes("/levels.dat", 			5562, 			100);
					
					m_ParamNarrowPolygonBlink_ENCASE 					= ResourceLoader.readBytes("/levels.dat", 			5662, 			100);
					m_ParamAvailablePolygons_ENCASE						= ResourceLoader.readBytes("/levels.dat",			5762,			100);
					
				}
				catch (Exception e) {}

			// A failed read is dropped; a table left unassigned stays null and the first level
			// lookup in generateMinigame_ENCASE throws NullPointerException.
			cGame.setMiniNextState(2,0);
			
			cGame.load_varIntArray[0] = 3999;
		}
		
		// ╔══════════════════════════════════════════╗
		// ║                   UPDATE
		// ╚══════════════════════════════════════════╝
		if (action == 1) {
		
			// Sub-state changes requested during the previous tick take effect here.
			cGame.game_currentSubState = cGame.game_nextSubState;
				
			m_subState_ENCASE_Ticks++;
		// Update timer info
		if(cGame.game_currentSubState != 1) {
		
				// Timer and level do not advance while in time-over.
				if (cGame.timer_update(true)) {
					
					// Time is over
					cGame.game_nextSubState = cGame.game_currentSubState = 1;
					// Current and next are both set to 1 so the switch below handles time-over in
					// this same tick; the counter restarts for case 1.
					cGame.load_varIntArray[0] = 0;

					cGame.softkey_init(-5, -5);

					cGame.CollectionData();

				}

				
				cGame.level_update();
		}
				switch (cGame.game_currentSubState) {
					
					// ==================================================       QUESTION       ========================================================== 
					case 0:
	
						if (cGame.UpdateQuestion()) {
							
							setSubState_ENCASE(2);
						}
						break;
						
					// ==================================================       TIME OVER, WAIT INPUT       ========================================================== 
					case 1:
							cGame.load_varIntArray[0] += cGame.game_timeDiff;
	
						// Time-over ends once the counter reaches 1500 or on any key.
						if (cGame.load_varIntArray[0] >= 1500
								|| (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
							cGame.popState();
						}
					break;
						
					// ==================================================       GAME START, COUNTDOWN       ==================================================  		
					case 2:
					// automatic change to next state
						if(cGame.UpdateCountDown()) {
							setSubState_ENCASE(3);
						}
						break;
						
					// ==================================================       GAME START      ==================================================   
					case 3:
						generateMinigame_ENCASE();
						setSubState_ENCASE(4);
						break;
			
						
					// ==================================================       PLAYING       ==================================================   
						case 4:
							processInput_ENCASE();
							// Cleared once an answer is given, so the graded shapes stay frozen
							// during feedback.
							if(updatePolygons) {

								// Thickness 0 turns off thickness animation, matching the
								// start-thickness parameter.
								if(m_widePolygonThickness!=0) {
									if (m_isWidePolygonThicknessGrowing) {
										m_widePolygonThickness += m_widePolygonThicknessVelocity;
									}else {
										m_widePolygonThickness -= m_widePolygonThicknessVelocity;
									}
									
									// The direction flips only after a limit is reached, so
									// thickness can pass max or min by up to one velocity step.
									// The min check runs last and wins if both hold.
									m_isWidePolygonThicknessGrowing 		= (m_widePolygonThickness >= m_widePolygonMaxThickness)? false : m_isWidePolygonThicknessGrowing;
									m_isWidePolygonThicknessGrowing 		= (m_widePolygonThickness <= m_widePolygonMinThickness)? true : m_isWidePolygonThicknessGrowing;
								}	
								
								if (m_isNarrowPolygonGrowing) {
									m_narrowPolygonRadio  += m_narrowPolygonGrowVelocity ;
								}else {
									m_narrowPolygonRadio  -= m_narrowPolygonGrowVelocity ;
								}					
								
								m_isNarrowPolygonGrowing 	= (m_narrowPolygonRadio  >= m_narrowPolygonMaxRadio)? 	false : m_isNarrowPolygonGrowing;
								m_isNarrowPolygonGrowing 	= (m_narrowPolygonRadio  <= m_narrowPolygonMinRadio)? 	true : m_isNarrowPolygonGrowing;
								
	
																								
								// Rotation parameters calculations. The angle wraps around at 2*PI (16:16 fixed point)
								if(m_clockWise) {
									// Rotation velocity is degrees per tick, converted to 16:16
									// radians. On wrap the angle is set to exactly 2*PI or 0,
									// dropping the overshoot.
									m_widePolygonAngle -= FP_DegToRad(FP_IntToFP(m_widePolygonRotationVelocity));
									m_widePolygonAngle = (m_widePolygonAngle <= 0)? 411774 : m_widePolygonAngle;
								}else {
									m_widePolygonAngle += FP_DegToRad(FP_IntToFP(m_widePolygonRotationVelocity));
									m_widePolygonAngle = (m_widePolygonAngle >= 411774)? 0 : m_widePolygonAngle;
								}
								buildNarrowPolygon_ENCASE(m_narrowPolygonSides, m_narrowPolygonRadio, m_initialAngle);
								buildWidePolygon_ENCASE(m_widePolygonSides, m_widePolygonRadio, m_initialAngle);
								// The narrow polygon is rotated by the wide polygon's angle, so
								// both keep the same orientation.
								transformNarrowPolygon_ENCASE(m_widePolygonAngle, FP_ONE);
								transformWidePolygon_ENCASE(m_widePolygonAngle, FP_ONE);
								
								movePolygons_ENCASE();
								applyConstraints_ENCASE();
							}
							break;
					// ==================================================       AFTER SHOW FEEDBACK      ==================================================   
					case 7:
					case 8:

						if(cGame.UpdateCheckAnswer()) {
						
							// After feedback a new round is generated while the timer keeps
							// running.
							setSubState_ENCASE(3);
						}
						
						break;
					case 9:

						processInput_ENCASE();
						
						break;

					default:
						break;
				}

		}
		
		
		if (action == 2) {

			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 14));
			// Paint timer
			cGame.timer_paint();
		
			// Every sub-state except 0, 1 and 2 draws the playfield.
			if ((cGame.game_currentSubState != 2 && 
				cGame.game_currentSubState != 1 && 
				cGame.game_currentSubState != 0) ||
				(cGame.game_currentSubState == 7) ||
				(cGame.game_currentSubState == 8)
			) {
				drawMinigame_ENCASE();
			} else if (cGame.game_currentSubState == 1) {
				cGame.render_drawTimeOver();
			} else if (cGame.game_currentSubState == 0) {
				cGame.RenderQuestion(false);
			} else {	
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}
			if(cGame.game_currentSubState == 7) {
				cGame.render_drawAnswer(true);
			} 	else if(cGame.game_currentSubState == 8) {
				cGame.render_drawAnswer(false);
			} 
			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			
			}

		}
		
		if (action == 3) {

			// Released on exit; action 0 must run again before another round.
			m_ParamWidePolygonGrowVelocity_ENCASE			= null;
			m_ParamNarrowPolygonGrowVelocity_ENCASE			= null;
			m_ParamWidePolygonMinThickness_ENCASE			= null;
			m_ParamWidePolygonMaxThickness_ENCASE			= null;
			m_ParamWidePolygonStartThickness_ENCASE			= null;
			m_ParamWidePolygonThicknessChangeVelocity_ENCASE	= null;
			m_ParamRotationVelocity_ENCASE						= null;
			m_ParamDisplacementVelocity_ENCASE					= null;
			m_ParamWidePolygonBlink_ENCASE 						= null;
			m_ParamNarrowPolygonBlink_ENCASE 					= null;
			m_ParamAvailablePolygons_ENCASE						= null;
			
			m_widePolygonPoints = null;
			m_narrowPolygonPoints = null;
			
			ASprite.Gc();
			
		}
	}
	
		// ╔══════════════════════════════════════════╗
		// ║ FIXMATH
		// ╚══════════════════════════════════════════╝	
	
		public static int FP_ZERO = FP_IntToFP(0);
		public static int FP_TWO  = FP_IntToFP(2);
		
		
	/**
	 * Returns the integer part of a 16:16 FixedPoint value by shifting right by 16 bits.
	 */
	public static int FP_ToInt(int a) {
		// The arithmetic shift rounds toward negative infinity: -1.5 gives -2.
		return a >> 16;
	}

		/**
		 * Returns a 16:16 FixedPoint value by shifting left 16 bits.<br>
		 */
		public static int FP_IntToFP(int a) {
			// Only values within -32768..32767 survive the shift.
			return a << 16;
		}

		/**
		 * Returns the 16:16 FixedPoint value of the fraction a / b.
		 */
		public static int FP_IntToFP(int a, int b) {
			return FP_Div(FP_IntToFP(a), FP_IntToFP(b));
		}

		/**
		 * 16:16 FixedPoint: value = a / b
		 * The dividend is widened to 64 bits before shifting to avoid overflow.
		 */
		public static int FP_Div(int a, int b) {	
			// Shifting left 32 then right 16 equals a * 65536 / b; e.g. 3.0 / 2.0 gives 98304
			// (1.5). b = 0 throws ArithmeticException.
			long x = (long) a << 32;
			return (int) (x / b >> 16);
		}

		/**
		 * 16:16 FixedPoint: value = a * b<br>
		 * The results must be shifted right 16 bits after multiplication between
		 * two 32 bit integers.
		 */
		public static int FP_Mul(int a, int b) {
			// Example: 1.5 * 2.0 is 98304 * 131072 >> 16 = 196608 (3.0). Results outside the 16:16
			// int range wrap on the cast.
			return (int) ((long)a * b >> 16);
		}
		/**
		 * 16:16 FixedPoint: value = sqrt(a), using Newton iterations
		 */
		public static int FP_Sqrt(int a) {
			// Starts at (a + 1.0) / 2 and runs a fixed 8 Newton steps; 4.0 goes 2.5, 2.05, about
			// 2.0006. For 0 the guess halves each step and never reaches 0, so there is no
			// division by zero.
			int guess = (a + FP_ONE) >> 1;
			int iter;
			for (iter = 0; iter < 8; iter++) {
				guess = (guess + FP_Div(a, guess)) >> 1;
			}
			return guess;
		}

    static int[] FP_log2arr = new int[]{26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
    static int[] FP_lnscale = new int[]{0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817};
    private static final int FP_HUND = FP_IntToFP(100);

    public static int FP_DegToRad(int deg) {
        // The degree value is in 16.16 and is scaled by pi (205887), then divided by 180.
        return FP_Div(FP_Mul(deg, 205887), FP_IntToFP(180));
    }

    public static int FP_Round(int a) {
        if (a > 0) {
            // Bit 0x8000 is the 0.5 bit of a 16.16 value.
            if ((a & 0x8000) != 0) {
                a = ((a + 65536) >> 16) << 16;
            } else {
                a = (a >> 16) << 16;
            }
        } else {
            // Rounding works on the magnitude, so halves round away from zero. For example, 1.5
            // (98304) gives 2.0 (131072), and -1.5 gives -2.0.
            a = -a;
            if ((a & 0x8000) != 0) {
                a = ((a + 65536) >> 16) << 16;
            } else {
                a = (a >> 16) << 16;
            }

            a = -a;
        }

        return a;
    }

    public static int FP_Sin(int a) {
        boolean sign = true;
        // fold the angle into [0, pi/2] (pi = 205887, 2pi = 411774 in 16.16)
        if (a > 102943 && a <= 205887) {
            a = 205887 - a;
        } else if (a > 205887 && a <= 308830) {
            a -= 205887;
            sign = false;
        } else if (a > 308830) {
            // Angles below zero or above 2pi (411774) are not folded, so callers must pass an
            // angle in [0, 2pi].
            a = 411774 - a;
            sign = false;
        }

        // polynomial approximation
        int sq = FP_Mul(a, a);
        sq = FP_Mul(FP_Mul(FP_Mul(498, sq) - 10882, sq) + 65536, a);
        return sign ? sq : -sq;
    }

    public static int FP_Cos(int a) {
        boolean sign = true;
        if (a > 102943 && a <= 205887) {
            a = 205887 - a;
            sign = false;
        } else if (a > 102943 && a <= 308830) {
            a -= 205887;
            sign = false;
        } else if (a > 308830) {
            a = 411774 - a;
        }

        int sq = FP_Mul(a, a);
        // The result is 1.0 (65536) plus the even terms, folded with Horner's rule.
        sq = FP_Mul(FP_Mul(2328, sq) - 32551, sq) + 65536;
        return sign ? sq : -sq;
    }

    static int m_SelectionBox_itemCount;
    static Object[] m_SelectionBox_items = new Object[10];
    static int[] m_SelectionBox_itemType = new int[10];
    static long[] m_SelectionBox_itemAdditionalInfo = new long[10];
    static int m_SelectionBox_itemWidth;
    static int m_SelectionBox_itemHeight;
    static int m_SelectionBox_horizontaSpacing;
    static int m_SelectionBox_top;
    static int m_SelectionBox_left;
    static int m_SelectionBox_itemSelectionColor;
    static int m_SelectionBox_selectionColor;
    static int m_SelectionBox_itemBackgroundColor;
    static int m_SelectionBox_boxBackgroundColor;
    static int m_SelectionBox_borderColor;
    static int m_SelectionBox_borderHeight;
    static int m_SelectionBox_selectedItem;
    static int m_SelectionBox_alignment = 1;
    static ASprite m_SelectionBox_Font;
    static int m_SelectionBox_Palette;
    static ASprite m_SelectionBox_normalFont;
    static int m_SelectionBox_normalPalette;
    static ASprite m_SelectionBox_selectionFont;
    static int m_SelectionBox_selectionPalette;
    static int m_SelectionBox_arrowType;
    static int m_SelectionBox_frameCnt = 0;

    public static void SelectionBox_Setup(int left, int top, int itemWidth, int itemHeight, int horizontalSpacing, int borderHeight, int itemSelectionColor, int itemBackgroundColor, int boxBackgroundColor, int borderColor, int alignement, ASprite normalFont, int normalPalette, ASprite selectionFont, int selectionPalette, int arrowType) {
        m_SelectionBox_top = top;
        m_SelectionBox_left = left;
        m_SelectionBox_itemWidth = itemWidth;
        m_SelectionBox_itemHeight = itemHeight;
        // The spacing is forced to at least 1.
        m_SelectionBox_horizontaSpacing = horizontalSpacing > 0 ? horizontalSpacing : 1;
        m_SelectionBox_itemSelectionColor = itemSelectionColor;
        m_SelectionBox_itemBackgroundColor = itemBackgroundColor;
        m_SelectionBox_boxBackgroundColor = boxBackgroundColor;
        m_SelectionBox_borderColor = borderColor;
        m_SelectionBox_borderHeight = borderHeight;
        m_SelectionBox_alignment = alignement;
        m_SelectionBox_normalFont = normalFont;
        m_SelectionBox_normalPalette = normalPalette;
        m_SelectionBox_selectionFont = selectionFont;
        m_SelectionBox_selectionPalette = selectionPalette;
        m_SelectionBox_Font = normalFont;
        m_SelectionBox_Palette = normalPalette;
        m_SelectionBox_arrowType = arrowType;
        // Setup clears all items, so call it before adding any.
        SelectionBox_Reset();
    }

    public static void SelectionBox_AddItemString(String item) {
        // There is no bound check, so an eleventh item overflows the 10-slot arrays. Type 1 marks
        // a string item.
        m_SelectionBox_items[m_SelectionBox_itemCount] = item;
        m_SelectionBox_itemType[m_SelectionBox_itemCount] = 1;
        m_SelectionBox_itemAdditionalInfo[m_SelectionBox_itemCount] = 0L;
        ++m_SelectionBox_itemCount;
    }

    public static boolean SelectionBox_IsDuplicateFraction(int num, int denom) {
        // fractions are packed as numerator << 8 | denominator
        long isDuplicate = (long)(num << 8 | denom);

        for(int i = 0; i < m_SelectionBox_itemCount; ++i) {
            // The first test compares values through FP_IntToFP, so an equal value written with
            // other terms also counts. The second test matches the exact packed bits.
            if (FP_IntToFP(num, denom) == FP_IntToFP((int)(m_SelectionBox_itemAdditionalInfo[i] >> 8), (int)(m_SelectionBox_itemAdditionalInfo[i] & 255L))) {
                return true;
            }

            if (m_SelectionBox_itemAdditionalInfo[i] == isDuplicate) {
                return true;
            }
        }

        return false;
    }

    public static void SelectionBox_AddItemFraction(int dividend, int divisor) {
        m_SelectionBox_items[m_SelectionBox_itemCount] = null;
        // Type 3 marks a fraction. Its value lives only in the packed info, so the item slot stays
        // null.
        m_SelectionBox_itemType[m_SelectionBox_itemCount] = 3;
        m_SelectionBox_itemAdditionalInfo[m_SelectionBox_itemCount] = (long)(dividend << 8 | divisor);
        ++m_SelectionBox_itemCount;
    }

    public static void SelectionBox_Reset() {
        m_SelectionBox_itemCount = 0;
        m_SelectionBox_selectedItem = 0;

        for(int i = 0; i < 10; ++i) {
            m_SelectionBox_items[i] = null;
            m_SelectionBox_itemType[i] = 0;
            m_SelectionBox_itemAdditionalInfo[i] = 0L;
        }

    }

    public static void SelectionBox_Render(boolean fullRender) {
        cGame.g.setClip(0, 0, 240, 300);
        // The selection is copied from the game state on every render. Setting the field directly
        // does not last.
        m_SelectionBox_selectedItem = cGame.game_option_selected;
        int x = 0;
        if (m_SelectionBox_alignment == 1) {
            x = m_SelectionBox_left;
        } else if (m_SelectionBox_alignment == 0) {
            // Alignment 0 centres the whole row, and any value other than 0 or 1 leaves x at 0.
            // For example, 3 items 50 wide with spacing 10 span 170, giving x = (240 - 170) >> 1 =
            // 35.
            x = (240 - (m_SelectionBox_itemCount * m_SelectionBox_itemWidth + (m_SelectionBox_itemCount - 1) * m_SelectionBox_horizontaSpacing)) >> 1;
        }

        if (fullRender) {
            cGame.g.setColor(m_SelectionBox_borderColor);
            cGame.g.fillRect(0, m_SelectionBox_top, 240, m_SelectionBox_borderHeight - 1);
            cGame.g.fillRect(0, m_SelectionBox_top + m_SelectionBox_borderHeight + m_SelectionBox_itemHeight + 1, 240, m_SelectionBox_borderHeight - 1);
            cGame.g.setColor(m_SelectionBox_boxBackgroundColor);
            cGame.g.fillRect(0, m_SelectionBox_top + m_SelectionBox_borderHeight - 1, 240, m_SelectionBox_itemHeight + 2);
        }

        // Arrow type 2 draws left and right arrows beside the whole row. Type 1 draws up and down
        // arrows on the selected item only.
        if(m_SelectionBox_arrowType == 2) {
            cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, x - 7, m_SelectionBox_top + m_SelectionBox_borderHeight + (m_SelectionBox_itemHeight >> 1), -1, 0, 8);
            cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, x + m_SelectionBox_itemCount * (m_SelectionBox_horizontaSpacing + m_SelectionBox_itemWidth) - m_SelectionBox_horizontaSpacing + 7, m_SelectionBox_top + m_SelectionBox_borderHeight + (m_SelectionBox_itemHeight >> 1), 1, 0, 8);
        }

        for(int i = 0; i < m_SelectionBox_itemCount; ++i) {
            if (fullRender) {
                cGame.g.setColor(m_SelectionBox_itemBackgroundColor);
                cGame.g.fillRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth, m_SelectionBox_itemHeight);
            }

            // The action counter drops once per item drawn, not once per frame, so the pressed
            // look lasts fewer frames when more items are shown.
            if ((cGame.game_keyPressedSingle & 262176) != 0) {
                cGame.m_actionPressed = true;
                cGame.m_actionFrameCnt = 8;
            }

            // The item counts as pressed only while the counter is above 4, and the pressed
            // selected item is drawn 1 px lower and to the right.
            cGame.m_isButtonDown = cGame.m_actionFrameCnt > 4;
            int deltaY = cGame.m_isButtonDown && m_SelectionBox_selectedItem == i ? 1 : 0;
            cGame.m_actionFrameCnt--;

            if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                // Any key resets the tick, so the selected item's blink restarts in its visible
                // half (tick % 20 < 10).
                cGame.globalTick = 0;
            }

            drawBottomBar(x + deltaY, m_SelectionBox_top + deltaY, m_SelectionBox_itemWidth, m_SelectionBox_selectedItem == i && cGame.globalTick % 20 < 10, !(m_SelectionBox_selectedItem == i), true);
            if (m_SelectionBox_selectedItem == i) {
                m_SelectionBox_Font = m_SelectionBox_selectionFont;
                m_SelectionBox_Palette = m_SelectionBox_selectionPalette;
                if (fullRender) {
                    cGame.g.setColor(m_SelectionBox_itemSelectionColor);
                    cGame.g.drawRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth - 1, m_SelectionBox_itemHeight - 1);
                }

                if(m_SelectionBox_arrowType == 1) {
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 1, x + (m_SelectionBox_itemWidth >> 1) - 1, m_SelectionBox_top + m_SelectionBox_borderHeight - 8, 0, -1, 8);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 0, x + (m_SelectionBox_itemWidth >> 1) - 1, m_SelectionBox_top + m_SelectionBox_itemHeight + m_SelectionBox_borderHeight + 8, 0, 1, 8);
                }
            } else {
                m_SelectionBox_Font = m_SelectionBox_normalFont;
                m_SelectionBox_Palette = m_SelectionBox_normalPalette;
                if (fullRender) {
                    cGame.g.setColor(m_SelectionBox_borderColor);
                    cGame.g.drawRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth - 1, m_SelectionBox_itemHeight - 1);
                }
            }

            int charOffset = 0;
            int emptyWidth = 0;
            switch(m_SelectionBox_itemType[i]) {
                case 1:
                    String displayStr = (String)m_SelectionBox_items[i];
                    m_SelectionBox_Font.UpdateStringSize(displayStr);
                    // Subtraction binds before the shift, so this halves the leftover width. It is
                    // clamped to 0 so that oversized text starts at the item's edge.
                    int center = m_SelectionBox_itemWidth - ASprite._text_w >> 1;
                    int middle = m_SelectionBox_itemHeight - ASprite._text_h >> 1;
                    if (center < 0) {
                        center = 0;
                    }

                    if (middle < 0) {
                        middle = 0;
                    }

                    m_SelectionBox_Font.SetCurrentPalette(m_SelectionBox_Palette);
                    m_SelectionBox_Font.DrawString(cGame.g, displayStr, x + center + 1, m_SelectionBox_top + m_SelectionBox_borderHeight + middle, 20);
                    break;
                case 3:
                    String numerator = "" + (m_SelectionBox_itemAdditionalInfo[i] >> 8);
                    String denominator = "" + (m_SelectionBox_itemAdditionalInfo[i] & 255L);
                    int emptyIndex = 0;
                    int emptyHeight = 0;
                    // Two-digit parts use the wider bar frame 124 (30 px), and otherwise frame 123
                    // (19 px) is used.
                    if (denominator.length() == 2 || numerator.length() == 2) {
                        emptyIndex = 124;
                        emptyHeight = 30;
                    } else {
                        emptyIndex = 123;
                        emptyHeight = 19;
                    }

                    m_SelectionBox_Font.SetCurrentPalette(m_SelectionBox_Palette);
                    m_SelectionBox_Font.UpdateStringSize(numerator);
                    int qt = ASprite._text_w;
                    int qth = ASprite._text_h;
                    m_SelectionBox_Font.UpdateStringSize(denominator);
                    int dt = ASprite._text_w;
                    int dth = ASprite._text_h;
                    center = m_SelectionBox_itemWidth - qt >> 1;
                    // The stack height is numerator, 1 px gap, 5 px bar, 1 px gap, denominator.
                    // Unlike the string case, it is not clamped at 0.
                    middle = m_SelectionBox_itemHeight - (qth + 1 + 5 + 1 + dth) >> 1;
                    // A lone "1" is nudged 1 px left. The denominator "1" is nudged 3 px left.
                    m_SelectionBox_Font.DrawString(cGame.g, numerator, numerator.equals("1") ? x + center - 1 : x + center, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + 1, 20);
                    int squishLineOffset = 0;
                    if (numerator.length() == 2 || denominator.length() == 2) {
                        squishLineOffset = 1;
                    }

                    // a denominator of 1 is shown as the numerator alone
                    if ((m_SelectionBox_itemAdditionalInfo[i] & 255L) != 1L) {
                        int centering = m_SelectionBox_itemWidth - emptyHeight >> 1;
                        m_SelectionBox_Font.PaintFrame(cGame.g, emptyIndex, x + centering + squishLineOffset, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + dth + 1, 0, 0, 0);
                        center = m_SelectionBox_itemWidth - dt >> 1;
                        m_SelectionBox_Font.DrawString(cGame.g, denominator, denominator.equals("1") ? x + center - 3 : x + center, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + qth + 5 + 1, 20);
                    }
            }

            // The next item starts one width plus one spacing to the right.
            x += m_SelectionBox_itemWidth + m_SelectionBox_horizontaSpacing;
        }

    }
}

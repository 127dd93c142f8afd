// Zmienne
public final class cMiniGames {

	static long m_subStateTicks = 0;
	// ==============================
	// Minigra SAILORFROG
	// ==============================
	public static int[] SAILORFROG_temp;
	static int m_correctAnswerIndex_COMBINE;
	static int m_frogCount;
	static int m_streamsXOffset;
	static int m_currentStreams;
	static int[] m_streams_X;
	static boolean m_turns[][];
	static int[] m_route;
	static int[] m_frog_X;
	static int[] m_frog_Y;
	static int[] m_frog_Stream;
	static int[] m_frog_Color;
	static int m_routeStep;
	static int m_routeLength;
	static boolean m_frog_Waiting;
	static boolean m_frog_Moving;
	static int m_move_Direction,m_move_NextDirection = 0;
	static int m_selection;
	static int m_waterAnim;
	static int m_animRiverTicks;
	static int m_waterFrame;
	static byte[] m_ParamLevel_SailorFrog;
	static byte[] m_ParamStreams_SailorFrog;
	static byte[] m_ParamTurns_SailorFrog;
	static byte[] m_ParamNoise_SailorFrog;
	static boolean m_doCheat;
	static String m_prompt;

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
				m_ParamLevel_SailorFrog = Arrays.readByteArray ( "/levels.dat", 11289, 98 );
				m_ParamStreams_SailorFrog = Arrays.readByteArray ( "/levels.dat", 11387, 98 );
				m_ParamTurns_SailorFrog = Arrays.readByteArray ( "/levels.dat", 11485, 98 );
				m_ParamNoise_SailorFrog = Arrays.readByteArray ( "/levels.dat", 11583, 98 );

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
	static byte m_ParamLevel_COMBINE[], m_ParamPieces_COMBINE[], m_ParamAllowMinus_COMBINE[],
	m_ParamAnswers_COMBINE[], m_ParamShapes_COMBINE[];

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
}

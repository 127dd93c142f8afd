import java.io.IOException;
import java.io.InputStream;

public final class cMiniGames {

	//-----------------------------------------------------------
	//COMBINE
	//-----------------------------------------------------------

	public static int[] COMBINE_temp;

	static byte[] m_ParamLevel_COMBINE;
	static byte[] m_ParamPieces_COMBINE;
	static byte[] m_ParamAllowMinus_COMBINE;
	static byte[] m_ParamAnswers_COMBINE;
	static byte[] m_ParamShapes_COMBINE;

	static int[][] m_pieces_COMBINE;
	static int[] m_operators_COMBINE;

	static int[][] m_answers_COMBINE;

	static int m_subState_COMBINE_Ticks = 0;

	static int m_shapesAllowed_COMBINE;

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
				m_ParamLevel_COMBINE = 			Arrays.readByteArray("/levels.dat",1666,100);
				m_ParamPieces_COMBINE = 		Arrays.readByteArray("/levels.dat",1766,100);
				m_ParamAllowMinus_COMBINE = 	Arrays.readByteArray("/levels.dat",1866,100);
				m_ParamAnswers_COMBINE = 		Arrays.readByteArray("/levels.dat",1966,100);
				m_ParamShapes_COMBINE = 		Arrays.readByteArray("/levels.dat",2066,100);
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
}

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class cMiniGames {
	static long m_subStateTicks = 0;

	static byte[][] m_figure1;
	static byte[][] m_figure2;

	static byte[][] m_figure;

	static int MAX_FIGURES;
	static int[][] m_connections;
	static String[] m_names;

	static int m_currentFigure = 0;
	static int m_currentStar, m_drawStep;
	static int m_prevStarAnim, m_prevConfirmedStar;
	static int m_drawPercentage;
	static boolean[] m_isConnected = null;
	static boolean[] m_isVisible = null;
	static boolean[] m_isNotFake = null;
	static int m_animStarTicks, m_linkTicks;
	static int[] m_starsAnim, m_starsAnimFrame;
	static int[][] m_constellationByNumberOfSegments;
	static int[] m_constellationIndexes;
	static int lastUsedSegments = 0;
	
	static long m_ellapsedUpdateTime = 0;
	static long m_lastUpdateTime = 0;

	static int textEffectX = 0;
	static boolean m_textScrollFirstTime;
	static int m_penCurrentX;
	static int m_penCurrentY;
	static boolean m_showConstellationName;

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

}

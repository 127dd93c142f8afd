/*
 * Builds and draws a four-choice arithmetic quiz round. prepareQuestion reads the current level's
 * limits into minGap, maxStep and cancelCode. generateAnswers then fills scores with four target
 * values, spread far apart or set in near pairs, and shuffles them. buildExpression turns each
 * target into operands and operators in opSlots, and formatExpression renders them into
 * expressions. Because these methods share static state, prepareQuestion must run before the
 * others. handleState is the per-phase entry point: load, update, paint and release. Its update
 * and paint steps switch on GameCanvas.lastAction, while drawNumberBox and drawNumber paint digits
 * as sprite frames.
 */
import java.io.DataInputStream;
import java.util.Random;

public final class MathQuiz
{

	/**
	 * Draws value i as a grid of sprite digits centred on (j, k). The difficulty level chooses the
	 * layout: background frame l, i1 columns, j1 rows, box height k1 and highlight frame l1. When
	 * flag is set, the highlight alternates between l1 and l1+1, switching every 10 animation
	 * frames.
	 */
	static final void drawNumberBox(int i, int j, int k, boolean flag)
	{
		// These defaults match difficulty 2, so any difficulty outside 1 to 4 draws the 1-column,
		// 2-row layout.
		int l = 10;
		int i1 = 1;
		int j1 = 2;
		int k1 = 25;
		int l1 = 31;
		if (difficulty == 1)
		{
			l = 9;
			i1 = 1;
			j1 = 1;
			k1 = 14;
			l1 = 29;
		}
		else
		if (difficulty == 2)
		{
			l = 10;
			i1 = 1;
			j1 = 2;
			k1 = 25;
			l1 = 31;
		}
		else
		if (difficulty == 3)
		{
			l = 11;
			i1 = 1;
			j1 = 3;
			k1 = 36;
			l1 = 33;
		}
		else
		if (difficulty == 4)
		{
			l = 12;
			i1 = 2;
			j1 = 2;
			k1 = 25;
			l1 = 35;
		}
		// half the box width plus one pixel of left margin
		int i2 = (i1 * 14) / 2 + 1;
		// Half the box height, so the box is centred vertically; difficulty 3 gives k1 = 36 and an
		// offset of 18.
		int j2 = k1 / 2;
		if (flag)
		{
			GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, GameCanvas.animFrame % 20 >= 10 ? l1 + 1 : l1, j - i2, k - j2, 0, 0, 0);
		}
		GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, l, j - i2, k - j2, 0, 0, 0);
		int k2 = 0;
		for (int l2 = 0; l2 < j1; l2++)
		{
			for (int i3 = 0; i3 < i1; i3++)
			{
				// Cells step 12 pixels across and 11 down, inset by 2 pixels. k2 runs row by row,
				// so the 2x2 layout of difficulty 4 reads nibbles 0 to 3 left to right, then top
				// to bottom. Each nibble minus one is the frame drawn.
				GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, -1 + getNibble(i, k2++), (j + i3 * 12 + 2) - i2, (k + l2 * 11 + 2) - j2, 0, 0, 0);
			}
		}

	}

	/**
	 * Draws 0 to 99 centred on x = j; values of 100 or more draw nothing, and the method always
	 * returns 0. Digit d uses frame 16 + d in both branches, because 17 + (d - 1) equals 16 + d.
	 */
	static final int drawNumber(int i, int j, int k)
	{
		int l = 0;
		if (i < 10)
		{
			// Because i is below 10 here, i % 10 == 1 only for the value 1, which shifts right by
			// 3 pixels.
			if (i % 10 == 1)
			{
				l += 6;
			}
			GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 16 + i, (j + l / 2) - 6, k, 0, 0, 0);
		} else
		if (i < 100)
		{
			// A tens digit of 1 sits 6 pixels left, any other 7. For 42, frame 20 is drawn at j -
			// 13 and frame 18 at j - 1.
			int i1 = i / 10 != 1 ? 7 : 6;
			GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 17 + (i / 10 - 1), (j - i1) - 6, k, 0, 0, 0);
			GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, 17 + (i % 10 - 1), (j + 5) - 6, k, 0, 0, 0);
		}
		return 0;
	}

	// 0: load data, 1: update, 2: paint, 3: release data
	public static final void handleState(int i)
	{
		if (i == 0)
		{
			GameCanvas.stateValues = new int[4];
			GameCanvas.startQuestion();
			try
			{
				// Reads six 100-byte tables after skipping a fixed offset. If opening or reading
				// throws, the empty catch lets setup continue, and every array assigned after the
				// failing step keeps its previous value, including the work arrays allocated
				// below.
				DataInputStream inputstream = new DataInputStream("".getClass().getResourceAsStream("/levels.dat"));
				inputstream.skipBytes(4162);
				levelLayer0 = new byte[100];
				inputstream.readFully(levelLayer0, 0, 100);
				levelLayer1 = new byte[100];
				inputstream.readFully(levelLayer1, 0, 100);
				hasHiddenTable = new byte[100];
				inputstream.readFully(hasHiddenTable, 0, 100);
				levelLayer3 = new byte[100];
				inputstream.readFully(levelLayer3, 0, 100);
				levelLayer4 = new byte[100];
				inputstream.readFully(levelLayer4, 0, 100);
				levelLayer5 = new byte[100];
				inputstream.readFully(levelLayer5, 0, 100);
				inputstream.close();
				operatorTypes = new int[3];
				counts = new int[4];
				candidateValues = new int[4];
				solutionCopy = new int[4];
				doneFlags = new boolean[4];
			}
			catch (Exception _ex)
			{
			}
			GameCanvas.stateValues[0] = 0;
			GameCanvas.startQuiz(2, 0);
			GameCanvas.stateValues[2] = 3999;
		}
		if (i == 1)
		{
			// The switch below works on a copy of screenTransition taken each tick; stateTimer
			// counts update ticks.
			GameCanvas.lastAction = GameCanvas.screenTransition;
			stateTimer++;
			if (GameCanvas.lastAction != 1)
			{
				// Outside screen 1, an expired timer forces screen 1 and zeroes stateValues[2] so
				// case 1 can accumulate milliseconds into it.
				if (GameCanvas.updateTimer(true))
				{
					GameCanvas.screenTransition = 1;
					GameCanvas.lastAction = 1;
					GameCanvas.stateValues[2] = 0;
					GameCanvas.setSwipe(-5, -5);
					GameCanvas.commitResult();
				}
				GameCanvas.updateTurnTimer();
			}
			switch (GameCanvas.lastAction)
			{
			case 0: // '\0'
				if (GameCanvas.updateQuizState())
				{
					setState4(2);
				}
				break;

			case 1: // '\001'
				GameCanvas.stateValues[2] += GameCanvas.frameDeltaMs;
				// Screen 1 ends on any pressed or repeating key, or after 1500 ms of summed frame
				// time.
				if ((GameCanvas.keysDown | GameCanvas.keysRepeating) != 0 || GameCanvas.stateValues[2] >= 1500)
				{
					GameCanvas.hasPendingAction();
				}
				break;

			case 4: // '\004'
				checkSolution();
				break;

			case 5: // '\005'
				setState4(8);
				break;

			case 2: // '\002'
				if (GameCanvas.tickAnimTimer())
				{
					setState4(3);
				}
				break;

			case 3: // '\003'
				// For example, level 50 gives 50 * 9 / 100 = 4 by integer division.
				GameCanvas.stateValues[1] = (GameCanvas.currentLevel * 9) / 100;
				generateLevel();
				// Screen 3 builds the level and moves to 5, which moves to 8 on the next tick.
				setState4(5);
				break;

			case 6: // '\006'
			case 7: // '\007'
				// Screens 6 and 7 wait for their timer and then rebuild through screen 3.
				if (GameCanvas.tickRecoveryTimer())
				{
					setState4(3);
				}
				break;

			case 8: // '\b'
				updateSelection();
				break;
			}
		}
		if (i == 2)
		{
			GameCanvas.drawMessageBox(GameCanvas.graphics, GameCanvas.strings[6]);
			GameCanvas.drawTimerDigits();
			// Screens 0 to 2 paint their own view; every other screen paints the board, with the
			// result panel over it on 6 and 7.
			if (GameCanvas.lastAction == 2 || GameCanvas.lastAction == 1 || GameCanvas.lastAction == 0)
			{
				if (GameCanvas.lastAction == 1)
				{
					GameCanvas.drawTitleScreen();
				} else
				if (GameCanvas.lastAction == 0)
				{
					GameCanvas.drawCurrentScreen(false);
				} else
				{
					GameCanvas.drawNumberPanel(GameCanvas.countdown);
				}
			} else
			{
				drawBoard3();
			}
			if (GameCanvas.lastAction == 6)
			{
				GameCanvas.drawResultPanel(true);
			} else
			if (GameCanvas.lastAction == 7)
			{
				GameCanvas.drawResultPanel(false);
			}
			// The turn counter is shown on every screen except 0.
			if (GameCanvas.lastAction > 0)
			{
				GameCanvas.drawTurnCounter();
			}
		}
		if (i == 3)
		{
			// Releases every loaded table and work array, so a load call must come before the next
			// update or paint that uses them.
			levelLayer5 = null;
			levelLayer4 = null;
			levelLayer3 = null;
			hasHiddenTable = null;
			levelLayer1 = null;
			levelLayer0 = null;
			operatorTypes = null;
			counts = null;
			candidateValues = null;
			doneFlags = null;
			solutionCopy = null;
		}
	}

	static final int randomRange(int i, int j)
	{
		// Returns a value in [i, j] inclusive. Masking the sign bit keeps the dividend
		// non-negative, so for i = 3 and j = 7 the modulus 5 gives 0 to 4, and adding 3 gives 3 to
		// 7. If j == i - 1 the divisor is zero and % throws ArithmeticException.
		return ((random.nextInt() & 0x7fffffff) % ((j - i) + 1)) + i;
	}

	// picks two values in [i, j] that are at least minGap apart
	static final void pickFarPair(int i, int j, int k, int l)
	{
		// Writes into scores[k] and scores[l], placing the second value on whichever side of the
		// first still has minGap of room. With range 0 to 20, minGap 5 and a first value of 18,
		// only 2 remains above, so the second comes from 0 to 13.
		scores[k] = randomRange(i, j);
		if (scores[k] == j)
		{
			scores[l] = randomRange(i, scores[k] - minGap);
		} else
		if (scores[k] == i)
		{
			scores[l] = randomRange(scores[k] + minGap, j);
		} else
		if (j - scores[k] >= minGap)
		{
			scores[l] = randomRange(scores[k] + minGap, j);
		} else
		{
			scores[l] = randomRange(i, scores[k] - minGap);
		}
	}

	// picks two values in [i, j] that are at most maxStep apart
	static final void pickNearPair(int i, int j, int k, int l)
	{
		// The second value always differs from the first and lies within maxStep of it. It goes
		// above the first unless the first equals j: with j = 20 and maxStep 3, a first value of
		// 20 gives 17 to 19. In the middle case it is capped at j.
		scores[k] = randomRange(i, j);
		if (scores[k] == j)
		{
			scores[l] = randomRange(j - maxStep, j - 1);
		} else
		if (scores[k] == i)
		{
			scores[l] = randomRange(i + 1, i + maxStep);
		} else
		{
			scores[l] = randomRange(scores[k] + 1, Math.min(j, scores[k] + maxStep));
		}
	}

	static final void shuffleScores()
	{
		// Swaps each entry with one of indices 0 to 3, so scores needs at least four entries.
		for (int i = 0; i < scores.length; i++)
		{
			int j = scores[i];
			int k = randomRange(0, 3);
			scores[i] = scores[k];
			scores[k] = j;
		}

	}

	// fills opSlots with operands (even slots) and operators (odd slots) for the given result
	static final int buildExpression(int i, int j)
	{
		// Operator codes are 0 '+', 1 '-', 2 '*' and 3 '/', matching formatExpression. The return
		// value is the result the operands actually produce, which cases 3, 4 and 9 can change
		// from the request.
		int k = 0;
		int l = 0;
		int i1 = 0;
		int j1 = 0;
		for (int k1 = 0; k1 < opSlots.length; k1++)
		{
			// Marking every slot -1 makes formatExpression skip the slots a shorter pattern leaves
			// unused.
			opSlots[k1] = -1;
		}

		switch (j)
		{
		case 0: // '\0'
			opSlots[0] = i;
			break;

		case 1: // '\001'
			opSlots[0] = randomRange(0, i);
			opSlots[1] = 0;
			opSlots[2] = i - opSlots[0];
			break;

		case 2: // '\002'
			opSlots[2] = randomRange(0, i);
			opSlots[1] = 1;
			opSlots[0] = i + opSlots[2];
			break;

		case 3: // '\003'
			opSlots[1] = 2;
			// A prime target is moved to a composite neighbour so it can be split into two
			// factors: 2 becomes 4, and any other prime becomes p + 1, or p - 1 if p + 1 would
			// exceed cancelCode. For example, 7 becomes 8.
			for (int l1 = 0; l1 < primes.length; l1++)
			{
				if (i == primes[l1])
				{
					if (i == 2)
					{
						i = 4;
					} else
					if (i + 1 > cancelCode)
					{
						i--;
					} else
					{
						i++;
					}
				}
			}

			// A zero target becomes a random non-zero number times 0.
			if (i == 0)
			{
				opSlots[0] = randomRange(1, cancelCode);
				opSlots[2] = 0;
			} else
			{
				int j2;
				int i2 = j2 = randomRange(1, i);
				// Only j2 is tested, so this loop merely advances i2 past i whenever j2 does not
				// divide i. The for loop then lowers j2 to the nearest divisor at or below its
				// start, 1 at worst. For i = 12 and j2 = 5, j2 steps down to 4, giving 4 * 3.
				while (i % j2 != 0 && ++i2 <= i) { }
				if (i2 > i)
				{
					for (; i % j2 != 0; j2--) { }
				}

				opSlots[0] = j2;
				opSlots[2] = i / j2;
			}
			break;

		case 4: // '\004'
			if (i == 0)
			{
				i = 1;
			}
			// Choosing the divisor from 1 to cancelCode / i keeps the dividend within cancelCode.
			// With i = 6 and cancelCode 50, k2 is 1 to 8, so 8 yields 48 / 8. A zero target is
			// turned into 1, and 1 is returned.
			int k2 = randomRange(1, cancelCode / i);
			int l2 = k2 * i;
			opSlots[0] = l2;
			opSlots[1] = 3;
			opSlots[2] = k2;
			break;

		case 5: // '\005'
			opSlots[1] = 0;
			opSlots[3] = 0;
			// Three addends: i3 is split into the first two, and i - i3 is the third.
			int i3 = randomRange(0, i);
			int j3 = i - i3;
			opSlots[0] = randomRange(0, i3);
			opSlots[2] = i3 - opSlots[0];
			opSlots[4] = j3;
			break;

		case 6: // '\006'
			opSlots[3] = 1;
			opSlots[1] = 0;
			// For a + b - c, c is drawn first and a + b must equal i + c.
			int k3 = randomRange(0, i);
			int l3 = randomRange(0, i + k3);
			int i4 = (i + k3) - l3;
			opSlots[0] = l3;
			opSlots[2] = i4;
			opSlots[4] = k3;
			break;

		case 7: // '\007'
			opSlots[1] = 1;
			opSlots[3] = 1;
			// For a - b - c, a - b is set to i + c, so a = i + c + b.
			int j4 = randomRange(0, i);
			int k4 = i + j4;
			opSlots[2] = randomRange(0, k4);
			opSlots[0] = k4 + opSlots[2];
			opSlots[4] = j4;
			break;

		case 8: // '\b'
			opSlots[1] = 1;
			opSlots[3] = 0;
			// For a - b + c, a - b equals i - c, which is never negative, and adding c gives back
			// i.
			int l4 = randomRange(0, i);
			int i5 = randomRange(0, i - l4);
			opSlots[0] = (i - l4) + i5;
			opSlots[2] = i5;
			opSlots[4] = l4;
			break;

		case 9: // '\t'
			// For a three-factor product, the target is first split into k * l as in case 3, then
			// k is moved off primes and split again. Because k can change, the target is
			// recomputed from the three operands. For i = 12 with k = 3 and l = 4, k becomes 4,
			// which may give 2 * 2 * 4 = 16 as the result.
			opSlots[1] = 2;
			opSlots[3] = 2;
			for (int j5 = 0; j5 < primes.length; j5++)
			{
				if (i == primes[j5])
				{
					if (i == 2)
					{
						i = 4;
					} else
					if (i + 1 > cancelCode)
					{
						i--;
					} else
					{
						i++;
					}
				}
			}

			if (i == 0)
			{
				k = randomRange(1, cancelCode);
				l = 0;
			} else
			{
				int l5;
				int k5 = l5 = randomRange(1, i);
				while (i % l5 != 0 && ++k5 <= i) { }
				if (k5 > i)
				{
					for (; i % l5 != 0; l5--) { }
				}

				k = l5;
				l = i / l5;
			}
			for (int i6 = 0; i6 < primes.length; i6++)
			{
				if (k == primes[i6])
				{
					if (k == 2)
					{
						k = 4;
					} else
					if (k + 1 > cancelCode)
					{
						k--;
					} else
					{
						k++;
					}
				}
			}

			if (k == 0)
			{
				i1 = randomRange(1, cancelCode);
				opSlots[0] = i1;
				opSlots[2] = 0;
			} else
			{
				int k6;
				int j6 = k6 = randomRange(1, k);
				while (k % k6 != 0 && ++j6 <= k) { }
				if (j6 > k)
				{
					for (; k % k6 != 0; k6--) { }
				}

				i1 = k6;
				opSlots[0] = i1;
				opSlots[2] = k / k6;
			}
			opSlots[4] = l;
			i = opSlots[0] * opSlots[2] * opSlots[4];
			break;
		}
		return i;
	}

	/**
	 * Mode k chooses the pattern of the four values. Mode 0 makes all four at least minGap apart.
	 * Mode 1 makes one near pair plus a far pair. Mode 2 makes two near pairs kept minGap apart.
	 * Mode 3 places the second near pair right beside the first. The order is shuffled at the end.
	 */
	static final void generateAnswers(int i, int j, int k)
	{
		switch (k)
		{
		case 0: // '\0'
			pickFarPair(i, j, 0, 1);
			int l;
			int i1;
			if (scores[0] < scores[1])
			{
				l = scores[0];
				i1 = scores[1];
			} else
			{
				l = scores[1];
				i1 = scores[0];
			}
			// j1 is the starting layout for the second pair relative to the first pair's low end l
			// and high end i1. Layout 0 puts one below and one between, 1 one below and one above,
			// 2 both below, 3 between and above, 4 both between, 5 both above. A layout that does
			// not fit moves on to the next one.
			int j1 = randomRange(0, 5);
			boolean flag = false;
			int j2;
			for (j2 = 1; !flag; j2++)
			{
				// widen the range after too many failed attempts
				if (j2 > 6)
				{
					System.out.println((new StringBuffer()).append("Allocated pair: [").append(scores[0]).append(", ").append(scores[1]).append("]").toString());
					System.out.println((new StringBuffer()).append("Min: ").append(i).toString());
					System.out.println((new StringBuffer()).append("Max: ").append(j).toString());
					System.out.println("The range of numbers selected is not enough wide for allocate four far numbers");
					System.out.println("Make sure that (Max - Min) >= 6 * m_minDifferenceForFar - 3");
					// j2 counts attempts; after six, the upper bound grows by one and the first
					// pair is redrawn.
					j++;
					j2 = 1;
					pickFarPair(i, j, 0, 1);
					l = Math.min(scores[0], scores[1]);
					i1 = Math.max(scores[0], scores[1]);
				}
				switch (j1)
				{
				case 0: // '\0'
					// With range 0 to 40, minGap 5, l = 10 and i1 = 30, this layout fits: one
					// value comes from 0 to 5 and the other from 15 to 25.
					if (l - i >= minGap && i1 - l >= 2 * minGap)
					{
						scores[2] = randomRange(i, l - minGap);
						scores[3] = randomRange(l + minGap, i1 - minGap);
						flag = true;
						break;
					}
					j1 = 1;
					break;

				case 1: // '\001'
					if (l - i >= minGap && j - i1 >= minGap)
					{
						scores[2] = randomRange(i, l - minGap);
						scores[3] = randomRange(i1 + minGap, j);
						flag = true;
					} else
					{
						j1 = 2;
					}
					break;

				case 2: // '\002'
					// The sub-range below l - minGap must be wide enough for pickFarPair to fit
					// two values minGap apart.
					if (l - minGap - i >= 2 * minGap - 1)
					{
						pickFarPair(i, l - minGap, 2, 3);
						flag = true;
					} else
					{
						j1 = 3;
					}
					break;

				case 3: // '\003'
					if (i1 - l >= 2 * minGap && j - i1 >= minGap)
					{
						scores[2] = randomRange(l + minGap, i1 - minGap);
						scores[3] = randomRange(i1 + minGap, j);
						flag = true;
					} else
					{
						j1 = 4;
					}
					break;

				case 4: // '\004'
					if (i1 - minGap - l - minGap >= 2 * minGap - 1)
					{
						pickFarPair(l + minGap, i1 - minGap, 2, 3);
						flag = true;
					} else
					{
						j1 = 5;
					}
					break;

				case 5: // '\005'
					if (j - i1 - minGap >= 2 * minGap - 1)
					{
						pickFarPair(i1 + minGap, j, 2, 3);
						flag = true;
					} else
					{
						j1 = 0;
					}
					break;
				}
			}

			break;

		case 1: // '\001'
			scores[0] = randomRange(i, j);
			if (scores[0] == j)
			{
				scores[1] = randomRange(j - maxStep, j - 1);
				pickFarPair(i, scores[1] - minGap, 2, 3);
				break;
			}
			if (scores[0] == i)
			{
				scores[1] = randomRange(i + 1, i + maxStep);
				pickFarPair(scores[1] + minGap, j, 2, 3);
				break;
			}
			int l1 = 0;
			int k2 = 0;
			int i3;
			int k3;
			// After this branch, i3 is the lower and k3 the upper value of the near pair,
			// whichever side scores[1] fell on.
			if (randomRange(0, 1) == 1)
			{
				scores[1] = Math.min(randomRange(scores[0] + 1, scores[0] + maxStep), j);
				k3 = scores[1];
				i3 = scores[0];
			} else
			{
				scores[1] = Math.max(randomRange(scores[0] - maxStep, scores[0] - 1), i);
				k3 = scores[0];
				i3 = scores[1];
			}
			int l3 = randomRange(0, 2);
			boolean flag1 = false;
			while (!flag1)
			{
				switch (l3)
				{
				case 0: // '\0'
					if (j - k3 >= minGap && i3 - i >= minGap)
					{
						scores[2] = randomRange(i, i3 - minGap);
						scores[3] = randomRange(k3 + minGap, j);
						flag1 = true;
					} else
					{
						l3 = 1;
					}
					// fall through

				case 1: // '\001'
					// Puts the far pair below the near pair; case 2 puts it above.
					if (i3 - i >= 3 * minGap)
					{
						pickFarPair(i, i3 - minGap, 2, 3);
						flag1 = true;
					} else
					{
						l3 = 2;
					}
					break;

				case 2: // '\002'
					if (j - k3 >= 3 * minGap)
					{
						pickFarPair(k3 + minGap, j, 2, 3);
						flag1 = true;
					} else
					{
						l3 = 0;
					}
					break;
				}
			}

			break;

		case 2: // '\002'
			scores[0] = randomRange(i, j);
			if (scores[0] == j)
			{
				scores[1] = randomRange(j - maxStep, j - 1);
				pickNearPair(i, scores[1] - minGap, 2, 3);
				break;
			}
			if (scores[0] == i)
			{
				scores[1] = randomRange(i + 1, i + maxStep);
				pickNearPair(scores[1] + minGap, j, 2, 3);
				break;
			}
			int j3 = 0;
			int i4 = 0;
			int l4;
			int j5;
			if (randomRange(0, 1) == 1)
			{
				scores[1] = Math.min(randomRange(scores[0] + 1, scores[0] + maxStep), j);
				j5 = scores[1];
				l4 = scores[0];
			} else
			{
				scores[1] = Math.max(randomRange(scores[0] - maxStep, scores[0] - 1), i);
				j5 = scores[0];
				l4 = scores[1];
			}
			int j4 = randomRange(0, 1);
			boolean flag2 = false;
			while (!flag2)
			{
				switch (j4)
				{
				case 0: // '\0'
					// A near pair needs at least two values of room beyond the minGap clearance.
					if (l4 - minGap - i >= 2)
					{
						pickNearPair(i, l4 - minGap, 2, 3);
						flag2 = true;
					} else
					{
						j4 = 1;
					}
					// fall through

				case 1: // '\001'
					if (j - j5 - minGap >= 2)
					{
						pickNearPair(j5 + minGap, j, 2, 3);
						flag2 = true;
					} else
					{
						j4 = 0;
					}
					break;
				}
			}

			break;

		case 3: // '\003'
			pickNearPair(i, j, 0, 1);
			// The second near pair goes just below scores[0] when there is room, otherwise just
			// above scores[1]. A maxStep of 1 is widened to 2 here, so scores[0] = 10 with maxStep
			// 3 draws from 7 to 9.
			if (scores[0] - i >= 2)
			{
				pickNearPair(scores[0] - (maxStep != 1 ? maxStep : 2), scores[0] - 1, 2, 3);
			} else
			{
				pickNearPair(scores[1] + 1, (scores[1] + (maxStep != 1 ? maxStep : 2)), 2, 3);
			}
			break;
		}
		shuffleScores();
	}

	static final void clearCorrectIndex()
	{
		// -1 means no correct answer slot has been chosen.
		correctIndex = -1;
	}

	static final void formatExpression(int i)
	{
		// Joins the operands in even slots and the operator symbols in odd slots, skipping slots
		// set to -1. Slots {12, 1, 5, -1, -1} give "12-5".
		expressions[i] = "";
		for (int j = 0; j < opSlots.length; j++)
		{
			if (opSlots[j] == -1)
			{
				continue;
			}
			if (j == 0 || j == 2 || j == 4)
			{
				StringBuffer stringbuffer = new StringBuffer();
				String as[] = expressions;
				as[i] = stringbuffer.append(as[i]).append(opSlots[j]).toString();
				continue;
			}
			switch (opSlots[j])
			{
			case 0: // '\0'
				StringBuffer stringbuffer1 = new StringBuffer();
				String as1[] = expressions;
				as1[i] = stringbuffer1.append(as1[i]).append("+").toString();
				break;

			case 1: // '\001'
				StringBuffer stringbuffer2 = new StringBuffer();
				String as2[] = expressions;
				as2[i] = stringbuffer2.append(as2[i]).append("-").toString();
				break;

			case 2: // '\002'
				StringBuffer stringbuffer3 = new StringBuffer();
				String as3[] = expressions;
				as3[i] = stringbuffer3.append(as3[i]).append("*").toString();
				break;

			case 3: // '\003'
				StringBuffer stringbuffer4 = new StringBuffer();
				String as4[] = expressions;
				as4[i] = stringbuffer4.append(as4[i]).append("/").toString();
				break;
			}
		}

	}

	static final void prepareQuestion()
	{
		GameCanvas.lastRangeCheck = 0;
		clearCorrectIndex();
		byte byte0 = GameCanvas.currentLevel;
		if (GameCanvas.modeStage == 2)
		{
			// Only in mode stage 2: each offsetX entry gets 0 to 10, and correctIndex gets 0 to 3
			// when the level flag is non-zero.
			for (int i = 0; i < offsetX.length; i++)
			{
				offsetX[i] = ((GameCanvas.random.nextInt() & 0x7fffffff) % 11) + 0;
			}

			if (levelFlags[byte0] != 0)
			{
				correctIndex = ((GameCanvas.random.nextInt() & 0x7fffffff) % 4) + 0;
			}
		}
		// Levels below 34 always use label 227 and leave isPaused false; later levels pick either
		// setting with equal odds.
		if (byte0 < 34)
		{
			isPaused = false;
			levelLabel = GameCanvas.strings[227];
		} else
		if (((GameCanvas.random.nextInt() & 0x7fffffff) % 2) + 0 == 0)
		{
			isPaused = false;
			levelLabel = GameCanvas.strings[227];
		} else
		{
			isPaused = true;
			levelLabel = GameCanvas.strings[228];
		}
		// Sprite 0 starts at x 178 moving left, sprite 2 at x -50 moving right, sprite 1 at y 199
		// moving up and sprite 3 at y -50 moving down.
		spriteX[0] = 178;
		spriteX[1] = GameCanvas.stateValues[2];
		spriteX[2] = -50;
		spriteX[3] = GameCanvas.stateValues[2];
		spriteY[0] = GameCanvas.stateValues[3];
		spriteY[1] = 199;
		spriteY[2] = GameCanvas.stateValues[3];
		spriteY[3] = -50;
		spriteVelX[0] = -10;
		spriteVelX[1] = 0;
		spriteVelX[2] = 10;
		spriteVelX[3] = 0;
		scrollOffsets[0] = -10;
		scrollOffsets[1] = 0;
		scrollOffsets[2] = 10;
		scrollOffsets[3] = 0;
		spriteVelY[0] = 0;
		spriteVelY[1] = -10;
		spriteVelY[2] = 0;
		spriteVelY[3] = 10;
		spriteSpeedY[0] = 0;
		spriteSpeedY[1] = -10;
		spriteSpeedY[2] = 0;
		spriteSpeedY[3] = 10;
		// These per-level limits must be set before generateAnswers, since the pair pickers read
		// them.
		maxStep = levelHeights[byte0];
		minGap = levelSpacing[byte0];
		int ai[] = {
			-1, -1, -1, -1
        };
		ai[0] = levelCounts[byte0];
		ai[1] = levelOffsetB[byte0];
		ai[2] = levelGroups[byte0];
		ai[3] = levelFlagsA[byte0];
		// Shuffles the level's four expression patterns so the pattern each answer gets varies
		// from round to round.
		for (int j = 0; j < 4; j++)
		{
			int k = ai[j];
			int j1 = randomRange(0, 3);
			ai[j] = ai[j1];
			ai[j1] = k;
		}

		// cancelCode caps operands in buildExpression and sets the fallback range for zero
		// targets.
		cancelCode = levelMaxValues[byte0];
		boolean flag;
		// regenerate until all four results differ
		do
		{
			// The duplicate check runs after buildExpression, because prime nudging and
			// recomputation can make two results equal.
			flag = true;
			generateAnswers(levelMinValues[byte0], levelMaxValues[byte0], levelModes[byte0]);
			for (int l = 0; l < 4; l++)
			{
				scores[l] = buildExpression(scores[l], ai[l]);
				formatExpression(l);
			}

			for (int i1 = 0; i1 < 4; i1++)
            {
                for (int l1 = i1 + 1; l1 < 4; l1++)
                {
                    if (scores[i1] == scores[l1])
                    {
                        flag = false;
                        // This break leaves only the inner loop, but flag is already false, so the
                        // whole round is regenerated.
                        break;
                    }
                }

            }

        } while (!flag);
		System.out.println((new StringBuffer()).append("level_currentLevel=").append(GameCanvas.currentLevel).toString());
	}

	static byte levelData[];
	static int blockIndex = 0;
	static long gameSeed = 0L;
	static int hiddenCount;
	static int pulseTimer;
	static int angleSteps[];
	static int columnIndex[];
	static int outPos;
	static int spawnCount;
	static boolean resetPending;
	static int stepIndex = 0;
	static int direction = 0;
	static int waitTime;
	static byte typeData[];
	static byte levelLayer0[];
	static byte levelLayer1[];
	static byte hasHiddenTable[];
	static byte levelLayer3[];
	static byte levelLayer4[];
	static byte levelLayer5[];
	static int operatorTypes[];
	static int counts[];
	static int candidateValues[];
	static boolean doneFlags[];
	static int solutionCopy[];
	/**
	 * Chooses the drawNumberBox layout; values 1 to 4 are recognised.
	 */
	static int difficulty;
	static int stateTimer = 0;
	static byte levelMinValues[];
	static short levelMaxValues[];
	static byte levelModes[];
	static byte levelHeights[];
	static byte levelSpacing[];
	static byte levelCounts[];
	static byte levelOffsetB[];
	static byte levelGroups[];
	static byte levelFlagsA[];
	static byte levelFlags[];
	static String levelLabel = "";
	static boolean isPaused;
	static int spriteX[];
	static int spriteY[];
	static int spriteVelX[];
	static int scrollOffsets[];
	static int spriteVelY[];
	static int spriteSpeedY[];
	static String expressions[];
	/**
	 * Index of the correct answer, or -1 when none is set.
	 */
	static int correctIndex;
	/**
	 * Operands in slots 0, 2 and 4 and operator codes in slots 1 and 3; -1 marks an empty slot.
	 */
	static int opSlots[];
	static int offsetX[];
	static int maxStep;
	static int minGap;
	/**
	 * The four answer values; generateAnswers fills them and buildExpression overwrites each with
	 * its actual result.
	 */
	static int scores[];
	static int cancelCode;
	/**
	 * Only primes up to 199 are listed, so larger prime targets are not moved before factoring.
	 */
	static final short primes[] = {
		2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 
		31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 
		73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 
		127, 131, 137, 139, 149, 151, 157, 163, 167, 173, 
		179, 181, 191, 193, 197, 199
	};
	/**
	 * Used only by randomRange; prepareQuestion also draws from GameCanvas.random.
	 */
	static Random random = new Random();
	static int animFrames[];

}

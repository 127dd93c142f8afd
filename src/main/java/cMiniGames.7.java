public final class cMiniGames
{
//-----------------------------------------------------------------------------------------------------------------------------------
// Params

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

	static String m_strPrompt = "";
	static String m_strPrompt_1 = "";
	static String m_strPrompt_2 = "";
	static boolean m_isMostToLeast;
	static int[] m_expressionsX;
	static int[] m_expressionsY;
	static int[] m_expressionsVelocitysX;
	static int[] m_expressionsAccelerationsX;
	static int[] m_expressionsVelocitysY;
	static int[] m_expressionsAccelerationsY;
	static String[] m_expressionsStrings;
	static int m_flippedExpression;
	// Operands in the even slots, operators in the odd slots, -1 marks an unused slot
	static int[] m_expression;
	static int[] m_expressionsShakeOffsets;
	static int m_maxDifferenceForNear;
	static int m_minDifferenceForFar;
	
	//-----------------------------------------------------------------------------------------------------------------------------------
	/* All of the result values end up being stored here */
	static int[] m_results;
	static int m_maxResult;
	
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
}

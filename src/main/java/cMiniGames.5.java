public final class cMiniGames
{
    static long m_subStateTicks = 0L;

    // fractions
    public static int[] FRACTIONS_temp = null;
    
    static byte[] m_ParamLevel_Fractions;
    static byte[] m_ParamShapes_Fractions;
    static byte[] m_ParamDivisions_Fractions;
    static byte[] m_ParamColors_Fractions;
    static byte[] m_ParamAnswers_Fractions;
    static byte[] m_ParamAnswersWithSameNumerator_Fractions;
    static byte[] m_ParamAnswersWithSameDenominator_Fractions;
    
    static final int Palette[] =
    {                    
        0xFF0000, // red
        0x00FF00, // green
        0x0000FF, // blue
        0xFFFF00, // yellow
        0xFF00FF, // magenta
        0xFF8000, // orange
    };

    static int m_partList[];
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

    // domino
    static int[] mOpList;
    static int[] mAnswerElementIndexList;
    static int[] mQuestionElementList;
    static boolean[] mQuestionElementDisplayList;
    static int mnElementCount;
    static boolean mbUseNumber;
    static int mAnswerElementCounter;
    static int mnCurSelectAnswerElementIndex;
    static int mnCurSelectIndex;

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
                m_ParamLevel_Fractions                               = Arrays.readByteArray("/levels.dat", 7062, 99);
                m_ParamShapes_Fractions                              = Arrays.readByteArray("/levels.dat", 7161, 99);
                m_ParamDivisions_Fractions                           = Arrays.readByteArray("/levels.dat", 7260, 99);
                m_ParamColors_Fractions                              = Arrays.readByteArray("/levels.dat", 7359, 99);
                m_ParamAnswers_Fractions                             = Arrays.readByteArray("/levels.dat", 7458, 99);
                m_ParamAnswersWithSameNumerator_Fractions            = Arrays.readByteArray("/levels.dat", 7557, 99);
                m_ParamAnswersWithSameDenominator_Fractions          = Arrays.readByteArray("/levels.dat", 7656, 99);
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
                                    if ((attempts % 30) == 0)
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
                                    if ((attempts % 30) == 0)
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

                                    if ((attempts % 30) == 0)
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

}

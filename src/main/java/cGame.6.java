import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable
{
	//<editor-fold defaultstate="collapsed" desc="Define">
static boolean cheatOn = false;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Save Data">
	public static ASprite[] load_commonSpriteArray;
	public static byte[] load_stringBuffer;

    public static byte[] record_buffData = new byte[782];
    public static boolean NEEDRESETIGP = true;

    	public static void ResetRecord(boolean needsave)
	 {
	  if (needsave) {
        if(NEEDRESETIGP)
        {
        	SetRecordDataByte(18, 1);
        	NEEDRESETIGP = false;
        }

        SetRecordPlayerName(7, "");
        SetRecordDataByte(13, 2);
        SetRecordDataShort(14, 1900);
        SetRecordDataByte(16, 1);
        SetRecordDataByte(17, 1);
        SetRecordDataByte(641, 0);
        SetRecordDataByte(646, 0);
    }

    for (int i = 21; i < 782; i++)
    {
        record_buffData[i]=0;
    }

	for(int i=0;i<5;i++)
	{   // 5 categories
		unlock(i,0);
	}
    SetRecordDataByte(545,1);
    SetRecordDataByte(546,1);
    SetRecordDataByte(590,0);
    SetRecordDataByte(591,0);
	 }

    public static void SetRecordDataByte(int offset, int data)
    {
        record_buffData[offset] = (byte)data;
    }

    public static byte GetRecordDataByte(int offset)
    {
        return record_buffData[offset];
    }

     public static void SetRecordDataShort(int offset, int data)
    {
        record_buffData[offset] = (byte)(data & 0xFF);
				record_buffData[offset+1] = (byte)((data>>8) & 0xFF);
    }

     public static short GetRecordDataShort(int offset)
    {
        return (short)((record_buffData[offset]&0xff) +((record_buffData[offset+1]&0xff)<<8));
    }
//</editor-fold>

	public static int currentCommonQuestion;
public static int question_textScroll ;
	static boolean s_bInQuestion = false;
	static boolean m_quizTrueSelected;
//<editor-fold defaultstate="collapsed" desc="Key Game">
public static Graphics g;
//</editor-fold>



//<editor-fold defaultstate="collapsed" desc="Game">
	public static int game_quizScreen;
	public static boolean game_skipQuiz;
	public static int game_keyPressed;
	public static int game_keyReleased;
	public static int game_lastKeyPressed;
	public static int game_keyRepeatCount;
	public static int game_keyPressedSingle;
	public static int game_keyPressedHeld;
	public static int game_nextSubState;
	public static int game_currentGameMode, game_currentGameCategory, game_currentGameDifficulty, game_currentTrainingMode;
	public static boolean game_isPlayingTutorialMode;
		public static int game_overallGameGrade;
	public static int game_unlock;
	public static int[] game_unlocksIndex = new int[5];
	public static int game_unlocksCount;
	public static Random game_random = new Random();
	static int globalTick = 0;
		public static boolean UpdateUnlockGame()
	{
		boolean hasUnlocked = false;
		int treshold = 5;
		if (game_currentGameMode == 0)
		{
			game_unlocksCount = 0;
			for (int i=0; i<5; i++)
			{
				int totalCategoryPlayedNum = GetCategoryPlayTimes(i);
				for (int j=0; j<3; j++) // 3 levels
				{
					boolean playedEnough = j*treshold <= totalCategoryPlayedNum;
					
					boolean scoredEnough = record_buffData[481+i] > j*25;
					
					boolean canUnlock = playedEnough || scoredEnough;
					
					if (canUnlock)
					{
						if (islocked(i, j))
						{
							hasUnlocked = true;
							game_unlock = unlock(i, j);
							game_unlocksIndex[game_unlocksCount++] = game_unlock;
							break;
						}
					}
				}
			}
		}
		else if (game_currentGameMode == 1 && game_currentTrainingMode != 0)
		{
			int playedKey = (game_currentTrainingMode == 1) ? 590 : 591;
			int totalModePlayedNum = GetRecordDataByte(playedKey) & 0xFF;
			totalModePlayedNum++;
			SetRecordDataByte(playedKey, totalModePlayedNum);

			int[] gameList = (game_currentTrainingMode == 1) ? cStates.m_authorityStressGameList
					: cStates.m_physicalStressGameList;
			int key = (game_currentTrainingMode == 1) ? 545 : 546;
			int unlockedState = GetRecordDataByte(key) & 0xFF;
			int idx = 0;
			for (; idx < 3 && (unlockedState & (1 << idx)) != 0; idx++);

			boolean switchCondition = (totalModePlayedNum >= (treshold * (idx)));
			boolean switchCondition2 = ((game_overallGameGrade == 0)
														&& (game_currentGameDifficulty != 0));
			if ((switchCondition || switchCondition2)
					&& ((game_currentTrainingMode == 1 && idx < 2) || (game_currentTrainingMode == 2 && idx < 3)))
			{
				SetRecordDataByte(key, unlockedState | (1 << (idx)));
				
				hasUnlocked = true;
				
				game_unlock = gameList[idx] - 15;
				game_unlocksCount = 0;
				game_unlocksIndex[game_unlocksCount++] = game_unlock;
			}
		}
	
		if (hasUnlocked)
		{
			NewMascot_Reset();

			NewMascot_setText("", getString(load_stringBuffer, 323));
			NewMascot_setGradient(224, 283);

			NewMascot_SetPosition(30, 418);
			NewMascot_SetTargetPosition(30, 265);
			NewMascot_AddAnimation(0, 0);

			NewMascot_Rewind();
			NewMascot_setVisible(true);
		}
	

		return hasUnlocked;
	}
	
	public static int unlock(int cat, int number_level)
	{
		int data = 541;
		int id = cat*3 + number_level;
		int field = 1 << id;

		SetRecordDataInt(data, GetRecordDataInt(data) | field);	
		
		return id;
	}
	
	public static boolean islocked(int category, int level)
	{
		int data = 541;
		game_unlock = category*3 + level;
		
		return ((GetRecordDataInt(data) & (1 << game_unlock)) == 0);
	}

   	public static void render_drawCountdown(int grade)
	{
		int x = 120;
		int y = 150;
		final int extra_size = 0;

		g.setClip(0, 0, 240, 300);

		g.setColor(0xffffff);
		g.fillRect(x-45 - extra_size, y-45+1 - extra_size, 90 + extra_size*2, 88 + extra_size*2);
		g.setColor(0x000000);
		g.drawRect(x-45 - extra_size, y-45+1 - extra_size, (90 + extra_size*2) - 1, (88 + extra_size*2) - 1);
        if (grade<=1000)
        {
        	load_commonSpriteArray[7].SetCurrentPalette(2);
            load_commonSpriteArray[7].DrawString( g,getString(load_stringBuffer,88 ), x, y,3);
            	load_commonSpriteArray[7].SetCurrentPalette(1);
        }
				else
				{
				load_commonSpriteArray[7].SetCurrentPalette(1);
				load_commonSpriteArray[7].DrawNumber(g,grade/1000, x, y, 3);
				}
	}
	
	static boolean controlsShowed = false;
	
	public static boolean UpdateQuestion()
	{
        if (game_currentGameMode == 1 && controlsShowed)
    	{
        	controlsShowed = false;
    		return true;
    	}
        
		switch (game_quizScreen)
		{
			case 0:
            {
                s_bInQuestion = true;

				NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion));
                s_bInQuestion = false;

				if(game_skipQuiz)
				{
					return true;
				}
				// confirm keys
				else if(((game_keyPressedSingle&0x40020) != 0) || ((game_keyPressedSingle&0x2000) != 0))
				{
					
					NewMascot_setAnswerCorrect(isAnswerCorrect());
					game_quizScreen = 1;
					NewMascot_Reset();

					if (cStates.m_showQuestion)
					{
						NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 362));
					}
					else
					{
						NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 361));
					}
					NewMascot_SetPosition(70, 265);
					NewMascot_AddAnimation(7, 1);
					NewMascot_AddAnimation(8, 1);
					NewMascot_AddAnimation(0, 0);
					NewMascot_Rewind();

                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
				}
				// cheat: step to the previous / next question
				else if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
				}
				else if (
						(((game_keyPressedSingle&0x4004) != 0) && !m_quizTrueSelected)
					|| (((game_keyPressedSingle&0x20100) != 0) && m_quizTrueSelected)
				)
				{
					m_quizTrueSelected = !m_quizTrueSelected;
				}
            }
            break;
			case 1:
            {
				System.out.println("QUIZ_SCREEN_POST_QUESTION");
                if (0 != (game_keyPressedSingle | game_keyPressedHeld))
                {
                    game_skipQuiz = true;

                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;

					if (cStates.m_showQuestion || cStates.m_showAnswer)
					{
						return true;
					}
					else
					{
						game_quizScreen = 4;
					}
                }
            }
            break;
			case 2:
            {
                s_bInQuestion = true;

                NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion));

                s_bInQuestion = false;

				if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
					game_quizScreen = 3;
				}
				else if((game_keyPressedSingle&0x40020) != 0)
				{
					game_skipQuiz = false;
					game_quizScreen = 3;

                    NewMascot_Reset();
				    NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, 361));
					NewMascot_setGradient(3, 161);
					NewMascot_SetPosition(0, 265);
					NewMascot_SetTargetPosition(70, 265);

                    if (NewMascot_isAnswerCorrect())
                    {
                        NewMascot_AddAnimation(0, 1);
                        NewMascot_AddAnimation(7, 1);
                        NewMascot_AddAnimation(8, 1);
                        NewMascot_AddAnimation(6, 1);
                        NewMascot_AddAnimation(0, 0);
                    }
                    else
                    {
                        NewMascot_AddAnimation(2, 1);
                        NewMascot_AddAnimation(5, 2);
                        NewMascot_AddAnimation(2, 0);
                    }

                    NewMascot_Rewind();

                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;
				}
            }

            break;
			case 3:
            {
                s_bInQuestion = true;

                NewMascot_setText(getString(load_stringBuffer, 360), getString(load_stringBuffer, currentCommonQuestion + 1));
                s_bInQuestion = false;

				if(cheatOn && ((game_keyPressedSingle&0x8010) != 0 || (game_keyPressedSingle&0x10040) != 0))
				{
					if ((game_keyPressedSingle&0x8010) != 0)
					{
						if (currentCommonQuestion == 370)
						{
							currentCommonQuestion = 468;
						}
						else {
							currentCommonQuestion -= 2;
						}
					}
					else if ((game_keyPressedSingle&0x10040) != 0)
					{
						if (currentCommonQuestion == 468)
						{
							currentCommonQuestion = 370;
						}
						else {
							currentCommonQuestion += 2;
						}
					}
					return true;
				}
				
				if (0 != (game_keyPressedSingle | game_keyPressedHeld))
				{
                    game_keyPressedSingle = game_keyPressedHeld = game_keyRepeatCount = game_lastKeyPressed = game_keyReleased = game_keyPressed = 0;

					return true;
				}
			}
			break;
			case 4:
            {

                if (0 != (game_keyPressedSingle | game_keyPressedHeld))
                {
                    softkey_init(-5, -1);
                    return true;
                }
            }
            break;
		}
		return false;
	}

	public static void setMiniNextState(int tutorialNextState, int miniNextState)
	{
		if (((int) record_buffData[584] == 1))
		{
			game_nextSubState = tutorialNextState;
			softkey_init(-5, -1);
		}
		else
		{
			game_nextSubState = miniNextState;
			if(!game_skipQuiz)
			{
                int index = (cGame.GetRecordDataByte(647)+1)%50;
                cGame.SetRecordDataByte(647, index);
                currentCommonQuestion = 370 + (index<<1);                 
				NewMascot_Reset();
				NewMascot_setGradient(3, 161);
				NewMascot_SetPosition(0, 265);
				NewMascot_SetTargetPosition(70, 265);
                NewMascot_AddAnimation(0, 1);
                NewMascot_AddAnimation(3, 2);
                NewMascot_AddAnimation(0, 0);
                NewMascot_Rewind();
                question_textScroll = 0;
				softkey_init(-5, -5);
			}
		}
	}

	public static int getLevelArgument(int value, int reference)
	{
		if (value > reference)
		{
			return (value - reference <= 5 ? 127 : 129) + ((game_random.nextInt() & 0x7fffffff) % 2);
		}
		if (value == reference)
		{
			return 125 + ((game_random.nextInt() & 0x7fffffff) % 2);
		}
		if ((game_random.nextInt() & 0x7fffffff) % 3 == 0)
		{
			return reference < 99 ? 131 + reference / 20 : 136;
		}
		return 119 + (reference - value - 1) / 5 * 2 + ((game_random.nextInt() & 0x7fffffff) % 2);
	}

	public static int RandInt(int min, int max)
	{
		return (game_random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
	}

	static boolean isAnswerCorrect()
	{
        switch (currentCommonQuestion + 1)
		{
			case 371:
			case 375:
			case 377:
			case 383:
			case 385:
			case 387:
			case 389:
			case 393:
			case 395:
			case 397:
			case 401:
			case 403:
			case 411:
			case 413:
			case 423:
			case 425:
			case 431:
			case 433:
			case 435:
			case 439:
			case 445:
			case 447:
			case 451:
			case 455:
			case 457:
			case 459:
			case 465:
			case 467:
				return m_quizTrueSelected;
		}
		return !m_quizTrueSelected;
	}

	static boolean isBooleanQuestion()
	{
		return (currentCommonQuestion == 370)
				|| (currentCommonQuestion == 372)
				|| (currentCommonQuestion == 378)
				|| (currentCommonQuestion == 382)
				|| (currentCommonQuestion == 390)
				|| (currentCommonQuestion == 392)
				|| (currentCommonQuestion == 394)
				|| (currentCommonQuestion == 396)
				|| (currentCommonQuestion == 398)
				|| (currentCommonQuestion == 404)
				|| (currentCommonQuestion == 414)
				|| (currentCommonQuestion == 416)
				|| (currentCommonQuestion == 418)
				|| (currentCommonQuestion == 420)
				|| (currentCommonQuestion == 422)
				|| (currentCommonQuestion == 426)
				|| (currentCommonQuestion == 440)
				|| (currentCommonQuestion == 442)
				|| (currentCommonQuestion == 444)
				|| (currentCommonQuestion == 446)
				|| (currentCommonQuestion == 456)
				|| (currentCommonQuestion == 468);
	}

    static void render_PressAnyKey(String text1, String text2, int offsetY)
    {
        if(globalTick % 20 < 10)
		{
			load_commonSpriteArray[0].SetCurrentPalette(6);
			load_commonSpriteArray[0].DrawString(g, text1,(165), (228 + offsetY), 17);
			load_commonSpriteArray[0].DrawString(g, text2,(165), (253 + offsetY), 17);
        }
    }
	public static void RenderQuestion(boolean checkAnswer)
	{
		if (game_isPlayingTutorialMode)
		{
			game_quizScreen= 4;
		}
		
		g.setClip(0, 0, 240, 300);
		if (game_currentGameMode == 0 && game_currentGameCategory != 3 && game_currentGameCategory != 4)
		{
			
			
			if (cGame.drawHelpInfo(question_textScroll))
			{
				question_textScroll++;
			}
			else
			{
				question_textScroll = 0;
			}
			
		}
		else
		{

			if(game_skipQuiz && game_quizScreen == 0)
		{
		return;
		}
		
		switch (game_quizScreen)
		{
			case 0:

                if ( cStates.m_showQuestion)
                {
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 1 : 0);
                }
                else {
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 + (game_currentGameCategory << 1) + 1 : 0 + (game_currentGameCategory << 1));
                }
                load_commonSpriteArray[13].PaintFrame(g,0, 76, 219,0,0,0);
				
                if ( cStates.m_showQuestion)
                {
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 : 1);
                    
                }
                else
                {
					
                    load_commonSpriteArray[13].SetCurrentPalette(m_quizTrueSelected ? 0 + (game_currentGameCategory << 1)  : 0 + (game_currentGameCategory << 1)+1);


                }
                load_commonSpriteArray[13].PaintFrame(g,0, 76, 244,0,0,0);
				
                softkey_init(-5, -3);

                load_commonSpriteArray[0].SetCurrentPalette(6);
                boolean booleanQuestion = isBooleanQuestion();
                load_commonSpriteArray[0].DrawString(g,getString(load_stringBuffer,(booleanQuestion ? 200 : 198) ),227, 228, 24);
				load_commonSpriteArray[0].DrawString(g,getString(load_stringBuffer,(booleanQuestion ? 201 : 199)),227, 253, 24);
    			if(globalTick % 20 < 10)
        		{
					if (m_quizTrueSelected)
					{
						if (booleanQuestion)
						{
							load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 200));
						} else
						{
							load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 198));
						}
					}
					else
						{
							if (booleanQuestion)
							{
								load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 201));
							} else
							{
								load_commonSpriteArray[0].UpdateStringSize(getString(load_stringBuffer, 199));
							}
						}
						int x  = 227 - ASprite._text_w - 10;
						
						render_drawTwoFrameSpriteAnimation(load_commonSpriteArray[10], 2, x, 12 + (m_quizTrueSelected ? 219 : 244), 0,  0, 8);
        		}

			break;
			case 1:
				
				render_PressAnyKey(getString(load_stringBuffer, 365), getString(load_stringBuffer, 366), 0);
				break;
			case 2:
				
				NewMascot_SetPosition(30, 265);
				
				render_PressAnyKey(getString(load_stringBuffer, 363), getString(load_stringBuffer, 364), 0);
				break;
			case 3:
				
				NewMascot_SetPosition(30, 265);
				
				load_commonSpriteArray[0].SetCurrentPalette(6);
				
				String txt = getString(load_stringBuffer, 367);
				
				txt = txt + "|" + (NewMascot_isAnswerCorrect() ? getString(load_stringBuffer, 368) : getString(load_stringBuffer, 369));

				load_commonSpriteArray[0].DrawPage(g, txt, 170, 189, 136, 42, 0, true);
			
                
				load_commonSpriteArray[9].PaintFrame(g,NewMascot_isAnswerCorrect() ? 1 : 0,165, 232,0,0,0 );
				
				render_PressAnyKey(getString(load_stringBuffer, 365), getString(load_stringBuffer, 366), 35);
			break;
		
			case 4:
				
				
				if (cGame.drawHelpInfo(question_textScroll))
				{
					question_textScroll++;
				}
				else
				{
					question_textScroll = 0;
				}
				break;
			default:
			
		}
		if (game_quizScreen != 4)
		{
			NewMascot_updatePosition();
			NewMascot_RenderWithText(g, game_currentGameCategory, 5);
			
		}
		}
		
		softkey_paint();
	
	
	}

	
	public static void RenderUnlock()
	{
		int x = 240/2;
		if(game_currentGameMode == 1 && game_currentTrainingMode != 0)
		{
			getString(load_stringBuffer, 603);
		}
		else
		{
			getString(load_stringBuffer, 58+game_currentGameCategory) ;
		}

           load_commonSpriteArray[0].SetCurrentPalette(8);
				load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 321),x, 32, 17);
					load_commonSpriteArray[0].SetCurrentPalette(6);
				load_commonSpriteArray[0].DrawPage(g, getString(load_stringBuffer, 322), x, 58,240, 45, 0, true);
				load_commonSpriteArray[0].SetCurrentPalette(6);
				
				int y1 = 75;
				for (int j = 0;j<game_unlocksCount;j++)
				{
					load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer,0+game_unlocksIndex[j]),x, y1+j*15, 17);
				}
				if(game_currentGameMode == 1 && game_currentTrainingMode != 0)
				{
					
					load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer,  738),x, y1+60, 17);
				}
	
	}
//</editor-fold>
}

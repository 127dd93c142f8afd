import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable {

    // <editor-fold defaultstate="collapsed" desc=" constants and variables ">
    public static cStates s_cStates;

    public static ASprite[] load_commonSpriteArray;

    public static byte[] load_stringBuffer;
    public static int[] load_gameData;

    public static boolean render_needRepaint;

    public static int timer_currentLimit;
    public static int timer_timeElapsed;
    public static boolean timer_stopFlag;

    public static int menu_mode;
    public static int menu_itemCount;
    public static int menu_currentItem;
    public static int menu_lastItem;
    public static int menu_flag;

    static boolean cheatOn = false;
    public static int level_currentPoints;
    public static byte level_initialLevel, level_minimumLevel, level_maximumLevel, level_currentLevel;

    public static int level_easyFastTimeMillis;
    public static int level_hardFastTimeMillis;
    public static int level_easySlowTimeMillis;
    public static int level_hardSlowTimeMillis;
    public static int level_fastTimeMillis;
    public static int level_slowTimeMillis;
    public static int level_timeCounterMillis;

    public static int level_rightAnswerInARow;
    public static int level_rightAnswerSpeed;
    public static int level_scoreScaling;
    public static int level_scoreOffset;
    public static int level_score_1, level_score_100;
    public static int[] level_points = new int[3];

    public static int date_currentHour;
    public static int date_AM_PM;

    public static int softkey_currentSelection;
    public static byte[] record_buffData = new byte[782]; // record data buffer

    public static int game_countdown_time;
    public static int game_checkanswer_time;
    public static int game_sound_played;
    public static int game_option_selected;
    public static int question_textScroll;

    static boolean m_drawAnswerInit;
    static boolean m_actionPressed;
    static boolean m_isButtonDown;
    static int m_actionFrameCnt;

    static int m_TutorialModeTriesCount,m_TutorialModeOKCount;
    static int m_statsTotalQuestionsTemp;
    static int m_statsCorrectAnswersTemp;
    static int m_statsTotalQuestionsTimeTemp;

    public static Graphics g;
    public static long game_timeDiff;

    public static int game_currentState;
    public static int[] game_stateStack;
    public static int game_quizScreen;
    public static int game_keyPressedSingle;
    public static int game_keyPressedHeld;
    public static int game_currentLanguage;
    public static int game_currentSubState;
    public static int game_currentGameMode;
    public static boolean game_currentGameStressingMode;
    public static int game_currentGameCategory;
    public static int game_currentGameDifficulty;
    public static boolean game_isPlayingTutorialMode;
    public static int game_overallGameHits,game_overallGameMisses,game_overallGameScore, game_overallGameGrade;

    //menu system
    public static boolean menu_update() {

        // menu action
        if (m_actionPressed) {
            render_needRepaint = true;

            // The menu action runs on a countdown. Between actions the counter rests at 7, so a
            // select shows the pressed button while the counter is above 4 and reports the action
            // on the seventh frame. On the next frame the counter is found at 0, the action flag
            // is cleared and the counter is re-armed.
            m_isButtonDown = m_actionFrameCnt > 4;

            if (m_actionFrameCnt == 0) {
                m_actionPressed = false;
                m_isButtonDown = false;
                m_actionFrameCnt = 8;

            }

            if (--m_actionFrameCnt == 0) {
                return true;
            }
        } else {

            boolean playsound;

            // readkey
            if ((game_keyPressedSingle | game_keyPressedHeld) != 0) {
                int menu_itemPreviousIndex = menu_currentItem;

                playsound = false;

                if ((game_keyPressedSingle & 0x4004) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    // Bit i of menu_flag enables item i, so only items 0 to 31 can be gated. If no
                    // enabled item lies that way, the selection stays put and no sound plays.
                    if (menu_mode == 0) {
                        // step back to the previous enabled item
                        do {
                            if (--menu_currentItem < 0) {
                                menu_currentItem = menu_itemPreviousIndex;
                                playsound = false;
                                break;
                            }
                        } while (((1 << menu_currentItem) & menu_flag) == 0);
                    } else {
                        menu_currentItem--;
                    }

                    // In matrix mode a vertical move steps twice, one row of two items. The second
                    // step is skipped only when leaving the last item back to the item it was
                    // entered from, so that move returns to where it came from.
                    if (((menu_mode & 2) != 0) && ((menu_itemPreviousIndex != (menu_itemCount - 1)) || (menu_lastItem != menu_currentItem))) {
                        menu_currentItem--;
                    }

                } else if ((game_keyPressedSingle & 0x20100) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    if (menu_mode == 0) {
                        // step forward to the next enabled item
                        do {
                            if (++menu_currentItem >= menu_itemCount) {
                                menu_currentItem = menu_itemPreviousIndex;
                                playsound = false;
                                break;
                            }
                        } while (((1 << menu_currentItem) & menu_flag) == 0);
                    } else {
                        menu_currentItem++;
                    }

                    if ((menu_mode & 2) != 0) {
                        menu_currentItem++;
                    }

                } else if ((game_keyPressedSingle & 0x8010) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    // matrix menu
                    if ((menu_mode & 2) != 0 && (menu_currentItem & 0x1) == 0) {
                        if ((menu_mode & 1) != 0) {
                            // wrap
                            menu_currentItem++;
                        } else {
                            playsound = false;
                        }
                    } else {
                        if (menu_mode == 0) {
                            do {
                                if (--menu_currentItem < 0) {
                                    menu_currentItem = menu_itemPreviousIndex;
                                    playsound = false;
                                    break;
                                }
                            } while (((1 << menu_currentItem) & menu_flag) == 0);
                        } else {
                            menu_currentItem--;
                        }
                    }
                } else if ((game_keyPressedSingle & 0x10040) != 0) {
                    question_textScroll = 0;
                    playsound = true;

                    if ((menu_mode & 2) != 0) {
                        if ((menu_currentItem & 0x1) != 0) {
                            if ((menu_mode & 1) != 0) {
                                // wrap
                                menu_currentItem--;
                            } else {
                                playsound = false;
                            }
                        } else {
                            // Even indices form the left column, and item 4 has no right neighbour
                            // in matrix mode.
                            if (menu_currentItem == 4) {
                                playsound = false;
                            } else {
                                menu_currentItem++;
                            }
                        }
                    } else {
                        if (menu_mode == 0) {
                            do {
                                if (++menu_currentItem >= menu_itemCount) {
                                    menu_currentItem = menu_itemPreviousIndex;
                                    playsound = false;
                                    break;
                                }
                            } while (((1 << menu_currentItem) & menu_flag) == 0);
                        } else {
                            menu_currentItem++;
                        }
                    }
                } else if ((game_keyPressedSingle & 0x40020) != 0 || softkey_currentSelection == 2) {
                    // select = item selection
                    m_actionPressed = true;
                    return false;
                }

                // check if overflow
                if (menu_currentItem >= menu_itemCount) {
                    if ((menu_mode & 1) != 0) {
                        menu_currentItem = 0;
                        playsound = true;
                    } else {
                        // In matrix mode, stepping down from item 4 lands on 6. That overflow
                        // clamps silently, while other clamps still play the move sound.
                        if ( menu_currentItem == 6) {
                            playsound = false;
                        }
                        menu_currentItem = menu_itemCount - 1;
                    }
                } else if (menu_currentItem < 0) {
                    // check if underflow
                    if ((menu_mode & 1) != 0) {
                        menu_currentItem = menu_itemCount - 1;
                        playsound = true;
                    } else {
                        // In matrix mode, stepping up from item 0 lands on -2. It clamps to 0 with
                        // no sound.
                        if ( menu_currentItem == -2) {
                            playsound = false;
                        }
                        menu_currentItem = 0;
                    }
                }

                if (cStates.is_igmenu) {

                    cStates.is_igmenu=false;
                    if (playsound) {
                        PlaySound(11);
                    } else {
                        if (softkey_currentSelection ==0 && game_keyPressedHeld== 0) {
                        }
                    }
                    cStates.is_igmenu=true;
                } else {
                    if (playsound) {
                        PlaySound(1);
                    } else {
                        if (softkey_currentSelection ==0 && game_keyPressedHeld== 0) {
                        }
                    }
                }
                // menu_lastItem changes only on a real move, and the matrix rule above depends on
                // that.
                if (menu_currentItem != menu_itemPreviousIndex) {
                    menu_lastItem = (menu_itemPreviousIndex);
                }
            }
        }
        return false;
    }

    public static String GenerateGreet() {
        int time = date_currentHour;
        String tmp;
        if (date_AM_PM == 0) {
            // Before noon: hours under 6 use string 355, later hours 353. After noon: hours over
            // 10 use 355, others 354. The player name is appended.
            tmp = getString(load_stringBuffer, time < 6 ? 355 : 353);
            return tmp + GetRecordPlayerName(7);
        } else {
            tmp = getString(load_stringBuffer, time > 10 ? 355 : 354);
            return tmp + GetRecordPlayerName(7);
        }
    }

    // level train game
    public static void level_init() {

        m_statsTotalQuestionsTemp=0;
        m_statsCorrectAnswersTemp=0;
        m_statsTotalQuestionsTimeTemp=0;
        load_statistics();

        timer_timeElapsed = 0;
        timer_stopFlag = true;

        // set parameters according to the current state
        level_easyFastTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 8];
        level_hardFastTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 9];
        level_easySlowTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 10];
        level_hardSlowTimeMillis = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 11];

        {
            level_score_1 = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 6];
            level_score_100 = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 7];
            level_points[0] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 3];
            level_points[1] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 4];
            level_points[2] = load_gameData[3 + load_gameData[1] + (load_gameData[2] * (game_stateStack[game_currentState] - 15)) + 5];

            level_scoreScaling = 0;
            level_scoreOffset = 0;
        }

        // Linear blend from easy to hard by level 0..99, multiplying before dividing. With easy
        // 2000, hard 1000 and level 50: 2000 + 50 * -1000 / 100 = 1500.
        level_fastTimeMillis = (level_easyFastTimeMillis + (level_currentLevel * (level_hardFastTimeMillis - level_easyFastTimeMillis) / 100));
        level_slowTimeMillis = (level_easySlowTimeMillis + (level_currentLevel * (level_hardSlowTimeMillis - level_easySlowTimeMillis) / 100));

        level_currentPoints = 0;
        // -1 marks the answer timer as stopped, and level_update only advances it when it is 0 or
        // more.
        level_timeCounterMillis = -1;

        level_rightAnswerInARow = 0;
        game_overallGameHits = 0;
        game_overallGameMisses = 0;
        game_overallGameScore = 0;

        if (game_currentGameMode == 0) {
            {
                level_initialLevel=0;
                // replace with last difficulty if any
                if (record_buffData[535] > 0)
                  level_initialLevel = (byte) ( (record_buffData[481 + record_buffData[535] * 6 + game_currentGameCategory]) - 0)  ;

            }
            // Adaptive mode allows 10 levels below and 20 above the start, cut to 0..99 by the
            // clamps below.
            level_minimumLevel = (byte) (level_initialLevel - 10);
            level_maximumLevel = (byte) (level_initialLevel + 20);
        } else {
            // Difficulty 0, 1 and 2 give the level windows 0-32, 33-65 and 66-99. For example, 2 *
            // 100 / 3 = 66 and 3 * 100 / 3 - 1 = 99.
            level_initialLevel = (byte) (((game_currentGameDifficulty) * 100) / 3);
            level_minimumLevel = level_initialLevel;
            level_maximumLevel = (byte) (((game_currentGameDifficulty + 1) * 100) / 3 - 1);

        }

        //safeclamp
        if (level_initialLevel < 0) {
            level_initialLevel = 0;
        }
        if (level_initialLevel > 99) {
            level_initialLevel = 99;
        }

        if (level_minimumLevel < 0) {
            level_minimumLevel = 0;
        }
        if (level_maximumLevel >= 100) {
            level_maximumLevel = 99;
        }

        // Stress mode takes its level from the record and opens the full 0..99 range. This comes
        // after the clamps, so they do not apply to it.
        if (game_currentGameStressingMode) {
                level_currentLevel = GetRecordDataByte(578 + cStates.m_currentStressTestGameIndex);
                level_initialLevel = GetRecordDataByte(578 + cStates.m_currentStressTestGameIndex);
                level_minimumLevel = 0;
                level_maximumLevel = 99;
        } else {
            level_currentLevel = level_initialLevel;

        }

        game_overallGameGrade = 5;
        game_countdown_time = 3999;
        game_checkanswer_time = 0;
        game_sound_played = 0;
        game_quizScreen = 4;

        // Set after the level lookup above, which used the previous category value.
        game_currentGameCategory = cStates.getGameCategory(game_stateStack[game_currentState]);

        m_TutorialModeTriesCount=3;
        game_option_selected =0;

    }

    public static void level_setCurrentLevel(int value) {
        // Clamps a requested level into the current window.
        value = (value > 100) ? 100 : value;
		// saturate
        value = (value < -127) ? -127 : value;

        level_currentLevel = (byte) value;

        if (level_currentLevel < level_minimumLevel) {
            level_currentLevel = level_minimumLevel;
        } else if (level_currentLevel > (level_maximumLevel)) {
            level_currentLevel = (byte) (level_maximumLevel);
        }

    }

    public static void level_setAnswer(boolean isAnswerCorrect) {
        level_setAnswer(isAnswerCorrect, true);
    }

    /**
     * Scores one answer and counts it in the stats. It then moves the level and updates the time
     * bands, the overall score and the grade.
     */
    public static void level_setAnswer(boolean isAnswerCorrect, boolean isMatrix) {
           int score =0;
        m_statsTotalQuestionsTemp++;
        m_statsTotalQuestionsTimeTemp+=level_timeCounterMillis;

        m_drawAnswerInit = true;

        if (isAnswerCorrect) {
                m_statsCorrectAnswersTemp++;

            if (game_currentGameMode == 0) {

                if (level_currentLevel <= 33) {

                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 0];
                } else if (level_currentLevel <= 66) {
                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 1];
                } else {
                    score += load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 2];
                }

            } else {
                // Level 0-33 uses entry 0, 34-67 entry 1 and 68-99 entry 2. The level must stay
                // below 102 to index inside the array.
                score += level_points[level_currentLevel / 34];
                // half again as many points in state 17
                if (17 == game_currentState) {
                    score += score / 2;
                }


            }

            int levelup = -1;
            int timescale=0;

            // A timer still at -1 counts as a fast answer.
            if (level_timeCounterMillis < level_fastTimeMillis) {
                level_rightAnswerSpeed = 1;
                // when fast then bonus
                score = (score * (load_gameData[3]) / 100);
                timescale = load_gameData[9];
                levelup = 7;
            } else if (level_timeCounterMillis > level_slowTimeMillis) {
                // when slow then less point
                level_rightAnswerSpeed = -1;
                score = (int)(score * (load_gameData[4]) / 100);
                timescale = load_gameData[10];
            } else {
                level_rightAnswerSpeed = 0;
                timescale = 100;
                levelup = 6;
            }

            level_rightAnswerInARow++;
            // Streak multipliers are percentages: [5] for 5-9 in a row, [6] for 10-14 and [7] for
            // 15 or more.
            if (level_rightAnswerInARow >= 5) {

                if (level_rightAnswerInARow < 10) {
                    score = (int)(score * (load_gameData[5]) / 100);
                } else if (level_rightAnswerInARow < 15) {
                    score = (int)(score * (load_gameData[6]) / 100);
                } else {
                    score = (int)(score * (load_gameData[7]) / 100);
                }
            }
            // The time limit is in seconds and the elapsed time in milliseconds. Every fifth
            // answer in a row with more than 15 s left plays sound 8, 9 or 10: a streak of 5 gives
            // 8, 10 gives 9, and 15 or more gives 10.
            if ((timer_currentLimit-timer_timeElapsed/1000) > 15&&  ((level_rightAnswerInARow % 5 == 0))) {
            if  ((timer_currentLimit-timer_timeElapsed/1000) > 15) {
                levelup = 8 + (level_rightAnswerInARow>15? 2: (level_rightAnswerInARow /5 )-1);
            }
            }

            if (levelup >= 0) {
                PlaySound(levelup);
            }

            game_overallGameHits++;

            // The value per answer runs from level_score_1 to level_score_100 by level, scaled by
            // timescale percent. With 10, 110, level 50 and timescale 120, this adds 60 * 120 /
            // 100 = 72.
            game_overallGameScore = game_overallGameScore + (((level_score_1) + (((level_score_100 - level_score_1) * level_currentLevel) / 100)) * timescale / 100);

        } else {
            if (game_currentGameMode == 0) {
                if (level_currentLevel <= 33) {

                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2] * ( game_stateStack[game_currentState] - 15)) + 0];
                } else if (level_currentLevel <= 66) {
                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2] *  (game_stateStack[game_currentState] - 15)) + 1];
                } else {
                    score -= load_gameData[3 + load_gameData[1] + (load_gameData[2]  * ( game_stateStack[game_currentState] - 15)) + 2];
                }


            } else {
                score -= level_points[level_currentLevel / 34];
            }

            game_overallGameMisses++;
            level_rightAnswerInARow = 0;
            // A miss subtracts the unscaled value, and the overall score never drops below 0.
            game_overallGameScore -= ((level_score_1) + (((level_score_100 - level_score_1) * level_currentLevel) / 100));
            if (game_overallGameScore < 0) {
                game_overallGameScore = 0;
            }

            PlaySound(5);

            vibrate();
        }
        // level_currentPoints has no floor and can go negative.
        level_currentPoints += score;

        if (isAnswerCorrect) {

                // new dynamic level
                if (game_isPlayingTutorialMode) {

                    m_TutorialModeTriesCount--;
                    m_TutorialModeOKCount++;
                    // Tutorial answers move the level by 10 with no clamp.
                    level_currentLevel+=10;
                } else {
                if (level_currentLevel < 99) {
                    // This increments the field first, then clamps it to the window.
                    level_setCurrentLevel(++level_currentLevel);
                }
                }

        } else {

                if (game_isPlayingTutorialMode) {
                    m_TutorialModeTriesCount--;
                } else {
                if (level_currentLevel > 0) {
                    level_setCurrentLevel(--level_currentLevel);
                }
                }

        }

        level_fastTimeMillis = (level_easyFastTimeMillis + (level_currentLevel * (level_hardFastTimeMillis - level_easyFastTimeMillis) / 100));
        level_slowTimeMillis = (level_easySlowTimeMillis + (level_currentLevel * (level_hardSlowTimeMillis - level_easySlowTimeMillis) / 100));

        level_timeCounterMillis = -1;

        // Grades run from 0 at 1000 or more down to 5 below 200, in steps of 200.
        game_overallGameGrade = level_setGrade(game_overallGameScore);
    }

    /**
     * Maps a score to a grade, lower being better.
     */
    public static int level_setGrade(int _score) {
        if (_score >= 1000) {
            return 0;
        } else if (_score >= 800) {
            return 1;
        } else if (_score >= 600) {
            return 2;
        } else if (_score >= 400) {
            return 3;
        } else if (_score >= 200) {
            return 4;
        } else {
            return 5;
        }
    }

    public static void level_update() {
        if (level_timeCounterMillis >= 0) {
            // The timer advances by frame time only while armed.
            level_timeCounterMillis += game_timeDiff;
        }

        if (cheatOn) {
             // With cheatOn, holding key bit 1 sets the elapsed time to 90000 ms.
             if ((game_keyPressedHeld & 1) != 0) 
                 timer_timeElapsed =90000;
        }


        if (game_currentSubState > 0) {
            if (softkey_update()) {

                if (softkey_currentSelection == 2) {
                    deckState(40);
                }

            }

        }

    }

	public static void level_paint() {

		if (!game_isPlayingTutorialMode)
		{
			
    // draw level number
       g.setClip(0,0,240,300);
       int paintX=0;

            g.setClip( 0, 0, 240, 300) ;

            load_commonSpriteArray[8].SetCurrentPalette(4);
            // The level is shown 1-based at the right edge, 2 px in.
            load_commonSpriteArray[8].DrawString(g,""+(level_currentLevel+1),paintX+240-2,8,8);
            load_commonSpriteArray[8].UpdateStringSize(""+(level_currentLevel+1));
            ASprite spr = load_commonSpriteArray[8];
            // The width comes from the UpdateStringSize call just above, so that call must stay
            // first. The frame for the current language is drawn just left of the number.
            int dateTimewidth = ASprite._text_w;
            load_commonSpriteArray[8].SetCurrentPalette(4);
            load_commonSpriteArray[8].PaintFrame(g,90 + game_currentLanguage,paintX+240 -dateTimewidth-2, 8,0,0,0);

	}

    // Softkeys are not painted while the in-game menu is open.
    if (cGame.s_cStates.is_igmenu !=true) {
     softkey_paint();
     }
  }
}

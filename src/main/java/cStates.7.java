/**
 * Every handler here is driven by event type: 0 sets up the state, 1 runs one logic tick, 2 draws,
 * 3 tears down. All data lives in static fields, so only one scoreboard can be active at a time.
 */
public final class cStates
{
    /**
     * Draw screen with highscore information
     * @param _eventType
     */
    public static void game_handleMessage_STATE_SCOREBOARD_FREETRAINING(int _eventType)
    {
        // Draw init
        if (_eventType == 0)
        {
            cGame.load_varIntArray = new int[7];
            /**
             * 0 : sub state time
             * 1 : accuracy percentage
             * 2 : rotating score value
             * 3 : rotating score step
             * 4 : score label width
             * 5 : sound step
             * 6 : grade sound time
             */
            cGame.load_varIntArray[0] = 0;

            cGame.load_varIntArray[2] = 0;
            // The step grows by one every tick, so after n ticks the counter shows n(n+1)/2. A
            // score of 1000 is reached on tick 45, since 45*46/2 = 1035. The speed depends on
            // ticks, not on elapsed time.
            cGame.load_varIntArray[3] = 1;

            // Clamping before the comparison keeps a negative score from being stored. It also
            // means the rotating counter's target is never below its start value of 0.
            if(cGame.game_overallGameScore < 0){
                cGame.game_overallGameScore = 0;
            }
            cGame.load_varIntArray[1] = 0;

            // Guards the division when nothing was hit or missed. The result truncates, so 2 hits
            // and 1 miss show 66.
            if (cGame.game_overallGameHits + cGame.game_overallGameMisses > 0)
            {
                // percentage integer value from 0 to 100
                cGame.load_varIntArray[1] = (cGame.game_overallGameHits * 100) / (cGame.game_overallGameHits + cGame.game_overallGameMisses);
            }

            // The label width is measured once here. It is the same string 82 drawn at the score
            // label, and it sets the underline width.
            cGame.load_commonSpriteArray[7].UpdateStringSize(cGame.getString(cGame.load_stringBuffer, 82));
            cGame.load_varIntArray[4] = cGame.load_commonSpriteArray[7]._text_w;

            // start with the initial wait
            cGame.game_nextSubState = 0;

            cGame.load_varIntArray[5] = 0;
            cGame.load_varIntArray[6] = 0;

            // Each score is a 4-byte int at 301 + slot*4, where slot = category*9 + selection*3 +
            // difficulty, so selection and difficulty must stay within 0..2. Example: category 1,
            // selection 2, difficulty 0 gives slot 11 and offset 345.
            m_oldScore = cGame.GetRecordDataInt(301 + (cGame.game_currentGameCategory * (3 * 3) + cGame.game_currentGameSelection * 3
                    + cGame.game_currentGameDifficulty) * 4);

            // A score into an empty slot (old score 0) is not counted as a new high score, even
            // though it is still stored below.
            m_newHighScore = ((cGame.game_overallGameScore >= m_oldScore) && m_oldScore > 0);

            // Ties also rewrite the record and trigger a save.
            if (cGame.game_overallGameScore >= m_oldScore)
            {
                cGame.SetRecordDataInt(301 + (cGame.game_currentGameCategory * (3 * 3)
                        + cGame.game_currentGameSelection * 3 + cGame.game_currentGameDifficulty) * 4,
                        cGame.game_overallGameScore);
                // The grade is one byte per slot at 596 + slot, using the same slot index as the
                // score.
                cGame.SetRecordDataByte(596
                        + (cGame.game_currentGameCategory * (3 * 3)
                        + cGame.game_currentGameSelection * 3 + cGame.game_currentGameDifficulty),
                        cGame.game_overallGameGrade);

                cGame.SaveLoadRecord(true);
            }

            // mascot
            cGame.NewMascot_Reset();

            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(224, 283);

            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);

            cGame.NewMascot_AddAnimation(0, 0);

            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
        }

        // Draw logic
        if (_eventType == 1)
        {
            // Transitions only write game_nextSubState. They take effect at the start of the next
            // logic tick, so graphics always draw the substate that last ran.
            cGame.game_currentSubState = cGame.game_nextSubState;

            cGame.NewMascot_updatePosition();

            // Sub states
            switch (cGame.game_currentSubState)
            {
                // wait before starting the animation
                case 0:

                    cGame.load_varIntArray[0] += cGame.game_timeDiff;

                    if (cGame.load_varIntArray[0] > 2000)
                    {
                        // The timer is reset because substate 2 reuses slot 0 for its own wait.
                        cGame.load_varIntArray[0] = 0;
                        cGame.game_nextSubState = 1;
                    }
                    break;

                // numbers rotating
                case 1:

                    // rotate numbers
                    cGame.load_varIntArray[2] += cGame.load_varIntArray[3];
                    ++cGame.load_varIntArray[3];

                    if (cGame.load_varIntArray[2] >= cGame.game_overallGameScore)
                    {
                        cGame.load_varIntArray[2] = cGame.game_overallGameScore;
                        cGame.game_nextSubState = 2;
                        cGame.PlaySound(1);
                        break;
                    }

                    // press key to skip
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.load_varIntArray[2] = cGame.game_overallGameScore;
                        cGame.game_nextSubState = 2;
                        cGame.PlaySound(1);
                        break;
                    }
                    break;

                case 2:
                    // sound management
                    switch (cGame.load_varIntArray[5])
                    {
                        case 0:
                            cGame.PlaySound(1);

                            cGame.load_varIntArray[5] = 1;
                            break;

                        case 1:
                            cGame.load_varIntArray[6] += cGame.game_timeDiff;

                            if (cGame.load_varIntArray[6] >= 1000 && cGame.load_varIntArray[5] == 1)
                            {
                                cGame.load_varIntArray[5] = 2;

                                // Grades 0-1 play sound 4, grades 2-3 play sound 3, and grades 4-5
                                // play sound 2. Any other grade plays nothing.
                                switch (cGame.game_overallGameGrade)
                                {
                                    case 0:
                                    case 1:
                                        cGame.PlaySound(4);
                                        break;
                                    case 2:
                                    case 3:
                                        cGame.PlaySound(3);
                                        break;
                                    case 4:
                                    case 5:
                                        cGame.PlaySound(2);

                                        break;
                                }
                            }
                            break;

                        case 2:
                            break;

                        default:
                            break;
                    }

                    cGame.load_varIntArray[0] += cGame.game_timeDiff;

                    if (cGame.load_varIntArray[0] > 2000)
                    {
                        cGame.load_varIntArray[0] = 0;
                        // Slot 0 goes back to 0 here because substate 3 treats 0 as "mascot not
                        // set up yet".
                        cGame.game_nextSubState = 3;
                    }
                    break;

                case 3:
                    if (cGame.load_varIntArray[0] == 0)
                    {
                        cGame.NewMascot_Reset();

                        // Grades 0-2 with a new high score get the fixed string 626. Otherwise one
                        // of three strings per grade is picked. The mask keeps the random value
                        // non-negative before %3. Example: grade 2 picks 143, 144 or 145.
                        if(m_newHighScore && (cGame.game_overallGameGrade == 0 || cGame.game_overallGameGrade == 1 || cGame.game_overallGameGrade == 2)){
                            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 626));
                        }
                        else{
                            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 137 + (cGame.game_overallGameGrade * 3) + (cGame.game_random.nextInt() & 255) % 3));
                        }

                        // This is already the target position from init, so the mascot appears
                        // without sliding.
                        cGame.NewMascot_SetPosition(30, 265);

                        if (cGame.game_overallGameGrade == 0)
                        {
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(6, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                        }
                        else if (cGame.game_overallGameGrade == 1 || cGame.game_overallGameGrade == 2)
                        {
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                        }
                        else if (cGame.game_overallGameGrade == 3 || cGame.game_overallGameGrade == 4)
                        {
                            cGame.NewMascot_AddAnimation(5, 1);
                            cGame.NewMascot_AddAnimation(2, 0);
                        }
                        else
                        {
                            cGame.NewMascot_AddAnimation(4, 1);
                            cGame.NewMascot_AddAnimation(1, 0);
                        }

                        cGame.NewMascot_Rewind();
                        cGame.NewMascot_setVisible(true);
                        // Makes slot 0 non-zero so the mascot is not reset again while still in
                        // substate 3.
                        ++cGame.load_varIntArray[0];
                    }

                    // wait for press any key
                    cGame.game_nextSubState = 4;
                    break;

                case 4:
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        // An unlock takes priority and shows the unlock screen in substate 6. In
                        // every other case the state is popped.
                        if (cGame.UpdateUnlockGame())
                        {
                            cGame.game_nextSubState = 6;
                            break;
                        }
                        else if(cGame.record_buffData[584] == 1)
                        {
                            cGame.popState();
                            break;
                        }
                        else if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                        {
                            cGame.popState();
                        }
                    }
                    break;
                case 5:
                    if (cGame.UpdateQuestion())
                    {
                        cGame.popState();
                    }
                    break;

                case 6:
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.popState();
                    }
                    break;

                // Sets up the quiz screen and the mascot's slide-in, then hands over to substate
                // 5, which pops the state once UpdateQuestion reports true.
                case 7:
                    cGame.question_textScroll = 0;
                    cGame.game_nextSubState = 5;

                    cGame.game_quizScreen = 2;

                    // mascot
                    cGame.NewMascot_Reset();
                    cGame.NewMascot_setGradient(3, 161);
                    cGame.NewMascot_SetPosition(0, 265);
                    cGame.NewMascot_SetTargetPosition(70, 265);
                    cGame.NewMascot_AddAnimation(7, 1);
                    cGame.NewMascot_AddAnimation(8, 1);
                    cGame.NewMascot_AddAnimation(0, 0);
                    cGame.NewMascot_Rewind();
                    break;
            }
        }

            // Graphics
            if (_eventType == 2)
            {
                // Substates 0-4 share the score panel, 5 and 7 show the question, and 6 shows the
                // unlock screen.
                if (cGame.game_currentSubState <= 4)
                {
                    cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 33));

                    int stateOffsetx = 0;
                    int stateOffsety = 49;
                    int stateWidth = 240;
                    int stateHeight = 63;
                    cGame.g.setColor(cGame.render_secondColor);

                    cGame.g.fillRect(stateOffsetx, stateOffsety, stateWidth, stateHeight);
                    cGame.g.setColor(0xffffff);
                    cGame.g.fillRect(stateOffsetx, stateOffsety + 1, stateWidth, 1);
                    cGame.g.fillRect(stateOffsetx, stateOffsety + stateHeight - 2, stateWidth, 1);
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 79), stateOffsetx + 40, stateOffsety + 9
                            + 0, 0);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 80), stateOffsetx + 40, stateOffsety + 9 + 18
                            + 0, 0);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 81), stateOffsetx + 40, stateOffsety + 9 + 36
                            + 0, 0);

                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.game_overallGameHits, stateOffsetx + stateWidth - 60, stateOffsety + 9 + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.game_overallGameMisses, stateOffsetx + stateWidth - 60, stateOffsety + 9 + 18
                            + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[1], stateOffsetx + stateWidth - 60, stateOffsety + 9 + 36
                            + 0, 24);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, "%", stateOffsetx + stateWidth - 60 + 1, stateOffsety + 9 + 36
                            + 0, 0);

                    // 49 + 63 + 34 = 146. This is the baseline for the score label and the grade
                    // sprite.
                    int pos = stateOffsety + (stateHeight + 34);

                    if (cGame.game_currentSubState >= 1)
                    {
                        cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 82), 60, pos, 17);
                        cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[2], 60, pos + 9 + 4 + 0, 17);
                        cGame.g.setColor(cGame.render_firstColor);
                        int xOffset = 60;

                        // The underline is centred on x 60, so it starts at 60 - width/2 at y 157.
                        cGame.g.fillRect(xOffset - (cGame.load_varIntArray[4] >> 1) + 0, (pos + 9 + 2), (cGame.load_varIntArray[4]), 1);
                    }

                    if (cGame.game_currentSubState >= 2)
                    {
                        // Grade 0 uses frame 1 of sprite 1 on its own. Other grades draw frame 0
                        // plus frame grade-1 from sprite 0, so the grade must be at least 1 there.
                        if (cGame.game_overallGameGrade == 0)
                        {
                            cGame.load_spriteArray[1].SetCurrentPalette(1);
                            cGame.load_spriteArray[1].PaintFrame(cGame.g, 1, 180, pos
                                    + 9 + 2, 0, 0, 0);
                        }
                        else
                        {
                            cGame.load_spriteArray[1].SetCurrentPalette(0);
                            cGame.load_spriteArray[1].PaintFrame(cGame.g, 0, 180, pos
                                    + 9 + 2, 0, 0, 0);
                            cGame.load_spriteArray[0].PaintFrame(cGame.g, cGame.game_overallGameGrade - 1, 180, pos + 9 + 2, 0, 0, 0);
                        }
                    }
                }
                else if (cGame.game_currentSubState == 5 || cGame.game_currentSubState == 7)
                {
                    cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
                    cGame.RenderQuestion(true);
                }
                else if (cGame.game_currentSubState == 6)
                {
                    cGame.render_drawBackground(cGame.g, "");
                    cGame.RenderUnlock();
                }

                // The mascot is hidden only while the question runs.
                if (cGame.game_currentSubState != 5)
                {
                    cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
                }

                // The key prompt appears once the grade animation has started.
                if (cGame.game_currentSubState != 5 && cGame.game_currentSubState >= 3)
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 290, 0x11);
                }
            }

            // State end
            if (_eventType == 3)
            {
                // reset game config
                cGame.game_currentGameMode = -1;
                // The -1 values mark "no selection". Any record slot computed from them before a
                // new selection would be invalid.
                cGame.game_currentGameCategory = -1;
                cGame.game_currentGameSelection = -1;
                cGame.game_currentGameDifficulty = -1;

                cGame.NewMascot_setVisible(false);
            }
        }

        static int starFrame = 0;
        static boolean m_newHighScore;
        static int m_oldScore;

        /**
            * highscores
         */
        static boolean isFirstTime;
        static int m_minScoredCategory;
        static int m_maxScoredCategory;
        static int m_minScoredCategoryScore;
        static int m_maxScoredCategoryScore;
        static boolean m_isInBrainTestState;
        static boolean m_brainUsageSoundPlayed;

        static int newRank;
        static int oldRank;

        static int m_showMascotStep;

        static int m_showHeadsStep;

        /**
         * Besides drawing, this advances m_showHeadsStep, so calling it once per frame is what
         * moves the heads.
         */
        static void drawHeads(boolean left, boolean right)
        {
            // The heads stay in place until the step passes 18. After that they shift left one
            // pixel per step.
            int brainShift = m_showHeadsStep - 18;
            if (brainShift < 0)
            {
                brainShift = 0;
            }


            if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13] && m_showHeadsStep < 240)
            {
                // Growth is integer and roughly 22% per call plus 1. Examples: 0 becomes 1, 5
                // becomes 7, and 10 becomes 13. The last step can pass 240, after which growth
                // stops.
                m_showHeadsStep += (m_showHeadsStep * 20) / 100 * 20 / 18 + 1;
            }

            int y = 70 + 3;

            if(left)
            {
                cGame.brain_paint(60 - brainShift, y, cGame.load_varIntArray[14], false);

            }

            if (right)
            {
                int pos = 180 - brainShift;

                // The right head stops at x 120. Sound 7 plays only once, until
                // m_brainUsageSoundPlayed is cleared.
                if (pos < 120)
                {
                    pos = 120;
                    if (!m_brainUsageSoundPlayed)
                    {
                        m_brainUsageSoundPlayed = true;
                        cGame.PlaySound(7);
                    }
                }

                  if (cGame.load_varIntArray[14] >= cGame.load_varIntArray[13])
                  {
                      cGame.brain_paint(pos, y, cGame.load_varIntArray[14] + cGame.load_varIntArray[15], false);
                  }
                  else
                  {
                    int textY = 68;

                    int value = cGame.load_varIntArray[14] + cGame.load_varIntArray[15];

                    if (value > 100)
                    {
                        value = 100;
                    }

                    cGame.load_commonSpriteArray[2].PaintFrame(cGame.g, 0, pos, y, 0, 0, 0);
                    // The gauge frame is 3 + value/10. For example, 47 uses frame 7, and the cap
                    // of 100 uses frame 13.
                    cGame.load_commonSpriteArray[2].PaintFrame(cGame.g, ( 3 + (value) / 10), pos, y, 0, 0, 0);

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_spriteArray[1].DrawString(cGame.g, "" + (value > 0 ? value : 0) + "%", pos, textY, 0x11);
                  }
            }

            // During substate 4, before the heads move, this overlay is drawn only on every third
            // value of slot 10, which makes it flash.
            if (cGame.game_currentSubState == 4 && (cGame.load_varIntArray[10] % 3) == 0 && m_showHeadsStep == 0)
            {
                cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
                cGame.load_commonSpriteArray[10].PaintFrame(cGame.g, 2, 120, y, 0, 0, 0);
            }
        }

        static boolean newRankAchieved()
        {
            // Rank = (value+1)/5 - 1, so values 4-8 are rank 0 and 9-13 are rank 1. Values below 4
            // give -1 or less. The method returns true only when slot 13 reaches a real rank above
            // slot 14's. Example: 8 versus 12 gives rank 0 < 1, so it returns true.
            int actual_rank = (cGame.load_varIntArray[14] + 1) / 5 - 1;
            int hyp_rank = (cGame.load_varIntArray[13] + 1) / 5 - 1;
            return (actual_rank < hyp_rank && hyp_rank > -1);
        }
}

/**
 * Static handler for the scoreboard brain test screen; the game passes 0 to init, 1 to update, 2
 * to paint and 3 to unload, and all state lives in static fields.
 */
public final class cStates
{
    // bar colour and label colour for each category, in pairs
    public static int[] test_bar_color = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438,
            8323199, 16711935, 0};

    // flag for new rank achieved
    public static boolean new_rank_achieved;

    /**
     * Selected entry of the two-button menu in substate 10; it is static, so it persists between
     * visits and is clamped to 0 or 1 before painting.
     */
    public static int curItem;
    /**
     * Added to the computed rank by the cheat keys in substate 5; it is reset to 0 on every init.
     */
    public static int rankOffset;
    static boolean m_backFromBrainChart;
    static boolean m_showAnswer;

    //SCOREBOARD BRAINTEST STATE
    static int starFrame = 0;
    static boolean isFirstTime;
    static int m_minScoredCategory;
    static int m_maxScoredCategory;
    static int m_minScoredCategoryScore;
    static int m_maxScoredCategoryScore;
    static boolean m_isInBrainTestState;
    static boolean m_brainUsageSoundPlayed;
    /**
     * newRank and oldRank are computed in paint, and update reads newRank from the most recent
     * paint.
     */
    static int newRank;
    static int oldRank;
    /**
     * Each key press in substate 5 advances this step: 1 shows the rank text, 2 moves and draws
     * the mascot, and 3 leaves for the bar chart.
     */
    static int m_showMascotStep;
    static int m_showHeadsStep;

    /**
     * Substate flow: 4 (average count-up), then 5 (new rank, only when a rank was gained or cheats
     * are on), then 0 (bars grow), then 1, then 2 (unlock, only if one happened), then 7 and 9
     * (mascot messages), then 8 (question), then 10 (menu).
     */
    public static void game_handleMessage_STATE_SCOREBOARD_BRAINTEST(int message)
    {
        // init
        if (message == 0)
        {
            rankOffset = 0;
            starFrame = 0;
            isFirstTime = true;
            m_brainUsageSoundPlayed = false;

            m_isInBrainTestState = true;

            if (cGame.load_bgSpriteArray == null)
            {
                cGame.load_bgSpriteArray = new ASprite[1];
            }

            cGame.s_background_color_top = 0xBAFBFF;
            cGame.s_background_color_bottom = 0x30A1FD;

            m_showAnswer = true;
            cGame.question_textScroll = 0;
            // This is overwritten below by 4, or by 10 when returning from the brain chart.
            cGame.game_nextSubState = 5;
            cGame.game_quizScreen = 2;

            cGame.NewMascot_Reset();
            cGame.NewMascot_setGradient(0x03, 0xa1);
            cGame.NewMascot_SetPosition(0, 53 * 5);
            cGame.NewMascot_SetTargetPosition(14 * 5, 53 * 5);
            cGame.NewMascot_AddAnimation(7, 1);
            cGame.NewMascot_AddAnimation(8, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();

            // Every record write in init is guarded by this flag, so returning from the brain
            // chart reruns init without storing the same test a second time.
            if (!m_backFromBrainChart)
            {
                //total completions
                cGame.SetRecordDataByte(641, cGame.date_currentDay);
                // Whole days since the epoch: milliseconds become hours, are cast to int, then
                // divided by 24. For example, 1,000,000,000,000 ms gives 277,777 hours, which is
                // 11,574 days.
                cGame.SetRecordDataInt(774, (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
                cGame.SaveLoadRecord(true);
            }

            // [0] bar gauge, [1] gauge step, [4] max score, [9] score per pixel, [10] tick counter,
            // [13] new average, [14] old average, [15] average count-up, [16] shown total,
            // [17] current total, [18] sum of stored scores
            cGame.load_varIntArray = new int[41];
            cGame.load_varStringArray = new String[5];
            cGame.load_varIntArray[0] = 0;
            cGame.load_varIntArray[1] = 1;
            cGame.game_nextSubState = 4;
            cGame.timer_timeElapsed = 0;
            cGame.load_varIntArray[10] = 0;
            cGame.load_varIntArray[2] = 0;
            cGame.load_varIntArray[3] = 0;
            cGame.load_varIntArray[4] = 0;

            for (int i = 0; i < 5; i++)
            {
                if (cGame.load_varIntArray[4] < cGame.game_currentScoreTest[i])
                {
                    cGame.load_varIntArray[4] = cGame.game_currentScoreTest[i];
                }
            }

            // Scale rule: the bar gauge top is at least 1500, at 12 points per pixel (125 px). A
            // higher maximum uses max/120 per pixel, so the tallest bar stays 120 px; for example,
            // 2400 gives 20. The [4] value is also the divisor in substate 0, and it is never
            // below 1500.
            if (cGame.load_varIntArray[4] > 1500)
            {
                cGame.load_varIntArray[9] = cGame.load_varIntArray[4] / 120;
            }
            else
            {
                cGame.load_varIntArray[4] = 1500;
                cGame.load_varIntArray[9] = 12;
            }

            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 64);
            cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 65);
            cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 66);
            cGame.load_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 67);
            cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 68);

            if (!m_backFromBrainChart)
            {
                // keep at most 8 completed test records, dropping the oldest
                if (cGame.record_buffData[535] < 8)
                {
                    cGame.record_buffData[535]++;
                }
                else
                {
                    // Shifts slots 2 to 8 (42 bytes starting at 493) down onto slot 1 at 487, so
                    // slot 8 is free for the new record.
                    System.arraycopy(cGame.record_buffData, 493, cGame.record_buffData, 487, 42);
                }

                // Copies the latest scores into the newest slot. Its average byte is zeroed here
                // and written only after the comparisons below, so p1 to p3 read older tests only.
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 0] = cGame.record_buffData[481];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 1] = cGame.record_buffData[482];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 2] = cGame.record_buffData[483];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 3] = cGame.record_buffData[484];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 4] = cGame.record_buffData[485];
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] = 0;
                cGame.SaveLoadRecord(true);
            }

            cGame.load_varIntArray[17] = 0;
            cGame.load_varIntArray[18] = 0;

            for (int i = 0; i < 5; i++)
            {
                cGame.load_varIntArray[18] += cGame.record_buffData[481 + i];
                cGame.load_varIntArray[17] += cGame.game_currentScoreTest[i];
            }

            // This must be read before the save below overwrites record 642 with this test's
            // total.
            int previousHighscore = cGame.GetRecordDataInt(642);
            int currentTotal = cGame.load_varIntArray[17];
            int spare = 0;
            int p1 = 0;
            int p2 = 0;
            int p3 = 0;
            cGame.highscore = cGame.load_varIntArray[17];
            // Integer average of the five stored scores; for example, a sum of 312 gives 62.
            int newAverage = cGame.load_varIntArray[18] / 5;

            // p1, p2 and p3 are the averages of the one, two and three previous tests. Each stays
            // 0 when that many earlier tests are not recorded.
            if (cGame.record_buffData[535] > 1)
            {
                p1 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 1) * 6 + 5];
            }
            if (cGame.record_buffData[535] > 2)
            {
                p2 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 2) * 6 + 5];
            }
            if (cGame.record_buffData[535] > 3)
            {
                p3 = cGame.record_buffData[481 + (cGame.record_buffData[535] - 3) * 6 + 5];
            }

            cGame.NewMascot_ResetMsg();
            if (currentTotal == previousHighscore)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 668));
            }
            else if (currentTotal > previousHighscore)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 669));
            }
            else if (newAverage > p1)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 670));
            }
            // This chain is independent of the one above, so a record message and a decline
            // message can both be queued. Three, two or one successive drops in the average each
            // pick a different string.
            if (newAverage < p1 && p1 < p2 && p2 < p3)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 671));
            }
            else if (newAverage < p1 && p1 < p2)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 672));
            }
            else if (newAverage < p1)
            {
                cGame.NewMascot_AddMsg(cGame.getString(cGame.load_stringBuffer, 673));
            }

            // Sentinel values: any score replaces MAX_VALUE, so the weakest category is always
            // set. The strongest keeps 6 only if all scores are 0 or less, and it is then below
            // the 800 threshold and never used as a string index.
            m_minScoredCategory = 6;
            m_maxScoredCategory = 6;
            m_minScoredCategoryScore = Integer.MAX_VALUE;
            m_maxScoredCategoryScore = 0;

            for (int i = 0; i < 5; i++)
            {
                // Strict comparisons keep the first category on ties.
                if (cGame.game_currentScoreTest[i] < m_minScoredCategoryScore)
                {
                    m_minScoredCategory = i;
                    m_minScoredCategoryScore = cGame.game_currentScoreTest[i];
                }
                if (cGame.game_currentScoreTest[i] > m_maxScoredCategoryScore)
                {
                    m_maxScoredCategory = i;
                    m_maxScoredCategoryScore = cGame.game_currentScoreTest[i];
                }
            }

            String str = "";

            if (m_maxScoredCategoryScore > 800)
            {
                str = cGame.getString(
                    cGame.load_stringBuffer,
                    674 + m_maxScoredCategory
                );
            }
            // The '|' joins the two remarks. When only the weak remark applies, the message starts
            // with '|'. When neither applies, an empty message is still queued.
            if (m_minScoredCategoryScore < 600)
            {
                str = str + "|" + cGame.getString(
                        cGame.load_stringBuffer,
                        679 + m_minScoredCategory
                    );
            }

            cGame.NewMascot_AddMsg(str);

            if (!m_backFromBrainChart)
            {
                cGame.SetRecordDataInt(642, cGame.load_varIntArray[17]);
                cGame.load_varIntArray[16] = 0;
                cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] = (byte) (cGame.load_varIntArray[18] / 5);
                cGame.load_varIntArray[10] = 0;
                cGame.SaveLoadRecord(true);
            }

            // [13] is the new average and [14] the previous slot's average, or 0 for the first
            // recorded test. Substate 4 counts from [14] to [13].
            cGame.load_varIntArray[14] = cGame.load_varIntArray[13] = cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5];

            if (cGame.record_buffData[535] > 1)
            {
                cGame.load_varIntArray[14] = cGame.record_buffData[481 + (cGame.record_buffData[535] - 1) * 6 + 5];
            }
            else
            {
                cGame.load_varIntArray[14] = 0;
            }

            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);

            m_showMascotStep = 0;
            m_showHeadsStep = 0;

            // returning from the brain chart goes straight to the menu
            if (m_backFromBrainChart)
            {
                cGame.game_nextSubState = 10;
                m_backFromBrainChart = false;
                cGame.softkey_init(-5, -3);
            }
        }

        // update
        if (message == 1)
        {
            // Changes requested through game_nextSubState take effect at the start of the next
            // update.
            cGame.game_currentSubState = cGame.game_nextSubState;

            if (cGame.game_currentSubState == 5)
            {
                cGame.NewMascot_SetTargetPosition(30, 286);
            }
            switch (cGame.game_currentSubState)
            {
                case 0:
                {
                    if (cGame.load_varIntArray[0] == 0)
                    {
                        cGame.PlaySound(8);
                    }
                    // The gauge step grows by one each tick, so the bars accelerate; after n ticks
                    // the gauge is n(n+1)/2.
                    cGame.load_varIntArray[0] += cGame.load_varIntArray[1];
                    cGame.load_varIntArray[1]++;
                    // The shown total rises in proportion to the step; for example, a total of
                    // 3000 with [4] at 1500 and step 2 adds 4.
                    cGame.load_varIntArray[16] += cGame.load_varIntArray[17] * cGame.load_varIntArray[1] / cGame.load_varIntArray[4];
                    // bars finish growing when full or when a key skips the animation
                    if (cGame.load_varIntArray[16] >= cGame.load_varIntArray[17] || cGame.load_varIntArray[0] >= cGame.load_varIntArray[4]
                            || ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0 && cGame.game_anyKeyDisableTicksLeft == 0))
                    {
                        // Snaps both values to their end, so a skip shows the same final state as
                        // a full animation.
                        cGame.load_varIntArray[16] = cGame.load_varIntArray[17];
                        cGame.load_varIntArray[0] = cGame.load_varIntArray[4];
                        cGame.game_nextSubState = 1;
                        cGame.PlaySound(6);
                        // Clearing every key field keeps the same press from also triggering the
                        // next substate.
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 1:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.question_textScroll = 0;

                        if (cGame.UpdateUnlockGame())
                        {
                            cGame.game_nextSubState = 2;
                        }
                        else
                        {
                            cGame.game_nextSubState = 7;
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 2:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.game_nextSubState = 7;
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 3:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        cGame.game_nextSubState = 7;
                        cGame.timer_timeElapsed = 0;
                        cGame.load_varIntArray[10] = 0;
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                        break;
                    }
                    cGame.load_varIntArray[10]++;
                    break;
                }

                case 4:
                {
                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0
                            && cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                    {
                        if (!newRankAchieved() && !cGame.cheatOn)
                        {
                            cGame.game_nextSubState = 0;
                        }
                        else
                        {
                            cGame.game_nextSubState = 5;
                        }

                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, cGame.getLevelArgument(cGame.load_varIntArray[14], cGame.load_varIntArray[13])));
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    else if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13] && cGame.load_varIntArray[10] == 50)
                    {
                        cGame.load_varIntArray[15] = cGame.load_varIntArray[13] - cGame.load_varIntArray[14];
                        cGame.load_varIntArray[10] = -1;
                    }
                    else if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] != cGame.load_varIntArray[13])
                    {
                        // count the average up from the old value over 3 seconds
                        cGame.load_varIntArray[15] = (cGame.load_varIntArray[13] - cGame.load_varIntArray[14]) * cGame.timer_timeElapsed / 3000;
                        cGame.timer_timeElapsed = (int) (cGame.timer_timeElapsed + cGame.game_timeDiff);
                        if (cGame.timer_timeElapsed > 3000)
                        {
                            cGame.timer_timeElapsed = 3000;
                        }
                        if (cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                        {
                            cGame.load_varIntArray[10] = 0;
                        }
                    }
                    cGame.load_varIntArray[10]++;
                    break;
                }

                case 5:
                {
                    if (m_showMascotStep >= 2)
                    {
                        cGame.NewMascot_updatePosition();
                    }

                    // cheat: up/down change the shown rank
                    if (cGame.cheatOn)
                    {
                        // The bounds use newRank from the last paint, which already includes
                        // rankOffset. The break skips the key handling below for that press.
                        if ((cGame.game_keyPressedSingle & 0x8010) != 0 || (cGame.game_keyPressedSingle & 0x10040) != 0)
                        {
                            if ((cGame.game_keyPressedSingle & 0x8010) != 0)
                            {
                                if (newRank > 0)
                                {
                                    rankOffset--;
                                }
                            }
                            else
                            {
                                if (newRank < 19)
                                {
                                    rankOffset++;
                                }
                            }

                            cGame.game_keyPressedHeld = 0;
                            cGame.game_keyPressedSingle = 0;
                            cGame.game_keyRepeatCount = 0;
                            cGame.game_lastKeyPressed = 0;
                            cGame.game_keyReleased = 0;
                            cGame.game_keyPressed = 0;

                            break;
                        }
                    }

                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        m_showMascotStep++;
                        if (m_showMascotStep == 3)
                        {
                            cGame.game_nextSubState = 0;
                            cGame.PlaySound(8);
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 7://showing answer msg
                {
                    cGame.NewMascot_setGradient(3, 0xa1);
                    cGame.NewMascot_NextMsg();
                    cGame.game_nextSubState = 9;
                    break;
                }

                case 8:
                {
                    if (m_showAnswer)
                    {
                        if (cGame.UpdateQuestion())
                        {
                            cGame.question_textScroll = 0;

                            cGame.NewMascot_Reset();
                            cGame.NewMascot_setGradient(224, 283);
                            cGame.NewMascot_SetPosition(30, 418);
                            cGame.NewMascot_SetTargetPosition(30, 265);

                            cGame.NewMascot_AddAnimation(0, 1);
                            cGame.NewMascot_AddAnimation(3, 1);
                            cGame.NewMascot_AddAnimation(0, 0);
                            cGame.NewMascot_Rewind();
                            cGame.NewMascot_setVisible(true);

                            cGame.game_nextSubState = 10;
                            cGame.softkey_init(-5, -3);

                            m_showAnswer = false;

                            cGame.NewMascot_Reset();
                            cGame.NewMascot_setText("", "");
                            cGame.NewMascot_setGradient(224, 283);
                            cGame.NewMascot_SetPosition(30, 418);
                            cGame.NewMascot_SetTargetPosition(30, 265);
                            cGame.NewMascot_AddAnimation(0, 0);
                            cGame.NewMascot_Rewind();
                            cGame.NewMascot_setVisible(true);
                        }
                    }
                    break;
                }

                case 9:
                {
                    cGame.NewMascot_updatePosition();

                    if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) && cGame.game_anyKeyDisableTicksLeft == 0)
                    {
                        // NewMascot_NextMsg runs first on every accepted press, even once
                        // m_showAnswer is false.
                        if (cGame.NewMascot_NextMsg() && m_showAnswer)
                        {
                            cGame.game_nextSubState = 8;
                        }
                        cGame.game_keyPressedHeld = 0;
                        cGame.game_keyPressedSingle = 0;
                        cGame.game_keyRepeatCount = 0;
                        cGame.game_lastKeyPressed = 0;
                        cGame.game_keyReleased = 0;
                        cGame.game_keyPressed = 0;
                    }
                    break;
                }

                case 10:
                {
                    cGame.NewMascot_updatePosition();

                    cGame.softkey_init(-5, -3);

                    // Up is honoured only from item 1 and down only from item 0, so the selection
                    // cannot leave 0 or 1.
                    if (((cGame.game_keyPressedSingle & 0x4004) != 0) && curItem == 1)
                    {
                        --curItem;
                        cGame.PlaySound(1);
                    }
                    if (((cGame.game_keyPressedSingle & 0x20100) != 0) && curItem == 0)
                    {
                        ++curItem;
                        cGame.PlaySound(1);
                    }
                    if ((cGame.game_keyPressedSingle & 0x40020) != 0 || (cGame.softkey_update() && cGame.softkey_currentSelection == 2))
                    {
                        if (curItem == 0)
                        {
                            cGame.pushState(8, false);
                            cGame.pushState(14, false);
                        }
                        else
                        {
                            cGame.pushState(6, true);
                        }
                        cGame.popState();
                        cGame.PlaySound(3);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // paint
        if (message == 2)
        {
            String strTemp = cGame.game_currentSubState < 4 ? cGame.getString(cGame.load_stringBuffer, 84) : cGame.getString(cGame.load_stringBuffer, 86);

            if (cGame.game_currentSubState == 5)
            {
                strTemp = cGame.getString(cGame.load_stringBuffer, 491);
                if (m_showMascotStep == 0)
                {
                    // At step 0 the title blinks: it is blank for 10 of every 20 ticks.
                    if (cGame.globalTick % 20 < 10)
                    {
                        strTemp = "";
                    }
                }
            }

            cGame.render_drawBackground(cGame.g, strTemp);

            int tempAverage = (cGame.load_varIntArray[13] - 1) / 20;

            if (tempAverage < 0)
            {
                tempAverage = 0;
            }
            else if (tempAverage > 4)
            {
                tempAverage = 4;
            }

            if (cGame.game_currentSubState == 5)
            {
                if (isFirstTime)
                {
                    isFirstTime = false;
                }
            }

            // Each rank spans five average points. For example, an average of 24 gives 25/5-1 = 4,
            // and an average of 3 gives -1.
            oldRank = (cGame.load_varIntArray[14] + 1) / 5 - 1;
            newRank = (cGame.load_varIntArray[13] + 1) / 5 - 1 + rankOffset;

            // Any rank outside 0 to 19, including one pushed out by rankOffset, is shown as rank
            // 0.
            if (newRank < 0 || newRank > 19)
            {
                newRank = 0;
            }

            // With cheats on, the rank screen is always treated as a new rank.
            new_rank_achieved = (oldRank < newRank && newRank > -1 ? true : false) || cGame.cheatOn;
            if (cGame.game_currentSubState == 5 && new_rank_achieved)
            {
                drawHeads(true, true);

                if (m_showMascotStep > 0)
                {
                    int iRankText = 470 + newRank;

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, iRankText), 120, 206, 229, 5 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()), 0, true, 1);
                }
                if (m_showMascotStep >= 2)
                {
                    cGame.NewMascot_setVisible(true);
                    cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
                }

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);
            }

            if (cGame.game_currentSubState <= 1)
            {
                int graphX = 20;
                int graphY = 199 + 50;
                int graphH = 209;
                int barAdvanceX = 43;
                // The axis value scales with the score per pixel: 125 at the default of 12, and 75
                // at 20 per pixel.
                int maxStars = 1500 / cGame.load_varIntArray[9];
                int barW = 41;

                cGame.render_coordinate(graphX, graphY, graphH, maxStars, false, true, 0, 5, 10, 41, false, -1, 1, "", "");

                for (int i = 0; i < 5; i++)
                {
                    // [5] shown score, [6] bar x, [7] bar top, [8] bar height
                    cGame.load_varIntArray[5] = cGame.load_varIntArray[0] > cGame.game_currentScoreTest[i] ? cGame.game_currentScoreTest[i] : cGame.load_varIntArray[0];

                    // Even entries of test_bar_color are bar fills and odd entries are label
                    // fills; the five bars use entries 0 to 9.
                    cGame.g.setColor(test_bar_color[i << 1]);

                    cGame.load_varIntArray[8] = cGame.load_varIntArray[5] / cGame.load_varIntArray[9];

                    cGame.load_varIntArray[6] = graphX + 2 + barAdvanceX * i;
                    cGame.load_varIntArray[7] = graphY + 1 - cGame.load_varIntArray[8];

                    cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], barW, cGame.load_varIntArray[8]);

                    cGame.g.setColor(0);
                    cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7], barW, cGame.load_varIntArray[8]);

                    cGame.g.setColor(test_bar_color[(i << 1) + 1]);
                    // The 11 px label box sits 12 px above the bar top (9 + 2 + 1), and the score
                    // is drawn just above the bar.
                    cGame.g.fillRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7] - 9 - 2 - 1, barW, 11);
                    cGame.g.setColor(0);
                    cGame.g.drawRect(cGame.load_varIntArray[6], cGame.load_varIntArray[7] - 9 - 2 - 1, barW, 11);

                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[5], cGame.load_varIntArray[6] + barW / 2, cGame.load_varIntArray[7] - 1, 33);

                    // category label under the bar
                    cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + i, cGame.load_varIntArray[6] + barW / 2 - 19, 253, 0, 0, 0);
                }

                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 299, 33);

                cGame.load_commonSpriteArray[3].SetCurrentPalette(4);
                cGame.load_commonSpriteArray[3].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 32), 120, 271 - 236, 17);

                cGame.load_commonSpriteArray[3].SetCurrentPalette(5);
                cGame.load_commonSpriteArray[3].DrawNumber(cGame.g, cGame.load_varIntArray[16], 120, 287 - 236, 17);
            }
            else if ((cGame.game_currentSubState >= 3 && cGame.game_currentSubState <= 4) || (cGame.game_currentSubState == 5 && newRank < 0))
            {
                int starX = 0, starY = 0, gapX = 8, gapY = 29;

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.g.setClip(0, 0, 240, 300);

                drawHeads(cGame.game_currentSubState >= 3 && cGame.game_currentSubState < 5, cGame.game_currentSubState == 4);
                if (cGame.game_currentSubState != 10 && cGame.load_varIntArray[14] + cGame.load_varIntArray[15] == cGame.load_varIntArray[13])
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 293, 33);
                }
            }
            else if (cGame.game_currentSubState == 2)
            {
                cGame.render_drawBackground(cGame.g, "");
                cGame.RenderUnlock();

                cGame.NewMascot_updatePosition();
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);

                cGame.load_commonSpriteArray[0].SetCurrentPalette(9);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 286, 17);
            }

            if (cGame.game_currentSubState == 9)
            {
                cGame.NewMascot_setVisible(true);
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 5);

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.drawPressAnyKey(cGame.load_commonSpriteArray[0], 120, 293, 33);
            }
            else if (cGame.game_currentSubState == 8)
            {
                cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
                cGame.RenderQuestion(false);
            }
            else if (cGame.game_currentSubState == 10)
            {
                // This guard matters because curItem is public and static and may hold any value
                // on entry.
                if (curItem > 1 || curItem < 0)
                {
                    curItem = 0;
                }
                cGame.s_bInQuestion = true;
                if (curItem == 0)
                {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 734));
                }
                else
                {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 735));
                }
                cGame.s_bInQuestion = false;
                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 70);

                int curBtnY = 75;

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                for (int i = 0; i < 2; i++)
                {
                    if (curItem == i)
                    {
                        cGame.render_drawSmallButton(120, curBtnY, 0, true);
                    }
                    else
                    {
                        cGame.render_drawSmallButton(120, curBtnY, 5, false);
                    }

                    // Buttons are spaced 30 px apart from y 75 and use strings 492 and 493.
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 492 + i), 120, curBtnY + 5, 17);
                    curBtnY += 30;
                }

                cGame.softkey_paint();
            }
        }

        // unload
        if (message == 3)
        {
            // Clears the selected game mode, category, selection and difficulty so the next screen
            // starts with no current game.
            m_isInBrainTestState = false;
            cGame.game_currentGameMode = -1;
            cGame.game_currentGameCategory = -1;
            cGame.game_currentGameSelection = -1;
            cGame.game_currentGameDifficulty = -1;

            cGame.NewMascot_setVisible(false);
        }
    }
}

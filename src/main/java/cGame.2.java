import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable {

    //PART for load
    public static int load_currentStep;
    public static int load_totalSteps; // total load steps
    public static int load_spriteListSize;
    public static int[] load_spriteList;
    public static ASprite[] load_spriteArray;
    public static int load_commonSpriteListSize;
    public static int[] load_commonSpriteList;
    public static ASprite[] load_commonSpriteArray;
    public static int load_bgSpriteListSize;
    public static int[] load_bgSpriteList;
    public static ASprite[] load_bgSpriteArray;
    public static int load_dataListSize;
    public static int[] load_dataList;
    public static Object[] load_dataArray;
    public static int load_commonDataListSize;
    public static int[] load_commonDataList;
    public static Object[] load_commonDataArray;
    public static int load_soundListSize;
    public static int[] load_soundList;
    public static Object[] load_soundArray;
    public static byte[] load_stringBuffer;
    public static int[] load_gameData;
    public static boolean load_bShowProgressBar;

    // end point of the axes drawn by render_coordinate
    public static int coordinate_end_x;
    public static int coordinate_end_y;
    public static byte level_currentLevel;
    static final int[] GradientStartColors = {3692177, 8794430, 7689500, 2973241, 9253345};

    //Common var via all minigames
    public static boolean game_ischecking_answer;
    static boolean m_drawAnswerInit;
    static int m_TutorialModeTriesCount;
    public static Graphics g;
    public static int game_frameCounter;
    public static int game_currentState;
    public static int[] game_stateStack;
    //for languages
    public static int game_currentLanguage;
    //for changing between various type of minigames
    public static boolean game_currentGameStressingMode;
    public static int game_currentGameCategory;
    public static int game_currentGameSelection;
    public static int game_currentTrainingMode;
    public static boolean game_isPlayingTutorialMode;
    //end minigames var
    public static int s_background_color_top;
    public static int s_background_color_bottom;

    //******************************************************************************************
    public static boolean load_update()// Runs one loading step per call
    {
        if (cGame.load_currentStep >= 0) {
            if (cGame.load_currentStep == 0) {
                // Step 0 sizes the whole run. Steps go through common sprites, background sprites,
                // level sprites, common data, level data and sounds, in that order, so
                // load_totalSteps must equal the sum of all six list sizes.
                cGame.load_totalSteps = cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize + cGame.load_commonDataListSize + cGame.load_dataListSize + cGame.load_soundListSize;
                //Init all
                if (cGame.load_commonSpriteListSize > 0 && cGame.load_commonSpriteArray == null) {
                    cGame.load_commonSpriteArray = new ASprite[cGame.load_commonSpriteListSize];
                }
                if (cGame.load_bgSpriteListSize > 0) {
                    cGame.load_bgSpriteArray = new ASprite[cGame.load_bgSpriteListSize];
                }
                if (cGame.load_spriteListSize > 0) {
                    cGame.load_spriteArray = new ASprite[cGame.load_spriteListSize];
                }
                if (cGame.load_commonDataListSize > 0) {
                    cGame.load_commonDataArray = new Object[cGame.load_commonDataListSize];
                }
                if (cGame.load_dataListSize > 0) {
                    cGame.load_dataArray = new Object[cGame.load_dataListSize];
                }
                if (cGame.load_soundListSize > 0) {
                    cGame.load_soundArray = new Object[cGame.load_soundListSize];
                }
            }
            //Load resources
            boolean bPack = (cGame.load_currentStep == cGame.load_totalSteps - 1) ? true : false;


            if (cGame.load_currentStep < cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize) {
                int index = 0;
                int[] _list = null;
                ASprite[] _arr = null;
                if (cGame.load_currentStep < cGame.load_commonSpriteListSize) {
                    index = cGame.load_currentStep;
                    _list = cGame.load_commonSpriteList;
                    _arr = cGame.load_commonSpriteArray;
                } else if (cGame.load_currentStep < cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize) {
                    index = cGame.load_currentStep - cGame.load_commonSpriteListSize;
                    _list = cGame.load_bgSpriteList;
                    _arr = cGame.load_bgSpriteArray;
                } else {
                    index = cGame.load_currentStep - cGame.load_commonSpriteListSize - cGame.load_bgSpriteListSize;
                    _list = cGame.load_spriteList;
                    _arr = cGame.load_spriteArray;
                }
                // Sprite lists hold pairs: even entries are resource IDs and odd entries are the
                // argument for enablePrecalcImage. Slot n reads entries 2n and 2n+1. Data and
                // sound lists hold one ID per slot.
                int rsID = _list[index << 1];
                // A negative ID leaves the slot empty. A slot that is already filled is not loaded
                // again, which is what keeps common sprites across loads.
                if (rsID >= 0 && _arr[index] == null) {
                    _arr[index] = new ASprite(loadResource(rsID, bPack), 0);

                    if (rsID == 14) {
                        // This reads common slot 11. That slot must already be loaded when rsID 14
                        // comes up, which common sprites being loaded first allows.
                        NewMascot_Init(load_commonSpriteArray[11]);
                    }

                    // font line spacing
                    if (rsID == 1) {
                        // These assume resources 1, 8 and 10 sit in common slots 0, 5 and 3.
                        // Moving them in the list would set spacing on the wrong or a null sprite.
                        load_commonSpriteArray[0].SetLineSpacing(4);
                    }
                    if (rsID == 8) {
                        load_commonSpriteArray[5].SetLineSpacing(6);
                    }
                    if (rsID == 10) {
                        load_commonSpriteArray[3].SetLineSpacing(7);
                    }
                    // Lowercase Slot
                    if (rsID == 10) {
                        _arr[index].m_fontSupportsLowercase = true;
                    }

                    if (rsID == 5 || rsID == 6 || rsID == 1 || rsID == 7 || rsID == 24 || rsID == 26 || rsID == 40 || rsID == 29 || rsID == 9 || rsID == 10 || rsID == 8) {
                        _arr[index].enablePrecalcImage(_list[(index << 1) + 1], true);
                    } else {
                        if (rsID == 17 || rsID == 38 || rsID == 39 || rsID == 37 || rsID == 27 || rsID == 8 || rsID == 5) {
                            _arr[index].enablePrecalcImageExtend(_list[(index << 1) + 1], true, 5);
                        } else {
                            _arr[index].enablePrecalcImage(_list[(index << 1) + 1], false);
                        }
                    }
                }
                // The temporary sprite buffer is cleared once, right after the last sprite step
                // and before any data step.
                if (cGame.load_currentStep == cGame.load_commonSpriteListSize + cGame.load_bgSpriteListSize + cGame.load_spriteListSize - 1) {
                    ASprite.ClearTemporaryBuffer();
                }
            } else if (cGame.load_currentStep < cGame.load_totalSteps) {
                int dataStep = cGame.load_currentStep - cGame.load_commonSpriteListSize - cGame.load_bgSpriteListSize - cGame.load_spriteListSize;
                int index = dataStep;
                int[] _list = null;
                Object[] _arr = null;
                if (dataStep < cGame.load_commonDataListSize) {
                    _list = cGame.load_commonDataList;
                    _arr = cGame.load_commonDataArray;
                } else if (dataStep < cGame.load_commonDataListSize + cGame.load_dataListSize) {
                    index -= cGame.load_commonDataListSize;
                    _list = cGame.load_dataList;
                    _arr = cGame.load_dataArray;
                } else {
                    index -= cGame.load_commonDataListSize + cGame.load_dataListSize;
                    _list = cGame.load_soundList;
                    _arr = cGame.load_soundArray;
                }
                int rsID = _list[index];
                // Common data slot 0 is always the string table and slot 1 is always the game data
                // table. Neither goes into load_commonDataArray.
                if (dataStep < cGame.load_commonDataListSize && index == 0) {
                    cGame.load_stringBuffer = loadResource(rsID, bPack);
                } else {
                    if (dataStep < cGame.load_commonDataListSize && index == 1)
                    {
                        byte[] gByte = loadResource(rsID, bPack);
                        int len = gByte.length;
                        cGame.load_gameData = new int[len >> 1];
                        for (int i = 0; i < len; i += 2) {
                            // Each byte pair becomes one unsigned big-endian 16-bit value. For
                            // example, 0x01 0x2C gives 300, and every result lies in 0..65535.
                            cGame.load_gameData[i >> 1] = ((gByte[i] & 0xFF) << 8) + (gByte[i + 1] & 0xFF);
                        }
                    } else {
                        _arr[index] = loadResource(rsID, bPack);
                    }
                }
            }
        }
        // The step advances even when the step is negative and no work was done.
        cGame.load_currentStep++;

        // The caller keeps calling until this returns true. Sounds are set up once every list has
        // been read.
        if (cGame.load_currentStep >= cGame.load_totalSteps) {
            LoadSounds();

            return true;

        } else {
            return false;
        }
    }

    public static void load_paint(Graphics gBuffer) {
        if (load_bShowProgressBar) {
            int loadSteps = cGame.load_totalSteps;
            // Before step 0 has computed the total, the step plus 4 is used as the divisor so
            // there is no division by zero. The percentage is still clamped to 100 below.
            if (loadSteps <= 0) {
                loadSteps = cGame.load_currentStep + 4;
            }
            // Integer percentage. For example, step 3 of 12 gives 25.
            int loadPercentage = cGame.load_currentStep * 100 / loadSteps;
            if (loadPercentage > 100) {
                loadPercentage = 100;
            }
            drawProcessBar(gBuffer, loadPercentage);
        }
    }

    public static void drawProcessBar(Graphics gBuffer, int percent) {
        gBuffer.setClip(0, 0, 240, 300);
        gBuffer.setColor(0);
        gBuffer.fillRect(0, 0, 240, 300);

        int miniGameBackgroundHeight = 126 + 87;
        drawDialogGradient(cGame.game_currentGameCategory, 126, miniGameBackgroundHeight);

        // The loading screen can be painted before these sprites exist, so each sprite and the
        // string table is checked for null first.
        if (load_commonSpriteArray != null) {
            if (load_commonSpriteArray[2] != null) {
                // loadingbarborder
                load_commonSpriteArray[2].PaintFrame(gBuffer, 0, 240 / 2, 294 / 2, 0, 0, 0);
                // disp processbar
                load_commonSpriteArray[2].PaintFrame(gBuffer, 16 + percent * 14 / 100, 240 / 2, 294 / 2, 0, 0, 0);
            }

            // load percentage number
            if (load_commonSpriteArray[0] != null) {
                load_commonSpriteArray[0].SetCurrentPalette(6);
                load_commonSpriteArray[0].DrawString(gBuffer, percent + "%", 240 / 2, 294 / 2, 17);
            }

            // load string
            if (load_commonSpriteArray[0] != null && load_stringBuffer != null) {
                if (getString(load_stringBuffer, 207) != null) {
                    load_commonSpriteArray[0].SetCurrentPalette(6);
                    // The text y works out to 199 + (213 - 126 - 73) / 2 - 1 = 205.
                    load_commonSpriteArray[0].DrawString(gBuffer, getString(load_stringBuffer, 207), 240 / 2, 399 / 2 + ((miniGameBackgroundHeight - 126 - 73) / 2) - 1, 3);
                }
            }
        }
    }
    //******************************************************************************************

    public static void render_drawBackground(Graphics g, String title) {
        int upperMargin = 0;
        int stringWidth = 111;

        //drawmascots + back
        drawMascotGradient(g, s_background_color_top, s_background_color_bottom, 0, 300, 10);

        // mascot
        if (game_stateStack[game_currentState] < 0xf) {
            // The state stack is read as a ring of 32 entries, so the slot after the top wraps to
            // 0.
            if (game_stateStack[(game_currentState + 1) % 32] != 0x28) {
            }
        }

        if (game_stateStack[game_currentState] != 8) {
            render_drawTopBar(game_currentGameCategory, true);

            if ((game_stateStack[game_currentState] != 0xd && game_stateStack[game_currentState] != 0xe && game_stateStack[game_currentState] != 0x8c) && !game_isPlayingTutorialMode) {
                load_bgSpriteArray[0].PaintFrame(g,
                        game_currentLanguage, 2, 3, 0, 0, 0);
            }

        }

        int alignment = 1;
        int textPosition = stringWidth;


        // Titles for these states are drawn centred at x 120 instead of 111, unless the next stack
        // slot holds state 40.
        if (game_stateStack[game_currentState] == 141 || game_stateStack[game_currentState] == 140 || game_stateStack[game_currentState] < 0xf) {
            if (game_stateStack[(game_currentState + 1) % 32] != 0x28) {
                alignment = 1;
                textPosition = 120;
            }
        }

        if (game_stateStack[game_currentState] != 8) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            // && binds tighter than ||, so this covers states 15..29, state 40 and state 10.
            if (game_stateStack[game_currentState] >= 0xf &&
                    game_stateStack[game_currentState] <= 29 || game_stateStack[game_currentState] == 0x28 || game_stateStack[game_currentState] == 10) {
                textPosition += 0x08;

                // Pulls the title back 7 pixels for state 22 in language 1 once the level reaches
                // 99.
                if (game_stateStack[game_currentState] == 22 && game_currentLanguage == 1 && level_currentLevel >= 99) {
                    textPosition -= 0x07;
                }
            }
            load_commonSpriteArray[0].DrawString(g,
                    title,
                    textPosition,
                    0 + 6,
                    alignment);
        }
    }
    //******************************************************************************************

    /*
     * Function: render_drawAnswer
     * Description:
     * Draw the right/wrong answer animation. For a right answer it also draws
     * the answer speed and the number of right answers in a row.
     */
    public static int level_rightAnswerInARow;
    public static int level_rightAnswerSpeed;

    public static void render_drawAnswer(boolean isRightAnswer) {
        int animationIndex = (isRightAnswer) ? 1 : 0;

        // The answer animation restarts only on the first call after m_drawAnswerInit is set.
        // Later calls just advance it.
        if (m_drawAnswerInit) {
            load_commonSpriteArray[9].SetCurrentAnimation(animationIndex, false);
            m_drawAnswerInit = false;
        }

        g.setClip(0, 0, 240, 300);
        // Print right/wrong
        int answerAnimationX = 240 / 2;
        int answerAnimationY = 0 + 150;
        int extraSpace = 0;

        if (isRightAnswer) {
            load_commonSpriteArray[9].PaintAndUpdateCurrentAnimation(g, answerAnimationX, answerAnimationY - 21 - extraSpace, 0, 0, 0);

            // Print Right Answer Speed||||Right Answers in a raw
            int right_Answer_Speed = level_rightAnswerSpeed;
            int right_Answer_in_a_row = level_rightAnswerInARow;
            boolean bDrawAnswerInARow = false;
            // The streak line is only shown on multiples of 5, for example 5, 10 and 15.
            if (right_Answer_in_a_row > 0 && (right_Answer_in_a_row % 5 == 0)) {
                bDrawAnswerInARow = true;
            }
            int lineEqualsNum = 0;
            if (right_Answer_Speed != 0) {
                lineEqualsNum++;
            }
            if (bDrawAnswerInARow) {
                lineEqualsNum++;
            }
            if (lineEqualsNum > 0) {
                g.setColor(0xffffff);
                answerAnimationY++;
                // The box grows 12 pixels per text line. For example, speed and streak together
                // give height 5 + 24 = 29.
                g.fillRect(answerAnimationX - 45 - 16 - 4, answerAnimationY - 4, 130, 5 + 12 * (lineEqualsNum));
                g.setColor(0x000000);
                g.drawRect(answerAnimationX - 45 - 16 - 4, answerAnimationY - 4, 129, 5 + 12 * (lineEqualsNum));

                answerAnimationY++;
                load_commonSpriteArray[0].SetCurrentPalette(6);
                if (right_Answer_Speed == -1) {
                    load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 156), answerAnimationX, answerAnimationY, 17);
                    answerAnimationY += 12;
                } else if (right_Answer_Speed == 1) {
                    load_commonSpriteArray[0].DrawString(g, getString(load_stringBuffer, 155), answerAnimationX, answerAnimationY, 17);
                    answerAnimationY += 12;
                }

                if (bDrawAnswerInARow) {
                    String temp = "" + right_Answer_in_a_row;
                    temp += " ";
                    temp += getString(load_stringBuffer, 157);
                    load_commonSpriteArray[0].DrawString(g, temp, answerAnimationX, answerAnimationY, 17);
                }
            }
        } else {
            //Wrong answer
            load_commonSpriteArray[9].PaintAndUpdateCurrentAnimation(g, answerAnimationX, answerAnimationY - 21 - extraSpace, 0, 0, 0);
        }

        // The tutorial leaves its state only after the answer animation ends and no tutorial tries
        // remain.
        if (load_commonSpriteArray[9].IsAnimationDone() && game_isPlayingTutorialMode && m_TutorialModeTriesCount == 0) {
            CollectionData();
            //Tutorial is done
            popState();
        }
    }

    public static void render_drawTimeOver() {
        cGame.g.setClip(0, 0, 240, 300);

        load_commonSpriteArray[3].SetCurrentPalette(4);
        load_commonSpriteArray[3].UpdateStringSize(getString(load_stringBuffer, 90));
        // The box is twice the text width, centred on the screen, and six text lines tall.
        cMiniGames.FillRectUsingDrawRGB(cGame.g, GradientStartColors[cGame.game_currentGameCategory], 240 / 2 - load_commonSpriteArray[3]._text_w, 300 / 2 - load_commonSpriteArray[3]._text_h * 6 / 2, load_commonSpriteArray[3]._text_w << 1, load_commonSpriteArray[3]._text_h * 6, 50);
        cGame.g.setColor(0);
        cGame.g.drawRect(240 / 2 - load_commonSpriteArray[3]._text_w, 300 / 2 - load_commonSpriteArray[3]._text_h * 6 / 2, (load_commonSpriteArray[3]._text_w << 1) - 1, (load_commonSpriteArray[3]._text_h * 6) - 1);

        load_commonSpriteArray[3].DrawPage(cGame.g, getString(load_stringBuffer, 90),
                240 / 2, 300 / 2, 240 - 24, 300 / 2, -1, true);

        softkey_init(-5, -5);
    }

    public static void render_coordinate(int x, int y, int width, int height, boolean hnums, boolean hlines, int hnums_count,
            int vnums_count, int x_shift, int y_shift, boolean hgrid, int hnums_start, int vnums_type,
            String vnums_title, String hnums_title) {
        // y is the bottom of the plot. The vertical axis end lies above it because screen y grows
        // downward.
        coordinate_end_x = x + width + x_shift;
        coordinate_end_y = y - height - y_shift;
        int vlift = 14;

        if (hgrid) {
            g.setColor(0xffffff);
            g.fillRect(x, y - height - 2, width + 3, height + 2);

            g.setColor(0xace5ff);
            for (int i = 0; i <= hnums_count; i++) {
                // hnums_count and vnums_count must not be zero, since they divide width and height
                // here.
                g.drawLine(x + 1 + width / hnums_count * i, y - 1, x + 1 + width / hnums_count * i, y - height - 1);
            }
            for (int i = 0; i <= vnums_count; i++) {
                g.setColor(0xace5ff);
                g.drawLine(x + 1, y - 1 - height / vnums_count * i, x + width, y - 1 - height / vnums_count * i);

                g.setColor(0x000000);
                // Zero-length lines draw single black dots where the grid lines cross.
                for (int j = 0; j <= hnums_count; j++) {
                    g.drawLine(x + 1 + width / hnums_count * j, y - 1 - height / vnums_count * i, x + 1 + width / hnums_count * j, y - 1 - height / vnums_count * i);
                }
            }
        }

        g.setColor(0x000000);
        g.drawLine(x - 1, y + 1, x - 1, coordinate_end_y);
        g.drawLine(x - 1, y + 1, coordinate_end_x, y + 1);

        // These two short lines at each axis end form the arrowheads.
        g.drawLine(coordinate_end_x - 1, y, coordinate_end_x - 1, y + 2);
        g.drawLine(coordinate_end_x - 2, y - 1, coordinate_end_x - 2, y + 3);
        g.drawLine(x - 2, coordinate_end_y + 1, x, coordinate_end_y + 1);
        g.drawLine(x - 3, coordinate_end_y + 2, x + 1, coordinate_end_y + 2);

        g.setColor(0x8EA3C0);
        if (hnums) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            for (int i = 0; i <= hnums_count; i++) {
                g.fillRect(x + 1 + i * (width / hnums_count), y + 3, 1, 2);
                if (hnums_start >= 0) {
                    load_commonSpriteArray[0].DrawNumber(g, hnums_start + i, x + 1 + i * (width / hnums_count), y + 6, 17);
                }
            }
            // vnums_title is drawn at the right end of the horizontal axis.
            load_commonSpriteArray[0].DrawString(g, vnums_title, coordinate_end_x + 1, y + 1, 6);
        }

        if (hlines) {
            load_commonSpriteArray[0].SetCurrentPalette(6);
            int a = height / vnums_count;
            // Vertical labels are kept at least 14 pixels apart, even when that spreads them past
            // height.
            if (a < vlift) {
                a = vlift;
            }

            for (int i = 0; i <= vnums_count; i++) {
                g.fillRect(x - 4, y - 1 - i * a, 2, 1);
                if (i > 0) {
                    if (vnums_type == 1) {
                        load_spriteArray[0].PaintFrame(g, 7 - (i - 1), x - 4 - 1 - 7 + 0, y - 1 - i * a, 0, 0, 0);
                    } else if (vnums_type == 2) {
                        // Labels run 20, 40, 60 and so on. For example, i = 2 gives 10*2 + 20 =
                        // 40.
                        load_commonSpriteArray[0].DrawNumber(g, 10 * 2 + (i - 1) * 20, x - 4 - 1, y - i * a, 10);
                    }
                }
            }

            load_commonSpriteArray[0].UpdateStringSize(hnums_title);
            // hnums_title sits above the vertical axis, centred on x but never starting left of x
            // 8.
            load_commonSpriteArray[0].DrawString(g, hnums_title, ((x - load_commonSpriteArray[0]._text_w / 2 < 8) ? 8 : x - load_commonSpriteArray[0]._text_w / 2) + 0, coordinate_end_y - 1, 36);
        }
    }

    public static boolean drawHelpInfo(int currentPage) {
        int Y = 0;
        final int h_block1 = 206;//icon
        g.setClip(0, 0, 240, 300);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 300);
        g.setColor(0xff9900);
        Y = 47;
        drawDialogGradient(game_currentGameCategory, Y, Y + h_block1);
        load_commonSpriteArray[0].SetCurrentPalette(6);
        drawPressAnyKey(load_commonSpriteArray[0], 240 / 2, Y + h_block1 + (300 - (Y + h_block1)) / 2 + 0, 3);

        Y += 9;
        int helpTrOffset = 205;//1st line
        if (game_currentLanguage == 6 || game_currentLanguage == 5) {
            if (game_currentGameCategory == 3) {
                helpTrOffset = 206;
            }
        }
         load_commonSpriteArray[0].DrawString(g,
                 getString(load_stringBuffer, helpTrOffset) + getString(load_stringBuffer, 58 + game_currentGameCategory),
                 240 / 2, Y, 17);
        Y += 28;
        load_commonSpriteArray[3].SetCurrentPalette(4);
        load_commonSpriteArray[3].DrawString(g,
                getString(load_stringBuffer, 0 + (game_currentGameCategory * 3 + game_currentGameSelection)), //**Game Name**
                240 / 2, Y, 17);
        Y += 31;

        // Draw help

        if ((game_currentGameStressingMode || game_currentTrainingMode == 1)
                && ((game_currentGameCategory == 0 && game_currentGameSelection == 0)
                || (game_currentGameCategory == 3 && game_currentGameSelection == 0)
                || (game_currentGameCategory == 3 && game_currentGameSelection == 3))) {
            int strID = -1;

            if (game_currentGameCategory == 0 && game_currentGameSelection == 0) {
                strID = 686;
            }

            if (game_currentGameCategory == 3 && game_currentGameSelection == 0) {
                strID = 684;
            }


            // Returns true when DrawPage reports a positive value for the given page. This branch
            // uses the full 240-pixel width, while regular help uses 198.
            if (load_commonSpriteArray[0].DrawPage(g,
                    getString(load_stringBuffer, strID),
                    240 / 2, Y + 65, 240, 130, currentPage, true) > 0) {
                return true;
            }
        } else {   // Draw regular help
            if (load_commonSpriteArray[0].DrawPage(g,
                    getString(load_stringBuffer, 158 + (game_currentGameCategory * 3 + game_currentGameSelection)),
                    240 / 2, Y + 65, 198, 130, currentPage, true) > 0) {
                return true;
            }
        }

        return false;
    }


    /*
     * Function: render_drawTwoFrameSpriteAnimation
     * Description: blinking frame. On frames selected by flashRate, while no answer
     * is being checked, the frame is drawn shifted by (touched_x, touched_y).
     */
    public static void render_drawTwoFrameSpriteAnimation(ASprite spr,
            int frameNumber, int sx, int sy, int touched_x, int touched_y, int flashRate) {
         // flashRate is used as a bit mask on the frame counter. For example, 4 shifts the frame
         // during frames 4–7, 12–15 and so on. There is no shift while an answer is being checked.
         if ((game_frameCounter & flashRate) != 0 && !game_ischecking_answer) {
            spr.PaintFrame(g, frameNumber, sx + touched_x, sy + touched_y, 0, 0, 0);
        } else {
            spr.PaintFrame(g, frameNumber, sx, sy, 0, 0, 0);
        }
    }
    /*
     * Function: render_drawButtonFrame
     * Description: draws a button border in the given color with a dark grey outline around it.
     */

    public static void render_drawButtonFrame(int offset_x, int offset_y, int w, int h, int border_size, int buttonBackgroundColor) {
        int _x, _y;
        _x = offset_x;
        _y = offset_y;
        g.setColor(buttonBackgroundColor);
        // Each pass draws one rectangle, one pixel wider on each side and two pixels shorter than
        // the last. Together they fill a border of border_size rings.
        for (int i = 0; i < border_size; i++) {
            g.drawRect(_x - i, (_y - border_size) + i, w + (i * 2), h + (border_size - (i * 2)));
        }

        g.setColor(0x444444);

        // The dark outline runs around the border with diagonal cuts at all four corners.
        g.drawLine(_x - border_size, (_y - border_size) + h, _x - border_size, _y);
        g.drawLine(_x - border_size, _y, _x + 1, _y - border_size - 1);
        g.drawLine(_x + 1, _y - border_size - 1, (_x + w) - 1, _y - border_size - 1);
        g.drawLine(_x + w - 1, _y - border_size - 1, (_x + w) + border_size, _y);
        g.drawLine((_x + w) + border_size, _y, (_x + w) + border_size, (_y + h) - border_size);
        g.drawLine((_x + w) + border_size, (_y + h) - border_size, _x + w - 1, _y + h + 1);
        g.drawLine(_x + w - 1, _y + h + 1, _x + (1), _y + h + 1);
        g.drawLine(_x + 1, _y + h + 1, _x - border_size, (_y + h) - border_size);
    }
}

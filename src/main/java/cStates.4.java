import javax.microedition.midlet.MIDlet;

final public class cStates {

    public static int about_currentTextScroll = 0;
    /**
     * Built once at class load, so Z0.midlet_instance must already be set. A missing property is
     * appended as "null".
     */
    public static final String versionStr = new StringBuffer().append(((MIDlet) Z0.midlet_instance).getAppProperty("MIDlet-Version")).append("|").toString();

    public static int[] test_bar_color = {0x0000adf2, 0x00a8e1f8, 0x00ed1c24, 0x00ffa78c, 0x00ff9900, 0x00fffcd5, 0x003cb878, 0x00bdf2b6, 0x007f007f, 0x00ff00ff, 0x00000000};
    static boolean m_drawIcons;
    static byte[] m_plotValuesAuthority;
    static byte[] m_plotValuesPhysical;
    static boolean m_backFromBrainChart;
    static int m_currentRank;

    /**
     * _e selects the phase: 0 sets up, 1 reads keys, 2 draws, 3 restores the colours.
     */
    public static void game_handleMessage_STATE_BRAINCHART(int _e) {
        int oldButton = -1;

        if (_e == 0) {
            m_plotValuesAuthority = new byte[9];
            m_plotValuesPhysical = new byte[9];
            for (int i = 0; i < 9; i++) {
                // Stored bytes are inverted before plotting. For example, a stored 30 plots as 70.
                m_plotValuesAuthority[i] = (byte) (100 - cGame.GetRecordDataByte(547 + i));
                m_plotValuesPhysical[i] = (byte) (100 - cGame.GetRecordDataByte(556 + i));
            }

            if (cGame.peekNextState() == 6) {
                cGame.render_firstColor = 0x00514d4d;
                cGame.softkey_init(-2, -5);
            } else {
                cGame.render_firstColor = 0x0010776d;
                cGame.softkey_init(-2, -5);
            }

            cGame.render_secondColor = 0x0068a6cf;

            cGame.load_varIntArray = new int[8];
            cGame.load_varStringArray = new String[16];
            // Stressing mode opens on chart 7, otherwise on chart 5.
            if (cGame.game_currentGameStressingMode) {
                cGame.game_currentSubState = 7;
                cGame.game_nextSubState = 7;
            } else {
                cGame.game_currentSubState = 5;
                cGame.game_nextSubState = 5;
            }

            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
            cGame.load_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
            cGame.load_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
            cGame.load_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
            cGame.load_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);
            cGame.load_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 358);
            cGame.load_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 297);
            cGame.load_varStringArray[8] = cGame.getString(cGame.load_stringBuffer, 603);
            cGame.load_varStringArray[7] = cGame.getString(cGame.load_stringBuffer, 604);

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            // Width of the current title, later used to place the arrows on either side of it.
            cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.load_varStringArray[0 + cGame.game_currentSubState]);
            cGame.load_varIntArray[4] = ASprite._text_w;
            // Drawing in phase 2 happens only while this flag is 1. It is cleared before
            // undeckState.
            cGame.load_varIntArray[7] = 1;

            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 173));

            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 275);
            cGame.NewMascot_AddAnimation(0, 1);
            cGame.NewMascot_AddAnimation(3, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
            // Until the first key event, arrows and icons stay hidden, and a left or right press
            // only reveals them without switching charts.
            m_drawIcons = false;
        }//end if
        int i;
        if (_e == 1) {
            // The chart chosen in the previous update takes effect here, one frame after the key
            // press.
            cGame.game_currentSubState = cGame.game_nextSubState;
            cGame.NewMascot_updatePosition();
            if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)) {
                oldButton = -1;
                // held left/right keys are ignored, only single presses switch the chart
                if (((cGame.game_keyPressedHeld & 0x8010) == 0) && ((cGame.game_keyPressedHeld & 0x10040) == 0)) {
                    if ((cGame.game_keyPressedSingle & 0x8010) != 0) {
                        oldButton = 1;
                        if (m_drawIcons) {
                            // Adding 9 before the modulo keeps the operand non-negative, so 0
                            // wraps to 8 instead of giving -1.
                            cGame.game_nextSubState = ((cGame.game_currentSubState - 1 + 9) % 9);
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x10040) != 0) {
                        oldButton = 1;
                        if (m_drawIcons) {
                            // Wraps from 8 back to 0.
                            cGame.game_nextSubState = ((cGame.game_currentSubState + 1) % 9);
                        }

                    } else if (cGame.softkey_update()) {
                        oldButton = -1;
                        if (  cGame.softkey_currentSelection == 2 )
                        {
                            // The right softkey acts only when state 6 is beneath this one.
                            if( cGame.peekNextState() == 6 )
                            {
                                cGame.load_varIntArray[7] = 0;
                                cGame.game_nextSubState = 0;
                                cGame.undeckState();
                            }
                        }else if (cGame.softkey_currentSelection == 1) {
                            if (cGame.peekNextState() == 14 || cGame.peekNextState() == 140) {
                                cGame.softkey_init(-5, -5);
                                boolean msa_Utility = true;
                                if (msa_Utility) {
                                    // Set before popState so states 14 and 140 can tell they are
                                    // returning from this chart.
                                    m_backFromBrainChart = true;

                                    cGame.popState();
                                }
                            } else {

                                if (cGame.peekNextState() != 6) {
                                    // Reads the entry two below the next free slot in the 32-slot
                                    // ring. A value of 1000 there skips pushing state 6 before
                                    // popping.
                                    if (cGame.game_stateStack[(cGame.game_nextStackPosition - 2 + 32) % 32] != 1000) {
                                        cGame.pushState(6, true);
                                    }
                                    cGame.popState();
                                }
                            }
                        }//end if
                    }//end if

                } else {
                    oldButton = -1;
                }
                m_drawIcons = true;
                if (oldButton != -1) {
                    cGame.PlaySound(oldButton);
                }

                // Charts 7 and 8 are line charts; 0 to 5 share another text, and 6 keeps whatever
                // was set last.
                if (cGame.game_nextSubState == 9 - 2 || cGame.game_nextSubState == 9 - 1) {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 736));

                }
                if (cGame.game_nextSubState >= 0 && cGame.game_nextSubState <= 5) {
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 737));

                }

                // Rank is (value + 1) / 5 - 1, read from column 5 of the 6-byte row selected by
                // byte 535. For example, 14 gives 15 / 5 - 1 = 2, while 0 to 3 gives -1.
                m_currentRank = (cGame.record_buffData[481 + cGame.record_buffData[535] * 6 + 5] + 1) / 5;
                m_currentRank--;
                if (m_currentRank < 0) {
                    cGame.NewMascot_setText("", "");
                } else {
                    cGame.NewMascot_setText("", "");
                }

                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.load_varStringArray[0 + cGame.game_nextSubState]);
                cGame.load_varIntArray[4] = ASprite._text_w;
            }

        }//end if
        if (_e == 2) {

            if (cGame.load_varIntArray[7] == 1) {


                int index = 0;

                int y = 0;


                cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 23));

                cGame.render_drawTopBar(0, false);
                y = 8;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.currentDate, 238, y, 24);

                y += 21;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                if( m_drawIcons )
                {
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0 + cGame.game_nextSubState ],
                            120 + 11, 209, 17);
                    cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, 131 - cGame.load_varIntArray[4] / 2 - 2 , 213, -1, 0, 8);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, 131 + cGame.load_varIntArray[4] / 2 + 2 , 213, 1, 0, 8);
                }



                if (cGame.game_currentSubState == 6) {
                    render_all_stats();

                } else {
                    cGame.render_coordinate(41, 160, 168, 114, true, true, 7, 5, 10, 10, true, 0, 2,
                            cGame.game_currentLanguage == 2 ? "Z" : "T", "%");
                }


                // Setting both bounds to the current sub-state makes the loop at 208 draw exactly
                // one series.
                cGame.load_varIntArray[5] = cGame.load_varIntArray[6] = cGame.game_currentSubState;

                int offset = 0;
                int counter = 0;
                // Byte 565 is passed as the point count for both line charts.
                if (cGame.game_currentSubState == 9 - 2) {
                    render_LineChart2(cGame.GetRecordDataByte(565), m_plotValuesPhysical, index);
                }
                if (cGame.game_currentSubState == 9 - 1) {
                    render_LineChart2(cGame.GetRecordDataByte(565), m_plotValuesAuthority, index);
                }

                // Only sub-states 0 to 5 take this path. Sub-state 6 draws all stats instead.
                if (cGame.game_currentSubState <= 9 - 4) {
                    for (i = cGame.load_varIntArray[5]; i <= cGame.load_varIntArray[6]; i++) {
                        // Shifting i left by one picks every other colour. Since i never exceeds
                        // 5, the highest index is 10, the last entry.
                        cGame.g.setColor(test_bar_color[i << 1]);
                        counter = 0;

                        if (cGame.record_buffData[535] >= 8) {

                            // With 8 or more entries the first point comes from row 1 (487 = 481 +
                            // 6), scaled by 122*300/320/100. For example, value 50 gives
                            // 52*36600/320/100 = 59, so y = 98.
                            cGame.load_varIntArray[1] = (160 - 3) - ((offset + cGame.record_buffData[487 + i] + 2) * 122*300 / 320 / 100);

                            counter = 1;

                        } else {
                            // With fewer entries the first point sits at the baseline:
                            // 2*36600/320/100 = 2, so y = 155.
                            cGame.load_varIntArray[1] = (160 - 3) - ((offset + 2) * 122*300 / 320 / 100);
                        }

                        cGame.g.fillArc(39, cGame.load_varIntArray[1], 6, 6, 0, 360);
                        cGame.load_varIntArray[2] = 39;
                        cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

                        int score_0to100 = 0;
                        int levelSize = 22;

                        // With 8 or more entries the loop starts one row later, and counter shifts
                        // x back so points still step by 24 px from x 39.
                        for (int j = 1 + counter; j <= cGame.record_buffData[535]; j++) {
                            score_0to100 = (cGame.record_buffData[481 + (j * 6 + i)]);
                            // Every 20 points span 22 px, and the remainder is scaled within the
                            // step. For example, score 50 gives 2*22 + 10*22/20 = 55, so y = 157 -
                            // 55 = 102.
                            cGame.load_varIntArray[1] = (160 - 3) - (offset + (((score_0to100 / 20) * levelSize)+((score_0to100 % 20)*levelSize / 20)));
                            cGame.load_varIntArray[0] = 39 + 24 * (j - counter);

                            // The +3 joins the centres of the 6x6 dots rather than their corners.
                            cGame.g.drawLine(cGame.load_varIntArray[0] + 3, cGame.load_varIntArray[1] + 3, cGame.load_varIntArray[2] + 3, cGame.load_varIntArray[3] + 3);

                            cGame.g.fillArc(cGame.load_varIntArray[0], cGame.load_varIntArray[1], 6, 6, 0, 360);
                            cGame.load_varIntArray[2] = cGame.load_varIntArray[0];
                            cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

                        }
                    }
                }

                cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);


                if (m_drawIcons) {
                    // Icon frames 9 to 13 map to sub-states 0 to 4. No icon is drawn for 5 and
                    // above.
                    if (cGame.game_currentSubState < 5) {
                        cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + cGame.game_currentSubState, 199, 253,
                                0, 0, 0);
                    }

                }
                cGame.softkey_paint();

            }

        }//end if

        if (_e == 3) {
            cGame.render_firstColor = 0x00f5812b;
            cGame.render_secondColor = 0x0068a6cf;
        }//end if


    }

    public static void game_handleMessage_STATE_ABOUT(int _e) {
        if (_e == 0) {
            cGame.softkey_init(-2, -5);
            cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 196);
            // The string must contain the 5-character "X.X.X" placeholder. If indexOf returns -1,
            // substring(0, -1) throws.
            int i = cGame.load_varStringArray[0].indexOf("X.X.X");
            about_currentTextScroll = 0;

            // replace the version placeholder with the MIDlet version
            cGame.load_varStringArray[0] = new StringBuffer()
                    .append(cGame.load_varStringArray[0].substring(0, i))
                    .append(versionStr)
                    .append(cGame.load_varStringArray[0].substring(i + 5, cGame.load_varStringArray[0].length()))
                    .toString();

            cGame.load_commonSpriteArray[0].InitPage(cGame.load_varStringArray[0], 240);
            // Cleared again when the state exits in phase 3.
            ASprite.s_isDrawPageInit = true;
        }
        if (_e == 1) {
            cGame.softkey_update();
            if (cGame.softkey_currentSelection == 1) {
                cGame.game_nextSubState = 0;
                cGame.undeckState();
            }
        }
        if (_e == 2) {


            cGame.drawDialogGradient(cGame.game_currentGameCategory, 0, 300);

            cGame.render_drawTopBar(0, false);

            int y = 8;

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 30), 120, y, 17);

            //textDraw:
            int textx = 120;         //Horizontal center

            int texty = 162;
            int textAreaWidth = 240;

            int textAreaHeight = 225;


            int value = cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.load_varStringArray[0], textx, texty, textAreaWidth, textAreaHeight, about_currentTextScroll, true);
            // While DrawPage returns a positive value the text scrolls one step per frame, four
            // more while keys in 0x40020 are down. Otherwise the scroll restarts from the top.
            if (value > 0) {
                about_currentTextScroll++;
                if (((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld)
                        & 0x40020) != 0) {
                    about_currentTextScroll += 4;
                }
            } else {
                about_currentTextScroll = 0;
            }
            cGame.softkey_paint();
        }
        if (_e == 3) {
            ASprite.s_isDrawPageInit = false;
        }


    }
}

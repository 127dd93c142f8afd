public final class cStates {
    static int wichIGP = 0;
    public static int     dialog_ok;
    public static int     dialog_DisplayMessage;
    public static int     dialog_timeElapsed;
    public static StringBuffer userInfo_userName;
    public static String userInfo_userNameOld;
    public static int userInfo_nextState = -1;
    
    public static void game_handleMessage_STATE_USERINFO(int message) {
        if (message == 0) {
            // Push state 6 only when it is not already the next state, so entering again adds no
            // second copy.
            if (cGame.peekNextState() != 6) {
                cGame.pushState(6, true);
            }
            cGame.game_nextSubState = 0;
            // Slot layout of load_varIntArray. [0] is the choice in sub-states 2-3. [2] is the
            // name length. [3..10] are eight digits: pair 3-4, pair 5-6 and year 7-10. [11] is the
            // digit cursor, 0..7. [12] is an extra accept flag for sub-state 1.
            cGame.load_varStringArray = new String[3];
            cGame.load_varIntArray = new int[13];
            // A userInfo_nextState of 0 or more jumps straight to that sub-state. Any negative
            // value starts at sub-state 0.
            if (userInfo_nextState >= 0) {
                cGame.game_nextSubState = userInfo_nextState;
            } else if (userInfo_nextState != -2) {
                cGame.game_nextSubState = 0;
            }
            cGame.date_Initialize();
            cGame.NewMascot_Reset();
            cGame.NewMascot_setText("", "");
            cGame.NewMascot_setGradient(0xe0, 0x11b);
            cGame.NewMascot_SetPosition(0x1e, 0x1a2);
            cGame.NewMascot_SetTargetPosition(0x1e, 0x109);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
        }
        if (message == 1) {
            cGame.softkey_update();
            cGame.NewMascot_updatePosition();
            int i;
            int j;
            int k;
            long l;
            // The sub-state chosen during one frame takes effect at the start of the next update.
            cGame.game_currentSubState = cGame.game_nextSubState;
            switch (cGame.game_currentSubState) {
                case 0:
                    i = cGame.GetRecordDataByte(646);
                    if (i == 1) {
                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer,327));
                    } else {
                        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer,688));
                    }
                    cGame.NewMascot_SetPosition(0x1e, 0x109);
                    if (userInfo_userName == null) {
                        userInfo_userName = new StringBuffer(cGame.GetRecordPlayerName(7));
                    } else {
                        userInfo_userName.delete(0,userInfo_userName.length());
                        userInfo_userName.append(cGame.GetRecordPlayerName(7));
                    }
                    // A null value forces the softkey setup in sub-state 1 on its first pass.
                    userInfo_userNameOld = null;
                    cGame.m_nameEntered =
                            cGame.GetRecordPlayerName(7);
                    cGame.NameEntryResetTicker();
                    cGame.load_varIntArray[0] = 0;
                    cGame.load_varIntArray[1] = 0;
                    cGame.load_varIntArray[2] =
                            userInfo_userName.length();
                    cGame.softkey_init(-5, -5);
                    cGame.load_varIntArray[12] = 0;
                    cGame.load_varStringArray[0] =
                            cGame.getString(cGame.load_stringBuffer, 325);
                    cGame.load_varStringArray[1] =
                            cGame.getString(cGame.load_stringBuffer, 202);
                    cGame.load_varStringArray[2] =
                            cGame.getString(cGame.load_stringBuffer, 328);
                    cGame.game_nextSubState = 1;
                    break;

                case 1:
                    // Accept needs a non-empty name plus either the right softkey or flag [12].
                    // When userInfo_nextState >= 0 the handler returns to the caller with
                    // destination 2. Otherwise it goes on to sub-state 2.
                    if (userInfo_userName.length() > 0
                            && (cGame.softkey_currentSelection == 2
                            || cGame.load_varIntArray[12] == 1)) {
                        cGame.SetRecordPlayerName(7,
                                userInfo_userName.toString());
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 2;
                        }
                    } else if (cGame.softkey_currentSelection == 1
                            && userInfo_nextState >= 0) {
                        cGame.game_destinationState = 2;
                        cGame.popState();
                    }
                    // Softkeys are rebuilt only when the name length crosses zero, or on the first
                    // pass when userInfo_userNameOld is null. An empty name hides the right
                    // softkey (-5). The left one is -2 only when userInfo_nextState >= 0.
                    k = userInfo_userName.length();
                    l = userInfo_userNameOld == null ? 0 : userInfo_userNameOld.length();
                    if (k != l || userInfo_userNameOld == null) {
                        int i2 = userInfo_nextState >= 0 ? -2 : -5;
                        int k1 = -3;
                        boolean flag = false;
                        if (k == 0
                                && (l > 0 || userInfo_userNameOld == null)) {
                            k1 = -5;
                            flag = true;
                        } else if (k >= 0 && l == 0) {
                            flag = true;
                        }
                        if (flag) {
                            cGame.softkey_init(i2, k1);
                        }
                        userInfo_userNameOld = userInfo_userName.toString();
                    }
                    // userInfo_userName is refreshed after the length check, so a change from this
                    // frame drives the softkeys on the next frame.
                    cGame.NameEntryUpdateName();
                    userInfo_userName.delete(0,userInfo_userName.length());
                    userInfo_userName.append(cGame.m_nameEnteredNext);
                    break;

                case 2:
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 336));
                    cGame.softkey_init(-2, -3);
                    cGame.load_varStringArray[0] =
                            cGame.getString(cGame.load_stringBuffer, 331);
                    cGame.load_varStringArray[1] =
                            cGame.getString(cGame.load_stringBuffer, 332);
                    // A stored value of 2 is shown as 0, so the choice is always 0 or 1.
                    cGame.load_varIntArray[0] = cGame.GetRecordDataByte(13) == 2 ? 0 : (int) cGame.GetRecordDataByte(13);
                    cGame.game_nextSubState = 3;
                    break;

                case 3:
                    if (cGame.softkey_currentSelection == 2
                            || (cGame.game_keyPressedSingle & 0x40020) != 0) {
                        cGame.SetRecordDataByte(13, cGame.load_varIntArray[0]);
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 4;
                        }
                    } else if (cGame.softkey_currentSelection == 1) {
                        // Only a positive userInfo_nextState leaves the state here. A value of 0
                        // returns to name entry.
                        if (userInfo_nextState > 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 0;
                        }
                    }
                    if ((cGame.game_keyPressedSingle & 0x4004) != 0
                            || (cGame.game_keyPressedSingle & 0x8010) != 0
                            || (cGame.game_keyPressedSingle & 0x20100) != 0
                            || (cGame.game_keyPressedSingle & 0x10040) != 0) {
                        // Toggles between 0 and 1.
                        cGame.load_varIntArray[0] = cGame.load_varIntArray[0] + 1 & 1;
                    }
                    break;

                case 4:
                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 334));
                    cGame.softkey_init(-2, -3);
                    cGame.load_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 334);
                    
        
                    k = (int) cGame.GetRecordDataShort(14);
                    // A stored year of 1900 is shown as 1980. Example: 1987 splits into 1, 9, 8,
                    // 7, and a byte of 25 splits into 2, 5.
                    if (k == 1900) {
                        k = 1980;
                    }
                    cGame.load_varIntArray[7] = k / 1000;
                    cGame.load_varIntArray[8] = k / 100 % 10;
                    cGame.load_varIntArray[9] = k / 10 % 10;
                    cGame.load_varIntArray[10] = k % 10;
                    j = cGame.GetRecordDataByte(16);
                    cGame.load_varIntArray[3] = j / 10;
                    cGame.load_varIntArray[4] = j % 10;
                    l = cGame.GetRecordDataByte(17);
                    cGame.load_varIntArray[5] = (int) (l / 10L);
                    cGame.load_varIntArray[6] = (int) (l % 10L);
                    cGame.load_varIntArray[11] = 0;
                    cGame.game_nextSubState = 5;
                    break;

                case 5:
                    // Confirm with the right softkey, or with mask 0x40000 while the cursor is on
                    // the last digit (7).
                    if (cGame.softkey_currentSelection == 2
                            || cGame.load_varIntArray[11] == 7
                            && (cGame.game_keyPressedSingle & 0x40000) != 0) {
                        // Rebuild values from the digits. Example: 1, 9, 8, 7 gives 1987, and 2, 5
                        // gives 25.
                        i = cGame.load_varIntArray[7] * 1000 + cGame.load_varIntArray[8] * 100 + cGame.load_varIntArray[9] * 10 + cGame.load_varIntArray[10];

                        j = cGame.load_varIntArray[3] * 10 + cGame.load_varIntArray[4];
                        k = cGame.load_varIntArray[5] * 10 + cGame.load_varIntArray[6];
                        

                        cGame.SetRecordDataShort(14, i);
                        cGame.SetRecordDataByte(16, j);
                        cGame.SetRecordDataByte(17, k);
                        
                        if (userInfo_nextState >= 0) {
                            cGame.game_destinationState = 2;
                        }
                        // Confirming always pops. The destination is set only when
                        // userInfo_nextState >= 0.
                        cGame.popState();
                    } else if (cGame.softkey_currentSelection == 1) {
                        if (userInfo_nextState > 0) {
                            cGame.game_destinationState = 2;
                            cGame.popState();
                        } else {
                            cGame.game_nextSubState = 2;
                        }
                    }
                    // Skip input handling when no key is pressed or held.
                    if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {
                        break;
                    }
                    if ((cGame.game_keyPressedSingle & 0x4000) != 0
                            || (cGame.game_keyPressedHeld & 0x4000) != 0
                            || (cGame.game_keyPressedSingle & 0x20000) != 0
                            || (cGame.game_keyPressedHeld & 0x20000) != 0) {
                        // Mask 0x4000 raises the digit. Mask 0x20000 lowers it.
                        j = (cGame.game_keyPressedSingle & 0x4000) != 0 || (cGame.game_keyPressedHeld & 0x4000) != 0 ? 1 : -1;
                        k = cGame.load_varIntArray[11];
                        // for other languages the first two field pairs are swapped
                        if (cGame.game_currentLanguage != 0) {
                            if (k <= 1) {
                                k += 2;
                            } else if (k <= 3) {
                                k -= 2;
                            }
                        }
                        // Adding 10 before the modulo keeps the result non-negative, so the digit
                        // wraps both ways: 0 with -1 gives 9, and 9 with +1 gives 0.
                        cGame.load_varIntArray[3 + k] =
                                (cGame.load_varIntArray[3 + k] + j + 10) % 10;
                        cGame.input_validate(k);
                    } else if ((cGame.game_keyPressedSingle & 0x8000) != 0) {
                        // The cursor is clamped to 0..7 in both directions.
                        cGame.load_varIntArray[11]--;
                        if (cGame.load_varIntArray[11] < 0) {
                            cGame.load_varIntArray[11] = 0;
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x10000) != 0
                            || (cGame.game_keyPressedSingle & 0x40000) != 0) {
                        cGame.load_varIntArray[11]++;
                        if (cGame.load_varIntArray[11] > 7) {
                            cGame.load_varIntArray[11] = 7;
                        }
                    } else if ((cGame.game_keyPressedSingle & 0x3ff) != 0) {
                        k = cGame.load_varIntArray[11];
                        if (cGame.game_currentLanguage != 0) {
                            if (k <= 1) {
                                k += 2;
                            } else if (k <= 3) {
                                k -= 2;
                            }
                        }
                        cGame.input_init(cGame.load_varIntArray[3 + k]);
                        cGame.load_varIntArray[3 + k] = cGame.input_getKeyPressNumericValue(9);
                        cGame.input_validate(k);
                        cGame.load_varIntArray[11]++;
                        if (cGame.load_varIntArray[11] > 7) {
                            cGame.load_varIntArray[11] = 7;
                        }
                    }
                    break;
            }
        }
        if (message == 2) {
            cGame.render_drawTopBar(0, false);

            // Limit the gradient to the area below the top bar, then restore the full 240x300
            // clip.
            cGame.g.setClip(0, 25, 240, 275);

            drawMascotGradient(cGame.g, 0xbafbff, 0x30a1fd, 0, 0x12c, 10);

            cGame.g.setClip(0, 0, 240, 300);
            
            int k;
            String s;
            int l1;
            int j = 0;
            switch (cGame.game_currentSubState) {
                case 0:
                case 1:
                    k = 75;
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 120, k, 17);

                    k += 13;

                    cGame.g.setClip(75, k, 90, 13);

                    //draw our border
                    cGame.g.setColor(0x304b5f);
                    cGame.g.drawRect(75, k, 89, 12);

                    //draw our background
                    cGame.g.setColor(0x9FC4EE);
                    cGame.g.fillRect(76, k + 1, 88, 11);

                    // Alternate between the two name strings on the parity of
                    // m_ticksLeftToAddChar.
                    s = cGame.m_ticksLeftToAddChar % 2 == 0 ? cGame.m_nameEnteredNext : cGame.m_nameEntered;
                    // Width comes from m_nameEnteredNext whichever string is drawn, so the text
                    // keeps its position while it alternates. Centre example: a width of 40 gives
                    // x 100.
                    cGame.load_commonSpriteArray[0].UpdateStringSize(cGame.m_nameEnteredNext);
                    l1 = ASprite._text_w;
                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, s, 120 - (l1 / 2), k + 2, 20);

                    cGame.g.setClip(0, 0, 240, 300);

                    cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, 326), 120, 150, 216, 300, 0, true, 17);
                    break;
                case 2:
                case 3:
                    k = 130;
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 116, k - 2 - 2, 40);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[1], 116, k + 2, 24);

                    //draw our check boxes
                    //draw our border
                    cGame.g.setColor(0x9999AA);
                    cGame.g.drawRect(124, k - 9 - 2, 8, 8);
                    cGame.g.drawRect(124, k + 2, 8, 8);

                    //draw our background
                    cGame.g.setColor(0xffffcc);
                    cGame.g.fillRect(125, (k - 9 - 2) + 1, 7, 7);
                    cGame.g.fillRect(125, k + 2 + 1, 7, 7);
                    if (cGame.load_varIntArray[0] == 0) {

                        //draw our icon
                        cGame.load_commonSpriteArray[1].PaintFrame(cGame.g, 2, 123, k - 9 - 2 - 3, 0, 0, 0);
                    } else {
                        cGame.load_commonSpriteArray[1].PaintFrame(cGame.g, 2, 123, k + 2 - 3, 0, 0, 0);
                    }
                    break;
                case 4:
                case 5:
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);

                    cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.load_varStringArray[0], 120, 100, 3);

                    int l = 45;
                    int i2 = 139;
                    // The row has ten columns 15 px apart, starting at x 45. Columns 2 and 5 are
                    // dots, so there are eight digit boxes. j counts boxes only, so it matches the
                    // cursor in load_varIntArray[11].
                    for (int k2 = 0; k2 < 10; k2++) {
                        if (k2 == 2 || k2 == 5) {
                            cGame.load_commonSpriteArray[0].DrawString(cGame.g, ".", l, i2 + 1, 17);
                        } else {
                            //draw our border
                            cGame.g.setColor(0x9999AA);
                            cGame.g.drawRect((l - 5) - 0, i2 - 0, 11 - 0, 10 - 0);

                            //draw our background
                            if (j == cGame.load_varIntArray[11]) {
                                cGame.g.setColor(0x9999AA);
                            } else {
                                cGame.g.setColor(0xffffcc);
                            }
                            cGame.g.fillRect(((l - 5) - 0) + 1, (i2 - 0) + 1, (11 - 0) - 1, (10 - 0) - 1);

                            // Same swap as in the update: the first two boxes show slots 2-3 and
                            // the next two show slots 0-1. Because k2 is 2 for the dot, k2 <= 4
                            // only reaches boxes 3 and 4.
                            if (cGame.game_currentLanguage != 0) {
                                if (k2 <= 1) {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j + 2], l - 0, (i2 + 1) - 0, 17);
                                } else if (k2 <= 4) {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j - 2], l - 0, (i2 + 1) - 0, 17);
                                } else {
                                    cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j], l - 0, (i2 + 1) - 0, 17);
                                }
                            } else {
                                cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame.load_varIntArray[3 + j], l - 0, (i2 + 1) - 0, 17);
                            }
                            
                            if (j == cGame.load_varIntArray[11]) {
                                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[1], 5, l - 0, i2 - 0 - 6, 0, -1, 8);
                                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[1], 4, l - 0, (i2 + 9) - 0 + 7, 0, 1, 8);
                            }
                            j++;
                        }
                        l += 15;
                    }
                    break;
            }
            cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 0x41);
            cGame.softkey_paint();
        }
        // On exit, save the record and reset userInfo_nextState, so the next entry starts at name
        // entry.
        if (message == 3) {
            cGame.SaveLoadRecord(true);
            userInfo_nextState = -1;
            userInfo_userNameOld = null;
        }
    }

    public static void game_handleMessage_STATE_DIALOG(int message) {
        if (message == 0) {
            dialog_ok = 0;
            dialog_timeElapsed = 0;
        }
        if (message == 1) {
            // Message 296 has no softkeys. It closes by itself once the accumulated game_timeDiff
            // exceeds 1500, with dialog_ok set to 2.
            if (dialog_DisplayMessage == 296) {
                cGame.softkey_init(-5, -5);
                dialog_timeElapsed = (int) (dialog_timeElapsed + cGame.game_timeDiff);
                if (dialog_timeElapsed > 1500) {
                    dialog_ok = 2;
                    cGame.undeckState();
                }
            } else {
                cGame.softkey_init(-2, -3);
                cGame.softkey_update();
                // A softkey counts only if its label is not hidden (-5). dialog_ok stays 0 until
                // an answer is given: 2 for right, 1 for left.
                if (cGame.softkey_currentSelection != 0) {
                    if (cGame.softkey_currentSelection == 2
                            && cGame.softkey_rightText != -5) {
                        dialog_ok = 2;
                        cGame.undeckState();
                    } else if (cGame.softkey_currentSelection == 1
                            && cGame.softkey_leftText != -5) {
                        dialog_ok = 1;
                        cGame.undeckState();
                    }
                }
            }
        }
        if (message == 2) {
            int i = cGame.game_currentState;
            // Draw the screen of the state one slot further on (wrapping at 32) underneath the
            // dialog by calling its paint handler, then restore the current state before anything
            // else reads it.
            cGame.game_currentState = (cGame.game_currentState + 1) % 32;
            cGame.sendMessage(2);
            cGame.game_currentState = i;
            cGame.DrawMenuNet();

            cGame.DrawIGMenuBG(0, 72, 240, 156);

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0].DrawPage(cGame.g, cGame.getString(cGame.load_stringBuffer, dialog_DisplayMessage), 120, 150, 145, 136, 0, true);

            cGame.softkey_paint();
        }
    }

    public static void game_handleMessage_STATE_IGP(int i) {
        if (i == 0) {
            cGame.StopSounds();

            // Record byte 18 is cleared and saved before control passes to IGP.
            cGame.SetRecordDataByte(18, 0);
            cGame.SaveLoadRecord(true);

            IGP.initialize(Z0.midlet_instance,
                    Z0.midlet_gameInstance, 240, 300);

            int language = 0;
            switch (cGame.game_currentLanguage) {
                case 0:
                    language = 0;
                    break;
                case 1:
                    language = 2;
                    break;
                case 2:
                    language = 1;
                    break;
                case 3:
                    language = 3;
                    break;
                case 4:
                    language = 4;
                    break;
                case 5:
                    language = 5;
                    break;
                case 6:
                    language = 6;
                    break;
                default:
                    break;
            }
            
            // Only values 1 and 2 enter anything. Any other value leaves IGP initialized but not
            // entered.
            if (wichIGP == 1) {
                IGP.enterIGP(cGame.getString(cGame.load_stringBuffer,207), 0);
            } else if (wichIGP == 2) {
                IGP.enterGLive(cGame.getString(cGame.load_stringBuffer,207), 0);
            }
        }

        if (i == 1) {

            // Translate this frame's key bits into one IGP key code. The first matching bit in
            // this order wins, and several bits share a code.
            int j = 0;
            if ((cGame.game_keyPressedSingle & 0x4000) != 0) {
                j = 21;
            } else if ((cGame.game_keyPressedSingle & 0x20000) != 0) {
                j = 32;
            } else if ((cGame.game_keyPressedSingle & 0x8000) != 0) {
                j = 23;
            } else if ((cGame.game_keyPressedSingle & 0x10000) != 0) {
                j = 24;
            } else if ((cGame.game_keyPressedSingle & 0x2000) != 0) {
                 j = 25;
            } else if ((cGame.game_keyPressedSingle & 0x40000) != 0) {
                    j = 25;
            } else if ((cGame.game_keyPressedSingle & 0x1000) != 0) {
                    j = 26;
                }
                //check the numerals
                else if ((cGame.game_keyPressedSingle & 0x1) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x2) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x4) != 0) {
                    j = 21;
                } else if ((cGame.game_keyPressedSingle & 0x8) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x10) != 0) {
                    j = 23;
                } else if ((cGame.game_keyPressedSingle & 0x20) != 0) {
                    j = 25;
                } else if ((cGame.game_keyPressedSingle & 0x40) != 0) {
                    j = 24;
                } else if ((cGame.game_keyPressedSingle & 0x80) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x100) != 0) {
                    j = 32;
                } else if ((cGame.game_keyPressedSingle & 0x200) != 0) {
                    j = 0;
                } else if ((cGame.game_keyPressedSingle & 0x400) != 0) {
                    j = 0;
                }
            // IGP.update returning true ends the state.
            if (IGP.update(j)) {
                cGame.popState();
            }
        }
        if (i == 2) {
            IGP.paint(cGame.g);

        }
    }

    public static void game_handleMessage_STATE_ONLINE(int i) {
        if (i == 0) {          
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
        }
        if (i == 1) {
            cGame.UpdateOnline();
        }
        // No drawing takes place while the state is exiting.
        if (i == 2 && !cGame.game_bExitCurrentState) {
            cGame.RenderOnline();
        }
        
        if (i == 3) {
            // The online strings are discarded on exit.
            cGame.buffStrings.removeAllElements();           
        }
    }
}

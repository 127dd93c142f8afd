public final class cStates {
    public static boolean is_igmenu;
    public static int[] highscore_varIntArray;
    public static String[] highscore_varStringArray;

    /**
     * Case 0 allocates both arrays and case 3 drops them, so cases 1 and 2 need a case 0 run first
     * and no case 3 since then, or they throw NullPointerException.
     */
    public static void game_handleMessage_STATE_HIGHSCORE(int state) {
        switch (state) {
        case 0:
            // Twenty strings: five entry titles at 0..4, then three sub-entries per entry at 5 +
            // entry * 3 + sub. For example, entry 2, sub 1 is index 12.
            highscore_varStringArray = new String[5 + 5 * 3];
            // Index 0 is the entry, 1 the sub-entry, 3 the selected row and 4 the arrow spacing.
            // Index 3 starts at 0 only because the array is new.
            highscore_varIntArray = new int[4 + 12];
            cGame.softkey_init(-2, -5);
            cGame.NewMascot_Reset();
            cGame.NewMascot_setGradient(224, 283);
            cGame.NewMascot_SetPosition(30, 418);
            cGame.NewMascot_SetTargetPosition(30, 265);
            cGame.NewMascot_setText("", cGame.getString(
                    cGame.load_stringBuffer, 72));
            cGame.NewMascot_AddAnimation(0, 1);
            cGame.NewMascot_AddAnimation(3, 1);
            cGame.NewMascot_AddAnimation(0, 0);
            cGame.NewMascot_Rewind();
            cGame.NewMascot_setVisible(true);
            highscore_varIntArray[1] = 0;
            highscore_varIntArray[0] = 0;
            highscore_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 58);
            highscore_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 59);
            highscore_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 60);
            highscore_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 61);
            highscore_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 62);

            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    // String ids 0..14 fill the sub-entry slots in the same order as the slots.
                    highscore_varStringArray[5 + row * 3 + col] = cGame.getString(
                            cGame.load_stringBuffer, 0 + (row * 3 + col));
                }
            }

            cGame.load_commonSpriteArray[0]
                    .UpdateStringSize(highscore_varStringArray[0 + highscore_varIntArray[0]]);
            // Must follow UpdateStringSize, which sets ASprite._text_w. The 22 adds margin so the
            // arrows sit clear of the text.
            highscore_varIntArray[4] = 20 + ASprite._text_w + 2;
            break;
        case 1:
            if (!is_igmenu) {
                cGame.NewMascot_updatePosition();
            }

            cGame.softkey_update();
            // Only selection 1 leaves the screen. game_nextSubState is reset only outside the
            // in-game menu.
            if (cGame.softkey_currentSelection != 1)
                ;
            else {
                if (!is_igmenu) {
                    cGame.game_nextSubState = 0;
                }

                cGame.undeckState();
            }

            if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                // Any key that is not a navigation key plays sound 2. Sound is only ever 1 or 2,
                // so the -1 check below always passes.
                int sound = 2;

                // highscore_varIntArray[3] is the selected row: 0 picks one of 5 entries
                // (index 0), 1 picks one of 3 sub-entries (index 1)
                if ((cGame.game_keyPressedSingle & 32784) != 0) {
                    sound = 1;

                    // A new entry resets the sub-entry to 0. Both indices wrap, so entry 0 goes
                    // back to 4 and sub 0 goes back to 2.
                    if (highscore_varIntArray[3] == 0) {
                        highscore_varIntArray[1] = 0;
                        if (--highscore_varIntArray[0] < 0) {
                            highscore_varIntArray[0] = 5 - 1;
                        }
                    } else {
                        if (--highscore_varIntArray[1] < 0) {
                            highscore_varIntArray[1] = 3 - 1;
                        }
                    }
                } else {
                    if ((cGame.game_keyPressedSingle & 65600) != 0) {
                        sound = 1;

                        if (highscore_varIntArray[3] == 0) {
                            highscore_varIntArray[1] = 0;
                            if (++highscore_varIntArray[0] >= 5) {
                                highscore_varIntArray[0] = 0;
                            }
                        } else {
                            if (++highscore_varIntArray[1] >= 3) {
                                highscore_varIntArray[1] = 0;
                            }
                        }
                    } else {
                        if ((cGame.game_keyPressedSingle & 16388) != 0) {
                            sound = 1;

                            // The row index only toggles between 0 and 1, whichever way it moves.
                            if (--highscore_varIntArray[3] < 0) {
                                highscore_varIntArray[3] = 1;
                            }
                        } else {
                            if ((cGame.game_keyPressedSingle & 131328) != 0) {
                                sound = 1;

                                if (++highscore_varIntArray[3] >= 2) {
                                    highscore_varIntArray[3] = 0;
                                }
                            }
                        }
                    }
                }

                if (sound != -1) {
                    // Sounds play only while soft key selection 0 is active.
                    if (cGame.softkey_currentSelection == 0) {
                        cGame.PlaySound(sound);
                    }
                }

                // The width is recomputed for the highlighted row's text, because case 2 places
                // the arrows around that row using index 4.
                if (highscore_varIntArray[3] == 0) {
                    cGame.load_commonSpriteArray[0]
                            .UpdateStringSize(highscore_varStringArray[0 + highscore_varIntArray[0]]);

                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 72));
                } else {
                    cGame.load_commonSpriteArray[0]
                            .UpdateStringSize(highscore_varStringArray[5 + highscore_varIntArray[0] * 3
                                    + highscore_varIntArray[1]]);

                    cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 71));
                }

                highscore_varIntArray[4] = 20 + ASprite._text_w + 2;
            }
            break;

        case 2:
            if (is_igmenu) {
                cGame.DrawIGMenuBG(37, 72, 166, 156);
            } else {
                cGame.g.setClip(0, 0, 240, 300);
                cGame.render_drawTopBar(0, false);
                // The gradient is clipped to start 25 pixels down, leaving the top bar untouched.
                // The full clip is then restored.
                cGame.g.setClip(0, 0 + 25, 240, 300 - 25);
                drawMascotGradient(cGame.g, 12254207, 3187197, 0, 300, 10);
                cGame.g.setClip(0, 0, 240, 300);

                int dateY = 8;
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
                cGame.load_commonSpriteArray[0].DrawString(cGame.g,
                        cGame.currentDate, 240 - 2, dateY, 24);
            }

            int y = 22 + 12;
            if (highscore_varIntArray[3] == 0) {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
            } else {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            }
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, highscore_varStringArray[0 + highscore_varIntArray[0]], 240 / 2,
                            y, 17);
            cGame.load_commonSpriteArray[10].SetCurrentPalette(0);
            if (highscore_varIntArray[3] == 0) {
                // The arrows sit half the spacing plus 2 either side of centre. For example,
                // _text_w 60 gives spacing 82, so the arrows are at x 77 and 163.
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        3, 240 / 2 - highscore_varIntArray[4] / 2 - 2, y + 4, -1, 0,
                        8);
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        2, 240 / 2 + highscore_varIntArray[4] / 2 + 2, y + 4, 1, 0,
                        8);
            }

            if (highscore_varIntArray[3] == 1) {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(10);
            } else {
                cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            }
            y += 13;
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, highscore_varStringArray[5 + highscore_varIntArray[0] * 3
                            + highscore_varIntArray[1]], 240 / 2, y, 17);

            if (highscore_varIntArray[3] == 1) {
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        3, 240 / 2 - highscore_varIntArray[4] / 2 - 2, y + 4, -1, 0,
                        8);
                cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10],
                        2, 240 / 2 + highscore_varIntArray[4] / 2 + 2, y + 4, 1, 0,
                        8);
            }

            y += 18;
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            cGame.load_commonSpriteArray[0]
                    .DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 31),
                            240 / 2, y, 17);

            y += 18;
            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            for (int i = 0; i < 3; i++) {
                cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame
                        .getString(cGame.load_stringBuffer, 75 + i), 10 + 30, y
                        + 13 * i, 20);
            }

            cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
            int line = 0;
            for (; line < 3; line++) {
                // Record ints are 4 bytes wide, with three values per sub-entry starting at 301.
                // For example, entry 1, sub 2, line 0 reads offset 301 + 15 * 4 = 361. The last
                // value read is at 477.
                cGame.load_commonSpriteArray[0].DrawNumber(cGame.g, cGame
                                .GetRecordDataInt(301 + ((highscore_varIntArray[0] * 3 + highscore_varIntArray[1]) * 3 + line)
                                        * 4), 120 + 80, y + 13 * line,
                        24);
            }

            if (!is_igmenu) {
                cGame.NewMascot_RenderWithText(cGame.g,
                        cGame.game_currentGameCategory, 65);
            }
            cGame.softkey_paint();
            break;

        case 3:
            cGame.softkey_init(-2, -3);

            highscore_varStringArray = null;
            highscore_varIntArray = null;
            break;
        }
    }
}

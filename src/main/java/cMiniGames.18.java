public final class cMiniGames {
    static int[] FP_log2arr = new int[]{26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
    static int[] FP_lnscale = new int[]{0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817};
    private static final int FP_HUND = FP_IntToFP(100);

    public static int FP_DegToRad(int deg) {
        // The degree value is in 16.16 and is scaled by pi (205887), then divided by 180.
        return FP_Div(FP_Mul(deg, 205887), FP_IntToFP(180));
    }

    public static int FP_Round(int a) {
        if (a > 0) {
            // Bit 0x8000 is the 0.5 bit of a 16.16 value.
            if ((a & 0x8000) != 0) {
                a = ((a + 65536) >> 16) << 16;
            } else {
                a = (a >> 16) << 16;
            }
        } else {
            // Rounding works on the magnitude, so halves round away from zero. For example, 1.5
            // (98304) gives 2.0 (131072), and -1.5 gives -2.0.
            a = -a;
            if ((a & 0x8000) != 0) {
                a = ((a + 65536) >> 16) << 16;
            } else {
                a = (a >> 16) << 16;
            }

            a = -a;
        }

        return a;
    }

    public static int FP_Sin(int a) {
        boolean sign = true;
        // fold the angle into [0, pi/2] (pi = 205887, 2pi = 411774 in 16.16)
        if (a > 102943 && a <= 205887) {
            a = 205887 - a;
        } else if (a > 205887 && a <= 308830) {
            a -= 205887;
            sign = false;
        } else if (a > 308830) {
            // Angles below zero or above 2pi (411774) are not folded, so callers must pass an
            // angle in [0, 2pi].
            a = 411774 - a;
            sign = false;
        }

        // polynomial approximation
        int sq = FP_Mul(a, a);
        sq = FP_Mul(FP_Mul(FP_Mul(498, sq) - 10882, sq) + 65536, a);
        return sign ? sq : -sq;
    }

    public static int FP_Cos(int a) {
        boolean sign = true;
        if (a > 102943 && a <= 205887) {
            a = 205887 - a;
            sign = false;
        } else if (a > 102943 && a <= 308830) {
            a -= 205887;
            sign = false;
        } else if (a > 308830) {
            a = 411774 - a;
        }

        int sq = FP_Mul(a, a);
        // The result is 1.0 (65536) plus the even terms, folded with Horner's rule.
        sq = FP_Mul(FP_Mul(2328, sq) - 32551, sq) + 65536;
        return sign ? sq : -sq;
    }

    static int m_SelectionBox_itemCount;
    static Object[] m_SelectionBox_items = new Object[10];
    static int[] m_SelectionBox_itemType = new int[10];
    static long[] m_SelectionBox_itemAdditionalInfo = new long[10];
    static int m_SelectionBox_itemWidth;
    static int m_SelectionBox_itemHeight;
    static int m_SelectionBox_horizontaSpacing;
    static int m_SelectionBox_top;
    static int m_SelectionBox_left;
    static int m_SelectionBox_itemSelectionColor;
    static int m_SelectionBox_selectionColor;
    static int m_SelectionBox_itemBackgroundColor;
    static int m_SelectionBox_boxBackgroundColor;
    static int m_SelectionBox_borderColor;
    static int m_SelectionBox_borderHeight;
    static int m_SelectionBox_selectedItem;
    static int m_SelectionBox_alignment = 1;
    static ASprite m_SelectionBox_Font;
    static int m_SelectionBox_Palette;
    static ASprite m_SelectionBox_normalFont;
    static int m_SelectionBox_normalPalette;
    static ASprite m_SelectionBox_selectionFont;
    static int m_SelectionBox_selectionPalette;
    static int m_SelectionBox_arrowType;
    static int m_SelectionBox_frameCnt = 0;

    public static void SelectionBox_Setup(int left, int top, int itemWidth, int itemHeight, int horizontalSpacing, int borderHeight, int itemSelectionColor, int itemBackgroundColor, int boxBackgroundColor, int borderColor, int alignement, ASprite normalFont, int normalPalette, ASprite selectionFont, int selectionPalette, int arrowType) {
        m_SelectionBox_top = top;
        m_SelectionBox_left = left;
        m_SelectionBox_itemWidth = itemWidth;
        m_SelectionBox_itemHeight = itemHeight;
        // The spacing is forced to at least 1.
        m_SelectionBox_horizontaSpacing = horizontalSpacing > 0 ? horizontalSpacing : 1;
        m_SelectionBox_itemSelectionColor = itemSelectionColor;
        m_SelectionBox_itemBackgroundColor = itemBackgroundColor;
        m_SelectionBox_boxBackgroundColor = boxBackgroundColor;
        m_SelectionBox_borderColor = borderColor;
        m_SelectionBox_borderHeight = borderHeight;
        m_SelectionBox_alignment = alignement;
        m_SelectionBox_normalFont = normalFont;
        m_SelectionBox_normalPalette = normalPalette;
        m_SelectionBox_selectionFont = selectionFont;
        m_SelectionBox_selectionPalette = selectionPalette;
        m_SelectionBox_Font = normalFont;
        m_SelectionBox_Palette = normalPalette;
        m_SelectionBox_arrowType = arrowType;
        // Setup clears all items, so call it before adding any.
        SelectionBox_Reset();
    }

    public static void SelectionBox_AddItemString(String item) {
        // There is no bound check, so an eleventh item overflows the 10-slot arrays. Type 1 marks
        // a string item.
        m_SelectionBox_items[m_SelectionBox_itemCount] = item;
        m_SelectionBox_itemType[m_SelectionBox_itemCount] = 1;
        m_SelectionBox_itemAdditionalInfo[m_SelectionBox_itemCount] = 0L;
        ++m_SelectionBox_itemCount;
    }

    public static boolean SelectionBox_IsDuplicateFraction(int num, int denom) {
        // fractions are packed as numerator << 8 | denominator
        long isDuplicate = (long)(num << 8 | denom);

        for(int i = 0; i < m_SelectionBox_itemCount; ++i) {
            // The first test compares values through FP_IntToFP, so an equal value written with
            // other terms also counts. The second test matches the exact packed bits.
            if (FP_IntToFP(num, denom) == FP_IntToFP((int)(m_SelectionBox_itemAdditionalInfo[i] >> 8), (int)(m_SelectionBox_itemAdditionalInfo[i] & 255L))) {
                return true;
            }

            if (m_SelectionBox_itemAdditionalInfo[i] == isDuplicate) {
                return true;
            }
        }

        return false;
    }

    public static void SelectionBox_AddItemFraction(int dividend, int divisor) {
        m_SelectionBox_items[m_SelectionBox_itemCount] = null;
        // Type 3 marks a fraction. Its value lives only in the packed info, so the item slot stays
        // null.
        m_SelectionBox_itemType[m_SelectionBox_itemCount] = 3;
        m_SelectionBox_itemAdditionalInfo[m_SelectionBox_itemCount] = (long)(dividend << 8 | divisor);
        ++m_SelectionBox_itemCount;
    }

    public static void SelectionBox_Reset() {
        m_SelectionBox_itemCount = 0;
        m_SelectionBox_selectedItem = 0;

        for(int i = 0; i < 10; ++i) {
            m_SelectionBox_items[i] = null;
            m_SelectionBox_itemType[i] = 0;
            m_SelectionBox_itemAdditionalInfo[i] = 0L;
        }

    }

    public static void SelectionBox_Render(boolean fullRender) {
        cGame.g.setClip(0, 0, 240, 300);
        // The selection is copied from the game state on every render. Setting the field directly
        // does not last.
        m_SelectionBox_selectedItem = cGame.game_option_selected;
        int x = 0;
        if (m_SelectionBox_alignment == 1) {
            x = m_SelectionBox_left;
        } else if (m_SelectionBox_alignment == 0) {
            // Alignment 0 centres the whole row, and any value other than 0 or 1 leaves x at 0.
            // For example, 3 items 50 wide with spacing 10 span 170, giving x = (240 - 170) >> 1 =
            // 35.
            x = (240 - (m_SelectionBox_itemCount * m_SelectionBox_itemWidth + (m_SelectionBox_itemCount - 1) * m_SelectionBox_horizontaSpacing)) >> 1;
        }

        if (fullRender) {
            cGame.g.setColor(m_SelectionBox_borderColor);
            cGame.g.fillRect(0, m_SelectionBox_top, 240, m_SelectionBox_borderHeight - 1);
            cGame.g.fillRect(0, m_SelectionBox_top + m_SelectionBox_borderHeight + m_SelectionBox_itemHeight + 1, 240, m_SelectionBox_borderHeight - 1);
            cGame.g.setColor(m_SelectionBox_boxBackgroundColor);
            cGame.g.fillRect(0, m_SelectionBox_top + m_SelectionBox_borderHeight - 1, 240, m_SelectionBox_itemHeight + 2);
        }

        // Arrow type 2 draws left and right arrows beside the whole row. Type 1 draws up and down
        // arrows on the selected item only.
        if(m_SelectionBox_arrowType == 2) {
            cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 3, x - 7, m_SelectionBox_top + m_SelectionBox_borderHeight + (m_SelectionBox_itemHeight >> 1), -1, 0, 8);
            cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 2, x + m_SelectionBox_itemCount * (m_SelectionBox_horizontaSpacing + m_SelectionBox_itemWidth) - m_SelectionBox_horizontaSpacing + 7, m_SelectionBox_top + m_SelectionBox_borderHeight + (m_SelectionBox_itemHeight >> 1), 1, 0, 8);
        }

        for(int i = 0; i < m_SelectionBox_itemCount; ++i) {
            if (fullRender) {
                cGame.g.setColor(m_SelectionBox_itemBackgroundColor);
                cGame.g.fillRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth, m_SelectionBox_itemHeight);
            }

            // The action counter drops once per item drawn, not once per frame, so the pressed
            // look lasts fewer frames when more items are shown.
            if ((cGame.game_keyPressedSingle & 262176) != 0) {
                cGame.m_actionPressed = true;
                cGame.m_actionFrameCnt = 8;
            }

            // The item counts as pressed only while the counter is above 4, and the pressed
            // selected item is drawn 1 px lower and to the right.
            cGame.m_isButtonDown = cGame.m_actionFrameCnt > 4;
            int deltaY = cGame.m_isButtonDown && m_SelectionBox_selectedItem == i ? 1 : 0;
            cGame.m_actionFrameCnt--;

            if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                // Any key resets the tick, so the selected item's blink restarts in its visible
                // half (tick % 20 < 10).
                cGame.globalTick = 0;
            }

            drawBottomBar(x + deltaY, m_SelectionBox_top + deltaY, m_SelectionBox_itemWidth, m_SelectionBox_selectedItem == i && cGame.globalTick % 20 < 10, !(m_SelectionBox_selectedItem == i), true);
            if (m_SelectionBox_selectedItem == i) {
                m_SelectionBox_Font = m_SelectionBox_selectionFont;
                m_SelectionBox_Palette = m_SelectionBox_selectionPalette;
                if (fullRender) {
                    cGame.g.setColor(m_SelectionBox_itemSelectionColor);
                    cGame.g.drawRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth - 1, m_SelectionBox_itemHeight - 1);
                }

                if(m_SelectionBox_arrowType == 1) {
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 1, x + (m_SelectionBox_itemWidth >> 1) - 1, m_SelectionBox_top + m_SelectionBox_borderHeight - 8, 0, -1, 8);
                    cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 0, x + (m_SelectionBox_itemWidth >> 1) - 1, m_SelectionBox_top + m_SelectionBox_itemHeight + m_SelectionBox_borderHeight + 8, 0, 1, 8);
                }
            } else {
                m_SelectionBox_Font = m_SelectionBox_normalFont;
                m_SelectionBox_Palette = m_SelectionBox_normalPalette;
                if (fullRender) {
                    cGame.g.setColor(m_SelectionBox_borderColor);
                    cGame.g.drawRect(x, m_SelectionBox_top + m_SelectionBox_borderHeight, m_SelectionBox_itemWidth - 1, m_SelectionBox_itemHeight - 1);
                }
            }

            int charOffset = 0;
            int emptyWidth = 0;
            switch(m_SelectionBox_itemType[i]) {
                case 1:
                    String displayStr = (String)m_SelectionBox_items[i];
                    m_SelectionBox_Font.UpdateStringSize(displayStr);
                    // Subtraction binds before the shift, so this halves the leftover width. It is
                    // clamped to 0 so that oversized text starts at the item's edge.
                    int center = m_SelectionBox_itemWidth - ASprite._text_w >> 1;
                    int middle = m_SelectionBox_itemHeight - ASprite._text_h >> 1;
                    if (center < 0) {
                        center = 0;
                    }

                    if (middle < 0) {
                        middle = 0;
                    }

                    m_SelectionBox_Font.SetCurrentPalette(m_SelectionBox_Palette);
                    m_SelectionBox_Font.DrawString(cGame.g, displayStr, x + center + 1, m_SelectionBox_top + m_SelectionBox_borderHeight + middle, 20);
                    break;
                case 3:
                    String numerator = "" + (m_SelectionBox_itemAdditionalInfo[i] >> 8);
                    String denominator = "" + (m_SelectionBox_itemAdditionalInfo[i] & 255L);
                    int emptyIndex = 0;
                    int emptyHeight = 0;
                    // Two-digit parts use the wider bar frame 124 (30 px), and otherwise frame 123
                    // (19 px) is used.
                    if (denominator.length() == 2 || numerator.length() == 2) {
                        emptyIndex = 124;
                        emptyHeight = 30;
                    } else {
                        emptyIndex = 123;
                        emptyHeight = 19;
                    }

                    m_SelectionBox_Font.SetCurrentPalette(m_SelectionBox_Palette);
                    m_SelectionBox_Font.UpdateStringSize(numerator);
                    int qt = ASprite._text_w;
                    int qth = ASprite._text_h;
                    m_SelectionBox_Font.UpdateStringSize(denominator);
                    int dt = ASprite._text_w;
                    int dth = ASprite._text_h;
                    center = m_SelectionBox_itemWidth - qt >> 1;
                    // The stack height is numerator, 1 px gap, 5 px bar, 1 px gap, denominator.
                    // Unlike the string case, it is not clamped at 0.
                    middle = m_SelectionBox_itemHeight - (qth + 1 + 5 + 1 + dth) >> 1;
                    // A lone "1" is nudged 1 px left. The denominator "1" is nudged 3 px left.
                    m_SelectionBox_Font.DrawString(cGame.g, numerator, numerator.equals("1") ? x + center - 1 : x + center, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + 1, 20);
                    int squishLineOffset = 0;
                    if (numerator.length() == 2 || denominator.length() == 2) {
                        squishLineOffset = 1;
                    }

                    // a denominator of 1 is shown as the numerator alone
                    if ((m_SelectionBox_itemAdditionalInfo[i] & 255L) != 1L) {
                        int centering = m_SelectionBox_itemWidth - emptyHeight >> 1;
                        m_SelectionBox_Font.PaintFrame(cGame.g, emptyIndex, x + centering + squishLineOffset, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + dth + 1, 0, 0, 0);
                        center = m_SelectionBox_itemWidth - dt >> 1;
                        m_SelectionBox_Font.DrawString(cGame.g, denominator, denominator.equals("1") ? x + center - 3 : x + center, m_SelectionBox_top + m_SelectionBox_borderHeight + middle + qth + 5 + 1, 20);
                    }
            }

            // The next item starts one width plus one spacing to the right.
            x += m_SelectionBox_itemWidth + m_SelectionBox_horizontaSpacing;
        }

    }

}

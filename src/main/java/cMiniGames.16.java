public final class cMiniGames {



    //! KEYCODE
    public static int[] KEYCODE_temp;
    static byte[] m_ParamLevel_KEYCODE;
    static byte[] m_ParamDigits_KEYCODE;
    static int[] m_ParamShowTime_KEYCODE;
    /**
     * <summary> Probabilidad de aparicion de caracteres especiales, con el parametro 
     * de nivel se pueden sacar varios niveles de dificultad
     * </summary>
     */
    static byte[] m_ParamProbabilitySpecialCharacters_KEYCODE;
    static int m_subState_KEYCODE_Ticks = 0;
    static int m_keyPressedTimer;
    static String m_lastkeyPressed;
    /**
     * <summary> Digitos generados en la pregunta
     * </summary>
     */
    static int m_Digits;
    /**
     * <summary> Numero generado en la pregunta
     * </summary>
     */
    static String m_Number;
    /**
     * <summary> Respuesta ingresada por el jugador
     * </summary>
     */
    static String[] m_AnswerDigit;
    /**
     * <summary> Tiempo que se mostrara el numero en pantalla
     * </summary>
     */
    static int m_NumberShowTime;
    /**
     * <summary> Posicion del digito a ser ingresado
     * </summary>
     */
    static int m_AnswerInputPos;
    /**
     * <summary> Para obtener 1 en punto fijo, es un valor bastante usado
     * </summary>
     */
    public static int FP_ONE = FP_IntToFP(1);

    static void setSubState_KEYCODE(int game_nextSubState) {
        cGame.game_nextSubState = game_nextSubState;
        // Ticks are set to -1 because the update handler increments them before use. The first
        // tick of the new substate then reads 0. The substate itself changes only at the start of
        // the next update.
        m_subState_KEYCODE_Ticks = -1;
    }

    static String getInputString() {
        String str = "";
        // Reads only the first m_Digits slots. m_AnswerDigit holds 8, so m_Digits must not exceed
        // 8. The same limit keeps the write at line 80 in bounds.
        for (int i = 0; i < m_Digits; i++) {
            if (m_AnswerDigit[i] != "-") {
                str = str + m_AnswerDigit[i];
            }
        }

        return str;

    }

    static void processInput_KEYCODE() {
        // Any pressed or held key triggers processing, but only single presses map to a digit in
        // getKeyPressedLabel.
        int keyHit = cGame.game_keyPressedSingle | cGame.game_keyPressedHeld;
        String digit = "";

        if (keyHit == 0) {
            return;
        }

        digit = getKeyPressedLabel();


        // Input stops being stored once m_Digits entries are filled.
        if (!digit.equals("") && m_AnswerInputPos < m_Digits) {
            m_AnswerDigit[m_AnswerInputPos++] = digit;
        }


        if (cGame.cheatOn) {
            cGame.cheatAnswer(6);
        }

        String num = getInputString();

        // Every key press is checked against the prefix, so a wrong digit ends the question at
        // once. Only a full-length answer can be marked correct.
        if (m_AnswerInputPos > 0 && m_AnswerInputPos < m_Number.length()) {
            if (!m_Number.substring(0, m_AnswerInputPos).equals(num)) {
                cGame.level_setAnswer(false);
                setSubState_KEYCODE(7);
            }
        } else if (m_AnswerInputPos == m_Number.length()) {
            if (m_Number.equals(num)) {
                cGame.level_setAnswer(true);
                setSubState_KEYCODE(6);
            } else {
                cGame.level_setAnswer(false);
                setSubState_KEYCODE(7);
            }
        }
    }

    static void resetMinigame_KEYCODE() {
        for (int i = 0; i < 8; i++) {
            m_AnswerDigit[i] = "-";
        }

    }

    static int pow(int x, int y) {
        // Any y below 1 returns 1. Recursion depth equals y.
        if (y < 1) {
            return 1;
        } else {
            return x * pow(x, y - 1);
        }
    }

    static void generateMinigame_KEYCODE() {
        resetMinigame_KEYCODE();

        m_Digits = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamDigits_KEYCODE);
        // Picks a number with exactly m_Digits digits. The modulus works out to 9 *
        // 10^(m_Digits-1), and 10^(m_Digits-1) is then added. For example, 4 digits gives 0..8999
        // + 1000, so 1000..9999. m_Digits must stay at most 9, or pow(10, m_Digits) leaves int
        // range.
        m_Number = "" + (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (pow(10, m_Digits) - 1 - pow(10, m_Digits - 1) + 1)) + pow(10, m_Digits - 1));


        byte probability = interpolateByte((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamProbabilitySpecialCharacters_KEYCODE);
        // generar caracteres especiales randomicamente posicion randomica dependiendo de la probabilidad
        if (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (100 - 0 + 1)) + 0 <= probability) {
            // The position is 0..length-1, so the leading digit can also be replaced. The length
            // stays the same, which keeps m_Number.length() equal to m_Digits for the answer
            // checks.
            int position = ((cGame.game_random.nextInt() & 0x7FFFFFFF) % (m_Number.length() - 1 - 0 + 1)) + 0;
            // This is the same 0..100 draw: "*" with chance 51/101, otherwise "#".
            String character = (((cGame.game_random.nextInt() & 0x7FFFFFFF) % (100 - 0 + 1)) + 0 <= 50) ? "*" : "#";
            m_Number = m_Number.substring(0, position) + character + m_Number.substring(position + 1, m_Number.length());
        }

        m_NumberShowTime = interpolateInt((byte) (cGame.level_currentLevel + 1), m_ParamLevel_KEYCODE, m_ParamShowTime_KEYCODE);

        m_AnswerInputPos = 0;
        m_keyPressedTimer = 0;
    }

    static void drawRectangle(int x, int y, int width, int height, int border, int borderColor, int rectColor) {
        cGame.g.setColor(borderColor);
        cGame.g.fillRect(x, y, width, height);
        cGame.g.setColor(rectColor);
        // The border is drawn as the full rectangle, with the inner one inset by border on every
        // side. For example, 230x37 with border 2 gives an inner 226x33 at (x+2, y+2).
        cGame.g.fillRect(x + border, y + border, width - (border << 1), height - (border << 1));
    }

    static String getKeyPressedLabel() {
        String digit = "";
        // The if-chain sets the priority when several bits are set together: lower digits win, and
        // 0x800 ("*") is tested before 0x400 ("#").
        if ((cGame.game_keyPressedSingle & 1) != 0) {
            digit = "0";
        } else if ((cGame.game_keyPressedSingle & 2) != 0) {
            digit = "1";
        } else if ((cGame.game_keyPressedSingle & 4) != 0) {
            digit = "2";
        } else if ((cGame.game_keyPressedSingle & 8) != 0) {
            digit = "3";
        } else if ((cGame.game_keyPressedSingle & 0x10) != 0) {
            digit = "4";
        } else if ((cGame.game_keyPressedSingle & 0x20) != 0) {
            digit = "5";
        } else if ((cGame.game_keyPressedSingle & 0x40) != 0) {
            digit = "6";
        } else if ((cGame.game_keyPressedSingle & 0x80) != 0) {
            digit = "7";
        } else if ((cGame.game_keyPressedSingle & 0x100) != 0) {
            digit = "8";
        } else if ((cGame.game_keyPressedSingle & 0x200) != 0) {
            digit = "9";
        } else if ((cGame.game_keyPressedSingle & 0x800) != 0) {
            digit = "*";
        } else if ((cGame.game_keyPressedSingle & 0x400) != 0) {
            digit = "#";
        }
        // A recognised key restarts a 6-update countdown and records the key. With no key, the
        // countdown runs down to 0.
        if (digit.equals("") && m_keyPressedTimer > 0) {
            m_keyPressedTimer--;
        } else if (!digit.equals("")) {
            m_keyPressedTimer = 6;
            m_lastkeyPressed = digit;
        }
        return digit;

    }

    static void drawInput() {

        String input = getInputString();

        cGame.load_commonSpriteArray[5].SetCurrentPalette(4);
        cGame.load_commonSpriteArray[5].DrawString(cGame.g, input, 209, 139, 24);


        // The cursor blinks: it is drawn on 2 of every 4 ticks.
        if ((m_subState_KEYCODE_Ticks & 3) < 2) {
            cGame.g.setColor(0xffffff);
            cGame.g.drawLine(207, 159, 221, 159);
        }
    }

    /**
     * <summary> Dibuja el KEYCODE.
     * </summary>
     */
    static void drawMinigame_KEYCODE() {
        String question = "";
        drawRectangle(5, 132, 230, 37, 2, 0xA49B9B, 0x282828);

        // The number is visible only while substate 5 lasts. After that the player must recall it.
        if (cGame.game_currentSubState == 5) {
            cGame.load_commonSpriteArray[5].SetCurrentPalette(4);
            cGame.load_commonSpriteArray[5].DrawString(cGame.g, m_Number, 122, 139, 1);
        }

        switch (cGame.game_currentSubState) {
            case 4:
                question = cGame.getString(cGame.load_stringBuffer, 628);

                // The intro lasts until tick 19. At tick 18 the gradient x is 240 - 240*18*55/1000
                // = 3, so it has slid almost fully in.
                if (m_subState_KEYCODE_Ticks > (17 + 1)) {
                    setSubState_KEYCODE(5);
                    break;
                }

                // The gradient's start x shrinks by 13.2 pixels per tick, moving it in from the
                // right edge.
                cGame.setupGradient(cGame.GradientStartColors[4], cGame.GradientEndColors[4], 0, 240 - (240 * (m_subState_KEYCODE_Ticks) * 55 / 1000), 25, 30, 1);
                cGame.drawGradient();
                break;

            case 5:
                question = cGame.getString(cGame.load_stringBuffer, 628);

                // m_NumberShowTime is divided by 55 to compare against ticks, the same factor the
                // intro gradient uses. For example, 2000 gives 36, so the number stays until tick
                // 37.
                if (m_subState_KEYCODE_Ticks > (m_NumberShowTime / 55)) {
                    setSubState_KEYCODE(8);
                    cGame.level_timeCounterMillis = 0;
                }

                break;
            case 6:
            case 7:
            case 8:
                cGame.load_commonSpriteArray[5].SetCurrentPalette(1);
                drawInput();
                question = cGame.getString(cGame.load_stringBuffer, 629);
                break;
        }

        PaintQuestion(question, 270, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) - 10);
    }

    /**
     * <summary> Procesar los mensajes recibidos por el Juego KEYCODE.
     * </summary>
     * @param msg	IN: Mensaje.
     */
    public static void game_handleMessage_STATE_MINIGAME_KEYCODE(int msg) {
        // msg 0 initialises, 1 updates, 2 draws and 3 releases this minigame's data.
        if (msg == 0) {

            //! variables usadas junto con el cMiniGames.java
            cGame.load_varIntArray = new int[3];
            KEYCODE_temp = new int[1];

            //! level init
            cGame.level_init();

            try {
                m_AnswerDigit = new String[8];
                // The tables in levels.dat hold 12 entries each. The byte tables start at 8255,
                // 8267 and 8327. The int table at 8279 takes 48 bytes (12 x 4), so the next table
                // begins at 8327.
                m_ParamLevel_KEYCODE = Arrays.readByteArray("/levels.dat", 8255, 12);
                m_ParamDigits_KEYCODE = Arrays.readByteArray("/levels.dat", 8267, 12);
                m_ParamShowTime_KEYCODE = Arrays.readIntArray("/levels.dat", 8279, 12);
                m_ParamProbabilitySpecialCharacters_KEYCODE = Arrays.readByteArray("/levels.dat", 8327, 12);
            } catch (Exception e) {
            }

            //! KEYCODE
            cGame.load_varIntArray[0] = 0;
            cGame.setMiniNextState(2, 0);
            cGame.load_varIntArray[2] = 3999;

        }
        if (msg == 1) {
            // A pending substate takes effect here, one update after setSubState_KEYCODE is
            // called.
            cGame.game_currentSubState = cGame.game_nextSubState;
            m_subState_KEYCODE_Ticks++;


            // The timer runs in every substate except the time-over screen. When it expires, it
            // forces substate 1 at once. It also resets the wait counter used there.
            if (cGame.game_currentSubState != 1) {
                if (cGame.timer_update(true)) {
                    cGame.game_nextSubState = 1;
                    cGame.game_currentSubState = 1;
                    cGame.load_varIntArray[2] = 0;
                    cGame.softkey_init(-5, -5);
                    cGame.CollectionData();
                }
                cGame.level_update();
            }

            switch (cGame.game_currentSubState) {
                case 0:
                    if (cGame.UpdateQuestion()) {

                        setSubState_KEYCODE(2);
                    }

                    break;
                case 1:

                    cGame.load_varIntArray[2] += cGame.game_timeDiff;

                    // The time-over screen stays until 1500 has accumulated in load_varIntArray[2]
                    // or any key is pressed. Then it pops the state.
                    if (cGame.load_varIntArray[2] < 1500 && (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0) {//press anykey we continue
                        break;
                    }

                    cGame.popState();
                    break;
                case 2:

                    if (cGame.UpdateCountDown()) {
                        setSubState_KEYCODE(3);
                    }
                    break;

                case 3:

                    // Integer division: for example, level 50 gives 50*9/100 = 4.
                    cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
                    generateMinigame_KEYCODE();
                    setSubState_KEYCODE(4);
                    break;
                case 4:

                    break;
                case 5://Show Number
                    break;
                case 6://correct
                case 7://wrong Answer
                    if (cGame.UpdateCheckAnswer()) {
                        setSubState_KEYCODE(3);
                    }

                    break;
                case 8://Wait for Player to answer
                    processInput_KEYCODE();
                    break;


            }
        }

        if (msg == 2) {
            // clear screen
            cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 13));

            // draw timer
            cGame.timer_paint();

            if (cGame.game_currentSubState == 2 || cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0) {
                if (cGame.game_currentSubState == 6 || cGame.game_currentSubState == 7) {

                } else if (cGame.game_currentSubState == 1) {

                    cGame.render_drawTimeOver();

                } else if (cGame.game_currentSubState == 0) {
                    cGame.RenderQuestion(false);

                } else {
                    cGame.render_drawCountdown(cGame.game_countdown_time);
                }
            } else { // Draw minigame

                drawMinigame_KEYCODE();
            }

            if (cGame.game_currentSubState == 6) {//correct
                cGame.render_drawAnswer(true);

            } else if (cGame.game_currentSubState == 7) {//wrong Answer
                cGame.render_drawAnswer(false);
            }

            // draw level and set answer animations
            if (cGame.game_currentSubState > 0) {
                cGame.level_paint();
            }

        } else if (msg == 3) {

            // clear minigame resources
            m_AnswerDigit = null;
            m_ParamLevel_KEYCODE = null;
            m_ParamDigits_KEYCODE = null;
            m_ParamShowTime_KEYCODE = null;
            m_ParamProbabilitySpecialCharacters_KEYCODE = null;
            m_Number = null;
            m_lastkeyPressed = null;

            // clear sprite resources
            ASprite.Gc();
        }
    }

    //! ENCASE

    // minigame data
    static int m_widePolygonX = (240 / 2), m_widePolygonY = 140;
    static int m_widePolygonVelocityX, m_widePolygonVelocityY;
    static int m_widePolygonRadio = ((240 / 2) / 2);
    static int m_widePolygonThickness, m_widePolygonThicknessVelocity, m_widePolygonMaxThickness, m_widePolygonMinThickness;
    static int m_widePolygonSides, m_widePolygonAngle, m_widePolygonRotationVelocity;
    static int[][] m_widePolygonPoints;

    /**
     * The narrow polygon starts on the wide polygon's centre (120, 140).
     */
    static int m_narrowPolygonX = m_widePolygonX, m_narrowPolygonY = m_widePolygonY;
    static int m_narrowPolygonVelocityX, m_narrowPolygonVelocityY
            , m_narrowPolygonRadio, m_narrowPolygonThickness = 2, m_narrowPolygonSides, m_narrowPolygonGrowVelocity
            , m_narrowPolygonAngle, m_narrowPolygonScale, m_narrowPolygonBaseRadio, m_narrowPolygonMaxRadio, m_narrowPolygonMinRadio;

    static int[][] m_narrowPolygonPoints;
    static int[][] m_transformMatrix_ENCASE = new int[2][2];

    static boolean m_isNarrowPolygonGrowing, m_isWidePolygonThicknessGrowing, m_clockWise;
    static int m_initialAngle;
    static int m_widePolygonBlink, m_narrowPolygonBlink;

    static byte[] m_ParamWidePolygonThicknessChangeVelocity_ENCASE;
    static byte[] m_ParamRotationVelocity_ENCASE;
    static byte[] m_ParamDisplacementVelocity_ENCASE;
    static byte[] m_ParamWidePolygonBlink_ENCASE;
    static byte[] m_ParamNarrowPolygonBlink_ENCASE;
    static byte[] m_ParamAvailablePolygons_ENCASE;
    static int m_subState_ENCASE = 0;
    static int m_subState_ENCASE_Ticks = 0;
    static int m_questionsCount_ENCASE = 1;
    static boolean updatePolygons = true;


    static void drawWidePolygon_ENCASE(int x, int y, int thickness) {
        int i;

        for (i = 0; i < m_widePolygonPoints.length - 1; i++) {
            DrawThickLine_ENCASE(x + FP_ToInt(m_widePolygonPoints[i][0]), y + FP_ToInt(m_widePolygonPoints[i][1]), x + FP_ToInt(m_widePolygonPoints[i + 1][0]), y + FP_ToInt(m_widePolygonPoints[i + 1][1]), thickness);
        }
        // After the loop, i is length-1. This closes the outline from the last vertex back to the
        // first, and needs at least one point.
        DrawThickLine_ENCASE(x + FP_ToInt(m_widePolygonPoints[i][0]), y + FP_ToInt(m_widePolygonPoints[i][1]), x + FP_ToInt(m_widePolygonPoints[0][0]), y + FP_ToInt(m_widePolygonPoints[0][1]), thickness);

    }

    static void drawNarrowPolygon_ENCASE(int x, int y, int thickness) {
        int i;

        for (i = 0; i < m_narrowPolygonPoints.length - 1; i++) {
            DrawThickLine_ENCASE(x + FP_ToInt(m_narrowPolygonPoints[i][0]), y + FP_ToInt(m_narrowPolygonPoints[i][1]), x + FP_ToInt(m_narrowPolygonPoints[i + 1][0]), y + FP_ToInt(m_narrowPolygonPoints[i + 1][1]), thickness);
        }

        DrawThickLine_ENCASE(x + FP_ToInt(m_narrowPolygonPoints[i][0]), y + FP_ToInt(m_narrowPolygonPoints[i][1]), x + FP_ToInt(m_narrowPolygonPoints[0][0]), y + FP_ToInt(m_narrowPolygonPoints[0][1]), thickness);
    }

    static void transformWidePolygon_ENCASE(int theta, int metric) {
        int i;
        // The matrix is set once and then applied in place to every point, so each call rotates
        // from the current pose, not the built one.
        setTransform_ENCASE(theta, metric);

        for (i = 0; i < m_widePolygonPoints.length; i++) {
            transform_ENCASE(m_widePolygonPoints[i]);
        }
    }

    static void transformNarrowPolygon_ENCASE(int theta, int metric) {
        int i;
        setTransform_ENCASE(theta, metric);

        for (i = 0; i < m_narrowPolygonPoints.length; i++) {
            transform_ENCASE(m_narrowPolygonPoints[i]);
        }
    }

    static void buildWidePolygon_ENCASE(int sides, int radio, int initElevation) {
        int i;
        int tempX, tempY;
        int degree = 0x0006487E / sides;

        m_widePolygonPoints = new int[sides][2];

        m_widePolygonPoints[0][0] = FP_IntToFP(0);
        m_widePolygonPoints[0][1] = FP_IntToFP(0 - radio);


        // Each vertex is the previous one rotated by the angle step. transform_ENCASE changes the
        // point in place, so the previous vertex is saved first and restored after its rotated
        // copy moves to slot i.
        for (i = 1; i < m_widePolygonPoints.length; i++) {
            setTransform_ENCASE(degree, FP_ONE);

            // Each vertex is rounded before it seeds the next rotation, so error does not build up
            // around the polygon.
            m_widePolygonPoints[i - 1][0] = FP_Round(m_widePolygonPoints[i - 1][0]);
            m_widePolygonPoints[i - 1][1] = FP_Round(m_widePolygonPoints[i - 1][1]);

            tempX = m_widePolygonPoints[i - 1][0];
            tempY = m_widePolygonPoints[i - 1][1];

            transform_ENCASE(m_widePolygonPoints[i - 1]);

            m_widePolygonPoints[i][0] = m_widePolygonPoints[i - 1][0];
            m_widePolygonPoints[i][1] = m_widePolygonPoints[i - 1][1];

            m_widePolygonPoints[i - 1][0] = tempX;
            m_widePolygonPoints[i - 1][1] = tempY;
        }

        // The loop rounds only index i-1, so the last vertex is rounded here.
        m_widePolygonPoints[(m_widePolygonPoints.length - 1)][0] = FP_Round(m_widePolygonPoints[(m_widePolygonPoints.length - 1)][0]);
        m_widePolygonPoints[(m_widePolygonPoints.length - 1)][1] = FP_Round(m_widePolygonPoints[(m_widePolygonPoints.length - 1)][1]);

        // Indexes 3 and 4 are nudged by one unit each. This is only reached when there are exactly
        // 5 points.
        if (sides == 5)//Correct pentagon
        {
            m_widePolygonPoints[3][0] -= FP_ONE;
            m_widePolygonPoints[3][1] += FP_ONE;

            m_widePolygonPoints[4][0] += FP_ONE;
            m_widePolygonPoints[4][1] -= FP_ONE;
        }

        // An initial rotation in degrees is applied after the shape is built and rounded. With 0
        // it is skipped.
        if (initElevation != 0) {
            setTransform_ENCASE(FP_DegToRad(FP_IntToFP(initElevation)), FP_ONE);

            for (i = 0; i < m_widePolygonPoints.length; i++) {
                transform_ENCASE(m_widePolygonPoints[i]);
            }
        }
    }

    static void buildNarrowPolygon_ENCASE(int sides, int radio, int initElevation) {
        int i;
        int tempX, tempY;
        int degree = 0x0006487E / sides;

        m_narrowPolygonPoints = new int[sides][2];

        m_narrowPolygonPoints[0][0] = FP_IntToFP(0);
        m_narrowPolygonPoints[0][1] = FP_IntToFP(0 - radio);


        for (i = 1; i < m_narrowPolygonPoints.length; i++) {
            setTransform_ENCASE(degree, FP_ONE);

            m_narrowPolygonPoints[i - 1][0] = FP_Round(m_narrowPolygonPoints[i - 1][0]);
            m_narrowPolygonPoints[i - 1][1] = FP_Round(m_narrowPolygonPoints[i - 1][1]);

            tempX = m_narrowPolygonPoints[i - 1][0];
            tempY = m_narrowPolygonPoints[i - 1][1];

            transform_ENCASE(m_narrowPolygonPoints[i - 1]);

            m_narrowPolygonPoints[i][0] = m_narrowPolygonPoints[i - 1][0];
            m_narrowPolygonPoints[i][1] = m_narrowPolygonPoints[i - 1][1];

            m_narrowPolygonPoints[i - 1][0] = tempX;
            m_narrowPolygonPoints[i - 1][1] = tempY;
        }

        m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][0] = FP_Round(m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][0]);
        m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][1] = FP_Round(m_narrowPolygonPoints[(m_narrowPolygonPoints.length - 1)][1]);

        if (sides == 5)//Correct pentagon
        {
            m_narrowPolygonPoints[3][0] -= FP_ONE;
            m_narrowPolygonPoints[3][1] += FP_ONE;

            m_narrowPolygonPoints[4][0] += FP_ONE;
            m_narrowPolygonPoints[4][1] -= FP_ONE;
        }

        if (initElevation != 0) {
            setTransform_ENCASE(FP_DegToRad(FP_IntToFP(initElevation)), FP_ONE);
            for (i = 0; i < m_narrowPolygonPoints.length; i++) {
                transform_ENCASE(m_narrowPolygonPoints[i]);
            }
        }

    }

    static void applyConstraints_ENCASE() {
        // Keeps the wide polygon, plus half its thickness, inside x 0..240 and y 25..240,
        // reversing velocity on contact. For example, radio 60 with thickness 10 keeps x within
        // 65..175.
        if (m_widePolygonX + m_widePolygonRadio + m_widePolygonThickness / 2 > 240) {
            m_widePolygonX = 240 - m_widePolygonRadio - m_widePolygonThickness / 2;
            m_widePolygonVelocityX *= -1;
        }

        if (m_widePolygonX - m_widePolygonRadio - m_widePolygonThickness / 2 < 0) {
            m_widePolygonX = m_widePolygonRadio + m_widePolygonThickness / 2;
            m_widePolygonVelocityX *= -1;
        }

        if (m_widePolygonY + m_widePolygonRadio + m_widePolygonThickness / 2 > 240) {
            m_widePolygonY = 240 - m_widePolygonRadio - m_widePolygonThickness / 2;
            m_widePolygonVelocityY *= -1;
        }

        if (m_widePolygonY - m_widePolygonRadio - m_widePolygonThickness / 2 < 25) {
            m_widePolygonY = 25 + m_widePolygonRadio + m_widePolygonThickness / 2;
            m_widePolygonVelocityY *= -1;
        }

        // The narrow polygon always shares the wide polygon's clamped centre.
        m_narrowPolygonX = m_widePolygonX;
        m_narrowPolygonY = m_widePolygonY;
    }

}

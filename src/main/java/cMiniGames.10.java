public final class cMiniGames {
  public static int[] PERCEPTION_temp;

  // Sprite frame used for each icon type.
  static final int k_iconFrames[] = {9, 10, 11, 12, 13, 14, 15, 16, 17, 4, 6, 2, 7, 8, 1, 0};

  //
  // The first and second index correspond to numbers and letters ranges in k_iconFrames respectively.

  static final int[][] k_iconsPerCategory = { {0, 1, 2, 3, 4, 5, 6, 7, 8}, {9, 10, 11, 12, 13}};

  //
  // Palettes used for the icon colors.

  static final int[] k_colorPalette = {0, 1, 2, 3};

  // Current question (0 category, 1 icon type, 2 color, 3 behavior).

  static int m_currentQuestionType;

  //
  // Current number of icons being shown.

  static int m_currentIconCount;

  //
  // Histogram containing the answer to the questions.

  static int m_categorieStats[];

  //
  // Number of icons of each icon type.

  static int m_subCategorieStats[];

  //
  // Number of icons of each color.

  static int m_colorStats[];

  //
  // Number of icons of each behavior.

  static int m_behaviorStats[];

  //
  // Index of the word that represents each icon.

  static int[] m_iconType;

  //
  // Category of each icon (num, letter, special).

  static int[] m_iconCategory;

  //
  // k_colorPalette index.

  static int m_iconColorPaletteIndex[];

  //
  // Behavior of each icon: 0 none, 1 moving horizontally, 2 moving vertically, 3 zigzag,
  // 4 rolling, 5 pulsing, 6 upside down, 7 shadowed.

  static int[] m_iconBehavior;

  //
  // Position of each icon.

  static int[] m_iconX;
  static int[] m_iconY;

  //
  // Current state of icons blinking (Visible or not).

  static boolean[] m_iconVisible;

  //
  // Rotation to apply to the icon.

  static int[] m_iconRotation;

  //
  // Forward because an icon can increase or decrease both the X and Y coordinate.

  static boolean m_iconDirectionForward[];

  //
  // Per-level parameters read from levels.dat.

  static byte[] m_ParamTotalIcons_PERCEPTION;
  static byte[] m_ParamMaxColors_PERCEPTION;
  static byte[] m_ParamQuestionType_PERCEPTION;
  static byte[] m_ParamEnableNumbers_PERCEPTION;
  static byte[] m_ParamEnableLetters_PERCEPTION;
  static byte[] m_ParamEnableAnimals_PERCEPTION;
  static byte[] m_ParamEnableVehicles_PERCEPTION;
  static byte[] m_ParamEnableThings_PERCEPTION;
  static byte[] m_ParamEnableUpsideDown_PERCEPTION;
  static byte[] m_ParamEnableMovingHorizontally_PERCEPTION;
  static byte[] m_ParamEnableMovingVertically_PERCEPTION;
  static byte[] m_ParamEnableMovingZigZag_PERCEPTION;
  static byte[] m_ParamEnableShadowed_PERCEPTION;
  static byte[] m_ParamEnableRolling_PERCEPTION;
  static byte[] m_ParamEnablePulsing_PERCEPTION;

  static int m_iconAnimTicks = 0;

  // Ticks since the last sub-state change.
  static int m_subStatePerceptionTicks = 0;

  static int m_questionsCount;

  // The expected answer.
  static int m_correctCount = 0;

  //
  // Text of the current question.

  static String m_questionText;

  // Occupied cells of the 4x4 grid, one bit per column for each row.
  static int[] m_occupiedCellMask;

  // The amount entered by the player in the minigame.
  static String m_inputString;

  static void setSubStatePERCEPTION(int game_nextSubState) {
    cGame.game_nextSubState = game_nextSubState;
    // Set to -1 because the tick handler increments before use, so the new sub-state sees 0 on its
    // first tick.
    m_subStatePerceptionTicks = -1;
  }

  //
  // Allow players to enter their answer

  static void processInput() {
    // Any key in the low ten bits of game_keyPressedSingle appends its key string, and the whole
    // input is parsed again.
    if ((cGame.game_keyPressedSingle & 0x3ff) != 0) {
      m_inputString = m_inputString + getKeyString();
      int num = Integer.parseInt(m_inputString);
      if (num == m_correctCount) {
        cGame.level_setAnswer(true);
        setSubStatePERCEPTION(7);
      }
      else if ((num < 10 && m_correctCount < 10) || (num < 10 && m_correctCount > 10 && m_correctCount / 10 != num) || (num >= 10 && m_correctCount >= 10)) {
        cGame.level_setAnswer(false);
        setSubStatePERCEPTION(8);
      }
    }
    if (cGame.cheatOn) {
      cGame.cheatAnswer(7);
    }
  }

  //
  // Erases arrays and sets to default state.

  static void resetPerceptionMinigame() {
    int i;
    for (i = 0; i < 3; i++) {
      m_categorieStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_subCategorieStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_colorStats[i] = 0;
    }

    for (i = 0; i < 8; i++) {
      m_behaviorStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_iconType[i] = -1;
      m_iconCategory[i] = -1;
      m_iconColorPaletteIndex[i] = -1;
      m_iconBehavior[i] = -1;

      m_iconX[i] = -1;
      m_iconY[i] = -1;
      m_iconVisible[i] = false;
      m_iconRotation[i] = -1;
      m_iconDirectionForward[i] = true;
    }

    for (i = 0; i < 3; i++) {
      m_categorieStats[i] = 0;
    }

    for (i = 0; i < 16; i++) {
      m_subCategorieStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_colorStats[i] = 0;
    }

    for (i = 0; i < 8; i++) {
      m_behaviorStats[i] = 0;
    }

    for (i = 0; i < 4; i++) {
      m_occupiedCellMask[i] = 0;
    }

    m_currentQuestionType = -1;
    m_currentIconCount = 0;
    m_questionText = "";
  }

  //
  // Populate each round.

  static void generatePerceptionMinigame() {
    int i;
    int x;
    int y;
    cGame.level_timeCounterMillis = 0;
    resetPerceptionMinigame();
    m_questionsCount = 4;
    // Question types are stored from 1 in the level data. Values outside 1..4 reach the default
    // case, which leaves the question text empty and m_correctCount at the previous round's value.
    m_currentQuestionType = m_ParamQuestionType_PERCEPTION[cGame.level_currentLevel] - 1;
    m_currentIconCount = m_ParamTotalIcons_PERCEPTION[cGame.level_currentLevel];
    for (i = 0; i < m_currentIconCount; i++) {
      do {
        // Masking the sign bit keeps the remainder non-negative, giving 0..3.
        x = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
        y = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
      }
      while ((m_occupiedCellMask[y] & (1 << x)) != 0);
      m_occupiedCellMask[y] |= 1 << x;
      do {
        m_iconCategory[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
      }
      while ((m_iconCategory[i] != 0 && m_iconCategory[i] != 1) || (m_iconCategory[i] == 0 && m_ParamEnableNumbers_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconCategory[i] == 1 && m_ParamEnableLetters_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconCategory[i] == 2 && m_ParamEnableThings_PERCEPTION[cGame.level_currentLevel] == 0));
      // Picks any entry of the category's row; for letters, 5 entries give icon types 9..13.
      m_iconType[i] = k_iconsPerCategory[m_iconCategory[i]][(cGame.game_random.nextInt() & 0x7fffffff) % (k_iconsPerCategory[m_iconCategory[i]].length - 1 - 0 + 1) + 0];
      // Gives an index in 0..maxColors-1. The level value must be 1..4, since 0 divides by zero
      // and anything above 4 overruns m_colorStats.
      m_iconColorPaletteIndex[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (m_ParamMaxColors_PERCEPTION[cGame.level_currentLevel] - 1 - 0 + 1) + 0;
      do {
        m_iconBehavior[i] = (cGame.game_random.nextInt() & 0x7fffffff) % (7 - 0 + 1) + 0;
      }
      while ((m_iconBehavior[i] == 3 && y == 3) || (m_iconBehavior[i] == 6 && m_ParamEnableUpsideDown_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 1 && m_ParamEnableMovingHorizontally_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 2 && m_ParamEnableMovingVertically_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 3 && m_ParamEnableMovingZigZag_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 4 && m_ParamEnableRolling_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 5 && m_ParamEnablePulsing_PERCEPTION[cGame.level_currentLevel] == 0) || (m_iconBehavior[i] == 7 && m_ParamEnableShadowed_PERCEPTION[cGame.level_currentLevel] == 0));
      // Cells are 50 px apart, so cell x 2, y 3 gives 120, 177.
      m_iconX[i] = 20 + 50 * x;
      m_iconY[i] = 27 + 50 * y;
      m_iconVisible[i] = true;
      m_iconRotation[i] = 0;
      m_iconDirectionForward[i] = true;
      m_categorieStats[m_iconCategory[i]]++;
      m_subCategorieStats[m_iconType[i]]++;
      // Shadowed icons have no visible color.
      if (m_iconBehavior[i] != 7) {
        m_colorStats[m_iconColorPaletteIndex[i]]++;
      }
      m_behaviorStats[m_iconBehavior[i]]++;
      // Pulsing, upside-down and shadowed icons also count under behavior 0, so a behavior 0
      // question includes them.
      if (m_iconBehavior[i] == 5 || m_iconBehavior[i] == 6 || m_iconBehavior[i] == 7) {
        m_behaviorStats[0]++;
      }
    }

    // Each case draws until it hits a non-zero count, so for types 0..3 m_correctCount is always
    // at least 1.
    switch (m_currentQuestionType) {
      case 0:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (2 - 0 + 1) + 0;
        }
        while (m_categorieStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 278 + i);
        m_correctCount = m_categorieStats[i];
        break;

      case 1:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (15 - 0 + 1) + 0;
        }
        while (m_subCategorieStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 259 + i);
        m_correctCount = m_subCategorieStats[i];
        break;

      case 2:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (3 - 0 + 1) + 0;
        }
        while (m_colorStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 275 + i);
        m_correctCount = m_colorStats[i];
        break;

      case 3:
        do {
          i = (cGame.game_random.nextInt() & 0x7fffffff) % (7 - 0 + 1) + 0;
        }

        while (m_behaviorStats[i] <= 0);
        m_questionText = cGame.getString(cGame.load_stringBuffer, 281 + i);
        m_correctCount = m_behaviorStats[i];
        break;

      default:
        break;
    }

    m_inputString = "";
  }

  static int m_zigZagDelta = 0;
  static int m_zigZagAmplitude = 20;
  static boolean m_zigZagUp = false;

  // ................ ILLUMINATE ................

  static byte[] m_ParamIlluminateWaves_ILLUMINATE;
  static byte[] m_ParamIlluminateBulbsPerRow_ILLUMINATE;
  static byte[] m_ParamIlluminateBulbsPerColumn_ILLUMINATE;
  static short[] m_ParamIlluminateVisualizationTime_ILLUMINATE;
  static int m_firstBulbX;
  static int m_firstBulbY;
  static int m_numberOfWaves;
  static int m_bulbsPerWave;
  static int m_bulbsPerRow;
  static int m_bulbsPerColumn;
  static int m_visualizationTime;
  static int m_totalFlickeringBulbs;
  static int m_waveShowingNow;
  static int m_ticks;
  static long m_waveStartTime;

  static long m_firstWaveStartTime;
  static int m_waves[][];

  //
  // Updates the icon animations and draws the minigame screen.

  static void drawPerceptionMinigame() {
    int yGoUp;
    int xGoUp;
    int yOffset = 0;
    int x = 0;
    // m_zigZagDelta climbs from 0 to m_zigZagAmplitude and back, one step per call, holding for
    // one call at each end.
    if (!m_zigZagUp) {
      if (m_zigZagDelta < m_zigZagAmplitude) {
        m_zigZagDelta = (m_zigZagDelta + (1));
      }
      else {
        m_zigZagUp = ! m_zigZagUp;
      }
    }
    else if (m_zigZagDelta > 0) {
      m_zigZagDelta = (m_zigZagDelta - (1));
    }
    else {
      m_zigZagUp = ! m_zigZagUp;
    }
    for (int i = 0; i < m_currentIconCount; i++) {
      if (m_iconDirectionForward[i]) {
        xGoUp = 1;
        yGoUp = 1;

      }
      else {
        xGoUp = -1;
        yGoUp = -1;
      }
      // Pulsing icons toggle visibility every third tick, so they blink.
      if (m_iconBehavior[i] == 5 && m_subStatePerceptionTicks % 3 == 0) {
        m_iconVisible[i] = ! m_iconVisible[i];
      }
      else if (m_iconBehavior[i] == 1 || m_iconBehavior[i] == 3) {
        m_iconX[i] += xGoUp;
        // 0x32 is the 50 px icon width. The direction flips only after the step that crosses a
        // bound, so an icon can sit one pixel outside for a frame.
        if (m_iconX[i] < 0 || m_iconX[i] + 0x32 > 240) {
          m_iconDirectionForward[i] = ! m_iconDirectionForward[i];
        }
      }
      else if (m_iconBehavior[i] == 2) {
        m_iconY[i] += yGoUp;
        // Vertical bounds are 27 to 230, less the 50 px icon height.
        if (m_iconY[i] + 0x32 > 230 || m_iconY[i] < 27) {
          m_iconDirectionForward[i] = ! m_iconDirectionForward[i];
        }
      }
      else if (m_iconBehavior[i] == 6) {
        m_iconRotation[i] = 4;
      }
      else if (m_iconBehavior[i] == 4 && m_subStatePerceptionTicks % 5 == 0) {
        // Rolling steps through transforms 0, 4, 3, 7 every fifth tick; any other value stays as
        // it is.
        switch (m_iconRotation[i]) {
          case 0:
            m_iconRotation[i] = 4;
            break;
          case 3:
            m_iconRotation[i] = 7;
            break;
          case 4:
            m_iconRotation[i] = 3;
            break;
          case 7:
            m_iconRotation[i] = 0;
            break;
        }
      }
      yOffset = (m_iconBehavior[i] == 3 ? m_zigZagDelta : 0);
      if (! m_iconVisible[i]) {
        continue;
      }
      if (m_iconBehavior[i] == 7) {
        cGame.load_spriteArray[0].SetCurrentPalette(3);
      }
      else {
        cGame.load_spriteArray[0].SetCurrentPalette(k_colorPalette[m_iconColorPaletteIndex[i]]);
      }
      // +25 centres the frame in its 50 px cell. The -10 shifts every icon up, and zigzag icons
      // then move down from there by up to m_zigZagAmplitude.
      cGame.load_spriteArray[0].PaintFrame(cGame.g, k_iconFrames[m_iconType[i]], m_iconX[i] + 25, m_iconY[i] + 25 + yOffset - 10, m_iconRotation[i], 0, 0);
    }
    drawBottomBar(0, 261, 240, false, false, false);
    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
    PaintQuestion(m_questionText, 239, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()) - 10 + 16);
    cGame.g.setColor(0);
    cGame.g.fillRect(94, 266, 52, 31);
    cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
    cGame.load_commonSpriteArray[7].DrawString(cGame.g, m_inputString, 120, 274, 17);
    // Blinking cursor after the entered digits.
    if ((m_subStatePerceptionTicks & 3) < 2 && m_inputString.length() < 2) {
      cGame.load_commonSpriteArray[7].UpdateStringSize(m_inputString);
      x = 120 - ASprite._text_w / 2;
      if (m_inputString.length() == 0) {
        x -= 5;
      }
      else {
        // Moves past the entered digit: 8 px for "1", 14 px for any other.
        for (int u = 0; u < m_inputString.length(); u++) {
          if (m_inputString.substring(u, 1).compareTo("1") == 0) {
            x += 8;
          }
          else {
            x += 14;
          }
        }
      }
      cGame.g.setColor(0xffffff);
      cGame.g.drawLine(x, 293, x + 14, 293);
    }
  }

  public static void game_handleMessage_STATE_MINIGAME_YESORNO(int msg) {
    switch (msg) {
      case 0:
        cGame.load_varIntArray = new int[3];
        PERCEPTION_temp = new int[1];

        cGame.level_init();

        try {
          // Each parameter holds 100 bytes, one per level, so level_currentLevel must stay below
          // 100.
          m_ParamTotalIcons_PERCEPTION = Arrays.readByteArray("/levels.dat", 9789, 100);
          m_ParamMaxColors_PERCEPTION = Arrays.readByteArray("/levels.dat", 9889, 100);
          m_ParamQuestionType_PERCEPTION = Arrays.readByteArray("/levels.dat", 9989, 100);
          m_ParamEnableNumbers_PERCEPTION = Arrays.readByteArray("/levels.dat", 10089, 100);
          m_ParamEnableLetters_PERCEPTION = Arrays.readByteArray("/levels.dat", 10189, 100);
          m_ParamEnableAnimals_PERCEPTION = Arrays.readByteArray("/levels.dat", 10289, 100);
          m_ParamEnableVehicles_PERCEPTION = Arrays.readByteArray("/levels.dat", 10389, 100);
          m_ParamEnableThings_PERCEPTION = Arrays.readByteArray("/levels.dat", 10489, 100);
          m_ParamEnableUpsideDown_PERCEPTION = Arrays.readByteArray("/levels.dat", 10589, 100);
          m_ParamEnableMovingHorizontally_PERCEPTION = Arrays.readByteArray("/levels.dat", 10689, 100);
          m_ParamEnableMovingVertically_PERCEPTION = Arrays.readByteArray("/levels.dat", 10789, 100);
          m_ParamEnableMovingZigZag_PERCEPTION = Arrays.readByteArray("/levels.dat", 10889, 100);
          m_ParamEnableShadowed_PERCEPTION = Arrays.readByteArray("/levels.dat", 10989, 100);
          m_ParamEnableRolling_PERCEPTION = Arrays.readByteArray("/levels.dat", 11089, 100);
          m_ParamEnablePulsing_PERCEPTION = Arrays.readByteArray("/levels.dat", 11189, 100);
        }
        catch (Exception e) { }
        cGame.load_varIntArray[0] = 0;
        // These sizes must match the loop bounds in resetPerceptionMinigame.
        m_categorieStats = new int[3];
        m_subCategorieStats = new int[16];
        m_colorStats = new int[4];
        m_behaviorStats = new int[8];
        m_iconType = new int[16];
        m_iconCategory = new int[16];
        m_iconColorPaletteIndex = new int[16];
        m_iconBehavior = new int[16];
        m_iconX = new int[16];
        m_iconY = new int[16];
        m_iconVisible = new boolean[16];
        m_iconRotation = new int[16];
        m_iconDirectionForward = new boolean[16];
        m_occupiedCellMask = new int[4];
        cGame.setMiniNextState(2, 0);
        cGame.load_varIntArray[2] = 3999;
        break;

      case 1:
        cGame.game_currentSubState = cGame.game_nextSubState;
        m_subStatePerceptionTicks++;
        // The timer runs in every sub-state except time-over. On expiry, play switches at once to
        // sub-state 1 with its 1500 ms display counter cleared.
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
              setSubStatePERCEPTION(2);
            }
            break;
          case 1:
            {
              cGame.load_varIntArray[2] += cGame.game_timeDiff;
              // Leaves after 1500 ms or on any key.
              if (cGame.load_varIntArray[2] >= 1500 || (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
                cGame.popState();
              }
            }
            break;
          case 2:
            if (cGame.UpdateCountDown()) {
              setSubStatePERCEPTION(3);
            }
            break;

          case 3:
            // Level 50 gives 4.
            cGame.load_varIntArray[1] = cGame.level_currentLevel * 9 / 100;
            generatePerceptionMinigame();
            setSubStatePERCEPTION(4);
            break;
          case 4:
            setSubStatePERCEPTION(9);
            break;
          case 7:
          case 8:
            // After the answer is shown a new round is generated, so rounds repeat until time runs
            // out.
            if (cGame.UpdateCheckAnswer()) {
              setSubStatePERCEPTION(3);
            }
            break;
          case 9:
            processInput();
            break;
          default:
            break;
        }
        break;
      case 2:
        cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 10));
        cGame.timer_paint();
        if (cGame.game_currentSubState == 1 || cGame.game_currentSubState == 0 || cGame.game_currentSubState == 2) {
          if (cGame.game_currentSubState == 1) {
            cGame.render_drawTimeOver();
          }
          else if (cGame.game_currentSubState == 0) {
            cGame.RenderQuestion(false);
          }
          else {
            cGame.render_drawCountdown(cGame.game_countdown_time);
          }
        }
        else {
          if (m_subStatePerceptionTicks % 3 == 0) {
            m_iconAnimTicks++;
          }
          drawPerceptionMinigame();
        }
        if (cGame.game_currentSubState == 7) {
          cGame.render_drawAnswer(true);
        }
        else if (cGame.game_currentSubState == 8) {
          cGame.render_drawAnswer(false);
        }
        if (cGame.game_currentSubState > 0) {
          cGame.level_paint();
        }
        break;
      case 3:
        // The boolean arrays are cleared separately because they cannot share the int[] assignment
        // chain.
        PERCEPTION_temp = m_categorieStats = m_subCategorieStats = m_colorStats = m_behaviorStats = m_iconType = m_iconCategory = m_iconColorPaletteIndex = m_iconBehavior = m_iconX = m_iconY = null;
        m_iconVisible = null;
        m_iconRotation = null;
        m_iconDirectionForward = null;
        m_ParamTotalIcons_PERCEPTION = m_ParamMaxColors_PERCEPTION = m_ParamQuestionType_PERCEPTION = m_ParamEnableNumbers_PERCEPTION = m_ParamEnableLetters_PERCEPTION = m_ParamEnableAnimals_PERCEPTION = m_ParamEnableVehicles_PERCEPTION = m_ParamEnableThings_PERCEPTION = m_ParamEnableUpsideDown_PERCEPTION = m_ParamEnableMovingHorizontally_PERCEPTION = m_ParamEnableMovingVertically_PERCEPTION = m_ParamEnableMovingZigZag_PERCEPTION = m_ParamEnableShadowed_PERCEPTION = m_ParamEnableRolling_PERCEPTION = m_ParamEnablePulsing_PERCEPTION = null;
        ASprite.Gc();
        break;
    }
  }
}

public final class cMiniGames
{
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
  static long m_waveStartTime;
  static long m_firstWaveStartTime;
  static int[][] m_waves;
  static int m_totalFlickeringBulbs;
  static int m_waveShowingNow;
  static int m_ticks;
  static boolean m_showWave;
  static boolean m_showFirstWave;
  static long m_lastInputTimeIlluminate;

  /**
   * The switch takes effect on the next update tick, where m_ticks is incremented back to 0.
   */
  static void setSubState_ILLUMINATE(int game_nextSubState)
  {
    cGame.game_nextSubState = game_nextSubState;
    m_ticks = -1;
  }

  static String m_inputStr = "";
  static String m_questionString = "";

  static String getKeyString_ILLUMINATE()
  {
    // Bit n maps to digit n. The lowest set bit wins when several keys arrive in one tick, and no
    // digit bit gives "".
    if ((cGame.game_keyPressedSingle & 0x1) != 0)
      return "0";
    if ((cGame.game_keyPressedSingle & 0x2) != 0)
      return "1";
    if ((cGame.game_keyPressedSingle & 0x4) != 0)
      return "2";
    if ((cGame.game_keyPressedSingle & 0x8) != 0)
      return "3";
    if ((cGame.game_keyPressedSingle & 0x10) != 0)
      return "4";
    if ((cGame.game_keyPressedSingle & 0x20) != 0)
      return "5";
    if ((cGame.game_keyPressedSingle & 0x40) != 0)
      return "6";
    if ((cGame.game_keyPressedSingle & 0x80) != 0)
      return "7";
    if ((cGame.game_keyPressedSingle & 0x100) != 0)
      return "8";
    if ((cGame.game_keyPressedSingle & 0x200) != 0) {
      return "9";
    }
    return "";
  }

  static void processInput_ILLUMINATE()
  {
    if (cGame.cheatOn)
    {
      cGame.cheatAnswer(7);
    }

    // At most two digits are taken, so the typed answer stays within 0 to 99.
    if (((cGame.game_keyPressedSingle & 0x3FF) != 0) && (m_inputStr.length() < 2))
    {
      m_inputStr = new StringBuffer().append(m_inputStr).append(cMiniGames.getKeyString_ILLUMINATE()).toString();
      m_lastInputTimeIlluminate = System.currentTimeMillis();
    }

    System.out.println(new StringBuffer().append("m_lastInputTimeIlluminate: ").append(m_lastInputTimeIlluminate).toString());
    System.out.println(new StringBuffer().append("diff: ").append(System.currentTimeMillis() - m_lastInputTimeIlluminate).toString());

    // The answer is submitted once 500 ms pass with no new digit, which leaves time for a second
    // digit.
    if ((System.currentTimeMillis() - m_lastInputTimeIlluminate > 500L) && (m_inputStr.length() > 0))
    {
      if (Integer.parseInt(m_inputStr) == m_totalFlickeringBulbs)
      {
        cGame.level_setAnswer(true);
        setSubStatePERCEPTION(7);
      }
      else
      {
        cGame.level_setAnswer(false);
        setSubStatePERCEPTION(8);
      }
    }
  }

  static void resetMinigame_ILLUMINATE()
  {
    m_ticks = 0;
    m_inputStr = "";
    m_waveShowingNow = 0;

    // There is nothing to clear before the first round has been generated.
    if (m_waves == null)
    {
      return;
    }
    for (int wave = 0; wave < m_numberOfWaves; wave++)
    {
      m_waves[wave][0] = 0;
    }
  }

  static void generateMinigame_ILLUMINATE()
  {
    resetMinigame_ILLUMINATE();

    // The per-level tables are indexed by the current level and each holds 100 entries read from
    // /levels.dat.
    m_bulbsPerRow = m_ParamIlluminateBulbsPerRow_ILLUMINATE[cGame.level_currentLevel];
    m_bulbsPerColumn = m_ParamIlluminateBulbsPerColumn_ILLUMINATE[cGame.level_currentLevel];
    m_visualizationTime = m_ParamIlluminateVisualizationTime_ILLUMINATE[cGame.level_currentLevel];
    m_numberOfWaves = m_ParamIlluminateWaves_ILLUMINATE[cGame.level_currentLevel];

    m_bulbsPerWave = (m_bulbsPerRow * m_bulbsPerColumn);

    m_waves = new int[m_numberOfWaves][m_bulbsPerWave];

    int maxFlickeringBulbs = 15;
    // Picks a target from m_numberOfWaves to 15. With 3 waves that is the masked non-negative
    // nextInt mod 13, plus 3, giving 3 to 15. More than 15 waves makes the divisor zero or
    // negative.
    int targetBulbs = (cGame.game_random.nextInt() & 2147483647) % (maxFlickeringBulbs - m_numberOfWaves + 1) + m_numberOfWaves;

    m_totalFlickeringBulbs = 0;

    // Every wave gets one lit bulb first, so no wave is ever shown empty and the total never falls
    // below the wave count.
    for (int wave = 0; wave < m_numberOfWaves; wave++)
    {
      m_waves[wave][0] = 1;
      m_totalFlickeringBulbs += 1;
    }

    int wave;
    // Extra bulbs light on a coin flip until the target is hit. If the flips or the grid run out
    // first, fewer are lit, so the answer is checked against m_totalFlickeringBulbs, not
    // targetBulbs.
    for (wave = 0; wave < m_numberOfWaves; wave++)
    {
      for (int bulb = 1; bulb < m_bulbsPerWave; bulb++)
      {
        if (m_totalFlickeringBulbs == targetBulbs) {
          break;
        }

        boolean plusOne = false;
        if (((cGame.game_random.nextInt() & 2147483647) % 2 + 0) == 1) {
          plusOne = true;
        }

        if (plusOne)
        {
          m_waves[wave][bulb] = 1;
          m_totalFlickeringBulbs += 1;
        }
      }

      if (m_totalFlickeringBulbs == targetBulbs) {
        break;
      }

    }

    // Swapping bulbs inside a wave, then whole waves, moves the forced bulb off index 0 and mixes
    // which wave carries the extras, without changing any count.
    for (wave = 0; wave < m_numberOfWaves; wave++)
    {
      for (int bulb = 0; bulb < m_bulbsPerWave; bulb++) {
        int temp = m_waves[wave][bulb];
        int index = (cGame.game_random.nextInt() & 2147483647) % (m_bulbsPerWave - 1 - 0 + 1) + 0;
        m_waves[wave][bulb] = m_waves[wave][index];
        m_waves[wave][index] = temp;
      }

      int[] arr;
      int r2 = (cGame.game_random.nextInt() & 2147483647) % (m_numberOfWaves - 1 - 0 + 1) + 0;
      arr = m_waves[wave];
      m_waves[wave] = m_waves[r2];
      m_waves[r2] = arr;
    }

    // Bulbs are 34 px wide with 3 px gaps, the same 37 px pitch used when drawing, and the grid is
    // centred on (120, 132). With 3 per row the width is 3*34 + 2*3 = 108, so m_firstBulbX = 120 -
    // 54 = 66.
    int allBulbsWidth = m_bulbsPerRow * 34 + (m_bulbsPerRow - 1) * 3;
    int allBulbsHeight = m_bulbsPerColumn * 34 + (m_bulbsPerColumn - 1) * 3;
    m_firstBulbX = (120 - allBulbsWidth / 2);
    m_firstBulbY = (132 - allBulbsHeight / 2);
  }

  static void drawMinigame_ILLUMINATE()
  {
    int answersPanelY = 260;
    int offset = 0;

    // During answer entry (9) and the result (7, 8), all bulbs are drawn unlit under the typed
    // number.
    if ((cGame.game_currentSubState == 9) || (cGame.game_currentSubState == 8) || (cGame.game_currentSubState == 7))
    {
      for (int bulb = 0; bulb < m_bulbsPerWave; bulb++)
      {
        int row = bulb / m_bulbsPerRow;
        int column = bulb % m_bulbsPerRow;

        cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37 - offset, 0, 0, 0);
      }

      drawBottomBar(0, answersPanelY, 240, false, false, false);

      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      PaintQuestion(m_questionString, 240, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()));
      cGame.g.setColor(0);
      cGame.g.fillRect(94, 265, 52, 31);
      cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
      cGame.load_commonSpriteArray[7].DrawString(cGame.g, m_inputStr, 120, 273, 17);

      // The cursor blinks on for two ticks and off for two, and is hidden once two digits are
      // typed.
      if (((m_ticks & 0x3) < 2) && (m_inputStr.length() < 2))
      {
        cGame.load_commonSpriteArray[7].UpdateStringSize(m_inputStr);

        int x = 120 - ASprite._text_w / 2;

        // With one digit typed, the cursor moves past it: 10 px for a "1" and 17 px for any other
        // digit.
        if (m_inputStr.length() == 0)
        {
          x -= 7;
        }
        else
        {
          for (int c = 0; c < m_inputStr.length(); c++)
          {
            if (m_inputStr.substring(c, 1).compareTo("1") == 0)
            {
              x += 10;
            }
            else
            {
              x += 17;
            }
          }

        }

        cGame.g.setColor(16777215);
        cGame.g.drawLine(x, 292, x + 14, 292);
      }
    } else {
      int i;
      if (m_showWave)
      {
        for (i = 0; i < m_bulbsPerWave; i++)
        {
          int column = i % m_bulbsPerRow;
          int row = i / m_bulbsPerRow;

          if (m_waves[m_waveShowingNow][i] == 1)
          {
            cGame.load_spriteArray[0].PaintFrame(cGame.g, 1, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
          }
          else
          {
            cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
          }
        }
      }
      else {
        for (i = 0; i < m_bulbsPerWave; i++)
        {
          int column = i % m_bulbsPerRow;
          int row = i / m_bulbsPerRow;
          cGame.load_spriteArray[0].PaintFrame(cGame.g, 0, m_firstBulbX + column * 37, m_firstBulbY + row * 37, 0, 0, 0);
        }
      }
      if ((cGame.game_currentSubState != 7) && (cGame.game_currentSubState != 8))
      {
        cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
        PaintQuestion(cGame.getString(cGame.load_stringBuffer, 598), 240, 3 * (9 + cGame.load_commonSpriteArray[0].GetLineSpacing()));
      } }
  }

  public static void game_handleMessage_STATE_MINIGAME_ILLUMINATE(int mode)
  {
    // Mode 0 loads level data, 1 updates one tick, 2 paints, and 3 releases the loaded arrays.
    if (mode == 0)
    {
      cGame.load_varIntArray = new int[1];

      cGame.level_init();

      try {
        m_ParamIlluminateWaves_ILLUMINATE = Arrays.readByteArray("/levels.dat", 7755, 100);
        m_ParamIlluminateBulbsPerRow_ILLUMINATE = Arrays.readByteArray("/levels.dat", 7855, 100);
        m_ParamIlluminateBulbsPerColumn_ILLUMINATE = Arrays.readByteArray("/levels.dat", 7955, 100);
        m_ParamIlluminateVisualizationTime_ILLUMINATE = Arrays.readShortArray("/levels.dat", 8055, 100);
      }
      catch (Exception e)
      {
      }

      cGame.setMiniNextState(2, 0);

      cGame.load_varIntArray[0] = 3999;
    }

    if (mode == 1)
    {
      m_ticks++;

      // Sub-state changes requested during the previous tick take effect here.
      cGame.game_currentSubState = cGame.game_nextSubState;

      if (cGame.game_currentSubState != 1)
      {
        // When the level timer runs out, play jumps straight to time-over, whatever round is in
        // progress.
        if (cGame.timer_update(true))
        {
          cGame.game_currentSubState = (cGame.game_nextSubState = 1);
          cGame.load_varIntArray[0] = 0;
          cGame.softkey_init(-5, -5);
          cGame.CollectionData();
        }

        cGame.level_update();
      }

      switch (cGame.game_currentSubState) {
      case 0:
        if (cGame.UpdateQuestion()) {
          cMiniGames.setSubState_ILLUMINATE(2);
        }
        break;
      case 1:
        // Time-over shows for 1500 ms or until any key is pressed, then the mini-game is left.
        cGame.load_varIntArray[0] = ((int)(cGame.load_varIntArray[0] + cGame.game_timeDiff));
        if ((cGame.load_varIntArray[0] >= 1500) || ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0))
        {
          cGame.popState();
        }
        break;
      case 2:
        if (cGame.UpdateCountDown()) {
          cMiniGames.setSubState_ILLUMINATE(3);
        }
        break;
      case 3:
        cMiniGames.generateMinigame_ILLUMINATE();
        m_showFirstWave = true;
        m_showWave = false;
        m_firstWaveStartTime = System.currentTimeMillis();
        cMiniGames.setSubState_ILLUMINATE(4);
        break;
      case 4:
        if (m_showFirstWave)
        {
          // A 500 ms dark pause comes before the first wave.
          if (System.currentTimeMillis() - m_firstWaveStartTime > 500L)
          {
            m_showWave = true;
            m_ticks = 0;
            m_showFirstWave = false;
            m_waveStartTime = System.currentTimeMillis();
          }
        }
        else
        {
          // Each wave stays lit for m_visualizationTime ms, then stays dark for 500 ms before the
          // next one.
          if (System.currentTimeMillis() - m_waveStartTime > m_visualizationTime)
          {
            m_showWave = false;
          }

          if (System.currentTimeMillis() - m_waveStartTime > m_visualizationTime + 500)
          {
            m_showWave = true;
            m_ticks = 0;
            m_waveShowingNow += 1;
            m_waveStartTime = System.currentTimeMillis();
          }

          // This runs in the same tick as the increment, so the index is reset before painting can
          // read a wave past the last one.
          if (m_waveShowingNow == m_numberOfWaves)
          {
            m_showWave = false;
            cGame.level_timeCounterMillis = 0;
            cMiniGames.setSubState_ILLUMINATE(9);
            m_questionString = cGame.getString(cGame.load_stringBuffer, 597);
            m_waveShowingNow = 0;
          }
        }
        break;
      case 7:
      case 8:
        // After either answer a fresh round is generated.
        if (cGame.UpdateCheckAnswer())
        {
          cMiniGames.setSubState_ILLUMINATE(3);
        }
        break;
      case 9:
        processInput_ILLUMINATE();
      }
    }

    if (mode == 2)
    {
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 11));
      cGame.timer_paint();

      if (((cGame.game_currentSubState == 2) || (cGame.game_currentSubState == 1) || (cGame.game_currentSubState == 0)) && 
        (cGame.game_currentSubState != 7) && (cGame.game_currentSubState != 8))
      {
        if (cGame.game_currentSubState == 1)
          cGame.render_drawTimeOver();
        else if (cGame.game_currentSubState == 0)
          cGame.RenderQuestion(false);
        else {
          cGame.render_drawCountdown(cGame.game_countdown_time);
        }
      }
      else
      {
        cMiniGames.drawMinigame_ILLUMINATE();
      }

      if (cGame.game_currentSubState == 7)
      {
        cGame.render_drawAnswer(true);
      }
      else if (cGame.game_currentSubState == 8)
      {
        cGame.render_drawAnswer(false);
      }

      if (cGame.game_currentSubState > 0)
      {
        cGame.level_paint();
      }
    }

    if (mode == 3)
    {
      m_ParamIlluminateWaves_ILLUMINATE = null;
      m_ParamIlluminateBulbsPerRow_ILLUMINATE = null;
      m_ParamIlluminateBulbsPerColumn_ILLUMINATE = null;
      m_ParamIlluminateVisualizationTime_ILLUMINATE = null;
      m_waves = ((int[][])null);
      ASprite.Gc();
    }
  }

  static int m_genMinGroups = 2;

  static int m_genMaxGroups = 3;

  static int m_genMinCars = 3;

  static int m_genMaxCars = 4;

  static int m_genColors = 2;

  static int m_genHQprob = 0;

  static int m_genPitDelay = 500;

  static int m_genCarSpeed = 8;

  static byte[] m_dataMinGroups;

  static byte[] m_dataMaxGroups;

  static byte[] m_dataMinCarsPerGroup;

  static byte[] m_dataMaxCarsPerGroup;

  static byte[] m_dataColors;

  static short[] m_dataHQProb;

  static byte[] m_dataAnswers;

  static short[] m_dataPitDelay;

  static byte[] m_dataCarSpeed;

  static long m_pitWaitStartTime = 0L;
  static int m_pitWaitTicks = 0;

  static byte[][] m_figure1;
  static byte[][] m_figure2;
  static byte[][] m_figure;
  static int MAX_FIGURES;

  static int[][] m_connections;

  static String[] m_names;
}

public final class cStates
{
  public static boolean is_igmenu = false;
  public static String[] igmenu_varStringArray;
  public static int[] test_bar_color = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0};
  public static int dialog_ok;
  public static int dialog_DisplayMessage;
  static int m_loadedCategory = -1;

  public static void game_handleMessage_STATE_IGMENU(int message) {
    if (message == 0)  //初次執行時，init state
    {
      cGame.StopSounds();
      cGame.menu_init(0, 7, 0, 255);
      igmenu_varStringArray = new String[7];
      igmenu_varStringArray[0] = cGame.getString(cGame.load_stringBuffer, 26);
      igmenu_varStringArray[1] = cGame.getString(cGame.load_stringBuffer, 28);
      igmenu_varStringArray[2] = cGame.getString(cGame.load_stringBuffer, 27);
      igmenu_varStringArray[3] = cGame.getString(cGame.load_stringBuffer, 36);
      igmenu_varStringArray[4] = cGame.getString(cGame.load_stringBuffer, 35);
      igmenu_varStringArray[5] = cGame.getString(cGame.load_stringBuffer, 29);
      igmenu_varStringArray[6] = cGame.getString(cGame.load_stringBuffer, 291);

      is_igmenu = true;
    }
    
    if(message == 1)  //處理使用者互動的掃描與結果
    {
      cGame.softkey_init(-2, -3); //設定左右軟按鍵
      cGame.softkey_update(); //更新左右軟按鍵被選中的狀態
      
      boolean need_to_undeck = false;
      if(cGame.softkey_currentSelection == 1 ){
        need_to_undeck = true; //需要結束IGM
      }
            
      int iSelection = cGame.menu_currentItem;
      s_igMenuChangeState = false;
      
      // A dialog result is handled before menu input. When it is 2, the item chosen before the
      // dialog, still held in menu_currentItem, decides the action. Any other nonzero value is
      // just reset to 0.
      if (dialog_ok > 0){
        if (dialog_ok == 2) {
          if (iSelection == 1) {
            cGame.popState();
            cGame.softkey_init(-5, -5);
          }
          else if (iSelection == 6){
            // And-ing with -2 clears only bit 0 of game_appStatus.
            cGame.game_appStatus &= -2;
            cGame.softkey_init(-5, -5);
          }
          else if (iSelection == 2){
            cGame.popOtherStates();
            cGame.pushState(6, true);
            cGame.popState();
            cGame.softkey_init(-5, -5);
          }          
          // Makes the next paint (message 2) return once without drawing, because the state stack
          // was just changed.
          s_igMenuChangeState = true;
        }        
        dialog_ok = 0;
      }
      else if (cGame.menu_update()) {
        if(iSelection == 0)
        {     
          // Resume plays the sound only when more than 15 seconds remain: timer_currentLimit is in
          // seconds and timer_timeElapsed in ms. For example, a limit of 60 with 50000 ms elapsed
          // leaves 10, so there is no sound and is_igmenu stays true until message 3. The menu
          // closes either way.
          if (cGame.timer_currentLimit - cGame.timer_timeElapsed / 1000 > 15)
          {
            // is_igmenu is false only for the PlaySound(13) call and set back right after. The
            // same pairing is kept around every menu sound below.
            is_igmenu = false;
            cGame.PlaySound(13);
          }
          
          need_to_undeck = true;
        }       
        else if(iSelection == 2) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          m_loadedCategory = -1;
          dialog_DisplayMessage = 293;
          cGame.deckState(41);
        }
        else if (iSelection == 1) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          dialog_DisplayMessage = 294;
          cGame.deckState(41);
        }        
        else if (iSelection == 3) { //切換音效
          cGame.m_bSoundsOn = (!cGame.m_bSoundsOn);        
          if (!cGame.m_bSoundsOn)
          {
            cGame.StopSounds();
          }
          else {
            is_igmenu = false;
            cGame.StopSounds();
            cGame.PlaySound(13);
            is_igmenu = true;          
          }                 
        }
        else if (iSelection == 4) { //切換震動回饋
          cGame.m_bVibrationOn = !cGame.m_bVibrationOn;    
          if (cGame.m_bVibrationOn) {
            cGame.vibrate();
          }
        }
        else if (iSelection == 5) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          cGame.deckState(10);
        }
        else if (iSelection == 6) {
          is_igmenu = false;
          cGame.PlaySound(13);
          is_igmenu = true;
          dialog_DisplayMessage = 292;
          cGame.deckState(41);
        }
      }
      
      if(need_to_undeck)
      {
        cGame.softkey_init(-5, -1);
        cGame.undeckState(); 
        return;
      }
    }
    
    if (message == 2) {
      if (s_igMenuChangeState) {
        s_igMenuChangeState = false;
        return;
      }
      int iNextState = cGame.peekNextState();
      if(iNextState == 6){
        return;
      }
      
      //畫一個遊戲背景當作IGM的背景
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 0 + cGame.game_stateStack[(cGame.game_currentState + 1) % 32] - 15));
      
      //畫時間跟等級UI
      cGame.timer_paint();
      cGame.level_paint();
      
      cGame.DrawMenuNet();
      
      //畫遊戲選單背景
      cGame.DrawIGMenuBG(0, 72, 240, 156);
      
      if (!cGame.game_undeckingState)  //如果不是將要離開選單的狀態
      {
        //畫左右按鈕
        cGame.softkey_paint();
      }
      
      int iSelection = cGame.menu_currentItem;
      
      // The arrows show only when there are items above or below. The bounds 0 and 6 match the 7
      // entries built in message 0.
      if (iSelection > 0) //如果還有上面的選單
      {
        cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 0, 240 / 2, 114, 0, -1, 8);
      }
      if (iSelection < 6) {   //如果還有下面的選單
        cGame.render_drawTwoFrameSpriteAnimation(cGame.load_commonSpriteArray[10], 1, 240 / 2, 211, 0, 1, 8);
      }
            
      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      
      for (int i = 0; i < igmenu_varStringArray.length; i++)
      {
        if (i == iSelection) {
          // Rows are 13 px tall. For item 2 the highlight starts at y 145 and the text at y 146.
          cGame.g.setColor(cGame.IGMSelectionColors[cGame.game_currentGameCategory]);          
          cGame.g.fillRect(0, 117 + i * 13 + 2, 240, 13);           
        }
        
        // Items 3 and 4 append string 37 when the option is on and 38 when it is off.
        if(i == 3){
          int iIndex = 38;
          if(cGame.m_bSoundsOn)
            iIndex = 37;
          else
            iIndex = 38;
            
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i] + cGame.getString(cGame.load_stringBuffer, iIndex), 120, 121 + i * 13 - 1, 17);
        }
        else if(i == 4){
          int iIndex = 38;
          if(cGame.m_bVibrationOn)
            iIndex = 37;
          else
            iIndex = 38;
            
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i] + cGame.getString(cGame.load_stringBuffer, iIndex), 120, 121 + i * 13 - 1, 17); 
        }
        else{
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, igmenu_varStringArray[i], 120, 121 + i * 13 - 1, 17);
        }
      }
    }
    if (message == 3)
    {
      igmenu_varStringArray = null;
      is_igmenu = false;
    }
  }
  static boolean s_igMenuChangeState = false;
  static boolean m_showQuestion;

  public static void game_handleMessage_STATE_NEXTGAME(int message)
  {
    if (message == 0)
    {
      // The category advances before anything reads it, so the checks below see the new value.
      cGame.game_currentGameCategory += 1;
      if (cGame.game_currentGameCategory == 3) {
        if (cGame.load_bgSpriteArray == null)
        {
          cGame.load_bgSpriteArray = new ASprite[1];
        }
        cGame.s_background_color_top = 12254207;
        cGame.s_background_color_bottom = 3187197;
        m_showQuestion = true;
      }

      cGame.question_textScroll = 0;
      cGame.game_nextSubState = 5;
      cGame.game_quizScreen = 0;
      cGame.NewMascot_Reset();
      cGame.NewMascot_setGradient(3, 161);
      cGame.NewMascot_SetPosition(0, 265);
      cGame.NewMascot_SetTargetPosition(0 + 70, 265);
      cGame.NewMascot_AddAnimation(7, 1);
      cGame.NewMascot_AddAnimation(8, 1);
      cGame.NewMascot_AddAnimation(0, 0);
      cGame.NewMascot_Rewind();

      // The stored counter for this category picks the game before it is incremented. A count of 4
      // gives selection 1 and is stored as 5.
      cGame.game_currentGameSelection = (cGame.record_buffData[536 + cGame.game_currentGameCategory]++ % 3);

      // The game state id is 15 + category * 3 + selection. For example, category 1 with selection
      // 2 gives 20. State 14 or 7 is then pushed on top of it.
      cGame.pushState(15 + cGame.game_currentGameCategory * 3 + cGame.game_currentGameSelection, true);
      if (cGame.game_currentGameCategory == 4)
      {
        cGame.pushState(14, true);
      }
      else {
        cGame.pushState(7, true);
      }

    }
    else if (message == 1)
    {
      // Category 3 stays in this state until UpdateQuestion returns true. Every other category
      // pops at once.
      if (cGame.game_currentGameCategory == 3)
      {
        if (cGame.UpdateQuestion()) {
          cGame.popState();
          m_showQuestion = false;
        }
      }
      else {
        cGame.popState();
      }
    }
    else if ((message == 2) && (m_showQuestion))
    {
      cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 34));
      cGame.RenderQuestion(false);
    }
  }

  /**
   * The list holds pairs of (state id, training mode). The index is incremented before reading, so
   * starting from 0 the first call uses pair 1.
   */
  static int[] m_StressTestGameList = { 15, 1, 24, 1, 29, 2, 20, 2, 17, 2 };
  static int m_currentStressTestGameIndex = 0;

  public static void game_handleMessage_STATE_NEXTGAME_STRESSTEST(int message)
  {
    if (message == 0)
    {
      m_currentStressTestGameIndex += 1;
      // The selection is (id - 15) % 3. For example, 24 gives 0 and 29 gives 2.
      cGame.game_currentGameSelection = ((m_StressTestGameList[(m_currentStressTestGameIndex * 2)] - 15) % 3);
      cGame.game_currentGameCategory = getGameCategory(m_StressTestGameList[(m_currentStressTestGameIndex * 2)]);
      cGame.game_currentTrainingMode = m_StressTestGameList[(2 * m_currentStressTestGameIndex + 1)];

      cGame.pushState(m_StressTestGameList[(m_currentStressTestGameIndex * 2)], true);
      // Only the pair at index 4 pushes 140. All others push 100.
      if (m_currentStressTestGameIndex == 4)
      {
        cGame.pushState(140, true);
      }
      else {
        cGame.pushState(100, true);
      }
    }
    else if (message == 1)
    {
      cGame.popState();
    }
  }

  static int[] m_IntroModeGameList = { 24, 0, 18, 0, 23, 0, 16, 0, 27, 0 };
  static int m_currentIntroModeGameIndex;
  static int m_intromodeTick = 0;

  static void goNextLevel()
  {
    cGame.timer_init(0, 60);

    cGame.game_nextSubState = 1;
    m_currentIntroModeGameIndex += 1;
    cGame.game_currentGameSelection = ((m_IntroModeGameList[(2 * m_currentIntroModeGameIndex)] - 15) % 3);
    cGame.game_currentGameCategory = getGameCategory(m_IntroModeGameList[(m_currentIntroModeGameIndex * 2)]);
    cGame.game_currentGameMode = 0;
    cGame.game_currentTrainingMode = m_IntroModeGameList[(2 * m_currentIntroModeGameIndex + 1)];

    cGame.pushState(m_IntroModeGameList[(m_currentIntroModeGameIndex * 2)], true);
    // The last pair, at index 4, also pushes 44 and sets bFromIntro.
    if (m_currentIntroModeGameIndex == 4)
    {
      cGame.pushState(141, true);
      cGame.pushState(44, true);
      bFromIntro = true;
    }
    else
    {
      cGame.pushState(101, true);
    }
    cGame.popState();
  }

  static boolean bFromIntro = false;
  static boolean m_drawIcons = false;

  public static void game_handleMessage_STATE_NEXTGAME_INTROMODE(int message)
  {
    if (message == 0)
    {
      // An index of -1 shows the intro screen first. goNextLevel then moves to pair 0.
      if (m_currentIntroModeGameIndex == -1)
      {
        cGame.game_currentGameCategory = 0;
        loadBackgroundImage();
        cGame.NewMascot_Reset();
        cGame.NewMascot_SetPosition(30, 418);
        cGame.NewMascot_SetTargetPosition(30, 265);
        cGame.NewMascot_setGradient(224, 283);
        cGame.NewMascot_AddAnimation(0, 1);
        cGame.NewMascot_AddAnimation(3, 1);
        cGame.NewMascot_AddAnimation(0, 0);
        cGame.NewMascot_Rewind();
        cGame.NewMascot_setTitleStyle(cGame.load_commonSpriteArray[0], 10);
        cGame.NewMascot_setText("", cGame.getString(cGame.load_stringBuffer, 687));
        cGame.NewMascot_setVisible(true);
        cGame.game_nextSubState = 0;
        cGame.m_TutorialModeOKCount = 0;
      }
      else
      {
        goNextLevel();
      }
    }
    else if (message == 1)
    {
      m_intromodeTick += 1;
      // If the tick counter wraps past the int limit, it restarts at 0 so it never goes negative.
      if (m_intromodeTick < 0)
      {
        m_intromodeTick = 0;
      }

      if (cGame.game_nextSubState == 0)
      {
        cGame.NewMascot_updatePosition();

        // Any key, single press or held, leaves the intro screen.
        if ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0)
        {
          goNextLevel();
        }
      }
      else if (cGame.game_nextSubState == 1)
      {
      }
    }
    else if (message == 2)
    {
      if (cGame.game_nextSubState == 0)
      {
        cGame.render_drawBackground(cGame.g, "");
        cGame.NewMascot_RenderWithText(cGame.g, cGame.game_currentGameCategory, 65);
        // The prompt blinks, shown for 10 of every 20 ticks.
        if (cGame.globalTick % 20 < 10)
        {
          cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
          cGame.load_commonSpriteArray[0].DrawString(cGame.g, cGame.getString(cGame.load_stringBuffer, 204), 120, 110, 1);
        }
      }
      else if (cGame.game_nextSubState == 1)
      {
      }
    }
  }

  static boolean m_backFromBrainChart = false;

  static void render_LineChart2(int lastIndex, byte[] values, int offset)
  {
    int reserved1 = 0;
    int reserved2 = 0;
    int reserved3 = 8;
    int reserved4 = 29;
    cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
    cGame.render_coordinate(41, 160, 168, 114, true, true, 7, 5, 10, 10, true, 0, 2, cGame.game_currentLanguage == 2 ? "Z" : "T", "%");

    int yOffset = 0;

    cGame.g.setColor(16711680);
    int baseIndex = 0;
    int rowHeight = 22;
    int firstValue = values[offset];
    if (firstValue == 101) {
      firstValue = 100;
    }
    // A value v maps to y = 157 - (v/20*22 + v%20*22/20). For example, 100 gives 47 and 50 gives
    // 102. Only the first value has 101 clamped to 100.
    cGame.load_varIntArray[1] = (157 - (yOffset + firstValue / 20 * rowHeight + firstValue % 20 * rowHeight / 20));
    int startIndex = 1;
    // 第一個點
    cGame.g.fillArc(39, cGame.load_varIntArray[1], 6, 6, 0, 360);
    // Slots 0 and 1 hold the current point and slots 2 and 3 the previous one, so each segment
    // joins the two.
    cGame.load_varIntArray[2] = 39;
    cGame.load_varIntArray[3] = cGame.load_varIntArray[1];

    for (int index = startIndex + 1; index <= lastIndex; index++)
    {
      int pointRowHeight = 22;
      int value = values[(offset + index)];
      cGame.load_varIntArray[1] = (157 - (yOffset + value / 20 * pointRowHeight + value % 20 * pointRowHeight / 20));
      // Points are 24 px apart, and the *240/240 leaves the value unchanged. Index 2 lands at x
      // 63.
      cGame.load_varIntArray[0] = (39 + (index - startIndex) * 24 * 240 / 240);
      int delta;
      // The ring on the last point starts only after 3000 ms. It grows by 0 to 7 px, and shifting
      // by delta >> 1 keeps it centred.
      if ((index == lastIndex) && (cGame.timer_timeElapsed >= 3000))
      {
        // 最後一個點的閃爍圓圈
        delta = cGame.globalTick % 8;
        cGame.g.drawArc(cGame.load_varIntArray[0] - (delta >> 1), cGame.load_varIntArray[1] - (delta >> 1), 6 + delta, 6 + delta, 0, 360);
      }
      // Three lines one pixel apart give a 3 px thick segment. The +3 puts it through the centres
      // of the 6 px dots.
      for (delta = -1; delta < 2; delta++)
      {
        cGame.g.drawLine(cGame.load_varIntArray[0] + 3, cGame.load_varIntArray[1] + 3 + delta, cGame.load_varIntArray[2] + 3, cGame.load_varIntArray[3] + 3 + delta);
      }
      cGame.g.fillArc(cGame.load_varIntArray[0], cGame.load_varIntArray[1], 6, 6, 0, 360);
      cGame.load_varIntArray[2] = cGame.load_varIntArray[0];
      cGame.load_varIntArray[3] = cGame.load_varIntArray[1];
    }
  }

  static byte[] m_plotValuesAuthority = null;
  static byte[] m_plotValuesPhysical = null;

  static String[] m_strStatsFields = null;
  static String[] m_strStatsValues = null;

  static void render_all_stats()
  {
    cGame.render_coordinate(12, 175, 211, 135, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");

    for (int i = 0; i < 5; i++)
    {
      byte percent = cGame.record_buffData[(481 + i)];
      // A percentage maps to a bar of up to 128 px. For example, 50 gives 64.
      int barHeight = percent * 128 / 100;

      // Bars are 43 px apart. For example, bar 2 starts at x 101.
      int barX = 12 + i * 43 + 3;
      int barY = 175 - barHeight;

      // Each bar uses a pair of colours from test_bar_color: entry 2i for the bar and 2i+1 for the
      // label box 12 px above it.
      cGame.g.setColor(test_bar_color[(i << 1)]);
      cGame.g.fillRect(barX, barY, 41, barHeight);
      cGame.g.setColor(0);
      cGame.g.drawRect(barX, barY, 41, barHeight);

      cGame.g.setColor(test_bar_color[((i << 1) + 1)]);
      cGame.g.fillRect(barX, barY - 9 - 2 - 1, 41, 11);
      cGame.g.setColor(0);
      cGame.g.drawRect(barX, barY - 9 - 2 - 1, 41, 11);

      cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
      cGame.load_commonSpriteArray[0].DrawString(cGame.g, percent + "%", barX + 41 / 2, barY - 1, 33);
      cGame.load_spriteArray[0].PaintFrame(cGame.g, 9 + i, barX + 41 / 2 - 19, 179, 0, 0, 0);
    }
  }

  static int m_currentPage = 0;
}

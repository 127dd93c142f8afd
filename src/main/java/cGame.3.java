import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class cGame extends Canvas implements Runnable {

static int m_timerStyle                = 1;
public static int timer_currentMode;
public static int timer_currentLimit;
public static int timer_timeElapsed;
public static boolean timer_stopFlag;

/** Common resource sprite array. */
public static ASprite		load_commonSpriteArray[];

public static int		menu_mode;
public static int		menu_itemCount;
public static int		menu_currentItem;
public static int		menu_flag;
public static int		question_textScroll;

static boolean s_bInQuestion = false;

public static Graphics	g;

public static long		game_timeDiff;
public static int		game_keyPressedSingle;
public static int		game_keyPressedHeld;

public static int		game_currentTrainingMode;
private static Player	game_sound;

static int globalTick = 0;
public static boolean m_bTimerInFinalTicking = false;

	/**
		Draw content of a big button (220x41).
		\param	a_x          x position.
		\param	a_y          y position.
		\param  a_palette    Major color of this content.
		\param  a_selected   Is the category selected ?
		***/
	public static void render_drawBigButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		// A pressed selected button is drawn one pixel down and right.
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		// A selected button blinks: its own palette for 10 of every 20 ticks, otherwise palette 6
		// + a_palette. Any key press resets the tick, so the blink restarts in the highlighted
		// phase.
		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 1, a_x, a_y, 0, 0, 0);
		// The frame is centred on a_x: it is 220 wide, starting at a_x - 110.
		cGame.render_drawButtonFrame(a_x-110,a_y,220,41,2,0xEEEEEE);
	}

	public static void render_drawSmallButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 2, a_x, a_y, 0, 0, 0);
		cGame.render_drawButtonFrame(a_x-110,a_y,220,20,2,0xEEEEEE);
	}

	public static void render_drawShortButton(int a_x, int a_y,int a_palette, boolean a_selected)
	{
		if (a_selected && m_isButtonDown) {
			a_x++;
			a_y++;
		}

		if((cGame.game_keyPressedSingle|cGame.game_keyPressedHeld)!=0)
			cGame.globalTick = 0;

		cGame.load_commonSpriteArray[15].SetCurrentPalette(a_selected&&(cGame.globalTick%20)<10?a_palette:(6+a_palette));
		cGame.load_commonSpriteArray[15].PaintFrame(cGame.g, 3, a_x, a_y, 0, 0, 0);
		cGame.render_drawButtonFrame(a_x-70,a_y,140,20,2,0xEEEEEE);
	}


	static final 	int[] BOTTOM_COLOR = {
  116472, 16076146, 13468247, 4381027, 12023807, 9347757, 2191615, 12059695, 8144434, 2586946, 8072641, 7765136};

	static boolean m_newMascot_isAnswerCorrect;
	static int[] m_newMascot_AnimList;
	static int[] m_newMascot_LoopCount;
	static  int m_newMascot_currentAnimIndex;
	static  int m_newMascot_currentLoopCount;
	static  int m_newMascot_animCount;
	static  ASprite m_newMascot_Sprite;
	static  int m_newMascot_X;
	static  int m_newMascot_Y;
	static  int m_newMascot_TargetX;
	static  int m_newMascot_TargetY;
	static int m_newMascot_movementStep = 20;
	static boolean m_newMascot_isVisible = true;


	public static void render_drawTopBar(int a_color, boolean full){
		// The brain test always uses color 0. a_color must index BOTTOM_COLOR, 0 to 11.
		if(cStates.m_isInBrainTestState)
			a_color = 0;
		g.setColor(BOTTOM_COLOR[a_color]);
		// 20-pixel colored band between a 2-pixel white line above and a 3-pixel white line below.
		g.fillRect(0, 2, 240, 20);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 2);
		g.fillRect(0, 20+2, 240, 3);
	}


	/******************************************************************************************************/
	/*************************************************   TIMER   ******************************************/
	/******************************************************************************************************/

	public static void timer_init(int a_mode, int a_limit) {
		timer_currentMode	= a_mode;
		timer_currentLimit	= a_limit;
		timer_timeElapsed	= 0;
	}

public static boolean timer_update(boolean _modeManuel) {

		// Style 0 never counts down, and style 2 counts only in manual mode. Both return false, so
		// the timer never expires in those cases.
		if (m_timerStyle == 0 || (m_timerStyle == 2 && !_modeManuel)) {
			return false;
		}
		// Whole seconds left, rounded down. Example: limit 60 and 45500 ms elapsed gives 60 - 45 =
		// 15.
		int cpt = (timer_currentLimit-timer_timeElapsed/1000);
		long timeDiff = cGame.game_timeDiff;
		if (m_timerStyle == 3 && !_modeManuel) {
			// Style 3 runs the timer at half speed outside manual mode; a 100 ms frame adds only
			// 50 ms.
			timeDiff>>=1;
		}

		switch(timer_currentMode) {
			case 1 : // timer décroissant
				// Sound 0 plays on every call from 5 seconds down. Sound 1 plays from 15 down to
				// 7, and sounds stop at exactly 6.
				if(cpt<=5) {
					PlaySound(0);
				} else {
					if(cpt<=15) {
						m_bTimerInFinalTicking = true;
						if(cpt>6)
							PlaySound(1);

					    if (cpt == 6) {
						    if (cGame.game_sound != null) {
						      StopSounds();
						    }
						}
					} else {
						m_bTimerInFinalTicking = false;
					}
				}

				// The stop flag freezes elapsed time, but the warning sounds above still play.
				if (!timer_stopFlag) {
					timer_timeElapsed+=timeDiff;
				}
				// Expiry needs elapsed time strictly above the limit, and it returns true on every
				// later call until timer_init runs. Only mode 1 counts; other modes always return
				// false.
				if((timer_timeElapsed)>(timer_currentLimit*1000))
				{
					PlaySound(2);
					if(cGame.game_currentTrainingMode == 0)
					AddPlayTimeForCurrentCategory();
					return true;
				}
				break;
		}
		return false;
	}

	static int date_currentHour24;

	public static void timer_paint(){

		switch(timer_currentMode) {

			case 0:

				break;

			case 1:
			case 2:
			case 3:

				// Clamped because elapsed time can run past the limit before the next timer_init.
				int time = timer_currentLimit - timer_timeElapsed/1000;
				time = time<0?0:time;

				// During the last 15 seconds the digits blink
				int a_colorFlag = 0;
				if (time<=15) {
					cGame.load_commonSpriteArray[7].SetCurrentPalette(2);
					// Bit 0x200 flips every 512 ms, so in the last 15 seconds the digits are
					// hidden about half of each second.
					a_colorFlag = ((timer_timeElapsed&0x200)==0?1:0);
				} else {
					cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
				}
				if (a_colorFlag == 0) {
					// Two digit frames, tens then units. Example: 42 paints frames 4 and 2.
					cGame.load_commonSpriteArray[6].PaintFrame(cGame.g, time/10, 2, 11, 0, 0, 0);
					cGame.load_commonSpriteArray[6].PaintFrame(cGame.g, time%10, 17, 11, 0, 0, 0);
				}
				break;
		}

	}


	static  int m_newMascot_gradientDelta;
	static  int m_newMascot_gradientStartY;
	static  int m_newMascot_gradientEndY;

	static  int m_newMascot_dx;
	static  int m_newMascot_dy;

	static  ASprite m_newMascot_titleFont;
	static  int m_newMascot_titlePalette;
	static  ASprite m_newMascot_bodyFont;
	static  int m_newMascot_bodyPalette;

	/**
		Initialize mascot structure.
	**/
	public static void NewMascot_Init(ASprite a_sprite) {
		// Arrays are allocated once; later calls only swap the sprite and reset the state.
		if(m_newMascot_AnimList == null) {
			m_newMascot_AnimList = new int[10];
			m_newMascot_LoopCount = new int[10];
			m_newMascot_MsgList = new String[3];
		}
		m_newMascot_Sprite = a_sprite;

		NewMascot_Reset();
	}


	public static void NewMascot_ResetAnim () {
		m_newMascot_currentAnimIndex = 0;
		m_newMascot_animCount = 0;
		m_newMascot_currentLoopCount = 0;
	}
	/**
		Reset mascot
	**/
	public static void NewMascot_Reset() {
		NewMascot_ResetAnim ();
		m_newMascot_X				= 0;
		m_newMascot_Y				= 0;
		m_newMascot_TargetX	= 0;
		m_newMascot_TargetY = 0;
		m_newMascot_isVisible				= true;
		m_newMascot_dx = 1;
		m_newMascot_dy = 1;
		// Needs load_commonSpriteArray already loaded, since entries 3 and 0 are read here.
		m_newMascot_titleFont = load_commonSpriteArray[3];
		m_newMascot_titlePalette 	= 4;
		m_newMascot_bodyFont = load_commonSpriteArray[0];
		m_newMascot_bodyPalette=6;
		m_newMascot_currentMsgIndex= 0;
		m_newMascot_animCount = 0;
	}

	public static void NewMascot_AddAnimation(int a_anim, int a_loopCount) {
		// At most 10 animations fit, the size allocated in NewMascot_Init.
		m_newMascot_AnimList[m_newMascot_animCount] = a_anim;
		m_newMascot_LoopCount[m_newMascot_animCount] = a_loopCount;

		m_newMascot_animCount++;
	}
	/**
		Rewind all mascot animations
	**/
	public static void NewMascot_Rewind() {
		m_newMascot_currentAnimIndex = 0;
		// Starting the animation counts as its first play, hence the minus one. At least one
		// animation must have been added.
		m_newMascot_currentLoopCount = m_newMascot_LoopCount[m_newMascot_currentAnimIndex]-1;
		m_newMascot_Sprite.SetCurrentAnimation (m_newMascot_AnimList[m_newMascot_currentAnimIndex], false);
	}


	public static void NewMascot_Render(Graphics a_graphics, int a_x, int a_y) {

		// Is the mascot allowed to draw itself ?
		if(!m_newMascot_isVisible)
			return;

		// The current mascot animation is finished
		if (m_newMascot_Sprite.IsAnimationDone()) {

			// If animation has loop count, we directly go to the next animation if finished
			// Else we run the animation and check if looped value
			if (m_newMascot_LoopCount[m_newMascot_currentAnimIndex] > 0) {
				if (m_newMascot_currentLoopCount == 0) {
					m_newMascot_currentAnimIndex++;
					m_newMascot_currentLoopCount = m_newMascot_LoopCount[m_newMascot_currentAnimIndex]-1;
				} else {
					m_newMascot_currentLoopCount--;
				}
			}
			m_newMascot_Sprite.SetCurrentAnimation (m_newMascot_AnimList[m_newMascot_currentAnimIndex], false);
		}
		m_newMascot_Sprite.PaintAndUpdateCurrentAnimation(a_graphics, a_x, a_y, 0, 0, 0);
	}

	public static void NewMascot_SetPosition(int a_x, int a_y) {
		m_newMascot_TargetX = a_x;
		m_newMascot_X = a_x;
		m_newMascot_TargetY = a_y;
		m_newMascot_Y = a_y;
	}

	public static  void NewMascot_SetTargetPosition(int a_x, int a_y) {
		m_newMascot_TargetX = a_x;
		m_newMascot_TargetY = a_y;

		// Set the movement direction
		if (m_newMascot_X > m_newMascot_TargetX) {
			m_newMascot_dx = m_newMascot_X-m_newMascot_TargetX;
		}else {
			m_newMascot_dx = m_newMascot_TargetX-m_newMascot_X;
		}

		if (m_newMascot_Y > m_newMascot_TargetY) {
			m_newMascot_dy = m_newMascot_Y-m_newMascot_TargetY;
		}else {
			m_newMascot_dy = m_newMascot_TargetY-m_newMascot_Y;
		}
	}

	static String m_newMascot_TitleText;
	static String m_newMascot_BodyText;

	/*
	* Set the text of the mascot (the title and the description).
	* \param a_title : text title to draw.
	* \param a_name  : text to draw
	*/
	public static  void NewMascot_setText(String a_title, String a_name) {
		m_newMascot_TitleText = a_title;
		m_newMascot_BodyText = a_name;
		// During a question the scroll position is kept when the text changes.
		if(!s_bInQuestion)
			question_textScroll = 0;
	}

	public static void NewMascot_setTitleStyle( ASprite a_font, int a_palette)
	{
		m_newMascot_titleFont = a_font;
		m_newMascot_titlePalette = a_palette;
	}

	public static  void NewMascot_setGradient(int a_yStart, int a_yEnd) {
		m_newMascot_gradientStartY = a_yStart;
		m_newMascot_gradientEndY = a_yEnd;
		m_newMascot_gradientDelta = m_newMascot_gradientEndY-m_newMascot_gradientStartY;
	}

	public static  String NewMascot_getTextBody() {
		return m_newMascot_BodyText;
	}

	public static void NewMascot_updatePosition() {
		// Each call halves the remaining distance. Example: 20 becomes 10, 5, 2, 1, 0, so the
		// mascot lands on the target after five calls.
		if(m_newMascot_X<m_newMascot_TargetX) {
			m_newMascot_dx>>=1;
			m_newMascot_X = m_newMascot_TargetX - m_newMascot_dx;
		} else {
			if (m_newMascot_X>m_newMascot_TargetX) {
				m_newMascot_dx>>=1;
				m_newMascot_X = m_newMascot_TargetX + m_newMascot_dx;
			}
		}

		if(m_newMascot_Y<m_newMascot_TargetY) {
			m_newMascot_dy>>=1;
			m_newMascot_Y = m_newMascot_TargetY - m_newMascot_dy;
		} else {
			if (m_newMascot_Y>m_newMascot_TargetY) {
				m_newMascot_dy>>=1;
				m_newMascot_Y = m_newMascot_TargetY + m_newMascot_dy;
			}
		}
	}
	public static void NewMascot_RenderWithText(Graphics a_graphics, int a_currentColor, int a_titleMargin) {

		// Negative colors and colors 5 and 6 fall back to color 0.
		if(a_currentColor<0 || a_currentColor==5 || a_currentColor==6)
			a_currentColor = 0;

		if(!m_newMascot_isVisible)
			return;

		int gradientStartY = m_newMascot_gradientStartY;
		int gradientEndY = m_newMascot_gradientEndY;
		int gradientCenterY = m_newMascot_gradientStartY+((m_newMascot_gradientEndY-m_newMascot_gradientStartY)>>1);

		// Opening animation. With start 100 and end 180, delta goes 80, 40, 20 and so on, drawing
		// 180..100, then 140..140, 120..160, 110..170, and finally the full 100..180 once delta
		// reaches 1.
		if (m_newMascot_gradientDelta > 1) {
			gradientStartY = m_newMascot_gradientStartY + m_newMascot_gradientDelta;
			gradientEndY = m_newMascot_gradientEndY - m_newMascot_gradientDelta;
			m_newMascot_gradientDelta>>=1;
		}
		// Draw the gradient
		if(!cStates.m_isInBrainTestState && !cStates.m_showQuestion)
			drawMascotGradient(a_currentColor, gradientStartY, gradientEndY);
		else
			drawMascotGradient(0, gradientStartY, gradientEndY);

		// Text starts 4 pixels below the gradient top.
		gradientStartY +=4;

		m_newMascot_titleFont.SetCurrentPalette(m_newMascot_titlePalette);
		// Draw the title
		if(m_newMascot_TitleText!="") {
			m_newMascot_titleFont.DrawPage(	g,
											m_newMascot_TitleText,
											a_titleMargin,
											gradientStartY,
											229-a_titleMargin,
											gradientEndY-gradientStartY-(((m_newMascot_titleFont._modules_h[0]&0x000000FF)+m_newMascot_titleFont._line_spacing)),
											0,
											true,
											0x14);
		}

		m_newMascot_bodyFont.SetCurrentPalette(m_newMascot_bodyPalette);

		// Draw the body text page
		int title_offset = m_newMascot_TitleText==""?0:(((m_newMascot_bodyFont._modules_h[0]&0x000000FF)+m_newMascot_bodyFont._line_spacing)+(((m_newMascot_titleFont._modules_h[0]&0x000000FF)+m_newMascot_titleFont._line_spacing)*ASprite.s_drawPage_nLine)-1);
		// Scroll advances by one line position each frame while DrawPage returns a positive value,
		// and restarts at 0 otherwise.
		if (
				m_newMascot_bodyFont.DrawPage(
					g,
					m_newMascot_BodyText,
					a_titleMargin,
					gradientStartY+title_offset,
					229-a_titleMargin+10,
					gradientEndY-gradientStartY-(((m_newMascot_bodyFont._modules_h[0]&0x000000FF)+m_newMascot_bodyFont._line_spacing)>>1)- title_offset+m_newMascot_bodyFont.GetLineSpacing()-5,
					question_textScroll,
					true,
					0x14
				)>0
			)
				question_textScroll++;
		else
			question_textScroll=0;

		// Draw the mascot
		NewMascot_Render(a_graphics, m_newMascot_X, m_newMascot_Y);
	}

	static boolean NewMascot_isAnswerCorrect() {
		return m_newMascot_isAnswerCorrect;
	}

	static void NewMascot_setAnswerCorrect(boolean a_isAnswerCorrect) {
		m_newMascot_isAnswerCorrect = a_isAnswerCorrect;
	}


	static void NewMascot_setVisible(boolean a_isVisible) {
		m_newMascot_isVisible = a_isVisible;
	}

	static  int m_newMascot_currentMsgIndex;
	static  int m_newMascot_msgCount;
	static String[] m_newMascot_MsgList;
	public static void NewMascot_ResetMsg() {
		m_newMascot_currentMsgIndex = 0;
		m_newMascot_msgCount = 0;
	}
	public static void NewMascot_AddMsg(String a_text) {
		// At most 3 messages fit, the size allocated in NewMascot_Init.
		m_newMascot_MsgList[m_newMascot_msgCount] = a_text;
		m_newMascot_msgCount++;
	}
	/**
	 * Returns true once every queued message has been shown. Otherwise it shows the next one with
	 * an empty title.
	 */
	public static boolean NewMascot_NextMsg() {
		if(m_newMascot_currentMsgIndex>=m_newMascot_msgCount)
			return true;
		NewMascot_setText("" , m_newMascot_MsgList[m_newMascot_currentMsgIndex++]);
		return false;
	}


	public static void menu_init(int a_mode, int a_itemCount, int a_firstItem, int a_flag) {
		menu_mode		= a_mode;
		menu_itemCount		= a_itemCount;
		menu_currentItem	= a_firstItem;
		menu_flag			= a_flag;
		// A new menu clears any pending press and restarts the action frame counter at 8.
		m_actionPressed = false;
		m_isButtonDown = false;
		m_actionFrameCnt = 8;
	}

	static boolean m_actionPressed;
	static boolean m_isButtonDown;
	static int m_actionFrameCnt;

	static int m_TutorialModeTriesCount;
	static int m_TutorialModeOKCount;

}

//---------------------------------------------------------------
//PIT STOP
//---------------------------------------------------------------
//- Inicializar la matriz de vehiculos
//- Generar n grupos
//- Generar x vehiculos por grupo
//- Mostrar vehiculos gradualmente
//- Hacer la cuenta total de vehiculos y guardar dicha cuenta en las respuestas buenas
//- Preguntar cuantos coches hay en total
//---------------------------------------------------------------
public final class cMiniGames {

	/**
	 * Counts update ticks since the last sub-state change. Transitions set it to 0 and return
	 * before the increment at the end of the update, so a state sees 0 on its first tick (case 9
	 * relies on this).
	 */
	static long m_subStateTicks = 0;
	static byte[] m_dataLevels;
	static int m_goodAnswer = 0;
	static String m_strInput = "";
	static long m_lastInputTime = 0;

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

	public static void game_handleMessage_STATE_MINIGAME_PITSTOP(int action)
	{
		int index = 0;

		//Intialize
		//---------------------------------------
		if (action == 0)
		{
			//Initialize varInt array
			//---------------------------------------
			/* [0] Gameplay
			   [1] Timer
			   [2] Number of groups
			   [3] Current group
			   [4] Number of cars group 1
			   [5] Number of cars group 2
			   [.] .....
			   [10] Cars getouts group 1
			   [11] Cars getouts group 2
			   [...] ......
			   [20] Car 1 x position
			   [21] Car 2 x position
			   [...]......
			   [30] Car 1 color (-1: leaving)
			   [31] Car 2 color
			   [...]......
			   [40] Car 1 lane
			   [41] Car 2 lane
			   [...]......
			   [50] Vehicles available per color
			   [..]......
			   [60] Car 1 state (0: driving, 1: in pit, 2: leaving the pit)
			   [61] Car 2 state
			   [...]......
			   [70] Car 1 time in pit
			   [71] Car 2 time in pit
			   [...]......
			   [80] Cars in pit counter  <<< used to know when read answers
			*/
			cGame.load_varIntArray = new int[80+1];
			cGame.level_init();

			//Load Game State
			cGame.sendMessage(2);
			
			//Loading game resources
			try
			{
				// If a read throws, the exception is swallowed and that field keeps whatever it
				// held before.
				m_dataLevels = Arrays.readByteArray("/levels.dat", 12281, 99); 
				m_dataMinGroups = Arrays.readByteArray("/levels.dat", 12380, 99); 
				m_dataMaxGroups = Arrays.readByteArray("/levels.dat", 12380, 99); 
				m_dataMinCarsPerGroup = Arrays.readByteArray("/levels.dat", 12578, 99); 
				m_dataMaxCarsPerGroup = Arrays.readByteArray("/levels.dat", 12677, 99); 
				m_dataColors = Arrays.readByteArray("/levels.dat", 12776, 99); 
				// The short tables take 99*2 = 198 bytes, which is why the next offset is
				// 12875+198 = 13073. The byte tables are spaced 99 apart.
				m_dataHQProb = Arrays.readShortArray("/levels.dat", 12875, 99); 
				m_dataAnswers = Arrays.readByteArray("/levels.dat", 13073, 99); 
				m_dataPitDelay = Arrays.readShortArray("/levels.dat", 13172, 99); 
				m_dataCarSpeed = Arrays.readByteArray("/levels.dat", 13370, 99); 
			}
			catch (Exception e1) {}

			//initialize vars
			cGame.load_varIntArray[0] = 0; //Gameplay
			cGame.setMiniNextState(2, 0);
			cGame.load_varIntArray[1] = 3999; //Timer

			cGame.softkey_init(-5, -5);
		}

		//Update Game
		//--------------------------------------
		if (action == 1) {
			
			//actual state
			cGame.game_currentSubState = cGame.game_nextSubState;
			
		    // unless paused, update game timer
		    if (cGame.game_currentSubState != 1) {
		        if (cGame.timer_update(cGame.game_currentSubState == 9)) //*** when and if to time question time
		        {
		            // timer completed an interval, time over
		            cGame.game_nextSubState = 1;
		            // Also sets the current state, so the switch below runs the time-over branch
		            // on this same tick.
		            cGame.game_currentSubState = 1;
		            // Slot 1 is reused as the time-over display counter and starts from zero here.
		            cGame.load_varIntArray[1] = 0;
					cGame.softkey_init(-5, -5);
		            
					//Reset data holder for more use
					cGame.CollectionData();

		        }
		        
		        cGame.level_update();
		    }

			switch (cGame.game_currentSubState)
            {
                
				//QUESTION
                //***************************************************
                //0st phase
                case 0: {
                    if (cGame.UpdateQuestion()) {
                        cGame.game_nextSubState = 2;
                    }
                    break;
                }

                //***************************************************
                // TIME OVER
                //***************************************************
                //1st phase
                case 1: {
					cGame.load_varIntArray[1] += cGame.game_timeDiff;
                    // The time-over screen stays until 1500 has accumulated or any key is pressed.
                    if ((cGame.load_varIntArray[1] < 1500) & ((cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) == 0)) {
                        break;
                    }
					cGame.popState();
                    break;
                }
                //***************************************************
                // COUNTDOWN
                //***************************************************
                //2th phase
                case 2: {
                    if (cGame.UpdateCountDown()) {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						// The return keeps m_subStateTicks at 0 for the new state.
						return;
                    }
                    break;
                }
                //***************************************************
                // START
                //***************************************************
                //3th phase
                case 3: {

						//level extraction
						index =  (int)cGame.level_currentLevel*( m_dataMinGroups.length) / 100 +1;
						// Maps the level onto the 99-entry tables. Level 50 gives 50*99/100+1 = 50
						// and level 0 gives 1. For levels 0..100 the index stays in 1..100, which
						// fits the byte cast.
						m_genMinGroups = interpolateByte((byte)index, m_dataLevels,  m_dataMinGroups); 
						m_genMaxGroups = interpolateByte((byte)index, m_dataLevels,  m_dataMaxGroups); 
						m_genMinCars =  interpolateByte((byte)index, m_dataLevels,  m_dataMinCarsPerGroup); 
						m_genMaxCars = interpolateByte((byte)index, m_dataLevels,  m_dataMaxCarsPerGroup); 
						m_genColors = interpolateByte((byte)index, m_dataLevels,  m_dataColors); 
						m_genHQprob = interpolateShort((byte)index, m_dataLevels,  m_dataHQProb); 
						m_genPitDelay = interpolateShort((byte)index, m_dataLevels,  m_dataPitDelay); 
						m_genCarSpeed = interpolateByte((byte)index, m_dataLevels,  m_dataCarSpeed); 

						//Generate groups
						if (m_genMaxGroups > m_genMinGroups) cGame.load_varIntArray[2] = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genMaxGroups+1 -m_genMinGroups) + m_genMinGroups;
						else cGame.load_varIntArray[2] = m_genMinGroups;

						//Generate cars per group
				        for (int i = 0; i < cGame.load_varIntArray[2]; i++) {
				        	// Clearing the sign bit keeps the remainder non-negative, giving a
				        	// value in [min, max]. With min 3 and max 4 it is nextInt%2+3, so 3 or
				        	// 4. Slots 4..9 hold group sizes, so at most 6 groups; slots 20..29
				        	// and the rows above them hold one car each, so at most 10 cars per
				        	// group.
				        	if (m_genMaxCars > m_genMinCars) cGame.load_varIntArray[4+i] = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genMaxCars+1 -m_genMinCars) +m_genMinCars;
				        	else cGame.load_varIntArray[4+i] = m_genMinCars;
						}

				        //Start game
						cGame.load_varIntArray[3] = 0;
                        cGame.game_nextSubState = 10;
						m_subStateTicks = 0;

				        //Initialize vehicles available
				        for (int i = 0; i < 5; i++) {
							// -1 marks a colour with no car generated yet. Case 10 lifts it to 0
							// before the first count, and case 4 subtracts one for each car that
							// stops.
							cGame.load_varIntArray[50+i] = -1;
						}

				        //Initialize input values
						m_strInput = "";
						return;
                }
				//***************************************************
				// GAME
				//---------------------------------------------------
                case 4:
				{
					//Leaving vehicles from last group { GetOuts }
					int aux_finnished = 0;
					int aux_carsInPit = 0;

					// Recounted every tick. The renderer shows the animated pit frame only while
					// it is non-zero.
					cGame.load_varIntArray[80] = 0;
					for (int i = 0; i < cGame.load_varIntArray[4+cGame.load_varIntArray[3]]; i++)
					{
						// Cars without a colour count as finished right away.
						if (cGame.load_varIntArray[30+i] == -1) //Vehicles without color are leaving X vehicle
							aux_finnished++;
						else
						{
							if (cGame.load_varIntArray[60+i] == 1)
							{
								// Pit time grows by a fixed 16 per tick, not by game_timeDiff, so
								// the pit delay counts in those units. With a delay of 500 a car
								// leaves the pit on its 32nd tick there (32*16 = 512 > 500).
								cGame.load_varIntArray[70+i] += 16;

 								if (cGame.load_varIntArray[70+i] > m_genPitDelay) cGame.load_varIntArray[60+i] =2;
								else cGame.load_varIntArray[80] +=1; //<<<counter to know that vehicles are in pit
							}
							else
							{
								cGame.load_varIntArray[20+i] += m_genCarSpeed;

								if ((cGame.load_varIntArray[60+i] == 0) & (cGame.load_varIntArray[20+i] >= 120)) //Does the vehicle goes to HQ?
								{
									// Clamped so a stopping car sits exactly at the pit position
									// 120.
									cGame.load_varIntArray[20+i] = 120;

									//Random for HQ
									int aux_rand = (cGame.game_random.nextInt()&0x7FFFFFFF)%100+0;
									// Values 26..99 (74 of 100 outcomes) send the car on without
									// stopping. Values 0..25 (26 of 100) make it stop and count as
									// a getout of the current group.
									if (aux_rand > 25)
									{
										// This car is also put in state 1 below, but from the next
										// tick its -1 colour makes it count as finished before its
										// state is read. It never waits in the pit and is no
										// longer drawn.
										cGame.load_varIntArray[30+i] = -1; //vehicle is leaving
									}
									else
									{
 										cGame.load_varIntArray[10+cGame.load_varIntArray[3]] += 1; //add vehicle getted out
 										int auxColor=cGame.load_varIntArray[30+i];
  										cGame.load_varIntArray[50+auxColor] -= 1; //one vehicle less available
									}

  									 cGame.load_varIntArray[60+i] = 1;
 								}
								else
								if ((cGame.load_varIntArray[60+i] == 2) & (cGame.load_varIntArray[20+i] > 240+64))
								{
									// A car leaving the pit finishes once x passes 240+64 = 304.
									aux_finnished++;
								}
							}
						}
					}

					//Go to next group
					if (aux_finnished == cGame.load_varIntArray[4+cGame.load_varIntArray[3]])
					{
						cGame.load_varIntArray[3] += 1;
						// After the last group, the round moves to the answer state with the level
						// time counter reset.
						if (cGame.load_varIntArray[3] >= cGame.load_varIntArray[2]) //All diferent groups
						{
								cGame.level_timeCounterMillis =  0;
	                            cGame.game_nextSubState = 9;
								m_subStateTicks = 0;
								return;
						}
					   else
 							cGame.game_nextSubState = 10;

						m_subStateTicks = 0;
						return;
					}
					break;
				}

				//***************************************************
                // CorrectAnswer
                //***************************************************
                case 7:

                    // A correct or a wrong answer both return to state 3, which draws fresh level
                    // parameters and generates a new round.
                    if (cGame.UpdateCheckAnswer())
                    {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						return;
                    }
                    break;

                //***************************************************
                // IncorrectAnswer
                //***************************************************
                case 8:

                    if (cGame.UpdateCheckAnswer())
                    {
                        cGame.game_nextSubState = 3;
						m_subStateTicks = 0;
						return;
                    }
                    break;

                //***************************************************
                // ANSWER
                //***************************************************
                case 9:
				{
					//First load correct answers
					if (m_subStateTicks == 0)
					{
						// The answer is every car generated minus those that stopped. For example,
						// groups of 3 and 4 cars with 1 and 0 getouts give 6.
						int auxGoodAnwers = 0;
						for (int i = 0; i <cGame.load_varIntArray[2]; i++)
						{ auxGoodAnwers += cGame.load_varIntArray[4+i] - cGame.load_varIntArray[10+i];}
						m_goodAnswer = auxGoodAnwers;
						m_strInput = "";
						m_lastInputTime = 0;
					}
					else
					{
	                   // Bit i of game_keyPressedSingle stands for digit i. Each case sets index
	                   // to i when its bit is set and to -1 otherwise.
	                   for (int i =0; i <= 9; i++)
    	               {
        	            	switch (i)
        	                {
        	                    case 0: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 0;
										else index = -1;
	                                    break;
    	                            case 1: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 1;
    	                                    else index = -1;
      	                                  break;
        	                    case 2: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 2;
            	                                else index = -1;
                	                        break;
                    	        case 3: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 3;
                        	                        else index = -1;
                            	                	break;
	                            case 4: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 ) index = 4;
    	                                    	else index = -1;
      	                                		break;
      	                    case 5: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )  index = 5;
        	                                    else index = -1;
          	                                	break;
            	                case 6: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )   index = 6;
                	                                else index = -1;
                    	                        break;
                        	    case 7: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )   index = 7;
                            	                        else index = -1;
                                	                	break;
                                case 8: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )    index = 8;
        	                                            else index = -1;
                	                                	break;
               	            	case 9: if ((cGame.game_keyPressedSingle & (1<<i)) != 0 )    index = 9;
    	                                                else index = -1;
        	                                    		break;
            	        }

                    	// At most two digits are taken, so answers above 99 cannot be typed.
                    	if ((index != -1) & (m_strInput.length()<2) )
                    	{
                    		cGame.game_keyPressed = 0;
                    		m_strInput = m_strInput + (char)(index+'0');
                        	m_lastInputTime = System.currentTimeMillis();
                    	}
                	}

                	// The answer is judged 500 ms after the last digit. Input only ever holds one
                	// or two digits, so parseInt receives a numeric string.
                	if ((System.currentTimeMillis() - m_lastInputTime)>500)
                	{
                		if (m_strInput != "")
                		{
                			if (Integer.parseInt(m_strInput) == m_goodAnswer)
                			{
			            		cGame.game_nextSubState = 7;
            					cGame.level_setAnswer(true);
								m_subStateTicks = 0;
                            }
                            else
                            {
                            	cGame.game_nextSubState = 8;
            					cGame.level_setAnswer(false);
								m_subStateTicks = 0;
                            }
                        }

                        if (cGame.cheatOn) cGame.cheatAnswer(7);
                	}
                }
                }
                break;

                //***************************************************
                // GEN start next group
                //***************************************************
                case 10:
				{
						//Loop All diferent vehicles
						int aux_currentVehiceleInGroup = cGame.load_varIntArray[4+cGame.load_varIntArray[3]];
						int[] aux_vec = RandomNumbers(0,5,5);

						for (int i = 0; i < aux_currentVehiceleInGroup; i++) {
							// Cars start off to the left, 72 apart: car 0 at -64, car 1 at -136,
							// car 2 at -208.
							cGame.load_varIntArray[20+i] = -i*72 - 64;

							// Picks one of the first m_genColors+1 entries of aux_vec. With
							// m_genColors 2 that is entry 0, 1 or 2.
							int auxP = (cGame.game_random.nextInt()&0x7FFFFFFF)%(m_genColors+1 -0)+0;
							cGame.load_varIntArray[30+i] = aux_vec[auxP]; //Auxiliar color

							// Lane y is 62 + lane*29, giving 62, 91, 120 or 149.
							cGame.load_varIntArray[40+i] = (cGame.game_random.nextInt()&0x7FFFFFFF)%4+0; //Lane 0-3

							cGame.load_varIntArray[60+i] = 0; //No is going to HQ and not in the PIT

							cGame.load_varIntArray[70+i] = 0; //Count delay between pit in

							// A -1 colour makes the car count as finished from the first game
							// tick.
							if (aux_vec[auxP] != -1) {
								if (cGame.load_varIntArray[50+aux_vec[auxP]] == -1) cGame.load_varIntArray[50+aux_vec[auxP]] = 0;
								cGame.load_varIntArray[50+aux_vec[auxP]] += 1;
							}
						}
						// Getouts are zeroed per group before play, since case 9 sums them.
						cGame.load_varIntArray[10+cGame.load_varIntArray[3]] = 0; //Initialize cars getouts

                        cGame.game_nextSubState = 4;

						m_subStateTicks = 0;
						return;
                }
				
                default:
                	break;

			} //end switch substate

			m_subStateTicks++;

		} //end states

		//Render frame
		//--------------------------------------
		if (action == 2)
		{
		    int aux_vertical   = 62;

			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer,6));

			if (cGame.game_currentSubState == 0)
			{
				cGame.RenderQuestion(false);
				return;
			}
			else
			{
				//draw timer frame
				cGame.timer_paint();

			    if (cGame.game_currentSubState != 2)
					cGame.load_spriteArray[1].PaintFrame( cGame.g, 0,120,50, 0,0,0);

                if (cGame.game_currentSubState == 4)
                {
						if (m_subStateTicks > 0)
						{

						for (int i = 0; i < cGame.load_varIntArray[4+cGame.load_varIntArray[3]]; i++)
							{
								// Only cars with a colour are drawn, and the palette selects that
								// colour.
								if (cGame.load_varIntArray[30+i] >= 0)
								{
									cGame.load_spriteArray[1].PaintFrame(cGame.g, 1,
									cGame.load_varIntArray[20+i],
									aux_vertical + cGame.load_varIntArray[40+i]*29,0,0,0);
									cGame.load_spriteArray[0].SetCurrentPalette(0+cGame.load_varIntArray[30+i]);
									cGame.load_spriteArray[0].PaintFrame(cGame.g, 0,
											cGame.load_varIntArray[20+i],
											aux_vertical + cGame.load_varIntArray[40+i]*29,0,0,0);
                                }
							}
						}

                }

                //GETOUS
                //-----------------------------------------------------------------
			    if (cGame.game_currentSubState != 2)
					if (cGame.load_varIntArray[80] == 0)
				    	cGame.load_spriteArray[1].PaintAFrame(cGame.g, 0, 0, 120, 50,0,0,0);
					else
				    	cGame.load_spriteArray[1].PaintAFrame(cGame.g, 1, (int) (m_subStateTicks % cGame.load_spriteArray[1].GetAFrames(1)),
				    		120, 50,0,0,0);

				if (cGame.game_currentSubState >= 3)
				{
					//Draw input background
						drawBottomBar(0, 255, 240, false, false, false );
						cGame.g.setColor(0x000000);
				        cGame.g.fillRect( 93, 261, 52, 31 );

                    //Draw input values
				        cGame.load_commonSpriteArray[7].SetCurrentPalette(3);
				        cGame.load_commonSpriteArray[7].DrawString( cGame.g, m_strInput, 120, 266, 17 );
				}

				if (cGame.game_currentSubState == 9)
				{
                    cGame.load_commonSpriteArray[0].SetCurrentPalette(0+6);

                    PaintQuestion(cGame.getString(cGame.load_stringBuffer,218), 225, ASprite._text_h+4);
					
					// The caret shows on 2 of every 4 ticks and disappears once two digits are
					// typed.
					if ((m_subStateTicks & 0x03) < 2 && m_strInput.length()<2)
                    {
						
                    	cGame.load_commonSpriteArray[7].UpdateStringSize(m_strInput);
						int x = 120 - ASprite._text_w/2;
						
						if ( m_strInput.length()==0 ) x-=7;
						
						for (int i=0; i<m_strInput.length(); i++ ) 
						{
							// The caret moves 10 px for a "1" and 17 px for any other digit.
							if ( m_strInput.substring( i,1 ).compareTo( "1" ) == 0 ) {
								x += 10;
							}
							else {
								x += 17;
							}
						}
	                    cGame.g.setColor(0x00FFFFFF);
						cGame.g.drawLine(x, 288, x+14, 288 );
	                }
                }
                else if ( cGame.game_currentSubState == 1 )
                {
                	cGame.render_drawTimeOver();
                }
                else if ( cGame.game_currentSubState == 2 )
                {
                	cGame.render_drawCountdown(cGame.game_countdown_time);
                }
                else if ( cGame.game_currentSubState == 7 )
                {
                	cGame.render_drawAnswer(true);
                }
                else if ( cGame.game_currentSubState == 8 )
                {
                	cGame.render_drawAnswer(false);
                }

                if (cGame.game_currentSubState > 0)
					cGame.level_paint();
			}
		}

		// leaving
		//--------------------------------------
		if ( action == 3 )
		{
			m_dataMinGroups = null;
			m_dataMaxGroups = null;
			m_dataMinCarsPerGroup = null;
			m_dataMaxCarsPerGroup = null;
			m_dataColors = null;
			m_dataHQProb = null;
			m_dataAnswers = null;
			m_dataPitDelay = null;
			m_dataCarSpeed = null;
			ASprite.Gc();			
		}
	}
// ---------------------------------------------
// CONSTELLATIONS
// ---------------------------------------------

    //Variables for the game
	static int		m_currentFigure = 0;		//indice de la tabla de la figura actual.
	static int 		m_stepTo = 1;  				// connection/step
	static int		m_stepsLeft;				// steps still to be set by the player after the seed star
	static int 		m_currentStar;				//current seed star

	static int 		m_prevStarAnim;				//current animation, store the previous animation
	static int 		m_prevConfirmedStar;		//the fromStar which was confirmed previous the current one (needed to drawn the connection)
	
	static boolean[] m_isConnected; 			// array; true is connected.
	static boolean[] m_isVisible;				// array; true is visible, it is usefull too, to draw at the begining a number of stars with fake connections
	static boolean[] m_isNotFake; 				//this saves, what stars are real(departing from seed star until bonus or end of constellation).
	
	
	static int 		m_animStarTicks;				//how many ticks the star animation is played
	static int 		m_linkTicks;				//how many ticks the link animation is played
	
	static int []   m_starsAnim;           		//array; store the animation for each visible star
	static int []   m_starsAnimFrame;           //array; store the animation frame
	static int[] [] m_constellationByNumberOfSegments;
	static int[]    m_constellationIndexes;

	//Data
	static byte[] m_ParamLevel_Constellations;
	static byte[] m_ParamSegments_Constellations;
	static byte[] m_ParamHideSegments_Constellations;
	static byte[] m_ParamFakeStars_Constellations;



	//-----
	//Actual state
	static int m_drawFromStep; //initial step
	static int m_drawToStep;   //end step
	static int m_drawStep; //need to know what step has just been set (or round finished)
	static int m_drawPercentage; //0-100

	// Text output
	static int textEffectX = 0;
	static boolean m_textScrollFirstTime;
	
	//Pen
	static int m_penCurrentX;
	static int m_penCurrentY;

	static boolean m_showConstellationName;
	
// This is the figure in m_figure, each star can be one segment (needed to have seed figures)
	static byte[][] m_figure;
	
// This indicates what star shall have be linked with the previous (needed to have seed figures)
	static int[][] m_connections;
	
	static long m_ellapsedUpdateTime;
	static long m_lastUpdateTime;
	
	static int usedSegments;
	static int lastUsedSegments;
	

//--------------------------------------------------------------------------------------
// Makes up to fakeStars hidden stars of the figure visible, chosen at random
//--------------------------------------------------------------------------------------
static void setupFakeStarsVisibility(int figNumber, int fakeStars)
{	
	int numberOfAvailableStars = 0;
	
	for (int i=0;i<m_figure[figNumber].length;i++)
	{
		if (!m_isVisible[i]) numberOfAvailableStars++;
	}
	
	// Clamping to the number of hidden stars guarantees the loop below ends.
	if (fakeStars>numberOfAvailableStars)
		fakeStars = numberOfAvailableStars;

	
	// we add fakeStars numbers of stars (randomly) that has been select that it was visible
	while (fakeStars>0)
	{
		// Index in [0, length-1]. The loop retries until it lands on a star that is still hidden.
		int auxRand = (cGame.game_random.nextInt()&0x7FFFFFFF)%((m_figure[figNumber].length-1 )-0+1)+0;
			
		// if is not visible
		if (!m_isVisible[auxRand])
		{
			m_isVisible[auxRand] = true;	
			fakeStars--;
		}
	}
}


//--------------------------------------------------------------------------------------
// Picks the next constellation and sets up its starting state
//--------------------------------------------------------------------------------------
private static void generate() throws RuntimeException
{

	// reseting variables
	Reset();

	// usedSegments only one time, if it is not possible later, it will be done again
	usedSegments = 1+interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations, m_ParamSegments_Constellations );
	// getNextConstellation returns -1 when it has nothing for that segment count. The previous
	// successful count is then used again.
	m_currentFigure = getNextConstellation(usedSegments);
	
	if(m_currentFigure == -1)
	{
		m_currentFigure = getNextConstellation(lastUsedSegments);
	}
	else
	{
		// Updated only on success, so the fallback above always uses a count that worked before.
		lastUsedSegments = usedSegments;
	}
	
	// get the m_stepTo, which is the starting step. Depending on hiddenSegments
	byte hiddenSegments = interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations,  m_ParamHideSegments_Constellations); 
	// For example, 6 segments with 2 hidden start at step 3.
	m_stepTo = lastUsedSegments - hiddenSegments - 1;

	// never start past the last connection
	if (m_stepTo>m_connections[m_currentFigure].length -1)
		m_stepTo = m_connections[m_currentFigure].length -1;

	m_isConnected = new boolean[m_connections[m_currentFigure].length];
	m_isVisible = new boolean[m_figure[m_currentFigure].length];
	m_isNotFake = new boolean[m_figure[m_currentFigure].length];

	// Set isVisible[] for the figure, and isConnected[] to the right value
	for (int i=0;i<m_connections[m_currentFigure].length;i++) {
		// set is visible, taking in account the maxStep
		m_isVisible[m_connections[m_currentFigure][i]] = true;
		// Stars on the connection path are real. Only stars off the path can be made visible as
		// fakes later.
		m_isNotFake[m_connections[m_currentFigure][i]] = true;
		
		if (i>=m_stepTo) {// set all the stars drawn that are to be hidden just to compoute the stars and his state

			// The star at m_stepTo is the seed. It is shown but its connection is left for the
			// player.
			if( i == m_stepTo ) {
				// make sure last are not active but bright/dull
				setStarAnim( m_connections[m_currentFigure][i], 2 );
			}
			m_isConnected[i] = false;
		} else {// set all the stars drawn as connected and full star
			m_isConnected[i] = true;
			setStarAnim( m_connections[m_currentFigure][i], 2 );
		}
	}

	// This is need for drawing when we have new figure
	m_stepsLeft = m_connections[m_currentFigure].length - m_stepTo -1;		
	// For example, 8 connections with m_stepTo 3 leave 4 steps.
	m_currentStar = m_connections[m_currentFigure][ m_stepTo ];
	m_prevConfirmedStar = m_currentStar;

	
	// Runs after the path stars are marked visible, so only stars off the path can become fakes.
	setupFakeStarsVisibility(m_currentFigure, interpolateByte( (byte)(cGame.level_currentLevel+1), m_ParamLevel_Constellations,  m_ParamFakeStars_Constellations) );

	calculateTargetKeys();
	m_prevStarAnim =  2;
	
	m_textScrollFirstTime = true;
	
	if((cGame.game_keyPressedHeld & 0x400) != 0) {
	    m_showConstellationName = true;
	}
}

//--------------------------------------------------------------------------------------
// Returns the connection step that links both stars, or -1
//--------------------------------------------------------------------------------------
static int getConnectionStep(int previousStar, int currentStar) {
	
	int comp_var = m_connections[m_currentFigure].length;
	
		// obtain connection step, comparing with the previous star
	for(int i=0;i< comp_var;i++) {
		
		if (m_connections[m_currentFigure][i] == previousStar) {
			
			// Accepts the pair in either order and returns the lower index. If a star appears more
			// than once on the path, the first matching position wins.
			if( i+1 < comp_var && m_connections[m_currentFigure][i+1] == currentStar ) {
				return i;
			}
			
			if( i>0 && m_connections[m_currentFigure][i-1] == currentStar ) {
				return i-1;
			}
		}
	}
	

	return -1;
}

static void setSubState(int newState)
{
	// Takes effect at the next update, which copies it into game_currentSubState.
	cGame.game_nextSubState = newState;
}

}

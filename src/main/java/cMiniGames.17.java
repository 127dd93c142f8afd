/**
 * Encase minigame: the player confirms when the pulsing narrow polygon lies inside the outline of
 * the wide one. All state is static; generateMinigame_ENCASE rebuilds the round.
 */
public final class cMiniGames {
	
	// ╔══════════════════════════════════════════╗
	// ║ HANDLEMESSAGE FOR THIS MINIGAME
	// ╚══════════════════════════════════════════╝
	
	// ═══════════════════════════════════════════
	// █████ PARAMETERS
	// ═══════════════════════════════════════════
	
	// Per-level parameters, read from /levels.dat (one value per level)
	static byte[]	m_ParamWidePolygonGrowVelocity_ENCASE,				// How fast the Wider Polygon will increase its size
					m_ParamNarrowPolygonGrowVelocity_ENCASE,			// How fast the Narrow one will change its size
					m_ParamWidePolygonMinThickness_ENCASE,				// Minimum line thickness that can achieve Wide Polygon

					m_ParamWidePolygonMaxThickness_ENCASE,				// Maximum line thickness that can achieve Wide Polygon
					m_ParamWidePolygonStartThickness_ENCASE,			// Starting line thickness. 0 = No thickness changing
					m_ParamWidePolygonThicknessChangeVelocity_ENCASE,	// How fast the wide polygon thickness changes

					m_ParamRotationVelocity_ENCASE,						// How fast the Wide polygon will rotate. 0 = no rotation.
					m_ParamDisplacementVelocity_ENCASE,					// The velocity for displacement of the wide polygon. 0 = No displacement
					m_ParamWidePolygonBlink_ENCASE, 					// Should polygon blink? 0 No, 1 Yes
					m_ParamNarrowPolygonBlink_ENCASE,					// Should narrow polygon blink? 0 No, 1 Yes
					m_ParamAvailablePolygons_ENCASE; 					// How many polygon shapes are available, starting from the triangle
	
	static int		
									m_widePolygonX					= 120, 						// Horizontal Position where it will be painted
									m_widePolygonY					= 140,						// Vertical Position where it will be painted
									m_widePolygonVelocityX, 									// Velocity in the x-axis
									m_widePolygonVelocityY, 									// Velocity in the y-axis
									
									m_widePolygonRadio				= 60,						// Polygon Radio
									m_widePolygonThickness,										// Thickness of the wider polygon. 0 = thickness doesn't change
									m_widePolygonThicknessVelocity,								// Thickness growing velocity
									
									m_widePolygonMaxThickness,									// Maximum thickness achieved 		
									m_widePolygonMinThickness,									// Minimum thickness achieved 
									
									m_widePolygonSides,											// Define the Polygon sides. From 3 sides, (triangles), to ...,  
									m_widePolygonAngle,											// Define the current wider polygon angle. Modify its value when you want to rotate the polygon
									m_widePolygonRotationVelocity,								// Value in degrees that the polygon angle changes after each step
									
									m_widePolygonPoints[][],									// Position of each wide polygon point. 

									// The narrow polygon moves together with the wide polygon
									m_narrowPolygonX				= m_widePolygonX,
									m_narrowPolygonY				= m_widePolygonY,
									m_narrowPolygonVelocityX,
									m_narrowPolygonVelocityY,
								 	m_narrowPolygonRadio,										// Narrow polygon length Radio, similar to wide but different value. 
									
									m_narrowPolygonThickness 		= 2,						// Define the thickness of narrow polygon
									m_narrowPolygonSides,										// Sides of the narrow polygon. Same as wide polygon
									m_narrowPolygonGrowVelocity,								// How fast the narrow polygon radio changes
									m_narrowPolygonAngle,										// Define the current angle for the narrow polygon
									m_narrowPolygonScale,										// Scale factor of the narrow polygon
									m_narrowPolygonBaseRadio,									// Initial radio of the narrow polygon
									
									m_narrowPolygonMaxRadio,									// During a minigame, Max size that this polygon will reach
									m_narrowPolygonMinRadio,									// During a minigame, Min size that this polygon will reach									 	

									m_narrowPolygonPoints[][],									// Position of each narrow polygon point

	m_transformMatrix_ENCASE[][]		= new int[2][2];					// Rotation and scale matrix applied to each polygon point
	
	/**
	 * Both flags start false, so thickness and narrow radius shrink first.
	 */
	static boolean 
	m_isNarrowPolygonGrowing, 					// Maintain boolean value in order to know if we need to Add size or Subtract size to the narrow polygon
	m_isWidePolygonThicknessGrowing, 			// Maintain boolean value in order to know if we need to Add size or Subtract size to Wide polygon thickness
			m_clockWise;						// If set to true, the polygon will rotate in clockwise, otherwise in anti-clockwise.

	static int 
				m_initialAngle, 						// Parameter used to modify the initial shape (0 or 45)
				m_widePolygonBlink, 					// Should polygon blink? 0 No, 1 Yes
				m_narrowPolygonBlink;					// Should narrow polygon blink? 0 No, 1 Yes
				
	static int m_subState_ENCASE_Ticks = 0;
	static int m_questionsCount_ENCASE = 1;

	static boolean updatePolygons = true;

	static void movePolygons_ENCASE()
	{
		if(cGame.game_currentTrainingMode == 2)
		{
			m_widePolygonX				+= m_widePolygonVelocityX;
			m_widePolygonY 				+= m_widePolygonVelocityY;
			
			// The narrow polygon follows the wide polygon
			m_narrowPolygonX			+= m_widePolygonVelocityX;
			m_narrowPolygonY 			+= m_widePolygonVelocityY;
		}
		
	}
	
	/**
	 * angleDegRad is a 16:16 angle in radians. The four quarter-turn values skip FP_Cos and FP_Sin
	 * so axis-aligned shapes get exact 0 and 1 entries. Every entry is multiplied by scale; FP_ONE
	 * keeps the size.
	 */
	static void setTransform_ENCASE(int angleDegRad, int scale) {

		int cos, sin;
		 
		// Exact values for 0, PI/2, PI and 3*PI/2 (16:16 fixed point)
		if (angleDegRad == 0) {
			cos = FP_ONE;
			sin = 0;
		} else
		if (angleDegRad == 102943) {
			cos = 0;
			sin = FP_ONE;
		} else
		if (angleDegRad == 205887) {
			cos = -FP_ONE;
			sin = 0;
		} else
		if (angleDegRad == 308829) {
			cos = 0;
			sin = -FP_ONE;
		} else {
			cos = FP_Cos(angleDegRad);
			sin = FP_Sin(angleDegRad);
		}
		cos = FP_Mul(scale, cos);
		sin = FP_Mul(scale, sin);
	
		m_transformMatrix_ENCASE[0][0] = +cos;
		m_transformMatrix_ENCASE[0][1] = -sin;
		m_transformMatrix_ENCASE[1][0] = +sin;
		m_transformMatrix_ENCASE[1][1] = +cos;
	}

	static void transform_ENCASE(int[] xy) {
		transform_ENCASE(xy, xy);
	}
	static void transform_ENCASE(int[] in_xy, int[] out_xy) {
		// Both inputs are read before writing, so in_xy and out_xy may be the same array, as the
		// one-argument overload relies on.
		int in_x = in_xy[0];
		int in_y = in_xy[1];
		// With the matrix from setTransform_ENCASE this gives x' = cos*x + sin*y and y' = -sin*x +
		// cos*y, each scaled.
		out_xy[0] = FP_Mul(m_transformMatrix_ENCASE[0][0], in_x) + FP_Mul(m_transformMatrix_ENCASE[1][0], in_y);
		out_xy[1] = FP_Mul(m_transformMatrix_ENCASE[0][1], in_x) + FP_Mul(m_transformMatrix_ENCASE[1][1], in_y);
	}

	static void DrawThickLine_ENCASE(int line_x1,int line_y1,int line_x2,int line_y2, int thickness) {

		// Thickness 1 is a plain line; every other value, 0 included, takes the filled path.
		if(thickness == 1) {
			cGame.g.drawLine(line_x1,line_y1,line_x2,line_y2);
			return;
		}else {
			// Endpoints are ordered so dx is never negative.
			if (line_x1 > line_x2) {
				int swapV;
				swapV = line_x1;line_x1 = line_x2;line_x2 = swapV;
				swapV = line_y1;line_y1 = line_y2;line_y2 = swapV;
			}			
		
		int dx = line_x2-line_x1;
		int dy = line_y2-line_y1;
		
		// To avoid overflows in FP_Sqrt(), we scale down dx and dy a bit
		while (dx*dx + dy*dy > 0x7FFF) {
			dx = dx/2;
			dy = dy/2;
		}
		
		// The squared length is kept at or below 0x7FFF so shifting it left 16 bits stays a
		// positive int. Halving both deltas keeps the direction, and only the direction is used
		// for wx and wy.
		int len = FP_Sqrt(FP_IntToFP(dx*dx + dy*dy));
		int wx,wy;
		// Half the thickness with the fraction kept, e.g. 5 gives 2.5, so each side of the line
		// gets half.
		int t2 = FP_IntToFP(thickness, 2);
				wx = FP_Round(FP_Div(FP_Mul(t2, FP_IntToFP(dx)),len));
				wy = FP_ToInt(FP_Round(FP_Div(FP_Mul(t2, FP_IntToFP(dy)),len)));
				// Offset perpendicular to the line: (wy, -wx)
				int nx = -FP_ToInt(wx);
				FillQuadrilateral_ENCASE(
						line_x1 + wy,  line_y1 + nx,
						line_x1 - wy,  line_y1 - nx,
						line_x2 + wy,  line_y2 + nx,
						line_x2 - wy,  line_y2 - nx);
				// Round caps of diameter thickness on both endpoints, so lines sharing an endpoint
				// join without a notch.
				cGame.g.fillArc(line_x1-thickness/2,line_y1-thickness/2,thickness,thickness,0,360);
				cGame.g.fillArc(line_x2-thickness/2,line_y2-thickness/2,thickness,thickness,0,360);
		}
	}

	// doesn't work for self-intersecting quadrilaterals 
	static void FillQuadrilateral_ENCASE(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3)
	{
			
			int[] x = new int[4];
	        int[] y = new int[4];
	        
	        x[0] = x0; x[1] = x1; x[2] = x2; x[3] = x3;
	        y[0] = y0; y[1] = y1; y[2] = y2; y[3] = y3;

	        // sort by Y val ascending
	        for( int i = 0; i < 3; i++ ) {
	            // Bubble sort of the four corners by y; x moves with y so each corner stays
	            // paired.
	            for( int j = 0; j < 3 - i; j++ ) {
	                if( y[j+1] < y[j] ) {
	                	int tmpY = y[j]; int tmpX = x[j];
	                    y[j] = y[j+1]; y[j+1] = tmpY;
	                    x[j] = x[j+1]; x[j+1] = tmpX;
	                }
	            }
	        } 
	        // The three topmost corners always form one triangle.
	        cGame.g.fillTriangle(x[0], y[0], x[1], y[1], x[2], y[2]);    
	        // If corners 0,1 and 2,3 run the same way in x, the second triangle is 1-2-3,
	        // otherwise 0-2-3.
	        if( (x[1] <= x[0] && x[3] <= x[2]) ||
	            (x[0] <= x[1] && x[2] <= x[3]) ) {
	            cGame.g.fillTriangle(x[1], y[1], x[2], y[2], x[3], y[3]);
	        } else {
	            cGame.g.fillTriangle(x[0], y[0], x[2], y[2], x[3], y[3]);
	        }


	}

	static void setSubState_ENCASE(int subState) {
		cGame.game_nextSubState = subState;
		// -1 because the next update increments it before anything reads it, so the first tick of
		// the new sub-state sees 0. The sub-state itself changes only at the start of the next
		// update.
		m_subState_ENCASE_Ticks = -1;
	}
	
	/**
	 * Checks whether the narrow polygon lies inside the band drawn by the wide polygon.
	 * @return true if the narrow polygon fits in the wide polygon outline.
	 */
	static boolean isAnswerCorrect_ENCASE() 
	{
		boolean ans = true;
			
		// Half of the interior angle at each vertex of the polygon: (n - 2) * (PI/2) / n
		int enterInnerPolygonAngle = FP_Div(FP_Mul(FP_IntToFP(m_widePolygonSides - 2), 102943), FP_IntToFP(m_widePolygonSides));
		
		// Depth of the thick outline measured at the vertex
		int vertexTorsionDepth = FP_Div(FP_IntToFP(m_widePolygonThickness), FP_Sin(enterInnerPolygonAngle));
		// Truncated to whole pixels before halving; for a square with thickness 10, 10 / sin(PI/4)
		// is about 14.1, giving 14 and an inner margin of 7.
		vertexTorsionDepth = FP_ToInt(vertexTorsionDepth);
	
		int deltaEntrySup = m_widePolygonThickness / 2;
		int deltaEntryInf = vertexTorsionDepth / 2;
		
		int wideSupR = m_widePolygonRadio + deltaEntrySup;
		int wideInfR = m_widePolygonRadio - deltaEntryInf;
		
		int narrowSupR = m_narrowPolygonRadio + m_narrowPolygonThickness / 2;
		int narrowInfR = m_narrowPolygonRadio - m_narrowPolygonThickness / 2;
	
		
		// With radius 60 and thickness 10 on a square, the accepted band is 53..65, so a narrow
		// outline of thickness 2 passes for narrow radius 54..64. With wide thickness 0 the band
		// is 60..60 and no narrow outline fits.
		ans = (narrowInfR >= wideInfR && narrowSupR <= wideSupR)? true:false;
		
		return ans;
	}
	
	// ═══════════════════════════════════════════
	// █████ GAME METHODS
	// ═══════════════════════════════════════════

	static void processInput_ENCASE() {
					// ==================================================       CHEAT       ==================================================   
					if ( cGame.cheatOn )	{
						cGame.cheatAnswer(7);
					}
			
		
			cGame.NavigateOptions(0, m_questionsCount_ENCASE);
		
			// Confirming grades the current frame: sub-state 7 for a correct answer, 8 for a wrong
			// one.
			if ((cGame.game_keyPressedSingle & 0x40020) != 0) {
				if(isAnswerCorrect_ENCASE()) {
						cGame.level_setAnswer(true);
				setSubState_ENCASE(7);
				}else {
					cGame.level_setAnswer(false);
					setSubState_ENCASE(8);
				}
					updatePolygons = false;
			}
	}
	
	static void resetMinigame_ENCASE() {
	}
	
	static void generateMinigame_ENCASE() {

		updatePolygons = true;
		cGame.level_timeCounterMillis = 0;
		resetMinigame_ENCASE();
		
		m_widePolygonX						= 120;
		m_widePolygonY 						= 140;
		// Masking the sign bit keeps the remainder at 0 or 1, which picks the sign; a displacement
		// of 0 leaves the polygon still.
		m_widePolygonVelocityX				= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0?1:-1) * m_ParamDisplacementVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonVelocityY				= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0?1:-1) * m_ParamDisplacementVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonRadio					= 60;
		m_widePolygonThickness				= m_ParamWidePolygonStartThickness_ENCASE[cGame.level_currentLevel];		// Get initial values for thickness
		// Sides range from 3 to available + 2; the divisor simplifies to the available count, so a
		// 0 entry in that table throws ArithmeticException.
		m_widePolygonSides					= (byte) ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_ParamAvailablePolygons_ENCASE[cGame.level_currentLevel] + 2 - 3 + 1) + 3);		// At least 3 sides
		m_widePolygonPoints					= new int[m_widePolygonSides][2];
		m_widePolygonRotationVelocity 		= m_ParamRotationVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonThicknessVelocity		= m_ParamWidePolygonThicknessChangeVelocity_ENCASE[cGame.level_currentLevel];

		
		m_widePolygonRotationVelocity		= m_ParamRotationVelocity_ENCASE[cGame.level_currentLevel];
		m_widePolygonMaxThickness			= m_ParamWidePolygonMaxThickness_ENCASE[cGame.level_currentLevel];		 	
		m_widePolygonMinThickness			= m_ParamWidePolygonMinThickness_ENCASE[cGame.level_currentLevel];
		m_widePolygonAngle					= 0;
		m_widePolygonBlink					= m_ParamWidePolygonBlink_ENCASE[cGame.level_currentLevel]; // Should polygon blink? 0 No, 1 Yes
		
		m_narrowPolygonX						= m_widePolygonX;
		m_narrowPolygonY 					= m_widePolygonY;
		m_narrowPolygonVelocityX				= m_widePolygonVelocityX;
		m_narrowPolygonVelocityY				= m_widePolygonVelocityY;
		
		// Base radius 10..60.
		m_narrowPolygonBaseRadio				= (byte) ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % (60 - 10 + 1) + 10);
		m_narrowPolygonRadio 				= m_narrowPolygonBaseRadio;
		
		m_narrowPolygonThickness				= 2;
		m_narrowPolygonSides					= m_widePolygonSides;
		m_narrowPolygonPoints 				= new int[m_narrowPolygonSides][2];
		m_narrowPolygonGrowVelocity 			= m_ParamNarrowPolygonGrowVelocity_ENCASE[cGame.level_currentLevel];
		m_narrowPolygonScale 				= FP_ONE;
		// The divisor evaluates to 16, so with wide radius 60 the maximum narrow radius is 65..80.
		m_narrowPolygonMaxRadio 				= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_widePolygonRadio + 10 - m_widePolygonRadio + 5 + 1) + m_widePolygonRadio + 5;
		// With wide radius 60 the minimum narrow radius is 10..50, so every bounce crosses the
		// wide outline.
		m_narrowPolygonMinRadio			 	= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % (m_widePolygonRadio - 10 - 10 + 1) + 10;		 	 
		m_narrowPolygonAngle					= 0;
		m_narrowPolygonBlink					= m_ParamNarrowPolygonBlink_ENCASE[cGame.level_currentLevel]; // Should Narrow polygon blink? 0 No, 1 Yes
		
		m_initialAngle 						= (cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0 ?0:45;
		m_clockWise 							= ((cGame.game_random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0)? true:false;	
		
		buildNarrowPolygon_ENCASE(m_narrowPolygonSides, m_narrowPolygonRadio, m_initialAngle);
		buildWidePolygon_ENCASE(m_widePolygonSides, m_widePolygonRadio, m_initialAngle);
		transformNarrowPolygon_ENCASE(m_widePolygonAngle, FP_ONE);
		transformWidePolygon_ENCASE(m_widePolygonAngle, FP_ONE);
	}

	static void drawMinigame_ENCASE() {
		// Draw the wide polygon in black
		cGame.g.setColor(0x000000);
		// Blinking only applies in training mode 2
		if(cGame.game_currentTrainingMode == 2 && m_widePolygonBlink == 1) {
			// Ticks restart with each sub-state; the wide polygon shows 4 of every 8 ticks, the
			// narrow one 2 of every 8.
			if(m_subState_ENCASE_Ticks % 8 < 4) {
				drawWidePolygon_ENCASE(m_widePolygonX,m_widePolygonY, m_widePolygonThickness);
			}
		}else {
			drawWidePolygon_ENCASE(m_widePolygonX,m_widePolygonY, m_widePolygonThickness);				
		}
		
		cGame.g.setColor(0x57b9f5);
		if(cGame.game_currentTrainingMode == 2 && m_narrowPolygonBlink == 1) {
			if(m_subState_ENCASE_Ticks % 8 < 2) {
				drawNarrowPolygon_ENCASE(m_narrowPolygonX,m_narrowPolygonY,m_narrowPolygonThickness);
			}
		}else {
			drawNarrowPolygon_ENCASE(m_narrowPolygonX,m_narrowPolygonY,m_narrowPolygonThickness);
		}					
				
		cGame.load_commonSpriteArray[0].SetCurrentPalette(6);
		PaintQuestion(cGame.getString(cGame.load_stringBuffer, 215), 265, 40);
	}
	
	
	// ╔══════════════════════════════════════════╗
	// ║                    STATES
	// ╚══════════════════════════════════════════╝
	
	public static void game_handleMessage_STATE_MINIGAME_ENCASE(int action) {		
															
		// ============================================================       INITIALIZE       ========================================================== 
		if (action == 0) {

			// Allocate memory	
			
			cGame.load_varIntArray = new int[1];
			cGame.level_init();
	
			// Read the parameters for each level
			try {
					// Offsets step by 100, the same as the count passed, so the tables lie back to
					// back in the file.
					m_ParamWidePolygonGrowVelocity_ENCASE				= Arrays.readByteArray("/levels.dat",			4762,			100);
					m_ParamNarrowPolygonGrowVelocity_ENCASE				= Arrays.readByteArray("/levels.dat", 			4862, 			100);
					m_ParamWidePolygonMinThickness_ENCASE				= Arrays.readByteArray("/levels.dat", 			4962, 			100);
					
					m_ParamWidePolygonMaxThickness_ENCASE				= Arrays.readByteArray("/levels.dat", 			5062, 			100);
					m_ParamWidePolygonStartThickness_ENCASE				= Arrays.readByteArray("/levels.dat", 			5162, 			100);
					m_ParamWidePolygonThicknessChangeVelocity_ENCASE	= Arrays.readByteArray("/levels.dat",			5262, 			100);
					
					m_ParamRotationVelocity_ENCASE						= Arrays.readByteArray("/levels.dat", 			5362, 			100);
					m_ParamDisplacementVelocity_ENCASE					= Arrays.readByteArray("/levels.dat", 			5462, 			100);
					m_ParamWidePolygonBlink_ENCASE 						= Arrays.readByteArray("/levels.dat", 			5562, 			100);
					
					m_ParamNarrowPolygonBlink_ENCASE 					= Arrays.readByteArray("/levels.dat", 			5662, 			100);
					m_ParamAvailablePolygons_ENCASE						= Arrays.readByteArray("/levels.dat",			5762,			100);
					
				}
				catch (Exception e) {}

			// A failed read is dropped; a table left unassigned stays null and the first level
			// lookup in generateMinigame_ENCASE throws NullPointerException.
			cGame.setMiniNextState(2,0);
			
			cGame.load_varIntArray[0] = 3999;
		}
		
		// ╔══════════════════════════════════════════╗
		// ║                   UPDATE
		// ╚══════════════════════════════════════════╝
		if (action == 1) {
		
			// Sub-state changes requested during the previous tick take effect here.
			cGame.game_currentSubState = cGame.game_nextSubState;
				
			m_subState_ENCASE_Ticks++;
		// Update timer info
		if(cGame.game_currentSubState != 1) {
		
				// Timer and level do not advance while in time-over.
				if (cGame.timer_update(true)) {
					
					// Time is over
					cGame.game_nextSubState = cGame.game_currentSubState = 1;
					// Current and next are both set to 1 so the switch below handles time-over in
					// this same tick; the counter restarts for case 1.
					cGame.load_varIntArray[0] = 0;

					cGame.softkey_init(-5, -5);

					cGame.CollectionData();

				}

				
				cGame.level_update();
		}
				switch (cGame.game_currentSubState) {
					
					// ==================================================       QUESTION       ========================================================== 
					case 0:
	
						if (cGame.UpdateQuestion()) {
							
							setSubState_ENCASE(2);
						}
						break;
						
					// ==================================================       TIME OVER, WAIT INPUT       ========================================================== 
					case 1:
							cGame.load_varIntArray[0] += cGame.game_timeDiff;
	
						// Time-over ends once the counter reaches 1500 or on any key.
						if (cGame.load_varIntArray[0] >= 1500
								|| (cGame.game_keyPressedSingle | cGame.game_keyPressedHeld) != 0) {
							cGame.popState();
						}
					break;
						
					// ==================================================       GAME START, COUNTDOWN       ==================================================  		
					case 2:
					// automatic change to next state
						if(cGame.UpdateCountDown()) {
							setSubState_ENCASE(3);
						}
						break;
						
					// ==================================================       GAME START      ==================================================   
					case 3:
						generateMinigame_ENCASE();
						setSubState_ENCASE(4);
						break;
			
						
					// ==================================================       PLAYING       ==================================================   
						case 4:
							processInput_ENCASE();
							// Cleared once an answer is given, so the graded shapes stay frozen
							// during feedback.
							if(updatePolygons) {

								// Thickness 0 turns off thickness animation, matching the
								// start-thickness parameter.
								if(m_widePolygonThickness!=0) {
									if (m_isWidePolygonThicknessGrowing) {
										m_widePolygonThickness += m_widePolygonThicknessVelocity;
									}else {
										m_widePolygonThickness -= m_widePolygonThicknessVelocity;
									}
									
									// The direction flips only after a limit is reached, so
									// thickness can pass max or min by up to one velocity step.
									// The min check runs last and wins if both hold.
									m_isWidePolygonThicknessGrowing 		= (m_widePolygonThickness >= m_widePolygonMaxThickness)? false : m_isWidePolygonThicknessGrowing;
									m_isWidePolygonThicknessGrowing 		= (m_widePolygonThickness <= m_widePolygonMinThickness)? true : m_isWidePolygonThicknessGrowing;
								}	
								
								if (m_isNarrowPolygonGrowing) {
									m_narrowPolygonRadio  += m_narrowPolygonGrowVelocity ;
								}else {
									m_narrowPolygonRadio  -= m_narrowPolygonGrowVelocity ;
								}					
								
								m_isNarrowPolygonGrowing 	= (m_narrowPolygonRadio  >= m_narrowPolygonMaxRadio)? 	false : m_isNarrowPolygonGrowing;
								m_isNarrowPolygonGrowing 	= (m_narrowPolygonRadio  <= m_narrowPolygonMinRadio)? 	true : m_isNarrowPolygonGrowing;
								
	
																								
								// Rotation parameters calculations. The angle wraps around at 2*PI (16:16 fixed point)
								if(m_clockWise) {
									// Rotation velocity is degrees per tick, converted to 16:16
									// radians. On wrap the angle is set to exactly 2*PI or 0,
									// dropping the overshoot.
									m_widePolygonAngle -= FP_DegToRad(FP_IntToFP(m_widePolygonRotationVelocity));
									m_widePolygonAngle = (m_widePolygonAngle <= 0)? 411774 : m_widePolygonAngle;
								}else {
									m_widePolygonAngle += FP_DegToRad(FP_IntToFP(m_widePolygonRotationVelocity));
									m_widePolygonAngle = (m_widePolygonAngle >= 411774)? 0 : m_widePolygonAngle;
								}
								buildNarrowPolygon_ENCASE(m_narrowPolygonSides, m_narrowPolygonRadio, m_initialAngle);
								buildWidePolygon_ENCASE(m_widePolygonSides, m_widePolygonRadio, m_initialAngle);
								// The narrow polygon is rotated by the wide polygon's angle, so
								// both keep the same orientation.
								transformNarrowPolygon_ENCASE(m_widePolygonAngle, FP_ONE);
								transformWidePolygon_ENCASE(m_widePolygonAngle, FP_ONE);
								
								movePolygons_ENCASE();
								applyConstraints_ENCASE();
							}
							break;
					// ==================================================       AFTER SHOW FEEDBACK      ==================================================   
					case 7:
					case 8:

						if(cGame.UpdateCheckAnswer()) {
						
							// After feedback a new round is generated while the timer keeps
							// running.
							setSubState_ENCASE(3);
						}
						
						break;
					case 9:

						processInput_ENCASE();
						
						break;

					default:
						break;
				}

		}
		
		
		if (action == 2) {

			cGame.render_drawBackground(cGame.g, cGame.getString(cGame.load_stringBuffer, 14));
			// Paint timer
			cGame.timer_paint();
		
			// Every sub-state except 0, 1 and 2 draws the playfield.
			if ((cGame.game_currentSubState != 2 && 
				cGame.game_currentSubState != 1 && 
				cGame.game_currentSubState != 0) ||
				(cGame.game_currentSubState == 7) ||
				(cGame.game_currentSubState == 8)
			) {
				drawMinigame_ENCASE();
			} else if (cGame.game_currentSubState == 1) {
				cGame.render_drawTimeOver();
			} else if (cGame.game_currentSubState == 0) {
				cGame.RenderQuestion(false);
			} else {	
				cGame.render_drawCountdown(cGame.game_countdown_time);
			}
			if(cGame.game_currentSubState == 7) {
				cGame.render_drawAnswer(true);
			} 	else if(cGame.game_currentSubState == 8) {
				cGame.render_drawAnswer(false);
			} 
			if (cGame.game_currentSubState > 0) {
				cGame.level_paint();
			
			}

		}
		
		if (action == 3) {

			// Released on exit; action 0 must run again before another round.
			m_ParamWidePolygonGrowVelocity_ENCASE			= null;
			m_ParamNarrowPolygonGrowVelocity_ENCASE			= null;
			m_ParamWidePolygonMinThickness_ENCASE			= null;
			m_ParamWidePolygonMaxThickness_ENCASE			= null;
			m_ParamWidePolygonStartThickness_ENCASE			= null;
			m_ParamWidePolygonThicknessChangeVelocity_ENCASE	= null;
			m_ParamRotationVelocity_ENCASE						= null;
			m_ParamDisplacementVelocity_ENCASE					= null;
			m_ParamWidePolygonBlink_ENCASE 						= null;
			m_ParamNarrowPolygonBlink_ENCASE 					= null;
			m_ParamAvailablePolygons_ENCASE						= null;
			
			m_widePolygonPoints = null;
			m_narrowPolygonPoints = null;
			
			ASprite.Gc();
			
		}
	}
	
		// ╔══════════════════════════════════════════╗
		// ║ FIXMATH
		// ╚══════════════════════════════════════════╝	
	
		public static int FP_ZERO = FP_IntToFP(0);
		public static int FP_ONE  = FP_IntToFP(1);
		public static int FP_TWO  = FP_IntToFP(2);
		
		
	/**
	 * Returns the integer part of a 16:16 FixedPoint value by shifting right by 16 bits.
	 */
	public static int FP_ToInt(int a) {
		// The arithmetic shift rounds toward negative infinity: -1.5 gives -2.
		return a >> 16;
	}

		/**
		 * Returns a 16:16 FixedPoint value by shifting left 16 bits.<br>
		 */
		public static int FP_IntToFP(int a) {
			// Only values within -32768..32767 survive the shift.
			return a << 16;
		}

		/**
		 * Returns the 16:16 FixedPoint value of the fraction a / b.
		 */
		public static int FP_IntToFP(int a, int b) {
			return FP_Div(FP_IntToFP(a), FP_IntToFP(b));
		}

		/**
		 * 16:16 FixedPoint: value = a / b
		 * The dividend is widened to 64 bits before shifting to avoid overflow.
		 */
		public static int FP_Div(int a, int b) {	
			// Shifting left 32 then right 16 equals a * 65536 / b; e.g. 3.0 / 2.0 gives 98304
			// (1.5). b = 0 throws ArithmeticException.
			long x = (long) a << 32;
			return (int) (x / b >> 16);
		}

		/**
		 * 16:16 FixedPoint: value = a * b<br>
		 * The results must be shifted right 16 bits after multiplication between
		 * two 32 bit integers.
		 */
		public static int FP_Mul(int a, int b) {
			// Example: 1.5 * 2.0 is 98304 * 131072 >> 16 = 196608 (3.0). Results outside the 16:16
			// int range wrap on the cast.
			return (int) ((long)a * b >> 16);
		}
		/**
		 * 16:16 FixedPoint: value = sqrt(a), using Newton iterations
		 */
		public static int FP_Sqrt(int a) {
			// Starts at (a + 1.0) / 2 and runs a fixed 8 Newton steps; 4.0 goes 2.5, 2.05, about
			// 2.0006. For 0 the guess halves each step and never reaches 0, so there is no
			// division by zero.
			int guess = (a + FP_ONE) >> 1;
			int iter;
			for (iter = 0; iter < 8; iter++) {
				guess = (guess + FP_Div(a, guess)) >> 1;
			}
			return guess;
		}
}

/*
 * Shows an in-game promotion screen inside a MIDP game. It reads a packed resource /dataIGP of
 * length-prefixed chunks, together with MIDlet attributes, to decide which promo, list and
 * operator pages have usable links, then loads and draws those pages on the game's Canvas. The
 * game calls initialize once, then enterIGP or enterGLive, and afterwards drives everything by
 * calling update with ACTION_ codes and paint with its Graphics each frame. In STATE_INIT each
 * update call loads one resource step while paint draws a progress bar, and STATE_PAGE handles
 * paging, list scrolling and selection. A selected link is parked in a static field and opened by
 * the next paint call, which then ends the MIDlet. All state is static, so the class holds a
 * single session at a time, and visits are remembered only as the existence of record stores.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class IGP implements Runnable, CommandListener {
	public static String CODE_VERSION = "1.8";
	public static String signature = "IGP-Signature=" + CODE_VERSION;
	/**
	 * Filled by readAndParseURLs from the length-prefixed version string at the end of the header
	 * chunk, where it is compared with CODE_VERSION.
	 */
	private static String DATA_VERSION = "";
	
	/**
	 * Link waiting to be opened: a select action in update sets it, and the next paint call hands
	 * it to doPlatformRequest, which clears it before making the request.
	 */
	private static String URLPlatformRequest = null;
	
	// for Orange (France) operator
	private static boolean bOrangeCatalog = false;

	/**
	 * Small plain system font, used only for the loading text in paint; all other text goes
	 * through the bitmap font in drawString.
	 */
	private static Font sysFont;

	/**
	 * Character code that adds no width in drawString's measuring pass; code 1 is skipped the same
	 * way.
	 */
	private static final int NULL = 0;
	// resource index
	private static final int IMG_CANCEL_U = 4;
	/**
	 * Indices into GlobalImages, the twelve images read in order from the base-image chunk during
	 * loading.
	 */
	private static final int IMG_CANCEL = 5;
	private static final int IMG_OK = 8;
	private static final int IMG_BACK = 9;
	private static final int IMG_OPERATOR_D = 10;
	private static final int IMG_OPERATOR_U = 11;

	/**
	 * Fill colour of the flashing button box; commonConstruct resets it to red each session and
	 * enterGLive then overrides it.
	 */
	private static int BOX_COLOR = 0xFF0000;

	// String IDs (for languages)
	private static int IGP_TEXT_CATALOG_ORANGE;
	/**
	 * String ids into _StrMgr_Pack. They are not fixed constants but are computed by
	 * initGenericIndex from the promo count, so they only hold meaningful values after
	 * readAndParseURLs has run.
	 */
	private static int IGP_TEXT_VISIT_YOUR_PORTAL;
	private static int IGP_TEXT_PRESS_5_TO_VISIT;
	private static int IGP_TEXT_PRESS_5_TO_GET_IT;
	private static int IGP_TEXT_SELECT;
	private static int IGP_TEXT_BACK;
	private static int IGP_TEXT_TOUCHVISIT;
	private static int IGP_TEXT_TOUCHGET;
	private static int IGP_TEXT_DPADVISIT;
	private static int IGP_TEXT_DPADGET;

	private static int IGP_TEXT_GLIVE_1;
	private static int IGP_TEXT_GLIVE_2;
	private static int IGP_TEXT_GLIVE_PRESS;
	private static int IGP_TEXT_GLIVE_TOUCH;

	private static int IGP_EXIT_CONFIRM;

	private static int IGP_TEXT_WN_GAME_0;
	private static int IGP_TEXT_BS_GAME_0;

	/**
	 * Chunk index of the operator promotion image, set when loadIGPResources builds the operator
	 * page image from it.
	 */
	private static int PROMOTION_CHUNK_ID = -1;

	
	/**
	 * Chunk table of /dataIGP. Chunk i spans from offset i to offset i + 1, so the last offset
	 * only marks an end and there are _lib_nChunks - 1 readable chunks.
	 */
	private static int _lib_nChunks;
	private static int[] _lib_pOffset;
	/**
	 * Whole-chunk cache; when it is non-null, readDataIGP answers from it instead of reopening the
	 * resource.
	 */
	private static byte[][] _lib_pData;

	/**
	 * Shared read cursor for readInt, readImage and readHeaderList. Each read advances it, so
	 * parsing a newly read chunk must start with the cursor back at 0, as loadResources arranges
	 * on entry.
	 */
	private static int dataOffset;

	/**
	 * Glyph table with four bytes per character code (x, y, width and height in the font image),
	 * indexed by code * 4. fontImage[0] holds the glyphs as stored, and fontImage[1] a copy with
	 * palette entry 1 recoloured red.
	 */
	private static byte[] fontDescriptor;
	private static int fontHeight;
	private static Image[] fontImage;

	/**
	 * Selects fontImage[drawColor] for the next drawString call. drawString sets it back to 0
	 * after drawing, so a caller wanting the red copy must set it to 1 right before each call.
	 */
	private static int drawColor;

	/**
	 * Outputs of drawString's measuring pass: per-line widths (ten slots, matching its ten-line
	 * limit), the total text height and the widest line.
	 */
	private static int[] s_line_w;
	private static int s_text_h;
	private static int s_text_w;

	/**
	 * One-shot flag. When it is set, the next drawString call only measures into s_text_w and
	 * s_text_h and draws nothing, so Graphics may be null; the call then clears the flag.
	 */
	private static boolean bDetermineSizeOnly;

	/**
	 * Attribute name prefixes indexed by list index (0 WN, 1 BS, 2 catalog). parseList appends "-"
	 * and the item name, and reads the bare prefix for a list's last item.
	 */
	private static final String[] PAGE_LIST_PREFIXES = { "URL-WN", "URL-BS", "URL" };

	/**
	 * Template with an XXXX placeholder, taken from the URL-TEMPLATE-GAME attribute. Its presence
	 * turns on b_useIGPRedir, so links are built by getRedirLink from the IGP-* redirect lists
	 * instead of per-item URL- attributes.
	 */
	private static String s_URL_TEMPLATE_GAME;
	// redirect is done by IGP
	private static boolean b_useIGPRedir;

	/**
	 * Language names from the header chunk; its length bounds the language index that
	 * commonConstruct accepts.
	 */
	public static String[] AvailableLanguages = new String[0];
	
	/**
	 * Item names of the WN, BS and catalog lists from the header chunk. Each length sizes that
	 * list's image, URL and text arrays, and WNList.length also positions the BS string ids.
	 */
	private static String[] WNList;
	private static String[] BSList;
	private static String[] CatalogList;

	// promo images
	private static int NumberOfPromos;
	/**
	 * Promo count plus five fixed pages; it sizes PageImages and bounds the page steps in
	 * getIGPType.
	 */
	private static int NumberOfPages;

	// strings
	private static String[] _StrMgr_Pack;
	/**
	 * String table of the selected language: _StrMgr_Offsets holds each string's end position in
	 * the UTF-8 byte block, and _StrMgr_Pack the decoded strings indexed by string id.
	 */
	private static short[] _StrMgr_Offsets;
	
	/**
	 * Arrow highlight after a page change: update sets a red flag, and paint counts the frames
	 * drawn with it, clearing both flags once the count passes 4.
	 */
	private static int _arrowPressedCounter;
	private static boolean _redArrowLeft;
	private static boolean _redArrowRight;
	
	private static boolean wasVisited = false;   // use this variable to check if content were visited
	private static boolean wasVisitedCached = false; // to make sure we only load the record store information once.
	private static boolean wasGLiveVisited = false;
	private static boolean wasGLiveVisitedCached = false;
	
	/**
	 * Blink state shared by every drawNewArrow call: drawArrow flips once more than 800 ms have
	 * passed since lastArrowUpdate.
	 */
	private static long lastArrowUpdate = 0;
	private static boolean drawArrow = true;
	
	/**
	 * Set by the first valid initialize call. Once it is non-null, later initialize calls only
	 * update the screen size and return.
	 */
	private static MIDlet MidletInstance;
	private static Canvas GameInstance;

	/**
	 * Link held in STATE_PLAT: a select there copies it to URLPlatformRequest, and a back clears
	 * it.
	 */
	private static String URLPlatformRequestPending;
	
	/**
	 * Command-bar mode is on only when initialize received a non-null listener. While IGP runs,
	 * the game's Canvas then reports commands to igpInstance, GameCmdListener is restored on exit,
	 * and no softkey images are drawn.
	 */
	private static boolean useCommandBar = false;
	private static CommandListener GameCmdListener = null;
	public static IGP igpInstance = null;

	/**
	 * GLiveRunning selects the GLive flow (a single page, with chunk index equal to the step) over
	 * the IGP page flow in loading, input and painting. IGPRunning is set by commonConstruct and
	 * cleared on exit.
	 */
	private static boolean GLiveRunning = false;
	private static boolean IGPRunning = false;

	private static String IGPServerURL = null;

	/**
	 * Becomes true once readAndParseURLs finds at least one valid page; while it is false, update
	 * and paint do nothing in the IGP flow.
	 */
	private static boolean IsAvailable = false;
	
	// states
	private static final int STATE_INIT = 0;
	/**
	 * States shared by update and paint: INIT loads one step per update call, PAGE shows a page,
	 * LOAD reloads the current page's resources, PLAT holds a pending link, and EXIT unloads and
	 * leaves.
	 */
	private static final int STATE_PAGE = 1;
	private static final int STATE_LOAD = 2;
	private static final int STATE_PLAT = 3;
	private static final int STATE_EXIT = 4;

	// action codes accepted by update()
	private static final int ACTION_UP = 21;
	/**
	 * The game translates its keys into these values before calling update. Other values trigger
	 * no input action, although in STATE_INIT any call advances loading.
	 */
	private static final int ACTION_LEFT = 23;
	private static final int ACTION_RIGHT = 24;
	private static final int ACTION_SELECT = 25;
	private static final int ACTION_BACK = 26;
	private static final int ACTION_DOWN = 32;

	// pages
	private static final int PAGE_PROMO_WN1 = 0;
	/**
	 * Page ids index PageURLs, PageValid and PageImages. parseSplash stores promo c at id c and
	 * the operator promotion at id NumberOfPromos, so these constants line up when there are three
	 * promos; 6 is the operator page, 7 the bOrangeCatalog page and 8 the GLive page.
	 */
	private static final int PAGE_PROMO_WN2 = 1;
	private static final int PAGE_PROMO_WN3 = 2;
	private static final int PAGE_PROMO_1 = 3;
	private static final int PAGE_PROMO_OP = 6;
	// PAGES WN and BS are lists
	private static final int PAGE_WN_CATALOG = 4;
	private static final int PAGE_BS_CATALOG = 5;

	// colors
	private static final int COLOR_RED = 0xFF0000;

	private static final int COLOR_ORANGE = 0xFF6600;

	private static final int COLOR_WHITE = 0xFFFFFF;

	/**
	 * CurrentState holds one of the STATE_ values, and CurrentPageID the page id being shown.
	 */
	private static int CurrentState;
	private static int CurrentPageID;

	private static int lastState;

	// progress bar
	private static int CurrentLoadingStep;
	private static int TotalLoadingSteps;

	// images
	private static Image[] GlobalImages;
	private static Image[] PageImages;
	private static Image GLiveImage;

	// lists
	private static Image[][] LIST_Images;
	/**
	 * Per-list arrays indexed by list index. LIST_URLs and ValidLISTIdx are compacted to the valid
	 * items, with ValidLISTIdx mapping a shown row back to its original item index; LIST_Images
	 * and LIST_Texts stay indexed by original item index.
	 */
	private static String[][] LIST_URLs;
	private static int[][] ValidLISTIdx;
	private static int[][] LIST_Texts;
	private static int[] LIST_nbItems;
	/**
	 * currentList is the list shown on a list page, and currentList_nbItems its number of valid
	 * items.
	 */
	private static int currentList;
	private static int currentList_nbItems;
	private static int LIST_visibleItemCount; // number of visible items
	/**
	 * First valid item shown on screen; update scrolls it so that the selection s_ItemListIndex
	 * stays within LIST_visibleItemCount rows below it.
	 */
	private static int s_igpListDisplayItemStart;
	private static int s_ItemListIndex;

	// pages availables URLs
	private static int ValidRealPages = -1;
	
	/**
	 * Link and validity per page id; both hold nine entries, for page ids 0 to 8.
	 */
	private static String PageURLs[];
	private static boolean PageValid[];

	// flashing button
	private static int pageTextId;
	private static boolean bDisplayButton;
	private static byte s_displaySoftKeys;
	private static boolean bIsListPage;
	
	/**
	 * String id of the flashing button's text. Every painted page frame, getFlashingBoxRect sizes
	 * box_w and box_h and places box_x and box_y from it.
	 */
	private static int iButtonStringId;
	private static int box_w, box_h;
	private static int box_x, box_y;
	private static int CurrentLanguage;

	/**
	 * Extra logo for page 7, read right after that page's image from the second-to-last chunk.
	 */
	private static Image PageFROGLogo; 
	private static Image PagePromotionImage;
	private static String s_textPt;
	/**
	 * Loading text passed by the caller as the background name to enterIGP or enterGLive; paint
	 * draws it over the progress bar when it is not blank.
	 */
	private static String StringLoading;
	/**
	 * Operator link from URL-OPERATOR, kept only if it passes checkURL with rules 7. Operator
	 * redirect templates are built by appending "&ctg=XXXX" to it.
	 */
	private static String s_urlOperator;

	/**
	 * Canvas size from initialize and its halves, used for all layout and for clamping clips.
	 */
	private static int IGP_SCRW;
	private static int IGP_SCRH;
	private static int IGP_HALF_SCRW;
	private static int IGP_HALF_SCRH;

	/**
	 * Created when the strings load, and only in command-bar mode, because their labels come from
	 * the string table.
	 */
	private static Command cmdSelect;
	private static Command cmdBack;

	static int x_pointer = -1;
	static int y_pointer = -1;
	/**
	 * drawList records the first row's y, the row height and the y positions of the small scroll
	 * arrows here.
	 */
	private static int Y_TouchPosition;
	private static int H_PointerSelection;
	private static int Y_littleArrow_Up;
	private static int Y_littleArrow_Down;
	
	// ///////////////////////////////////////
	// ////////////////////////////////////////
	// ///////////// private methods ///////////////
	// ////////////////////////////////////////
	// ///////////////////////////////////////
	/**
	 * open and read chunk table
	 * 
	 * @return
	 */
	private static boolean openDataIGP() {
        // Clears any previous table and cache first, so readDataIGP never mixes offsets from an
        // earlier open.
        closeDataIGP();
        
        try {
            final int nChunks;
            // The resource is looked up through a String's class, so the absolute path resolves
            // against the JAR root. A missing resource makes the first read throw, and the catch
            // turns that into false.
            final InputStream in = "a".getClass().getResourceAsStream("/dataIGP");

            // Header layout: a 2-byte little-endian chunk count, then that many 4-byte
            // little-endian offsets. For example, bytes 03 00 mean three offset entries and
            // therefore two readable chunks.
            nChunks = (((in.read() & 0xff)) + ((in.read() & 0xff) << 8));
            _lib_nChunks = nChunks;
            
            _lib_pOffset = new int[nChunks];
           
            for (int c = 0; c < nChunks; c++) {
            	_lib_pOffset[c] = ((in.read() & 0xff));
            	_lib_pOffset[c] += ((in.read() & 0xff) << 8);
            	_lib_pOffset[c] += ((in.read() & 0xff) << 16);
            	_lib_pOffset[c] += ((in.read() & 0xff) << 24);
            }
            
            // Only the table is kept; each readDataIGP call reopens the resource and skips forward
            // to its chunk.
            in.close();
            
            return true;
        } catch (Exception e) {
           return false;
        }        
    }

	/**
	 * close dataIGP and clear chunk table
	 */
	private static void closeDataIGP() {
        // After this, readDataIGP returns null for every index until openDataIGP runs again.
        _lib_pOffset = null;
        _lib_pData = null;
        _lib_nChunks = 0;
        System.gc();
    }

	/**
	 * Returns wole chunk.
	 * 
	 * @param idx
	 *            Chunk index (starting from 0).
	 * @return Chunk data or null
	 */
	private static byte[] readDataIGP(final int idx) {
        
        // The entry idx + 1 must exist because a chunk's size is the gap to the next offset. With
        // _lib_nChunks entries this allows indices 0 to _lib_nChunks - 2, and no index at all
        // while the table is closed.
        if (idx < 0 || idx >= _lib_nChunks - 1) {
            
            return null;
     }

        final int cSize = _lib_pOffset[idx + 1] - _lib_pOffset[idx];
        
        // A zero-length chunk is reported as null, the same as a bad index, so callers receive no
        // array to parse.
        if (cSize == 0) {
                        
            return null;
       }


        if( _lib_pData != null){
        	return _lib_pData[idx];
        }          
        
		byte[] pRet = null;
		try {
			InputStream in = null;
			in = "a".getClass().getResourceAsStream("/dataIGP");
			// Offsets count from the first byte after the table, so the 2-byte count and the
			// offset table are skipped first. For example, with 5 entries and an offset of 100 the
			// chunk starts 122 bytes in.
			new DataInputStream(in).skipBytes( 2 + 4*_lib_nChunks + _lib_pOffset[idx]);
			pRet = new byte[cSize];
			// read may deliver fewer bytes than asked for, so the loop keeps filling the remaining
			// tail until the chunk is complete or the stream ends; on an early end the rest stays
			// zero.
			for (int cDelta, cR = pRet.length; (cR > 0); cR -= cDelta){
				cDelta = in.read(pRet, pRet.length - cR, cR);
				if (cDelta < 0) {
					break;
				}
			}
			in.close();
			in = null;
		} catch (Exception e) {
		}
		
		return pRet;
	}
	
	/**
	 * helper method to read int
	 * 
	 * @param p
	 * @return
	 */
	private static int readInt(final byte[] p) {
        // Reads an unsigned 16-bit little-endian value at dataOffset and advances the cursor by 2;
        // for example, bytes 34 12 give 0x1234. The result never exceeds 65535.
        return (((int) p[dataOffset++] & 0xff))
                + (((int) p[dataOffset++] & 0xff) << 8);
    }

	/**
	 * helper method to read image
	 * 
	 * @param p
	 * @return
	 */
	private static Image readImage(final byte[] p) {
		// An image entry is a 2-byte length followed by that many encoded image bytes. dataOffset
		// ends just past the image, ready for the next entry.
		final int sz = readInt(p);
        Image pRet = CreateImage(p, dataOffset, sz);
        dataOffset+= sz;
        return pRet;
    }

	private static Image CreateImage(final byte[] p, final int idx, final int sz) {
        return Image.createImage(p, idx, sz);
	}

	private static String getString(int id) {
		// Looks the id up in the current language's pack, which is loaded at the strings step;
		// before that step the pack is null and the lookup throws.
		return "" + _StrMgr_Pack[id];
	}

	/**
	 * get specific char metric
	 * 
	 * @param src
	 *            character
	 * @param metric
	 *            0 - X, 1 - Y, 2 - Width, 3 - height
	 * @return
	 */
	private static int getFontMetric(final int src, int metric) {
        // Each character code owns four bytes, so metric m of code c sits at c * 4 + m; for
        // example, the width of 'A' (65) is byte 262.
        return ((int) fontDescriptor[(src << 2) + metric] & 0xff);
    }

	private static void drawString(int id, Graphics g, int x, int y, int align) {
        // Resolves the id and uses the full screen width as the limit.
        drawString(getString(id), g, IGP_SCRW, x, y, align);
    }

	private static void drawString(String str, Graphics g, int max_w, int x,
			int y, int align) {
        drawString(str, g, max_w, x, y, align, 10);
    }

	/** Draw multiline String; line breaks after the 10th line are drawn as characters */
	private static void drawString(String str, Graphics g, int max_w, int x,
			int y, int align, int maxLines) {
		// Extra vertical gap between lines; at 0 every term that uses it vanishes.
		final int SPACING_V = 0;

		final int length = str.length();
		final int x_save = x;

		int line = 0;
		boolean l_space = false;
		boolean l_eol = false;
		boolean l_fill = true;

		// First pass, measuring. Each glyph adds its width minus 1 because neighbouring glyphs
		// overlap by one pixel, and each line gets 1 back at its end; for example, glyphs of width
		// 6 and 7 measure 5 + 6 + 1 = 12.
		s_line_w[0] = 0;
		s_text_w = 0;

		int c = 0;
		for (int cx1 = 0; cx1 < length; cx1++) {
			c = str.charAt(cx1);
			// A break is either a real '\n' or the two characters backslash and 'N', honoured only
			// while it leaves at most 10 lines because s_line_w holds 10 widths. After any other
			// backslash the backslash is kept and the next character is skipped.
			l_eol = (c == '\n' && line < 9);
			if (!l_eol && c == '\\') {
				cx1++;
				l_eol = (str.charAt(cx1) == 'N' && line < 9);
			}
			if (l_eol) {
				// Closes a line: adds the end pixel, keeps the widest line so far in s_text_w, and
				// starts the next width slot at 0.
				s_line_w[line] += 1;
				if (s_line_w[line] > s_text_w)
					s_text_w = s_line_w[line];
				s_line_w[++line] = 0;
				continue;
			}
			if (c != NULL && c != 1)
				s_line_w[line] += getFontMetric(c, 2) - 1;
		}

		s_line_w[line] += 1;
		if (s_line_w[line] > s_text_w)
			s_text_w = s_line_w[line];

		// Every line counts a full fontHeight; for example, three lines of a 12-pixel font measure
		// 36.
		s_text_h = ((line + 1) * fontHeight) + (line * SPACING_V);

		if (!bDetermineSizeOnly) {

			y += (SPACING_V * line) / 2;
			// Vertical anchoring uses the Graphics anchor bits: BOTTOM (0x20) moves up by the
			// whole height and VCENTER (0x02) by half of it; otherwise y is the top.
			if ((align & 0x20) != 0)// bottom
				y -= s_text_h;
			else if ((align & 0x02) != 0) // VCENTER
				y -= s_text_h >> 1;

			line = 0;

			// The clip is opened to the whole screen before drawing and again afterwards, because
			// each glyph narrows it to its own cell.
			SetClip(g, 0, 0, IGP_SCRW, IGP_SCRH);

			for (int cY = 0; cY < length; cY++) {
				c = str.charAt(cY);
				// At the start of each line x is reset, then moved left by that line's measured
				// width for RIGHT (0x08) or by half of it for HCENTER (0x01), so each line is
				// aligned on its own.
				if (l_fill) {
					x = x_save;
					if ((align & 0x08) != 0)
						x -= s_line_w[line];
					else if ((align & 0x01) != 0) // HCENTER
						x -= s_line_w[line] >> 1;
					l_fill = false;
				}
				l_eol = (c == '\n' && line < 9);
				if (!l_eol && c == '\\') {
					cY++;
					l_eol = (str.charAt(cY) == 'N' && line < 9);
				}
				if (l_eol) {
					// Drawn lines advance by fontHeight - 2, two pixels less per line than the
					// measuring pass assumed, so drawn text is slightly more compact than
					// s_text_h.
					y += fontHeight + SPACING_V - 2;
					line++;
					l_fill = true;
					l_space = true;
					continue;
				}

				// On the first character after a break: if the character two back (the one before
				// a two-character break) is a space, x moves left by half a space width; a space
				// that begins the line is not drawn and moves x right by half a space width
				// instead.
				if (l_space) {
					l_space = false;
					int cf = str.charAt(cY - 2);
					if (cf == ' ') {
						x -= (getFontMetric(cf, 2) - 1) >> 1;
					}
					if (c == ' ') {
						x += (getFontMetric(c, 2) - 1) >> 1;
						continue;
					}
				}

				// Each glyph is cut from the font image by its metrics, with the clip narrowed to
				// its cell so that neighbouring glyphs on the sheet do not show.
				SetClip(g, x, y, getFontMetric(c, 2), getFontMetric(c, 3));

				DrawRegion(g, fontImage[drawColor], getFontMetric(c, 0),
						getFontMetric(c, 1), getFontMetric(c, 2),
						getFontMetric(c, 3), x, y);
				x += getFontMetric(c, 2) - 1;
			}

			SetClip(g, 0, 0, IGP_SCRW, IGP_SCRH);
			// The colour choice lasts a single call.
			drawColor = 0;
		} else {
			// Measuring consumed the flag, so the next call draws unless a caller sets the flag
			// again.
			bDetermineSizeOnly = false;
		}
	}

	/**
	 * Calls default initialization of IGP Without Command Bar. game.
	 * 
	 * @param midlet
	 *            MIDlet.
	 * @param canvas
	 *            Canvas
	 * @param scrWidth
	 *            MIDP Canvas Width
	 * @param scrHeight
	 *            MIDP Canvas Height
	 */
	public static void initialize(MIDlet midlet, Canvas canvas, int scrWidth, int scrHeight){
		// Passes no listener, so this call does not turn on command-bar mode and softkey images
		// are drawn instead.
		IGP.initialize(midlet, canvas, scrWidth, scrHeight, null);
	}

	/**
	 * Calls default initialization of IGP. It is HIGLY recomend that you call
	 * this on MIDlet's constructor.
	 * 
	 * @param midlet
	 *            MIDlet.
	 * @param canvas
	 *            Canvas
	 * @param scrWidth
	 *            MIDP Canvas Width
	 * @param scrHeight
	 *            MIDP Canvas Height
	 * @param screenParent
	 *            screen reference for Canvas Command Listener notification
	 */
	public static void initialize(final MIDlet midlet, final Canvas canvas, final int scrWidth, final int scrHeight,
			final CommandListener screenParent) {
		
		// The size is stored before the guard below, so a repeated call after the first one only
		// updates the layout size and returns.
		IGP_SCRW = scrWidth;
		IGP_SCRH = scrHeight;
		IGP_HALF_SCRW = IGP_SCRW >> 1;
		IGP_HALF_SCRH = IGP_SCRH >> 1;
		
		if (MidletInstance != null) {
			return;
		}

		if (midlet == null) {
			throw new RuntimeException("MIDlet instance can't be null");
		}

		if (canvas == null) {
			throw new RuntimeException("Canvas instance can't be null");
		}
		
		// A listener turns on command-bar mode; one IGP object is created to act as the Canvas's
		// CommandListener while IGP runs.
		if (screenParent != null) {
			useCommandBar = true;
			
			if ( IGP.igpInstance == null ) {
				igpInstance = new IGP();
			}
			
			GameCmdListener = screenParent;
		}

		MidletInstance = midlet;
		GameInstance = canvas;
		
		// Attributes and the header are parsed only here, on the first successful call, so page
		// validity and IsAvailable are decided once.
		readAndParseURLs();
		
		final String code_version = IGP.signature;
		String str_code_version = code_version + "";
	}

	/**
	 * check a URL against the given rules:
	 * 1 - must not be empty, 2 - must not be DEL, 4 - must not be NO or 0
	 */
	private static boolean checkURL(String url, int rules) {

		// Rule bits: 1 rejects null or blank, 2 rejects DEL, and 4 rejects NO and 0, all compared
		// after trimming and upper-casing. For example, " no " fails with rules 7 but passes with
		// rules 3, and null passes only when bit 1 is clear.
		if (url == null)
			return ((rules & 1) == 0);
		// trim string
		final String url2 = url.trim();

		// cannot contain DEL, NO, 0,
		return (((rules & 1) == 0 || url2.length() != 0)
				&& ((rules & 2) == 0 || url2.toUpperCase().compareTo("DEL") != 0) && ((rules & 4) == 0
				|| url2.toUpperCase().compareTo("NO") != 0 
				&& url2.toUpperCase().compareTo("0") != 0)
		);
	}

	/**
	 * Looks up ID in the redirect list ("ID=value;...") and puts the value in
	 * place of XXXX in desti_link.
	 */
	private static String getRedirLink(final String redir_link, String ID,
			String desti_link) {
		// Example: redir_link "A=12;B=DEL" with ID "A" and template "pre-XXXX-post" gives
		// "pre-12-post"; ID "B" gives "DEL" unchanged; an empty, 0 or NO value gives an empty
		// string.
		String ret = "";
		try {
			if (desti_link == null || redir_link == null || ID == null) {
				return ret;
			}

			int start = redir_link.indexOf(ID + "=");

			desti_link = desti_link.trim();

			if (start < 0 || desti_link.length() <= 0) {
				return ret;
			}

			// Moves past "ID=" to the value, which ends at the next ';' or at the end of the list.
			start += ID.length() + 1;
			int end = redir_link.indexOf(";", start);

			if (end < 0) {
				end = redir_link.length();
			}

			ret = redir_link.substring(start, end).trim();

			if (ret.length() == 0 || ret.compareTo("0") == 0
					|| ret.toUpperCase().compareTo("NO") == 0) {
				return "";
			}
			// DEL values and every value for ID OP are returned raw, without applying the
			// template.
			if (ret.toUpperCase().compareTo("DEL") == 0
					|| ID.compareTo("OP") == 0) {
				return ret;
			}

			// If the template has no XXXX, indexOf returns -1, the substring call throws, and the
			// catch returns an empty string.
			final String str = "XXXX";
			end = desti_link.indexOf(str);
			// build the full redirection string
			ret = desti_link.substring(0, end) +
					ret + desti_link.substring(end + str.length());
		} catch (final Exception e) {
			ret = "";
		}
		return ret;
	}

	/***************************************************************************
	 * parse the URL of a splash page
	 **************************************************************************/
	private static void parseSplash(int index, String file, int rules,
			String redir_list, String redir_url) {
		try {

			String url = "";
			// In redirect mode the link is the entry for this page name from the attribute list
			// named redir_list, filled into redir_url; otherwise it is the attribute "URL-" plus
			// the page name. An absent attribute gives null, which rule 1 rejects.
			if (b_useIGPRedir) {
				url = getRedirLink( getAppProperty(redir_list),
						file, redir_url);
			} else {
				url = getAppProperty("URL-" + file);
			}

			if (checkURL(url, rules)) {
				if (url.toUpperCase().compareTo("NO") != 0
						|| url.toUpperCase().compareTo("0") != 0) {
					PageURLs[index] = url;
					PageValid[index] = true;
				}
			}
		} catch (final Exception e) {
		}
	}

	/***************************************************************************
	 * parse a page list from the appManager
	 **************************************************************************/
	private static void parseList(int index, String[] file, int cItem,
			int textID, String redir_list) {
		// The arrays are sized for every item but filled only for valid ones, with cStr counting
		// the valid items kept so far.
		int LIST_Number = file.length;
		(LIST_URLs)[index] = new String[LIST_Number];
		(ValidLISTIdx)[index] = new int[LIST_Number];
		(LIST_Texts)[index] = new int[LIST_Number];
		
		int cStr = 0;

		// skip this lists when target operator is orange france
		if ( bOrangeCatalog ) {
			// Returning here leaves the list arrays allocated but empty and the list page invalid.
			return;			
		}
		
		String szRedirURL = "";		
		// In redirect mode redir_list is replaced by the attribute it names. Items of lists other
		// than 2 use the game template; list 2 uses the operator link with a ctg placeholder.
		if (b_useIGPRedir) {
			try {
				redir_list = getAppProperty(redir_list);
				if ( index != 2 ){
					szRedirURL = s_URL_TEMPLATE_GAME;
				}
				else if ( s_urlOperator.length() > 0) {
					szRedirURL = s_urlOperator + "&ctg=XXXX";
				}
			} catch (final Exception e) {
			}
		}

		// Each item is tried on its own, so an exception for one item, such as a missing operator
		// link, drops only that item.
		for (int cIdx = 0; cIdx < file.length; cIdx++) {
			try {
				String listURL = "";				
				// the last item of a WN/BS list links to its catalog
				if (index != 2 && cIdx == LIST_Number - 1) {					
					// Outside redirect mode the last item takes the bare list attribute. In
					// redirect mode it is looked up in IGP-CATEGORIES and filled into the operator
					// template, and only when an operator link is set.
					if (b_useIGPRedir == false) {
						listURL = getAppProperty(PAGE_LIST_PREFIXES[index]);
					}
					else if ( s_urlOperator.length() > 0 ) {
						listURL = getRedirLink(
								getAppProperty("IGP-CATEGORIES"),
								file[cIdx],
								s_urlOperator + "&ctg=XXXX"
								);
					}
				} else if ( b_useIGPRedir ) {
						// GLDT items use the game template and CATALOG items link straight to the
						// operator URL, whatever template the list itself uses.
						if ( file[cIdx].compareTo("GLDT") == 0 ) {
							listURL = getRedirLink( redir_list, file[cIdx], s_URL_TEMPLATE_GAME );
						} else if ( file[cIdx].compareTo("CATALOG") == 0 ) {
							listURL = s_urlOperator;
						} else {
							listURL = getRedirLink( redir_list, file[cIdx], szRedirURL );
						}
				} else {
					listURL = getAppProperty(PAGE_LIST_PREFIXES[index] + "-"
							+ file[cIdx]);
				}
				// cannot be null
				// cannot contain DEL
				// cannot contain NULL
				
				if (checkURL(listURL, 7)) {
					(LIST_URLs)[index][cStr] = listURL;
					(ValidLISTIdx)[index][cStr++] = cIdx;
					(LIST_Texts)[index][cIdx] = textID + cIdx;
				}

			} catch (final Exception e) {
			}
		}
		// we need at least one list-based page present for us to show the list
		if (cStr > 0) {
			// Example: four items of which only items 0 and 2 are valid give LIST_nbItems 2,
			// LIST_URLs holding their two links, and ValidLISTIdx starting {0, 2}.
			PageValid[PAGE_WN_CATALOG + index] = true;
			LIST_nbItems[index] = cStr;
		}
	}

	/**
	 * reads a StringList on the chunk and pass to obj reference
	 */
	private static String[] readHeaderList ( final byte[] _chunk )
	{
		// A list is a 2-byte count followed by entries of a 2-byte length plus that many bytes,
		// decoded with the platform's default encoding. dataOffset ends after the last entry,
		// ready for the next header field.
		final String[] obj = new String[ readInt ( _chunk )];
		for ( int c = 0; c < obj.length; ++c ) { 
			final int size = readInt(_chunk);
			obj[c] = new String ( _chunk, dataOffset, size );
			dataOffset += size;
		}
		return obj;
	}

	/**
	 * Computes the string ids that follow the promo texts.
	 */
	private static void initGenericIndex( 
		final String promos[],
		final boolean isOrangeCatalog ) {
		{
			// String ids 0 to 4 + (promos - 1) are page titles, one per page id, and the fixed
			// texts follow them. With three promos offset becomes 6, so CATALOG_ORANGE is 7,
			// SELECT 11, EXIT_CONFIRM 21 and WN_GAME_0 22; with zero or one promo offset stays 4.
			int offset = 4;
			//
			offset += promos.length - 1 > 0 ? promos.length - 1 : 0;
			
			// The item texts
			IGP_TEXT_CATALOG_ORANGE	 		= ++offset;
			IGP_TEXT_VISIT_YOUR_PORTAL 		= IGP_TEXT_CATALOG_ORANGE + 1;
			IGP_TEXT_PRESS_5_TO_VISIT 		= IGP_TEXT_VISIT_YOUR_PORTAL + 1;
			IGP_TEXT_PRESS_5_TO_GET_IT 		= IGP_TEXT_PRESS_5_TO_VISIT + 1;
			IGP_TEXT_SELECT 				= IGP_TEXT_PRESS_5_TO_GET_IT + 1;
			IGP_TEXT_BACK 					= IGP_TEXT_SELECT + 1;
			IGP_TEXT_TOUCHVISIT 			= IGP_TEXT_BACK + 1;
			IGP_TEXT_TOUCHGET 				= IGP_TEXT_TOUCHVISIT + 1;
			IGP_TEXT_DPADVISIT 				= IGP_TEXT_TOUCHGET + 1;
			IGP_TEXT_DPADGET 				= IGP_TEXT_DPADVISIT + 1;
	
			IGP_TEXT_GLIVE_1 				= IGP_TEXT_DPADGET + 1;
			IGP_TEXT_GLIVE_2 				= IGP_TEXT_GLIVE_1 + 1;
			IGP_TEXT_GLIVE_PRESS 			= IGP_TEXT_GLIVE_2 + 1;
			IGP_TEXT_GLIVE_TOUCH 			= IGP_TEXT_GLIVE_PRESS + 1;
			
	
			IGP_EXIT_CONFIRM 				= IGP_TEXT_GLIVE_TOUCH + 1;
	
			IGP_TEXT_WN_GAME_0 				= IGP_EXIT_CONFIRM + 1;
			// BS item texts come after all WN item texts, so WNList must already have been read
			// from the header.
			IGP_TEXT_BS_GAME_0 				= IGP_TEXT_WN_GAME_0 + WNList.length;	
		}
	}
	
	/**
	 * Header flags read by readAndParseURLs. bHeaderHasOrangeCatalog also moves the chunk index
	 * that loadGLiveResources reads, and bHeaderHasGLive is required for GLive to count as
	 * available.
	 */
	static boolean bHeaderHasOrangeCatalog	= false;
	static boolean bHeaderHasGLive			= false;
	
	/***************************************************************************
	 * Parse AppManager attributes and store valid URLs and offers
	 **************************************************************************/
	private static void readAndParseURLs() {
		String promos[];
		{
			try {
				// Chunk 0 is the header: an ignored 2-byte field; the language, promo, WN, BS and
				// catalog name lists; two 2-byte flags where 1 means set; and a length-prefixed
				// version string.
				openDataIGP();
				final byte[] header = readDataIGP(0);
				// read all the language strings
				readInt(header);
				AvailableLanguages = readHeaderList(header);
				promos = readHeaderList(header);
				// read all the wn items
				WNList = readHeaderList(header);
				// read all the bs items
				BSList = readHeaderList(header);
				// read all the catalog items
				CatalogList = readHeaderList(header);
				// read the has orange flag
				bHeaderHasOrangeCatalog = ( readInt( header ) == 1 );
				// read the has glive flag
				bHeaderHasGLive = ( readInt( header ) == 1 );
								
				// read and check the data/code version
				try {
					final int cS = readInt(header);
					DATA_VERSION = new String(header, dataOffset, cS);
					if (!DATA_VERSION.equals(CODE_VERSION)) {
					}
				} catch (Exception e) {
					IsAvailable = false;
				}
				
				// The table is closed again; the loader reopens it at its open step.
				closeDataIGP();
			} catch (Exception e) {
				// Any header failure, including a missing resource, leaves IsAvailable false and
				// skips all link parsing.
				IsAvailable = false;
				return;
			}
		}

		initGenericIndex(promos, bHeaderHasOrangeCatalog);
		
		// promo images
		NumberOfPromos = promos.length;
		// Five fixed pages follow the promos: the operator promotion, the two lists, the operator
		// page and page 7.
		NumberOfPages = NumberOfPromos + 5;

		// no page can be valid at the moment
		PageURLs = new String[9];
		// Nine slots cover page ids 0 to 8 whatever the promo count.
		PageValid = new boolean[9];
		
		for (int cntPag = 0; cntPag < PageValid.length; cntPag++) {
			PageValid[cntPag] = false;
		}

		// set lists

		// redirect links and redirect items
		LIST_URLs = new String[3][];
		ValidLISTIdx = new int[3][];
		LIST_Texts = new int[3][];
		LIST_nbItems = new int[3];

		try{			
			// 0 = NO, else YES
			final int orangeVal = Integer.parseInt(getAppProperty("URL-ORANGE"));
			
			// only orange France is allowed to set this 
			if ( !bHeaderHasOrangeCatalog && orangeVal == 1  ) {
				throw new RuntimeException("Trying load Orange France but Resources are not present on dataIGP\n" +
						"Have you checked include Orange France option at IGPDataConfig.properties file?");
			}
			// it means IGP was packaged to orange and operator is orange
			bOrangeCatalog = ( bHeaderHasOrangeCatalog ) && ( orangeVal == 1);			
		}
		catch( Exception ex ){
			
		}
		
		// get game template and by-pass checks
		// only do the redir if template exist
		try {
			// getAppProperty returns null for an absent attribute, which leaves redirect mode off.
			s_URL_TEMPLATE_GAME = getAppProperty("URL-TEMPLATE-GAME");
			if (s_URL_TEMPLATE_GAME != null) {
				s_URL_TEMPLATE_GAME = s_URL_TEMPLATE_GAME.trim();
				b_useIGPRedir = true;
			}
		} catch (Exception e) {
			b_useIGPRedir = false;
		}

		// Promo c becomes page id c, checked against all three rules.
		for (int c = 0; c < NumberOfPromos; c++) {
			parseSplash(c, promos[c], 7, "IGP-PROMOS", s_URL_TEMPLATE_GAME);
		}
		promos = null;

		try {
			String url_opr = getAppProperty("URL-OPERATOR");

			if (checkURL(url_opr, 7)) {
				s_urlOperator = url_opr;
			}

			// URL-PT may encode line breaks as a backslash followed by n or N; these become real
			// newlines and the text is upper-cased, so "ok", a break and "pts" become OK and PTS
			// on two lines.
			String str = getAppProperty("URL-PT");
			if (str != null) {
				s_textPt = "";
				int len = str.length();
				for (int i = 0; i < len; i++) {
					char ch = str.charAt(i);
					if (i < len - 1 && ch == '\\'
							&& (str.charAt(i + 1) == 'n' || str.charAt(i + 1) == 'N')) {
						s_textPt += '\n';
						i++;
					} else {
						s_textPt += ch;
					}
				}

				s_textPt = s_textPt.toUpperCase();
				if (!checkURL(s_textPt, 7)) {
					s_textPt = null;
				}
			}
		} catch (Exception e) {
		}

		// parse promotion.
		if (!bOrangeCatalog && checkURL(s_urlOperator, 7)) {
			// The operator promotion page requires an operator link and uses its IGP-CATEGORIES
			// entry filled into the operator template.
			parseSplash(NumberOfPromos, "PROMO", 7, "IGP-CATEGORIES",
					s_urlOperator + "&ctg=XXXX");
		}

		// parse list redir
		parseList(0, WNList, NumberOfPromos + 1, IGP_TEXT_WN_GAME_0, "IGP-WN");
		parseList(1, BSList, NumberOfPromos + 2, IGP_TEXT_BS_GAME_0, "IGP-BS");

		// The operator page is valid only when IGP-CATEGORIES has a usable OP entry and the
		// operator link itself passes checkURL; its link is the operator URL unchanged.
		if (!bOrangeCatalog
				&& (checkURL(
				getRedirLink(getAppProperty("IGP-CATEGORIES"),
						"OP", s_urlOperator), 7))) {
			
			PageURLs[PAGE_PROMO_OP] = s_urlOperator;	
			if ( checkURL( s_urlOperator, 7)) {
				PageValid[PAGE_PROMO_OP] = true;
			}
		}

		// In the bOrangeCatalog case page 7 takes the place of the operator promotion, the
		// operator page and both lists (all skipped above) and opens the operator URL.
		if ( bOrangeCatalog ) {
			try{				
	            if ( checkURL( s_urlOperator, 7))
	            {
	                PageURLs[ 7 ] = s_urlOperator;
	                PageValid[ 7 ] = true;
	            }
			}
			catch( Exception e ) {	
				
			}
		}
		
		try {
			// A missing URL-GLIVE throws on trim and leaves GLive unavailable. Otherwise the link
			// needs an http or https scheme and the header's GLive flag.
			GLiveURL = getAppProperty( "URL-GLIVE" ).trim();
			
			if (  ( GLiveURL.startsWith( "http://" ) || GLiveURL.startsWith( "https://" ) )
					&& bHeaderHasGLive ) {
				IsGLiveAvailable = true;
			} else {
				IsGLiveAvailable = false;
			}
		} catch ( Exception e ) {
			IsGLiveAvailable = false;
		}
		
		ValidRealPages = getPagesCount();
		
		if ( ValidRealPages > 0 ) {
			IsAvailable = true;
		}
	}
	
	public static boolean IsAvailable() {
        return IsAvailable;
     }

	public static void enterIGP( String backgroundName, int language ) {
		// Must follow initialize, which fills AvailableLanguages, the page tables and the lists
		// used here.
		GLiveRunning = false;
		commonConstruct( backgroundName, language );
		
		// Loader length covering the promos and the fixed pages. For example, with three promos it
		// is 13, so STATE_INIT runs loadResources for steps -1 to 12 before showing the first
		// page.
		TotalLoadingSteps = 4 + NumberOfPromos + 1 + 1 + 1
				+ 1 + 1 + 1;

		// The visit is recorded in the record store before anything is shown.
		MarkIGPsAsVisited();
		
		// Starts at the first valid page. This is -1 only when no page is valid, and then
		// IsAvailable is false, so update returns at once.
		CurrentPageID = getFirstValidPage();

		// In command-bar mode the Canvas reports its commands to igpInstance until the exit state
		// restores the game's listener.
		if ( useCommandBar ) {
			((Displayable) GameInstance).setCommandListener(igpInstance);
		}
	}
	
	private static void commonConstruct( String bg, int lang ) {
		// An out-of-range language leaves every field untouched, including the state machine.
		if ( lang < 0 || lang >= AvailableLanguages.length ) {
			return;
		}
		
		CurrentLanguage = ( lang <= AvailableLanguages.length ) ? lang : 0;
		StringLoading = bg;
		BOX_COLOR = COLOR_RED;
		
		lastPointerX = -1;
		lastPointerY = -1;
		
		// Starting at -1 makes the first STATE_INIT call run step -1. In the IGP flow getIGPType
		// maps that step to type -2, which loads nothing, and the arrays are allocated at step 0;
		// in GLive, step -1 allocates them.
		CurrentLoadingStep = -1;
		
		// enters in the run statemachine.
		CurrentState = STATE_INIT;
		lastState = -1;
		
		CurrentPageID = PAGE_PROMO_WN1;
		
		// list
		s_igpListDisplayItemStart = 0;
		s_ItemListIndex = 0;
		// Ten line widths, the most drawString lays out.
		s_line_w = new int[10];
		
		// IGP is now running
		IGPRunning = true;

		sysFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}
	
	public static void enterGLive( String backgroundname, int language ) {
		commonConstruct( backgroundname, language );
		// Applied after commonConstruct, which has just reset the box to red.
		BOX_COLOR = COLOR_ORANGE;
		
		// Loader steps -1 to 4 map directly to load types, and step 4 loads the GLive image.
		TotalLoadingSteps = 5;
		MarkGLiveAsVisited();
		
		GLiveRunning = true;
		// Page id 8 is outside the IGP page flow; initPage and paint take their GLive branches
		// instead.
		CurrentPageID = 8;

		if ( useCommandBar ) {
			((Displayable) GameInstance).setCommandListener(igpInstance);
		}
	}
	
	private static int getPagesCount() {
		int ret = 0;
		for ( int cntPag = 0; cntPag < PageValid.length; cntPag++ ) {
			if ( PageValid[cntPag] ) {
				ret++;
			}
		}
		
		return ret;
	}
	
	private static int getFirstValidPage() {
		for ( int cntPag = 0; cntPag < PageValid.length; cntPag++ ) {
			if ( PageValid[cntPag] ) {
				return cntPag;
			}
		}
		
		return -1;
	}

	/**
	 * Maps a loader step to a load type. Example with three promos (NumberOfPages 8) and base 5:
	 * steps 0 to 4 give -1, 0, 1, 2, 3; steps 5 to 7 give 4 (promo images); step 8 gives 5
	 * (operator promotion); steps 9 to 12 give 7, 8, 9, 10; later steps give 11.
	 */
	private static int getIGPType(int step, int base) {
		if (step <= base -1) {
			return step - 1;

		} else if (step > NumberOfPages + base - 1) {
			return 11;

		} else {
			int counter = step - base;
			if (counter < NumberOfPromos) {
				return 4;

			} else {
				counter -= NumberOfPromos;
				if (counter == 0)
					return 5;
				else {
					counter -= 1;
					return 6 + 1 + counter;

				}
			}
		}
	}

	/**
	 * Load resources pertinent to step
	 * 
	 * @param step
	 */
	private static void loadResources(int step) {
		byte[] p = null;
		// Each chunk is parsed from its start with a freshly read array.
		dataOffset = 0;
		// get index type for current step
		int idx_type;
		int _chunk;
		// GLive uses the step as both type and chunk index. The IGP flow maps the step through
		// getIGPType and reads chunk step - 1, so step 2 reads the strings from chunk 1 and the
		// first promo (step 5) comes from chunk 4.
		if( GLiveRunning ) {
			idx_type = step;
			_chunk = step;
		} else {
			idx_type = getIGPType(step, 5);
			_chunk = step - 1;
		}

		// From step 5 on, step 5 + k belongs to page id k.
		int CHUNK_PAGE_ID = step - 5;

		// For page ids 1 to NumberOfPages - 2, GlobalImages[IMG_OPERATOR_D] is stored as the page
		// image before the type switch, so it stays in place when that step loads nothing into
		// PageImages, as with the list pages whose image drawList shows.
		if ( !GLiveRunning && CHUNK_PAGE_ID > 0 && step < NumberOfPages + 4) {
			// change background page image
			if (step == 0) {
				if (!PageValid[CHUNK_PAGE_ID]) {
					return;
				} else {
					PageImages[CHUNK_PAGE_ID] = GlobalImages[IMG_OPERATOR_D];
				}
			} else {
				 PageImages[CHUNK_PAGE_ID] = GlobalImages[IMG_OPERATOR_D]; 	
			}
		}
		switch (idx_type) {
		// Allocates every image array before any chunk is read; list image arrays take the full
		// item counts.
		case -1:
			GlobalImages = new Image[12];
			PageImages = new Image[NumberOfPages];
			// contains all wn/bs items images
			LIST_Images = new Image[3][];
			LIST_Images[0] = new Image[WNList.length];
			LIST_Images[1] = new Image[BSList.length];
			LIST_Images[2] = new Image[CatalogList.length];
			break;
		// Opens the chunk table for the chunk reads in the following steps.
		case 0:
		{
			openDataIGP();
		}
		break;
		case 1:
		{
			// loads only the selected string from languages
			p = readDataIGP(_chunk);
			
			// skip the languages before the current one
			for (int c = 0; c < CurrentLanguage; c++) {
				// Each language block begins with its 2-byte size, so earlier languages are
				// skipped whole; for example, language 2 skips two blocks.
				int cSize = readInt(p);
				dataOffset += cSize;
			}

			// read string ignore the size
			readInt(p);
			// Inside the block: a size, the byte length of all strings and those bytes, another
			// size, then a 2-byte count followed by count - 1 end offsets.
			int len = readInt(p);
			_StrMgr_Pack = new String[len];
			byte[] stringArray = new byte[len];
			System.arraycopy(p, dataOffset, stringArray, 0, len);
			dataOffset += len;
			
			readInt(p);
			int count = ((int) p[dataOffset++] & 0xff);
			count |= ((int) p[dataOffset++] & 0xff) << 8;
			_StrMgr_Offsets = new short[count];
			
			for (int cntOffset = 0; cntOffset < count - 1; cntOffset++) {
				_StrMgr_Offsets[cntOffset] = (short) ((int) p[dataOffset++] & 0xff);
				_StrMgr_Offsets[cntOffset] += (short) (((int) p[dataOffset++] & 0xff) << 8);
			}

			// The last string's end is not stored, so it is set to the block length; string i then
			// spans from end i - 1 (or from 0) up to end i.
			_StrMgr_Offsets[count - 1] = (short) len;
			
			for (int cntOffset = 0; cntOffset < count; cntOffset++) {
				int start, end;
				// Example: ends {3, 3, 8} give string 0 from bytes 0 to 2, skip string 1 because
				// it is empty, leaving its slot null, and give string 2 from bytes 3 to 7.
				start = cntOffset == 0 ? 0
						: _StrMgr_Offsets[cntOffset - 1] & 0xFFFF;
				end = (_StrMgr_Offsets[cntOffset] & 0xFFFF) - start;

				if (end == 0) {
					continue;
				}
				try {
					_StrMgr_Pack[cntOffset] = new String(stringArray, start,
							end, "UTF-8");

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			
			// Command labels need the strings, which is why the commands are created here rather
			// than in initialize.
			if (useCommandBar) {
				cmdSelect = new Command(getString(IGP_TEXT_SELECT),
						Command.OK, 1);
				cmdBack = new Command(getString(IGP_TEXT_BACK), Command.BACK, 1);
				setCommandBar(true, true);
			}
		}
		break;
		case 2: {
			// create fonts
			fontImage = new Image[2];
			p = readDataIGP(_chunk);

			// fSize is the font image's length. The cursor is rewound so that readImage reads that
			// length again together with the image.
			int fSize = readInt(p);
			dataOffset = 0;

			fontImage[0] = readImage(p);
			// The red copy is built from the same bytes only after fontImage[0] exists, because
			// createFont rewrites palette entry 1 inside p.
			fontImage[1] = createFont(p, 2, fSize, 1, COLOR_RED);

			// create a table of the charsets offset information
			fSize = readInt(p);
			// After the image come the glyph table's byte size and a code count that sizes the
			// table as (n + 1) * 4 bytes. Each 6-byte entry is a 2-byte code plus its 4 metric
			// bytes, copied to code * 4.
			fontDescriptor = new byte[(readInt(p) + 1) * 4];
			for (int cntOffset = 0, c = 0; cntOffset < (fSize / 6); cntOffset++) {
				c = readInt(p) << 2;
				
				System.arraycopy(p, dataOffset, fontDescriptor, c, 4);
				dataOffset += 4;
			}
			// height of the space character
			fontHeight = fontDescriptor[32 * 4 + 3];
		}
		break;
		case 3:
			// load base images
			p = readDataIGP(_chunk);
			
			// Reads twelve length-prefixed images in a row from the base-image chunk.
			for (int cntImg = 0; cntImg < 12; cntImg++) {
				GlobalImages[cntImg] = readImage(p);
			}
			break;
		// Releases the chunk table.
		case 11:
			closeDataIGP();
			break;
		default:
			if( GLiveRunning ){
				loadGLiveResources(idx_type);
			}else{
				loadIGPResources(idx_type,_chunk,CHUNK_PAGE_ID);
			}
			break;
		}
	}
	/**
	 * Responsable for loading all Page Things.
	 * 
	 * */
	
	private static void loadIGPResources(final int idx_type,final int _chunk,int CHUNK_PAGE_ID) {
		int echunk = 0;
		byte[] p = null;
		switch (idx_type) {
		// Promo steps load one image each from their own chunk; PageImages is indexed by page id,
		// not by chunk.
		case 4:
		case 6:
			PageImages[CHUNK_PAGE_ID] = readImage(readDataIGP(_chunk));
			break;
		// The operator promotion image is kept separately, in PagePromotionImage, which paint
		// draws on page PAGE_PROMO_1.
		case 5:
			PagePromotionImage = readImage(readDataIGP(_chunk));	
			break;
		// Case 7 falls through into case 8. A list chunk holds images for every item except the
		// last, which uses GlobalImages[IMG_OPERATOR_U]; for example, four WN items read three
		// images.
		case 7:
			echunk = WNList.length - 1;
		case 8:
			if(idx_type == 8){
				echunk = BSList.length - 1;
			}
			// Types 7 and 8 become list indices 0 and 1.
			int listIdx = idx_type - 7;
			p = readDataIGP(_chunk);
			int l;
			for (l = 0; l < echunk; l++) {
				LIST_Images[listIdx][l] = readImage(p);
			}
			// the last item uses a shared image
			LIST_Images[listIdx][l] = GlobalImages[IMG_OPERATOR_U];
			break;
		// The operator page image comes from the same chunk as the operator promotion. The first
		// two bytes (the length prefix) are skipped and one palette colour is swapped; the result
		// is null if that colour is not found.
		case 9:	
			PROMOTION_CHUNK_ID = NumberOfPromos + PAGE_WN_CATALOG;
			p = readDataIGP(PROMOTION_CHUNK_ID);
			int start = 2;
			int size = p.length - 2;
			PageImages[CHUNK_PAGE_ID] = createImageFromPal(p, start, size, 0xFF3300, 0x00598B);
		break;
		// Only in the bOrangeCatalog case does this page have a chunk: the second to last, holding
		// the page image followed by the logo.
		case 10:
			if ( bOrangeCatalog ) {
				p = readDataIGP( _lib_nChunks - 2 );
				PageImages[CHUNK_PAGE_ID] = readImage( p );
				PageFROGLogo = readImage( p );
			}
		break;
		}
	}
	
	private static void loadGLiveResources( final int idx_type )
	{
		switch( idx_type )
		{
			case 4:
			{
				// Without the extra catalog chunk, the GLive image is the last readable chunk
				// (_lib_nChunks - 2). When the catalog chunk is present it occupies that place,
				// and the image is one chunk earlier.
				GLiveImage	= readImage(	readDataIGP( _lib_nChunks - 1 - ( bHeaderHasOrangeCatalog ? 2 : 1 ) )	);
			}
			break;
		}
	}
	
	/**
	 * Unloads resources from beginning of WN to all resources (includes fonts
	 * and strings)
	 * 
	 * @param all
	 */
	private static void unloadResources(boolean all) {

		// A partial unload drops the page and list images but keeps strings, fonts, base images
		// and the chunk table, so one page can be reloaded. With all set, those are released too,
		// along with the arrays themselves.
		PagePromotionImage = null;

		// LIST_Images must already exist, so this may only run after the loader's allocation step.
		for (int cntImages = 0; cntImages < LIST_Images.length; cntImages++) {
			if ((LIST_Images)[cntImages] != null) {
				for (int i = 0; i < (LIST_Images)[cntImages].length; i++) {
					(LIST_Images)[cntImages][i] = null;
				}
			}
		}

		for (int cntImages = 0; cntImages < NumberOfPages; cntImages++) {
			PageImages[cntImages] = null;
		}

		if (all) {
			closeDataIGP();
			
			fontDescriptor = null;
			fontImage = null;
			
			for ( int cntImages = 0; cntImages < 12; cntImages++ ) {
				GlobalImages[cntImages] = null;
			}
			
			GlobalImages = null;
			
			GLiveImage = null;

			_StrMgr_Offsets = null;
			_StrMgr_Pack = null;
			s_line_w = null;
			StringLoading = null;

			PageImages = null;
			PageFROGLogo = null;
			LIST_Images = null;
		}

		System.gc();
	}

	/**
	 * find the start of chunk and return offset.
	 * 
	 * @param src
	 * @param idx
	 * @param sz
	 * @param tmp
	 * @return
	 */
	private static int getPNGChunkOffset(byte[] src, int idx, int sz, String tmp) {
		// Returns the index of the first four bytes equal to the tag, which in a PNG is a chunk
		// type following its 4-byte length, or -1 when there is none, so callers test for a
		// positive index.
		int i1 = -1;
		for (int cntChar = idx; cntChar < sz - 4; cntChar++) {
			if (((int) src[cntChar] & 0xff) == tmp.charAt(0)
					&& ((int) src[cntChar + 1] & 0xff) == tmp.charAt(1)
					&& ((int) src[cntChar + 2] & 0xff) == tmp.charAt(2)
					&& ((int) src[cntChar + 3] & 0xff) == tmp.charAt(3)) {
				return cntChar;
			}
		}
		return i1;
	}

	/**
	 * find color on the pallette and replace with color. otherwise it just draw
	 * it normally
	 * 
	 * @param data
	 * @param offset
	 * @param size
	 * @param color
	 * @param needle
	 * @return
	 */
	private static Image createImageFromPal(byte[] data, int offset,
			int size, int color, int needle) {

		int plteIdx = getPNGChunkOffset(data, offset, size, "PLTE");
		int transIdx = getPNGChunkOffset(data, offset, size, "tRNS");

		Image ret = null;
		
		// Both PLTE and tRNS must be found, otherwise the result is null. A PNG chunk length is
		// the 4-byte big-endian value just before the type.
		if ( plteIdx > 0 && transIdx > 0 ) {
			// these weight 4 bytes each
			int chunkSize = ((((int) data[plteIdx - 4]) << 24) & 0xFF000000)
					+ ((((int) data[plteIdx - 3]) << 16) & 0x00FF0000)
					+ ((((int) data[plteIdx - 2]) << 8) & 0x0000FF00)
					+ ((((int) data[plteIdx - 1]) << 0) & 0x000000FF);
			
			for (int byteIndexR = 0; byteIndexR < chunkSize; byteIndexR++) {
				// Only entries with non-zero tRNS alpha are considered, and the first whose RGB
				// equals color is replaced by needle.
				if (data[transIdx + 4 + byteIndexR] != 0) {
					if (((int) data[plteIdx + 4 + 3 * byteIndexR] & 0xff) == ((color & 0xFF0000) >> 16 & 0xff)
							&& ((int) data[plteIdx + 4 + 3 * byteIndexR + 1] & 0xff) == ((color & 0x00FF00) >> 8 & 0xff)
							&& ((int) data[plteIdx + 4 + 3 * byteIndexR + 2] & 0xff) == ((color & 0x0000FF) & 0xff)
							) {
						int originalColor = ArrayToInt(data, plteIdx + 4 + 3
								* byteIndexR, 3);
						IntToArray(data, plteIdx + 4 + 3 * byteIndexR, 3,
								needle);
						// The PNG CRC-32 covers the chunk type and its data, so chunkSize + 4
						// bytes are copied starting at the type.
						byte[] tmp = new byte[chunkSize + 4];
						System.arraycopy(data, plteIdx, tmp, 0, tmp.length);
						// load the CRC table
						long magic = 0xEDB88320L;
						// CRC-32 algo
						final long[] CRCTable = new long[256];
						// Reflected CRC-32 table for polynomial 0xEDB88320, rebuilt on every call.
						for (int n = 0; n < 256; n++) {
							long c = n;
							for (int k = 0; k < 8; k++) {
								if ((c & 1) == 1) {
									c = magic ^ (c >> 1);
								} else {
									c = c >> 1;
								}
							}
							CRCTable[n] = c;
						}
						// PNG's CRC starts at all ones and is XORed with all ones at the end.
						long crc = 0xffffffffL;
						final int len = tmp.length;
						for (int x = 0; x < len; x++) {
							crc = CRCTable[(int) (crc ^ tmp[x]) & 0xFF]
									^ (crc >> 8);
						}
						crc ^= 0xffffffffL;
						final int oldCrc = ArrayToInt(data, plteIdx + 4
								+ chunkSize, 4);
						// The new CRC is written right after the chunk data so that the decoder
						// accepts the edited palette.
						IntToArray(data, plteIdx + 4 + chunkSize, 4, (int) crc);

						tmp = null;

						System.gc();

						ret = Image.createImage(data, offset, size);

						// After decoding, the palette entry and the CRC are restored, leaving the
						// chunk bytes as they were.
						IntToArray(data, plteIdx + 4 + 3 * byteIndexR, 3,
								originalColor);
						IntToArray(data, plteIdx + 4 + chunkSize, 4, oldCrc);
						break;
					}
				}
			}
		}
		
		return ret;
	}

	private static void IntToArray(byte[] arr, int offset, int nb, int x) {
		// Writes the low nb bytes of x big-endian; for example, nb 3 with 0x123456 writes 12, 34,
		// 56.
		for (int c = nb - 1; c >= 0; c--) {
			arr[offset + nb - 1 - c] = (byte) ((x & (0xff << (8 * c))) >> (8 * c));
		}
	}

	private static int ArrayToInt(byte[] arr, int offset, int nb) {
		// Reads nb bytes big-endian and masks each one, so a byte's sign extension cannot reach
		// higher bits; the inverse of IntToArray.
		int x = 0;
		for (int c = nb - 1; c >= 0; c--) {
			int k = ((int) arr[offset + nb - 1 - c] << (8 * c))
					& (0xff << (8 * c));
			x += k;
		}
		return x;
	}

	/**
	 * Updates igp logic with key event.
	 * 
	 * @param scanCode
	 *            action code (one of the ACTION_ values).
	 * @return true if returns from igp.
	 */
	public static boolean update(final int scanCode) {
		
		// Returns true at once when the active flow has nothing to show, so the game can leave
		// immediately.
		if (( GLiveRunning && !isGLiveAvailable() )
				|| ( !GLiveRunning && !IsAvailable )) {
			return true;
		}

		switch (CurrentState) {

		case STATE_INIT: {
			// One loading step per call: the game keeps calling update with any code while paint
			// shows the bar. Once all steps are done, the first page is initialised and every page
			// image is checked against the screen size.
			if (CurrentLoadingStep >= TotalLoadingSteps) {
				CurrentState = STATE_PAGE;
				initPage();
				if ( !GLiveRunning )
				{
					for ( int c = 0; c < PageImages.length; ++c )
					{
						if ( PageImages != null && PageImages[ c ] != null )
						{
							// A page image larger than the screen raises a RuntimeException
							// instead of being clipped.
							if ( PageImages[ c ].getWidth() > IGP_SCRW ) {
								throw new RuntimeException( "IGP::Page " + c + " image width bigger than Screen width(" + IGP_SCRW + ")" );
							}
							
							if ( PageImages[ c ].getHeight() > IGP_SCRH ) {
								throw new RuntimeException( "IGP::Page " + c + " image height bigger than Screen height(" + IGP_SCRH + ")" );
							}
						}
					}
				}
			} else {
				loadResources( CurrentLoadingStep );
			}

			// The counter also advances on the call that switches to STATE_PAGE, so it ends one
			// above TotalLoadingSteps, a value drawProgressBar clamps.
			CurrentLoadingStep++;
		}
			break;

		case STATE_PAGE:

			/** Page Keys **/
			switch ( scanCode )
			{
				case ACTION_UP:
				{
					// Moving up past the first row shown scrolls the window up by one row.
					if ( bIsListPage && s_ItemListIndex > 0 ) {
						s_ItemListIndex--;
						int visible = s_ItemListIndex - s_igpListDisplayItemStart;
						if ( visible < 0 ) {
							s_igpListDisplayItemStart--;
						}
					}
				}
				break;
				
				case ACTION_LEFT:
				{
					// With a single valid page there is nowhere to go; with more than one, the
					// wrap-around search below stops at the next valid page.
					if ( ValidRealPages <= 1 ) {
						break;
					}
					
					// Steps back with wrap-around from 0 to 8, skipping invalid ids; for example,
					// with valid pages {0, 4, 6}, a left press on page 0 lands on page 6.
					if ( CurrentPageID == 0 ) {
						CurrentPageID = PageValid.length - 1;
					} 
					else {
					    CurrentPageID-- ;
					}
					
					while ( !PageValid[CurrentPageID] )
					{
						if ( CurrentPageID == 0 )
						{
							CurrentPageID = PageValid.length - 1;
						}
						else
						{
							CurrentPageID--;
						}						
					}
					
					// Highlights the left arrow for a few frames and resets the list position for
					// the new page.
					_redArrowLeft = true;
					s_igpListDisplayItemStart = 0;
					s_ItemListIndex = 0;
					initPage();
				}
				break;
				
				case ACTION_RIGHT: 
				{
					if (ValidRealPages > 1) {
						// A right press while the left arrow is still highlighted keeps the
						// current page, but still resets the list position and calls initPage.
						if( !_redArrowLeft ) {
							if (CurrentPageID == PageValid.length - 1) {
								CurrentPageID = 0;
							} else {
							    CurrentPageID++;
							}
							
							while( !PageValid[CurrentPageID] ) {
								if (CurrentPageID == PageValid.length - 1 ) {
									CurrentPageID = 0;
								}
								else {
								    CurrentPageID++;
								}							 												
							}
							
							_redArrowRight = true;
						}
						s_igpListDisplayItemStart = 0;
						s_ItemListIndex = 0;
						initPage();
					}
					
				}
				break;

				case ACTION_SELECT:
				{
					String url;
					
					// GLive uses its single link; on a list page the selected row's link replaces
					// the page link.
					if ( GLiveRunning )
					{
						url = GLiveURL;
					}
					else
					{
						url = PageURLs[CurrentPageID];
					}

					if ( bIsListPage )
					{
						url = LIST_URLs[currentList][s_ItemListIndex];
					}
					
					// The link is only recorded here; the next paint call opens it and then ends
					// the MIDlet.
					if ( url != null && url.length() > 0 )
					{
						// let the game do the platform request. 
						URLPlatformRequest = url;
					}
				}
				break;

				case ACTION_BACK:{
					
					// Back only changes the state; the next update call unloads everything and
					// returns true.
					CurrentState = STATE_EXIT;
				}
				break;

				case ACTION_DOWN: 
				{
					// Moving down past the last visible row scrolls by one row.
					// LIST_visibleItemCount is computed by drawList during paint, so paint must
					// have drawn this page before the scroll bound is right.
					if ( bIsListPage && s_ItemListIndex < currentList_nbItems - 1)
					{
							s_ItemListIndex++;

							if ( s_ItemListIndex - s_igpListDisplayItemStart >= LIST_visibleItemCount )
							{
								s_igpListDisplayItemStart++;
							}
					}
					
					break;
				}
			}
			break;

		case STATE_LOAD:

			// unload all resources
			unloadResources(false);

			// load page (page == step);
			CurrentLoadingStep = 5 + CurrentPageID;
			// Page k is reloaded through loader step 5 + k after the other page and list images
			// have been dropped.
			loadResources(CurrentLoadingStep);
			
			if ( PageImages != null && PageImages[ CurrentPageID ] != null )
			{
				if ( PageImages[ CurrentPageID ].getWidth() > IGP_SCRW ) {
					throw new RuntimeException( "IGP::Page " + CurrentPageID + " image width bigger than Screen width(" + IGP_SCRW + ")" );
				}
				if ( PageImages[ CurrentPageID ].getHeight() > IGP_SCRH ) {
					throw new RuntimeException( "IGP::Page " + CurrentPageID + " image height bigger than Screen height(" + IGP_SCRH + ")" );
				}
			}
			
			CurrentState = STATE_PAGE;
			break;

		case STATE_PLAT: {
			switch (scanCode) {
			case ACTION_SELECT: {
				
				// igp will do the platform request. 
				URLPlatformRequest = URLPlatformRequestPending;
				
			}
				break;
			case ACTION_BACK: {
				// returns to page
				CurrentState = STATE_PAGE;
				URLPlatformRequestPending = null;
			}
				break;
			}
		}
			break;
			
		case STATE_EXIT:
		{
			// Releases everything, restores the game's listener and removes the IGP commands in
			// command-bar mode, and clears both running flags; returning true tells the game to
			// resume.
			unloadResources( true );

			if ( useCommandBar )
			{
				((Displayable)GameInstance).setCommandListener(GameCmdListener);
				removeCommands();
			}
			IGPRunning = false;
			GLiveRunning = false;
		}
			return true;
		}
		return false;
	}

	/**
	 * Last pointer position, reset to -1 by commonConstruct.
	 */
	private static int lastPointerX = -1;
	private static int lastPointerY = -1;
	
	// called only ONCE per page
	private static void initPage() {
		// The GLive page shows only the button: both softkey bits and the GLive press text, with
		// no list.
		if ( GLiveRunning )
		{			
			s_ItemListIndex = 0;
			currentList_nbItems = 0;
			s_igpListDisplayItemStart = 0;
			bIsListPage = false;
			bDisplayButton = true;
			s_displaySoftKeys |= 3;
			iButtonStringId = IGP_TEXT_GLIVE_PRESS;
			pageTextId = IGP_TEXT_GLIVE_PRESS;
		}
		else
		{
		 	// default
			s_displaySoftKeys = 0;
		
			// Page ids double as string ids for page titles, matching the layout built by
			// initGenericIndex.
			pageTextId = CurrentPageID;
		
			// list
			s_ItemListIndex = 0;
			currentList_nbItems = 0;
			s_igpListDisplayItemStart = 0;
			bIsListPage = false;
			// The button shows only when the page has a real link, one that is non-null, non-empty
			// and not DEL.
			bDisplayButton = ( PageURLs[CurrentPageID] != null && PageURLs[CurrentPageID].length() > 0 && PageURLs[CurrentPageID].compareTo("DEL") != 0 ); // if NULL don't draw flashing button
	
			if (CurrentPageID == PAGE_WN_CATALOG) {
				currentList = 0;
				bIsListPage = true;
				bDisplayButton = false;
			}
	
			if (CurrentPageID == PAGE_BS_CATALOG) {
				currentList = 1;
				bIsListPage = true;
				bDisplayButton = false;
			}
			
			// The operator page and page 7 show the button whatever their stored link is.
			if (CurrentPageID == PAGE_PROMO_OP || CurrentPageID == 7) {
				bDisplayButton = true;
			}
	
			if (bDisplayButton || bIsListPage) {
				s_displaySoftKeys |= 1; // draw softkey 1
			}
	
			s_displaySoftKeys |= 2; // note here that we draw the second softkey,
	
			iButtonStringId = IGP_TEXT_PRESS_5_TO_VISIT;
	
			// dynamically change button text
			if( CurrentPageID == PAGE_PROMO_WN1 || 
					CurrentPageID == PAGE_PROMO_WN2 || 
					CurrentPageID == PAGE_PROMO_WN3) {
				// The three first promo pages and the lists use the "get it" text; other pages use
				// "visit".
				iButtonStringId = IGP_TEXT_PRESS_5_TO_GET_IT;
			}
	
			if (bIsListPage) {
				// The selection stays within the list's valid items.
				currentList_nbItems = LIST_nbItems[currentList];
				iButtonStringId = IGP_TEXT_PRESS_5_TO_GET_IT;
	
				if (CurrentPageID == PAGE_PROMO_OP) {
					bDisplayButton = true;
					iButtonStringId = IGP_TEXT_PRESS_5_TO_VISIT;
				}
			}
		}
	}

	/**
	 * Draws whatever state update left. Besides drawing, it opens a pending link, recomputes the
	 * button box, counts arrow-highlight frames and, through drawList, sets LIST_visibleItemCount.
	 */
	public static void paint( final Graphics g )
	{
		if (  (GLiveRunning && !isGLiveAvailable()) ||
				( !GLiveRunning && !IsAvailable )
				)
		{
			return;
		}
		
		// redirect platform if needed
		// NOTE: this has to be made for both LIVE and IGP
		if ( URLPlatformRequest != null )
		{
			// Nothing is drawn on a frame that opens a link.
			doPlatformRequest();
			return;
		}
		
		
		// cam is the same Graphics object as g; both names are used for drawing below.
		final Graphics cam = g;
		SetClip( g, 0, 0, IGP_SCRW, IGP_SCRH );
		SetClip( cam, 0, 0, IGP_SCRW, IGP_SCRH );
		
		switch ( CurrentState )
		{
			// INIT = draw loading bar
			case STATE_INIT:
			{						
				// background color
				g.setColor( 0 );
				g.fillRect( 0, 0, IGP_SCRW, IGP_SCRH );				
				// The bar sits at mid-screen and is three quarters of the screen wide.
				drawProgressBar( g, IGP_HALF_SCRH , IGP_SCRW * 3 / 4, CurrentLoadingStep, TotalLoadingSteps );
				
				if ( StringLoading != null && !StringLoading.trim().equals( "" ) )
				{
					g.setColor( 16777215 );
					g.setFont( sysFont );
					g.drawString( StringLoading, IGP_HALF_SCRW, IGP_HALF_SCRH - 5, Graphics.BOTTOM | Graphics.HCENTER );
				}
				
				break;	
			}
			
			// PAGE = draw current page
			case STATE_PAGE:
			{
				// update box rect with current label
				getFlashingBoxRect();
				
				// The box geometry has just been recomputed from the button text, so all layout
				// below can use box_y; GLive gets a flat blue background.
				if ( GLiveRunning ) {
					cam.setColor( 0x0099FF );
					cam.fillRect( 0, 0, IGP_SCRW, IGP_SCRH );	
				} 
				else {				
					// The default vertical gradient is dark at the top and bottom edges and bright
					// at mid-screen; pages 3 and 6 use warm colours and page 7 plain black.
					int color1 = 0x03141C, color2 = 0x0088D7;
					// promotion
					if (CurrentPageID == 3) {
						color1 = 0xAA6600;
						color2 = 0xF4F201;
					}
					
					if (CurrentPageID == 6) {
						color1 = 0xAA6600;
						color2 = 0xF4F201;
					}

					//Operator Background
					if (CurrentPageID == 7) {
						color1 = 0x00;
						color2 = 0x00;
					}
					drawGradient( cam, 0, 0, IGP_SCRW , IGP_SCRH, color1, color2);
				}
				
				// draw softkeys
				drawSoftkeys( cam );
		
				if( bIsListPage )
				{
					drawList( cam );
				}
				else if ( GLiveRunning )
				{
                    int cur_yOffset				= 0;
					int margin					= 0;
					int fString1_h				= 0;
					int fString2_h				= 0;
                    
					// Both texts are measured first so that the free height can be shared out:
					// margin is a fifth of what remains after the image, the button and both
					// texts. For example, height 320, image 100, box 20 and two 30-pixel texts
					// give (320 - 100 - 20 - 60) / 5 = 28.
					bDetermineSizeOnly			= true;
                    drawString( getString( IGP_TEXT_GLIVE_1 ) , cam, IGP_SCRW, IGP_HALF_SCRW, cur_yOffset, Graphics.HCENTER | Graphics.TOP );
                    fString1_h					= s_text_h;
                    
                    bDetermineSizeOnly			= true;
                    
					drawString( getString( IGP_TEXT_GLIVE_2 ) , cam, IGP_SCRW, IGP_HALF_SCRW, cur_yOffset, Graphics.HCENTER | Graphics.TOP );
                    fString2_h					= s_text_h;
                    
                    margin						= ( IGP_SCRH - GLiveImage.getHeight() - box_h - fString1_h - fString2_h ) / 5;

                    cam.drawImage( GLiveImage, IGP_HALF_SCRW, cur_yOffset, Graphics.HCENTER | Graphics.TOP );
                    cur_yOffset					+= GLiveImage.getHeight() + margin;
                    
					drawString( getString( IGP_TEXT_GLIVE_1 ), cam, IGP_SCRW, IGP_HALF_SCRW, cur_yOffset, Graphics.HCENTER | Graphics.TOP  );		
					cur_yOffset					+= fString1_h + margin;					                   
                    
					drawString( getString( IGP_TEXT_GLIVE_2 ), cam, IGP_SCRW, IGP_HALF_SCRW, cur_yOffset, Graphics.HCENTER | Graphics.TOP  );		
					cur_yOffset					+= fString2_h + margin;
					
                    // The button is centred in the space left below the second text.
                    box_y						= ( cur_yOffset + ( ( IGP_SCRH - cur_yOffset ) / 2 ) - ( box_h >> 1 ) );
				}
				else if ( CurrentPageID == 7 )
				{
                    // The logo sits above the right softkey, inset by 9% of the screen width from
                    // the right edge.
                    int xB		= (IGP_SCRW * 9/100);
                    int yOffset	= IGP_SCRH - GlobalImages[IMG_OK].getHeight() - 3;
                        
                    cam.drawImage( PageFROGLogo, IGP_SCRW - xB, yOffset, Graphics.RIGHT | Graphics.BOTTOM );
										
					// info_offset spaces the catalog text between the page image and the button,
					// with a minimum of 3 pixels.
					bDetermineSizeOnly		= true;
					drawString( IGP_TEXT_CATALOG_ORANGE, null, 0, 0, 0 );
					int _string_h			= s_text_h;
					int info_offset			= Math.abs( box_y - PageImages[CurrentPageID].getHeight() - _string_h ) / 3;
					info_offset				= ( info_offset < 3 ) ? 3 : info_offset;
				
					// The text width leaves a margin the width of a cancel image plus 8 pixels on
					// each side.
					drawString(
						getString( IGP_TEXT_CATALOG_ORANGE ),
						cam,
						IGP_SCRW - ( ( GlobalImages[IMG_CANCEL_U].getWidth() + 8 ) * 2 ),
						( GlobalImages[IMG_CANCEL_U].getWidth() + 8 ), 
						PageImages[CurrentPageID].getHeight() + info_offset,
						Graphics.TOP | Graphics.LEFT
					);
					int height_used	= PageImages[CurrentPageID].getHeight() + info_offset + s_text_h;
					// The button's top goes below the text, a further half of the box height plus
					// info_offset down.
					box_y			= height_used + ( box_h / 2 ) + info_offset;

					cam.drawImage( PageImages[CurrentPageID], IGP_HALF_SCRW, 2, Graphics.TOP
							| Graphics.HCENTER );					
				} 
				else if (CurrentPageID == PAGE_PROMO_1) {
					// don't show the menu image on low displays
					boolean enough_height			= IGP_SCRH >= 128;
					boolean shouldDrawOkPointText	= ( s_textPt != null && s_textPt.length() > 0);
					int MenuImageHeight				= enough_height ? GlobalImages[IMG_OPERATOR_D].getHeight() : 0;
					int PromoHeight					= PagePromotionImage.getHeight();
					int StringPadding				= shouldDrawOkPointText ? 3 * fontHeight : 0 ;
					int PushButtonsPadding			= IGP_SCRH - box_y;
                    
					int height_used	= MenuImageHeight + PromoHeight + StringPadding + PushButtonsPadding;
					
					// Spare height is split into sixths with a 2-pixel minimum. For example, a
					// 320-pixel screen with menu 40, promo 100, text 36 and buttons 30 leaves 114
					// pixels, giving 19-pixel gaps.
					int yOffset = Math.max( 2, Math.max( 0, ( IGP_SCRH - height_used ) ) / 6 );
					int off_Y = yOffset;
					
					if( enough_height )
					{
						cam.drawImage( GlobalImages[IMG_OPERATOR_D], IGP_HALF_SCRW, off_Y, Graphics.TOP | Graphics.HCENTER );
						off_Y += MenuImageHeight + yOffset;
					}
					
					off_Y += PagePromotionImage.getHeight() / 2;
					cam.drawImage( PagePromotionImage, IGP_HALF_SCRW - 1, off_Y, Graphics.HCENTER | Graphics.VCENTER );
					// The title is drawn centred inside the promotion image and limited to 45% of
					// its width.
					drawString( getString(pageTextId), cam, (PagePromotionImage.getWidth() * 9 ) / 20, IGP_HALF_SCRW + 2, off_Y, Graphics.HCENTER | Graphics.VCENTER );
					
					off_Y += PagePromotionImage.getHeight() / 2;
					
					if( shouldDrawOkPointText )
					{
						// The points text is centred between the bottom of the image and a point
						// one OK-image height above the button.
						int currentHeigh	= box_y - off_Y - GlobalImages[IMG_OK].getHeight();
                        
						drawString( s_textPt, cam, IGP_SCRW, IGP_HALF_SCRW, off_Y + ( currentHeigh / 2 ), Graphics.HCENTER | Graphics.VCENTER );                    						
					}
					
 				} else if ( CurrentPageID == PAGE_PROMO_OP ){
					boolean enough_height		= IGP_SCRH >= 128;
					int MenuImageHeight			= enough_height ? GlobalImages[IMG_OPERATOR_D].getHeight() : 0;
					int PromoHeight				= PageImages[CurrentPageID].getHeight();
					int PushButtonsPadding		= IGP_SCRH - box_y;                    
					int height_used 			= MenuImageHeight + PromoHeight + PushButtonsPadding;
					// Same spreading as page 3, in fifths with the menu image or quarters without
					// it.
					int padding = Math.max( 2, Math.max( 0, ( IGP_SCRH - height_used ) ) / ( enough_height ? 5 : 4 ) );
					int offset = padding;
					
					if ( enough_height )
					{
						cam.drawImage( GlobalImages[IMG_OPERATOR_D], IGP_HALF_SCRW, offset, Graphics.TOP | Graphics.HCENTER );
						offset += MenuImageHeight + padding;
					}
					
					cam.drawImage( PageImages[CurrentPageID], IGP_HALF_SCRW, offset, Graphics.TOP | Graphics.HCENTER );	
					
					int savedColor = drawColor;
					// The title over the operator image uses the red font copy; the previous
					// colour choice is restored afterwards.
					drawColor = 1;
					drawString( getString( pageTextId ), cam, PageImages[CurrentPageID].getWidth() / 2, IGP_HALF_SCRW, offset + PageImages[CurrentPageID].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER );
					drawColor = savedColor;
					} else {
						
						// Other pages: the image sits in the upper part with a quarter of the
						// spare height above it, and the title is centred in the rest. The text
						// width leaves room for both softkey images unless commands are shown in
						// the command bar.
						int partial_height		= PageImages[CurrentPageID].getHeight();
						int padding_text		= fontHeight * 2;
						int height_used			= ( partial_height + padding_text );
						int padding_image		= Math.max( 0, Math.max( 0, ( IGP_SCRH - height_used ) ) / 4 );
		
						int yOffset = padding_image;
						
						cam.drawImage( PageImages[CurrentPageID], IGP_HALF_SCRW, padding_image, Graphics.TOP | Graphics.HCENTER );				 
						yOffset	+= ( partial_height + padding_image );
						int text_width = useCommandBar ? ( IGP_SCRW ) : ( IGP_SCRW - ( GlobalImages[IMG_BACK].getWidth() + GlobalImages[IMG_OK].getWidth() ) );				
						int height_remain = (IGP_SCRH - yOffset);
						drawString( getString( pageTextId ), cam, text_width, IGP_HALF_SCRW, (yOffset) + ( height_remain / 2), Graphics.HCENTER | Graphics.VCENTER );
					}
				
					/**
					* This only Makes sense if we have more than one valid page, else it is useless to have Arrows.
					* So, we check ONLY here, as to draw them as last, overlaping everything else.
					*/
					
					if ( !GLiveRunning && ValidRealPages > 1 )
					{
						// The bounce offset cycles 4, 3, 2, 1, 0, 1, 2, 3 pixels every 640 ms as
						// time / 80 runs through 0 to 7.
						int koefCalc			= Math.abs( ( int ) ( System.currentTimeMillis() / 80 % 8 ) - 4 );
						int leftArrow			= 5;
						int rightArrow			= 7;
						int leftArrowInner		= 1;
						int rightArrowInner		= 3;
						
						// A highlighted arrow swaps to the pressed image pair: 4 and 0 on the
						// left, 6 and 2 on the right.
						if ( _redArrowLeft )
						{
							leftArrow			= 4;
							leftArrowInner		= 0;
							_arrowPressedCounter++;
						}
					
						cam.drawImage( GlobalImages[leftArrow], 1 + koefCalc, IGP_HALF_SCRH, Graphics.LEFT | Graphics.VCENTER );
						cam.drawImage( GlobalImages[leftArrowInner], 1 + koefCalc + 6, IGP_HALF_SCRH, Graphics.LEFT | Graphics.VCENTER );
						
						if ( _redArrowRight )
						{
							rightArrow			= 6;
							rightArrowInner		= 2;
							_arrowPressedCounter++;
						}
						
						cam.drawImage(	GlobalImages[rightArrow], IGP_SCRW - 1 - koefCalc, IGP_HALF_SCRH,	Graphics.RIGHT | Graphics.VCENTER);			
						cam.drawImage( GlobalImages[rightArrowInner],
								IGP_SCRW - 1 - koefCalc - ( GlobalImages[rightArrow].getWidth() - GlobalImages[rightArrowInner].getWidth() ) + 3,
								IGP_HALF_SCRH, Graphics.RIGHT | Graphics.VCENTER );
						// The counter grows once per highlighted arrow per frame, so a highlight
						// lasts five frames, or three when both arrows are lit.
						if ( _arrowPressedCounter > 4 )
						{
							_redArrowLeft		= false;
							_redArrowRight		= false;
							_arrowPressedCounter	= 0;
						}
						
					}
					
					// The button shows during the second half of each second, blinking once per
					// second.
					if( System.currentTimeMillis() % 1000 > 500 ) {
						drawFlashingBox( cam );
					}
				break;				
			}
						
			case STATE_LOAD:
			{
				// A blue band is drawn behind the loading text while a page reloads.
				g.setFont(sysFont);
				int fH = sysFont.getHeight();
				cam.setColor(0xFF);
				cam.fillRect(0, IGP_HALF_SCRH - fH - 5, IGP_SCRW, fH * 2);
				cam.setColor( 16777215 );
				cam.drawString( StringLoading, IGP_HALF_SCRW, IGP_HALF_SCRH, Graphics.BASELINE | Graphics.HCENTER );
				break;
			}

			// exit confirmation
			case STATE_PLAT: {
 				 // The confirmation text's bottom edge sits at the vertical middle of the screen.
 				 drawGradient( g, 0, 0, IGP_SCRW, IGP_SCRH, 0x03141C, 0x0088D7 );
 				 drawString( IGP_EXIT_CONFIRM, g, IGP_HALF_SCRW, IGP_HALF_SCRH, Graphics.BOTTOM | Graphics.HCENTER );

				// soft keys: call, back
				drawSoftkeys( cam );
			}
				break;
			}
		
	}
	
	private static void drawList(Graphics g) {
		// Lays out from the top: the page image when the screen is taller than 128 pixels, a 2%
		// gap, the title in red, then as many rows as fit above box_y.
		int scry = 2;
		//Perhaps size allows
		if (IGP_SCRH > 128) {
			// menu image
			g.drawImage(PageImages[CurrentPageID], IGP_HALF_SCRW, scry,
					Graphics.HCENTER | Graphics.TOP);
			scry += (PageImages[CurrentPageID].getHeight());
		}
		scry += (IGP_SCRH / 50);

		{ // draw page label
			drawColor = 1;
			drawString(pageTextId, g, IGP_HALF_SCRW, scry,
					Graphics.HCENTER | Graphics.TOP);
		}

		// row height: the bigger of two text lines and an item image
		final int P_TEXT_H			= ( fontHeight * 2 );
		// Margins scale as 5% of the screen height.
		final int CORNER_OFFSET_X	= IGP_SCRH * 5 / 100;
		final int CORNER_OFFSET_Y	= CORNER_OFFSET_X;
		final int ARROW_H_OFFSET	= CORNER_OFFSET_Y;
		// Row height is the taller of two text lines and the first valid item's image.
		final int TILE_HEIGHT		= LIST_Images[currentList][ ValidLISTIdx[currentList][ 0 ]].getHeight();
		
		final int ARROW_HEIGHT		= Math.max( P_TEXT_H, TILE_HEIGHT );

		// The title is measured again so that the rows start below its height.
		bDetermineSizeOnly = true;
		drawString( pageTextId, null, 0, 0, 0 );
		
		scry						+= s_text_h; //Text Height of the List-Prompt
		
		int contentSpace			= box_y - scry;
		int d_REAL_ARROW_MOVE		= CORNER_OFFSET_Y;

		LIST_visibleItemCount	= currentList_nbItems;
		
		// When not all rows fit, room for the two scroll arrows is taken off first. For example,
		// 200 pixels of space, 40-pixel rows and a 16-pixel margin give 5 rows, fewer than 6
		// items, so (200 - 32) / 40 = 4 rows show.
		if ( ( contentSpace / ARROW_HEIGHT ) < currentList_nbItems ) {
			LIST_visibleItemCount	= ( ( contentSpace - ( 2 * d_REAL_ARROW_MOVE ) ) / ( ARROW_HEIGHT ) );
		}

		int SCREEN_SHOW_NB			= LIST_visibleItemCount;

		// The rows shown are centred vertically in the free space.
		scry						+= ( ( contentSpace - ( SCREEN_SHOW_NB * ARROW_HEIGHT ) ) / 2 ) + 1;
		int d_savedArrowScrY		= scry;
		// draw the arrow just if we can't fit
		if ( SCREEN_SHOW_NB < currentList_nbItems ) 
		{
			// first page?
			if ( IGP.s_igpListDisplayItemStart > 0 )
			{
				// An up arrow is drawn when rows are hidden above, and a down arrow when rows are
				// hidden below.
				drawArrow( g, IGP_HALF_SCRW, d_savedArrowScrY - d_REAL_ARROW_MOVE - 1, ARROW_H_OFFSET + 2, 0xFFFF, true, false );
				Y_littleArrow_Up 		= d_savedArrowScrY - d_REAL_ARROW_MOVE - 1;
			}
			
			// last page?
			if ( IGP.s_igpListDisplayItemStart + SCREEN_SHOW_NB < currentList_nbItems )
			{
				drawArrow( g, IGP_HALF_SCRW, d_savedArrowScrY + ( SCREEN_SHOW_NB * ( ARROW_HEIGHT ) ) + d_REAL_ARROW_MOVE + 1, ARROW_H_OFFSET + 2, 0xFFFF, true,
						true );
				
				Y_littleArrow_Down		= d_savedArrowScrY + ( SCREEN_SHOW_NB * ( ARROW_HEIGHT ) ) ;
			}
		}
		// scry moves to the first row's centre, since rows are drawn with VCENTER anchoring.
		scry	+= ( ARROW_HEIGHT / 2 ) + 1;
		
		// Item images start after a margin one cancel image wide; text starts after the item image
		// plus 1% of the screen width, and its width keeps the same margin on the right.
		final int X_ARROW	= 1 + CORNER_OFFSET_X + GlobalImages[IMG_CANCEL].getWidth();
		int xpos			= X_ARROW;

		xpos				+= LIST_Images[currentList][0].getWidth() + ( IGP_SCRW * 1 / 100 );
		int rw = IGP_SCRW - xpos - X_ARROW;
		
		// Rows are drawn from the first item shown, each mapped through ValidLISTIdx to its
		// original index for image and text; catalog items and a list's last item use the red
		// font.
		for ( int jx = IGP.s_igpListDisplayItemStart; jx < IGP.s_igpListDisplayItemStart + SCREEN_SHOW_NB; ++jx )
		{
			int indexer  = ValidLISTIdx[ currentList ][ jx ];
			
			g.drawImage( LIST_Images[ currentList ][ indexer ], X_ARROW, scry, Graphics.VCENTER | Graphics.LEFT );
			// catalog items and the last item use the second font color
			if ( currentList == 2 || indexer == LIST_Texts[currentList].length - 1 ) {
				drawColor = 1;
			}
			
			drawString( getString( (LIST_Texts)[currentList][indexer] ), g, rw, xpos, scry, Graphics.VCENTER | Graphics.LEFT, 2 );
			// increment
			scry += ARROW_HEIGHT;
		}

		// selection cursor
		scry			= ( d_savedArrowScrY ) + ( s_ItemListIndex - IGP.s_igpListDisplayItemStart ) * ARROW_HEIGHT;
		xpos			= X_ARROW;
		
		int W_pxrect	= IGP_SCRW - xpos - X_ARROW;
		int H_pxrect	= ARROW_HEIGHT;
		H_PointerSelection = H_pxrect; 
		Y_TouchPosition = d_savedArrowScrY;
		
		// The white cursor frames the selected row, placed relative to the first row shown.
		g.setColor( 0xFFFFFF );
		
		g.drawRect( xpos - 2, scry, W_pxrect + 2, H_pxrect );
	}
		
	/**
	 * draw the arrow (for lists)
	 * @param g
	 * @param x
	 * @param y
	 * @param size
	 * @param color
	 * @param dir
	 * @param aux
	 */
	private static void drawArrow(Graphics g, int x, int y, int size, int color, boolean dir, boolean aux) {
		// aux points the arrow down. The size is made odd so the tip is centred, and a white
		// triangle is drawn first with the coloured one inset by 2 pixels on top, leaving a white
		// outline; dir false draws a sideways arrow.
		int y_modif = aux ? -1 : 1;
		if(size%2 == 0) --size;
		g.setColor(0xFFFFFF);
		if(dir) FillTriangle(g, x, y, x - (size >> 1),
				y + y_modif*(size >> 1), x + (size >> 1),
				y + y_modif*(size >> 1));
		else FillTriangle(g, x, y, x - y_modif*(size >> 1),
				y - (size >> 1), x - y_modif*(size >> 1),
				y + (size >> 1));
		g.setColor(color);
		if(dir) FillTriangle(g, x, y + y_modif, x
				- (size >> 1) + 2, y + y_modif*(size >> 1) - y_modif, x
				+ (size >> 1) - 2, y + y_modif*(size >> 1) - y_modif);
		else FillTriangle(g, x - y_modif, y, x - y_modif*(size >> 1)
				+ y_modif, y - (size >> 1) + 2, x - y_modif*(size >> 1)
				+ y_modif, y + (size >> 1) - 2);
	}
	
	/**
	 * calculate our box rect
	 */
	private static void getFlashingBoxRect() {
		// update button text
		bDetermineSizeOnly = true;
		drawString( iButtonStringId, null, 0, 0, Graphics.VCENTER | Graphics.HCENTER );

		// draw status flashing box
		int offs_1 = ( getFontMetric(32, 2) ) / 2;
		int offs_2 = ( getFontMetric(32, 3) ) / 3;

		// calculate widths and heights from textbox_text
		box_w = s_text_w + offs_1;
		box_h = s_text_h + offs_2;

		// s_text_h + box_h equals 2 * s_text_h plus the height padding, so box_h grows by one
		// exactly when that padding is odd, for example 3.
		if ( ( s_text_h + box_h ) % 2 != 0 ) {
			++box_h;
		}
		
		box_x = IGP_HALF_SCRW - ( box_w / 2 );
		box_y = IGP_HALF_SCRH - ( box_h / 2 );
		
		// Pages 3 and 6 place the button 3% above the bottom edge. List pages place it so that
		// only its top half lies above the bottom, and drawList treats that box_y as the end of
		// the list area.
		if ( CurrentPageID == PAGE_PROMO_1 || CurrentPageID == PAGE_PROMO_OP )
		{
			box_y = IGP_SCRH - box_h - ( ( IGP_SCRH * 3 ) / 100 );
		}
		else if ( CurrentPageID == PAGE_WN_CATALOG || CurrentPageID == PAGE_BS_CATALOG )
		{
			box_y = IGP_SCRH - box_h / 2 - 2;
		}
	}
	
	private static void drawFlashingBox( Graphics g )
	{
		// Filled one pixel taller than box_h, with the text drawn in the red font copy and centred
		// on the box.
		if ( bDisplayButton )
		{
			g.setColor( BOX_COLOR );
			
			drawColor = 1;
			
			g.fillRect( box_x, box_y, box_w, box_h + 1 );
			drawString( iButtonStringId, g, IGP_HALF_SCRW, box_y + ( box_h >> 1 ), Graphics.VCENTER | Graphics.HCENTER );
		}
	}

	/**
	 * draw softkeys from jar
	 */	
	private static void drawSoftkeys( Graphics g ) {
		// With a command bar the platform shows the commands, so no softkey images are drawn.
		if ( useCommandBar ) return;
		
		if ( ( s_displaySoftKeys & 1 ) != 0 )
		{
			g.drawImage( GlobalImages[IMG_BACK], 2, IGP_SCRH - 2, Graphics.BOTTOM | Graphics.LEFT );
		}

		if ( ( s_displaySoftKeys & 2 ) != 0 )
		{
			g.drawImage( GlobalImages[IMG_OK], IGP_SCRW - 2, IGP_SCRH - 2, Graphics.BOTTOM | Graphics.RIGHT );
		}
	}

	private static void setCommandBar( boolean l_sel, boolean l_back )
	{
		// Removing both commands before adding keeps each one on the Canvas at most once.
		if ( cmdBack != null )
		{
			((Displayable)GameInstance).removeCommand( cmdBack );
		}
		
		if ( cmdSelect != null )
		{
			((Displayable)GameInstance).removeCommand( cmdSelect );
		}
		
		if ( l_sel )
		{
			((Displayable)GameInstance).addCommand( cmdSelect );
		}
		
		if ( l_back )
		{
			((Displayable)GameInstance).addCommand( cmdBack );
		}
	}
	
	private static void removeCommands() {
		// The commands are set to null, so the next string load creates them again.
		if ( cmdBack != null )
		{
			((Displayable)GameInstance).removeCommand( cmdBack );
			cmdBack = null;
		}
		
		if ( cmdSelect != null )
		{
			((Displayable)GameInstance).removeCommand( cmdSelect );
			cmdSelect = null;
		}
	}
	
	/**
	 * Draw a vertical gradient rectangle with color1 at the top and bottom
	 * edges and color2 at the vertical middle of the screen.
	 * @param g the <code>Graphics</code> object to be used for rendering
	 * the gradient.
	 * @param x the x coordinate of the rectangle to be filled.
	 * @param y the y coordinate of the rectangle to be filled.
	 * @param width the width of the rectangle to be filled.
	 * @param height the height of the rectangle to be filled.
	 * @param color1 color at the top and bottom
	 * @param color2 color at the middle
	 */
	static private void drawGradient(Graphics g, int x, int y, int width, int height, int color1, int color2)
	{
		int vy, deltaR, deltaG, deltaB;
		int R1,G1,B1,R2,G2,B2;
		int r, gr, b, fit;

		// The rectangle is clipped to the screen.
		if ( ( y + height ) > IGP_SCRH ) {
			height = IGP_SCRH - y;

		}
		if ( ( x + width ) > IGP_SCRW ) {
			width = IGP_SCRW - x; 

		}		
		
		// Colours are 0xRRGGBB values without alpha.
		R1 = color1 >> 16;
		G1 = (color1 >> 8) & 0x00FF;
		B1 = color1 & 0x0000FF;
		
		R2 = color2 >> 16;
		G2 = (color2 >> 8) & 0x00FF;
		B2 = color2 & 0x0000FF;
		
		deltaR = R2 - R1;
		deltaG = G2 - G1;
		deltaB = B2 - B1;
	
		r = R1;
		gr = G1;
		b = B1;
		// Each row's colour is interpolated over half the screen height: above the middle it goes
		// from color1 towards color2, at the middle the base switches to color2, and below it fit
		// turns negative and the colour heads back. For example, on a 320-pixel screen with red
		// going from 0 to 160, rows 80 and 240 both get 80.
		for(vy = y; vy < y + height; vy++)
		{
			fit = 0;
			if(vy < IGP_SCRH/2)
			{
				fit = vy;
			}else if(vy == IGP_SCRH/2){
				r = R2;
				gr = G2;
				b = B2;
				fit = 0;
			}else{
				fit = IGP_SCRH/2 - vy;
			}

			g.setColor(r + deltaR * fit / (IGP_SCRH/2), gr + deltaG * fit / (IGP_SCRH/2), b + deltaB * fit / (IGP_SCRH/2));
			// draw a one-pixel high horizontal line of the expected color
			g.drawLine(x, vy, x + width, vy);
		}
	}

	/**
	 * Replaces palette entry posColor of the PNG with newColor, rewrites the
	 * PLTE chunk CRC and creates the image.
	 */
	private static Image createFont( final byte[] pBuff, final int iOffset, final int len, final int posColor, final int newColor )
	{
		int imgOffset	= 0;
		boolean hasPLTE	= false;
		
		// Scans for the PLTE tag. The buffer must contain one, since the chunk length is read from
		// the four bytes before it.
		for ( int i = iOffset; hasPLTE == false && i < iOffset + len; ++i ) {
			if ( ( ( int ) pBuff[ i ] & 0xFF ) == 'P' && ( ( int ) pBuff[ i + 1 ] & 0xFF ) == 'L'
					&& ( ( int ) pBuff[ i + 2 ] & 0xFF ) == 'T' && ( ( int ) pBuff[ i + 3 ] & 0xFF ) == 'E' ) {
				hasPLTE	= true;
				imgOffset	= i;
			}
		}
		
		final int imgl			= ( ( ( ( int ) pBuff[ imgOffset - 4 ] ) << 24 ) & 0xFF000000 ) + ( ( ( ( int ) pBuff[ imgOffset - 3 ] ) << 16 ) & 0x00FF0000 )
									+ ( ( ( ( int ) pBuff[ imgOffset - 2 ] ) << 8 ) & 0x0000FF00 ) + ( ( ( ( int ) pBuff[ imgOffset - 1 ] ) << 0 ) & 0x000000FF );
		final int offset		= imgOffset + 4;
		// Palette entries are 3 RGB bytes, so entry posColor starts posColor * 3 bytes into the
		// chunk data.
		pBuff[ offset + ( posColor * 3 ) ]			= ( byte ) ( ( newColor & 0xFF0000 ) >> 16 );
		pBuff[ offset + ( posColor * 3 ) + 1 ]		= ( byte ) ( ( newColor & 0x00FF00 ) >> 8 );
		pBuff[ offset + ( posColor * 3 ) + 2 ]		= ( byte ) ( ( newColor & 0x0000FF ) );
		
		// The CRC covers the type and data, imgl + 4 bytes starting at the type.
		byte[] Data = new byte[ imgl + 4 ];
		int i;

        for ( i = 0; i < Data.length; ++i ) {
            Data[ i ] = pBuff[ imgOffset + i ];
        }
		
		//=== Create CRC 
		final long[] CRCTable = new long[256]; // load the CRC table
		final long cPoly = 0xEDB88320L; // CRC-32 algo
		long c;

		for(int n = 0; n < 256; n++ ) {
        	c = n;
            for(int k = 0; k < 8; k++ ) {
                if ( ( c & 1 ) == 1 ) {
                	c = cPoly ^ ( c >> 1 );                	
                } else {
                	c = c >> 1;                	
                }
            }
            CRCTable[ n ] = c;
        }

        final long crc = 0xffffffffL;
        final int l		= Data.length;
        long fCRC		= crc;

        for ( i = 0; i < l; ++i ) {
        	fCRC = CRCTable[ ( int ) ( fCRC ^ Data[ i ] )  & 0xFF ] ^ ( fCRC >> 8 );
        }
        
        fCRC ^= 0xFFFFFFFFL;

		// Writes the CRC big-endian right after the data; unlike createImageFromPal, the edit
		// stays in pBuff.
		pBuff[ imgOffset + imgl + 4 ]	 = ( byte ) ( ( fCRC & 0xFF000000L ) >> 24 );
		pBuff[ imgOffset + imgl + 5 ]	 = ( byte ) ( ( fCRC & 0x00FF0000L ) >> 16 );
		pBuff[ imgOffset + imgl + 6 ]	 = ( byte ) ( ( fCRC & 0x0000FF00L ) >> 8 );
		pBuff[ imgOffset + imgl + 7 ]	 = ( byte ) ( ( fCRC & 0x000000FFL ) >> 0 );
		
		Data = null;
		System.gc();
		
		// The whole PNG is decoded from the edited buffer.
		return CreateImage( pBuff, iOffset, len );
	}	

	private static void drawProgressBar( Graphics g, int y, int width, int Value, int MaxSize )
	{
		// Value is clamped because the loader counter ends one step past MaxSize.
		if ( Value > MaxSize ) {
			Value	= MaxSize;
		}

		final int YPOS 		= y;
		final int PB_WIDTH	= width;
		final int PB_HEIGHT	= 6;
		int xStartPos		= ( IGP_SCRW - PB_WIDTH ) / 2;
		
		// barra vazia
		g.setColor( COLOR_WHITE );
		g.drawRect( xStartPos, YPOS, PB_WIDTH, PB_HEIGHT );
		
		// preenchimento da barra
		int step = ( PB_WIDTH - 2 - 2 ) * Value / MaxSize + 1;
		
		// The fill is the inner width minus a 2-pixel inset on each side, scaled by progress, plus
		// one. For example, a 180-pixel bar at step 6 of 13 fills 176 * 6 / 13 + 1 = 82 pixels.
		g.setColor( COLOR_RED );
		g.fillRect( xStartPos + 1 + 1, YPOS + 1 + 1, step, PB_HEIGHT - 3 );	
	}
		
	private static void FillTriangle(Graphics g, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
	
	private static void DrawRegion(Graphics g, final Image src, final int x_src, final int y_src, final int width,final int height,final int x_dest,final int y_dest){
		g.drawRegion( src, x_src, y_src, width, height, Sprite.TRANS_NONE, x_dest, y_dest, Graphics.LEFT | Graphics.TOP);
	}
	
	private static void SetClip(Graphics g, int x, int y, int w, int h){
		// The origin is clamped to 0 and the size to the screen size; the size is not reduced when
		// x or y was clamped.
		g.setClip( Math.max( x, 0 ), Math.max( y, 0 ), Math.min( w, IGP_SCRW ), Math.min( h, IGP_SCRH ) );
	}
	
	public void run() {
	}
	
	private static void MarkIGPsAsVisited()
	{
		wasVisited 		= true;
		wasVisitedCached 	= true;
	    
	    RecordStore rs = null;

	    try
	    {
	        // A visit is recorded by the existence of the record store igp16, so the store is
	        // opened without creating it first and created only if that fails; no records are
	        // written.
	        rs = RecordStore.openRecordStore("igp16", false);
	    }
	    catch( Exception npf )
	    {
	        try
	        {
	            rs = RecordStore.openRecordStore("igp16", true);
	        }
	        catch( Exception noto )
	        {
	            return;
	        }
	    }

	    try
	    {
	        if( rs != null )
	        {
	            rs.closeRecordStore();
	        }
	    }
	    catch( Exception noto )
	    {
	        return;
	    }
	}
	
	public static boolean wasVisited() {
	    // Without IGP data the in-memory flag is returned and the store is not probed.
	    if( IsAvailable == false )
	        return( wasVisited );

	    if ( wasVisitedCached == true )
	        return( wasVisited );

	    try
	    {
	        // Opening without create succeeds only when the store exists, which marks a past
	        // visit; the answer is cached after the first probe.
	        RecordStore rs = RecordStore.openRecordStore("igp16", false);
	        rs.closeRecordStore();
	        wasVisited = true;
	    }
	    catch( Exception npf )
	    {
	    }

	    wasVisitedCached = true;
	    return( wasVisited );
	}
	
	private static void MarkGLiveAsVisited()
	{
		wasGLiveVisited 		= true;
		wasGLiveVisitedCached 	= true;
	    
	    RecordStore rs = null;

	    try
	    {
	        // Same scheme as the IGP visit, using the store glive.
	        rs = RecordStore.openRecordStore("glive", false);
	    }
	    catch( Exception npf )
	    {
	        try
	        {
	            rs = RecordStore.openRecordStore("glive", true);
	        }
	        catch( Exception noto )
	        {
	            return;
	        }
	    }

	    try
	    {
	        if( rs != null )
	        {
	            rs.closeRecordStore();
	        }
	    }
	    catch( Exception noto )
	    {
	        return;
	    }
	}

	public static boolean wasGLiveVisited() {
	    // Without GLive the in-memory flag is returned and the store is not probed.
	    if( IsGLiveAvailable == false )
	        return( wasGLiveVisited );

	    if ( wasGLiveVisitedCached == true )
	        return( wasGLiveVisited );

	    try
	    {
	        // Opening without create succeeds only when the store exists; the answer is cached
	        // after the first probe.
	        RecordStore rs = RecordStore.openRecordStore("glive", false);
	        rs.closeRecordStore();
	        wasGLiveVisited = true;
	    }
	    catch( Exception npf )
	    {
	    }

	    wasGLiveVisitedCached = true;
	    return( wasGLiveVisited );
	}
	
	private static void doPlatformRequest()
	{
		if (URLPlatformRequest != null && URLPlatformRequest.length() > 0)
		{
			try
			{
				// The field is cleared before the request, so later paint calls do not repeat it.
				String request = URLPlatformRequest;
				URLPlatformRequest = null;
				MidletInstance.platformRequest( request );
				
				// Waits 200 ms after the request before ending the MIDlet.
				Thread.sleep( 200 );
			}
			catch ( Exception e )
			{
			}
			
			// The MIDlet is ended after the request even if the request threw.
			MidletInstance.notifyDestroyed();
		}
	}

	public static void drawNewArrow(Graphics g, Image arrow, int x, int y, int anchor)
	{
		drawNewArrow(g, arrow, x, y, anchor, false);
	}

	public static void drawGLiveNewArrow(Graphics g, Image arrow, int x, int y, int anchor)
	{
		drawNewArrow(g, arrow, x, y, anchor, true);
	}

	public static void drawNewArrow(Graphics g, Image arrow, int x, int y, int anchor, boolean glive )
	{
		// Draws nothing when the matching flow was visited or is unavailable, or when arrow or g
		// is null. Otherwise the image blinks, its visibility toggling at most every 800 ms on a
		// timer shared by all callers.
		if( wasVisited() == true && !glive )
			return;

		if( !glive && IsAvailable() == false || arrow == null || g == null )
			return;

		if( wasGLiveVisited() == true && glive )
			return;

		if( glive && isGLiveAvailable() == false || arrow == null || g == null )
			return;

		if( System.currentTimeMillis() - lastArrowUpdate > 800 )
		{
			drawArrow = !drawArrow;
			lastArrowUpdate = System.currentTimeMillis();
		}
		
		if( drawArrow )
			g.drawImage( arrow, x, y, anchor );
	}
	public static boolean isGLiveAvailable()
	{
		return IsGLiveAvailable;
	}

	/**
	 * Both are set in readAndParseURLs from URL-GLIVE.
	 */
	private static String GLiveURL;
	private static boolean IsGLiveAvailable;

	// --------------------------------------------------------------------
	public void commandAction(Command c, Displayable g)
	{
		// Forwards the two IGP commands as select and back actions and ignores other commands;
		// update's return value is not passed on.
		if ( useCommandBar )
		{
			if ( c == cmdSelect ) {
				update(ACTION_SELECT);
			} else if ( c == cmdBack ) {
				update(ACTION_BACK);
			}
		}
	}

	private final static String getAppProperty(String key) {
		// Attributes come from the MIDlet's descriptor or manifest, and absent keys give null.
		// MidletInstance is assigned in initialize before readAndParseURLs first calls this.
		return MidletInstance.getAppProperty(key);
	}
}

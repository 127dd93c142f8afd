/*
 * Loads a packed sprite description from a byte array and draws it with MIDP Graphics, also acting
 * as a bitmap font. The description holds module sizes, frame and animation tables, palettes and
 * compressed pixels. Drawing goes from animation frames through frames and fmodules down to
 * modules. PaintModule takes each module Image from a cache indexed by current palette and module,
 * and on a miss decodes pixels through DecodeImage into the shared static temp buffer. The cache
 * is filled either by BuildCacheImages, which enablePrecalcImage with false runs for chosen
 * palettes before dropping the compressed data, or lazily through a bounded ring that
 * enablePrecalcImage with true allocates. Text methods map characters to glyph frames, treat '|'
 * as a line break and '^' plus one character as a palette switch, and share the static
 * _index1/_index2 range and _text_w/_text_h sizes with InitPage and DrawPage, which wrap and
 * scroll text in a box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ASprite
{
	/**
	 * Shared by every instance: DecodeImage writes each module's pixels here and returns this same
	 * array, so its contents hold only until the next decode; a module with more pixels than its
	 * 0x3800 entries does not fit.
	 */
	static int []	temp;
	/**
	 * Module count; also the row stride of the _modules_image cache, where entry pal * _nModules +
	 * mod holds module mod in palette pal.
	 */
	int				_nModules;

	/**
	 * Module sizes in pixels, read unsigned with & 0xff, so 0 to 255; a zero width or height makes
	 * the module be skipped when drawing or caching.
	 */
	byte			_modules_w[], _modules_h[];

	byte			_frames_nfm[];										// Размеры: n*1										
	short			_frames_fm_start[];									// Размеры: n*2
	/**
	 * GetFrameWidth and GetFrameHeight read bytes 2 and 3 of each four-byte record.
	 */
	byte			_frames_rc[];										// Размеры: n*4
	byte			_frames_coll[];										// Размеры: n*4
	/**
	 * Each fmodule is four bytes: a module index (a frame index when flag 0x10 is set), signed x
	 * and y offsets, and flags whose low nibble is XORed into the transform.
	 */
	byte			_fmodules[];										// Размеры: n*4

	byte			_anims_naf[];										// Размеры: n*1
	short			_anims_af_start[];									// Размеры: n*2
	/**
	 * Each animation frame is five bytes: frame index, duration in update ticks, signed x and y
	 * offsets, and flags whose low nibble is XORed into the transform.
	 */
	byte			_aframes[];											// Размеры: n*5
	/**
	 * Sixteen slots of ARGB colors; Load fills only the first _palettes of them, and DecodeImage
	 * reads the one at _crt_pal.
	 */
	int				_pal[][];
	int				_palettes;
	/**
	 * Palette used by DecodeImage and by the cache lookup in PaintModule; the text methods change
	 * it for '^' codes and put the caller's value back.
	 */
	private int		_crt_pal;
	/**
	 * Set by Load when any palette entry is not fully opaque; PaintModule passes it to
	 * createRGBImage for lazily built images.
	 */
	boolean			_alpha;
	short			_data_format;
	/**
	 * Only set for the i64rle format: the mask selects the palette index from the low
	 * _i64rle_color_bits bits of a data byte.
	 */
	int				_i64rle_color_mask, _i64rle_color_bits;
	byte			_modules_data[];

	/**
	 * Start of each module inside _modules_data; stored as short and read with & 0xffff, so
	 * offsets up to 65535 are reachable.
	 */
	short			_modules_data_off[];
	Image			_modules_image[];
	/**
	 * Per-slot animation state for slot ids 0 to 9; the overloads without an id use slot 0.
	 */
	int				_current_animation[]	= new int[10];
	int				_current_frame[]		= new int[10];
	int				_current_frame_time[]	= new int[10];
	boolean			_is_looping[]			= new boolean[10];

	// precalc
	int				_precalc_stack[];
	/**
	 * Next ring slot PaintModule overwrites; it wraps modulo _precalc_stack_max.
	 */
	int				_precalc_stack_index;
	int				_precalc_stack_max;

	ASprite()
	{
	}

	ASprite( byte data[], int off )
	{
		Load( data, off );
	}

	/**
	 * Reads the layout from off in a fixed order: main flags, frame flags, module sizes, fmodules,
	 * frames with optional rectangles and collision boxes, animation frames, animations, then,
	 * only when there are modules, palettes, the pixel format and each module's length-prefixed
	 * pixels. Any exception, such as reading past the end of data, is caught, so loading stops
	 * with the fields read so far.
	 */
	void Load( byte data[], int off )
	{// Тупо закидываем кучу данных
		// main header

		try
		{
			Gc();

			// Two-byte values are low byte first: bytes 0x34 0x12 give 0x1234.
			short main_flags = ( short )( ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) );

			// Four bytes, also low byte first; bits 0x1000 and 0x2000 decide which optional frame
			// tables follow.
			int frames_flags = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) + ( ( data[off++] & 0xff ) << 16 ) + ( ( data[off++] & 0xff ) << 24 );

			_nModules = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
			if ( _nModules > 0 )
			{
				_modules_w = new byte[_nModules];
				_modules_h = new byte[_nModules];
				for ( int i = 0; i < _nModules; i++ )
				{
					_modules_w[i] = data[off++];
					_modules_h[i] = data[off++];
				}
			}

			int fmodules = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
			if ( fmodules > 0 )
			{
				_fmodules = new byte[fmodules << 2];
				System.arraycopy( data, off, _fmodules, 0, _fmodules.length );
				off += _fmodules.length;
			}

			// frames
			int frames = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
			if ( frames > 0 )
			{
				_frames_nfm = new byte[frames];
				_frames_fm_start = new short[frames];
				// Each frame record is four bytes: fmodule count, one skipped byte, then the
				// 16-bit index of the frame's first fmodule.
				for ( int i = 0; i < frames; i++ )
				{
					_frames_nfm[i] = data[off++];
					off++;// short - ignore
					_frames_fm_start[i] = ( short )( ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) );
				}

				// 0x4 << 10 equals 0x1000, so rectangles are read only when that bit is clear in
				// frames_flags.
				if ( ( frames_flags & 0x1000 ) != 0x4 << 10 )
				{
					int rectc = frames << 2;
					_frames_rc = new byte[rectc];
					for ( int i = 0; i < rectc; i++ )
						_frames_rc[i] = data[off++];
				}

				// 0x8 << 10 is 0x2000; when set, a four-byte collision box per frame follows the
				// rectangles.
				if ( ( frames_flags & 0x8 << 10 ) == 0x8 << 10 )
				{
					int collc = frames << 2;
					_frames_coll = new byte[collc];
					for ( int i = 0; i < collc; i++ )
						_frames_coll[i] = data[off++];
				}
			}

			int aframes = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
			if ( aframes > 0 )
			{
				_aframes = new byte[aframes * 5];
				System.arraycopy( data, off, _aframes, 0, _aframes.length );
				off += _aframes.length;
			}

			int animations = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
			if ( animations > 0 )
			{
				_anims_naf = new byte[animations];
				_anims_af_start = new short[animations];

				// Same record shape as frames: count, a skipped byte, and the 16-bit start index
				// into _aframes.
				for ( int i = 0; i < animations; i++ )
				{
					_anims_naf[i] = data[off++];
					off++;// short - ignore
					_anims_af_start[i] = ( short )( ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) );
				}
			}

			// With no modules there are no palettes or pixels to read, so loading ends after the
			// animation tables and the palette and image fields stay unset.
			if ( _nModules <= 0 ) // empty pack, breaks here
			{
				Gc();
				return;
			}

			short pal_flags = ( short )( ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) );

			_palettes = data[off++] & 0xff;
			// A stored count of 0 stands for 256 colors, which one byte cannot hold.
			int colors_n = data[off++] & 0xff;
			if ( colors_n == 0 )
				colors_n = 256;

			// Sixteen slots are allocated whatever _palettes says.
			_pal = new int[16][];

			for ( int i = 0; i < _palettes; i++ )
			{
				_pal[i] = new int[colors_n];
				if ( pal_flags == ( short )0x8888 ) // 32 bit color
				{
					for ( int j = 0; j < colors_n; j++ )
					{
						// 32-bit entries are used as ARGB directly; any alpha byte other than 0xFF
						// sets _alpha.
						int a = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) + ( ( data[off++] & 0xff ) << 16 ) + ( ( data[off++] & 0xff ) << 24 );
						if ( ( a & 0xff000000 ) != 0xff000000 )
							_alpha = true;
						_pal[i][j] = a;
					}
				}
				else if ( pal_flags == ( short )0x4444 ) // 16 bit COLOR
				{
					for ( int j = 0; j < colors_n; j++ )
					{
						int a = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
						if ( ( a & 0xf000 ) != 0xf000 )
							_alpha = true;
						// Each 4-bit channel is copied into both nibbles of its 8-bit channel:
						// 0xF80F becomes 0xFF8800FF.
						_pal[i][j] = ( ( a & 0xf000 ) << 16 ) | ( ( a & 0xf000 ) << 12 ) | ( ( a & 0xf00 ) << 12 ) | ( ( a & 0xf00 ) << 8 ) | ( ( a & 0xf0 ) << 8 )
								| ( ( a & 0xf0 ) << 4 ) | ( ( a & 0xf ) << 4 ) | ( a & 0xf );
					}
				}
				else if ( pal_flags == ( short )0x5555 ) // 15 bit COLOR
				{
					for ( int j = 0; j < colors_n; j++ )
					{
						// Bit 15 marks an opaque entry and the three 5-bit channels move to the
						// top of their bytes: 0xFFFF becomes 0xFFF8F8F8, while bit 15 clear gives
						// alpha 0.
						int a = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
						int alpha = 255 << 24;
						if ( ( a & 0x8000 ) != 0x8000 )
						{
							alpha = 0;
							_alpha = true;
						}
						_pal[i][j] = alpha | ( ( a & 0x7c00 ) << 9 ) | ( ( a & 0x3e0 ) << 6 ) | ( ( a & 0x1f ) << 3 );
					}
				}
				else if ( pal_flags == ( short )0x6505 ) // 16 bit COLOR
				{
					for ( int j = 0; j < colors_n; j++ )
					{
						int a = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
						int alpha = 255 << 24;
						// Channels are 5, 6 and 5 bits; only the single value 63519 becomes fully
						// transparent, every other entry is opaque.
						if ( a == 63519 )
						{
							alpha = 0;
							_alpha = true;
						}
						_pal[i][j] = alpha | ( ( a & 0xf800 ) << 8 ) | ( ( a & 0x7e0 ) << 5 ) | ( ( a & 0x1f ) << 3 );
					}
				}
			}
			// The format code selects the decoder branch in DecodeImage; for a code none of its
			// branches match, DecodeImage returns the buffer without writing it.
			_data_format = ( short )( ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 ) );
			if ( _data_format == 0x64f0 ) // i64rle
			{
				// The bit count is derived from colors_n. For example, 16 colors gives mask 15 and
				// shift 4 after the loop.
				int m = colors_n - 1;
				_i64rle_color_mask = 0x00000001;
				_i64rle_color_bits = 0;
				while ( m != 0 )
				{
					m >>= 1;
					_i64rle_color_mask <<= 1;
					_i64rle_color_bits++;
				}
				_i64rle_color_mask--;
			}
			if ( _nModules > 0 )
			{
				_modules_data_off = new short[_nModules];

				// The first pass walks the length prefixes through off2 without moving off, only
				// to record each module's start and the total size, so one array of exact size can
				// be allocated.
				int data_len = 0;
				int off2 = off;
				for ( int i = 0; i < _nModules; i++ )
				{
					int l = ( data[off2++] & 0xff ) + ( ( data[off2++] & 0xff ) << 8 );

					_modules_data_off[i] = ( short )data_len;
					off2 += l;

					data_len += l;
				}

				_modules_data = new byte[data_len];
				// The second pass reads the same prefixes again and copies each module's bytes to
				// the offset found in the first pass.
				for ( int i = 0; i < _nModules; i++ )
				{
					int l = ( data[off++] & 0xff ) + ( ( data[off++] & 0xff ) << 8 );
					System.arraycopy( data, off, _modules_data, _modules_data_off[i] & 0xffff, l );
					off += l;
				}
			}

			Gc();
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * After this, DecodeImage returns null, so modules not already cached can no longer be drawn.
	 */
	void ClearCompressedImageData()
	{ // Очищаем данные сжатых картинок
		_modules_data = null;
		_modules_data_off = null;
		Gc();
	}

	static void ClearTemporaryBuffer()
	{ // Чистим статический буффер для декодирования картинок
		temp = null;
		Gc();
	}

	/**
	 * Fills _modules_image for modules startmod to endmod (endmod -1 meaning the last module) in
	 * palette pal; with rpal 0 or more the entries of palette rpal are shared as the same Image
	 * objects instead of decoding. The cache array is created on first use with one slot per
	 * palette and module.
	 */
	void BuildCacheImages( int pal, int startmod, int endmod, int rpal )
	{// Генерируем $_nModules картинок для палитры pal
		// Если rpal неотрицательный, то никакие новые изображения не создаются, а
		// только перемапливаются в палитре pal изображения с rpal
		if ( _nModules == 0 )
			return;
		if ( endmod == -1 )
			endmod = _nModules - 1;
		if ( _modules_image == null )
			_modules_image = new Image[_palettes * _nModules];

		if ( temp == null )
			temp = new int[0x3800];

		if ( rpal >= 0 )
		{
			for ( int i = startmod; i <= endmod; i++ )
				_modules_image[pal * _nModules + i] = _modules_image[rpal * _nModules + i];
		}
		else
		{
			// DecodeImage reads _crt_pal, so it is switched to pal for the decode and restored
			// afterwards.
			int old_pal = _crt_pal;
			_crt_pal = pal;

			int ptot = 0, btot = 0;
			int w, h, pixels[];
			Image img;
			Gc();
			Runtime.getRuntime().freeMemory();
			for ( int i = startmod; i <= endmod; i++ )
			{
				w = _modules_w[i] & 0xff;
				h = _modules_h[i] & 0xff;

				if ( w <= 0 || h <= 0 )
					continue;

				pixels = DecodeImage( i, 0 );
				if ( pixels != null )
				{
					// Each cached image gets its own alpha flag, true only if some decoded pixel's
					// alpha byte is not 0xFF.
					boolean alpha = false;
					// w now holds the pixel count, so w / h below gives the width back: 8 by 4
					// gives 32, and 32 / 4 = 8.
					w *= h;
					ptot += w;
					for ( int j = 0; j < w; j++ )
						if ( ( pixels[j] & 0xff000000 ) != 0xff000000 )
						{
							alpha = true;
							break;
						}
					btot += alpha & false ? w * 3 : w * 2;
					_modules_image[pal * _nModules + i] = Image.createRGBImage( pixels, w / h, h, alpha );
					img = null;
				}
			}
			Gc();

			_crt_pal = old_pal;
		}
		Gc();
	}

	/**
	 * With enable false, builds the cache for each palette whose bit is set in cpal, bit i for
	 * palette i up to 16, then drops the compressed data: cpal 5 builds palettes 0 and 2. With
	 * enable true, allocates a 120-entry eviction ring and a fresh empty cache, so PaintModule
	 * decodes modules on demand.
	 */
	void enablePrecalcImage( int cpal, boolean enable )
	{
		int PRECALC_STACK_SIZE = 120;

		Gc();

		if ( !enable )
		{
			int a = 0x0000001;
			for ( int i = 0; i < 16; i++ )
			{
				if ( ( cpal & a ) != 0 )
				{
					BuildCacheImages( i, 0, -1, -1 );
					Gc();
				}
				a <<= 1;
			}
			ClearCompressedImageData();
		}
		else
		{
			_precalc_stack_max = PRECALC_STACK_SIZE;
			_precalc_stack = new int[PRECALC_STACK_SIZE];
			_modules_image = new Image[_palettes * _nModules];
		}

		Gc();
	}

	/**
	 * Same as enablePrecalcImage except the ring size comes from PRECALC_STACK_SIZE, which must be
	 * at least 1 because PaintModule takes the ring index modulo it.
	 */
	void enablePrecalcImageExtend( int cpal, boolean enable, int PRECALC_STACK_SIZE )
	{
		Gc();

		if ( !enable )
		{
			int a = 0x0000001;
			for ( int i = 0; i < 16; i++ )
			{
				if ( ( cpal & a ) != 0 )
				{
					BuildCacheImages( i, 0, -1, -1 );
					Gc();
				}
				a <<= 1;
			}
			ClearCompressedImageData();
		}
		else
		{
			_precalc_stack_max = PRECALC_STACK_SIZE;
			_precalc_stack = new int[PRECALC_STACK_SIZE];
			_modules_image = new Image[_palettes * _nModules];
		}
		Gc();
	}

	/**
	 * Duration in update ticks of the given frame of animation anim, byte 1 of its five-byte
	 * record.
	 */
	int GetAFrameTime( int anim, int frame )
	{
		return _aframes[( _anims_af_start[anim] + frame ) * 5 + 1] & 0xff;
	}

	int GetAFrames( int anim )
	{
		return _anims_naf[anim] & 0xff;
	}

	int GetFrameWidth( int frame )
	{
		return _frames_rc[frame * 4 + 2] & 0xff;
	}

	int GetFrameHeight( int frame )
	{
		return _frames_rc[frame * 4 + 3] & 0xff;
	}

	void SetCurrentAnimation( int animation, boolean loop )
	{
		SetCurrentAnimation( 0, animation, loop );
	}

	/**
	 * Restarts slot id at the first frame with its tick counter cleared.
	 */
	void SetCurrentAnimation( int id, int animation, boolean loop )
	{
		_current_animation[id] = animation;
		_current_frame[id] = 0;
		_current_frame_time[id] = 0;
		_is_looping[id] = loop;

	}

	int GetCurrentAnimation()
	{
		return GetCurrentAnimation( 0 );
	}

	int GetCurrentAnimation( int id )
	{
		return _current_animation[id];
	}

	int PaintAndUpdateCurrentAnimation( Graphics g, int a, int r, int x, int y, int flags )
	{
		return PaintAndUpdateCurrentAnimation( g, 0, a, r, x, y, flags );
	}

	int PaintAndUpdateCurrentAnimation( Graphics g, int id, int l, int r, int x, int y, int flags )
	{
		return PaintAndUpdateCurrentAnimation( g, id, l, r, x, y, flags, true );
	}

	/**
	 * Draws the slot's current animation frame, then, when update is true, counts one tick. The
	 * frame's offsets are added on an axis the transform mirrors (bits 0x01 and 0x02) and
	 * subtracted otherwise; l and r become the position relative to that reference. Returns the
	 * frame index after the update.
	 */
	int PaintAndUpdateCurrentAnimation( Graphics g, int id, int l, int r, int x, int y, int flags, boolean update )
	{

		int anim = ( _anims_af_start[_current_animation[id]] + _current_frame[id] ) * 5;
		int aframe = _aframes[anim] & 0xff;
		int x_ = ( flags & 0x01 ) != 0 ? x + _aframes[anim + 2] : x - _aframes[anim + 2];
		int y_ = ( flags & 0x02 ) != 0 ? y + _aframes[anim + 3] : y - _aframes[anim + 3];

		// & binds tighter than ^, so only the low nibble of the aframe flags is XORed into flags.
		PaintFrame( g, aframe, l - x_, r - y_, flags ^ _aframes[anim + 4] & 0x0f, x_, y_ );

		if ( update )
		{
			_current_frame_time[id]++;
			// Example: three frames of 2 ticks each, not looping: after 6 calls the frame index
			// stays at 2 and the tick counter stays at 2.
			if ( _current_frame_time[id] >= ( _aframes[anim + 1] & 0xff ) ){
				_current_frame[id]++;
				// Past the last frame a looping slot restarts at frame 0; otherwise it stays on
				// the last frame with the tick counter left at the duration, which IsAnimationDone
				// checks.
				if ( _current_frame[id] >= ( _anims_naf[_current_animation[id]] & 0xff ) ) // Last frame in the animation
					if ( _is_looping[id] ) {
						_current_frame_time[id] = 0;
						_current_frame[id] = 0;
					}
					else {
						_current_frame[id]--;
					}
				else {
					_current_frame_time[id] = 0;
				}
			}
		}

		return _current_frame[id];
	}

	boolean IsAnimationDone()
	{
		return IsAnimationDone( 0 );
	}

	/**
	 * True only for a non-looping slot on its last frame whose tick counter has reached that
	 * frame's duration; a looping slot never reports done.
	 */
	boolean IsAnimationDone( int id )
	{
		int anim = ( _anims_af_start[_current_animation[id]] + _current_frame[id] ) * 5;
		return !_is_looping[id] && _current_frame[id] + 1 == ( _anims_naf[_current_animation[id]] & 0xff ) && _current_frame_time[id] >= ( _aframes[anim + 1] & 0xff );
	}

	static final int	ANCHOR_HCENTER			= 1;
	static final int	ANCHOR_VCENTER			= 2;
	static final int	ANCHOR_TOP				= 0x10;
	static final int	ANCHOR_RIGHT			= 8;
	static final int	ANCHOR_BOTTOM			= 0x20;

	/**
	 * Draws frame aframe of animation sprite with the same offset and transform rules as
	 * PaintAndUpdateCurrentAnimation, touching no timing state.
	 */
	void PaintAFrame( Graphics g, int sprite, int aframe, int x, int y, int trans, int xref, int yref )
	{
		int ai = ( _anims_af_start[sprite] + aframe ) * 5;
		int af = _aframes[ai] & 0xff;
		int x_ = ( trans & 0x01 ) != 0 ? xref + _aframes[ai + 2] : xref - _aframes[ai + 2];
		int y_ = ( trans & 0x02 ) != 0 ? yref + _aframes[ai + 3] : yref - _aframes[ai + 3];
		PaintFrame( g, af, x - x_, y - y_, trans ^ _aframes[ai + 4] & 0x0f, x_, y_ );
	}

	/**
	 * Paints the frame's fmodules in order, so later ones draw over earlier ones.
	 */
	void PaintFrame( Graphics g, int frame, int x, int y, int trans, int xref, int yref )
	{
		int nfm = _frames_nfm[frame] & 0xff;
		for ( int i = 0; i < nfm; i++ )
			PaintFModule( g, frame, i, x, y, trans, xref, yref );
	}

	/**
	 * Flag 0x10 makes the fmodule name another frame, painted recursively with the combined
	 * transform. Otherwise, when an axis is mirrored the offset is negated and the module's size
	 * on that axis subtracted, flipping the image around the anchor: offset 3 and width 10 at x
	 * 100 give x 87 instead of 103.
	 */
	void PaintFModule( Graphics g, int frame, int fmodule, int x, int y, int trans, int xref, int yref )
	{
		int fm = ( _frames_fm_start[frame] + fmodule ) << 2;
		int flags = _fmodules[fm + 3] & 0xff;
		int mod = _fmodules[fm] & 0xff;

		int x_ = ( trans & 0x01 ) != 0 ? x - _fmodules[fm + 1] : x + _fmodules[fm + 1];
		int y_ = ( trans & 0x02 ) != 0 ? y - _fmodules[fm + 2] : y + _fmodules[fm + 2];
		if ( ( flags & 0x10 ) != 0 ) // self framed
			PaintFrame( g, mod, x_, y_, trans ^ flags & 0x0f, xref, yref );
		else
		{
			if ( ( trans & 0x01 ) != 0 )
				x_ -= ( _modules_w[mod] & 0xff );
			if ( ( trans & 0x02 ) != 0 )
				y_ -= ( _modules_h[mod] & 0xff );
			PaintModule( g, mod, x_, y_, trans ^ flags & 0x0f );
		}
	}

	/**
	 * Draws one module with transform trans from the cached Image for the current palette. On a
	 * miss it decodes the module, stores the new Image and records its cache index in the ring,
	 * first nulling the cache entry that ring slot held, so at most _precalc_stack_max lazily
	 * built images stay cached. The ring and cache array come from enablePrecalcImage with true.
	 */
	void PaintModule( Graphics g, int mod, int x_, int y_, int trans )
	{
		int w = _modules_w[mod] & 0xff;
		int h = _modules_h[mod] & 0xff;
		if ( w <= 0 || h <= 0 )
			return;
		Image i = null;
		if ( _modules_image != null )
			i = _modules_image[_crt_pal * _nModules + mod];
		if ( i == null )
		{
			// precalc
			int code = _crt_pal * _nModules + mod;
			// Ring entries hold cache index + 1 so that 0 marks an empty slot.
			if ( _precalc_stack[_precalc_stack_index] > 0 )
				_modules_image[_precalc_stack[_precalc_stack_index] - 1] = null;
			_precalc_stack[_precalc_stack_index] = code + 1;
			_precalc_stack_index = ( _precalc_stack_index + 1 ) % _precalc_stack_max;

			int pixels[] = DecodeImage( mod, trans );
			if ( pixels == null )
				return;

			i = Image.createRGBImage( pixels, w, h, _alpha );

			_modules_image[code] = i;
		}
		// The eight combinations of the three bits select the MIDP Sprite transform codes 0 to 7
		// for drawRegion; any exception thrown while drawing is caught and ignored, so the rest of
		// the frame still draws.
		try
		{
			// биты trans: 0x01 - отражение по X, 0x02 - по Y, 0x04 - поворот на 90
			if ( ( trans & 0x01 ) != 0 )
				if ( ( trans & 0x02 ) != 0 )
					if ( ( trans & 0x04 ) != 0 )
						g.drawRegion( i, 0, 0, w, h, 6, x_, y_, 0 );
					else
						g.drawRegion( i, 0, 0, w, h, 3, x_, y_, 0 );
				else if ( ( trans & 0x04 ) != 0 )
					g.drawRegion( i, 0, 0, w, h, 7, x_, y_, 0 );
				else
					g.drawRegion( i, 0, 0, w, h, 2, x_, y_, 0 );
			else if ( ( trans & 0x02 ) != 0 )
				if ( ( trans & 0x04 ) != 0 )
					g.drawRegion( i, 0, 0, w, h, 4, x_, y_, 0 );
				else
					g.drawRegion( i, 0, 0, w, h, 1, x_, y_, 0 );
			else if ( ( trans & 0x04 ) != 0 )
				g.drawRegion( i, 0, 0, w, h, 5, x_, y_, 0 );
			else
				g.drawRegion( i, 0, 0, w, h, 0, x_, y_, 0 );
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Expands a module's compressed bytes into width * height ARGB pixels, row by row, using the
	 * current palette, into the shared temp array and returns it, so callers must use the result
	 * before the next decode. Returns null when the compressed data has been cleared or the
	 * current palette slot is empty.
	 */
	int[] DecodeImage( int module, int trans )
	{
		if ( _modules_data == null || _modules_data_off == null )
			return null;
		int w = _modules_w[module] & 0xff;
		int h = _modules_h[module] & 0xff;
		int i, j, t, k;
		if ( temp == null )
			temp = new int[0x3800];

		int ret[] = temp;
		int pal[] = _pal[_crt_pal];
		if ( pal == null )
			return null;

		int offset = _modules_data_off[module] & 0xffff;
		int x = 0;

		k = w * h;

		if ( _data_format == 0x64f0 )
		{
			while ( x < k )
			{
				j = _modules_data[offset++] & 0xff;

				// i64rle byte: the low bits index the palette and the high bits give the run
				// length minus one. With 16 colors, Load sets mask 0x0F and shift 4, so byte 0x43
				// paints 5 pixels of color 3.
				t = pal[j & _i64rle_color_mask];
				i = ( j >> _i64rle_color_bits );
				// i-- >= 0 runs i + 1 times, so a high part of 0 still writes one pixel; with 256
				// colors the shift is 8 and every byte is a single pixel.
				while ( i-- >= 0 )
					ret[x++] = t;
			}
		}
		else if ( _data_format == 0x27f1 ) // MODE RLE
		{
			while ( x < k )
			{
				i = _modules_data[offset++] & 0xff;
				// A byte above 0x7F is a run of (byte - 0x80) pixels of the color in the next
				// byte, so 0x83 0x05 gives three pixels of color 5; a lower byte is itself one
				// pixel's palette index.
				if ( i > 0x7f ) // RL: RRRR RRRR IIII IIII.. R: repeats, I: index
				{
					t = pal[_modules_data[offset++] & 0xff];
					i -= 0x80;
					while ( i-- > 0 )
						ret[x++] = t;
				}
				else
					// single IIIIIIII
					ret[x++] = pal[i];
			}
		}
		else if ( _data_format == 0x56f2 ) // MODE RLE
		{
			while ( x < k )
			{
				i = _modules_data[offset++] & 0xff;
				// The meanings are swapped from the previous mode: a byte above 0x7F is followed
				// by (byte - 0x80) literal indices, so 0x82 0x01 0x02 gives colors 1 then 2, while
				// a lower byte repeats the next index, so 0x03 0x07 gives three pixels of color 7.
				if ( i > 0x7f ) // RL: RRRR RRRR I I I I.. R: repeats, I: index
				{
					i -= 0x80;

					while ( i-- > 0 )
						ret[x++] = pal[_modules_data[offset++] & 0xff];

				}
				else
				{
					t = pal[_modules_data[offset++] & 0xff];
					while ( i-- > 0 )
						ret[x++] = t;
				}
			}
		}
		else if ( _data_format == 0x1600 )
		{
			while ( x < k )
			{
				// Two 4-bit indices per byte, high nibble first; & 15 discards the byte's sign
				// extension.
				ret[x++] = pal[_modules_data[offset] >> 4 & 15];
				ret[x++] = pal[_modules_data[offset] & 15];
				offset++;
			}
		}
		else if ( _data_format == 0x400 )
		{
			while ( x < k )
			{
				// Four 2-bit indices per byte, highest bits first.
				ret[x++] = pal[_modules_data[offset] >> 6 & 3];
				ret[x++] = pal[_modules_data[offset] >> 4 & 3];
				ret[x++] = pal[_modules_data[offset] >> 2 & 3];
				ret[x++] = pal[_modules_data[offset] & 3];
				offset++;
			}
		}
		else if ( _data_format == 0x200 )
		{
			while ( x < k )
			{
				// Eight 1-bit indices per byte, most significant bit first.
				ret[x++] = pal[_modules_data[offset] >> 7 & 1];
				ret[x++] = pal[_modules_data[offset] >> 6 & 1];
				ret[x++] = pal[_modules_data[offset] >> 5 & 1];
				ret[x++] = pal[_modules_data[offset] >> 4 & 1];
				ret[x++] = pal[_modules_data[offset] >> 3 & 1];
				ret[x++] = pal[_modules_data[offset] >> 2 & 1];
				ret[x++] = pal[_modules_data[offset] >> 1 & 1];
				ret[x++] = pal[_modules_data[offset] >> 0 & 1];
				offset++;
			}
		}
		else if ( _data_format == 0x5602 ) // raw data
		{
			// One byte per pixel, read unsigned.
			while ( x < k )
				ret[x++] = pal[_modules_data[offset++] & 0xff];
		}
		return temp;
	}

	/**
	 * Takes effect for later decodes and cache lookups; images already cached keep their colors.
	 */
	void SetCurrentPalette( int pal )
	{
		_crt_pal = pal;
	}

	int GetCurrentPalette()
	{
		return _crt_pal;
	}

	// TEXT RENDERER
	public int	_line_spacing	= 1;
	public int	_char_spacing	= 0;

	int GetLineSpacing()
	{
		return _line_spacing;
	}

	void SetLineSpacing( int linespacing )
	{
		_line_spacing = linespacing;
	}

	/**
	 * Requests a collection, then yields up to ten times, returning early once free memory reads
	 * lower than it did before the request.
	 */
	static void Gc()
	{
		long a = Runtime.getRuntime().freeMemory();
		System.gc();
		for ( int i = 0; i < 10; i++ )
		{
			Thread.yield();
			if ( Runtime.getRuntime().freeMemory() < a )
				return;
		}

	}

	/**
	 * Static character range read by DrawString and UpdateStringSize when non-negative; DrawPage
	 * sets both per line and resets them to -1, and every instance shares them.
	 */
	static int	_index1	= -1;
	static int	_index2	= -1;
	/**
	 * Outputs of UpdateStringSize, static and overwritten by each call.
	 */
	static int	_text_w, _text_h;
	/**
	 * When false, lowercase letters draw with the uppercase glyphs.
	 */
	public boolean	m_fontSupportsLowercase;
	private int	_oldPal	= 0;

	/**
	 * Measures integer i as DrawNumber draws it: digits are taken from the low end, each using
	 * glyph id 48 + digit - 32, and a negative value adds glyph 13. The glyph entry is read
	 * directly at fmodule index id, not through _frames_fm_start. Height is module 0's height;
	 * each advance adds _fmodules[1] and one of them is taken back at the end.
	 */
	void UpdateStringSize( int i )
	{
		AdjustTextSpace();

		_text_w = 0;
		_text_h = _modules_h[0] & 0xff;
		int _col_w = 0;

		if ( i < 0 )
		{
			i *= -1;
			int lm = _fmodules[13 << 2] & 0xff;
			_col_w += _char_spacing + ( _modules_w[lm] & 0xff ) - _fmodules[( 13 << 2 ) + 1] + _fmodules[1];
		}

		// The loop body runs at least once, so 0 measures one digit.
		while ( i >= 0 )
		{
			int id = 48 + i % 10;
			i /= 10;

			id -= 32;

			int fm = _fmodules[id << 2] & 0xff;
			_col_w += ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( id << 2 ) + 1] + _fmodules[1] );

			if ( i == 0 )
				break;
		}

		if ( _col_w > _text_w )
			_text_w = _col_w;

		if ( _text_w > 0 )
			_text_w -= _fmodules[1];

		RestoreTextSpace();
	}

	/**
	 * Measures text over the _index1/_index2 range: _text_w is the widest line and _text_h is
	 * module 0's height plus one line step per '|'. Each glyph advances by the spacing plus its
	 * module width, minus its fmodule x offset, plus _fmodules[1]; a space uses module 0's width.
	 * '^' consumes the next character as a palette code and adds no width.
	 */
	void UpdateStringSize( String text )
	{
		AdjustTextSpace();

		_text_w = 0;
		_text_h = _modules_h[0] & 0xff;
		int _col_w = 0;
		int old_pal = _crt_pal;

		int startIndex = _index1 >= 0 ? _index1 : 0;
		int endIndex = _index2 >= 0 ? _index2 : text.length();

		for ( int i = startIndex; i < endIndex; i++ )
		{
			// Only the low byte of each char is used, so text is handled as single-byte codes.
			int c = text.charAt( i ) & 0xff;
			if ( c == 32 )
			{
				_col_w += ( _char_spacing + ( _modules_w[0] & 0xff ) + _fmodules[1] );
			}
			else if ( c == '|' )
			{
				if ( _col_w > _text_w )
					_text_w = _col_w;

				_col_w = 0;

				RestoreTextSpace();
				_crt_pal = old_pal;
				AdjustTextSpace();
				_text_h += ( _line_spacing + ( _modules_h[0] & 0xff ) );
			}
			else
			{
				if ( c == 128 )
					c = 179;
				else if ( 128 < c && c <= 175 && c != 161 )
				{
					// Codes 129 to 175 other than 161 are shifted and then mapped by the table
					// below to glyph frames in the range 157 to 189.
					c = 1025 + ( c - 128 - 1 );

					if ( c == 1041 )
						c = 157;
					if ( c == 1043 )
						c = 158;
					if ( c == 1044 )
						c = 159;
					if ( c == 1046 )
						c = 160;
					if ( c == 1047 )
						c = 161;
					if ( c == 1051 )
						c = 162;
					if ( c == 1055 )
						c = 163;
					if ( c == 1060 )
						c = 164;
					if ( c == 1062 )
						c = 165;
					if ( c == 1063 )
						c = 166;
					if ( c == 1064 )
						c = 167;
					if ( c == 1065 )
						c = 168;
					if ( c == 1066 )
						c = 169;
					if ( c == 1070 )
						c = 170;
					if ( c == 1067 )
						c = 171;
					if ( c == 1069 )
						c = 172;
					if ( c == 1049 )
						c = 173;
					if ( c == 1048 )
						c = 174;
					if ( c == 1071 )
						c = 175;

					if ( c == 1068 )
						c = 176;
					if ( c == 1040 )
						c = 177;
					if ( c == 1042 )
						c = 178;
					if ( c == 1053 )
						c = 180;
					if ( c == 1052 )
						c = 181;
					if ( c == 1054 )
						c = 182;
					if ( c == 1056 )
						c = 183;
					if ( c == 1058 )
						c = 184;

					if ( c == 1061 )
						c = 185;
					if ( c == 1059 )
						c = 186;
					if ( c == 1025 )
						c = 187;
					if ( c == 1045 )
						c = 188;
					if ( c == 1050 )
						c = 189;
				}
				else if ( c == '^' )
				{
					i++;

					RestoreTextSpace();
					// '^' takes the next character as a palette number: a digit gives 0 to 9 and a
					// lowercase letter gives 10 upward, so "^b" selects palette 11.
					_crt_pal = Character.isDigit( text.charAt( i ) ) ? text.charAt( i ) - 48 : ( text.charAt( i ) - 97 ) + 10;
					AdjustTextSpace();
					continue;
				}
				else
				{
					if ( c == '{' )
						c = 95;
					else if ( c == '_' )
						c = 125;
					else
					{
						if ( c >= 0xbf )
						{
							if ( c >= 0xe0 )
								c -= 32;

							// Codes from 0xBF up map to glyphs from 64, with 0xE0 and above first
							// folded down by 32: 0xE1 becomes 0xC1, then 66.
							c = ( c - 0xbf ) + 64;
						}
						else if ( c == 0xba )
							c = 96;
						else if ( c == 0xa1 )
							c = 63;
						else if ( c >= 'a' )
						{
							// Without lowercase glyphs, lowercase maps to the uppercase glyph: 'a'
							// gives 33, the same as 'A' - 32.
							if ( !m_fontSupportsLowercase )
								c = 33 + ( c - 'a' );
						}
						else if ( c > ' ' )
						{
							// Printable codes below 'a' use glyph c - 32, so 'A' (65) is glyph 33.
							c -= 32;
						}
					}
				}

				// The first fmodule of glyph frame c supplies the module whose width sets the
				// advance.
				int fm = _fmodules[_frames_fm_start[c] << 2] & 0xff;
				_col_w += ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( _frames_fm_start[c] << 2 ) + 1] + _fmodules[1] );
			}

		}

		if ( _col_w > _text_w )
			_text_w = _col_w;

		// Taking back _fmodules[1] and the spacing removes the gap added after the last glyph.
		if ( _text_w > 0 )
		{
			_text_w -= _fmodules[1];
			_text_w -= _char_spacing;
		}

		RestoreTextSpace();
		_crt_pal = old_pal;
	}

	/**
	 * Draws integer i right to left from x + _text_w, lowest digit first. Because i is made
	 * non-negative before measuring, _text_w covers only the digits and the minus glyph 13 is
	 * painted left of them. Anchor bits move x and y as in DrawString.
	 */
	void DrawNumber( Graphics g, int i, int x, int y, int aline )
	{
		int negative = 0;
		if ( i < 0 )
		{
			i *= -1;
			negative = 1;
		}

		y -= _fmodules[2];

		UpdateStringSize( i );

		AdjustTextSpace();

		// Right and bottom anchors shift by the full measured size, centre anchors by half: a
		// 40-pixel width with ANCHOR_HCENTER moves x left by 20.
		if ( ( aline & ( ANCHOR_RIGHT | ANCHOR_HCENTER | ANCHOR_BOTTOM | ANCHOR_VCENTER ) ) != 0 )
		{
			if ( ( aline & ( ANCHOR_RIGHT ) ) != 0 )
				x -= _text_w;
			else if ( ( aline & ( ANCHOR_HCENTER ) ) != 0 )
				x -= _text_w >> 1;

			if ( ( aline & ( ANCHOR_BOTTOM ) ) != 0 )
				y -= _text_h;
			else if ( ( aline & ( ANCHOR_VCENTER ) ) != 0 )
				y -= _text_h >> 1;
		}

		int _col_w = x + _text_w;
		int _col_h = y;

		while ( i >= 0 )
		{
			int id = 48 + i % 10;

			i /= 10;
			id -= 32;

			int fm = _fmodules[id << 2] & 0xff;
			_col_w -= ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( id << 2 ) + 1] + _fmodules[1] );
			// Each digit is fmodule id of frame 0, painted at the running right-to-left position.
			PaintFModule( g, 0, id, _col_w, _col_h, 0, 0, 0 );

			if ( i == 0 )
				break;
		}

		if ( negative != 0 )
		{
			int lm = _fmodules[13 << 2] & 0xff;
			PaintFModule( g, 0, 13, _col_w - ( _char_spacing + ( _modules_w[lm] & 0xff ) - _fmodules[( 13 << 2 ) + 1] + _fmodules[1] ), _col_h, 0, 0, 0 );
		}
		RestoreTextSpace();
	}

	private void AdjustTextSpace()
	{
	}

	private void RestoreTextSpace()
	{
	}

	/**
	 * Draws text over the _index1/_index2 range with transform trans on each glyph. Anchor bits
	 * are resolved against the size from UpdateStringSize; '|' starts a new line at x and resets
	 * the palette, and '^' plus one character switches the palette until the next '|' or the end,
	 * where the caller's palette is restored. Codes 128 to 175 are not remapped here, unlike the
	 * other overload.
	 */
	void DrawString( Graphics g, String text, int x, int y, int aline, int trans )
	{
		y -= _fmodules[2];

		if ( ( aline & ( ANCHOR_RIGHT | ANCHOR_HCENTER | ANCHOR_BOTTOM | ANCHOR_VCENTER ) ) != 0 )
		{
			UpdateStringSize( text );

			if ( ( aline & ( ANCHOR_RIGHT ) ) != 0 )
				x -= _text_w;
			else if ( ( aline & ( ANCHOR_HCENTER ) ) != 0 )
				x -= _text_w >> 1;

			if ( ( aline & ( ANCHOR_BOTTOM ) ) != 0 )
				y -= _text_h;
			else if ( ( aline & ( ANCHOR_VCENTER ) ) != 0 )
				y -= _text_h >> 1;
		}

		AdjustTextSpace();

		int _col_w = x;
		int _col_h = y;
		int old_pal = _crt_pal;

		int startIndex = _index1 >= 0 ? _index1 : 0;
		int endIndex = _index2 >= 0 ? _index2 : text.length();

		for ( int i = startIndex; i < endIndex; i++ )
		{
			int c = text.charAt( i ) & 0xff;
			if ( c == 32 )
			{
				_col_w += ( _char_spacing + ( _modules_w[0] & 0xff ) + _fmodules[1] );
			}
			else if ( c == '|' )
			{
				_col_w = x;
				_col_h += ( _line_spacing + ( _modules_h[0] & 0xff ) );

				RestoreTextSpace();
				_crt_pal = old_pal;
				AdjustTextSpace();
			}
			else if ( c == '^' )
			{
				i++;
				RestoreTextSpace();
				_crt_pal = Character.isDigit( text.charAt( i ) ) ? text.charAt( i ) - 48 : ( text.charAt( i ) - 97 ) + 10;
				AdjustTextSpace();
			}
			else
			{
				if ( c == '{' )
					c = 95;
				else if ( c == '_' )
					c = 125;
				else if ( c >= 0xbf )
				{
					if ( c >= 0xe0 )
						c -= 32;

					c = ( c - 0xbf ) + 64;
				}
				else if ( c == 0xba )
					c = 96;
				else if ( c == 0xa1 )
					c = 63;
				else if ( c >= 'a' )
				{
					if ( !m_fontSupportsLowercase )
						c = 33 + ( c - 'a' );
				}
				else if ( c > ' ' )
				{
					c -= 32;
				}

				int fm = _fmodules[_frames_fm_start[c] << 2] & 0xff;
				// при отражении символ сдвигается на ширину его модуля
				if ( trans == 1 )
					PaintFModule( g, c, 0, _col_w + ( _modules_w[fm] & 0xff ), _col_h, trans, 0, 0 );
				else
					PaintFModule( g, c, 0, _col_w, _col_h, trans, 0, 0 );
				_col_w += ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( _frames_fm_start[c] << 2 ) + 1] + _fmodules[1] );
			}
		}

		RestoreTextSpace();
		_crt_pal = old_pal;
	}

	/**
	 * Draws like the other overload without a transform, with its own character table: codes 128
	 * to 175 as in UpdateStringSize, plus separate glyphs for '_', ')', 0xBF, 0xDC, 0xDF and 0xFC.
	 */
	void DrawString( Graphics g, String text, int x, int y, int aline )
	{
		y -= _fmodules[2];

		if ( ( aline & ( ANCHOR_RIGHT | ANCHOR_HCENTER | ANCHOR_BOTTOM | ANCHOR_VCENTER ) ) != 0 )
		{
			UpdateStringSize( text );

			if ( ( aline & ( ANCHOR_RIGHT ) ) != 0 )
				x -= _text_w;
			else if ( ( aline & ( ANCHOR_HCENTER ) ) != 0 )
				x -= _text_w >> 1;

			if ( ( aline & ( ANCHOR_BOTTOM ) ) != 0 )
				y -= _text_h;
			else if ( ( aline & ( ANCHOR_VCENTER ) ) != 0 )
				y -= _text_h >> 1;
		}

		AdjustTextSpace();

		int _col_w = x;
		int _col_h = y;
		int old_pal = _crt_pal;

		int startIndex = _index1 >= 0 ? _index1 : 0;
		int endIndex = _index2 >= 0 ? _index2 : text.length();

		for ( int i = startIndex; i < endIndex; i++ )
		{
			int c = text.charAt( i ) & 0xff;
			if ( c == 32 )
			{
				_col_w += ( _char_spacing + ( _modules_w[0] & 0xff ) + _fmodules[1] );
			}
			else if ( c == '|' )
			{
				_col_w = x;
				_col_h += ( _line_spacing + ( _modules_h[0] & 0xff ) );

				RestoreTextSpace();
				// Unlike the other overload, "|" here stores the current palette in _oldPal and
				// keeps it. For a line range, the palette is restored at the end only when it is
				// followed by "|", so a color set by "^" carries over onto a wrapped line.
				_oldPal = _crt_pal;
				AdjustTextSpace();
			}
			else
			{
				if ( c == '{' )
					c = 95;
				else if ( c == 128 )
					c = 179;
				else if ( 128 < c && c <= 175 && c != 161 )
				{
					c = 1025 + ( c - 128 - 1 );

					if ( c == 1041 )
						c = 157;
					if ( c == 1043 )
						c = 158;
					if ( c == 1044 )
						c = 159;
					if ( c == 1046 )
						c = 160;
					if ( c == 1047 )
						c = 161;
					if ( c == 1051 )
						c = 162;
					if ( c == 1055 )
						c = 163;
					if ( c == 1060 )
						c = 164;
					if ( c == 1062 )
						c = 165;
					if ( c == 1063 )
						c = 166;
					if ( c == 1064 )
						c = 167;
					if ( c == 1065 )
						c = 168;
					if ( c == 1066 )
						c = 169;
					if ( c == 1070 )
						c = 170;
					if ( c == 1067 )
						c = 171;
					if ( c == 1069 )
						c = 172;
					if ( c == 1049 )
						c = 173;
					if ( c == 1048 )
						c = 174;
					if ( c == 1071 )
						c = 175;

					if ( c == 1068 )
						c = 176;
					if ( c == 1040 )
						c = 177;
					if ( c == 1042 )
						c = 178;
					if ( c == 1053 )
						c = 180;
					if ( c == 1052 )
						c = 181;
					if ( c == 1054 )
						c = 182;
					if ( c == 1056 )
						c = 183;
					if ( c == 1058 )
						c = 184;

					if ( c == 1061 )
						c = 185;
					if ( c == 1059 )
						c = 186;
					if ( c == 1025 )
						c = 187;
					if ( c == 1045 )
						c = 188;
					if ( c == 1050 )
						c = 189;

				}
				else if ( c == 161 )
					c = 63;
				else if ( c == 0xdc )
				{
					c = 94;
				}
				else if ( c == 0xfc )
				{
					c = 94;
				}
				else if ( c == '_' )
				{
					c = 156;
				}
				else if ( c == 0xbf ) // обратный вопросительный знак конца вопроса на исп языке
				{
					c = 154;
				}
				else if ( c == ')' )
				{
					c = 152;
				}
				else if ( c == 0xdf )
				{
					c = 153;
				}
				else if ( c == '^' )
				{
					i++;
					RestoreTextSpace();
					_crt_pal = Character.isDigit( text.charAt( i ) ) ? text.charAt( i ) - 48 : ( text.charAt( i ) - 97 ) + 10;
					AdjustTextSpace();
					continue;
				}
				else
				{
					if ( c >= 0xbf )
					{
						if ( c >= 0xe0 )
							c -= 32;

						c = ( c - 0xbf ) + 64;
					}
					else if ( c == 0xba )
						c = 96;
					else if ( c == 0xa1 )
						c = 63;
					else if ( c >= 'a' )
					{
						if ( !m_fontSupportsLowercase )
							c = 33 + ( c - 'a' );
					}
					else if ( c > ' ' )
					{
						c -= 32;
					}
				}

				int fm = _fmodules[_frames_fm_start[c] << 2] & 0xff;
				PaintFModule( g, c, 0, _col_w, _col_h, 0, 0, 0 );
				{
					_col_w += ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( _frames_fm_start[c] << 2 ) + 1] + _fmodules[1] );
				}
			}
		}

		RestoreTextSpace();
		// This restore happens without a line range, or when the range is followed by "|".
		if ( _index2 < 0 || ( endIndex >= 0 && endIndex < text.length() && ( text.charAt( endIndex ) & 0xff ) == '|' ) )
			_crt_pal = old_pal;
	}

	/**
	 * Static line-break table shared by InitPage and DrawPage: entry n is the text index that ends
	 * line n, and the last entry is the text length; it holds at most 200 lines.
	 */
	static int[]	s_drawPageOffset	= new int[200];
	static int		s_drawPage_nLine;
	static boolean	s_isDrawPageInit	= false;

	/**
	 * Word-wraps text to maxWidth with the same advances as UpdateStringSize, records each line
	 * end in s_drawPageOffset and sets s_drawPage_nLine. A '|' always ends a line; otherwise a
	 * line breaks only at a space seen earlier on it, so one word wider than maxWidth stays on its
	 * line. '^' and its following character add no width.
	 */
	void InitPage( String text, int maxWidth )
	{
		int counterLine = 0;
		int i, col_w = 0, col_h = 0, tempidx = 0;
		int length = text.length();
		int[] s_drawPageOffset = ASprite.s_drawPageOffset;
		for ( i = 0; i < length; i++ )
		{
			int c = ( int )( text.charAt( i ) & 0xff );
			if ( c == 32 )
			{
				// Each space records its position as the candidate line end and the width before
				// it; later spaces overwrite both, so the last space before the overflow becomes
				// the break.
				tempidx = col_w;
				s_drawPageOffset[counterLine] = i;
				col_w += ( _char_spacing + ( _modules_w[0] & 0xff ) + _fmodules[1] );
			}
			else if ( c == '|' )
			{
				tempidx = col_w = 0;
				s_drawPageOffset[counterLine++] = i;
				col_h += ( _line_spacing + ( _modules_h[0] & 0xff ) );
			}
			else
			{
				if ( c == '{' )
					c = 95;
				else if ( c == 128 )
					c = 179;
				else if ( 128 < c && c <= 175 && c != 161 )
				{
					c = 1025 + ( c - 128 - 1 );

					if ( c == 1041 )
						c = 157;
					if ( c == 1043 )
						c = 158;
					if ( c == 1044 )
						c = 159;
					if ( c == 1046 )
						c = 160;
					if ( c == 1047 )
						c = 161;
					if ( c == 1051 )
						c = 162;
					if ( c == 1055 )
						c = 163;
					if ( c == 1060 )
						c = 164;
					if ( c == 1062 )
						c = 165;
					if ( c == 1063 )
						c = 166;
					if ( c == 1064 )
						c = 167;
					if ( c == 1065 )
						c = 168;
					if ( c == 1066 )
						c = 169;
					if ( c == 1070 )
						c = 170;
					if ( c == 1067 )
						c = 171;
					if ( c == 1069 )
						c = 172;
					if ( c == 1049 )
						c = 173;
					if ( c == 1048 )
						c = 174;
					if ( c == 1071 )
						c = 175;

					if ( c == 1068 )
						c = 176;
					if ( c == 1040 )
						c = 177;
					if ( c == 1042 )
						c = 178;
					if ( c == 1053 )
						c = 180;
					if ( c == 1052 )
						c = 181;
					if ( c == 1054 )
						c = 182;
					if ( c == 1056 )
						c = 183;
					if ( c == 1058 )
						c = 184;

					if ( c == 1061 )
						c = 185;
					if ( c == 1059 )
						c = 186;
					if ( c == 1025 )
						c = 187;
					if ( c == 1045 )
						c = 188;
					if ( c == 1050 )
						c = 189;

				}
				else if ( c == '^' )
				{
					i++;
					continue;
				}
				else
				{

					if ( c == 161 )
						c = 63;
					else if ( c == 0xdc )
					{
						c = 94;
					}
					else if ( c == 0xfc )
					{
						c = 94;
					}
					else if ( c == '_' )
					{
						c = 156;
					}
					else if ( c == 191 ) // обратный вопросительный знак конца вопроса на исп языке
					{
						c = 154;
					}
					else if ( c == ')' )
					{
						c = 152;
					}
					else if ( c == 223 )
					{
						c = 153;
					}
					else
					{
						if ( c >= 0xbf )
						{
							if ( c >= 0xe0 )
								c -= 32;

							c = ( c - 0xbf ) + 64;
						}
						else if ( c == 0xba )
							c = 96;
						else if ( c == 0xa1 )
							c = 63;
						else if ( c >= 'a' )
						{
							if ( !m_fontSupportsLowercase )
								c = 33 + ( c - 'a' );
						}
						else if ( c > ' ' )
						{
							c -= 32;
						}
					}
				}
				int fm = _fmodules[_frames_fm_start[c] << 2] & 0xff;
				col_w += ( _char_spacing + ( _modules_w[fm] & 0xff ) - _fmodules[( _frames_fm_start[c] << 2 ) + 1] + _fmodules[1] );
				if ( col_w > maxWidth && tempidx != 0 )
				{
					// The new line starts after that space, so its width is what came after it: a
					// space at width 50, a 4-pixel space and zero spacing and _fmodules[1] turn a
					// total of 70 into 16.
					col_w = ( col_w - tempidx ) - _char_spacing - ( _modules_w[0] & 0xff ) - _fmodules[1];
					tempidx = 0;
					counterLine++;
					col_h += ( _line_spacing + ( _modules_h[0] & 0xff ) );
				}
			}
		}

		// The final line always ends at the text length.
		s_drawPageOffset[counterLine++] = length;
		s_drawPage_nLine = counterLine;
	}

	/**
	 * Defaults to anchoring the box at its top centre.
	 */
	int DrawPage( Graphics g, String text, int x, int y, int w, int h, int p, boolean drawSheet )
	{
		return DrawPage( g, text, x, y, w, h, p, drawSheet, ANCHOR_TOP | ANCHOR_HCENTER );
	}

	// Функция рисования страниц.
	// g - контекст
	// w - ширина блока
	// h - высота блока
	// p - смещение блока 0 - верхнее положение, соответсв 1 строка наверху, больше смещение, больше строк выйдут за границу а снизу появятся
	int DrawPage( Graphics g, String text, int x, int y, int w, int h, int p, boolean drawSheet, int aline )
	{

		// InitPage runs on every call while s_isDrawPageInit is false, re-wrapping the text to
		// width w.
		if ( !s_isDrawPageInit )
			InitPage( text, w );

		final short blDown = 7;
		// With drawSheet the first 7 units of p leave the text unscrolled.
		int speed = drawSheet ? blDown : 0;

		int fx = 0;
		int fy = 0;
		// With ANCHOR_HCENTER, x and y are the box centre and fx, fy its top-left corner; with
		// ANCHOR_RIGHT, x is the box's right edge.
		if ( ( aline & ANCHOR_HCENTER ) > 0 )
		{
			fx = x - ( w >> 1 );
			fy = y - ( h >> 1 );
		}
		else if ( ( aline & ANCHOR_RIGHT ) > 0 )
		{
			fx = x - w;
			fy = y;
		}
		else
		{
			fx = x;
			fy = y;
		}
		final int s_drawPage_nLine = ASprite.s_drawPage_nLine;
		final int[] s_drawPageOffset = ASprite.s_drawPageOffset;
		int count = 0, out = 0;

		int startX = g.getClipX();
		int startY = g.getClipY();
		int startWidth = g.getClipWidth();
		int startHeight = g.getClipHeight();

		// The clip is the box widened 4 pixels above and 11 below; the caller's clip is put back
		// before returning.
		g.setClip( fx, fy - 4, w, h + 5 + 10 );

		int x_ = 0, y_ = 0;
		final int h_ = _line_spacing + ( _modules_h[0] & 0xff );

		// hall is the height of all lines; hsubendl leaves out the spacing after the last line.
		final int hall = h_ * ( s_drawPage_nLine );
		final int hsubendl = hall - _line_spacing;

		// Centred text starts half a box higher when it is taller than the box, or half its own
		// height higher when it fits.
		if ( ( aline & ANCHOR_HCENTER ) > 0 )
		{
			if ( hsubendl >= h )
				y -= h >> 1;
			else
				y -= hsubendl >> 1;
		}

		// Only text taller than the box scrolls: it moves up by p - speed, wrapped by hsubendl + h
		// so scrolling repeats. With hsubendl 100, h 40, speed 0 and p 150, rv is -150 and becomes
		// -10.
		if ( hsubendl >= h && p >= speed )
		{

			int rv = -( p - speed ) * 1;

			while ( !( rv >= -hsubendl ) )
				rv += hsubendl + h;
			y += rv;
		}

		// убираем строки которые еще нет смысла рисовать
		out = ( fy - h_ - y ) / h_;
		count = out < 0 ? 0 : out;

		x_ = x;
		y_ = y + count * h_;

		int fl = 0;

		_oldPal = _crt_pal;

		for ( ; count < s_drawPage_nLine; count++ )
		{
			// Each line is drawn by DrawString limited to the text after the previous break up to
			// this line's break.
			_index1 = count > 0 ? s_drawPageOffset[count - 1] + 1 : 0;
			_index2 = s_drawPageOffset[count];

			if ( y_ >= fy - h_ && y_ < fy + h )
			{
				if ( fl == 0 )
					fl = 1;

				// After a '|' the line starts with the palette saved at the start; the backward
				// scan then finds the nearest '^' earlier in the same paragraph, stopping at a
				// '|', so a colour set on a previous wrapped line carries over.
				if ( count > 0 && ( text.charAt( s_drawPageOffset[count - 1] ) == '|' ) )
					_crt_pal = _oldPal;
				for ( int pp = _index1; pp >= 0 && pp < text.length(); pp-- )
				{
					int p_ = text.charAt( pp ) & 0xff;
					if ( p_ == '|' )
						break;
					if ( p_ == '^' )
					{
						_crt_pal = Character.isDigit( text.charAt( pp + 1 ) ) ? text.charAt( pp + 1 ) - 48 : ( text.charAt( pp + 1 ) - 97 ) + 10;
						break;
					}
				}
				DrawString( g, text, x_, y_, aline );
			}
			y_ += h_;
			// Drawing stops at the first line that starts below the box.
			if ( y_ >= fy + h )
				break;
		}

		_crt_pal = _oldPal;

		// Both are reset because DrawString and UpdateStringSize read them; left set, later calls
		// would draw only that range.
		_index1 = -1;
		_index2 = -1;

		g.setClip( startX, startY, startWidth, startHeight );

		// Without drawSheet the result is hsubendl - p; with it, 1 while the text scrolls,
		// otherwise how far the text height exceeds the box, negative when it fits.
		if ( !drawSheet )
			return hsubendl - p;

		if ( ( ( ( hsubendl >= h ) && p >= speed ) ) )
			return 1;

		return hsubendl - h;
	}
}

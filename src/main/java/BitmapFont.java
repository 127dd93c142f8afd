/*
 * Loads a packed resource of indexed-colour frames, glyph tables, animations and palettes. It then
 * draws glyphs, numbers, wrapped text and timed animations from it, turning each frame into a MIDP
 * Image by assembling an uncompressed PNG in memory. load fills parallel arrays that drawing then
 * walks: glyph, then 4-byte sub-image records, then frame. A frame is decoded into the shared
 * scratch buffer and wrapped by buildPng only when the per-palette, per-orientation image cache
 * has no entry for it. The scratch and PNG buffers, CRC table, line-break table, measured text
 * size and line range are static and shared by every instance, so calls must not interleave.
 * cacheImages must have allocated the cache row for the active palette before anything is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont {

	/**
	 * Per-frame image sizes are read as unsigned bytes, so a frame is at most 255 pixels on a
	 * side. Frame 0's width also serves as the space advance and its height as the line height in
	 * the text code.
	 */
	byte[] widths;
	byte[] heights;
	/**
	 * For each glyph, the number of consecutive 4-byte records in glyphData it draws, starting at
	 * record glyphIndex[glyph].
	 */
	byte[] subImageCounts;
	short[] glyphIndex;
	byte[] extraData1;
	byte[] extraData2;
	/**
	 * Records of 4 bytes: an image or glyph index, a signed x and y offset, and flags whose low 4
	 * bits are a transform and whose bit 0x10 makes the first byte a glyph reference. Record 0's x
	 * offset doubles as the spacing after each character, and its y offset as the text baseline
	 * shift.
	 */
	byte[] glyphData;
	/**
	 * Per animation, its frame count and the index of its first 5-byte record in animFrames.
	 */
	byte[] animFrameCounts;
	short[] animStart;
	/**
	 * Animation frame records of 5 bytes: glyph index, duration in draw calls, signed x and y
	 * offsets, and transform bits.
	 */
	byte[] animFrames;
	int[][] palettes;
	short compression;
	int bitMask;
	int bitShift;
	/**
	 * All frames' packed pixels back to back. dataOffsets[frame] is read unsigned, so the total
	 * must stay below 65536 bytes.
	 */
	byte[] pixelData;
	short[] dataOffsets;
	/**
	 * Palette used by drawImage, getImage and buildPng. The text methods change it temporarily
	 * through '^' codes.
	 */
	private int paletteIndex;

	int frameCount;
	int paletteCount;

	/**
	 * When set, drawText and drawTextLine leave codes from 97 upward that reach that branch of
	 * processCharacter unchanged instead of folding them onto the capitals' glyphs.
	 */
	public boolean smallCaps;

	/**
	 * Every frame's width times height must fit in these 5000 entries, because decodePixels writes
	 * here and buildPng reads the result straight away.
	 */
	static byte[] scratch = new byte[5000];
	/**
	 * Indexed [palette][orientation 0-3][frame]. cacheImages allocates a palette's row and
	 * drawImage fills it lazily.
	 */
	Image[][][] imageCache;

	/**
	 * Ten independent animation slots. startAnimation resets a slot and drawAnimationFrame
	 * advances it.
	 */
	int[] animIndex = new int[10];
	int[] animFrame = new int[10];
	int[] animTick = new int[10];
	boolean[] animLoop = new boolean[10];

	BitmapFont() {
	}

	BitmapFont(byte[] data, int offset) {
		load(data, offset);
	}

	/**
	 * Reads little-endian fields strictly in order. Any exception, such as reading past the end of
	 * data, is caught and leaves the object partly filled.
	 */
	final void load(byte[] data, int offset) {
		// The table is needed at the end of load to checksum the prebuilt palette chunks.
		initCrcTable();
		try {
			System.gc();
			// The two leading bytes are skipped unread.
			offset++;
			offset++;
			// Only bits 0x1000 and 0x2000 of these flags are tested below.
			int flags = (((data[offset++] & 0xFF))
					+ ((data[offset++] & 0xFF) << 8)
					+ ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24));
			frameCount = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8);
			if (frameCount > 0) {
				widths = new byte[frameCount];
				heights = new byte[frameCount];
				for (int index = 0; index < frameCount; index++) {
					widths[index] = data[offset++];
					heights[index] = data[offset++];
				}
			}
			int subImageTotal;
			if ((subImageTotal = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8)) > 0) {
				// Each record is 4 bytes, so for example 30 records copy 120 bytes.
				glyphData = new byte[subImageTotal << 2];
				System.arraycopy(data, offset, glyphData, 0, glyphData.length);
				offset += glyphData.length;
			}
			int glyphCount;
			if ((glyphCount = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8)) > 0) {
				subImageCounts = new byte[glyphCount];
				glyphIndex = new short[glyphCount];
				for (int index = 0; index < glyphCount; index++) {
					subImageCounts[index] = data[offset++];
					// The byte after each count is skipped.
					offset++;
					glyphIndex[index] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
				}
				// The first block is present unless bit 0x1000 is set, and the second only when
				// bit 0x2000 is set. Both take 4 bytes per glyph and must be consumed to keep
				// later reads aligned.
				if ((flags & 0x1000) != 0x1000) {
					int length = glyphCount << 2;
					extraData1 = new byte[length];
					for (int index = 0; index < length; index++) {
						extraData1[index] = data[offset++];
					}
				}
				if ((flags & 0x2000) == 0x2000) {
					int length = glyphCount << 2;
					extraData2 = new byte[length];
					for (int index = 0; index < length; index++) {
						extraData2[index] = data[offset++];
					}
				}
			}
			int animFrameTotal;
			if ((animFrameTotal = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8)) > 0) {
				animFrames = new byte[animFrameTotal * 5];
				System.arraycopy(data, offset, animFrames, 0, animFrames.length);
				offset += animFrames.length;
			}
			int animCount;
			if ((animCount = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8)) > 0) {
				animFrameCounts = new byte[animCount];
				animStart = new short[animCount];
				for (int index = 0; index < animCount; index++) {
					animFrameCounts[index] = data[offset++];
					offset++;
					animStart[index] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
				}
			}
			// A resource without frames has no palette or pixel section, so parsing ends here and
			// the drawing code that needs palettes cannot be used.
			if (frameCount <= 0) {
				System.gc();
				return;
			}
			short paletteFormat = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
			paletteCount = data[offset++] & 0xFF;
			int colourCount;
			// The count is one byte, so 0 stands for 256.
			if ((colourCount = data[offset++] & 0xFF) == 0) {
				colourCount = 256;
			}
			palettes = new int[paletteCount][];
			for (int palette = 0; palette < paletteCount; palette++) {
				palettes[palette] = new int[colourCount];
				// Each code selects a little-endian colour encoding. Any other code leaves the
				// palette zero-filled and reads no colour bytes.
				if (paletteFormat == -30584) {
					// 32-bit ARGB
					for (int colour = 0; colour < colourCount; colour++) {
						palettes[palette][colour] = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8)
								+ ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
					}
				} else if (paletteFormat == 17476) {
					// 16-bit ARGB 4444
					for (int colour = 0; colour < colourCount; colour++) {
						int value = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8);
						// Each 4-bit channel is copied into both halves of its byte. For example,
						// 0xF80F gives alpha 0xFF, red 0x88, green 0 and blue 0xFF.
						palettes[palette][colour] = (value & 0xF000) << 16 | (value & 0xF000) << 12 | (value & 0xF00) << 12
								| (value & 0xF00) << 8 | (value & 0xF0) << 8 | (value & 0xF0) << 4 | (value & 0xF) << 4
								| value & 0xF;
					}
				} else if (paletteFormat == 21781) {
					// 16-bit ARGB 1555
					for (int colour = 0; colour < colourCount; colour++) {
						int value = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8);
						int alpha = 0xFF000000;
						// The top bit is a 1-bit alpha: set is opaque, clear is fully transparent.
						if ((value & 0x8000) != 0x8000) {
							alpha = 0;
						}
						// Each 5-bit channel moves to the top of its byte and the low three bits
						// stay zero. For example, red bits 10-14 land on bits 19-23.
						palettes[palette][colour] = alpha | (value & 0x7C00) << 9 | (value & 0x3E0) << 6 | (value & 0x1F) << 3;
					}
				} else if (paletteFormat == 25861) {
					// 16-bit RGB 565, magenta is transparent
					for (int colour = 0; colour < colourCount; colour++) {
						int value = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8);
						int alpha = 0xFF000000;
						if (value == 0xF81F) {
							alpha = 0;
						}
						palettes[palette][colour] = alpha | (value & 0xF800) << 8 | (value & 0x7E0) << 5 | (value & 0x1F) << 3;
					}
				}
			}
			// An existing cache survives a repeated load. Its rows are allocated later by
			// cacheImages.
			if (imageCache == null) {
				imageCache = new Image[paletteCount][][];
			}
			compression = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
			if (compression == 25840) {
				// run-length packing: low bits hold the colour, high bits the run length
				int bits = colourCount - 1;
				// With 16 colours, bits starts at 15 and the loop runs four times, giving bitMask
				// 16-1 = 15 and bitShift 4. A byte 0x43 then decodes to colour 3 with a run value
				// of 4.
				bitMask = 1;
				bitShift = 0;
				while (bits != 0) {
					bits >>= 1;
					bitMask <<= 1;
					bitShift++;
				}
				bitMask--;
			}
			// The first pass only walks the 2-byte length prefixes to size pixelData and fill
			// dataOffsets. The second pass copies each body after its prefix.
			if (frameCount > 0) {
				dataOffsets = new short[frameCount];
				int total = 0;
				int position = offset;
				for (int index = 0; index < frameCount; index++) {
					int length = (data[position++] & 0xFF) + ((data[position++] & 0xFF) << 8);
					dataOffsets[index] = (short) total;
					position += length;
					total += length;
				}
				pixelData = new byte[total];
				for (int index = 0; index < frameCount; index++) {
					int length = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8);
					System.arraycopy(data, offset, pixelData, dataOffsets[index] & 0xFFFF, length);
					offset += length;
				}
			}
			System.gc();
			// prebuild the PLTE (and tRNS) chunks of every palette
			pngHeaders = new byte[paletteCount][];
			// The chunks are stored whole so buildPng can paste them without recomputing CRCs.
			// Each is assembled at the start of the shared pngBuffer and then copied out.
			lastPalette = null;
			for (int palette = 0; palette < paletteCount; palette++) {
				int[] colours = palettes[palette];
				writePos = 0;
				// The type comes from offset 4 of pngChunks, with 3 data bytes per colour.
				writeChunk(4, colours.length * 3);
				boolean hasTransparency = false;
				byte[] alphas = new byte[colours.length];
				for (int colour = 0; colour < colours.length; colour++) {
					int argb = colours[colour];
					pngBuffer[writePos++] = (byte) (argb >> 16 & 0xFF);
					pngBuffer[writePos++] = (byte) (argb >> 8 & 0xFF);
					pngBuffer[writePos++] = (byte) (argb & 0xFF);
					// tRNS carries the full alpha bytes but is written only when some colour has
					// alpha exactly 0. Partial alpha alone produces no tRNS.
					alphas[colour] = (byte) (argb >> 24);
					if (alphas[colour] == 0) {
						hasTransparency = true;
					}
				}
				// The CRC covers the chunk type and data from chunkStart, not the length field.
				writeInt(crc32(pngBuffer, chunkStart, writePos - chunkStart, 0));
				if (hasTransparency) {
					writeChunk(8, colours.length);
					System.arraycopy(alphas, 0, pngBuffer, writePos, alphas.length);
					writePos += alphas.length;
					writeInt(crc32(pngBuffer, chunkStart, writePos - chunkStart, 0));
				}
				pngHeaders[palette] = new byte[writePos];
				System.arraycopy(pngBuffer, 0, pngHeaders[palette], 0, writePos);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Holds chunk type names at offsets 0, 4, 8, 12 and 16, the five closing IHDR bytes at 0x14,
	 * the 8-byte PNG signature at 0x19, and a complete 12-byte IEND chunk at 0x21. The code
	 * addresses these only by offset.
	 */
	static final byte[] pngChunks = {'I', 'H', 'D', 'R', 'P', 'L', 'T', 'E',
			't', 'R', 'N', 'S', 'I', 'D', 'A', 'T', 'I', 'E', 'N', 'D',
			0x08, 0x03, 0, 0, 0,
			(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n',
			0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B',
			'`', (byte) 0x82 };

	/**
	 * The buffer must hold the signature, IHDR, palette chunks, an IDAT with (width+1)*height row
	 * bytes, and IEND. A 64x64 frame alone needs 4160 row bytes.
	 */
	static byte[] pngBuffer;
	static int writePos;
	static int chunkStart;
	/**
	 * Record the size, palette array and palette-chunk length of the last PNG built, so buildPng
	 * can skip rewriting bytes still valid in pngBuffer.
	 */
	static int lastWidth;
	static int lastHeight;
	static int headerLength;
	static int lastPalette[];
	static {
		pngBuffer = new byte[6144];
		crcTable = null;
		lastPalette = null;
	}

	byte[][] pngHeaders;

	final void trimMemory() {
		collectGarbage();
	}
	static final void trimAll() {
		collectGarbage();
	}

	/**
	 * Allocates the four orientation arrays for one palette. With isPreload it also builds
	 * orientation-0 images for frames index0 to index1, where -1 means the last frame. A palette
	 * whose row exists returns at once, so preloading happens only on the first call for it.
	 */
	final void cacheImages(int paletteIndex, int index0, int index1, boolean isPreload) {
		if (index1 == -1) {
			index1 = frameCount - 1;
		}
		if (imageCache[paletteIndex] != null) {
			return;
		}
		imageCache[paletteIndex] = new Image[4][];
		imageCache[paletteIndex][0] = new Image[frameCount];
		imageCache[paletteIndex][1] = new Image[frameCount];
		imageCache[paletteIndex][2] = new Image[frameCount];
		imageCache[paletteIndex][3] = new Image[frameCount];
		if (!isPreload) {
			return;
		}
		// buildPng reads pngHeaders[paletteIndex], so the field is switched to the requested
		// palette for the loop and restored afterwards.
		int savedIndex = this.paletteIndex;
		this.paletteIndex = paletteIndex;
		for (int frameIndex = index0; frameIndex <= index1; frameIndex++) {
			int frameWidth = widths[frameIndex] & 255;
			int frameHeight = heights[frameIndex] & 255;
			decodePixels(frameIndex, 0);
			imageCache[paletteIndex][0][frameIndex] = buildPng(palettes[this.paletteIndex], scratch, frameWidth, frameHeight, 0);
		}
		System.gc();
		this.paletteIndex = savedIndex;
	}

	final void cacheAll(int paletteIndex, boolean isPreload) {
		// Preloads every frame of every palette, then tries to reclaim memory.
		for (int index = 0; index < paletteCount; index++) {
			cacheImages(index, 0, -1, true);
		}
		trimMemory();
	}

	final int getFrameCount(int animIndex) {
		return animFrameCounts[animIndex] & 255;
	}

	final void playAnimation(int animIndex, boolean isLooping) {
		startAnimation(0, animIndex, isLooping);
	}

	final void startAnimation(int slot, int animation, boolean isLooping) {
		animIndex[slot] = animation;
		animFrame[slot] = 0;
		animTick[slot] = 0;
		animLoop[slot] = isLooping;
	}

	final int drawAnimation(Graphics g, int x, int y, int transform, int offsetX, int offsetY) {
		return drawAnimationFrame(g, 0, x, y, transform, offsetX, offsetY);
	}

	/**
	 * Draws the slot's current frame, counts the call toward that frame's duration, and returns
	 * the frame index after any advance.
	 */
	final int drawAnimationFrame(Graphics g, int slot, int x, int y, int transform, int offsetX, int offsetY) {
		int frameIndex = (animStart[animIndex[slot]] + animFrame[slot]) * 5;
		int imageIndex = animFrames[frameIndex] & 255;
		int drawOffset;
		// Under mirroring the frame offset is added instead of subtracted, so a mirrored animation
		// shifts the opposite way.
		if ((transform & 1) != 0) {
			drawOffset = offsetX + animFrames[frameIndex + 2];
		} else {
			drawOffset = offsetX - animFrames[frameIndex + 2];
		}
		int drawOffsetY;
		if ((transform & 2) != 0) {
			drawOffsetY = offsetY + animFrames[frameIndex + 3];
		} else {
			drawOffsetY = offsetY - animFrames[frameIndex + 3];
		}
		// XOR combines transforms, so two mirrors cancel out.
		int frameTransform = animFrames[frameIndex + 4] & 15;
		drawGlyph(g, imageIndex, x - drawOffset, y - drawOffsetY, transform ^ frameTransform, drawOffset, drawOffsetY);
		animTick[slot]++;
		// With a duration of 3, the third draw brings animTick to 3, moves animFrame on and resets
		// animTick to 0.
		int keyFrame = animFrames[frameIndex + 1] & 255;
		if (animTick[slot] >= keyFrame) {
			int frames = animFrameCounts[animIndex[slot]] & 255;
			animFrame[slot]++;
			// Past the last frame, a looping slot restarts at 0. Any other slot steps back to its
			// last frame and keeps counting ticks, which makes isAnimationDone true.
			if (animFrame[slot] >= frames) {
				if (animLoop[slot]) {
					animTick[slot] = 0;
					animFrame[slot] = 0;
				} else {
					animFrame[slot]--;
				}
			} else {
				animTick[slot] = 0;
			}
		}
		return animFrame[slot];
	}

	final boolean isAnimationDone() {
		return isAnimationDone(0);
	}

	/**
	 * True only for a non-looping slot on its last frame that has been drawn at least that frame's
	 * duration times. Looping slots never finish.
	 */
	final boolean isAnimationDone(int slot) {
		int frameIndex = (animStart[animIndex[slot]] + animFrame[slot]) * 5;
		if (animLoop[slot]) {
			return false;
		}
		int frames = animFrameCounts[animIndex[slot]] & 255;
		if (animFrame[slot] + 1 != frames) {
			return false;
		}
		int keyFrame = animFrames[frameIndex + 1] & 255;
		if (animTick[slot] >= keyFrame) {
			return true;
		}
		return false;
	}

	/**
	 * Works like drawAnimationFrame for an explicit animation and frame, without reading or
	 * changing slot state.
	 */
	final void drawFrame(Graphics g, int animation, int frameIndex, int x, int y, int transform, int offsetX, int offsetY) {
		int frameOffset = (animStart[animation] + frameIndex) * 5;
		int imageIndex = animFrames[frameOffset] & 255;
		int drawOffset;
		if ((transform & 1) != 0) {
			drawOffset = offsetX + animFrames[frameOffset + 2];
		} else {
			drawOffset = offsetX - animFrames[frameOffset + 2];
		}
		int drawOffsetY;
		if ((transform & 2) != 0) {
			drawOffsetY = offsetY + animFrames[frameOffset + 3];
		} else {
			drawOffsetY = offsetY - animFrames[frameOffset + 3];
		}
		int frameTransform = animFrames[frameOffset + 4] & 15;
		drawGlyph(g, imageIndex, x - drawOffset, y - drawOffsetY, transform ^ frameTransform, drawOffset, drawOffsetY);
	}

	/**
	 * Any exception, such as from an unallocated cache row or an out-of-range index, is swallowed
	 * and stops the rest of the glyph.
	 */
	final void drawGlyph(Graphics g, int index, int x, int y, int transform, int width, int height) {
		try {
			int subImageCount = subImageCounts[index] & 255;
			for (int index2 = 0; index2 < subImageCount; index2++) {
				drawSubImage(g, index, index2, x, y, transform, width, height);
			}
		} catch (Exception exception) {
		}
	}

	final void drawSubImage(Graphics g, int index, int index2, int x, int y, int transform, int width, int height) {
		// Gives the byte offset of the record: the glyph's first record plus index2, times 4.
		int subImageIndex = (glyphIndex[index] + index2) << 2;
		int subImageFlags = glyphData[subImageIndex + 3] & 255;
		int imageIndex = glyphData[subImageIndex] & 255;
		int drawX;
		if ((transform & 1) != 0) {
			drawX = x - glyphData[subImageIndex + 1];
		} else {
			drawX = x + glyphData[subImageIndex + 1];
		}
		int drawY;
		if ((transform & 2) != 0) {
			drawY = y - glyphData[subImageIndex + 2];
		} else {
			drawY = y + glyphData[subImageIndex + 2];
		}
		// bit 0x10 marks a reference to another glyph instead of an image
		if ((subImageFlags & 0x10) != 0) {
			// A nested glyph gets the XOR of the outer transform and the record flags. The
			// recursion has no depth limit, so references must not form a cycle.
			drawGlyph(g, imageIndex, drawX, drawY, transform ^ subImageFlags & 15, width, height);
			return;
		}
		// Mirrored images are placed with their right or bottom edge at the computed point, so the
		// frame size is subtracted.
		if ((transform & 1) != 0) {
			drawX -= widths[imageIndex] & 255;
		}
		if ((transform & 2) != 0) {
			drawY -= heights[imageIndex] & 255;
		}
		drawImage(g, imageIndex, drawX, drawY, transform ^ subImageFlags & 15);
	}

	final void drawImage(Graphics g, int index, int x, int y, int transform) {
		int orientation = transform & 3;
		Image cachedImage = null;
		if (imageCache != null) {
			// An active palette outside the cache is reset to 0 for good.
			if (paletteIndex >= imageCache.length) {
				paletteIndex = 0;
			}
			cachedImage = imageCache[paletteIndex][orientation][index];
		}
		// On a miss the image is generated and stored, so imageCache[paletteIndex] must already
		// have been allocated by cacheImages.
		if (cachedImage == null) {
			cachedImage = getImage(index, orientation);
			if (cachedImage == null) {
				return;
			}
			imageCache[paletteIndex][orientation][index] = cachedImage;
		}
		g.drawImage(cachedImage, x, y, 0);
	}

	final Image getImage(int index, int transform) {
		decodePixels(index, transform);
		Image generatedImage = buildPng(palettes[paletteIndex], scratch, widths[index] & 255, heights[index] & 255, transform);
		return generatedImage;
	}

	/**
	 * Writes big-endian, as PNG needs for lengths and checksums.
	 */
	static final void writeInt(int val) {
		int position = writePos++;
		pngBuffer[position] = (byte) ((val >> 0x18) & 0xff);
		position = writePos++;
		pngBuffer[position] = (byte) ((val >> 0x10) & 0xff);
		position = writePos++;
		pngBuffer[position] = (byte) ((val >> 0x08) & 0xff);
		position = writePos++;
		pngBuffer[position] = (byte) ((val >> 0x00) & 0xff);
	}

	/**
	 * Writes the length, then records where the type starts so the chunk CRC covers type plus
	 * data.
	 */
	static final void writeChunk(int chunkID, int len) {
		writeInt(len);
		chunkStart = writePos;
		System.arraycopy(pngChunks, chunkID, pngBuffer, writePos, 4);
		writePos = writePos + 4;
	}

	/**
	 * Builds the signature, IHDR, prebuilt palette chunks, one IDAT of uncompressed zlib data, and
	 * IEND, then lets Image.createImage decode them. Each row is filter byte 0 followed by width
	 * palette indices.
	 */
	final Image buildPng(int[] palette, byte[] imageData, int width, int height, int transform) {
		long adler32Result = 0;
		writePos = 0;
		if (palette != lastPalette || lastWidth != width || lastHeight != height) {
			System.arraycopy(pngChunks, 0x19, pngBuffer, writePos, 8);
			writePos += 8;
			// The 13 data bytes are width, height, and the five bytes copied from offset 0x14.
			writeChunk(0, 13);
			writeInt(width);
			writeInt(height);
			System.arraycopy(pngChunks, 0x14, pngBuffer, writePos, 5);
			writePos += 5;
			int crcLen = writePos - chunkStart;
			int crc = crc32(pngBuffer, chunkStart, crcLen, 0);
			writeInt(crc);
		} else {
			// signature and IHDR are still in the buffer from the previous image
			writePos += 33;
		}
		// The chunks are skipped only when the same palette array was used last, because then
		// identical bytes already follow IHDR.
		if (palette != lastPalette) {
			headerLength = pngHeaders[paletteIndex].length;
			System.arraycopy(pngHeaders[paletteIndex], 0, pngBuffer, writePos, headerLength);
			writePos += headerLength;
			lastPalette = palette;
		} else {
			writePos += headerLength;
		}
		// One filter byte per row plus the pixels, so 10x8 gives 88.
		int lineLen = width * height + height;
		// Adds 11 bytes: 2 zlib header bytes, 5 stored-block header bytes and the 4-byte Adler-32.
		writeChunk(12, lineLen + 11);
		// zlib header followed by a single stored deflate block
		int position = writePos++;
		pngBuffer[position] = 0x78;
		position = writePos++;
		pngBuffer[position] = (byte) 0xda;
		position = writePos++;
		// 0x01 marks the final stored deflate block. LEN and its ones' complement NLEN follow,
		// little-endian as deflate requires, unlike the big-endian PNG fields.
		pngBuffer[position] = 0x01;
		position = writePos++;
		pngBuffer[position] = (byte) (lineLen);
		position = writePos++;
		pngBuffer[position] = (byte) (lineLen >>> 0x08);
		position = writePos++;
		pngBuffer[position] = (byte) ~lineLen;
		position = writePos++;
		pngBuffer[position] = (byte) (~lineLen >>> 0x08);
		int dataStart = writePos;
		int row = 0;
		if (transform == 0) {
			for (int line = 0; line < height; line++) {
				pngBuffer[writePos++] = 0;
				System.arraycopy(imageData, line * width, pngBuffer, writePos, width);
				writePos += width;
			}
		} else if (transform == 1) {
			// mirrored horizontally
			for (int line = 0; line < height; line++) {
				row = (line + 1) * width;
				pngBuffer[writePos++] = 0;
				for (int x = 0; x < width; x++) {
					pngBuffer[writePos++] = imageData[--row];
				}
			}
		} else if (transform == 2) {
			// mirrored vertically
			for (int line2 = 0; line2 < height; line2++) {
				row = (height - line2 - 1) * width;
				pngBuffer[writePos++] = 0;
				System.arraycopy(imageData, row, pngBuffer, writePos, width);
				writePos += width;
			}
		} else {
			// mirrored both ways
			for (int line = 0; line < height; line++) {
				row = (height - line) * width;
				pngBuffer[writePos++] = 0;
				for (int pos = 0; pos < width; pos++) {
					pngBuffer[writePos++] = imageData[--row];
				}
			}
		}
		lastWidth = width;
		lastHeight = height;
		// The checksum covers the row bytes including filter bytes. Start value 1 is the Adler-32
		// initial value.
		adler32Result = adler32(1, pngBuffer, dataStart, lineLen);
		writeInt((int) adler32Result);
		// This CRC covers the IDAT type, zlib header, stored block and Adler-32.
		int crcLen2 = writePos - chunkStart;
		int crc2 = crc32(pngBuffer, chunkStart, crcLen2, 0);
		writeInt(crc2);
		System.arraycopy(pngChunks, 0x21, pngBuffer, writePos, 12);
		writePos = writePos + 12;
		Image image = Image.createImage(pngBuffer, 0, writePos);
		return image;
	}

	/**
	 * Table-driven CRC-32 as PNG uses, with the value complemented in and out. crcTable must be
	 * built first, which load does.
	 */
	static final int crc32(byte[] data, int offset, int len, int crc) {
		crc = ~crc;
		while (len-- != 0) {
			crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >>> 8;
		}
		return ~crc;
	}

	/**
	 * Both sums are reduced modulo 65521 after every byte, so a long never comes close to
	 * overflowing.
	 */
	static final long adler32(long adler, byte[] data, int offset, int len) {
		long low = adler & 65535L;
		long high = adler >> 16 & 65535L;
		while (len-- > 0) {
			low += data[offset++] & 255;
			high += low;
			low %= 65521L;
			high %= 65521L;
		}
		return high << 0x10 | low;
	}

	static int[] crcTable;

	/**
	 * Builds the reflected-polynomial table once and returns true only on the call that built it.
	 */
	static final boolean initCrcTable() {
		if (crcTable != null) {
			return false;
		} else {
			int[] array = new int[256];
			for (int index = 0; index < 256; index++) {
				int value = index;
				for (int value2 = 8; value2 > 0; value2--) {
					if ((value & 1) == 1) {
						value = (value >>> 1) ^ 0xedb88320;
					} else {
						value = value >>> 1;
					}
				}
				array[index] = value;
			}
			crcTable = array;
			return true;
		}
	}

	/**
	 * Expands one frame into scratch as one palette index per entry, row-major. It returns null
	 * without pixel data, and an unlisted compression code leaves scratch as it was.
	 */
	final byte[] decodePixels(int index, int transform) {
		if (pixelData == null) {
			return null;
		}
		if (dataOffsets == null) {
			return null;
		}
		int frameWidth = widths[index] & 255;
		int frameHeight = heights[index] & 255;
		byte[] imageData = scratch;
		byte[] compressedData = pixelData;
		int dataIndex = dataOffsets[index] & 0xFFFF;
		int pixelCount = frameWidth * frameHeight;
		int bytesRead = 0;
		short compressionMethod = compression;
		if (compressionMethod == 25840) {
			// Each byte writes run+1 pixels, so 0x43 with bitShift 4 writes colour 3 five times.
			while (bytesRead < pixelCount) {
				int pixelValue = compressedData[dataIndex++] & 255;
				byte color = (byte) (pixelValue & bitMask);
				int color2Repeat = pixelValue >> bitShift;
				while (color2Repeat-- >= 0) {
					imageData[bytesRead++] = color;
				}
			}
		} else if (compressionMethod == 10225) {
			// A byte above 127 starts a run where the next byte is repeated (byte - 128) times, so
			// 0x83 0x05 gives three 5s. Smaller bytes are single literal pixels.
			while (bytesRead < pixelCount) {
				int color2Repeat = compressedData[dataIndex++] & 255;
				if (color2Repeat > 127) {
					int color = compressedData[dataIndex++] & 255;
					for (color2Repeat -= 128; color2Repeat-- > 0;) {
						imageData[bytesRead++] = (byte) color;
					}
				} else {
					imageData[bytesRead++] = (byte) color2Repeat;
				}
			}
		} else if (compressionMethod == 22258) {
			// A byte above 127 means (byte - 128) literal bytes follow. Otherwise the next byte is
			// repeated byte times, so 0x02 0x07 gives 7,7.
			while (bytesRead < pixelCount) {
				int color2Repeat = compressedData[dataIndex++] & 255;
				if (color2Repeat > 127) {
					for (color2Repeat -= 128; color2Repeat-- > 0;) {
						imageData[bytesRead++] = (byte) (compressedData[dataIndex++] & 255);
					}
				} else {
					byte color = compressedData[dataIndex++];
					for (; color2Repeat-- > 0;) {
						imageData[bytesRead++] = color;
					}
				}
			}
		} else if (compressionMethod == 5632) {
			// Two 4-bit pixels per byte, high nibble first.
			while (bytesRead < pixelCount) {
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 4) & 0xF);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 0) & 0xF);
				dataIndex++;
			}
		} else if (compressionMethod == 1024) {
			// Four 2-bit pixels per byte, high bits first.
			while (bytesRead < pixelCount) {
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 6) & 3);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 4) & 3);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 2) & 3);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 0) & 3);
				dataIndex++;
			}
		} else if (compressionMethod == 512) {
			// Eight 1-bit pixels per byte, most significant bit first.
			while (bytesRead < pixelCount) {
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 7) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 6) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 5) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 4) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 3) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 2) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 1) & 1);
				imageData[bytesRead++] = (byte) ((compressedData[dataIndex] >> 0) & 1);
				dataIndex++;
			}
		} else if (compressionMethod == 22018) {
			while (bytesRead < pixelCount) {
				imageData[bytesRead++] = compressedData[dataIndex++];
			}
		}
		return imageData;
	}

	final void setPalette(int paletteIndex) {
		this.paletteIndex = paletteIndex;
	}

	/**
	 * Results of measureNumber and measureText, read back by the draw methods for anchoring.
	 */
	static int textWidth;
	static int textHeight;

	public int lineSpacing = 0;
	/**
	 * The character range [lineStart, lineEnd) used by measureText, drawText and drawTextLine,
	 * where -1 means the string start or end.
	 */
	static int lineStart = -1;
	static int lineEnd = -1;
	private int savedPalette = 0;

	/**
	 * Measures the digits and, for negatives, a minus sign. Records are read directly by character
	 * code minus 32, which matches drawing only when glyphIndex[0] is 0.
	 */
	final void measureNumber(int value) {
		textWidth = 0;
		textHeight = heights[0] & 255;
		int width = 0;
		if (value < 0) {
			value *= -1;
			// glyph 13 is the minus sign
			int minusImage = glyphData[52] & 255;
			width = 0 + ((widths[minusImage] & 255) - glyphData[53] + glyphData[1]);
		}
		while (value >= 0) {
			// '0' is 48 and records start at code 32, so digits use records 16 to 25.
			int digit = value % 10 + 48 - 32;
			value /= 10;
			int digitImage = glyphData[digit << 2] & 255;
			// The advance is the image width minus the record x offset plus the spacing from
			// record 0.
			width += (widths[digitImage] & 255) - glyphData[(digit << 2) + 1] + glyphData[1];
			if (value == 0) {
				break;
			}
		}
		if (width > textWidth) {
			textWidth = width;
		}
		// The spacing after the last character is excluded.
		if (textWidth > 0) {
			textWidth -= glyphData[1];
		}
	}

	/**
	 * Computes textHeight as frame 0's height plus lineSpacing plus that height per '|'. Two
	 * breaks with height 10 and spacing 2 give 34.
	 */
	final void measureText(String text) {
		textWidth = 0;
		textHeight = heights[0] & 255;
		int lineWidth = 0;
		int savedIndex = this.paletteIndex;
		int start = lineStart >= 0 ? lineStart : 0;
		int end = lineEnd >= 0 ? lineEnd : text.length();
		for (int i = start; i < end; i++) {
			// Only the low byte of each char is used.
			int character = text.charAt(i) & 255;
			if (character == ' ') {
				lineWidth = lineWidth + (widths[0] & 255);
				lineWidth += glyphData[1];
			} else if (character == '|') {
				if (lineWidth > textWidth) {
					textWidth = lineWidth;
				}
				lineWidth = 0;
				this.paletteIndex = savedIndex;
				textHeight = textHeight + lineSpacing + ((heights[0]) & 255);
			} else if (character == '^') {
				// '^' consumes the next character as a palette digit and adds no width.
				i++;
				this.paletteIndex = text.charAt(i) - 48;
			} else {
				// Measuring uses the non-drawing mapping, which differs from drawing for codes
				// such as 123.
				character = processCharacter(character, false);
				int glyphImage = glyphData[glyphIndex[character] << 2] & 0xFF;
				lineWidth += (widths[glyphImage] & 255) - glyphData[(glyphIndex[character] << 2) + 1] + glyphData[1];
			}
		}
		if (lineWidth > textWidth) {
			textWidth = lineWidth;
		}
		if (textWidth > 0) {
			textWidth -= glyphData[1];
		}
		this.paletteIndex = savedIndex;
	}

	/**
	 * Maps a character code to its glyph index. Drawing adds a few symbol
	 * mappings and keeps lowercase letters when {@link #smallCaps} is set.
	 */
	private final int processCharacter(int character, boolean drawing) {
		// This swap applies only while drawing.
		if (drawing && character == 123) {
			character = 95;
		} else if (character == 128) {
			character = 186;
		} else if (128 < character && character < 176 && character != 161) {
			// Cyrillic capitals, moved to their glyph slots
			character = 1025 + (character - 128 - 1);
			if (character == 1041) {
				character = 157;
			}
			if (character == 1043) {
				character = 158;
			}
			if (character == 1044) {
				character = 159;
			}
			if (character == 1046) {
				character = 160;
			}
			if (character == 1047) {
				character = 161;
			}
			if (character == 1051) {
				character = 162;
			}
			if (character == 1055) {
				character = 163;
			}
			if (character == 1060) {
				character = 164;
			}
			if (character == 1062) {
				character = 165;
			}
			if (character == 1063) {
				character = 166;
			}
			if (character == 1064) {
				character = 167;
			}
			if (character == 1065) {
				character = 168;
			}
			if (character == 1066) {
				character = 169;
			}
			if (character == 1070) {
				character = 170;
			}
			if (character == 1067) {
				character = 171;
			}
			if (character == 1069) {
				character = 172;
			}
			if (character == 1049) {
				character = 173;
			}
			if (character == 1048) {
				character = 174;
			}
			if (character == 1071) {
				character = 175;
			}
			if (character == 1068) {
				character = 176;
			}
			if (character == 1040) {
				character = 177;
			}
			if (character == 1042) {
				character = 178;
			}
			if (character == 1053) {
				character = 180;
			}
			if (character == 1052) {
				character = 181;
			}
			if (character == 1054) {
				character = 182;
			}
			if (character == 1056) {
				character = 183;
			}
			if (character == 1058) {
				character = 184;
			}
			if (character == 1061) {
				character = 185;
			}
			if (character == 1059) {
				character = 186;
			}
			if (character == 1025) {
				character = 187;
			}
			if (character == 1045) {
				character = 188;
			}
			if (character == 1050) {
				character = 189;
			}
			character += 7;
		} else if (drawing && character == 220) {
			character = 94;
		} else if (drawing && character == 95) {
			character = 125;
		} else if (drawing && character == 191) {
			character = 154;
		} else if (drawing && character == 41) {
			character = 152;
		} else if (drawing && character == 223) {
			character = 120;
		} else if (character >= 0xBF) {
			// Codes from 0xE0 are first folded down by 32, then 0xBF maps to 0x40. For example,
			// 0xE1 goes to 0xC1, then 66.
			if (character >= 0xE0) {
				character -= 32;
			}
			character = 0x40 + (character - 0xBF);
		} else if (character == 186) {
			character = 96;
		} else if (character == 161) {
			character = 63;
		} else if (character >= 97) {
			// 'a' (97) maps to 33, the same slot as 'A' (65 - 32).
			if (!drawing || !smallCaps) {
				character = 33 + (character - 97);
			}
		} else if (character > 32) {
			// Other codes above 32 drop by 32, so glyph 0 is the space.
			character -= 32;
		}
		return character;
	}

	/**
	 * Anchor bits follow MIDP Graphics: RIGHT 8 or HCENTER 1, and BOTTOM 0x20 or VCENTER 2. 0x2B
	 * is their union, and anything else draws from the left and top.
	 */
	final void drawNumber(Graphics g, int value, int x, int y, int anchor) {
		y--;
		boolean negative = false;
		if (value < 0) {
			value *= -1;
			negative = true;
		}
		int drawY = y - glyphData[0x2];
		// The width is measured on the absolute value, so the minus sign lands left of the
		// anchored digits.
		measureNumber(value);
		if ((anchor & 0x2B) != 0) {
			if ((anchor & 8) != 0) {
				x -= textWidth;
			} else if ((anchor & 1) != 0) {
				x -= textWidth >> 1;
			}
			if ((anchor & 0x20) != 0) {
				drawY -= textHeight;
			} else if ((anchor & 2) != 0) {
				drawY -= textHeight >> 1;
			}
		}
		// digits are drawn from right to left
		int penX = x + textWidth;
		int penY = drawY;
		while (value >= 0) {
			int digit = value % 10 + 48 - 32;
			value /= 10;
			int digitImage = glyphData[digit << 2] & 255;
			penX -= (widths[digitImage] & 255) - glyphData[(digit << 2) + 1] + glyphData[1];
			// Draws record glyphIndex[0] + digit.
			drawSubImage(g, 0, digit, penX, penY, 0, 0, 0);
			if (value == 0) {
				break;
			}
		}
		if (negative) {
			int minusImage = glyphData[0x34] & 255;
			// Uses record 13, '-' minus 32.
			drawSubImage(g, 0, 13, penX - ((widths[minusImage] & 255) - glyphData[0x35] + glyphData[0x1]), penY, 0, 0, 0);
		}
	}

	/**
	 * '^' here accepts digits and letters, with 'a' meaning 10. flipFlag is the transform; with 1
	 * each glyph is mirrored in place, so x shifts by its width to keep the pen edge.
	 */
	final void drawText(Graphics g, String text, int x, int y, int anchor, int flipFlag) {
		int drawY = y - glyphData[0x02];
		if ((anchor & 0x2B) != 0) {
			measureText(text);
			if ((anchor & 8) != 0) {
				x -= textWidth;
			} else if ((anchor & 1) != 0) {
				x -= textWidth >> 1;
			}
			if ((anchor & 0x20) != 0) {
				drawY -= textHeight;
			} else if ((anchor & 2) != 0) {
				drawY -= textHeight >> 1;
			}
		}
		int penX = x;
		int penY = drawY;
		int savedIndex = this.paletteIndex;
		int start = lineStart >= 0 ? lineStart : 0;
		int end = lineEnd >= 0 ? lineEnd : text.length();
		for (int i = start; i < end; i++) {
			int character = text.charAt(i) & 255;
			if (character == ' ') {
				penX += 0 + (widths[0] & 255) + glyphData[1];
			} else if (character == '|') {
				penX = x;
				penY += lineSpacing + (heights[0] & 255);
				this.paletteIndex = savedIndex;
			} else if (character == '^') {
				i++;
				this.paletteIndex = Character.isDigit(text.charAt(i)) ? text.charAt(i) - 48 : text.charAt(i) - 97 + 10;
			} else {
				character = processCharacter(character, true);
				int glyphImage = glyphData[glyphIndex[character] << 2] & 0xFF;
				if (flipFlag == 1) {
					drawSubImage(g, character, 0, penX + (widths[glyphImage] & 0xFF), penY, flipFlag, 0, 0);
				} else {
					drawSubImage(g, character, 0, penX, penY, flipFlag, 0, 0);
				}
				penX += 0 + (widths[glyphImage] & 255) - glyphData[(glyphIndex[character] << 2) + 1] + glyphData[1];
			}
		}
		this.paletteIndex = savedIndex;
	}

	/**
	 * Draws one range like drawText, but without mirroring and with digit palette codes only;
	 * drawWrappedText calls it per wrapped line.
	 */
	final void drawTextLine(Graphics g, String text, int x, int y, int anchor) {
		y--;
		int drawY = y - glyphData[0x02];
		if ((anchor & 0x2B) != 0) {
			measureText(text);
			if ((anchor & 8) != 0) {
				x -= textWidth;
			} else if ((anchor & 1) != 0) {
				x -= textWidth >> 1;
			}
			if ((anchor & 0x20) != 0) {
				drawY -= textHeight;
			} else if ((anchor & 2) != 0) {
				drawY -= textHeight >> 1;
			}
		}
		int x2 = x;
		int y2 = drawY;
		int savedIndex = this.paletteIndex;
		int start = lineStart >= 0 ? lineStart : 0;
		int end = lineEnd >= 0 ? lineEnd : text.length();
		for (int i = start; i < end; i++) {
			int character = text.charAt(i) & 255;
			if (character == ' ') {
				x2 += 0 + (widths[0] & 255) + glyphData[1];
			} else if (character == '|') {
				x2 = x;
				y2 += lineSpacing + (heights[0] & 255);
				// Records the palette in effect at a hard break for drawWrappedText.
				savedPalette = this.paletteIndex;
			} else if (character == '^') {
				i++;
				this.paletteIndex = text.charAt(i) - 48;
			} else {
				character = processCharacter(character, true);
				int glyphImage = glyphData[glyphIndex[character] << 2] & 0xFF;
				drawSubImage(g, character, 0, x2, y2, 0, 0, 0);
				x2 += 0 + (widths[glyphImage] & 255) - glyphData[(glyphIndex[character] << 2) + 1] + glyphData[1];
			}
		}
		// A range ending at a wrap point inside a text line keeps the current palette for the next
		// segment. Ending at '|' or at the text end restores the starting one.
		if (end >= 0 && end < text.length()) {
			int character = text.charAt(end) & 255;
			if (character == '|') {
				this.paletteIndex = savedIndex;
				return;
			}
		} else {
			this.paletteIndex = savedIndex;
		}
	}

	/**
	 * Each entry is the index of a line's break character or the text length. 150 entries cap the
	 * line count.
	 */
	static int[] lineBreaks = new int[0x96];
	static int lineCount;

	final void wrapText(String text, int maxWidth) {
		int count = 0;
		int length = text.length();
		int[] breaks = lineBreaks;
		int currentWidth = 0;
		int widthAtSpace = 0;
		for (int i = 0; i < length; i++) {
			int character = text.charAt(i) & 255;
			if (character == ' ') {
				widthAtSpace = currentWidth;
				// A later space overwrites the pending slot, so the last space before an overflow
				// wins.
				breaks[count] = i;
				currentWidth += 0 + (widths[0] & 255) + glyphData[1];
			} else if (character == '|') {
				currentWidth = 0;
				widthAtSpace = 0;
				breaks[count++] = i;
			} else if (character == '^') {
				i++;
			} else {
				character = processCharacter(character, false);
				int glyphImage = glyphData[glyphIndex[character] << 2] & 0xFF;
				currentWidth += 0 + (widths[glyphImage] & 255) - glyphData[(glyphIndex[character] << 2) + 1] + glyphData[1];
				// break at the last space once the line is too wide
				if (currentWidth > maxWidth && widthAtSpace != 0) {
					// Keeps only the width measured after the chosen space. A line with no earlier
					// space is never broken.
					currentWidth = currentWidth - widthAtSpace - (widths[0] & 255) - glyphData[1];
					widthAtSpace = 0;
					count++;
				}
			}
		}
		// The text end closes the last line, so "ab|cd" gives breaks 2 and 5 with lineCount 2.
		breaks[count++] = length;
		lineCount = count;
	}

	/**
	 * Returns lineCount*(margin+lineSpacing) - margin, where the parameter hides the field. 3
	 * lines, 12 and 2 give 40.
	 */
	final int measureWrappedHeight(String text, int maxWidth, int lineSpacing, int margin) {
		wrapText(text, maxWidth);
		int lineHeight = margin + lineSpacing;
		int totalHeight = lineHeight * lineCount;
		int textHeight = totalHeight - margin;
		return textHeight;
	}

	final int drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int scrollOffset, boolean hasBorder) {
		// 17 is TOP|HCENTER, so the box is centred on x,y.
		return drawWrappedText(g, text, x, y, maxWidth, maxHeight, scrollOffset, hasBorder, 17);
	}

	/**
	 * When true, the last lineBreaks are reused, so they must come from the same text and width.
	 */
	static boolean layoutCached = false;

	final int drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int scrollOffset, boolean hasBorder, int anchor) {
		if (!layoutCached) {
			wrapText(text, maxWidth);
		}
		int h_border = 5;
		if (!hasBorder) {
			h_border = 0;
		}
		int boxX;
		int boxY;
		// The HCENTER bit centres the box on x,y both ways.
		if ((anchor & 1) > 0) {
			boxX = x - (maxWidth >> 1);
			boxY = y - (maxHeight >> 1);
		} else {
			boxX = x;
			boxY = y;
		}
		int lines = lineCount;
		int[] breaks = lineBreaks;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip extends the box by 1 pixel left and right, 3 above and 1 below. The caller's
		// clip is restored at the end.
		g.setClip(boxX - 1, boxY - 3, maxWidth + 2, maxHeight + 4);
		int lineHeight = lineSpacing + ((heights[0]) & 255);
		int textHeight = lineHeight * lines;
		textHeight = textHeight - lineSpacing;
		if ((anchor & 1) > 0) {
			if (textHeight >= maxHeight) {
				y -= maxHeight >> 1;
			} else {
				y -= textHeight >> 1;
			}
		}
		// Text scrolls only when it overflows. Offsets up to h_border do not move it, and the
		// shift is capped. For textHeight 100, maxHeight 60 and border 5: offset 20 shifts 15,
		// offset 50 shifts 41.
		if (textHeight > maxHeight) {
			if (scrollOffset > textHeight - maxHeight + h_border) {
				y -= (textHeight - maxHeight + 1);
			} else if (scrollOffset > h_border) {
				y -= (scrollOffset - h_border);
			}
		}
		savedPalette = this.paletteIndex;
		for (int i = 0; i < lines; i++) {
			// Each range skips the previous break character. drawTextLine reads these statics.
			lineStart = i > 0 ? (breaks[i - 1] + 1) : 0;
			lineEnd = breaks[i];
			// only lines inside the box are drawn
			if (y >= boxY - lineHeight && y < boxY + maxHeight) {
				// After a hard break the saved palette applies.
				if (i > 0 && text.charAt(breaks[i - 1]) == '|') {
					this.paletteIndex = savedPalette;
				}
				// pick up a palette switch earlier on the same text line
				int character;
				// Finds the nearest earlier '^' on the same text line so a wrapped segment keeps
				// its colour.
				for (int s_pos = lineStart; s_pos >= 0 && s_pos < text.length() && (character = text.charAt(s_pos) & 255) != '|'; s_pos--) {
					if (character == '^') {
						this.paletteIndex = text.charAt(s_pos + 1) - 48;
						break;
					}
				}
				// With HCENTER set, each line is measured and centred on x by itself.
				drawTextLine(g, text, x, y, anchor);
			}
			// y advances for skipped lines too, keeping positions consistent.
			y += lineHeight;
		}
		this.paletteIndex = savedPalette;
		// Reset so later text calls cover whole strings.
		lineStart = -1;
		lineEnd = -1;
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Returns the remaining scroll. For example, with border, 100, 60 and offset 20 it gives
		// 100-60-20+10 = 30.
		if (!hasBorder) {
			return textHeight - scrollOffset;
		}
		if (textHeight >= maxHeight && scrollOffset >= h_border) {
			return textHeight - maxHeight - scrollOffset + (h_border << 1);
		}
		return textHeight - maxHeight;
	}

	/**
	 * Requests collection, then yields up to ten times, returning early once reported free memory
	 * drops below the earlier reading.
	 */
	static final void collectGarbage() {
		long freeMemory = Runtime.getRuntime().freeMemory();
		System.gc();
		for (int index = 0; index < 10; index++) {
			Thread.yield();
			if (Runtime.getRuntime().freeMemory() < freeMemory) {
				return;
			}
		}
	}
}

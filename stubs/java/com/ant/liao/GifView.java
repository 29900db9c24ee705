/* Stand-in for the outside library com.ant.liao GifView (not served by any registry): only the members this app calls. */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** An ImageView that decodes an animated GIF resource itself and plays its frames. */
public class GifView extends ImageView {
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int index;
	private boolean running;

	private final Runnable step = new Runnable() {
		public void run() {
			if (!running || frames.size() < 2) return;
			index = (index + 1) % frames.size();
			setImageBitmap(frames.get(index));
			postDelayed(this, delays.get(index));
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Reads the GIF bytes of the resource, decodes every frame, shows the first and plays the rest. */
	public void setGifImage(int resId) {
		stop();
		frames.clear();
		delays.clear();
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				// This stub decodes every frame synchronously on the calling thread before
				// returning, unlike the library, whose decoder runs on its own thread and reports
				// back when parsing ends.
				decode(out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read GIF resource " + resId, e);
		}
		if (frames.isEmpty()) return;
		index = 0;
		setImageBitmap(frames.get(0));
		if (frames.size() > 1) {
			running = true;
			postDelayed(step, delays.get(0));
		}
	}

	private void stop() {
		running = false;
		removeCallbacks(step);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	// ---- GIF decoding ----

	private byte[] d;
	private int p;

	private int u8() { return d[p++] & 0xff; }
	private int u16() { int v = u8(); return v | (u8() << 8); }

	private int[] colorTable(int size) {
		int[] t = new int[size];
		for (int i = 0; i < size; i++) t[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		return t;
	}

	/** Concatenates data sub-blocks up to the zero-length terminator. */
	private byte[] subBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; p < d.length && (n = u8()) > 0; p += n) out.write(d, p, Math.min(n, d.length - p));
		return out.toByteArray();
	}

	private void decode(byte[] data) {
		d = data;
		p = 0;
		if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') throw new IllegalArgumentException("not a GIF");
		p = 6;
		int width = u16(), height = u16(), packed = u8();
		p += 2; // background colour index, aspect ratio
		int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
		int[] canvas = new int[width * height];
		int delay = 100, transparent = -1, disposal = 0;
		while (p < d.length) {
			int block = u8();
			if (block == 0x21) { // extension
				int label = u8();
				if (label == 0xF9) { // graphic control extension
					byte[] g = subBlocks();
					if (g.length >= 4) {
						disposal = (g[0] >> 2) & 7;
						int cs = (g[1] & 0xff) | ((g[2] & 0xff) << 8);
						delay = cs < 2 ? 100 : cs * 10;
						transparent = (g[0] & 1) != 0 ? g[3] & 0xff : -1;
					}
				} else {
					subBlocks();
				}
			} else if (block == 0x2C) { // image descriptor
				int fx = u16(), fy = u16(), fw = u16(), fh = u16(), fp = u8();
				int[] table = (fp & 0x80) != 0 ? colorTable(2 << (fp & 7)) : global;
				boolean interlaced = (fp & 0x40) != 0;
				int minCode = u8();
				byte[] pixels = lzw(subBlocks(), minCode, fw * fh);
				int[] saved = disposal == 3 ? canvas.clone() : null;
				for (int row = 0; row < fh; row++) {
					int y = fy + (interlaced ? interlacedRow(row, fh) : row);
					if (y >= height) continue;
					for (int col = 0; col < fw; col++) {
						int x = fx + col, ci = pixels[row * fw + col] & 0xff;
						if (x >= width || ci == transparent || table == null || ci >= table.length) continue;
						canvas[y * width + x] = table[ci];
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				if (disposal == 2) { // restore to background (transparent)
					for (int y = fy; y < Math.min(fy + fh, height); y++)
						for (int x = fx; x < Math.min(fx + fw, width); x++) canvas[y * width + x] = 0;
				} else if (saved != null) {
					canvas = saved;
				}
				delay = 100;
				transparent = -1;
				disposal = 0;
			} else { // 0x3B trailer, or anything unknown
				break;
			}
		}
		d = null;
	}

	/** Maps the n-th stored row of an interlaced image to its display row. */
	private static int interlacedRow(int n, int h) {
		int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
		if (n < pass1) return n * 8;
		n -= pass1;
		if (n < pass2) return n * 8 + 4;
		n -= pass2;
		if (n < pass3) return n * 4 + 2;
		return (n - pass3) * 2 + 1;
	}

	/** Variable-length-code LZW decoder producing npix colour indices. */
	private static byte[] lzw(byte[] in, int minCode, int npix) {
		byte[] out = new byte[npix];
		int clear = 1 << minCode, eoi = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096], stack = new byte[4097];
		for (int i = 0; i < clear && i < 4096; i++) suffix[i] = (byte) i;
		int size = minCode + 1, mask = (1 << size) - 1, avail = clear + 2, old = -1;
		int bits = 0, datum = 0, pos = 0, op = 0;
		byte first = 0;
		while (op < npix) {
			while (bits < size) {
				if (pos >= in.length) return out;
				datum |= (in[pos++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>>= size;
			bits -= size;
			if (code == clear) {
				size = minCode + 1;
				mask = (1 << size) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == eoi) break;
			if (old == -1) {
				if (code >= clear) continue; // malformed: first code must be a literal
				first = suffix[code];
				out[op++] = first;
				old = code;
				continue;
			}
			int incoming = code, sp = 0;
			if (code >= avail) { // the code being defined right now: old string + its first byte
				stack[sp++] = first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = first;
				avail++;
				if ((avail & mask) == 0 && avail < 4096) {
					size++;
					mask = (1 << size) - 1;
				}
			}
			old = incoming;
			while (sp > 0 && op < npix) out[op++] = stack[--sp];
		}
		return out;
	}
}

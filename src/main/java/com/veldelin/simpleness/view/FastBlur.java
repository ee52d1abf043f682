/*
 * Approximates a Gaussian blur by running a sliding-window box blur twice over the rows and
 * columns of the ARGB pixel array, then writes the array back into the bitmap.
 */
package com.veldelin.simpleness.view;

import android.graphics.Bitmap;

/**
 * 图片模糊：横向、纵向各做两遍盒式模糊（每个点取周围radius范围内的平均值），效果接近高斯模糊
 */
public class FastBlur {

	/**
	 * @param canReuseInBitmap true时直接在传入的（可修改的）图上模糊，否则先复制一份
	 * @return 模糊后的图；radius小于1时返回null
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		// The copy is mutable, which setPixels needs; when the input is reused instead, the
		// caller's bitmap must already be mutable.
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			// Rows read pix into tmp and columns read tmp back into pix, so the result is in pix
			// after each pass. For rows the points are adjacent (step 1), and for columns they are
			// w apart.
			boxBlur(pix, tmp, w, h, radius, 1, w); // 每一行
			boxBlur(tmp, pix, h, w, radius, w, 1); // 每一列
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向模糊：lines条线，每条len个点，点间隔step，线间隔lineStride；超出边缘的点取端点的值
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStride) {
		// Edge values repeat. With r 1 and a row of 10, 20, 30, point 0 averages 10, 10, 20 to 13
		// (truncated); adding 30 and dropping 10 then gives 60, so point 1 gets 20.
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStride;
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				// >>> keeps alpha in 0-255, whereas a signed shift would go negative for alpha
				// above 127.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
				// 窗口右移一个点：加上新进来的，减去出去的
				int pIn = in[base + clamp(i + r + 1, len) * step];
				int pOut = in[base + clamp(i - r, len) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				blue += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}

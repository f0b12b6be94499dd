/*
 * Encodes a string as a QR code with ZXing and paints the resulting bit matrix into a
 * black-and-white ARGB bitmap.
 */
package com.lorvivia.zjh.property.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class EncodingHandler {

	/**
	 * 生成正方形二维码
	 * 
	 * @param content 二维码内容
	 * @param sizePx 边长（像素）
	 * @return 黑白二维码图片
	 * @throws WriterException 内容无法编码时抛出
	 */
	public static Bitmap createQRCode(String content, int sizePx) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Declares UTF-8 so non-ASCII content such as Chinese text is encoded with a known
		// charset.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Throws WriterException if the content cannot be encoded.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx,
				hints);
		// Sizes are read back from the matrix rather than taken from sizePx, so the pixel array
		// always matches what was encoded.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major indexing: with width 200, the module at x=3, y=2 goes to index 2*200+3
				// = 403; set bits are black, clear bits white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}

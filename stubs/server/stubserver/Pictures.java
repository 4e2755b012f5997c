// Stand-in for the server's pictures: icons, photos, schemes and captchas drawn as shapes (no fonts), as PNG.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Pictures {

	/** Seven-segment masks of 0–9, segments a b c d e f g as bits 0–6. */
	private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

	private Pictures() {}

	/**
	 * An uploaded picture, or one drawn from the id: "p…" a 4:3 photo, "s…" a 4:3 route scheme,
	 * "f…" a 2:3 poster, anything else a square icon. The colour comes from the id.
	 */
	static BufferedImage picture(Store store, String id) {
		BufferedImage uploaded = store.pictures.get(id);
		if (uploaded != null) return uploaded;
		char kind = id.isEmpty() ? 'x' : id.charAt(0);
		int w = 256, h = 256;
		if (kind == 'p' || kind == 's') { w = 640; h = 480; }
		else if (kind == 'f') { w = 400; h = 600; }
		int hash = id.hashCode() & 0x7fffffff;
		Color base = Color.getHSBColor((hash % 360) / 360f, 0.55f, 0.9f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (kind == 's') {
			g.setColor(new Color(0xEEEEE0));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.GRAY);
			for (int i = 1; i < 4; i++) {
				g.fillRect(i * w / 4 - 8, 0, 16, h);
				g.fillRect(0, i * h / 4 - 8, w, 16);
			}
			g.setColor(Color.RED);
			g.fillOval(w / 2 + 20, h / 2 + 20, 40, 40);
		} else {
			g.setColor(base);
			g.fillRect(0, 0, w, h);
			g.setColor(base.darker().darker());
			int s = Math.min(w, h) * 2 / 3, x = (w - s) / 2, y = (h - s) / 2;
			switch ((hash / 360) % 3) {
			case 0: g.fillOval(x, y, s, s); break;
			case 1: g.fillRect(x, y, s, s); break;
			default: g.fillPolygon(new int[]{x, x + s / 2, x + s}, new int[]{y + s, y, y + s}, 3);
			}
			g.setColor(Color.WHITE);
			g.fillOval(x + s / 3, y + s / 3, s / 3, s / 3);
		}
		g.dispose();
		return img;
	}

	/** Scales into w×h keeping the aspect; a side of 0 is free, both 0 keep the size. */
	static BufferedImage scale(BufferedImage src, int w, int h) {
		double kw = (double) w / src.getWidth(), kh = (double) h / src.getHeight();
		double k = w > 0 && h > 0 ? Math.min(kw, kh) : w > 0 ? kw : h > 0 ? kh : 1;
		int nw = (int) Math.max(1, Math.min(2000, Math.round(src.getWidth() * k)));
		int nh = (int) Math.max(1, Math.min(2000, Math.round(src.getHeight() * k)));
		BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, nw, nh, null);
		g.dispose();
		return out;
	}

	/** Turns a picture clockwise by 90, 180 or 270 degrees; other values leave it as it is. */
	static BufferedImage rotate(BufferedImage src, int degrees) {
		int turns = Math.floorMod(degrees, 360) / 90;
		if (degrees % 90 != 0 || turns == 0) return src;
		int w = src.getWidth(), h = src.getHeight();
		BufferedImage out = new BufferedImage(turns == 2 ? w : h, turns == 2 ? h : w, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) {
				int rgb = src.getRGB(x, y);
				if (turns == 1) out.setRGB(h - 1 - y, x, rgb);
				else if (turns == 2) out.setRGB(w - 1 - x, h - 1 - y, rgb);
				else out.setRGB(y, w - 1 - x, rgb);
			}
		return out;
	}

	/** The captcha's digits as seven-segment figures over a few noise lines. */
	static BufferedImage captcha(String digits) {
		int cell = 34, dw = 22, dh = 40, t = 4;
		BufferedImage img = new BufferedImage(24 + digits.length() * cell, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF4F1E8));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		Random r = new Random(digits.hashCode());
		g.setColor(new Color(0xC8C0B0));
		for (int i = 0; i < 6; i++)
			g.drawLine(r.nextInt(img.getWidth()), r.nextInt(60), r.nextInt(img.getWidth()), r.nextInt(60));
		g.setColor(new Color(0x303850));
		for (int i = 0; i < digits.length(); i++) {
			int m = SEGMENTS[digits.charAt(i) - '0'], x = 12 + i * cell + 6, y = 6 + r.nextInt(8);
			int[][] seg = {{x, y, dw, t}, {x + dw - t, y, t, dh / 2}, {x + dw - t, y + dh / 2, t, dh / 2}, {x, y + dh - t, dw, t},
					{x, y + dh / 2, t, dh / 2}, {x, y, t, dh / 2}, {x, y + dh / 2 - t / 2, dw, t}};
			for (int b = 0; b < 7; b++)
				if ((m & (1 << b)) != 0) g.fillRect(seg[b][0], seg[b][1], seg[b][2], seg[b][3]);
		}
		g.dispose();
		return img;
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}

package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static stubserver.StubServer.route;

/**
 * Part of the backend stand-in (see StubServer): the pictures the data names (files/img/NAME.png:
 * logos, avatars, banners, course and news photos, endpoints.md X4), each a plain block of one colour
 * drawn from its name, so that different pictures look different.
 */
class ImageApi {

	static void register() {
		route("files/img/*", ImageApi::image);
	}

	static Object image(Request r) throws Exception {
		String name = r.path().substring("files/img/".length());
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		r.contentType("image/png");
		return out.toByteArray();
	}
}

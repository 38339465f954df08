/* Part of the backend stand-in (see Server): web pages, the placeholder image and the update file. */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class Pages {
    private static byte[] image;

    static void register() {
    }

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".bmp");
    }

    /** A small grey picture with a darker frame, answered for every image path. */
    static synchronized byte[] image() throws IOException {
        if (image == null) {
            BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x9E9E9E));
            g.fillRect(0, 0, 120, 80);
            g.setColor(new Color(0x616161));
            g.drawRect(0, 0, 119, 79);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = out.toByteArray();
        }
        return image;
    }

    /** The update file named by app_version: its bytes name it. */
    static byte[] apk(String path) {
        return ("apk " + path).getBytes(StandardCharsets.UTF_8);
    }

    /** A web page whose title is not part of its URL. */
    static String page(Req req) {
        String title;
        if (req.path.endsWith("apptreaty.php")) {
            title = "用户协议";
        } else if (req.path.endsWith("appfalv.php")) {
            title = "隐私政策";
        } else {
            title = "车视资讯";
            for (java.util.Map<String, String> news : Data.table("news")) {
                if (req.path.endsWith(".html") && news.get("link").endsWith(req.path)) { // 文章页
                    title = news.get("title");
                }
            }
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>";
    }
}

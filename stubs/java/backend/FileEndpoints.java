package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Part of the server stand-in (see BackendServer): the files its answers link to, as plain placeholders. An
 * image is a PNG in one colour taken from its path (small for "_small"), a video is a bare MP4 header, a page
 * is a line of HTML naming it.
 */
class FileEndpoints implements BackendServer.EndpointGroup {

    @Override
    public void install(BackendServer server) {
        server.route("files/", r -> {
            String path = r.path();
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                boolean small = path.contains("_small");
                return new BackendServer.RawFile("image/png", image(path, small ? 54 : 108, small ? 96 : 192));
            }
            if (path.endsWith(".mp4")) {
                // ftyp box: size 24, major brand isom, minor version 512, compatible isom and mp41
                byte[] box = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                return new BackendServer.RawFile("video/mp4", box);
            }
            if (path.endsWith(".html")) {
                return new BackendServer.RawFile("text/html; charset=utf-8",
                        ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            throw new ApiError(BackendServer.CODE_NOT_FOUND, "文件不存在: " + path);
        });
    }

    private static byte[] image(String path, int width, int height) throws ApiError {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new ApiError(500, "图片生成失败");
        }
        return out.toByteArray();
    }
}

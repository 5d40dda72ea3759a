// Backend stand-in (see Backend.java): COS's document preview, a renderer that can't be had here.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * ci-process=doc-preview on a stored document: x-total-page gives its page count; dstType=jpg
 * with page=N (1-based, default 1) answers that page as a picture, dstType=html one page holding
 * every page. A PDF's pages are its page objects, drawn as plain pages; any other document is read
 * as text, LINES lines a page, each line drawn as a bar as long as the line.
 */
class DocPreview {
    static final int LINES = 40, W = 595, H = 842;
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void send(HttpExchange ex, ObjectStore.Obj obj) throws IOException {
        Map<String, String> q = query(ex);
        List<List<String>> pages = pages(obj.data);
        ex.getResponseHeaders().set("x-total-page", String.valueOf(pages.size()));
        if ("html".equals(q.get("dstType"))) {
            StringBuilder html = new StringBuilder("<html><body>");
            for (List<String> page : pages) {
                html.append("<div class=\"page\"><pre>");
                for (String line : page) html.append(line.replace("&", "&amp;").replace("<", "&lt;")).append('\n');
                html.append("</pre></div>");
            }
            Backend.send(ex, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            return;
        }
        int page;
        try {
            page = Integer.parseInt(q.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1 || page > pages.size()) {
            Backend.send(ex, 400, "<Error><Code>InvalidArgument</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            return;
        }
        Backend.send(ex, 200, draw(pages.get(page - 1)), "image/jpeg");
    }

    /** The text lines of each page; a PDF's pages have none. */
    static List<List<String>> pages(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        List<List<String>> pages = new ArrayList<>();
        if (text.startsWith("%PDF")) {
            Matcher m = PDF_PAGE.matcher(text);
            while (m.find()) pages.add(new ArrayList<>());
        } else {
            List<String> lines = Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\\r?\\n", -1));
            for (int i = 0; i < lines.size(); i += LINES) {
                pages.add(new ArrayList<>(lines.subList(i, Math.min(lines.size(), i + LINES))));
            }
        }
        if (pages.isEmpty()) pages.add(new ArrayList<>());
        return pages;
    }

    private static byte[] draw(List<String> lines) throws IOException {
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, W, H);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(0, 0, W - 1, H - 1);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < lines.size(); i++) {
            int length = Math.min(lines.get(i).length() * 6, W - 80);
            if (length > 0) g.fillRect(40, 40 + i * 19, length, 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}

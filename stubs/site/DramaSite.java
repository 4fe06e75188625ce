/*
 * Stand-in for the TV-drama site that the app's list and detail screens read, which can't be
 * reached from here. JDK only. It serves a small catalog file (catalog.txt beside it, or the file
 * given) to the app, which reaches it as its HTTP proxy:
 *
 *   java stubs/site/DramaSite.java <port> [catalog file]
 *   then http.proxyHost=127.0.0.1 and http.proxyPort=<port> (the JVM's proxy setting)
 *
 * It answers by the request's path: the category list pages (/www/2/<dash-separated name>.html),
 * each drama's detail page (/tv/<n>.html), each poster (/pic/<n>.png), and 404 for anything else.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DramaSite {

	static final int PAGE_SIZE = 12;
	static final Pattern LIST = Pattern.compile("/www/2/([^/]*)\\.html");
	static final Pattern DETAIL = Pattern.compile("/tv/(\\d+)\\.html");
	static final Pattern POSTER = Pattern.compile("/pic/(\\d+)\\.png");

	/** One catalog line: title|types|region|year|rating|plays|director|actors|plot|episodes */
	static class Drama {
		int no;
		String title, region, rating, director, plot;
		int year, plays;
		List<String[]> types = new ArrayList<>();
		String[] actors, episodes;

		Drama(int no, String line) {
			String[] f = line.split("\\|");
			this.no = no;
			title = f[0];
			for (String type : f[1].split(",")) {
				types.add(type.split(":"));
			}
			region = f[2];
			year = Integer.parseInt(f[3]);
			rating = f[4];
			plays = Integer.parseInt(f[5]);
			director = f[6];
			actors = f[7].split(",");
			plot = f[8];
			episodes = f[9].split(";");
		}

		boolean hasType(String id) {
			return types.stream().anyMatch(t -> t[0].equals(id));
		}
	}

	final List<Drama> dramas = new ArrayList<>();

	DramaSite(Path catalog) throws IOException {
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				dramas.add(new Drama(dramas.size() + 1, line));
			}
		}
	}

	/** Starts the site on the loopback port given (0: a free one). */
	public static HttpServer start(int port, Path catalog) throws IOException {
		DramaSite site = new DramaSite(catalog);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", site::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		Path catalog = Path.of(args.length > 1 ? args[1] : "stubs/site/catalog.txt");
		HttpServer server = start(Integer.parseInt(args[0]), catalog);
		System.out.println("Drama site stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		Matcher m;
		Drama d;
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		if ((m = LIST.matcher(path)).matches()) {
			body = listPage(host, m.group(1).split("-", -1));
		} else if ((m = DETAIL.matcher(path)).matches() && (d = drama(m.group(1))) != null) {
			body = detailPage(host, d).getBytes(StandardCharsets.UTF_8);
		} else if ((m = POSTER.matcher(path)).matches() && (d = drama(m.group(1))) != null) {
			body = poster(d);
			type = "image/png";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	Drama drama(String no) {
		int i = Integer.parseInt(no);
		return i >= 1 && i <= dramas.size() ? dramas.get(i - 1) : null;
	}

	/**
	 * The list page of one category: region (field 0), type (1), year (11; 20000 is before 2000),
	 * order (12: 2 newest, 4 best rated, else most played) and page (14) of the file name.
	 */
	byte[] listPage(String host, String[] f) {
		if (f.length < 15) {
			return null;
		}
		List<Drama> found = new ArrayList<>();
		for (Drama d : dramas) {
			if ((f[0].isEmpty() || d.region.equals(f[0])) && (f[1].isEmpty() || d.hasType(f[1]))
					&& (f[11].isEmpty() || (f[11].equals("20000") ? d.year < 2000 : f[11].equals(String.valueOf(d.year))))) {
				found.add(d);
			}
		}
		Comparator<Drama> order = switch (f[12]) {
			case "2" -> Comparator.comparingInt(d -> -d.year);
			case "4" -> Comparator.comparingDouble(d -> -Double.parseDouble(d.rating));
			default -> Comparator.comparingInt(d -> -d.plays);
		};
		found.sort(order);
		int page = Math.max(1, Integer.parseInt(f[14]));
		int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		StringBuilder html = new StringBuilder(head("电视剧")).append("<ul class=\"twList\">\n");
		for (Drama d : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
			String url = host + "/tv/" + d.no + ".html";
			String[] rating = d.rating.split("\\.");
			html.append("<li class=\"twBg1\">\n  <a href=\"").append(url).append("\" class=\"twPic\"><img src=\"")
				.append(host).append("/pic/").append(d.no).append(".png\" title=\"").append(d.title).append("\" alt=\"\" /></a>\n")
				.append("  <div class=\"twInfo\">\n    <span class=\"twScore\"><strong>").append(rating[0])
				.append("</strong>.").append(rating[1]).append("</span>\n")
				.append("    <p>导演：<a href=\"/s/").append(d.director).append("\">").append(d.director).append("</a></p>\n")
				.append("    <p>主演：");
			for (String actor : d.actors) {
				html.append("<a href=\"/s/").append(actor).append("\" >").append(actor).append("</a>\n      ");
			}
			html.append("</p>\n    <p>年份：<a href=\"/s/").append(d.year).append("\">").append(d.year).append("</a></p>\n")
				.append("    <p class=\"twP\">").append(d.plot).append("<a href=\"").append(url).append("\">详细</a></p>\n  </div>\n</li>\n");
		}
		html.append("</ul>\n<div class=\"page\">\n");
		for (int i = 1; i <= pages; i++) {
			html.append("  <a data-key=\"").append(i).append("\">").append(i).append("</a>\n");
		}
		html.append("  <a data-key=\"").append(Math.min(page + 1, pages)).append("\">下一页</a>\n</div>\n");
		return html.append(foot()).toString().getBytes(StandardCharsets.UTF_8);
	}

	String detailPage(String host, Drama d) {
		StringBuilder html = new StringBuilder(head(d.title))
			.append("<div class=\"pic_cur\"><img src=\"").append(host).append("/pic/").append(d.no)
			.append(".png\" title=\"").append(d.title).append("\" alt=\"\" /></div>\n<div class=\"info\">\n")
			.append("  <h1>").append(d.title).append(" <em>").append(d.episodes.length).append("集</em> <em>(<a href=\"/s/")
			.append(d.year).append("\">").append(d.year).append("</a>)</em></h1>\n")
			.append("  <p>导演：<a href=\"/s/").append(d.director).append("\">").append(d.director).append("</a></p>\n  <p>主演：");
		for (String actor : d.actors) {
			html.append("<a href=\"/s/").append(actor).append("\">").append(actor).append("</a>\n      ");
		}
		html.append("</p>\n  <p>类型：");
		for (String[] type : d.types) {
			html.append("<a href=\"/s/").append(type[0]).append("\">").append(type[1]).append("</a>\n      ");
		}
		html.append("</p>\n  <div class=\"intro\" style=\"display:none\">").append(d.plot)
			.append("<p class=\"fold\"><a href=\"#\">收起</a></p></div>\n</div>\n<dl class=\"episodes\">\n");
		for (int i = 0; i < d.episodes.length; i++) {
			html.append("  <dt><a href=\"").append(host).append("/tv/").append(d.no).append(".html#").append(i + 1)
				.append("\">第").append(i + 1).append("集</a></dt><dd>").append(d.episodes[i]).append("</dd>\n");
		}
		return html.append("</dl>\n").append(foot()).toString();
	}

	static String head(String title) {
		return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\" /><title>" + title + "</title></head>\n<body>\n";
	}

	static String foot() {
		return "<div class=\"footer\">电视剧资料 stand-in site, for tests and tries only</div>\n</body>\n</html>\n";
	}

	/** A small plain PNG in a colour of the drama's own. */
	static byte[] poster(Drama d) throws IOException {
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(d.no * 0.13f % 1, 0.6f, 0.8f);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 60; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

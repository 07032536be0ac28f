/*
 * Stand-in for the ad server (an ad service, not rebuilt): the JDK's HttpServer on 127.0.0.1,
 * answering the core's GET requests from the data file stubs/ad-server.json ("{base}" there
 * becomes this server's URL) and from the requests it received:
 *   /offers  the offer list {"retcode":200,"retmsg":"OK","list":"[...]"} (list: a JSON array as a string)
 *   /status  {"retcode":0,"retmsg":"<n> action reports received"}
 *   /isnew   {"isnew":true} until the offer list was fetched
 *   /report, /state  {"retcode":0};  /log  {"status":0}
 *   /ad?type=display|toast|close  {"retcode":0,"retmsg":"OK","item":{...}}
 *   /click   {"status":0,"message":"OK"}, or status -1 with the message set for that ad_id in "refused_clicks"
 *   /img/<name>.png  a small one-colour placeholder PNG
 * Every request is kept ("path?query") so tests can check what arrived; `answers` replaces the
 * answer of a path (e.g. a malformed one). Point the core at it with -Dcauly.ad.url=<base()>.
 * Run alone: java com.fsn.cauly.stubs.AdServer [port]
 */
package com.fsn.cauly.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServer
{
	public static final String DATA_FILE = "stubs/ad-server.json";

	final HttpServer server;
	final JSONObject data;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, String> answers = new ConcurrentHashMap<String, String>();

	public AdServer(int port) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		data = new JSONObject(text.replace("{base}", base()));
		server.createContext("/", this::handle);
		server.start();
	}

	public String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The requests to a path, as "path?query". */
	public List<String> received(String path)
	{
		List<String> found = new ArrayList<String>();
		synchronized (requests)
		{
			for (String r : requests)
				if (r.equals(path) || r.startsWith(path + "?")) found.add(r);
		}
		return found;
	}

	void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> q = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
			{
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		byte[] body;
		String type = "application/json";
		int status = 200;
		try
		{
			if (path.startsWith("/img/"))
			{
				body = png(path);
				type = "image/png";
			}
			else
			{
				String answer = answers.containsKey(path) ? answers.get(path) : answer(path, q);
				if (answer == null)
				{
					status = 404;
					answer = "{}";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		requests.add(path + (query != null ? "?" + query : ""));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
	}

	String answer(String path, Map<String, String> q) throws Exception
	{
		JSONObject o = new JSONObject();
		switch (path)
		{
			case "/offers":
				o.put("retcode", 200).put("retmsg", "OK").put("list", data.getJSONArray("offers").toString());
				break;
			case "/status":
				o.put("retcode", 0).put("retmsg", received("/report").size() + " action reports received");
				break;
			case "/isnew":
				o.put("isnew", received("/offers").isEmpty());
				break;
			case "/report":
			case "/state":
				o.put("retcode", 0);
				break;
			case "/ad":
				JSONObject item = data.getJSONObject("ads").optJSONObject(String.valueOf(q.get("type")));
				if (item == null) o.put("retcode", -100).put("retmsg", "No ad");
				else o.put("retcode", 0).put("retmsg", "OK").put("item", item);
				break;
			case "/click":
				String refused = data.getJSONObject("refused_clicks").optString(String.valueOf(q.get("ad_id")), null);
				if (refused != null) o.put("status", -1).put("message", refused);
				else o.put("status", 0).put("message", "OK");
				break;
			case "/log":
				o.put("status", 0);
				break;
			default:
				return null;
		}
		return o.toString();
	}

	/** A 64x64 PNG of one colour, taken from the image's name. */
	static byte[] png(String name) throws IOException
	{
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception
	{
		AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ad server: -Dcauly.ad.url=" + s.base());
	}
}

/*
 * Stand-in for the core module server (not the real service): the JDK's HttpServer on 127.0.0.1.
 * The update check (any path ending in "GetModuleInfo.txt_<sdk version>") is answered with
 * "<version>,<module URL>", and /module.apk serves the module file. Every request is kept.
 * Point the facade at it with -Dcauly.module.url=<checkUrl()>.
 * Run alone: java com.fsn.cauly.stubs.ModuleServer <version> <module file> [port]
 */
package com.fsn.cauly.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleServer
{
	final HttpServer server;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The update check's answer; null answers "<version>,<module URL>". */
	public volatile String checkAnswer;
	volatile int version;
	volatile byte[] module;

	public ModuleServer(int port, int version, byte[] module) throws IOException
	{
		this.version = version;
		this.module = module;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body;
			int status = 200;
			if (path.contains("GetModuleInfo.txt_"))
				body = (checkAnswer != null ? checkAnswer : this.version + "," + base() + "/module.apk").getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/module.apk"))
				body = this.module;
			else
			{
				status = 404;
				body = new byte[0];
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
		});
		server.start();
	}

	public String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The value for -Dcauly.module.url. */
	public String checkUrl()
	{
		return base() + "/sdk/blackdragon/GetModuleInfo.txt";
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		ModuleServer s = new ModuleServer(args.length > 2 ? Integer.parseInt(args[2]) : 0,
				Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])));
		System.out.println("module server: -Dcauly.module.url=" + s.checkUrl());
	}
}

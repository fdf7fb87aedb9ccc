/*
 * Tests StanderSimpler against a local server that serves the stub article in three variants:
 * UTF-8 with a charset header, ISO-8859-1 with "Rivière" in the title, and under a canaltech.com
 * path with extra classes on the related block. Any other path gets a 404 with no body. A raw
 * socket test checks that the page connection is closed after reading. Tests expect a title,
 * article paragraphs without listed outside text, and null for both title and content when the
 * page is missing.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class StanderSimplerTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void serve() throws Exception {
		// Final because the handler lambda captures it; read once and reused for every request.
		final String page = new String(Files.readAllBytes(Paths.get("stubs/article.html")), "UTF-8");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = 200;
			if (path.equals("/article.html")) {
				body = page.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			} else if (path.equals("/latin.html")) {
				// In ISO-8859-1 "è" is the single byte 0xE9, which is not valid UTF-8, so the
				// title only matches if the header charset is used.
				body = page.replace("River Park", "Rivi\u00e8re Park").getBytes("ISO-8859-1");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
			} else if (path.equals("/canaltech.com/article.html")) {
				// This variant sends no Content-Type header.
				body = page.replace("class=\"related\"", "class=\"related block right\"").getBytes("UTF-8");
			} else {
				status = 404;
			}
			// An empty body (404) gets -1 so no body is announced.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// Ends with "/" so tests append bare page paths.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void extractsTitleAndArticleWithoutPageChrome() throws Exception {
		StanderSimpler simpler = new StanderSimpler(base + "article.html");
		assertEquals("River Park Plan Wins Council Vote", simpler.getPageTitle());
		String content = simpler.getPageContent();
		assertTrue(content.contains("<p>The city council voted on Tuesday night"));
		assertTrue(content.contains("<p>The mayor said the money"));
		// None of these three strings may survive extraction from the stub.
		assertFalse(content.contains("Sport"));
		assertFalse(content.contains("Bridge repairs"));
		assertFalse(content.contains("all rights reserved"));
	}

	@Test
	public void honoursTheCharsetOfTheContentTypeHeader() throws Exception {
		assertEquals("Rivi\u00e8re Park Plan Wins Council Vote", new StanderSimpler(base + "latin.html").getPageTitle());
	}

	@Test
	public void divMatchingTheSharedAndTheSitePatternIsRemovedOnce() throws Exception {
		// The related div carries classes meant to match both a shared and a site-specific
		// pattern; the article must survive and the related text must go.
		String content = new StanderSimpler(base + "canaltech.com/article.html").getPageContent();
		assertTrue(content.contains("<p>The mayor said the money"));
		assertFalse(content.contains("Bridge repairs"));
	}

	@Test
	public void connectionIsClosedOnceThePageIsRead() throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String url = "http://127.0.0.1:" + listener.getLocalPort() + "/article.html";
		// The constructor and getPageTitle run on another thread because they block until the test
		// writes the response.
		FutureTask<String> call = new FutureTask<>(() -> new StanderSimpler(url).getPageTitle());
		new Thread(call).start();
		Socket socket = listener.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		// Consumes the request line and headers up to the blank line that ends them.
		while (!in.readLine().isEmpty()) {
		}
		byte[] page = Files.readAllBytes(Paths.get("stubs/article.html"));
		OutputStream out = socket.getOutputStream();
		// text/html with no charset, Content-Length given and no "Connection: close", so only the
		// client can close the stream.
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(page);
		out.flush();
		assertEquals("River Park Plan Wins Council Vote", call.get());
		// read() returns -1 only after the client has closed; the timeout fails a connection left
		// open instead of hanging.
		socket.setSoTimeout(3000);
		assertEquals(-1, in.read());
		listener.close();
	}

	@Test
	public void missingPageGivesNoTitleNorContent() throws Exception {
		// A 404 must give null for both title and content, not an exception.
		StanderSimpler simpler = new StanderSimpler(base + "gone.html");
		assertNull(simpler.getPageTitle());
		assertNull(simpler.getPageContent());
	}
}

/*
 * Tests ImageTranscoder.getImage against a local HTTP server that serves one generated 200x100
 * PNG, and against a raw socket where the test writes the response itself. The server handler
 * picks its answer from the request path: 404 for "missing", 403 for "guarded" when a Referer
 * header is present, and the PNG otherwise. The server is started once for the class and stopped
 * after all tests, while TemporaryFolder gives each test an empty local image folder.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.baidu.global.mobile.hao123.toolkit.plato.model.CodedImage;
import com.sun.net.httpserver.HttpServer;

public class ImageTranscoderTest {

	/**
	 * Shared by every test and the handler; set once in serve() before any test runs.
	 */
	private static HttpServer server;
	private static String host;
	private static byte[] imageBytes;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is blank but has real dimensions, so the width check of 200 proves the bytes
		// were decoded.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		imageBytes = png.toByteArray();
		// Port 0 lets the system pick a free port, so host is built from the bound port
		// afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.contains("missing")) {
				// A length of -1 tells HttpServer there is no body.
				exchange.sendResponseHeaders(404, -1);
			} else if (path.contains("guarded") && exchange.getRequestHeaders().containsKey("Referer")) {
				exchange.sendResponseHeaders(403, -1);
			} else {
				exchange.sendResponseHeaders(200, imageBytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(imageBytes);
				out.close();
			}
			exchange.close();
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void relativeSrcIsResolvedAgainstTheReferer() throws Exception {
		// From the referer directory /news/, "../pics/a.png" climbs to /pics/a.png, and the
		// expected location has no "?v=2" query.
		CodedImage image = ImageTranscoder.getImage("../pics/a.png?v=2", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000);
		assertEquals(host + "/pics/a.png", image.getLocation());
		assertEquals(200, image.getImage().getWidth());
		assertTrue(image.isValid());
		// A root-relative src is resolved against a referer that is only scheme, host and port.
		assertEquals(host + "/pics/a.png", ImageTranscoder.getImage("/pics/a.png", host, "/web", folder.getRoot().getPath(), 5000).getLocation());
	}

	@Test
	public void connectionIsClosedOnceTheImageIsRead() throws Exception {
		// A bare socket lets the test see whether the client closes its end, which HttpServer
		// would hide.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String url = "http://127.0.0.1:" + listener.getLocalPort() + "/a.png";
		// getImage runs on another thread because it blocks until the test below writes a
		// response.
		FutureTask<CodedImage> call = new FutureTask<>(() -> ImageTranscoder.getImage(url, url, "/web", folder.getRoot().getPath(), 5000));
		new Thread(call).start();
		Socket socket = listener.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		// Consumes the request line and headers up to the blank line that ends them.
		while (!in.readLine().isEmpty()) {
		}
		OutputStream out = socket.getOutputStream();
		// The response gives Content-Length and no "Connection: close", so the test never closes
		// the socket and only the client can end the stream.
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + imageBytes.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(imageBytes);
		out.flush();
		assertNotNull(call.get());
		// read() returns -1 only once the client has closed; the timeout turns a connection left
		// open into an exception instead of a hang.
		socket.setSoTimeout(3000);
		assertEquals(-1, in.read());
		listener.close();
	}

	@Test
	public void forbiddenImageIsFetchedWithoutRefererAndCopied() throws Exception {
		// The path contains "guarded" and a referer is passed, so the first fetch gets 403.
		CodedImage image = ImageTranscoder.getImage(host + "/guarded-photo.png", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000);
		// The returned location is the web prefix joined with a path relative to the local folder,
		// which is how the file is found again.
		String prefix = "/web" + File.separator;
		assertTrue(image.getLocation().startsWith(prefix));
		assertTrue(new File(folder.getRoot(), image.getLocation().substring(prefix.length())).isFile());
		// The same case for a path with no file extension.
		image = ImageTranscoder.getImage(host + "/guarded/photo", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000);
		assertTrue(new File(folder.getRoot(), image.getLocation().substring(prefix.length())).isFile());
	}

	@Test
	public void missingImageGivesNull() throws Exception {
		// A 404 response is expected to give null, not an exception.
		assertNull(ImageTranscoder.getImage(host + "/missing.png", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000));
	}
}

package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.baidu.global.mobile.hao123.toolkit.plato.model.CodedImage;
import com.sun.net.httpserver.HttpServer;

public class ImageTranscoderTest {

	private static HttpServer server;
	private static String host;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.contains("missing")) {
				exchange.sendResponseHeaders(404, -1);
			} else if (path.contains("guarded") && exchange.getRequestHeaders().containsKey("Referer")) {
				exchange.sendResponseHeaders(403, -1);
			} else {
				exchange.sendResponseHeaders(200, image.length);
				OutputStream out = exchange.getResponseBody();
				out.write(image);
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
		CodedImage image = ImageTranscoder.getImage("../pics/a.png?v=2", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000);
		assertEquals(host + "/pics/a.png", image.getLocation());
		assertEquals(200, image.getImage().getWidth());
		assertTrue(image.isValid());
	}

	@Test
	public void forbiddenImageIsFetchedWithoutRefererAndCopied() throws Exception {
		CodedImage image = ImageTranscoder.getImage(host + "/guarded-photo.png", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000);
		String prefix = "/web" + File.separator;
		assertTrue(image.getLocation().startsWith(prefix));
		assertTrue(new File(folder.getRoot(), image.getLocation().substring(prefix.length())).isFile());
	}

	@Test
	public void missingImageGivesNull() throws Exception {
		assertNull(ImageTranscoder.getImage(host + "/missing.png", host + "/news/page.html", "/web", folder.getRoot().getPath(), 5000));
	}
}

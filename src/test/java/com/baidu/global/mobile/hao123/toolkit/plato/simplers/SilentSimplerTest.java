/*
 * Tests SilentSimpler on the shared stub article with a JSON map from image URL to width and
 * height strings. getPageContent is expected to keep the lead image only when its JSON entry is
 * large enough, and removeRedundent is checked on a small document.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;

public class SilentSimplerTest {

	/**
	 * Must equal an img src in stubs/article.html, since the expected content starts with this
	 * tag.
	 */
	private static final String IMG = "http://s2.glbimg.com/xBmxHsmufrU6sOea-1n3WuoRoRs=/g.glbimg.com/og/gs/gsat5/f/original/2014/09/05/sos-beleza-corpo_1.jpg";

	private static String page() throws Exception {
		// Resolved against the working directory, so tests must run from the project root.
		return new String(Files.readAllBytes(Paths.get("stubs/article.html")), "UTF-8");
	}

	private static String content(String html, String key, String width, String height) throws Exception {
		String json = "{\"" + key + "\": {\"width\": \"" + width + "\", \"height\": \"" + height + "\"}}";
		return new SilentSimpler(html, json).getPageContent();
	}

	@Test
	public void leadImageStaysOnlyWhenTheJsonSizesItLargeEnough() throws Exception {
		// 150px is kept and 149px is dropped at the same height of 120px, so the width limit lies
		// between them.
		String kept = content(page(), IMG, "150px", "120px");
		assertTrue(kept.startsWith("<img src=\"" + IMG + "\">"));
		assertTrue(kept.contains("<p>The city council voted"));
		String small = content(page(), IMG, "149px", "120px");
		assertFalse(small.contains("<img"));
		assertTrue(small.contains("<p>The city council voted"));
		// A key that matches no image source leaves no image at all.
		assertFalse(content(page(), "http://other.example/a.jpg", "620px", "400px").contains("<img"));
	}

	@Test
	public void partialSrcIsMatchedToItsJsonKey() throws Exception {
		// Removing "http:" leaves a protocol-relative src, yet the expected tag carries the full
		// JSON key.
		String html = page().replace("src=\"http:", "src=\"");
		assertTrue(content(html, IMG, "620px", "1836px").startsWith("<img src=\"" + IMG + "\">"));
	}

	@Test
	public void removeRedundentDropsFormsAndAsidesAndLoadsLazyImages() throws Exception {
		Document doc = Jsoup.parse("<p>Text<input name=q><select></select><button>Go</button>"
				+ "<img src=blank.gif data-original=real.jpg></p><aside>More</aside>");
		// Empty html and "{}" are enough because only the passed document is changed.
		new SilentSimpler("", "{}").removeRedundent(doc);
		// Form controls and the aside are gone, and the src is replaced by data-original.
		assertEquals("<p>Text<img src=\"real.jpg\" data-original=\"real.jpg\"></p>", doc.body().html());
	}
}

/*
 * Checks getPageTitle on three pages: a title cut before " - ", a cut title replaced by a longer
 * heading that starts with it, and no title giving "".
 */
package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.junit.Test;

public class PageTitleTranscoderTest {

	@Test
	public void titleIsCutAtTheDashOrTakenFromACloseHeading() {
		assertEquals("Headline", PageTitleTranscoder.getPageTitle(Jsoup.parse("<title>Headline - Site</title><h2>Weather today</h2>")));
		assertEquals("River Park Plan Wins Council Vote", PageTitleTranscoder.getPageTitle(Jsoup.parse(
				"<title>River Park Plan Wins - Daily</title><h1>River Park Plan Wins Council Vote</h1>")));
		assertEquals("", PageTitleTranscoder.getPageTitle(Jsoup.parse("<h1>No title here</h1>")));
	}
}

/*
 * Checks that XMLUtil.getURLList returns every link element's text, trimmed and in document order,
 * and raises DocumentException for a missing file.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheTrimmedLinksInOrder() throws Exception {
		File xml = folder.newFile("links.xml");
		// The first link has a newline and spaces around it, and the title between the links must
		// be skipped.
		Files.write(xml.toPath(), "<item><link>\n  http://a.example/1 </link><title>x</title><link>http://a.example/2</link></item>".getBytes("UTF-8"));
		assertEquals(Arrays.asList("http://a.example/1", "http://a.example/2"), XMLUtil.getURLList(xml.getPath()));
	}

	@Test(expected = DocumentException.class)
	public void missingFileGivesDocumentException() throws Exception {
		XMLUtil.getURLList(new File(folder.getRoot(), "none.xml").getPath());
	}
}

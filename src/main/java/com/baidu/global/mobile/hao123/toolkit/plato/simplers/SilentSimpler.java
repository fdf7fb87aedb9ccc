/*
 * Runs the NewsManTemplate pipeline on HTML already in memory, paired with an image map in
 * imgJson, and adds no pre-extraction step. The image map has the shape of the sample in main:
 * each image URL maps to a width and height in px. main reads an HTML file, taken from the first
 * argument or a fixed default path, into one string. It then builds the simpler with the sample
 * map and prints the page content it produces.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import com.baidu.global.mobile.hao123.toolkit.plato.template.NewsManTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class SilentSimpler extends NewsManTemplate {
	private static final Logger logger = Logger.getLogger(SilentSimpler.class);
	public SilentSimpler(String content, String imgJson) throws IOException, URISyntaxException{
		super(content, imgJson);
	}	

	@Override
	public void preExtraction(){
	}
	
	public static void main(String[] args) throws IOException, URISyntaxException {
		
		File file = new File(args.length > 0 ? args[0] : "D:\\a.html");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String l;
		String content="";
		// readLine strips line terminators, so lines are joined with no separator and words split
		// across lines run together.
		while (( l = reader.readLine()) != null){
			try {
				content+=l;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		
		String imgStr = "{\"http://s2.glbimg.com/8lQu26EiRUfxJ7VtyXlB5qt-PcU=/g.glbimg.com/og/gs/gsat5/f/original/2014/08/15/logo.jpg\":{\"width\" : \"620px\", \"height\" : \"160px\"},\"http://s2.glbimg.com/xBmxHsmufrU6sOea-1n3WuoRoRs=/g.glbimg.com/og/gs/gsat5/f/original/2014/09/05/sos-beleza-corpo_1.jpg\": {\"width\" : \"620px\", \"height\" : \"1836px\"},\"http://s2.glbimg.com/QijtXYI3KET-gXYINkFgbohfddg=/140x165/g.glbimg.com/og/gs/gsat5/f/destaques/programa/2014/04/28/superbonita-selo-220.png\": {\"width\" : \"140px\", \"height\" : \"165px\"}}";
		System.out.println(imgStr);
		NewsManTemplate simpler = new SilentSimpler(content,imgStr);
		String pageContent = simpler.getPageContent();
		System.out.println(pageContent);
	}
	
	
	
}

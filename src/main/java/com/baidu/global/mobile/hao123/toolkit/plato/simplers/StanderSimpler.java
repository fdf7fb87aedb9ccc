/*
 * Runs the NewsManTemplate pipeline on a page given by URL, with an empty pre-extraction hook.
 * main extracts the page named by the first argument, or a default URL, and wraps the result in a
 * minimal UTF-8 HTML shell. It saves that page as a file in the working directory.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import com.baidu.global.mobile.hao123.toolkit.plato.template.NewsManTemplate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class StanderSimpler extends NewsManTemplate {
	public static final Logger logger = Logger.getLogger(StanderSimpler.class);
	
	public StanderSimpler(String url) throws IOException, URISyntaxException{
		super(url);
	}
	@Override
	public void preExtraction(){
	}
	public static void main(String[] args) throws IOException, URISyntaxException {
		String url1 = "http://news.163.com/photoview/3R710001/82856.html#p=AG02PIUM3R710001";
		String url2 = "http://news.detik.com/read/2014/11/03/132745/2737274/10/puan-harap-kisruh-di-dpr-cepat-selesai?nd772204btr";
		String url3 = "http://mil.firefox.news.cn/15/0115/06/QE537XCWKISLJ9HG.html";
		String url4 = args.length > 0 ? args[0] : "http://news.baidu.com/";
		NewsManTemplate simpler = new StanderSimpler(url4);
		String pageContent = simpler.getPageContent();
		File tempFile = new File(url4.trim());
		  String fileName = tempFile.getName();
		  File file = new File(fileName+".html");
			if (!file.exists()) {
				file.createNewFile();
			}
			// false opens in overwrite mode, so rerunning for the same URL replaces the earlier
			// output.
			FileWriter fileWritter = new FileWriter(file.getName(),false);
			BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write("<html><head>"
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"></head>"
					+pageContent
					+"</html>");
			bufferWritter.close();
			System.out.println("Done");
	}

}

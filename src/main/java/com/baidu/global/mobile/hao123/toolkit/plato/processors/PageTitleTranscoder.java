/*
 * Picks a page title, starting from the title element's text cut at its first dash. Each h1–h4
 * heading is then scored by StringCompareUtil.similarityInLev against the full title text. The
 * best-scoring heading replaces the title when its score exceeds 0.3. With no title element the
 * result is an empty string.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import com.baidu.global.mobile.hao123.toolkit.plato.utiles.StringCompareUtil;
import com.google.common.collect.ImmutableList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageTitleTranscoder {
	
	private static final ImmutableList<String> possibleTitleEles = ImmutableList.of("h1","h2","h3","h4");
	
	public static String getPageTitle(Document content){
		String posTitleStr = "";
		double simlilarity = 0.0;
		Elements titles = content.getElementsByTag("title");
		Element title = titles.first();
		if(title!=null){
			String titleStr = title.ownText();
			posTitleStr = titleStr;
			// indexOf > 0 keeps a leading dash; "News - Site" gives "News ".
			if(posTitleStr.indexOf("-") > 0)
				posTitleStr = posTitleStr.substring(0, posTitleStr.indexOf("-"));
			for(String ele : possibleTitleEles){
				Elements hs = content.getElementsByTag(ele);
				for(Element h : hs){
					double tempSim = StringCompareUtil.similarityInLev(titleStr, h.ownText());
					// Only a strictly higher score can replace the title, so an earlier heading
					// wins ties.
					if(tempSim > simlilarity){
						simlilarity = tempSim;
						if(simlilarity > 0.3){
							posTitleStr = h.ownText();
						}
					}
				}
			}
		}

		return posTitleStr.trim();
	}
	
}

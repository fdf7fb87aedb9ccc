/*
 * Fetches a URL with a per-call HTTP client and parses the body with jsoup. The charset comes from
 * the Content-Type header, or UTF-8 when the header gives none. Any status other than 200 yields
 * null. When the parsed document has no meta elements, jsoup fetches and parses the URL again
 * itself. The response and client are closed in finally on every path.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageTranscoder {

	private static final Logger logger = Logger.getLogger(PageTranscoder.class);
	
	public static Document transcodePageContent(String url, int timeout) throws IOException,URISyntaxException{
		logger.debug("enter transcodePageContent()");
		String encoding = "UTF-8";
		Document content=null;
		CloseableHttpResponse response=null;
		InputStream instream = null;
		String proxyHost = "agent.proxy.example";
		int proxyPort = 8118;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort),new UsernamePasswordCredentials("",""));
		HttpGet httpget = new HttpGet(url);
		RequestConfig config = RequestConfig.custom()
				.setSocketTimeout(timeout)
				.setConnectTimeout(timeout)
				.setCircularRedirectsAllowed(true)
				.build();
		httpget.setConfig(config);
		httpget.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.2.149.27 Safari/525.13");
		try{
			response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			if(200 == status){
				if(response.containsHeader("Content-Type")){
					String contentType = response.getFirstHeader("Content-Type").getValue();
					String charToken = "charset=";
					// Example: "text/html; charset=ISO-8859-1; q=1" gives ISO-8859-1; lastIndexOf
					// > 0 requires the token not to start the header value.
					if(contentType.lastIndexOf(charToken) > 0){
						contentType = contentType.substring(contentType.lastIndexOf(charToken)+charToken.length());
						if(contentType.indexOf(";")>0)
							encoding = contentType.substring(0,contentType.indexOf(";"));
						else
							encoding = contentType;
					}
				}
				try{
					// Buffering reads the whole body into memory before jsoup parses it.
					HttpEntity entity = new BufferedHttpEntity(response.getEntity());
					instream = entity.getContent();
					content = Jsoup.parse(instream, encoding, url);
					Elements metas = content.select("meta");
					// With no meta tags, the document is replaced by Jsoup.parse(URL, timeout),
					// which makes its own request with the same timeout.
					if(metas.size()<= 0){
						metas = content.select("meta");
						if(metas.size()<= 0)
							content = Jsoup.parse(new URL(url),timeout);
					}
				}finally{
					if(instream!=null)
						instream.close();
				}	
			}
			response.close();
		}finally{
			logger.debug("leave transcodePageContent()");
			// This close also covers exceptions thrown above; an IOException from it is logged and
			// rethrown.
			if( response!=null){
				try{
					response.close();
				}catch(IOException e){
					logger.error("",e);
					throw e;
				}
			}
			// The client is built for this call only, so it is shut down on every exit.
			httpclient.close();
		}
		return content;
	}
	
}

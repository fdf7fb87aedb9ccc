/*
 * Downloads an image referenced by a page and wraps the decoded result in a CodedImage. getImage
 * first normalises the URL with getImageUrl, which resolves it against the referer's host from
 * getDomain. It then makes up to three GETs with one client. On a 403 it retries once without the
 * Referer header; if that image is large enough, deepCopy writes it under filePath and the
 * returned location becomes webPath plus the new file name. Otherwise the location is the
 * normalised remote URL.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.processors;

import com.baidu.global.mobile.hao123.toolkit.plato.model.CodedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;

public class ImageTranscoder {
	
	/**
	 * Length cap on the generated file-name stem, applied before the extension is added.
	 */
	private static final int FILE_NAME_SIZE = 30;
	
	/**
	 * Returns null when no attempt decoded an image, including when ImageIO.read finds no reader
	 * for the body; timeout is in milliseconds for both connect and socket.
	 */
	public static CodedImage getImage(String url, String referer, String webPath, String filePath, int timeout)  throws IOException, URISyntaxException{
		CloseableHttpResponse response=null;
		InputStream instream = null;
		BufferedImage bi =null;
		String posUrl = getImageUrl(url,referer);
		CloseableHttpClient httpclient = HttpClients.custom()
		        .disableContentCompression()
		        .setRetryHandler(new DefaultHttpRequestRetryHandler())
		        .build();
		HttpGet httpget = new HttpGet(posUrl);
		httpget.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.2.149.27 Safari/525.13");
		httpget.addHeader("Referer", "http://s.portal.example/");
		
	    RequestConfig config = RequestConfig.custom()
	            .setSocketTimeout(timeout)
	            .setConnectTimeout(timeout)
	            .setCircularRedirectsAllowed(true)
	            .build();
	    httpget.setConfig(config);
		
		boolean imageGot = false;
		int count = 0;
		// count is incremented in the test, so attempts run with count 1 to 3; a status other than
		// 200 or 403 leaves imageGot false and tries again.
		while(count++ < 3 && !imageGot){
			try{
				response = httpclient.execute(httpget);
				int status = response.getStatusLine().getStatusCode();
				if( 200 == status){
					HttpEntity entity = response.getEntity();
					instream = entity.getContent();
					bi = ImageIO.read(instream);
					imageGot = true;
				}else if( status == 403){
					// forbidden: retry without the referer and keep a local copy of the image
					httpget.removeHeaders("Referer");
					response = httpclient.execute(httpget);
					status = response.getStatusLine().getStatusCode();
					if(200 == status){
						HttpEntity entity = response.getEntity();
						instream = entity.getContent();
						bi = ImageIO.read(instream);
						if(bi != null && bi.getHeight() * bi.getWidth()>CodedImage.IMAGE_SIZE){
							// Example: my-photo 1.jpg?x=1 becomes my-photo 1.jpg, then
							// myphoto1.jpg, suffix jpg, and stem millis+myphoto1 cut to 30
							// characters.
							String fileName = posUrl.substring(posUrl.lastIndexOf("/")+1);
							if(fileName.indexOf("?") > 0){
								fileName = fileName.substring(0,fileName.indexOf("?"));
							}
							Pattern pattern = Pattern.compile("-| ", Pattern.CASE_INSENSITIVE);
							Matcher matcher = pattern.matcher(fileName);
							if(matcher.find())
								fileName = matcher.replaceAll("");
							// With no dot the file is saved as png; the suffix also selects the
							// ImageIO writer format in deepCopy.
							String subfix = fileName.indexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")+1) : "png";
							fileName = System.currentTimeMillis() + StringUtils.substringBefore(fileName, ".");
							if(fileName.length()>FILE_NAME_SIZE)
								fileName = fileName.substring(0,FILE_NAME_SIZE);
							fileName = fileName + "."+subfix;
							deepCopy(bi,filePath,fileName);
							posUrl = webPath+File.separator + fileName;
						}
					}
					imageGot = true;
				}
			}catch(IOException e){
				// Failures on the first two attempts are swallowed so the loop retries; the third
				// is rethrown.
				if(count > 2)
					throw e;
			}finally{
				if(instream!=null)
					instream.close();
				if(response!=null)
					response.close();
				// Later attempts reuse the client, so it is closed only when the loop is about to
				// stop.
				if(imageGot || count > 2)
					httpclient.close();
			}
		}
		if(bi == null)
			return null;
		return new CodedImage(bi,posUrl);
	}

	private static String getDomain(String url) {
		String protocolSep = "://";
		int start = url.lastIndexOf(protocolSep)+protocolSep.length();
		int end = url.indexOf("/",start);
		if(end < 0)
			end = url.length();
		return url.substring(start,end);
	}

	private static String getImageUrl(String url, String referer) throws MalformedURLException, URISyntaxException{
		String domain = getDomain(referer);
		String protocol = "http://";
		String seperator = "/";
		String dot = "../";
		String fullUrl = url;
		
		//for reuter images
		if(StringUtils.contains(domain, "reuters.com")){
			Pattern pattern = Pattern.compile("jpg|jpeg|JPG|JPEG$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(url);
			if(!matcher.find())
				return url;
		}
		
		if(!StringUtils.contains(url, "http")){
			if(fullUrl.startsWith(seperator))
				fullUrl = protocol + domain + fullUrl;
			else if(fullUrl.startsWith(dot)){
				int dotPos = fullUrl.lastIndexOf(dot);
				String fullUrlSubfix =fullUrl.substring(dotPos+dot.length());  
				fullUrl = protocol + domain + seperator + fullUrlSubfix;
			}
			else
				fullUrl = protocol + domain + seperator + fullUrl;
		}
		URL uurl = new URL(fullUrl);
		// The multi-argument URI constructor quotes illegal characters, so a space in the path
		// becomes %20.
		URI  uri = new URI(uurl.getProtocol(), uurl.getUserInfo(), uurl.getHost(), uurl.getPort(),
				uurl.getPath(), uurl.getQuery(), uurl.getRef());
		uurl = uri.toURL();
		String imgSrc = uurl.toString();
		// Dropping the query makes URLs that differ only by query string map to the same image
		// URL.
		if(imgSrc.indexOf("?")>0)
			imgSrc = imgSrc.substring(0,imgSrc.indexOf("?"));
		//replace a "feeds." host with "www."
		if(imgSrc.startsWith("http://feeds."))
			imgSrc = imgSrc.replaceFirst("http://feeds.", "http://www.");
		return imgSrc;
	}

	
	/**
	 * Writes to filePath/fileName in the format named by the extension and returns that path, or
	 * returns null without writing when either name is blank.
	 */
	private static String deepCopy(BufferedImage img, String filePath, String fileName) throws IOException{
		if(StringUtils.isBlank(fileName) || StringUtils.isBlank(filePath))
			return null;
		ImageIO.write(img, fileName.substring(fileName.lastIndexOf(".")+1), new File( filePath+ File.separator + fileName));
		return filePath+  File.separator + fileName;
	}
	
	public static void main(String[] args) throws IOException, URISyntaxException {

	}
}

/*
 * Extracts an article's title and body HTML from a news page, either obtained through
 * PageTranscoder for a URL or given as raw HTML with a JSON map of image sizes; subclasses supply
 * only the preExtraction hook. Each constructor runs the whole pipeline once: read the title,
 * prune the DOM with removeRedundent (generic rules plus rules chosen by substrings of the url
 * field), call preExtraction, then getContent. getContent rates p elements by their share of
 * non-link text, keeps the parents of the strong ones as outer containers, picks which outers and
 * nearby images to keep, and cleanArticle turns them into the HTML stored in pageContent. Scoring
 * results pass between stages as an elementtype attribute written onto the DOM nodes. Offline
 * mode, used by the HTML constructor, rejects images without numeric width and height, while the
 * URL path accepts them.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.template;

import com.baidu.global.mobile.hao123.toolkit.plato.model.CodedImage;
import com.baidu.global.mobile.hao123.toolkit.plato.processors.PageTitleTranscoder;
import com.baidu.global.mobile.hao123.toolkit.plato.processors.PageTranscoder;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public abstract class  NewsManTemplate {
    private static final Logger log = Logger.getLogger(NewsManTemplate.class);
    /**
     * 最大链接超时
     */
    private static final int MAX_CONNECTION_TIMEOUT = 200000;

    /**
     * Attribute name that cleanArticle keeps on content elements along with src; every other
     * attribute on those elements is stripped there.
     */
    private static final String IMAGE_INDICATOR = "wh-indicator";


    /**
     * Labels written into each candidate's elementtype attribute. In the first scoring pass only Y
     * matters, because only a Y paragraph makes its parent an outer container; in the image-aware
     * pass over an outer's children, Y and P are both kept and N is dropped.
     */
    private enum ElementType {
        Y, P, N
    }

    /**
     * Tags that cleanArticle handles like paragraphs: their attributes are cut down to src and the
     * indicator, and they are emitted when they carry text, or, for img, once whenever no already
     * emitted element contains them.
     */
    private static final ImmutableList<String> contentElements = ImmutableList
            .of("h1", "h2", "h3", "h4", "img");
    /**
     * 原始链接地址
     */
    protected String url;
    private static String WEBPAH = "";
    private static String RESOURCEPATH = "";

    public static String getRESOURCEPATH() {
        return RESOURCEPATH;
    }

    public static void setRESOURCEPATH(String RESOURCEPATH) {
        NewsManTemplate.RESOURCEPATH = RESOURCEPATH;
    }

    public static String getWEBPAH() {
        return WEBPAH;
    }

    public static void setWEBPAH(String WEBPAH) {
        NewsManTemplate.WEBPAH = WEBPAH;
    }

    /**
     * 正文框
     */
    private String pageContent;
    /**
     * 文章的标题
     */
    private String pageTitle;

    /**
     * Set once by a constructor to cleanArticle's HTML, or to null when the document was null.
     */
    public String getPageContent() {
        return pageContent;
    }

    /**
     * Title taken from PageTitleTranscoder before any pruning of the document.
     */
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Configures log4j from a file under the working directory on every construction, then
     * normalises the address: the URL is split into its parts and rebuilt through the
     * multi-argument URI constructor, which percent-quotes characters that are illegal in a URI,
     * such as spaces, before the result is turned back into a string.
     */
    public NewsManTemplate(String url) throws IOException, URISyntaxException {
        String relativelyPath = System.getProperty("user.dir");
        String path = relativelyPath + "/process/plato/conf/log4j.properties";
        PropertyConfigurator.configure(path);
        URL uurl = new URL(url);
        URI uri = new URI(uurl.getProtocol(), uurl.getUserInfo(),
                uurl.getHost(), uurl.getPort(), uurl.getPath(), uurl.getQuery(),
                uurl.getRef());
        uurl = uri.toURL();
        this.url = uurl.toString();
        if(StringUtils.contains(url, "|")){
            url = url.substring(url.indexOf("|") +1);
            this.url = url;
        }
        // Order matters: the title is read from the unpruned document because removeRedundent
        // deletes every h1, and preExtraction runs after pruning but before scoring. Because all
        // of this happens inside the base constructor, fields set by a subclass constructor or
        // field initialiser are not yet assigned when preExtraction runs.
        Document content = prepareLink(this.url);
        pageTitle = getTitle(content);
        removeRedundent(content);
        preExtraction();
        // false selects online mode, in which an image with missing or auto width or height still
        // counts as valid.
        pageContent = getContent(content,false);

    }
    /**
     * Works on supplied HTML instead of a URL, so the url field stays null; StringUtils.contains
     * returns false for a null string, so none of the host-specific rules in removeRedundent fire
     * on this path.
     */
    public NewsManTemplate(String content,String imgJson) throws IOException, URISyntaxException {
        String relativelyPath = System.getProperty("user.dir");
        String path = relativelyPath + "/process/plato/conf/log4j.properties";
        PropertyConfigurator.configure(path);
        Document document = Jsoup.parse(content);
        Gson gson =new Gson();
        // The JSON is read as a map from image src to an attribute map, of which only width and
        // height are used. initilizeImagesInSilent must run before getContent because offline mode
        // rejects images that lack numeric dimensions.
        Type listType = new TypeToken<Map<String, Map<String,String>>>(){}.getType();
        Map<String, Map<String,String>> imgMap= gson.fromJson(imgJson, listType);
        initilizeImagesInSilent(document, imgMap);
        pageTitle = getTitle(document);
        removeRedundent(document);
        preExtraction();
        pageContent = getContent(document, true);

    }

    /**
     * Delegates to PageTranscoder with the URL and the timeout constant and returns its Document
     * unchanged to the constructor.
     */
    protected Document prepareLink(String url)
            throws IOException, URISyntaxException {
        log.debug("prepareLink()+");

        Document document = PageTranscoder.transcodePageContent(url,
                MAX_CONNECTION_TIMEOUT);

        log.debug("prepareLink()-");

        return document;

    }

    protected Document initilizeImagesInSilent(Document document, Map<String, Map<String,String>> imgMap)
            throws IOException, URISyntaxException {
        log.debug("initilizeImagesInSilent()+");
        Elements imgs = document.getElementsByTag("img");
        for(Element img : imgs){
            String src = img.attr("src");
            // Images with a blank src are skipped and keep whatever dimensions the HTML already
            // gave them.
            if(StringUtils.isBlank(src)){
                continue;
            }
            Map<String,String> item = imgMap.get(src);
            if(item == null){
                Iterator<Map.Entry<String, Map<String, String>>> entryIterator = imgMap.entrySet().iterator();
                Map.Entry<String, Map<String, String>> entry;
                while (entryIterator.hasNext()) {
                    entry = entryIterator.next();
                    // The length ratio keeps a very short src, such as a bare file name, from
                    // matching an unrelated long key that merely contains it.
                    if (entry.getKey().contains(src) && ((double) src.length() / entry.getKey().length() > 0.5)) {
                        item = entry.getValue();
                        src = entry.getKey();
                        break;
                    }
                }
            }
            if(item != null){
                img.attr("src",src);
                img.attr("width",item.get("width"));
                img.attr("height",item.get("height"));
            }
        }
        log.debug("initilizeImagesInSilent()-");
        return document;

    }

    /**
     * 由于发现有些文章仅仅是可变大小的字体，所以需要加粗的内容处理需要进行部分强匹配
     */
    protected Document replaceElement(Document content, String tagName) {
        // Promotes inline text holders to paragraphs so the scoring pass can see them: every b
        // with non-blank own text is renamed to tagName, and every font is renamed too unless it
        // has no own text or already sits inside a p. Renaming changes only the tag; children and
        // attributes stay.
        log.debug("replaceElement()+");
        Elements others = content.getElementsByTag("b");
        for (int i = 0; i < others.size(); i++) {
            Element other = others.get(i);
            if (!StringUtils.isBlank(other.ownText())) {
                other.tagName(tagName);
            }
        }
        others = content.getElementsByTag("font");
        for (int i = 0; i < others.size(); i++) {

            Element other = others.get(i);
            // A font whose whole text is a single non-breaking space is spacing only and is
            // deleted instead of renamed.
            if (!other.text().equals("\u00A0")) {
                Elements parents = other.parents();
                boolean hasParaParent = false;
                for (Element p : parents) {
                    if (p.tagName().equals("p")) {
                        hasParaParent = true;
                        break;
                    }
                }
                if (!StringUtils.isBlank(other.ownText()) && !hasParaParent) {
                    other.tagName(tagName);
                }
            } else {
                other.remove();
            }
        }
        log.debug("replaceElement()-");
        return content;
    }

    /**
     * 返回文章标题
     */
    protected String getTitle(Document content) {
        // Returns null for a null document; the constructors call this before removeRedundent, so
        // it sees the document before any h1 is removed.
        log.debug("getTitle()+");
        if (content == null) {
            return null;
        }
        log.debug("getTitle()-");
        return PageTitleTranscoder.getPageTitle(content);

    }

    /**
     * 返回文章正文
     */
    protected String getContent(Document content) throws IOException,
            URISyntaxException {
        // Same as online mode, where images lacking width or height still count as valid.
        return getContent(content,false);

    }

    /**
     * 返回文章正文
     */
    protected String getContent(Document content, boolean offLineMode) throws IOException,
            URISyntaxException {
        // Turns the pruned document into article HTML in four stages: normalise text into p
        // elements, score every p and collect the parents of strong ones as outers, choose which
        // outers to keep by their share of non-link text, then take the qualifying children of
        // each kept outer plus nearby images and hand them to cleanArticle. The document is
        // mutated throughout (tags renamed, elementtype attributes written, outers detached), so
        // it cannot be reused afterwards.
        log.debug("getContent() + ");
        log.debug("content:" + content);
        if (content == null) {
            return null;
        }
        String codeLink = "";
        String imgCodeLink = "";
        String tagName = "p";
        Elements tempps = new Elements();
        List<Element> tempImgs = new ArrayList<Element>();
        // Inline styled text becomes p first so that normalizeDiv and the scoring below count it
        // as paragraph text.
        content = replaceElement(content, tagName);// 替换文本样式
        // 当最内层节点已经找不到p标签的时候，就在div中把所有文字转换成p
        Elements divs = content.getElementsByTag("div");
        // After this loop no div has a non-blank bare text node as a direct child; each such text
        // node becomes its own p, which the density scoring can then rate.
        for (Element div : divs) {
            normalizeDiv(div, tagName);
        }
        // 如果到这一步，网页内容依然为空或者极少，则继续在更深的层次继续寻找内容；
        log.debug("If the content is almost empty, try to find the content again");
        // Fallback: if no p scores Y, sections with more than 200 characters of own text (text
        // directly inside, not in child elements) are renamed to p and are scored in the next
        // pass.
        Elements targets = content.getElementsByTag(tagName);
        boolean isAllFail = true;
        for (Element t : targets) {
            if (getCandidateType(t, tagName) == ElementType.Y) {
                isAllFail = false;
                break;
            }
        }
        if (isAllFail) {
            // 在div内层没有找到正文，需要在section寻找一次。
            Elements secs = content.getElementsByTag("section");
            for (Element sec : secs) {
                if (sec.ownText().length() > 200) {
                    sec.tagName(tagName);
                }
            }
        }
        log.debug("get code link");
        // Second pass: each p's label is stored as an elementtype attribute so the
        // outer-collection loop can read it back; codeLink only gathers the letters for the debug
        // log, for example 'PYYNP'.
        Elements tags = content.getElementsByTag(tagName);
        for (int i = 0; i < tags.size(); i++) {
            Element p = tags.get(i);
            ElementType pe = getCandidateType(p, tagName);
            p.attr("elementtype", pe.name());
            codeLink = codeLink + pe.name();
        }
        log.debug(codeLink);
        log.debug("get outer");
        List<Element> pOutters = new ArrayList<Element>();
        // Each distinct parent of a Y paragraph becomes a candidate outer; several Y siblings
        // share one entry because of the contains check.
        for (int i = 0; i < tags.size(); i++) {
            Element p = tags.get(i);
            if (p.attr("elementtype").equals(ElementType.Y.name())) {
                Element parent = p.parent();
                if (parent != null) {
                    if (!pOutters.contains(parent)) {
                        pOutters.add(parent);
                    }
                }
            }
        }
        // Outers nested inside another outer are dropped so only the outermost container of each
        // group remains; an outer reached more than once appears repeatedly in the removal list,
        // which removeAll handles.
        List<Element> dumplicateOutters = new ArrayList<Element>();
        for (Element outter1 : pOutters) {
            for (Element outter2 : pOutters) {
                if (outter1 != outter2
                        && outter2.parents().contains(outter1)) {
                    dumplicateOutters.add(outter2);
                }
            }
        }
        pOutters.removeAll(dumplicateOutters);
        // The loop below sums the non-link text of qualifying outers and records the largest one.
        // Example: outers with pure sizes 900 and 100 give 900/1000 = 0.9, so the single-container
        // branch runs; sizes 500 and 500 give 0.5 and the scattered branch runs. With no outer
        // counted the division is 0/0.0, which is NaN, so the comparison is false and the else
        // branch runs with maxOutter null.
        Element maxOutter = null;
        int maxOutterSize = 0;
        double totalOutterSize = 0;
        for (Element outter : pOutters) {
            // 如果生成了某一个外层div的话，这个div内p的 密度小于 0.3的这一层将无法命中
            double pdensity = getPDensity(outter);
            // Outers whose non-link share is under 0.3 count toward neither the total nor the
            // maximum.
            if (pdensity < 0.3) {
                continue;
            }
            totalOutterSize = totalOutterSize + getPureTextSize(outter);
            // The test compares this outer's full text length with the pure size stored for the
            // current best, while the stored size itself comes from getPureTextSize.
            if (outter.text().length() > maxOutterSize) {
                maxOutterSize = getPureTextSize(outter);
                maxOutter = outter;
            }
        }
        // 如果获取正常的情况下，本身page基本就只有一个outer，然后这个outer要大于本页面的70%
        // 这种情况下，我们就要开始进行追加上面的slibing元素可以包着的img了 ，如果本身slibing 有大于1个以上的img了，那么本身这个会生效
        // 如果本身没有或者只有一个img了，那么上面的图片很可能本身这里是废的，或者是导读图之类的图;
        if (maxOutterSize / totalOutterSize >= 0.7) {
            // 这里我们取到前面的一个元素
            Element preSibling = maxOutter.previousElementSibling();
            // The dominant outer is always kept; another outer is kept when it is the dominant
            // one's preceding element sibling, or the last element of its own tag inside that
            // sibling, so a lead block directly above the body survives.
            List<Element> reseverdOutters = new ArrayList<Element>();
            reseverdOutters.add(maxOutter);
            for (Element outter : pOutters) {
                // 前序的兄弟节点和这个坐标下可以找到的（前序的兄弟节点的代表元素）
                if (preSibling != null && preSibling.equals(outter)) {
                    reseverdOutters.add(outter);
                }
                Elements preElements = preSibling != null ? preSibling
                        .getElementsByTag(outter.tagName()) : new Elements();
                if (outter.equals(preElements.last())) {
                    reseverdOutters.add(outter);
                }
            }
            // 前序元素没有文字，但包含图片
            if (preSibling != null && StringUtil.isBlank(preSibling.text())
                    && preSibling.select("img").size() > 0) {
                // A preceding sibling with no text but at least one img is kept and moved to the
                // front, so its pictures come before the body text.
                reseverdOutters.add(preSibling);
                pOutters.add(0, preSibling);
            }
            // Every other outer, including those skipped for low density, is discarded in this
            // branch.
            List<Element> removedOutters = new ArrayList<Element>();
            for (Element outter : pOutters) {
                if (!reseverdOutters.contains(outter)) {
                    removedOutters.add(outter);
                }
            }
            pOutters.removeAll(removedOutters);
        } else {
            // 这里实际上说明了这篇文章是一个图集类的网页的话，标准信息是，本身外层是散落的，本身的一些p散落在这些里面
            // 这里对于找到包含这些p的爷爷节点，然后再遍历一遍，遇到图片就马上加入
            if (maxOutter != null) {
                // Scattered layout: the siblings of the largest outer are walked in document
                // order. A text-free sibling holding an img is inserted at the list index of the
                // most recently seen outer (0 before any), which puts it just ahead of that outer.
                // Example: siblings [imgA, outer1, imgB, outer2] with list [outer1, outer2] end as
                // [imgA, imgB, outer1, outer2].
                Elements possibleOutters = maxOutter.parent().children();
                // 找我们本身把可以确定的图片放到这个outter里面
                int insertIndex = 0;
                for (Element outter : possibleOutters) {
                    if (pOutters.contains(outter)) {
                        insertIndex = pOutters.indexOf(outter);
                    } else if (outter != null && StringUtil.isBlank(outter.text())
                            && outter.select("img").size() > 0) {
                        if (!pOutters.contains(outter)) {
                            pOutters.add(insertIndex, outter);
                        }
                    }
                }
                // 如果前面的元素可以找到图片的话，把其中最后一张图片加入第0个outter
                if (pOutters.size() > 0) {
                    // The last image of the element just before the first outer's parent is cloned
                    // and inserted as that outer's first child, so a lead picture above the
                    // container ends up inside the extracted region.
                    Element imgOutter = pOutters.get(0).parent().previousElementSibling();
                    if (imgOutter != null && imgOutter.select("img").size() > 0) {
                        ArrayList<Element> list = new ArrayList<Element>();
                        list.add(imgOutter.select("img").last().clone());
                        pOutters.get(0).insertChildren(0, list);
                    }
                }
            }
        }
        log.debug("filter outer");

        boolean imgCaptured = false;
        log.debug("filter outer:" + pOutters.size());
        // Each kept outer's direct children are rescored with the looser image-aware rules. A
        // child holding a valid image is forced to P, although getCandidateTypeWithImg already
        // returns Y for it. imgCodeLink gets one letter per child, so a character index is also
        // that child's index in candidates.
        for (Element outter : pOutters) {
            log.debug("outter:" + outter);
            Elements candidates = outter.children();
            log.debug("filter outer:candidates=" + candidates.size());

            for (Element child : candidates) {
                ElementType pe = getCandidateTypeWithImg(child, tagName, offLineMode);
                child.attr("elementtype", pe.name());
                if (containValidImage(child, offLineMode)) {
                    child.attr("elementtype", ElementType.P.name());
                }
                imgCodeLink = imgCodeLink + child.attr("elementtype");
            }
            log.debug("filter outer: find matcher");
            // Every maximal run of Y or P is copied, which keeps exactly the non-N children in
            // order. Example: letters 'NYPPNNPY' give runs at 1-3 and 6-7, so children 1, 2, 3, 6
            // and 7 are added to tempps.
            Pattern pattern = Pattern.compile("[YP]+");
            Matcher matcher = pattern.matcher(imgCodeLink);
            while (matcher.find()) {
                for (int i = matcher.start(); i < matcher.end(); i++) {
                    tempps.add(candidates.get(i));
                }
            }
            log.debug("imgCodeLink: " + imgCodeLink);
            log.debug("tempps size=" + tempps.size());
            // Reset so the next outer's letters start at index 0 again and line up with that
            // outer's own children.
            imgCodeLink = "";
            log.debug("filter outer: find image");
            // 文字结束了 找第一个图片;
            // 上面一层element就是 以这里为坐标，然后去找去
            Element eParent = outter.parent();
            // The image search starts from the element just before this outer's parent, which is
            // renamed to transcode. The outer is then detached, so the children already held in
            // tempps are no longer reachable from the document and the search below cannot find
            // their images again.
            eParent = eParent.previousElementSibling();
            log.debug("eparent:" + eParent);
            if (eParent != null) {
                eParent.tagName("transcode");
            }
            outter.remove();
            // The search climbs through ancestors for at most six levels, since count is tested
            // before it is incremented, and stops at body, at a null parent, or once any image is
            // captured. imgCaptured is never reset, so after one outer yields images every later
            // outer skips the search.
            int count = 0;
            // 最多只往上找5层
            while (!imgCaptured && eParent != null
                    && !eParent.tagName().equals("body") && count <= 5) {
                count ++;
                Elements imgs = eParent.getElementsByTag("img");
                log.debug("imgs element: " + imgs);
                if (imgs.size() > 0) {
                    Elements all = eParent.getAllElements();
                    // At the first level that yields anything, every valid img in the whole
                    // subtree is collected, not just the first one, unless tempps already contains
                    // it.
                    for (Element e : all) {
                        if (e.tagName().equals("img")) {
                            if (isOutterImageValid(e, offLineMode)) {
                                if (!isElementContainImg(tempps, e)) {
                                    imgCaptured = true;
                                    tempImgs.add(e);
                                }
                            }
                        }
                    }
                }
                eParent = eParent.parent();
            }
        }
        log.debug("Change all valid image address into full url pattern");
        // A captured image is added only if its src string does not already occur in the
        // serialised HTML of the collected elements; the first one added goes to the front of the
        // article and the rest to the end.
        String temppStr = tempps.toString();
        boolean setFirst = false;
        for (Element e : tempImgs) {
            if (!StringUtils.contains(temppStr, e.attr("src"))) {
                if (!setFirst) {
                    tempps.add(0, e);
                    setFirst = true;
                } else {
                    tempps.add(e);
                }
            }
        }
        log.debug("images:" + tempps);
        log.debug("getContent() - ");
        return cleanArticle(tempps, tagName);
    }

    /**
     * Text length minus the text of every link inside; jsoup joins the link texts with single
     * spaces, so several links subtract a few more characters than their combined text.
     */
    private int getPureTextSize(Element ele) {
        return ele.text().length()- ele.select("a").text().length();
    }

    /**
     * Produces the final HTML from the collected elements: collapse nested paragraphs, strip
     * attributes, keep only paragraphs, headings and images that carry content, drop trailing
     * linked images and unwrap all links. Returns null for null input, otherwise the concatenated
     * outer HTML of the kept elements.
     */
    protected String cleanArticle(Elements content, String tagName)
            throws UnsupportedEncodingException {
        log.debug("cleanArticle() +");
        if (content == null) {
            return null;
        }
        // 去除嵌套的多余p标签
        for (Element e : content) {
            // getElementsByTag counts the element itself, so the loop runs while a paragraph
            // contains another paragraph. Example: <p><p>a</p><p>b</p></p> counts 3; one
            // cleanPElement call unwraps both inner p and leaves <p>ab</p>, whose count is 1,
            // ending the loop.
            while (e.tagName().equals(tagName)
                    && e.getElementsByTag(tagName).size() > 1) {
                cleanPElement(e, tagName);
            }
        }
        Elements article = new Elements();
        // 去除掉p中的无用信息
        for (int i = 0; i < content.size(); ++i) {
            Element e = content.get(i);
            Elements all = e.getAllElements();
            // p标签可以包含的 标签列表；
            for (Element ie : all) {
                // Only the literal 'font-size: small;' is cut from styles mentioning font-size;
                // other values remain, though the whole style attribute is removed below for p,
                // headings and img.
                if (ie.hasAttr("style")
                        && StringUtils.contains(ie.attr("style"),
                        "font-size")) {
                    String style = ie.attr("style");
                    style = style.replaceAll("font-size: small;", "");
                    ie.attr("style", style.trim());
                }
                if (ie.tagName().equals(tagName)
                        || contentElements.contains(ie.tagName())) {
                    Elements fonts = ie.getElementsByTag("font");
                    for (Element font : fonts) {
                        font.removeAttr("size");
                    }

                    // 清除多余的属性，只保留src和图片标识属性
                    Attributes attrs = ie.attributes();
                    // Everything but src and the indicator goes, including the elementtype markers
                    // written during scoring.
                    for (Attribute attribute : attrs) {
                        if (!attribute.getKey().equals("src")
                                && !attribute.getKey().equals(IMAGE_INDICATOR)) {
                            ie.removeAttr(attribute.getKey());
                        }
                    }
                    // Inside this block the element is already a p, heading or img, so the test
                    // reduces to empty text or own text that is a lone non-breaking space. An img
                    // has no text and always lands here; it is added once unless an element
                    // already in article, such as its enclosing p, contains it. Empty paragraphs
                    // and headings are dropped.
                    if (!ie.tagName().equals(tagName)
                            && !(contentElements.contains(ie.tagName()))
                            || StringUtils.isBlank(ie.text())
                            || ie.ownText().equals("\u00A0")) {
                        if (ie.tagName().equals("img")
                                && !isElementContainImg(article, ie)) {
                            article.add(ie);
                        } else if (ie.tagName().equals("a")) {
                            ie.unwrap();
                        }
                    } else {
                        // A p or heading with text is added whole, which is why its nested images
                        // are later found inside article and not added again.
                        article.add(ie);
                    }
                }
            }
        }
        //将尾部的超链接图片去除
        List<Element> removedImgs = new ArrayList<Element>();
        // Walks back from the end while the elements are images under an a. Example: [p, img,
        // linked img, linked img] loses the last two, while a linked image followed by a paragraph
        // is kept.
        for (int j = article.size() - 1; j >= 0
                && isLinkedImage(article.get(j)); j--) {
            removedImgs.add(article.get(j));
        }
        article.removeAll(removedImgs);

        // Links inside the kept elements are unwrapped, leaving their text and children in place.
        for (Element e : article) {
            Elements tags = e.getElementsByTag("a");
            for (Element tag : tags) {
                tag.unwrap();
            }
        }
        log.debug("cleanArticle() -");
        return article.toString();
    }

    /**
     * 判断该元素是否是在超链接内部的图片
     */
    private boolean isLinkedImage(Element e) {
        // 判断是否是图片
        if (!"img".equals(e.tagName())) {
            return false;
        }
        // 判断父级是否存在超链接标签
        Elements imgParents = e.parents();
        // Any a ancestor counts, however far up; a non-img element never counts as a linked image.
        for (Element parent : imgParents) {
            if (parent.tagName().equals("a")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将Dom树中某一层，不是div或者p的元素，设置成p，再重新计算
     *
     * @param div 需要处理的元素
     */
    protected boolean packElement(Element div, String tagName) {
        // Rebuilds the element from clones of its child nodes: consecutive text nodes and elements
        // other than div or tagName are grouped into a fresh p, while div or tagName children and
        // non-element nodes such as comments are appended as they are and close the current group.
        // Example: ['a', <span>, <div>, 'c'] becomes <p>a<span/></p><div/><p>c</p>. The
        // replacement gets only the tag and base URI, so the original's attributes are not carried
        // over, and the original element ends up detached.
        log.debug("packElement() +");
        // A null element is a no-op; the method returns true in every case.
        if (div == null) {
            return true;
        }
        List<Node> children = div.childNodesCopy();
        Element newDiv = new Element(div.tag(), div.baseUri());
        Element newTag = null;
        boolean isNewTag = false;
        for (Node child : children) {
            if (!(child instanceof TextNode)
                    && (!(child instanceof Element)
                    || ((Element) child).tagName().equals("div") || ((Element) child).tagName().equals(tagName))) {
                if (isNewTag) {
                    newDiv.appendChild(newTag);
                }
                isNewTag = false;
                newDiv.appendChild(child);
            } else {
                if (!isNewTag) {
                    isNewTag = true;
                    newTag = new Element(Tag.valueOf("p"), div.baseUri());
                }
                newTag.appendChild(child);
            }
        }
        if (isNewTag) {
            newDiv.appendChild(newTag);
        }
        div.replaceWith(newDiv);
        log.debug("packElement() -");
        return true;
    }

    /**
     * 清除冗余的包裹标签，如果一个二级以下的p元素的只有一个子元素，并且该子元素名称与其一致，则会继续清除该子元素
     */
    private void cleanPElement(Element p, String tagName) {
        // Unwraps a paragraph whose subtree holds no other paragraph, moving its children into its
        // parent, then recurses into the children of the element it was given. cleanArticle calls
        // it repeatedly because one call only unwraps the innermost level of deeper nesting.
        log.debug("cleanPElement()+");
        if (p != null) {
            if (p.getElementsByTag(tagName).size() == 1
                    && p.tagName().equals(tagName)) {
                p.unwrap();
            }
            for (Element e : p.children()) {
                cleanPElement(e, tagName);
            }
        }
        log.debug("cleanPElement()-");
    }

    /**
     * 统计一个元素节点 中的内容密度，如果a标签在p标签中的比例过大，则说明这一段内容很可能是无关的推荐新闻或者相关新闻
     */
    private double getPDensity(Element p) {
        // Share of an element's text that lies outside links, from 0 to 1, and 0 for null or blank
        // text. Example: 200 characters with 50 inside links gives (200 - 50) / 200 = 0.75. Here
        // link texts are concatenated without separators, unlike getPureTextSize.
        log.debug("getPDensity()+");
        if (p != null && !StringUtils.isBlank(p.text())) {
            StringBuilder sb = new StringBuilder();
            Elements as = p.getElementsByTag("a");
            for (Element link : as) {
                sb.append(link.text());
            }
            String pStr = p.text();
            String aStr = sb.toString();
            log.debug("getPDensity()-");
            return (double) (pStr.length() - aStr.length()) / pStr.length();
        }
        return 0;
    }

    /**
     * 找到div标签中间的 相对的文本节点 ，然后进行 包装，保证div中不会有 相对的文字内容暴露出来
     */
    private void normalizeDiv(Element div, String tagName) {
        // Only direct text children are wrapped; each non-blank one is replaced in place by a new
        // tagName element holding its text. Text inside child elements is handled when the caller
        // reaches the inner divs, since getElementsByTag lists every div in the document.
        log.debug("normalizeDiv()+");
        if (div != null) {
            List<Node> children = div.childNodes();
            for (Node n : children) {
                if (n instanceof TextNode) {
                    TextNode tn = (TextNode) n;
                    if (!StringUtils.isBlank(tn.text())) {
                        Element wrappedNode = new Element(Tag.valueOf(tagName), tn.baseUri());
                        wrappedNode.appendText(tn.text());
                        n.replaceWith(wrappedNode);
                    }
                }
            }
        }
        log.debug("normalizeDiv()-");
    }

    /**
     * 找到一个元素的DOM中一个文本基准元素，原则上这个文本基准元素 上，P密度应该不小于0.7
     */
    private ElementType getCandidateType(Element e, String tagName)
            throws IOException, URISyntaxException {
        // The checks run in a fixed order and the first match wins: br is P, any non-paragraph is
        // N, an empty paragraph is P, a script or a non-link share under 0.7 gives N, text of up
        // to 80 characters is P, and a paragraph whose parent or grandparent is a p or a is N.
        // Example: a p of 300 characters with 30 in links (0.9) under a div inside body is Y.
        if (e == null) {
            return ElementType.N;
        }
        if (e.tagName().equals("br")) {
            return ElementType.P;
        }
        if (!e.tagName().equals(tagName)) {
            return ElementType.N;
        }
        if (e.children().size() == 0 && StringUtils.isBlank(e.text())) {
            return ElementType.P;
        }
        if (e.getElementsByTag("script").size() > 0) {
            return ElementType.N;
        }
        if (getPDensity(e) < 0.7) {
            return ElementType.N;
        }
        if (e.text().length() <= 80) {
            return ElementType.P;
        }
        Element parent = e.parent();
        Element grandParent = parent.parent();
        if (parent.tagName().equals(e.tagName())
                || parent.tagName().equals("a")) {
            return ElementType.N;
        } else if (grandParent.tagName().equals(e.tagName())
                || grandParent.tagName().equals("a")) {
            return ElementType.N;
        }
        return ElementType.Y;
    }

    /**
     * 找到一个元素的DOM中一个文本基准元素，原则上这个文本基准元素 上，P密度应该不小于0.3
     */
    private ElementType getCandidateTypeWithImg(Element e, String tagName, boolean offLineMode)
            throws IOException, URISyntaxException {
        // Looser variant for an outer's direct children: a child with a valid image is Y, headings
        // h1 to h4 and elements with a direct p child are P, br is N here (unlike
        // getCandidateType), and the limits drop to a non-link share of 0.3 and a short-text
        // length of 15. Example: a link-free p of 40 characters passes both and is Y unless its
        // parent or grandparent is a p or a.
        if (e == null) {
            return ElementType.N;
        }
        if (containValidImage(e, offLineMode)) {
            return ElementType.Y;
        }
        if (e.tagName().equals("h1") || e.tagName().equals("h2")
                || e.tagName().equals("h3") || e.tagName().equals("h4")) {

            return ElementType.P;
        }

        Elements es = e.children();
        for (Element ee : es) {
            if (ee.tagName().equals(tagName)) {
                return ElementType.P;
            }
        }

        if (e.tagName().equals("br")) {
            return ElementType.N;
        }
        if (!e.tagName().equals(tagName)) {
            return ElementType.N;
        }
        if (e.children().size() == 0 && StringUtils.isBlank(e.text())) {
            return ElementType.P;
        }
        if (e.getElementsByTag("script").size() > 0) {
            return ElementType.N;
        }
        if (getPDensity(e) < 0.3) {
            return ElementType.N;
        }
        if (e.text().length() <= 15) {
            return ElementType.P;
        }
        Element parent = e.parent();
        Element grandParent = parent.parent();
        if (parent.tagName().equals(e.tagName())
                || parent.tagName().equals("a")) {
            return ElementType.N;
        } else if (grandParent.tagName().equals(e.tagName())
                || grandParent.tagName().equals("a")) {
            return ElementType.N;
        }
        return ElementType.Y;
    }

    /**
     * True when the element itself is a valid img, or when the first img in its subtree (itself
     * included) is valid; later images are not examined. Example: a div whose first img is too
     * small and whose second is large returns false.
     */
    private boolean containValidImage(Element e, boolean offLineMode)
            throws IOException, URISyntaxException {
        if (e == null) {
            return false;
        }
        if (e.tagName().equals("img") && imageValid(e, offLineMode)) {
            return true;
        }
        Elements imgs = e.getElementsByTag("img");
        if (imgs.size() > 0) {
            Iterator<Element> imgIterator = imgs.iterator();
            if (imgIterator.hasNext()) {
                Element img = imgIterator.next();
                if (imageValid(img, offLineMode)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 判断图片是否有效
     */
    protected boolean imageValid(Element e, boolean offLineMode)
            throws IOException, URISyntaxException {
        // Missing, blank or auto dimensions make the result depend on the mode: accepted online,
        // rejected offline. Otherwise text from the last 'px' on is cut unless the value contains
        // % or starts with px, text from the first dot on is cut, and both values must parse as
        // integers, so '50%' returns false. Example: width '300px' and height '200.5' give 300 ×
        // 200 = 60000, which is then compared with CodedImage.IMAGE_SIZE.
        log.debug("imageValid()+");
        if (e == null || !e.tagName().equals("img")) {
            return false;
        } else {
            String width = e.attr("width");
            String height = e.attr("height");
            if (StringUtils.isBlank(width) || StringUtils.isBlank(height) || width.trim().equals("auto")
                    || height.trim().equals("auto")) {
                if (!offLineMode) {
                    return true;
                } else {
                    log.debug("imageValid()-");
                    return false;
                }
            } else {
                if (!StringUtils.contains(width, "%")
                        && width.lastIndexOf("px") > 0) {
                    width = width.substring(0, width.lastIndexOf("px"));
                }
                if (!StringUtils.contains(height, "%")
                        && height.lastIndexOf("px") > 0) {
                    height = height.substring(0, height.lastIndexOf("px"));
                }
                int widthPosition = width.indexOf(".");
                int heightPosition = height.indexOf(".");
                if (widthPosition > 0) {
                    width = width.substring(0, widthPosition);
                }
                if (heightPosition > 0) {
                    height = height.substring(0, height.indexOf("."));
                }
                int widthInt;
                int heightInt;
                try {
                    widthInt = Integer.valueOf(width);
                    heightInt = Integer.valueOf(height);
                } catch (NumberFormatException numberException) {
                    return false;
                }
                log.debug("imageValid()-");
                //面积不小于18000像素
                if (widthInt * heightInt >= CodedImage.IMAGE_SIZE) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Searches each element's subtree, the element itself included, for an img equal to the given
     * one, so the same picture is not emitted twice.
     */
    private boolean isElementContainImg(Elements es, Element img) {
        log.debug("isElementContainImg()+");
        for (Element e : es) {
            Elements imgs = e.getElementsByTag("img");
            for (Element i : imgs) {
                if (i.equals(img)) {
                    return true;
                }
            }
        }
        log.debug("isElementContainImg()-");
        return false;
    }

    /**
     * Null check around imageValid, applied to images found outside the kept outers.
     */
    private boolean isOutterImageValid(Element e, boolean offLineMode)
            throws IOException, URISyntaxException {
        if (e == null) {
            return false;
        } else {
            return imageValid(e, offLineMode);
        }
    }


    /**
     * 专有网站自己可以定制的方法
     */
    protected abstract void preExtraction();


    /**
     * 去除页面中描述
     */
    public void removeRedundent(Document content) {
        // Prunes the document in a fixed order: generic removals and unwrapping, then rules
        // applied only when url contains a particular host fragment. Matching is a plain substring
        // test, and with a null url (the HTML constructor) StringUtils.contains is false, so only
        // the generic steps run. Each Elements list is collected before its loop, so removing or
        // renaming nodes inside a loop does not disturb the iteration.
        log.debug("removeRedundent(+)");
        if (content == null) {
            return;
        }
        //1.去除表单元素，文章中不会包含表单内容，都是无关内容
        String[] formTags = {"select", "input", "checkbox", "radiobox",
                "inputarea", "button", "submit"};
        for (String tag : formTags) {
            Elements es = content.getElementsByTag(tag);
            es.remove();
        }
        // ad is a tag-name selector, so only elements literally named ad are removed, not elements
        // with an ad class.
        Elements es = content.select("ad");
        for (Element ele : es) {
            ele.remove();
        }
        // Lazily loaded images get their real address from data-original; jsoup's attr returns an
        // empty string for a missing attribute, so the length test is what decides.
        es = content.select("img");
        for (Element ele : es) {
            if (ele.attr("data-original") != null
                    && ele.attr("data-original").length() > 0) {
                ele.attr("src", ele.attr("data-original"));
            }
        }
        //标签下面常有相关的文章内容，会影响文章的权重确定
        String[] unwrapTags = {"ol", "ul", "li", "span"};
        // Spans are always unwrapped. List containers and items holding both an img and an a are
        // removed whole; other lists are unwrapped, so their text joins the surrounding flow and
        // is scored with it.
        for (String tag : unwrapTags) {
            es = content.getElementsByTag(tag);
            for (Element e : es) {
                if ("span".equals(tag)) {
                    e.unwrap();
                } else {
                    if (e.getElementsByTag("img").size() > 0 && e.getElementsByTag("a").size() > 0) {
                        e.remove();
                    } else {
                        e.unwrap();
                    }
                }
            }
        }
        // For one host, em elements are deleted together with their text before the formatting
        // pass below would merge them.
        if (StringUtils.contains(url, "popxo.com")){
            es = content.select("em");
            es.remove();
        }
        //这里会将格式标签去除掉，会导致大量的文本节点的出现；
        String[] formatTags = {"b", "em", "strong", "i"};
        // Formatting tags are dissolved into neighbouring text nodes so the paragraph becomes one
        // text run. Example: 'foo ', <b>bar</b>, ' baz' first becomes 'foo bar', then merges with
        // the next node into 'foo bar baz'. Only the tag's text is kept, so nested elements are
        // lost; with no text neighbour the tag is unwrapped and its children survive. Inside an a,
        // the link's whole content is replaced by the tag's text.
        for (String tag : formatTags) {
            es = content.getElementsByTag(tag);
            for (Element e : es) {
                if ("a".equals(e.parent().tagName())) {
                    e.parent().text(e.text());
                    continue;
                }
                Node preSibling = null;
                Node nextSibling = null;
                try {
                    preSibling = e.previousSibling();
                    nextSibling = e.nextSibling();
                } catch (Exception exp) {
                }
                if (preSibling != null && preSibling instanceof TextNode) {
                    ((TextNode) preSibling).text(((TextNode) preSibling).text() + e.text());
                    e.remove();
                    if (nextSibling != null && nextSibling instanceof TextNode) {
                        ((TextNode) nextSibling).text(((TextNode) preSibling).text() + ((TextNode) nextSibling).text());
                        preSibling.remove();
                    }
                } else if (nextSibling != null && nextSibling instanceof TextNode) {
                    ((TextNode) nextSibling).text(e.text() + ((TextNode) nextSibling).text());
                    e.remove();
                } else {
                    e.unwrap();
                }
            }
        }

        //页面上超链接标签会影响文章的内容;
        String[] mergeTags = {"a"};
        // Links holding an image, or followed directly by another link element, are left alone, so
        // runs of adjacent links still count as link text. Other links are merged into an adjacent
        // non-blank text node longer than 3 characters, after which their words no longer count as
        // link text in getPDensity or getPureTextSize.
        for (String tag : mergeTags) {
            es = content.getElementsByTag(tag);
            for (Element e : es) {
                if (e.getElementsByTag("img").size() > 0 || (e.nextSibling() != null && (e.nextSibling() instanceof Element)&& e.nextElementSibling().tagName().equals("a"))) {
                    continue;
                }
                Node preSibling = null;
                Node nextSibling = null;
                try {
                    preSibling = e.previousSibling();
                    nextSibling = e.nextSibling();
                } catch (Exception exp) {
                }
                // Example: 'Read the ', <a>report</a>, ' today' gives 'Read the report', which
                // then merges with the next node into 'Read the report today'.
                if (preSibling != null && preSibling instanceof TextNode && !StringUtil.isBlank(((TextNode) preSibling).text()) && ((TextNode) preSibling).text().length() > 3) {
                    ((TextNode) preSibling).text(((TextNode) preSibling).text() + e.text());
                    e.remove();
                    if (nextSibling != null && nextSibling instanceof TextNode && !StringUtil.isBlank(((TextNode) nextSibling).text())) {
                        ((TextNode) nextSibling).text(((TextNode) preSibling).text() + ((TextNode) nextSibling).text());
                        preSibling.remove();
                    }
                } else if (nextSibling != null && nextSibling instanceof TextNode && !StringUtil.isBlank(((TextNode) nextSibling).text()) && ((TextNode) nextSibling).text().length() > 3) {
                    ((TextNode) nextSibling).text(e.text() + ((TextNode) nextSibling).text());
                    e.remove();
                }
            }
        }


        // Host rules are else-if chains keyed on substrings, so order matters: a host whose name
        // contains another host's name must be tested first, as here, where the longer name comes
        // before its own suffix; the lowercased text filters match their marker phrase in any
        // case.
        if (StringUtils.contains(url, "dnaindia.com")
                || StringUtils.contains(url, "foxnews.com")) {
            Elements contentLis = content.select("article li");
            es = content.select("li");
            for (Element li : es) {
                if (!contentLis.contains(li)) {
                    li.remove();
                }
            }
        } else if (StringUtils.contains(url, "newindianexpress.com")) {
            es = content.getElementsByTag("li");
            for (Element li : es) {
                if (!li.attr("class").equals("relatedContents-content")) {
                    li.remove();
                }
            }
            es = content.getElementsByTag("p");
            for (Element li : es) {
                if (li.text().toLowerCase().indexOf("also read") != -1) {
                    li.remove();
                }
            }
        } else if (StringUtils.contains(url, "indianexpress.com")) {
            es = content.getElementsByTag("p");
            for (Element li : es) {
                if (li.text().indexOf("Read more") != -1) {
                    li.remove();
                }
            }
        } else if (StringUtils.contains(url, "4travel.jp")) {
        }
        // Forms are removed on every page except the listed hosts, whose branch is empty.
        if (StringUtils.contains(url, "shorouknews.com")
                || StringUtils.contains(url, "filgoal.com")
                || StringUtils.contains(url, "akhbarak.net")
                || StringUtils.contains(url, "thestatesman.com")
                || StringUtils.contains(url, "greaterkashmir.com")) {
        } else {
            es = content.getElementsByTag("form");
            es.remove();
        }
        //去除页脚
        es = content.getElementsByTag("footer");
        for (Element e : es) {
            e.remove();
        }
        //去除项目传输input框
        es = content.getElementsByTag("input");
        for (Element e : es) {
            e.remove();
        }
        // 去除所有的js脚本标签
        es = content.getElementsByTag("script");
        for (Element e : es) {
            e.remove();
        }
        //去除noscript标签
        if (StringUtils.contains(url, "terra.com")) {
            // For one host only noscript blocks with more than three images are removed; two host
            // fragments keep them all, and every other page loses them all.
            es = content.getElementsByTag("noscript");
            for (Element e : es) {
                if (e.getElementsByTag("img").size() > 3) {
                    e.remove();
                }
            }
        } else if (StringUtils.contains(url, "firstpost.com")
                || StringUtils.contains(url, "remedio-caseiro")) {
            //不处理
        } else {
            es = content.getElementsByTag("noscript");
            for (Element e : es) {
                e.remove();
            }
        }
        // 去除<select>标签
        es = content.getElementsByTag("select");
        es.remove();
        // 去除 h1标签
        es = content.getElementsByTag("h1");
        es.remove();
        // 去除iframe标签，现在页面上的iframe标签没有多少是文章内容。
        es = content.getElementsByTag("iframe");
        es.remove();
        // 去除版权标签
        es = content.select("p");
        for (Element e : es) {
            String idAndClass = e.attr("id") + e.attr("class");
            if (StringUtils.contains(idAndClass.toUpperCase(), "COPYRIGHT")
                    || StringUtils.contains(idAndClass.toUpperCase(),
                    "SUBTITLE")) {
                e.remove();
            }
        }
        // 去除多余的评论
        if (StringUtils.contains(url, "manager.co.th")) {
            // For one host, the body's direct children from the one named Commenttab to the end
            // are removed, since the flag stays set once seen. Table cells with over 200
            // characters of own text become p. Then, for each p, its nested tables are removed,
            // every div in the whole document is removed, and the p's images are moved in front of
            // it.
            Element body = content.select("body").get(0);
            es = body.children();
            boolean isCommentShown = false;
            for (Element e : es) {
                if (e.attr("name").equals("Commenttab")) {
                    isCommentShown = true;
                }
                if (isCommentShown) {
                    e.remove();
                }
            }
            es = content.getElementsByTag("td");
            for (Element e : es) {
                if (e.ownText().length() > 200) {
                    e.tagName("p");
                }

            }
            Elements ps = content.getElementsByTag("p");
            for (Element p : ps) {
                Elements imgs = p.getElementsByTag("img");
                Elements tables = p.getElementsByTag("table");
                tables.remove();
                Elements divs = content.getElementsByTag("div");
                divs.remove();
                for (Element img : imgs) {
                    p.before(img);
                }
            }
        }

        if (StringUtils.contains(url, "cinema10.com.br") || StringUtils.contains(url, "tecnoblog.net")) {
            // 不处理gif图片
        } else {
            // The pattern's dot is a regex wildcard, so it matches 'gif' preceded by any character
            // anywhere in the src, ignoring case: 'a.GIF' and 'x-gift.jpg' both match. A matching
            // image takes its longdesc as src when one is present and is removed otherwise.
            es = content.getElementsByTag("img");
            for (Element e : es) {
                Pattern pattern = Pattern.compile(".gif",
                        Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(e.attr("src"));
                if (matcher.find()) {
                    if (StringUtil.isBlank(e.attr("longdesc"))) {
                        e.remove();
                    } else {
                        e.attr("src", e.attr("longdesc"));
                    }
                }
            }
        }
        //考虑到各个文章分散分布，所以使用正则表达式去除所有标签 div无论是哪个地方，都会被去除
        es = content.getElementsByTag("div");
        // Each div's id, class, style and display values are concatenated without separators and
        // searched case-insensitively; a hit anywhere, even across a join, removes the div and
        // skips the host rules. The 'none;' alternative catches inline styles such as
        // display:none;.
        for (Element e : es) {
            Pattern pattern = Pattern.compile(
                    "none;|rodapeMV|Foot|extras|ja-right|rightcol|footer|stcpDiv|banner_|comments|related|news-hardnews|bacajugabox|tab-right|block-inner|kanan_|news-reporter|rightBar|module-bet|homemenu|kntLeft|kntRight|MostPopularContent|IsiUmum|popular-article-content|deal-street btmrgn|relatedArticles",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(e.attr("id") + e.attr("class")
                    + e.attr("style") + e.attr("display"));
            if (matcher.find()) {
                e.remove();
                continue;
            }
            // Host-specific div rules, one pattern per host, mostly tested against id and class
            // only; each pattern is compiled anew for every div.
            if (StringUtils.contains(url, "canaltech.com")) {
                pattern = Pattern.compile("block right",
                        Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class")
                        + e.attr("style") + e.attr("display"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "estadao.")) {
                pattern = Pattern.compile("window", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class")
                        + e.attr("style") + e.attr("display"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "cinema10.com.br")) {
                pattern = Pattern.compile("item", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "yahoo.co.jp")) {
                pattern = Pattern.compile("sub", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "jornalciencia.com")) {
                pattern = Pattern
                        .compile("ja-botsl|ja-breadcrums", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class")
                        + e.attr("style") + e.attr("display"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "folha.uol.com")) {
                pattern = Pattern.compile("clearfix|advertising",
                        Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "r7.com")) {
                pattern = Pattern.compile("column", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "abcnews.go.com")) {
                pattern = Pattern.compile("story_rail|embed_caption_e_full",
                        Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "newindianexpress.com")) {
                pattern = Pattern.compile(
                        "widget code html widget-editable",
                        Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "engadget.com")) {
                pattern = Pattern.compile("rail-ad", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "cnn.com")) {
                pattern = Pattern
                        .compile(
                                "cnnGalleryContainer|cnnArticleGalleryCaptionControl|cnn_html_media_title_none|cnn_strylftcexpbx|cnn_strycntntrgt",
                                Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "espncricinfo.com")) {
                pattern = Pattern.compile("usrcomment|stryRltdLks", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "business-standard.com")) {
                pattern = Pattern.compile("slidebox", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            }  else if (StringUtils.contains(url, "financialexpress.com")) {
                pattern = Pattern.compile("summary", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "ibnlive.in.com")) {
                pattern = Pattern.compile("auto_rbox", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "mthai.com")) {
                pattern = Pattern.compile("comments|inhouse|likebox|rightpane|other_news", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "thairath.co.th")) {
                pattern = Pattern.compile("post-meta", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "merdeka.com")) {
                pattern = Pattern.compile("mdk-body-fbdet|mdk-body-newsoth|mdk-body-nd-r|mdk-det-box-load|mdk-body-socmed", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "okezone.com")) {
                pattern = Pattern.compile("left-detail fl", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "reuters.com")) {
                pattern = Pattern.compile("NONE|articlePackage|articleComments|commentDisclaimer|photoControls|captionContent|column2", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "loveindonesia.com")) {
                pattern = Pattern.compile("padding_mini panel", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "japan.cnet.com")) {
                pattern = Pattern.compile("l_headline", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "kapanlagi.com")) {
                pattern = Pattern.compile("detail-news", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    // For one host, a matching div is first rebuilt with packElement so its loose
                    // text becomes p; the second pattern is then tested against the attributes of
                    // the original element, which the rebuild has detached.
                    packElement(e, "p");
                }

                pattern = Pattern.compile("v5-rightcontent|box-share-img-detail|crosslink_b-container|v7-music-newsdetail-imageinfo", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "shorouknews.com")) {
                pattern = Pattern.compile("newsDate|Body_Body_DivProviderHeader", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "contabeis.com")) {
                pattern = Pattern.compile("sub|autor|prezados|c250|titulo", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "ecodesenvolvimento")) {
                pattern = Pattern.compile("coluna_esquerda", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "makeoverday.com.br")) {
                pattern = Pattern.compile("header", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "youm7.com")) {
                pattern = Pattern.compile("ReadAlso", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "elwatannews.com")) {
                pattern = Pattern.compile("aside", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "g1.globo.com")) {
                pattern = Pattern.compile("entenda_o_caso_4", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "gizbot.com")) {
                pattern = Pattern.compile("gallery-plugin-block|image_carousel|article-published|tags-container|dayindex-link", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "popxo.com")) {
                pattern = Pattern.compile("container cntntSec cntntSingleOuter", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "boldsky.com")) {
                pattern = Pattern.compile("breadcrump|image_carousel", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "indiatoday")) {
                pattern = Pattern.compile("copyrights", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
                // For some hosts a paragraph filter sits inside the div loop and reruns for every
                // div; reassigning es here does not change the enclosing loop, which keeps its
                // iterator over the div list it started with.
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().toLowerCase().indexOf("tweet") != -1 || ee.text().toLowerCase().indexOf("subscribe") != -1 || ee.text().toLowerCase().indexOf("images courtesy") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "inonit.in")) {
                pattern = Pattern.compile("col-xs-8 col-md-10 col-sm-10", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().toLowerCase().indexOf("tweet") != -1 || ee.text().toLowerCase().indexOf("subscribe") != -1 || ee.text().toLowerCase().indexOf("images courtesy") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "ifairer.com")) {
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().indexOf("TAGS") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "oneindia.com")) {
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().indexOf("IANS") != -1 || ee.text().toLowerCase().indexOf("read more:") != -1
                            || ee.text().toLowerCase().indexOf("also read:") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "filmibeat.com")) {
                pattern = Pattern.compile("entArticleLeftBlockNew|tag-container|article-published|dayindex-link", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().indexOf("fans tweets") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "catchnews.com")) {
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().indexOf("PTI") != -1 || ee.text().toLowerCase().indexOf("more in catch") != -1) {
                        ee.remove();
                    }
                }
                pattern = Pattern.compile("Tweet-body", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "businesswireindia.com")) {
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    pattern = Pattern.compile("mmgallerylink", Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(ee.attr("id") + ee.attr("class"));
                    if (matcher.find()) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "inc42.com")) {
                es = content.getElementsByTag("p");
                for (Element ee : es) {
                    if (ee.text().indexOf("Flash Feed") != -1) {
                        ee.remove();
                    }
                }
            } else if (StringUtils.contains(url, "glamsham.com")) {
                es = content.getElementsByTag("sapn");
                for (Element ee : es) {
                    pattern = Pattern.compile("btn-bk", Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(ee.attr("id") + ee.attr("class"));
                    if (matcher.find()) {
                        ee.remove();
                    }
                }
                es = content.select("font.mandatory");
                es.remove();
            } else if (StringUtils.contains(url, "digit.in")) {
                pattern = Pattern.compile("authorProfile|contentGallery", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "androidadvices.com")) {
                pattern = Pattern.compile("rehub_feat_block table_view_block", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "curejoy.com")) {
                pattern = Pattern.compile("author-", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "ciol.com")) {
                pattern = Pattern.compile("article-header", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "teekhimirchi.in")) {
                pattern = Pattern.compile("ts-fab", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            } else if (StringUtils.contains(url, "livemint.com")) {
                pattern = Pattern.compile("story-meta|story-tags", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(e.attr("id") + e.attr("class"));
                if (matcher.find()) {
                    e.remove();
                }
            }
        }
        //部分网址
        if (StringUtils.contains(url, "indipepper.com")) {
            // All h3 elements are removed together when their combined text contains 'comment' in
            // any case.
            es = content.select("h3");
            if (es.text().toLowerCase().indexOf("comment") != -1) {
                es.remove();
            }
        } else if (StringUtils.contains(url, "kashmirtimes.com")) {
            es = content.select("img.auto-style37");
            es.remove();
            es = content.select("td.auto-style45");
            es.remove();
        }

        if (StringUtils.contains(url, "estadao")) {
            es = content.select("header.topo-interno");
            es.remove();
        }
        if (StringUtils.contains(url, "terra.com")) { // Terra.com网址很多图片和文字错位了，移除中间的内容，便于文本抽取
            es = content.select("div.provider-container");
            es.remove();
            es = content.select("div.related-news");
            es.remove();
        } else if (StringUtils.contains(url, "cinema10.com.br")) {
            // Direct div children of the element with that id become p, so their text is scored as
            // paragraphs.
            Elements ds = content.select("#text_noticias>div");
            for (Element d : ds) {
                d.tagName("p");
            }
        } else if (StringUtils.contains(url, "bbc.com")
                || StringUtils.contains(url, "bbc.co.uk")) {
            Element d = content.getElementById("blq-foot");
            if (d != null) {
                d.remove();
            }
            d = content.getElementById("storypage-aside");
            if (d != null) {
                d.remove();
            }
        } else if (StringUtils.contains(url, "newkerala")) {
            Elements ds = content.select("p");
            Elements bs;
            for (Element d : ds) {
                if (d.getElementsByTag("b").size() == 1
                        && !d.attr("align").equals("justify")) {
                    bs = d.getElementsByTag("b");
                    if (bs.size() == 1) {
                        d.remove();
                    }
                }
                // ownText excludes text inside child elements, so only a paragraph whose direct
                // text is exactly this phrase is dropped.
                if (d.ownText().equals("Share this Post:")) {
                    d.remove();
                }
            }
            Elements h = content.getElementsByTag("h1");
            if (h != null) {
                h.remove();
            }
        } else if (StringUtils.contains(url, "thehindu.com")) {
            Element d = content.getElementById("right-column");
            if (d != null) {
                d.remove();
            }
            d = content.getElementById("vuukle_env");
            if (d != null) {
                d.remove();
            }
        } else if (StringUtils.contains(url, "deccanherald.com")) {
            Element e = content.getElementById("example");
            if (e != null) {
                e.remove();
            }
            Elements hs = content.select("#main h1");
            for (Element h : hs) {
                h.remove();
            }
            hs = content.select("#wrapper>header");
            for (Element h : hs) {
                h.remove();
            }

        } else if (StringUtils.contains(url, "abcnews.go.com")) {
            Elements bs = content.getElementsByTag("blockquote");
            for (Element b : bs) {
                b.unwrap();
            }
        } else if (StringUtils.contains(url, "timesofindia.indiatimes.com")) {
            Elements hs = content.getElementsByTag("h1");
            for (Element h : hs) {
                h.remove();
            }
        } else if (StringUtils.contains(url, "firstpost.com")) {
            Elements ss = content.getElementsByTag("section");
            for (Element s : ss) {
                if (s.attr("class").equals("fpLhs")) {
                    s.remove();
                }
            }
            ss = content.getElementsByTag("header");
            if (ss != null) {
                ss.remove();
            }
        } else if (StringUtils.contains(url, "huffingtonpost.com")) {
            Elements ss = content.select("section");
            for (Element s : ss) {
                if (s.attr("class").equals("header")
                        || s.attr("class").equals("rail")
                        || s.attr("class").equals("blog-banner group")) {
                    s.remove();
                }
            }
        } else if (StringUtils.contains(url, "liputan6.com")) {
            Elements ps = content.select("p.image-short-desc");
            if (ps != null) {
                ps.remove();
            }
        } else if (StringUtils.contains(url, "mthai.com")) {
            Elements ps = content.select("#viewpost div.list, #viewpost div.list_detail");
            if (ps != null) {
                ps.remove();
            }
        } else if (StringUtils.contains(url, "news.sanook.com")) {
            Elements ps = content.select("p.lts");
            if (ps != null) {
                ps.remove();
            }
        } else if (StringUtils.contains(url, "antaranews.com")) {
            Elements ps = content.select("div.news_content");
            // Elements.tagName renames every div.news_content to p. For each one, all direct div
            // children of such paragraphs are examined: divs without the imgNews class are
            // removed, and imgNews divs are removed after their images are moved in front of the
            // current p.
            ps.tagName("p");
            Elements divs;
            Elements imgs;
            for (Element p : ps) {
                divs = content.select("p.news_content>div");
                for (Element div : divs) {
                    if (!div.attr("class").equals("imgNews")) {
                        div.remove();
                    } else {
                        imgs = div.getElementsByTag("img");
                        div.remove();
                        for (Element img : imgs) {
                            p.before(img);
                        }
                    }
                }

            }
        } else if (StringUtils.contains(url, "engadget.com")) {

            Elements divs = content.select("div.post-body");
            for (Element div : divs) {
                // post-body divs are rebuilt so loose text and inline elements are grouped into p
                // before scoring.
                packElement(div, "p");
            }
        } else if (StringUtils.contains(url, "kapanlagi.com")) {
            Elements divs = content.select("span.newsdetail-schedule-new");
            if (divs != null) {
                divs.remove();
            }
        } else if (StringUtils.contains(url, "espncricinfo.com")) {
            Element desc = content.getElementById("stryPicCptn");
            if (desc != null) {
                desc.remove();
            }
        } else if (StringUtils.contains(url, "business-standard.com")) {
            Element desc = content.getElementById("stryPicCptn");
            if (desc != null) {
                desc.remove();
            }
        } else if (StringUtils.contains(url, "matichon.co.th")) {
            Elements tables = content.getElementsByTag("table");
            for (Element table : tables) {
                if (table.hasAttr("width")) {
                    table.attr("width", "60%");
                }
            }
        } else if (StringUtils.contains(url, "sanook.com")) {
            Elements divs = content.select("p.path-nav");
            if (divs != null) {
                divs.remove();
            }
        }  else if (StringUtils.contains(url, "korabia.com")) {
            Elements as = content.select("p a");
            if (as != null) {
                as.unwrap();
            }
        } else if (StringUtils.contains(url, "akhbarak.net")) {
            es = content.getElementsByTag("p");
            es.removeAttr("style");
            es = content.getElementsByTag("span");
            es.removeAttr("style");
        } else if (StringUtils.contains(url, "almasryalyoum.com")) {
            es = content.getElementsByTag("span");
            es.removeAttr("style");
        } else if (StringUtils.contains(url, "youm7.com")) {
            // [src$=...] matches images whose src ends with the given file name.
            es = content.select("img[src$=smsinnerpage.jpg]");
            es.remove();
        } else if (StringUtils.contains(url, "shorouknews.com")) {
            Element element = content.getElementById("Body_Body_ImgColumnist");
            if (element != null) {
                element.remove();
            }
        }

        // aside elements and images with class testeira are removed on every page, after all host
        // rules have run.
        es = content.getElementsByTag("aside");
        es.remove();
        es = content.select("img.testeira");
        es.remove();
        log.debug("removeRedundent(-)");

    }
}

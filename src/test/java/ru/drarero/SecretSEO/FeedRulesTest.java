/*
 * Checks the feed and page rules underneath the screens. ParseXML turns RSS text into item maps,
 * GetHtmlText downloads a page and rewrites its embeds, and GetHtmlCodes.editHtml cuts a page
 * between its start and end tags while keeping the head.
 */
package ru.drarero.SecretSEO;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	@Test
	public void parseXmlReadsItemFieldsAtDepthFourOnly() {
		// Only elements inside an item are read: rss > channel > item > field. The channel's title
		// is ignored, and the unclosed last item is never added, which leaves three items.
		List<Map<String, Object>> items = new ParseXML().parseXML("<rss><channel><title>Канал</title>"
				+ "<item><link>http://news-site.example/a</link>"
				+ "<image><![CDATA[<img src=\"/x/images/a.png\" />]]></image>"
				+ "<description>&lt;b&gt;first&lt;/b&gt; text</description><pubDate>d1</pubDate></item>"
				+ "<item><title>B</title><link>http://news-site.example/b</link><image>none</image></item>"
				+ "<item><title>C</title><link>http://news-site.example/c</link><image>http://news-site.example/images/c.png</image></item>"
				+ "<item><broken></item>");

		assertEquals(3, items.size());
		assertNull(items.get(0).get("title"));
		// Links get ?dev=1 appended, and an img inside CDATA has its relative src turned into an
		// address on the link's host.
		assertEquals("http://news-site.example/a?dev=1", items.get(0).get("link"));
		assertEquals("http://news-site.example/images/a.png", items.get(0).get("image"));
		// Description markup is stripped after entities are decoded: "&lt;b&gt;first&lt;/b&gt;
		// text" becomes "first text".
		assertEquals("first text", items.get(0).get("description"));
		assertEquals(false, items.get(0).get("htmlLoaded"));
		// An image of "none" becomes null. Fields the second item lacks, description and pubDate,
		// keep the first item's values.
		assertNull(items.get(1).get("image"));
		assertEquals("first text", items.get(1).get("description"));
		assertEquals("d1", items.get(1).get("pubDate"));
		assertEquals("C", items.get(2).get("title"));
		assertEquals("http://news-site.example/images/c.png", items.get(2).get("image"));
	}

	@Test
	public void downloadedTextHasEmbedsReplacedAndFailuresGiveEmpty() throws Exception {
		Steps.serveSampleSite();

		String page = GetHtmlText.getwebSiteCode("http://news-site.example/news/1.html", "utf-8");

		// Embedded YouTube iframes come back as vnd.youtube links, so no iframe is left.
		assertEquals(true, page.contains("<a href=\"vnd.youtube:dQw4w9WgXcQ\">YouTube: dQw4w9WgXcQ</a>"));
		assertEquals(false, page.contains("iframe"));
		// A missing page and an unparsable URL both give the empty string rather than an
		// exception.
		assertEquals("", GetHtmlText.getwebSiteCode("http://news-site.example/missing.html", "utf-8"));
		assertEquals("", GetHtmlText.getwebSiteCode("not a url", "utf-8"));
	}

	@Test
	public void pageCutKeepsTheHeadAndFallsBackToThePageEdges() {
		GetHtmlCodes codes = new GetHtmlCodes();
		codes.startTag = "<table";
		codes.endTag = "<div id=\"ad\"";

		// Head content up to its closing tag is kept, then the cut runs from the start tag to just
		// before the end tag, wrapped in body and html.
		assertEquals("<html><head><title>T</title><body><table>x</table></body></html>",
				codes.editHtml("<head><title>T</title></head><p>menu</p><table>x</table><div id=\"ad\">"));
		// Without the start tag, the whole page goes after an empty head.
		assertEquals("<html><head><body><head></head><p>text</p></body></html>",
				codes.editHtml("<head></head><p>text</p>"));
		// An uppercase head with attributes is still found. An end tag before the start tag is
		// skipped, and the cut ends at the next one.
		assertEquals("<html><HEAD lang=\"ru\"><title>T</title><body><table>x</table></body></html>",
				codes.editHtml("<HEAD lang=\"ru\"><title>T</title></HEAD><div id=\"ad\">menu</div><table>x</table><div id=\"ad\">"));
	}
}

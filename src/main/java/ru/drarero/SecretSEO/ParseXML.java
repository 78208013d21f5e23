/*
 * Turns a feed document into a list of maps, one per item element, with the keys title, link,
 * image, description, pubDate, box and htmlLoaded. prepareXpp removes line breaks, tabs and a few
 * entities and hands the text to a pull parser; parseXML then walks the events, remembers the last
 * opened tag, and collects text found at depth 4 into local fields that are copied into a new map
 * at each closing item tag. deleteHtmlTags removes markup from titles, links and descriptions.
 * GetDataTask fetches a URL's body as a string on a background thread.
 */
package ru.drarero.SecretSEO;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXML {
	/**
	 * Marker looked for inside image text; the part from this marker on is appended to SITE_LINK.
	 */
	private  final String IMAGE_START = "images";
	private  final String SITE_LINK = "http://news-site.example/";

	/**
	 * Line breaks are stripped, "&nbsp;" is removed, and only "&quot;" and "&gt;" are decoded. Any
	 * other entity reaches the parser unchanged.
	 */
	private XmlPullParser prepareXpp(String htmlCode) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		// we need to replace html entities to create a valid xml;
		// only these are handled

		htmlCode = htmlCode.replaceAll("\n", "");
		// Removing line breaks and tabs also joins words split across lines with no space between
		// them.
		htmlCode = htmlCode.replaceAll("\t", "");
		htmlCode = htmlCode.replaceAll("\r", "");
		htmlCode = htmlCode.replaceAll("&nbsp;", "");
		htmlCode = htmlCode.replaceAll("&quot;", "\"");
		htmlCode = htmlCode.replaceAll("&gt;", ">");

		xpp.setInput(new StringReader(htmlCode));
		return xpp;
	}

	/**
	 * On a parser error, the items gathered up to that point are returned; empty input yields an
	 * empty list.
	 */
	public ArrayList<Map<String, Object>> parseXML(String htmlCode) {

		String title = null;
		String image = null;
		String description = null;
		String link = null;
		String pubDate = null;
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			XmlPullParser xpp = prepareXpp(htmlCode);
			String lastTagName = "";

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				// check for start of document == start parsing
				case XmlPullParser.START_DOCUMENT:
					break;
				// check for start of tags == e.g. <div>
				case XmlPullParser.START_TAG:
					lastTagName = xpp.getName();
					break;
				case XmlPullParser.END_TAG:
					// The fields are not reset after an item, so an item with no image, date or
					// other tag keeps the previous item's value; box and htmlLoaded always start
					// false.
					if (xpp.getName().equals("item")) {
						Map<String, Object> m = new HashMap<String, Object>();

						m.put("title", title);
						m.put("link", link);
						m.put("image", image);
						m.put("description", description);
						m.put("pubDate", pubDate);
						m.put("box", false);
						m.put("htmlLoaded", false);
						data.add(m);
					}
					break;
				case XmlPullParser.TEXT:
					// if tag of text inside a div occurs, let's check for it's
					// name
					if (lastTagName.equals("title") && xpp.getDepth() == 4)
						title = deleteHtmlTags(xpp.getText());
					if (lastTagName.equals("link") && xpp.getDepth() == 4)
						link = deleteHtmlTags(xpp.getText() + "?dev=1");
					if (lastTagName.equals("description") && xpp.getDepth() == 4) {
						description = deleteHtmlTags(xpp.getText());
					}				
					if (lastTagName.equals("pubDate") && xpp.getDepth() == 4){
						 // The date is stored as raw text, with no tag stripping or parsing.
						 pubDate = xpp.getText();
					}
					if (lastTagName.equals("image") && xpp.getDepth() == 4){
						// For text like src="x/images/a.jpg" the result is SITE_LINK +
						// "images/a.jpg", cut at the first quote; a plain URL is kept to its end.
						if(xpp.getText().indexOf(IMAGE_START) != -1){
							String image_link = xpp.getText().substring(xpp.getText().indexOf(IMAGE_START));
							if (image_link.indexOf("\"") != -1)
								image_link = image_link.substring(0, image_link.indexOf("\""));
							image = SITE_LINK + image_link;
						}
						else
							image = null;
					}
					

				}

				try {
					// An IOException here is only printed and the loop goes on from the parser's
					// current event.
					xpp.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		}
		return data;

	}

	/**
	 * Cuts from each '<' to the next '>' inclusive, for example "a<b>c</b>" becomes "ac"; a '<'
	 * with no later '>' stops the loop, so "x < y" comes back unchanged.
	 */
	private static String deleteHtmlTags(String htmlString) {
		while (htmlString.indexOf("<") != -1) {
			try {
				int tag = htmlString.indexOf("<");
				int untag = htmlString.indexOf(">", tag);

				if (untag > 0 && tag < untag && tag >= 0) {
					htmlString = htmlString.substring(0, tag) + htmlString.substring(untag + 1, htmlString.length());
				} else {
					break;
				}
			} catch (Exception e) {
				Log.v("MY_TAG", "Error in deleting html tags from xml!");
			}
		}

		return htmlString;
	}
	
	/**
	 * Sends a GET to params[0] and returns the body; response starts as "", so any failure,
	 * including a status the response handler rejects, yields "".
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		String response = "";
		

		@Override
		protected String doInBackground(String... params) {

			
			HttpClient vClient = new DefaultHttpClient();
			HttpGet vGet = new HttpGet(params[0]);

			try {

				ResponseHandler<String> vHandler = new BasicResponseHandler();

				response = vClient.execute(vGet, vHandler);

			} catch (Exception e) {
				e.printStackTrace();			}
			// The client's connections are shut down after each request, whether it succeeded or
			// not.
			vClient.getConnectionManager().shutdown();

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

}

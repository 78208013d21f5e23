/*
 * Downloads a page as text and then runs a list of regex replacements from resources over it.
 * getwebSiteCode reads the response line by line, stores it in the shared static field, and passes
 * it through getReplacementHtmlText only after the stream is closed.
 */
package ru.drarero.SecretSEO;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GetHtmlText {
    static String webSiteCode;

    public static String getReplacementHtmlText(String htmlCode){
        String tempCode = htmlCode;
        // The array is read in pairs: an even index holds a regex pattern and the next index holds
        // its replacement, applied in array order.
        String[] replaceTags = SecretSeo.getCustomAppContext().getResources().getStringArray(R.array.REPLACE_TAGS);
        for(int i=0;i<replaceTags.length;i=i+2){
            tempCode=tempCode.replaceAll(replaceTags[i],replaceTags[i+1]);
        }
        return tempCode;
    }

    public static String getwebSiteCode(String link,String encoding){
        URL urlWeb;
        URLConnection connection = null;
        BufferedReader bufferReader = null;
        try {
            urlWeb = new URL(link);
            connection = urlWeb.openConnection();
            connection.connect();
            // Lines are rejoined with '\n', so every line ending comes out as a single newline.
            bufferReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), encoding), 4096);
            StringBuilder websiteContent = new StringBuilder();
            String inputLine;
            while ((inputLine = bufferReader.readLine()) != null) {
                websiteContent.append(inputLine);
                websiteContent.append('\n');
            }
            webSiteCode = websiteContent.toString();
        } catch (Exception e) {
            Log.e("GetSite", Log.getStackTraceString(e));
            // Any failure gives an empty string with no replacements applied.
            return "";
        } finally {
            try {
                if (bufferReader != null) bufferReader.close();
            } catch (IOException e) {
                Log.e("GetSite", Log.getStackTraceString(e));
                return "";
            }
            if (connection != null) ((HttpURLConnection) connection).disconnect();
        }
        webSiteCode = getReplacementHtmlText(webSiteCode);
        return webSiteCode;
    }


}

package ru.drarero.SecretSEO;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Downloads each entry's "link" page off the UI thread. It stores the trimmed page under
 * "htmlCode" and sets "htmlLoaded" to true. The maps are changed in place, so the caller's list
 * sees the results.
 */
public class GetHtmlCodes extends AsyncTask<ArrayList<Map<String,Object>>,Integer,ArrayList<Map<String,Object>>> {

    public String endTag;
    public String startTag;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<Map<String, Object>> maps) {
        super.onPostExecute(maps);
    }
    @Override
    protected ArrayList<Map<String, Object>> doInBackground(ArrayList<Map<String, Object>> ... lists) {
        for(int i=0;i<lists[0].size();i++){
            // A failure on one entry leaves that entry unchanged and the loop goes on to the next.
            try{
                String response = GetHtmlText.getwebSiteCode((String) lists[0].get(i).get("link"), "utf-8");
                response = editHtml(response);
                lists[0].get(i).put("htmlCode",response);
                lists[0].get(i).put("htmlLoaded",true);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return  lists[0];
    }

    /**
     * startTag and endTag must be set before the task runs; endTag is looked for after startTag, and
     * the head tag in any case, with or without attributes. A tag that is not found falls back to
     * the page edge. For example, start 100, end -1 and length 500 give the body slice 100 to 500.
     */
    public String editHtml(String html){
        String temp;
        int start = html.indexOf(startTag);
        int end = html.indexOf(endTag, start);
        if(start==-1)
            start=0;
        if(end==-1)
            end=html.length();
        String lowerCase = html.toLowerCase();
        int headStart = lowerCase.indexOf("<head");
        int headEnd = lowerCase.indexOf("</head>");
        temp = html.substring(headStart,headEnd);
        html = "<html>"+temp +"<body>"+html.substring(start,end) +"</body>" +"</html>";
        return  html;
    }
}

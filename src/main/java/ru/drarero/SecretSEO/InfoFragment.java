/*
 * Shows the info page, where each of six image views opens a link taken from string resources. A
 * tap builds an ACTION_VIEW intent for the matching URL and hands it to whatever app handles it.
 */
package ru.drarero.SecretSEO;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InfoFragment extends Fragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not resolved against the
        // container.
        View page = inflater.inflate(R.layout.info,null);
        page.findViewById(R.id.vk_image_view).setOnClickListener(this);
        page.findViewById(R.id.fb_image_view).setOnClickListener(this);
        page.findViewById(R.id.pin_image_view).setOnClickListener(this);
        page.findViewById(R.id.tumb_image_view).setOnClickListener(this);
        page.findViewById(R.id.twitter_image_view).setOnClickListener(this);
        page.findViewById(R.id.google_image_view).setOnClickListener(this);
        return page;
    }
    @Override
    public void onClick(View v) {
        String url = "";
        // The view id picks which string resource supplies the URL; the fragment itself is the
        // click listener for all six views.
        switch (v.getId()){
            case R.id.google_image_view:
                url = getResources().getString(R.string.GG_LINK);
                break;
            case R.id.twitter_image_view:
                url = getResources().getString(R.string.TW_LINK);
                break;
            case R.id.vk_image_view:
                url = getResources().getString(R.string.VK_LINK);
                break;
            case R.id.fb_image_view:
                url = getResources().getString(R.string.FB_LINK);
                break;
            case R.id.pin_image_view:
                url = getResources().getString(R.string.PIN_LINK);
                break;
            case R.id.tumb_image_view:
                url = getResources().getString(R.string.TM_LINK);
                break;
        }
        // The system picks the handling app for the URL, usually a browser.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}

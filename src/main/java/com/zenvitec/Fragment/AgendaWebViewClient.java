/*
 * Passes every link the agenda welcome WebView tries to load to the fragment's openLink and
 * returns true, so the WebView itself never navigates.
 */
package com.zenvitec.Fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgendaWebViewClient extends WebViewClient {

    public final Agenda_Fragment fragment;

    public AgendaWebViewClient(Agenda_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        fragment.openLink(url);
        return true;
    }
}

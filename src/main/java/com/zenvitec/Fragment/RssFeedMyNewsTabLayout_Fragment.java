/*
 * Hosts a WebView that shows one fixed page and routes links by scheme. Web links stay inside the
 * view, tel: and mailto: go to other apps, and pages that open new windows hand the link to an
 * external viewer. onPause pauses the view and swaps in a blank page. onResume reloads the fixed
 * page only when it finds that blank page, so returning to the screen starts the page over.
 */
package com.zenvitec.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenvitec.R;
import com.zenvitec.Util.SessionManager;

import java.lang.reflect.InvocationTargetException;

/**
 * A simple {@link Fragment} subclass.
 */
public class RssFeedMyNewsTabLayout_Fragment extends Fragment {
    public WebView webView;
    public SessionManager session;
    /**
     * The one page this screen loads, both on creation and again after each resume that follows a
     * pause.
     */
    public String aboutUrl="https://www.eventhost.example/about/";

    public RssFeedMyNewsTabLayout_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_rss_feed_my_news_tab_layout, container, false);
        session = new SessionManager(getActivity());
        webView = view.findViewById(R.id.webViewContent);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Multiple-window support makes the page's new-window requests reach
        // MyWebChromeclient.onCreateWindow instead of loading in place.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Only the recipient and subject from the mailto link are copied into the send
                    // intent, and the body is set empty.
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/octet-stream");
                    String aEmailList[] = { mailTo.getTo() };
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            aEmailList);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            mailTo.getSubject());
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                }
                // Both mailto links and any other scheme reach this point, so unknown schemes are
                // consumed rather than loaded.
                return true;
            }

        });
        webView.setWebChromeClient(new MyWebChromeclient());
        SessionManager.webViewFlag = "1";

        webView.setHorizontalScrollBarEnabled(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(params);
        webView.loadUrl(aboutUrl);
        return view;
    }


    /**
     * Supplies a throwaway child WebView for each new-window request. The child's first navigation
     * is sent to an external ACTION_VIEW handler and cancelled, so the popup itself never renders
     * content.
     */
    private class MyWebChromeclient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            WebView newWebView = new WebView(getActivity());
            view.addView(newWebView);
            // The WebViewTransport in resultMsg must receive the new view and the message must be
            // sent, or the page's window request is never completed.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                }
            });
            return true;
        }

    }


    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {

            // Defers to the default WebViewClient handling of the certificate error.
            super.onReceivedSslError(view, handler, error);

        }

    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // WebView.onPause is called through reflection, and its failures are only printed.
            // Loading a blank page afterwards is what marks the view for a reload in onResume.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
            webView.loadUrl("about:blank");
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Only the blank page left by onPause triggers a reload, so a resume without a preceding
        // pause keeps the current page.
        if ("about:blank".equals(webView.getUrl()))
            webView.loadUrl(aboutUrl);
    }

}

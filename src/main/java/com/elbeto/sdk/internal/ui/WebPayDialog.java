/*
 * Shows a dialog fragment whose whole view is a WebView opening the URL passed to newInstance.
 */
package com.elbeto.sdk.internal.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页支付：WebView 打开订单的支付地址。
 */
public class WebPayDialog extends DialogFragment {

    public static WebPayDialog newInstance(String url) {
        WebPayDialog dialog = new WebPayDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        // The URL travels in the arguments bundle, which the framework restores when it re-creates
        // the fragment.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}

package com.evbetor.iapp.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evbetor.iapp.R
import com.evbetor.iapp.util.WebViewUtils

/**
 * A plain web page: the link it is started with, in a WebView under a toolbar showing its title.
 */
class ActWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_web)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val webView = findViewById<WebView>(R.id.act_web_view)
        WebViewUtils.setupWebSettings(webView)
        // Links open in this page; the toolbar shows the title of the page loaded.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                toolbar.title = view.title
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL))
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, ActWebActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}

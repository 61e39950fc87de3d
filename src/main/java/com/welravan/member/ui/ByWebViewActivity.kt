/*
 * A WebView screen that opens an optional start URL with the user's cookies, answers resource
 * requests through GlideImgCacheManager, and runs payment checks through a PaymentViewModel.
 * initStartUrl has to be called before onCreate, because onCreate is the only place the URL is
 * read.
 */
package com.welravan.member.ui

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import app.payment.PaymentViewModel
import app.util.CookieUtils
import app.web.GlideImgCacheManager
import app.webview.WebViewActivity

open class ByWebViewActivity : WebViewActivity() {
    private var startUrl: String? = null
    private var startTitle: String? = null

    var paymentId: String? = null

    val viewModel: PaymentViewModel by lazy { ViewModelProvider(this)[PaymentViewModel::class.java] }

    fun initStartUrl(url: String, title: String?) {
        startUrl = url
        startTitle = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView.webViewClient = object : WebViewClient() {
            // A null result lets the WebView fetch the resource itself; a non-null one is served
            // instead.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
                GlideImgCacheManager.interceptRequest(view, request?.url?.toString())
        }

        startUrl?.let { url ->
            startTitle?.let { setPageTitle(it) }
            // Cookies go in before loadUrl so the first page request carries them.
            CookieUtils.INSTANCE.addUserCookies(url)
            loadUrl(url)
        }
    }

    fun checkPayment(id: String) {
        paymentId = id
        viewModel.checkPayment(id)
    }
}

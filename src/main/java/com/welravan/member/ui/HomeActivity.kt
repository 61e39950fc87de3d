/*
 * Hosts the shop's web page and, once the privacy notice has been accepted, also handles
 * push-notification opens and payment results. onCreate either forwards to PrivacyActivity or sets
 * the start URL, parses any launching notification, and begins collecting the view model's payment
 * state. A notification's JSON picks a URL to load after a one-second delay and is reported back
 * to JPush. Payment results either load a completion page, step back in history or show a dialog.
 * The shared isActive flag tracks whether a live instance exists.
 */
package com.welravan.member.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.common.showToast
import app.di.AppComponent
import app.log.Logger
import app.payment.PaymentResult
import app.theme.ActivityTheme
import app.util.AppUtils
import app.util.ClickThrottle
import app.util.LifecycleHandler
import app.util.PrivacyPrefs
import cn.jpush.android.api.JPushInterface
import com.welravan.app.member.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class HomeActivity : ByWebViewActivity() {
	private val msgIdKey = "msg_id"
	private val romTypeKey = "rom_type"
	private val titleKey = "n_title"
	private val contentKey = "n_content"
	private val extrasKey = "n_extras"

	override fun onCreate(savedInstanceState: Bundle?) {
		ActivityTheme.style.apply(this)

		window.navigationBarColor = ContextCompat.getColor(this, R.color.colorWhite)

		// 需要展示隐私协议
		val showPrivacy = PrivacyPrefs.isShowPrivacy()
		// super.onCreate still runs before finish in this branch, because Android requires every
		// onCreate to call through. No start URL is set here.
		if (showPrivacy) {
			super.onCreate(savedInstanceState)
			startActivity(Intent(this, PrivacyActivity::class.java))
			finish()
		} else {
			// The start URL is set before super.onCreate, so the base class already has it while
			// it runs.
			initStartUrl("https://shop.example/wap/index.php", null)
			super.onCreate(savedInstanceState)

			Logger.debug("---onCreate---")

			//处理通知
			handleIntent(intent)

			// UI处于激活状态
			isActive = true

			handleViewModel()
		}
	}

	override fun onDestroy() {
		isActive = false
		super.onDestroy()

		Logger.debug("---onDestroy---")
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
			// Only the first key-down event is handled. Repeats from a held key fall through to
			// super.onKeyDown.
			if (event.repeatCount == 0) {
				return if (webView?.canGoBack() == true) {
					webView?.goBack()
					true
				} else {
					handleBackPress()
					true
				}
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleIntent(intent)

		isActive = true
	}

	override fun onStart() {
		super.onStart()

		Logger.debug("---onStart---")
	}

	override fun onStop() {
		super.onStop()

		Logger.debug("---onStop---")
	}

	/**
	 * Matches only boxed Int values, so a Long or an unlisted number such as 7 falls back to
	 * "jpush".
	 */
	private fun getPushPlatform(romType: Any?): String {
		return when (romType) {
			0 -> "jpush"
			1 -> "xiaomi"
			2 -> "huawei"
			3 -> "meizu"
			4 -> "oppo"
			5 -> "vivo"
			6 -> "asus"
			8 -> "fcm"
			else -> "jpush"
		}
	}

	companion object {
		/**
		 * A static flag that is set true on create and on each new intent, and false on destroy.
		 */
		@JvmField
		var isActive = false

		fun launch(context: Context) {
			val intent = Intent(context, HomeActivity::class.java)
			// A context that is not an Activity has no task to join, so the intent is given
			// FLAG_ACTIVITY_NEW_TASK.
			if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context.startActivity(intent)
		}
	}

	private fun handleBackPress() {
		// A back press that ClickThrottle does not flag as rapid only shows a hint. A rapid second
		// press sends the task to the back and clears the session 300 ms later.
		if (!ClickThrottle.INSTANCE.isRapidClick()) {
			showToast(R.string.home_exit_hint)
		} else {
			moveTaskToBack(false)

			LifecycleHandler(this).postDelayed({ clearSessionCache() }, 300)
		}
	}

	private fun handlePaymentCancel(message: String?) {
		Logger.debug("取消付款/付款失败")

		// Only this exact message code steps three entries back in the web history, and only when
		// there is history to go back to.
		if (message == "800212") {
			if (webView?.canGoBack() == true) {
				webView?.goBackOrForward(-3)
				showToast("付款未能成功，等陣可以再試過")
			}
		}
	}

	private fun clearSessionCache() {
		app.common.AppUtils.clearCache()
		AppComponent.component.sessionManager().clear()
	}

	private fun handleIntent(intent: Intent?) {
		// The message comes from the intent's data URI. If that is empty, the JMessageExtra string
		// extra is used instead.
		var msg = intent?.data?.toString()
		val extraBundle = intent?.extras
		if (TextUtils.isEmpty(msg) && extraBundle != null) {
			msg = extraBundle.getString("JMessageExtra")
		}

		//若通知未启用，则将应用程序图标上的通知消息数清零
		if (!AppUtils.areNotificationsEnabled(this)) {
			JPushInterface.setBadgeNumber(this, 0)
		}

		if (TextUtils.isEmpty(msg)) return
		Logger.tag(simpleName).info("push msg content is %s", msg)

		try {
			val msgJson = msg?.let { JSONObject(it) }
			val msgId = msgJson?.optString(msgIdKey)
			// get throws if rom_type is absent. The catch then skips the URL loading and the open
			// report.
			val rom = msgJson?.get(romTypeKey)
			val title = msgJson?.optString(titleKey)
			val content = msgJson?.optString(contentKey)
			val extras = msgJson?.optString(extrasKey)

			val builder = StringBuilder()
				.append("msgId:").append(msgId).append("\n")
				.append("title:").append(title).append("\n")
				.append("content:").append(content).append("\n")
				.append("extras:").append(extras).append("\n")
				.append("platform:").append(getPushPlatform(rom))
			Logger.tag(simpleName).debug("builder=$builder")

			val extrasJson = extras?.let { JSONObject(it) }
			// getString throws when custom_rich_url is missing, and an empty extras string also
			// fails to parse. Both cases end in the catch block.
			val pushUrl = extrasJson?.getString("custom_rich_url")

			lifecycleScope.launch {
				delay(1000)

				// 打开网页
				pushUrl?.takeIf { isShopUrl(it) }?.let {
					webView?.loadUrl(it)
					Logger.tag(simpleName).debug("用户点击打开了通知，pushUrl=$it")
				}

				// 清零应用程序图标上的通知数量
				JPushInterface.setBadgeNumber(this@HomeActivity, 0)
			}

			// rom_type 从 JSON 解析出来是 Int，按 byte 上报
			when (rom) {
				is Number -> {
					JPushInterface.reportNotificationOpened(this, msgId, rom.toByte())
				}
			}
		} catch (e: JSONException) {
			Logger.tag(simpleName).error("parse notification error")
		}
	}

	private fun isShopUrl(url: String): Boolean {
		val uri = Uri.parse(url)
		val base = Uri.parse("https://shop.example/wap/index.php")
		return uri.scheme.equals(base.scheme, ignoreCase = true) &&
			uri.host.equals(base.host, ignoreCase = true)
	}

	private suspend fun handleSuccessfulPayment() {
		Logger.debug("付款成功")

		delay(1000)

		// 转到支付完成的页面
		val baseUrl = "https://shop.example/wap/index.php"
		// paymentId is appended as the id query parameter of the payment-done page.
		val startUrl = Uri.decode("$baseUrl?ctl=payment&act=done&id=$paymentId")
		webView?.loadUrl(startUrl)
	}

	private fun handleViewModel() {
		lifecycleScope.launch {
			// Collection lasts as long as lifecycleScope. A Success state still branches on
			// result.isSuccess.
			viewModel.paymentState.collect { state ->
				when (state) {
					is PaymentResult.Cancelled -> {
						onPaymentStarted()
					}

					is PaymentResult.Loading -> {}

					is PaymentResult.Success  -> {
						hideLoading()

						val result = state.result
						if (result.isSuccess) {
							handleSuccessfulPayment()
						} else {
							handlePaymentCancel(result.message)
						}
					}

					is PaymentResult.Failed   -> {
						hideLoading()
						showErrorDialog(state.message)
					}
				}
			}
		}
	}

	fun hideLoading() {
	}

	fun showErrorDialog(message: String?) {
		AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show()
	}

	/**
	 * 开始付款
	 */
	fun onPaymentStarted() {
	}
}

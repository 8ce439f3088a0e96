/*
 * Shows which third-party accounts are bound and starts WeChat or QQ binding for the rest. Bound
 * state comes from a BindMessage in the arguments or from BindAccountPresenter, whose streams are
 * subscribed while the view exists. WeChat results arrive as a local broadcast and QQ results as
 * an EventBus event; both go through onLoginResult into the presenter's bind calls. Receiver, bus
 * and stream registrations made while building the view are undone in onDestroyView.
 */
package com.evbetor.iapp.ui.accountcenter.bindaccount

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ipaynow.plugin.conf.PluginConfig
import com.evbetor.iapp.R
import com.evbetor.iapp.common.config.AppConfig
import com.evbetor.iapp.common.event.EventBus
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.BindMessage
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.LoadingDialog
import com.evbetor.iapp.widget.StateView
import com.evbetor.thirdparty.Wechat
import com.evbetor.thirdparty.qq.QQWebLoginEvent
import com.evbetor.thirdparty.qq.WebLoginFragment
import com.squareup.otto.Subscribe
import io.reactivex.disposables.CompositeDisposable
import kotterknife.bindView
import java.util.concurrent.TimeUnit

class BindAccountFragment : Fragment() {

  private val wechatView by bindView<TextView>(R.id.bind_account_check_wechat)
  private val qqView by bindView<TextView>(R.id.bind_account_check_qq)
  private val accountGroupQQ by bindView<View>(R.id.bind_account_qq_group)
  private val statusView by bindView<StateView>(R.id.bind_account_status)
  private val refreshView by bindView<SwipeRefreshLayout>(R.id.bind_account_refresh)

  private val disposables by lazy { CompositeDisposable() }

  /**
   * Lazy, so requireContext runs only after attachment; the same instance serves every view this
   * fragment creates.
   */
  private val presenter by lazy {
    BindAccountPresenter(Injection.provideDataSource(PluginConfig.context), AppConfig.getInstallId(requireContext()))
  }

  private val receiver by lazy { WechatLoginReceiver() }

  private val dialog by lazy { LoadingDialog(requireContext()) }

  private var bindMessage: BindMessage? = null

  companion object {
    /** The name BindAccountActivity creates it by. */
    fun factory(message: BindMessage?) = newInstance(message)

    fun newInstance(message: BindMessage?): Fragment {
      val fragment = BindAccountFragment()
      val bundle = Bundle()
      bundle.putSerializable("bind_message", message)
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Being disabled, the row stops delivering clicks, so the bind flow can't restart for an account
   * already bound.
   */
  private fun showBoundView(view: TextView) {
    view.text = "已绑定"
    view.setTextColor(Color.parseColor("#454545"))
    view.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_round_24dp_gray)
    view.isEnabled = false
    view.visibility = View.VISIBLE
  }

  /**
   * A null message changes nothing and leaves any spinner running. Null entries and unknown names
   * are skipped: accounts ["qq", null] marks only the QQ row and leaves WeChat clickable. Rows are
   * only ever switched to bound, never back.
   */
  private fun updateBoundAccounts(message: BindMessage?) {
    if (message != null) {
      refreshView.isRefreshing = false
      for (account in message.accounts) {
        if (account == null) continue
        when (account) {
          "wx_gzh" -> showBoundView(wechatView)
          "qq" -> showBoundView(qqView)
        }
      }
      statusView.showContent()
    }
  }

  private fun setupBindMessage(resource: Resource<BindMessage>) {
    // Only SUCCESS and ERROR are acted on; other states are ignored.
    when (resource.state) {
      ResourceState.SUCCESS -> updateBoundAccounts(resource.data)
      ResourceState.ERROR -> {
        statusView.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint))
        showMessage(resource.message)
      }
      else -> {
      }
    }
  }

  /**
   * Shared end point for presenter messages: besides the toast it closes the loading dialog opened
   * for a bind and stops pull-to-refresh.
   */
  private fun showMessage(message: String) {
    ToastUtils.showToast(context, message)
    dialog.dismiss()
    refreshView.isRefreshing = false
  }

  // Request code 2 is the WeChat binding result, 4 the QQ web login result.
  private fun onLoginResult(requestCode: Int, resultCode: Int, intent: Intent) {
    // A non-OK result only closes the dialog. On success the dialog stays open until the presenter
    // reports through messageStream.
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        2 -> {
          val code = intent.getStringExtra("code")
          presenter.bindWechat(code)
        }
        4 -> {
          // Unlike WeChat, whose dialog opens on click, the QQ dialog opens only once a code
          // arrives.
          dialog.setMessage("正在绑定QQ")
          dialog.show()
          val code = intent.getStringExtra("code")
          presenter.bindQQ(code)
        }
      }
    } else {
      dialog.dismiss()
    }
  }

  /**
   * Both streams replay their latest value, so a result fetched in onAttach before the view
   * existed is delivered once these subscribe.
   */
  private fun bindRxStreams() {
    disposables.add(
        presenter.bindMessageStream().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::setupBindMessage))
    disposables.add(
        presenter.messageStream().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::showMessage))
  }

  private fun setupViews() {
    accountGroupQQ.visibility = View.VISIBLE

    refreshView.setOnRefreshListener {
      presenter.refresh()
    }

    statusView.setOnRetryListener(View.OnClickListener {
      presenter.refresh()
    })

    dialog.setCanceledOnTouchOutside(false)

    // throttleFirst passes a tap and drops others for 300 ms: taps at 0, 100 and 350 ms start the
    // flow at 0 and 350.
    com.jakewharton.rxbinding2.view.RxView.clicks(wechatView).throttleFirst(300, TimeUnit.MILLISECONDS)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe {
          dialog.setMessage("正在绑定微信")
          dialog.show()
          startActivity(Wechat.newInstance(requireContext()))
        }

    com.jakewharton.rxbinding2.view.RxView.clicks(qqView).throttleFirst(300, TimeUnit.MILLISECONDS)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe {
          // Removes an earlier WebLoginFragment entry, and anything above it, before adding a
          // fresh one.
          requireFragmentManager().popBackStack(WebLoginFragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
          requireFragmentManager().beginTransaction().add(R.id.container, WebLoginFragment.newInstance(""))
              .addToBackStack(WebLoginFragment::class.java.simpleName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit()
        }
    if (bindMessage != null) {
      updateBoundAccounts(bindMessage)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
    // Paired with the unregister in onDestroyView, so each view lifetime holds one WECHAT_LOGIN
    // registration.
    val intentFilter = IntentFilter()
    intentFilter.addAction("WECHAT_LOGIN")
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, intentFilter)
    return inflater.inflate(R.layout.bind_account_fragment, group, false)
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    val arguments = arguments
    if (arguments != null) {
      val bindMessageObj = arguments.getSerializable("bind_message")
      if (bindMessageObj is BindMessage) {
        bindMessage = bindMessageObj
      }
    }
    // Without a usable argument the state is fetched; the result waits in the presenter until
    // bindRxStreams subscribes.
    if (bindMessage == null) {
      presenter.refresh()
    }
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    // Registered per view, as onDestroyView unregisters it.
    EventBus.getDefault().register(this)
    bindRxStreams()
    setupViews()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    dialog.dismiss()
    // Cancels pending fetch and bind requests; the presenter's cached results remain for the next
    // view.
    presenter.dispose()
    // clear rather than dispose, so a recreated view can add subscriptions again.
    disposables.clear()
  }

  @Subscribe
  fun onQQWebLogin(event: QQWebLoginEvent) {
    // Other events are ignored; a success is reshaped into the request-code-4 result so both login
    // types share one path.
    if (event == QQWebLoginEvent.SUCCESS) {
      val code = event.code
      val intent = Intent().putExtra("code", code)
      onLoginResult(4, Activity.RESULT_OK, intent)
    }
  }

  inner class WechatLoginReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // A missing result extra counts as failure.
      val succeeded = intent.getBooleanExtra("result", false)
      onLoginResult(2, if (succeeded) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
    }
  }
}

/*
 * Shows the account's profile, balances, sign-in state and up to three benefit task cards, and
 * sends taps on its entries to the matching screens. A view model built from the injected data
 * source is started on attach, and on every resume it is asked to reload benefit statistics and
 * refresh. Its user, message, benefit statistics and benefit-received streams are observed on the
 * main thread and drawn into the view. The inflated root view is kept across view recreation, so
 * one-time setup runs only after a fresh inflate, while stream and click subscriptions are rebuilt
 * for each view and cleared in onDestroyView.
 */
package com.evbetor.iapp.ui.accountcenter

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.BenefitDetail
import com.evbetor.iapp.data.pojo.BenefitStatistics
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneActivity
import com.evbetor.iapp.ui.accountcenter.changepassword.ChangePasswordActivity
import com.evbetor.iapp.ui.accountcenter.record.RecordActivity
import com.evbetor.iapp.ui.accountcenter.record.subscribe.SubscribeRecordActivity
import com.evbetor.iapp.ui.accountcenter.userinfo.UserInfoActivity
import com.evbetor.iapp.ui.authorization.LoginActivity
import com.evbetor.iapp.ui.benefits.BenefitsActivity
import com.evbetor.iapp.ui.benefits.view.BenefitStatusView
import com.evbetor.iapp.ui.coupon.CouponActivity
import com.evbetor.iapp.ui.lottery.LotteryActivity
import com.evbetor.iapp.ui.payment.PayActivity
import com.evbetor.iapp.ui.payment.log.PaymentActivity
import com.evbetor.iapp.ui.setting.FeedbackActivity
import com.evbetor.iapp.ui.setting.SettingActivity
import com.evbetor.iapp.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import vcokey.io.component.graphic.ImageLoader
import vcokey.io.component.widget.IconTextView

class AccountCenterFragment : Fragment() {

  // Inflated once and reused when the fragment's view is recreated
  private var rootView: View? = null
  /**
   * True only between a fresh inflate in onCreateView and the end of the next onViewCreated, so
   * the login-state reset and toolbar menu setup run once per inflated view and not again when the
   * kept view is reused.
   */
  private var viewJustCreated: Boolean = false
  /**
   * Holds every presenter and click subscription made for the current view; onDestroyView clears
   * it so no handler calls requireView after the view is gone.
   */
  private val disposables = CompositeDisposable()

  /**
   * Built on first access because requireContext needs an attached fragment; onAttach makes that
   * first access through start().
   */
  private val mPresenter by lazy {
    AccountCenterViewModel(Injection.provideDataSource(requireContext()))
  }

  /**
   * A null view (no child at that index) is skipped; a non-null child is assumed to be a
   * BenefitStatusView and is cast without a check.
   */
  private fun bindBenefitView(view: View?, benefitStatus: BenefitDetail, benefitIndex: Int) {
    view?.let {
      (it as BenefitStatusView).bind(benefitStatus, benefitIndex)
    }
  }

  /**
   * Asks the presenter to refresh so balances and benefit cards pick up the reward, then formats
   * the reward value and unit into the string resource, e.g. a value of 50 and its unit fill the
   * two format slots in that order.
   */
  private fun showBenefitAccomplished(benefitStatus: BenefitDetail) {
    mPresenter.refresh()
    ToastUtils.showToast(
      requireContext(),
      getString(R.string.benefit_accomplish).format(
        benefitStatus.rewardValue,
        benefitStatus.unit
      )
    )
  }

  /**
   * The hint shows whenever at least one benefit is available. The group is shown only for a
   * non-empty task list: with five tasks, children 0 to 2 are bound to tasks 0 to 2; with two
   * tasks, only children 0 and 1 are rebound.
   */
  private fun bindBenefitStatistics(benefitStatistics: BenefitStatistics) {
    if (benefitStatistics.availableCount > 0) {
      requireView().findViewById<TextView>(R.id.account_center_benefits_hint).visibility = View.VISIBLE
    } else {
      requireView().findViewById<TextView>(R.id.account_center_benefits_hint).visibility = View.GONE
    }

    val readTasks = benefitStatistics.readTasks
    if (readTasks != null && readTasks.isNotEmpty()) {
      requireView().findViewById<LinearLayoutCompat>(R.id.account_center_benefit_group).visibility = View.VISIBLE
      val length = readTasks.size
      // At most three benefit cards are shown
      for (i in 0 until minOf(length, 3)) {
        bindBenefitView(
          requireView().findViewById<LinearLayoutCompat>(R.id.account_center_benefit_group).getChildAt(i),
          readTasks[i],
          i
        )
      }
    } else {
      requireView().findViewById<LinearLayoutCompat>(R.id.account_center_benefit_group).visibility = View.GONE
    }
  }

  /**
   * Runs on every user emission and switches the header to the logged-in layout before filling it,
   * so a successful load is what reveals the cost view.
   */
  private fun setUpUser(user: User) {
    updateLoginState(true)
    // The same drawable serves as placeholder and error image, so a missing or failing avatar URL
    // still shows the default picture; dontAnimate skips the fade into the circular image view.
    ImageLoader.with(this)
      .load(user.avatar)
      .apply(
        RequestOptions()
          .placeholder(R.drawable.img_user)
          .error(R.drawable.img_user)
          .centerCrop()
          .dontAnimate()
      )
      .into(requireView().findViewById<CircleImageView>(R.id.account_center_header_avatar))

    // A null or empty nickname falls back to a fixed default label.
    requireView().findViewById<TextView>(R.id.account_center_header_nick).text =
      if (user.nick.isNullOrEmpty()) "书友" else user.nick

    // The numeric id is printed with its prefix, e.g. id 1024 becomes "ID: 1024".
    requireView().findViewById<TextView>(R.id.account_center_header_id).text =
      String.format("ID: %d", user.id)

    requireView().findViewById<TextView>(R.id.account_center_coin).text = user.coin.toString()
    requireView().findViewById<TextView>(R.id.account_center_premium).text = user.premium.toString()
    requireView().findViewById<TextView>(R.id.account_center_sign).text =
      if (user.signIn) "已签到" else "签到"

    // The label follows whether a mobile number is present, matching the branch
    // navigatePasswordChange takes for the same user.
    if (user.mobile.isNullOrEmpty()) {
      requireView().findViewById<IconTextView>(R.id.account_center_password_change).text = "绑定手机"
    } else {
      requireView().findViewById<IconTextView>(R.id.account_center_password_change).text = "修改密码"
    }
  }

  private fun runIfLoggedIn(action: () -> Unit) {
    // isLoggedIn is the login check here; without it the login screen opens instead of the
    // action.
    if (mPresenter.isLoggedIn()) action() else LoginActivity.start(requireContext())
  }

  /**
   * The logout prompt in the header and the cost view are shown in turn: false shows only the
   * prompt, true shows only the cost view.
   */
  private fun updateLoginState(isLoggedIn: Boolean) {
    requireView().findViewById<TextView>(R.id.account_center_header_logout).visibility = if (isLoggedIn) View.GONE else View.VISIBLE
    requireView().findViewById<ConstraintLayout>(R.id.account_center_cost_view).visibility =
      if (isLoggedIn) View.VISIBLE else View.GONE
  }

  private fun setupToolbar() {
    // Runs only after a fresh inflate, so the menu is inflated once into the kept toolbar.
    requireView().findViewById<Toolbar>(R.id.account_center_toolbar).inflateMenu(R.menu.account_center)
    requireView().findViewById<Toolbar>(R.id.account_center_toolbar).setOnMenuItemClickListener { item ->
      when (item.itemId) {
        R.id.account_center_settings -> {
          SettingActivity.start(requireContext())
          MobclickAgent.onEvent(requireContext(), "account_center_setting")
        }
      }
      // Every menu click is reported as handled, including ids other than settings.
      true
    }
  }

  /**
   * Each handler touches views, so every stream is moved to the main thread before subscribing,
   * and each subscription goes into disposables so it ends with the view.
   */
  private fun subscribeToPresenter() {
    disposables.add(
      mPresenter.getUserObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { user -> setUpUser(user) }
    )

    disposables.add(
      mPresenter.getMessageObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { message -> ToastUtils.showToast(requireContext(), message) }
    )

    disposables.add(
      mPresenter.getBenefitStatisticsObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { benefitStatistics -> bindBenefitStatistics(benefitStatistics) }
    )

    disposables.add(
      mPresenter.getReceiveBenefitObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { benefitStatus -> showBenefitAccomplished(benefitStatus) }
    )
  }

  /**
   * Entries that need an account are wrapped in runIfLoggedIn. Feedback and lottery open without
   * that check, and password change does its own check in navigatePasswordChange.
   */
  private fun setupClickListeners() {
    disposables.add(
      RxView.clicks(requireView().findViewById<RelativeLayout>(R.id.account_center_pay)).subscribe {
        runIfLoggedIn { PayActivity.start(requireContext()) }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_coupon)).subscribe {
        runIfLoggedIn { CouponActivity.start(requireContext()) }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_feedback)).subscribe {
        FeedbackActivity.start(requireContext())
        MobclickAgent.onEvent(requireContext(), "account_center_feedback")
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<ConstraintLayout>(R.id.account_center_header)).subscribe {
        runIfLoggedIn {
          UserInfoActivity.start(requireContext())
          MobclickAgent.onEvent(requireContext(), "account_center_userinfo")
        }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<LinearLayout>(R.id.account_center_lottery)).subscribe {
        LotteryActivity.start(requireContext(), false)
        MobclickAgent.onEvent(requireContext(), "account_center_sign")
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_book_package_log)).subscribe {
        runIfLoggedIn { RecordActivity.startBookPackageLog(requireContext()) }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_pay_log)).subscribe {
        runIfLoggedIn {
          PaymentActivity.start(requireContext())
          MobclickAgent.onEvent(requireContext(), "account_center_paylog")
        }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_benefits)).subscribe {
        runIfLoggedIn { BenefitsActivity.start(requireContext()) }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_password_change)).subscribe {
        navigatePasswordChange()
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_reward_log)).subscribe {
        runIfLoggedIn {
          RecordActivity.startRewardLog(requireContext())
          MobclickAgent.onEvent(requireContext(), "account_center_rewardlog")
        }
      }
    )

    disposables.add(
      RxView.clicks(requireView().findViewById<IconTextView>(R.id.account_center_subscribe_record)).subscribe {
        runIfLoggedIn {
          SubscribeRecordActivity.start(requireContext())
          MobclickAgent.onEvent(requireContext(), "account_center_record")
        }
      }
    )

    setupBenefitStatusClicks()
  }

  /**
   * The loop runs from 0 to childCount inclusive. The last index has no child, so getChildAt
   * returns null, fails the type check, and the loop then returns.
   */
  private fun setupBenefitStatusClicks() {
    val length = requireView().findViewById<LinearLayoutCompat>(R.id.account_center_benefit_group).childCount
    for (i in 0..length) {
      val card = requireView().findViewById<LinearLayoutCompat>(R.id.account_center_benefit_group).getChildAt(i)
      if (card is BenefitStatusView) {
        // throttleFirst lets through only the first click in each one-second window, so a quick
        // double tap on a "receive" card sends one request.
        disposables.add(
          RxView.clicks(card)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
              // A card with no status ignores the click. Only "receive" calls the presenter,
              // passing the card index and benefit id; the result arrives through the
              // receive-benefit stream handled by showBenefitAccomplished.
              when (card.status
                ?: return@subscribe) {
                "cancel" -> ToastUtils.showToast(requireContext(), getString(R.string.benefit_cancel))
                "hang_in_the_air" -> ToastUtils.showToast(requireContext(), getString(R.string.benefit_proceed))
                "already_received" -> ToastUtils.showToast(requireContext(), getString(R.string.benefit_received))
                "receive" -> mPresenter.receiveBenefit(i, card.detail.id.toString())
              }
            }
        )
      }
      if (i == length) {
        return
      }
    }
  }

  private fun navigatePasswordChange() {
    if (!mPresenter.isLoggedIn()) {
      LoginActivity.start(requireContext())
      return
    }
    // Reads the user subject's current value; if no user has been loaded yet, the tap does
    // nothing.
    val user = mPresenter.getUserSubject().value
    if (user != null) {
      if (!user.mobile.isNullOrEmpty()) {
        ChangePasswordActivity.startWithNumber(requireContext(), user.mobile.toString(), false)
        MobclickAgent.onEvent(requireContext(), "account_center_changepassword")
      } else {
        BindPhoneActivity.start(requireContext())
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // First access of the lazy presenter, so it is created and started before any view exists.
    mPresenter.start()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // A kept root view is returned as is, keeping its bound data; viewJustCreated marks only a
    // real inflate.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.account_center_frag, container, false)
      viewJustCreated = true
    }
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (viewJustCreated) {
      updateLoginState(false)
      setupToolbar()
    }
    // Runs on every view creation because onDestroyView cleared the previous subscriptions.
    subscribeToPresenter()
    setupClickListeners()
    viewJustCreated = false
    // The icon tint is applied on each view creation, including for a reused view.
    requireView().findViewById<IconTextView>(R.id.account_center_benefits).setIconFilterColor(ContextCompat.getColor(requireContext(), R.color.top_panel_start_color))
  }

  override fun onDetach() {
    super.onDetach()
    // Ends the presenter's own subscriptions when the fragment leaves its host; the presenter was
    // started in onAttach.
    mPresenter.clearDisposables()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    disposables.clear()
    // Detaching the kept view from its old parent lets onCreateView return it again, since Android
    // will not add a view that already has a parent.
    rootView?.let { view ->
      (view.parent as ViewGroup).removeView(view)
    }
  }

  /**
   * Each return to the screen reloads benefit statistics and refreshes the user; page-start and
   * page-end analytics calls are paired with onPause.
   */
  override fun onResume() {
    super.onResume()
    MobclickAgent.onPageStart("account_center")
    mPresenter.loadBenefitStatistics()
    mPresenter.requestRefresh()
  }

  override fun onPause() {
    super.onPause()
    MobclickAgent.onPageEnd("account_center")
  }

  companion object {
    @JvmStatic
    fun create() = AccountCenterFragment()
  }

}

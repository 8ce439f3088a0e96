/*
 * Shows a bottom sheet listing four reward amounts as radio buttons together with the user's
 * balance, and sends the chosen amount for the book through the repository. show(manager, book)
 * stores the book id before the fragment is added, and the send button reads it. Subscriptions are
 * kept in disposables and cleared when the view is destroyed.
 */
package com.evbetor.iapp.ui.reader.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.exception.ApiObserver
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Rewards the author of a book with coins from the balance.
 */
class RewardDialog : DialogFragment() {
    /**
     * Button ids are index + 1 into this array, so its order is the order on screen.
     */
    private val amounts = intArrayOf(100, 500, 1000, 5000)
    private val disposables = CompositeDisposable()
    /**
     * Set by show(manager, book) before the fragment is shown.
     */
    private var bookId = 0

    fun show(manager: FragmentManager, book: Book) {
        bookId = book.id
        show(manager, "reward")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_reward, container, false)
        val repository = RepositoryProvider.getInstance(requireContext().applicationContext)
        val balanceView = view.findViewById<TextView>(R.id.reward_balance)
        val group = view.findViewById<RadioGroup>(R.id.reward_amounts)
        amounts.forEachIndexed { i, amount ->
            val button = RadioButton(context)
            // Id i + 1 maps back to amounts[i] in the send handler: the third button has id 3 and
            // sends amounts[2], 1000.
            button.id = i + 1
            button.text = getString(R.string.reward_amount, amount)
            group.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Preselects the first amount, 100, so a button is checked when send is tapped.
        group.check(1)

        disposables.add(repository.getSurplus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ balanceView.text = getString(R.string.reward_balance, it.coin + it.premium) }, Throwable::printStackTrace))

        view.findViewById<View>(R.id.reward_send).setOnClickListener {
            val amount = amounts[group.checkedRadioButtonId - 1]
            disposables.add(repository.sendReward(bookId, amount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : ApiObserver<Any>() {
                        override fun onSuccess(t: Any) {
                            // On success the toast names the amount and the dialog closes; on
                            // error it stays open and shows the server's message.
                            ToastUtils.showToast(it.context.applicationContext, getString(R.string.reward_done, amount))
                            dismiss()
                        }

                        override fun onError(code: Int, message: String) {
                            ToastUtils.showToast(it.context.applicationContext, message)
                        }
                    }))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists, to make it a full-width sheet at the
        // bottom.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}

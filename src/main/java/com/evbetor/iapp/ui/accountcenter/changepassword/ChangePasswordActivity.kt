/*
 * Shows a screen with a toolbar whose up arrow acts as back, and on first creation puts one
 * fragment into R.id.container. The choice comes from the optional "number" extra: with no number
 * it shows ChangePasswordCheckFragment, and with a number it shows a BindPhoneFragment built for
 * that number. The companion helpers build the launching intent with the same extra keys that
 * readIntentExtras reads. MobclickAgent is told about every pause and resume.
 */
package com.evbetor.iapp.ui.accountcenter.changepassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import com.evbetor.iapp.R
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneCheckFragment
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneFragment
import com.umeng.analytics.MobclickAgent
import kotterknife.bindView

class ChangePasswordActivity : AppCompatActivity() {

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Stays "" unless the launching intent carried a "number" extra, and "" selects the check
     * fragment in setupFragment.
     */
    private var number = ""
    /**
     * False when the "chronometer_check" extra is absent, as it is after start(context).
     */
    private var chronometerCheck = false

    private fun readIntentExtras() {
        // A missing extra returns null here, so number keeps its "" default and start(context)
        // leads to the check flow.
        intent.getStringExtra("number")?.let { number = it }
        chronometerCheck = intent.getBooleanExtra("chronometer_check", false)
    }

    private fun setupFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment: Fragment
        val fragmentClass: Class<*>
        // Example: start(context) leaves number as "" and shows the check fragment, while
        // startWithNumber with any non-empty number shows BindPhoneFragment for it.
        if (TextUtils.isEmpty(number)) {
            fragment = ChangePasswordCheckFragment()
            fragmentClass = ChangePasswordCheckFragment::class.java
        } else {
            fragment = BindPhoneFragment.factory.newInstanceForNumber(number)
            // The tag is taken from BindPhoneCheckFragment, not from the fragment added here
            fragmentClass = BindPhoneCheckFragment::class.java
        }
        // The fragment is added, not replaced, because onCreate only calls this when there is no
        // saved state, so the container is still empty.
        transaction.add(
            R.id.container,
            fragment,
            fragmentClass.simpleName
        )
        transaction.commit()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_change_password)
        // The extras must be read before setupFragment runs, because it branches on number.
        readIntentExtras()
        setupToolbar()
        // A recreated activity keeps the fragments it had.
        if (bundle == null) setupFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow enabled in setupToolbar arrives as android.R.id.home and is handled like
        // the back key, which pops a fragment back-stack entry first if one exists.
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Super's result is returned even when the home item was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }

        /**
         * These extra keys must match the ones readIntentExtras reads.
         */
        fun startWithNumber(context: Context, number: String, chronometerCheck: Boolean) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("number", number)
            intent.putExtra("chronometer_check", chronometerCheck)
            context.startActivity(intent)
        }
    }
}

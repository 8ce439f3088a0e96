/*
 * Hosts the phone-binding flow in one container. On first creation it sets the toolbar as the
 * action bar with an up arrow and adds the number-check fragment. Later fragments are pushed into
 * the same container by that fragment. Pressing the up arrow goes through normal back handling.
 * Pause and resume are reported to the analytics agent.
 */
package com.evbetor.iapp.ui.accountcenter.bindphone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.evbetor.iapp.R
import com.umeng.analytics.MobclickAgent
import kotterknife.bindView

class BindPhoneActivity : AppCompatActivity() {
    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    private fun showCheckFragment() {
        supportFragmentManager.beginTransaction().apply {
            // The fragment is tagged with its simple class name, so it can be looked up later by
            // that tag.
            add(R.id.container, BindPhoneCheckFragment(), BindPhoneCheckFragment::class.java.simpleName)
        }.commit()
    }

    companion object Launcher {
        /**
         * Builds a plain intent with no extras, so the activity needs no input to start.
         */
        fun start(context: Context) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun setupActionBar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)

        setupActionBar()
        // A recreated activity keeps the fragments it had.
        if (savedInstanceState == null) showCheckFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Back handling first pops a fragment that was pushed with addToBackStack, returning from
        // the bind step to the check step. It only finishes the activity when nothing is left to
        // pop.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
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
}

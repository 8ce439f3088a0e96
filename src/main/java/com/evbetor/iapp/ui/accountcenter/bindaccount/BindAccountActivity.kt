/*
 * Screen that hosts the account-binding fragment below a toolbar with an up button. onCreate reads
 * an optional BindMessage from the launching intent, sets up the toolbar, then puts a
 * BindAccountFragment built from that message into the container. The message must be read before
 * the fragment is built, or the fragment gets null. Launcher.start writes the extra under the same
 * key that loadBindMessage reads. Pause and resume are reported to the Umeng analytics agent.
 */
package com.evbetor.iapp.ui.accountcenter.bindaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.BindMessage
import com.umeng.analytics.MobclickAgent
import kotterknife.bindView

class BindAccountActivity : AppCompatActivity() {

    private val toolbar: Toolbar by bindView(R.id.tool_bar)

    private var bindMessage: BindMessage? = null

    private fun loadBindMessage() {
        // A missing extra, or one of another type, gives null instead of an exception.
        bindMessage = intent.getSerializableExtra("bind_message") as? BindMessage
    }

    private fun showBindFragment() {
        // replace rather than add leaves a single fragment in the container each time onCreate
        // runs.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, BindAccountFragment.factory(bindMessage))
                .commit()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // Without an action bar the up button and title are skipped.
        val actionBar = supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.title = "帐号绑定"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_account)
        loadBindMessage()
        setupToolbar()
        showBindFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow acts like back, and the event still goes on to the superclass.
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

    companion object Launcher {

        fun start(context: Context, bindMessage: BindMessage?) {
            val starter = Intent(context, BindAccountActivity::class.java)
            starter.putExtra("bind_message", bindMessage)
            context.startActivity(starter)
        }

    }

}

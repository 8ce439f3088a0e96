/*
 * Hosts the user profile screen. onCreate sets the layout, makes the toolbar the action bar with
 * an up button and a title, and then places a UserInfoFragment in the container. Pause and resume
 * are reported to the Umeng analytics agent. start opens the screen from any Context.
 */
package com.evbetor.iapp.ui.accountcenter.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.evbetor.iapp.R
import com.umeng.analytics.MobclickAgent

class UserInfoActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_info)
    setupToolbar()
    showUserInfoFragment()
  }

  private fun showUserInfoFragment() {
    val ft = supportFragmentManager.beginTransaction()
    // The replace runs on every onCreate, including recreation, so a fresh fragment takes over the
    // container each time.
    ft.replace(R.id.container, UserInfoFragment())
    ft.commit()
  }

  private fun setupToolbar() {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setHomeButtonEnabled(true)
      actionBar.setTitle("用户资料")
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      // The up button acts as back, and the method still returns the superclass result.
      android.R.id.home -> onBackPressed()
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

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, UserInfoActivity::class.java))
    }
  }
}

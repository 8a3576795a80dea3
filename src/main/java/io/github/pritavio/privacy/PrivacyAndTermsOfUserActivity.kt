/*
 * Displays one of two HTML string resources, chosen by a boolean extra, under a toolbar whose up
 * arrow acts like the back button. Callers should build the launch intent with getIntent so that
 * the extra key matches the one onCreate reads.
 */
package io.github.pritavio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.github.pritavio.updater.R
import androidx.appcompat.app.AppCompatActivity

class PrivacyAndTermsOfUserActivity : AppCompatActivity(){
    companion object {
        val KEY_SHOW_PRIVACY = "KEY_SHOW_PRIVACY"

        fun getIntent(context: Context, showPrivacy: Boolean): Intent {
            val intent = Intent(context, PrivacyAndTermsOfUserActivity::class.java)
            intent.putExtra(KEY_SHOW_PRIVACY, showPrivacy)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_and_terms_of_user)
        // A missing extra defaults to true, so an intent without the key shows the privacy_policy
        // resource.
        val showPrivacy = intent.getBooleanExtra(KEY_SHOW_PRIVACY, true)
        val contentRes: Int
        if (showPrivacy) {
            contentRes = R.string.privacy_policy
        } else {
            contentRes = R.string.user_agreement
        }
        // The resource text is parsed as HTML, so tags inside the string become formatting rather
        // than literal characters.
        val text = Html.fromHtml(resources.getString(contentRes))
        val contentTextView = findViewById<TextView>(R.id.content_view)
        contentTextView.text = text
        // The toolbar must be set as the support action bar before supportActionBar returns it, so
        // the title and up button below depend on this order.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = if(showPrivacy) "隐私政策" else "用户协议"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow enabled in onCreate reports the platform home id, which is consumed
            // here by running the normal back behaviour.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}

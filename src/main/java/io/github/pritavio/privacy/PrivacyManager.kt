/*
 * Gates app use behind a one-time consent dialog and reports the outcome through a callback.
 * Consent is kept as a boolean in a private SharedPreferences file, and once it is set
 * checkPrivacyPermission calls back true at once without any UI. Otherwise it shows a
 * non-cancelable dialog whose message holds two clickable spans that open
 * PrivacyAndTermsOfUserActivity in agreement or privacy mode.
 */
package io.github.pritavio.privacy

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.github.pritavio.span.ContentClickableSpan
import io.github.pritavio.updater.R

object PrivacyManager {
    /**
     * The callback may run synchronously when consent is already stored, or later from a dialog
     * button; refusing reports false and leaves the flag unset, so the dialog returns on the next
     * call.
     */
    fun checkPrivacyPermission(context: Context, callback: ((Boolean) -> Unit)) {
        val prefs = context.getSharedPreferences("PrivacyManager", Context.MODE_PRIVATE)
        val key = "KEY_HAS_PERMISSION"
        val hasPermission = prefs.getBoolean(key, false)
        if (hasPermission) {
            callback(true)
            return
        }

        val content = SpannableStringBuilder()
        val s = "很高兴遇见你，我们非常重视您的个人信息和隐私保护。在您使用App服务之前，请仔细阅读《用户协议》和《隐私政策》，我们将严格按照经您同意的各项条款使用您的个人信，以便为您提供更好的服务，请您同意此政策和协议。\n\n" +
                "请点击\"同意\"开始使用我们的产品和服务，我们将尽全力保护您的个人信息安全"
        // The span ranges below come from indexOf on this exact string s, so each bracketed title
        // must appear in s verbatim, or the range starts at -1.
        content.append(s)
        // Make the agreement and policy titles clickable links to their full text
        content.setSpan(ContentClickableSpan(View.OnClickListener {
                // Passing false selects the user-agreement resource, and the activity is started
                // from the clicked view's context.
                it.context.startActivity(PrivacyAndTermsOfUserActivity.getIntent(it.context, false))
            }, context.resources.getColor(R.color.colorAccent), true),
            s.indexOf("《用户协议》"), s.indexOf("《用户协议》") + "《用户协议》".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(ContentClickableSpan(View.OnClickListener {
                it.context.startActivity(PrivacyAndTermsOfUserActivity.getIntent(it.context, true))
            }, context.resources.getColor(R.color.colorAccent), true),
            s.indexOf("《隐私政策》"), s.indexOf("《隐私政策》") + "《隐私政策》".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val dialog = AlertDialog.Builder(context)
            .setMessage(content)
            .setTitle("用户协议和隐私政策")
            .setCancelable(false)
            .setNegativeButton("不同意并退出") { _, _ ->
                callback(false)
            }
            .setPositiveButton("同意") { _, _ ->
                // Remember the consent so the dialog is not shown again
                prefs.edit().putBoolean(key, true).apply()
                callback(true)
            }
            .show()

        // The message TextView exists only after show(), and its links respond to taps only once
        // LinkMovementMethod is set; the ?. skips this when no view is found.
        val contentView = dialog.findViewById<TextView>(android.R.id.message)
        contentView?.movementMethod = LinkMovementMethod.getInstance()
    }

}

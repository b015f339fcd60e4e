/*
 * Binds one customer row in a RecyclerView list and handles its call flow. set fills the text
 * views, rebuilds the tag chips and installs click listeners. Tapping the row opens the customer
 * detail route. The call button may first show a picker between the signed-in user's two numbers,
 * then a confirmation dialog, and on OK a POST to the call endpoint. The reply is shown through
 * callResult, and an analytics event is saved when the host is a BaseActivity with a batch.
 */
package com.cylelor.dafang.homepages.customer

import android.app.AlertDialog
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.networks.responses.RespBasic
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.Analyze
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

class ViewHolderCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)

    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)

    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)

    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)

    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)

    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)

    /**
     * Holds one generated text view per tag; its children are rebuilt on every bind.
     */
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)

    private val call: View = itemView.findViewById(R.id.customer_item_call)

    /**
     * Must be called on every bind: each view, chip and listener is overwritten here, so no state
     * from the customer this holder showed before survives.
     */
    fun set(model: CustomerItem) {
        // Clears chips left from an earlier binding of this recycled holder; without it tags would
        // pile up across rows.
        tagContainer.removeAllViews()
        name.text = model.customerName
        id.text = model.customerNo
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp, model.stockAge)
        pkg.text = model.assetOther
        val tags = model.tags
        if (tags != null) {
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }
            // Builds one chip per tag. With tags ["A", "B", "C"] it adds three chips, and only B
            // and C get a start margin.
            for ((index, tag) in tags.withIndex()) {
                val t = AppCompatTextView(itemView.context)
                t.text = tag
                // The dimension is an integer pixel value, so the unit is set to pixels to avoid
                // scaling it again.
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.context.dimen(R.dimen.dimen_11).toFloat())
                t.setBackgroundColor(itemView.context.color(R.color.color_2295FF_1A))
                t.setTextColor(itemView.context.color(R.color.color_2295FF))
                t.gravity = Gravity.CENTER
                t.setPadding(
                    itemView.context.dimen(R.dimen.dimen_6),
                    itemView.context.dimen(R.dimen.dimen_1),
                    itemView.context.dimen(R.dimen.dimen_6),
                    itemView.context.dimen(R.dimen.dimen_1)
                )
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.CENTER
                // Only gaps between chips get a margin, so the first chip stays flush with the
                // container's start.
                if (index > 0) {
                    lp.marginStart = itemView.context.dimen(R.dimen.dimen_6)
                }
                tagContainer.addView(t, lp)
            }
        } else {
            tagContainer.visibility = View.GONE
        }
        // The listener captures this model, so it is re-set on each bind to open the detail for
        // the customer now shown.
        itemView.setOnClickListener {
            RouterUtil.go(
                RestConstants.customerDetail(model.customerNo),
                itemView.context
            )
        }
        call.setOnClickListener {
            // The user is read when the button is tapped, not at bind time. If no user or info is
            // saved, the tap does nothing, and no analytics event is recorded either.
            val info = SavedUser.get()?.info
            if (info != null) {
                if (info.mobile.isNotEmpty() && info.tel.isNotEmpty()) {
                    // Both numbers are set: let the user pick which one to call from
                    val callDialog = AlertDialog.Builder(itemView.context).create()
                    val dialogView = LayoutInflater.from(itemView.context)
                        .inflate(R.layout.widget_view_call_two_dialog, null)
                    callDialog.setView(dialogView)
                    dialogView.findViewById<AppCompatTextView>(R.id.dialog_tel_1).text = info.mobile
                    dialogView.findViewById<AppCompatTextView>(R.id.dialog_tel_2).text = info.tel
                    dialogView.findViewById<AppCompatTextView>(R.id.dialog_tel_1).setOnClickListener {
                        call(model, info.mobile)
                        callDialog.dismiss()
                    }
                    dialogView.findViewById<AppCompatTextView>(R.id.dialog_tel_2).setOnClickListener {
                        call(model, info.tel)
                        callDialog.dismiss()
                    }
                    dialogView.findViewById<AppCompatTextView>(R.id.dialog_tel_cancel).setOnClickListener {
                        callDialog.dismiss()
                    }
                    callDialog.show()
                } else {
                    // Prefers mobile, then tel; when neither is set an empty string is passed to
                    // call.
                    val tel = if (info.mobile.isNotEmpty()) info.mobile else if (info.tel.isNotEmpty()) info.tel else ""
                    call(model, tel)
                }
                // Runs right after the dialogs are shown without waiting for them, so the event is
                // saved once per tap even if the user cancels.
                val context = itemView.context
                if (context is BaseActivity) {
                    val batch = context.batch
                    if (batch != null) {
                        // Works on a copy so setting eventId does not change the activity's shared
                        // batch.
                        val copy = Batch.copy(batch)
                        if (copy != null) {
                            copy.eventId = "Customer041"
                            Analyze.saveAnalyze(copy)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a confirmation naming the caller's number tel and the customer's mobile. Only its OK
     * button starts the call request.
     */
    private fun call(model: CustomerItem, tel: String) {
        val dialog = AlertDialog.Builder(itemView.context).create()
        val view = LayoutInflater.from(itemView.context)
            .inflate(R.layout.widget_view_call_cofirm_dialog, null)
        dialog.setView(view)
        view.findViewById<AppCompatTextView>(R.id.dialog_confirm_tel_1).text =
            itemView.context.getString(R.string.call_confirm_1, tel)
        view.findViewById<AppCompatTextView>(R.id.dialog_confirm_tel_2).text =
            itemView.context.getString(R.string.call_confirm_2, model.mobile)
        view.findViewById<View>(R.id.dialog_confirm_ok).apply {
            setOnClickListener {
                val info = SavedUser.get()?.info
                // The user is read again here; if none is saved, OK just closes the dialog without
                // sending anything.
                if (info != null) {
                    // Posts a call request from tel to the customer's mobile. clientData is a JSON
                    // string nested inside the body, holding the branch, customer number and user
                    // id.
                    SlothString.request(RestConstants.CALL)
                        .jsonObject(mapOf(
                            "toTel" to model.mobile,
                            "fromTel" to tel,
                            "clientData" to SlothGson.toJson(mapOf(
                                "branchCode" to info.branchCode,
                                "customerNo" to model.customerNo,
                                "userId" to info.userId
                            ))
                        ))
                        .onSuccess(RespBasic::class.java) { rb ->
                            rb.message?.let { callResult(it) } ?: callResult("呼叫失败，请稍后再试！")
                        }
                        .onFailed { _, _ ->
                            callResult("呼叫失败，请稍后再试！")
                        }
                        .post()
                }
                // Dismissed right after the request is queued; the outcome arrives later in a
                // separate dialog from callResult.
                dialog.dismiss()
            }
        }
        view.findViewById<View>(R.id.dialog_confirm_cancel).apply {
            setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Shows result in a one-button message dialog titled with the notice string. The call
     * request's success and failure callbacks both end here.
     */
    private fun callResult(result: String) {
        val dialog = AlertDialog.Builder(itemView.context).create()
        val view = LayoutInflater.from(itemView.context)
            .inflate(R.layout.widget_view_message_dialog, null)
        dialog.setView(view)
        view.findViewById<AppCompatTextView>(R.id.dialog_message_title).apply {
            text = itemView.context.string(R.string.notice)
        }
        view.findViewById<AppCompatTextView>(R.id.dialog_message_content).text = result
        view.findViewById<AppCompatTextView>(R.id.dialog_message_ok).apply {
            setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.show()
    }
}

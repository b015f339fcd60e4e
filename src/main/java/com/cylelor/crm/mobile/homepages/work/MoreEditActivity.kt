/*
 * Shows the user's favourite work modules as a row of icons and lets them edit that set. onCreate
 * draws the preview row from MyPreference.favouritesModules, then builds a hidden four-column
 * favourites grid and a four-column grid of every navigation entry. The edit button calls showFav,
 * which switches the navigation bar to edit mode, hides the preview and fills favAdapter from the
 * stored favourites. Toggling items in either grid updates both adapters. Done saves favAdapter's
 * list, rebuilds the preview and sends an analytics event, while cancel only leaves edit mode and
 * clears favAdapter without saving.
 */
package com.cylelor.crm.mobile.homepages.work

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_END
import android.widget.RelativeLayout.CENTER_VERTICAL

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager

import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.events.NavigationChangedEvent
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.AnimatorUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothGson

import kotlinx.android.synthetic.main.activity_work_more.*

import java.net.URLEncoder
import java.util.ArrayList

@AnalyzeScene("/modules/work/more")
class MoreEditActivity : BaseActivity() {

    /**
     * Holds the favourites being edited; it is filled in showFav and emptied in dismissFav, so it
     * has items only during edit mode.
     */
    private lateinit var favAdapter: AdapterWorkFavNav
    /**
     * Holds every navigation entry; each entry's fav flag drives how its tile shows.
     */
    private lateinit var navAdapter: AdapterWorkAllNav


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_more)
        work_more_navigation_bar_back.setOnClickListener {
            finish()
        }

        // Done starts hidden and only fades in when showFav enters edit mode.
        work_more_navigation_bar_done.visibility = View.GONE
        initModulesPrev()
        // initFavModules runs before initAllModules, yet its callback uses navAdapter; that only
        // works because the callback fires on a later click, after both adapters exist.
        initFavModules()
        initAllModules()
        work_more_navigation_bar_cancel.setOnClickListener {
            dismissFav()
        }
        work_more_navigation_bar_done.setOnClickListener {
            work_more_navigation_bar_title.text = string(this, R.string.work_modules_all)
            // saveFav has to run before initModulesPrev, because the preview reads the preference
            // that saveFav writes.
            saveFav()
            initModulesPrev()
            dismissFav()
            // The event is sent only when copy returns non-null; its content is the saved
            // favourites as JSON, URL-encoded as UTF-8.
            Batch.copy(batch)?.let {
                it.eventId = "moreEditDone"
                it.reqContent = URLEncoder.encode(SlothGson.toJson(MyPreference.favouritesModules), "utf8")
                AnalyzeUtils.getInstance().onEvent(it)
            }
        }
    }

    private fun initModulesPrev() {
        // This runs again after every save, so old preview views are removed first to keep them
        // from stacking.
        work_more_modules_container.removeAllViews()
        val fav = MyPreference.favouritesModules
        val textView = AppCompatTextView(this)
        // The throwaway text view is only used to measure the my_modules title at the dimen_14
        // text size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(this, R.dimen.dimen_14).toFloat())
        val len = textView.paint.measureText(string(this, R.string.my_modules))
        // width left for icons beside the title and the edit button
        val remainWidth = getWidthPixels(this) - len - dimen(this, R.dimen.dimen_14)*2 - dimen(this, R.dimen.dimen_48) - dimen(this, R.dimen.dimen_8)
        var paddingStart = dimen(this, R.dimen.dimen_4)
        // limit is how many icon slots fit, each one dimen_28 wide plus a dimen_4 gap. If
        // remainWidth fits five slots, limit is 5.
        val limit = (remainWidth / (dimen(this, R.dimen.dimen_28)+ dimen(this, R.dimen.dimen_4))).toInt()
        for ((index, navi) in fav.items.withIndex()) {
            // Only indices below limit - 1 get an icon, which keeps one slot free for the more
            // icon. With limit 5, indices 0 to 3 are drawn and any further favourites are left
            // out.
            if (index <limit - 1) {
                val imageView = AppCompatImageView(this)
                // A favourite with an empty icon URL falls back to a local mipmap looked up by its
                // module name.
                if (navi.icon.isNotEmpty()) {
                    GlideApp.with(this).load(navi.icon).centerCrop().dontAnimate().into(imageView)
                } else {
                    imageView.setImageResource(getMipmapResource(this, navi.module))
                }
                val params = RelativeLayout.LayoutParams(dimen(this, R.dimen.dimen_28), dimen(this, R.dimen.dimen_28))
                params.addRule(CENTER_VERTICAL, 1)
                params.marginStart = paddingStart
                // Each icon's start margin moves forward by one slot, so the icons sit side by
                // side from dimen_4 onward.
                paddingStart += dimen(this, R.dimen.dimen_28)+ dimen(this, R.dimen.dimen_4)
                work_more_modules_container.addView(imageView, params)
            }
        }
        val imageView = AppCompatImageView(this)
        imageView.setImageDrawable(drawable(this, R.drawable.svg_more))
        val params = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.addRule(CENTER_VERTICAL, 1)
        // The more icon goes after the last drawn icon with an extra dimen_4 gap. If there are no
        // favourites, it sits at dimen_8.
        params.marginStart = paddingStart + dimen(this, R.dimen.dimen_4)
        work_more_modules_container.addView(imageView, params)
        val btn = AppCompatTextView(this)
        btn.setOnClickListener {
            showFav()
        }
        btn.text = string(this, R.string.edit)
        btn.gravity = Gravity.CENTER
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(this, R.dimen.dimen_13).toFloat())
        btn.setTextColor(color(this, R.color.color_FF4F25))
        btn.background = drawable(this, R.drawable.shap_board_btn_bg)
        val params2 = RelativeLayout.LayoutParams(dimen(this, R.dimen.dimen_48), dimen(this, R.dimen.dimen_24))
        params2.marginEnd = dimen(this, R.dimen.dimen_14)
        params2.addRule(CENTER_VERTICAL, 1)
        // The edit button is pinned to the container's end with a dimen_14 margin, which matches
        // the width set aside for it in remainWidth.
        params2.addRule(ALIGN_PARENT_END, 1)
        work_more_modules_container.addView(btn, params2)
    }

    private fun initFavModules() {
        work_more_modules_fav_rv.layoutManager = GridLayoutManager(this, 4)
        work_more_modules_fav_rv.setHasFixedSize(true)
        work_more_modules_fav_rv.addItemDecoration(SpacesItemDecoration(dimen(this, R.dimen.dimen_6),
                dimen(this, R.dimen.dimen_9)))
        // Removing a favourite takes it out by position, passes the item's fav flag back to
        // navAdapter so the matching tile updates, and relayouts the grid because its row count
        // may change.
        favAdapter = AdapterWorkFavNav{
            favAdapter.remove(it.index)
            navAdapter.setFav(it.item.fav, it.item)
            work_more_modules_fav_rv.requestLayout()
        }
        work_more_modules_fav_rv.adapter = favAdapter
    }


    private fun initAllModules() {
        val navs = MyPreference.navigation
        work_more_modules_all_rv.layoutManager = GridLayoutManager(this, 4)
        work_more_modules_all_rv.setHasFixedSize(true)
        work_more_modules_all_rv.addItemDecoration(SpacesItemDecoration(dimen(this, R.dimen.dimen_6),
                dimen(this, R.dimen.dimen_9)))
        val navList = ArrayList<Navigation.Navi>()
        // Marks each navigation entry whose module matches a stored favourite, stopping at the
        // first match. Entries with no match keep whatever fav value they already had.
        for (favouritesModule in MyPreference.favouritesModules.items) {
            for (item in navs.items) {
                if (favouritesModule.module == item.module){
                    item.fav = true
                    break
                }
            }
        }
        navList.addAll(navs.items)
        // The callback branches on the item's fav flag. The visible view holder is updated
        // directly; it is null when the row is off screen, and then only the adapter state
        // changes.
        navAdapter = AdapterWorkAllNav(navList) {
            val vh = work_more_modules_all_rv.findViewHolderForAdapterPosition(it.index)
            if (it.item.fav){
                // When add returns false, a toast reports that the module can't be added, and the
                // tile is not updated.
                if(favAdapter.add(it.item)) {
                    if (vh != null) {
                        (vh as ViewHolderWorkAllNav).setFav(it.item.fav)
                    }
                }else{
                    SystemUtil.showToast(string(this@MoreEditActivity, R.string.work_cant_add_module))
                }
            }else{
                favAdapter.remove(it.item)
                if (vh != null) {
                    (vh as ViewHolderWorkAllNav).setFav(it.item.fav)
                }
            }
            // Adding or removing can change the favourites grid's height, so it is laid out again.
            work_more_modules_fav_rv.requestLayout()
        }
        work_more_modules_all_rv.adapter = navAdapter
    }

    private fun saveFav() {
        // A new Navigation wraps favAdapter's current list, which replaces the stored favourites.
        val navs = Navigation()
        navs.items = favAdapter.getData()
        MyPreference.favouritesModules = navs
        // The event lets subscribers know that the saved favourites changed.
        EventBus.getDefault().post(NavigationChangedEvent())
    }

    private fun showFav() {
       val fav = MyPreference.favouritesModules
        AnimatorUtil.alphaOut(work_more_navigation_bar_back)
        AnimatorUtil.alphaIn(work_more_navigation_bar_done)
        AnimatorUtil.alphaIn(work_more_navigation_bar_cancel)
        AnimatorUtil.alphaIn(work_more_navigation_bar_title_edit)
        AnimatorUtil.alphaOut(work_more_navigation_bar_title)

        containerOut(work_more_modules_container)

        // The grid is made visible before its alpha starts at 0, so the fade-in can be seen.
        work_more_modules_fav_rv.visibility = View.VISIBLE
        val set = AnimatorSet()
        val alpha = ObjectAnimator.ofFloat(work_more_modules_fav_rv, "alpha", 0f, 0.5f, 1f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())
        set.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
            }
        })
        set.play(alpha)
        set.start()
        // The adapter gets a fresh ArrayList holding the stored favourites, not the stored list
        // itself.
        val navList = ArrayList<Navigation.Navi>()
        navList.addAll(fav.items)
        favAdapter.setData(navList)
        // Turns on the edit controls on the all-modules tiles while in edit mode.
        navAdapter.showEditBtn(true)
        work_more_modules_fav_rv.visibility = View.VISIBLE
        work_more_modules_fav_rv.requestLayout()
    }

    private fun dismissFav(){
        AnimatorUtil.alphaOut(work_more_navigation_bar_done)
        AnimatorUtil.alphaOut(work_more_navigation_bar_cancel)
        AnimatorUtil.alphaIn(work_more_navigation_bar_back)
        AnimatorUtil.alphaIn(work_more_navigation_bar_title)
        AnimatorUtil.alphaOut(work_more_navigation_bar_title_edit)

        containerIn(work_more_modules_container)

        val set = AnimatorSet()
        val alpha = ObjectAnimator.ofFloat(work_more_modules_fav_rv, "alpha", 1f, 0.5f, 0f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())
        set.addListener(object : AnimatorListenerAdapter(){
            // The grid is set to GONE only once the fade-out ends, so the animation stays visible
            // until then.
            override fun onAnimationEnd(animation: Animator) {
                work_more_modules_fav_rv.visibility = View.GONE
            }
        })
        set.play(alpha)
        set.start()

        // Clearing here drops any unsaved edits to the favourites list. Done avoids losing them
        // because it saves before this runs.
        favAdapter.clear()
        navAdapter.showEditBtn(false)
    }

    private fun containerIn(v: View){
        val set = AnimatorSet()
        // The view must be visible before the animation, since containerOut leaves it GONE.
        v.visibility = View.VISIBLE
        val alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 0.8f, 1f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())
        // Slides the view up from 70 pixels below its place while it fades in, over the same
        // modulesDuration.
        val trans = ObjectAnimator.ofFloat(v, "translationY", 70f,0f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())

        set.play(alpha).with(trans)
        set.start()
    }

    private fun containerOut(v: View){
        val set = AnimatorSet()
        val alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.2f, 0f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())
        // Slides the view 70 pixels down while it fades out. containerIn starts from that same
        // offset.
        val trans = ObjectAnimator.ofFloat(v, "translationY", 0f,70f)
                .setDuration(MyApp.instance.resources
                        .getInteger(R.integer.modulesDuration).toLong())

        set.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                // Setting GONE at the end removes the hidden container from layout, so it takes no
                // space during editing.
                v.visibility = View.GONE
            }
        })
        set.play(alpha).with(trans)
        set.start()
    }
}

/*
 * Shows the user's favourite modules as a one-row icon preview and lets them edit that set. Edit
 * mode shows two four-column grids: favAdapter holds a working copy of the favourites, and
 * navAdapter lists every module with a fav flag on each Navi item. Taps in either grid move items
 * between the two and keep that flag in step. Done saves favAdapter's data to MyPreference, posts
 * NavigationChangedEvent, rebuilds the preview and leaves edit mode; Cancel only leaves edit mode.
 * The two animator fields let a fade-out still running be cancelled when its view is brought back.
 */
package com.cylelor.dafang.homepages.work

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.events.NavigationChangedEvent
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.AnimatorUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_work_more.*

import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_WORK_MODULES_MORE)
@AnalyzeScene("/modules/work/more")
class MoreEditActivity : BaseActivity() {

    /**
     * Both adapters are set in onCreate, and each one's click callback uses the other, so a tap
     * can only work once both are assigned.
     */
    private lateinit var favAdapter: AdapterWorkFavNav
    private lateinit var navAdapter: AdapterWorkAllNav
    // The fade-outs still running, cancelled when their view is shown again before they end.
    private var containerOutAnim: Animator? = null
    private var favOutAnim: Animator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_more)

        work_more_navigation_bar_back.setOnClickListener { finish() }
        // Done starts hidden because edit mode is off; showFav fades it in.
        work_more_navigation_bar_done.visibility = View.GONE
        initModulesPrev()
        initFavModules()
        initAllModules()
        work_more_navigation_bar_cancel.setOnClickListener {
            dismissFav()
        }
        work_more_navigation_bar_done.setOnClickListener {
            work_more_navigation_bar_title.text = string(R.string.work_modules_all)
            // saveFav must run before initModulesPrev, which reads the just-saved favourites, and
            // before dismissFav, which clears favAdapter, the source saveFav reads.
            saveFav()
            initModulesPrev()
            dismissFav()
            // Batch.copy may give null, and then no analytics event is sent; otherwise the event
            // carries the saved favourites as URL-encoded JSON.
            Batch.copy(batch)?.apply {
                eventId = "moreEditDone"
                reqContent = URLEncoder.encode(SlothGson.toJson(MyPreference.favouritesModules), "utf8")
                AnalyzeUtils.getInstance().onEvent(this)
            }
        }
    }

    /**
     * Builds the preview strip: as many favourite icons as fit, then a "more" icon after the last
     * one, then an Edit button pinned to the end.
     */
    private fun initModulesPrev() {
        // Runs again after Done, so old views are dropped first to avoid duplicates.
        work_more_modules_container.removeAllViews()
        val favModules = MyPreference.favouritesModules
        // Never added to the layout; it only measures the title width at the same text size.
        val tvMeasure = AppCompatTextView(this)

        tvMeasure.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_14).toFloat())
        val txtWidth =
                tvMeasure.paint.measureText(string(R.string.my_modules))
        // view width minus title width, edit width, padding and margin
        // this is the rest place we can put icons.
        val rest =
                getWidthPixels() -
                txtWidth -
                dimen(R.dimen.dimen_14) * 2 - dimen(R.dimen.dimen_48) - dimen(R.dimen.dimen_8)
        val unit = dimen(R.dimen.dimen_28) + dimen(R.dimen.dimen_4) // height + margin
        var imgRight = dimen(R.dimen.dimen_4) // first icon should have extra margin start.
        // Truncated count of icon slots: with, say, rest = 728 px and unit = 96 px, avg = 7.
        val avg = (rest / unit).toInt()
        for ((index, fv) in favModules.items.withIndex()) {
            // One slot is left for the "more" icon, so avg = 7 shows indexes 0–5, six icons. If
            // avg is 1 or less, no icons are added.
            if (index < (avg - 1)) {
                val imgMod = AppCompatImageView(this)
                // A remote icon URL wins; otherwise a mipmap is looked up from the module name.
                if (fv.icon.isNotEmpty()) {
                    GlideApp.with(this)
                            .load(fv.icon)
                            .centerCrop()
                            .dontAnimate()
                            .into(imgMod)
                } else {
                    imgMod.setImageResource(getMipmapResource(fv.module))
                }
                val lp = RelativeLayout.LayoutParams(dimen(R.dimen.dimen_28),
                        dimen(R.dimen.dimen_28))
                lp.addRule(RelativeLayout.CENTER_VERTICAL, 1)
                // Margins add up: the first icon sits at dimen_4 and each next one one unit
                // further along.
                lp.marginStart = imgRight
                imgRight += unit
                work_more_modules_container.addView(imgMod, lp)
            }
        }

        val imgMore = AppCompatImageView(this)
        imgMore.setImageDrawable(drawable(R.drawable.svg_more))
        val lpMore = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        lpMore.addRule(RelativeLayout.CENTER_VERTICAL, 1)
        // Placed one extra dimen_4 past the slot where the next icon would have gone.
        lpMore.marginStart = imgRight + dimen(R.dimen.dimen_4)
        work_more_modules_container.addView(imgMore, lpMore)

        val tvEdit = AppCompatTextView(this)
        // The only way into edit mode.
        tvEdit.setOnClickListener {
            showFav()
        }
        tvEdit.text = string(R.string.edit)
        tvEdit.gravity = Gravity.CENTER
        tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_13).toFloat())
        tvEdit.setTextColor(color(R.color.color_FF4F25))
        tvEdit.background = drawable(R.drawable.shap_board_btn_bg)
        val lp = RelativeLayout.LayoutParams(dimen(R.dimen.dimen_48), dimen(R.dimen.dimen_24))
        lp.marginEnd = dimen(R.dimen.dimen_14)
        lp.addRule(RelativeLayout.CENTER_VERTICAL, 1)
        lp.addRule(RelativeLayout.ALIGN_PARENT_END, 1)
        work_more_modules_container.addView(tvEdit, lp)
    }

    private fun initFavModules() {
        // Same four-column grid and spacing as the all-modules grid.
        work_more_modules_fav_rv.layoutManager = GridLayoutManager(this, 4)
        work_more_modules_fav_rv.setHasFixedSize(true)
        work_more_modules_fav_rv.addItemDecoration(SpacesItemDecoration(dimen(R.dimen.dimen_6), dimen(R.dimen.dimen_9)))
        favAdapter = AdapterWorkFavNav {
            // click on fav icon while in edit state.

            favAdapter.remove(it.index)
            (navAdapter).setFav(it.item.fav, it.item)
            // With setHasFixedSize(true), adapter changes don't resize the RecyclerView, so the
            // grid is asked to lay out again as its item count changes.
            work_more_modules_fav_rv.requestLayout()
        }
        work_more_modules_fav_rv.adapter = favAdapter
    }

    private fun initAllModules() {
        // The full module list, whose fav flags are set below before it reaches the adapter.
        val navigation = MyPreference.getNavigation()
        work_more_modules_all_rv.layoutManager = GridLayoutManager(this, 4)
        work_more_modules_all_rv.setHasFixedSize(true)
        work_more_modules_all_rv.addItemDecoration(SpacesItemDecoration(dimen(R.dimen.dimen_6), dimen(R.dimen.dimen_9)))
        val navItems = ArrayList<Navigation.Navi>()
        // make initial fav prev.
        for (fav in MyPreference.favouritesModules.items) {
            for (nav in navigation.items) {
                // Matches by module; the break flags only the first navigation item with that
                // module.
                if (fav.module == nav.module) {
                    nav.fav = true
                    break
                }
            }
        }

        // A new list, but the same Navi objects, so the flags just set are what navAdapter shows.
        navItems.addAll(navigation.items)
        navAdapter = AdapterWorkAllNav(navItems) {
            // click on fav icon while in edit state.
            val forAdapterPosition = work_more_modules_all_rv
                    .findViewHolderForAdapterPosition(it.index)
            if (it.item.fav) {
                // When add reports false, the item is not shown in the favourites grid.
                if (favAdapter.add(it.item)) {
                    if (forAdapterPosition != null) {
                        (forAdapterPosition as ViewHolderWorkAllNav).setFav(it.item.fav)
                    }
                } else {
                    // not added: the flag the holder flipped goes back, or the next tap would remove it
                    it.item.fav = false
                    SystemUtil.showToast(string(R.string.work_cant_add_module))
                }
            } else {
                //remove the fav module
                favAdapter.remove(it.item)
                if (forAdapterPosition != null) {
                    (forAdapterPosition as ViewHolderWorkAllNav).setFav(it.item.fav)
                }
            }
            // Same reason as in the favourites grid: the fixed-size grid must be asked to
            // re-measure.
            work_more_modules_fav_rv.requestLayout()
        }
        work_more_modules_all_rv.adapter = navAdapter
    }

    /**
     * Stores a new Navigation holding a copy of the favourites grid's items, then tells listeners
     * the navigation changed.
     */
    private fun saveFav() {
        val navigation = Navigation()
        navigation.items = favAdapter.getData().toMutableList()
        MyPreference.setFavouritesModules(navigation)
        EventBus.getDefault().post(NavigationChangedEvent())
    }


    private fun showFav() {
        val favModules = MyPreference.favouritesModules
        AnimatorUtil.alphaOut(work_more_navigation_bar_back)
        AnimatorUtil.alphaIn(work_more_navigation_bar_done)
        AnimatorUtil.alphaIn(work_more_navigation_bar_cancel)
        AnimatorUtil.alphaIn(work_more_navigation_bar_title_edit)
        AnimatorUtil.alphaOut(work_more_navigation_bar_title)

        // The preview strip slides down and fades while the favourites grid fades in.
        work_more_modules_container.containerOut()
        // Android's cancel() also runs onAnimationEnd, so the pending GONE from dismissFav fires
        // here, before the grid is made visible again.
        favOutAnim?.cancel()
        work_more_modules_fav_rv.visibility = View.VISIBLE
        AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })
            play(ObjectAnimator.ofFloat(work_more_modules_fav_rv, "alpha", 0.0f, 0.5f, 1.0f)
                    .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong()))
        }.start()
        // The adapter gets its own list, so edits don't change favModules.items until Done saves
        // them.
        val list = ArrayList<Navigation.Navi>()
        list.addAll(favModules.items)
        favAdapter.setData(list)
        // Switches the all-modules grid into its edit state.
        navAdapter.showEditBtn(true)

        work_more_modules_fav_rv.visibility = View.VISIBLE
        work_more_modules_fav_rv.requestLayout()
    }

    /**
     * Shared by Cancel and Done: restores the bar and preview, fades the favourites grid out and
     * empties its adapter.
     */
    private fun dismissFav() {

        AnimatorUtil.alphaOut(work_more_navigation_bar_done)
        AnimatorUtil.alphaOut(work_more_navigation_bar_cancel)
        AnimatorUtil.alphaIn(work_more_navigation_bar_back)
        AnimatorUtil.alphaIn(work_more_navigation_bar_title)
        AnimatorUtil.alphaOut(work_more_navigation_bar_title_edit)

        work_more_modules_container.containerIn()

        AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only hidden once the fade finishes, unless showFav cancels it first.
                    work_more_modules_fav_rv.visibility = View.GONE
                }
            })
            play(ObjectAnimator.ofFloat(work_more_modules_fav_rv, "alpha", 1.0f, 0.5f, 0.0f)
                    .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong()))
            // Kept so showFav can cancel this fade if edit mode is reopened before it ends.
            favOutAnim = this
        }.start()
        // Nothing is saved here, so on Cancel the working copy's edits are thrown away.
        favAdapter.clear()
        // Turns the all-modules grid's edit state off again.
        navAdapter.showEditBtn(false)
    }

    /**
     * Brings the preview back: fades in while sliding up from 70 px below its place.
     */
    private fun View.containerIn() {
        val animSet = AnimatorSet()
        // Cancelling runs the pending out-animation's end listener, which sets GONE, so that must
        // come before VISIBLE is set on the next line.
        containerOutAnim?.cancel()
        visibility = View.VISIBLE
        val animatorAlpha =
                ObjectAnimator.ofFloat(this, "alpha", 0.0f, 0.8f, 1.0f)
                .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong())
        val animatorTransY =
                ObjectAnimator.ofFloat(this, "translationY", 70.0f, 0.0f)
                .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong())
        animSet.apply {
            play(animatorAlpha).with(animatorTransY)
        }.start()

    }

    /**
     * Fades the preview out while sliding it 70 px down, then hides it when the animation ends.
     */
    private fun View.containerOut() {
        val animSet = AnimatorSet()
        val animatorAlpha =
                ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.2f, 0.0f)
                        .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong())
        val animatorTransY =
                ObjectAnimator.ofFloat(this, "translationY", 0.0f, 70.0f)
                        .setDuration(MyApp.getInstance().resources.getInteger(R.integer.modulesDuration).toLong())
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        // Kept so containerIn can cancel it if the preview is shown again mid-fade.
        containerOutAnim = animSet
        animSet.apply {
            play(animatorAlpha).with(animatorTransY)
        }.start()

    }
}

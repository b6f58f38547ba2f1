/*
 * Base fragment that inflates the layout named by getLayoutId, passes the root view to initViews,
 * and keeps that root for id lookups, click wiring and visibility changes. Subclasses implement
 * the two abstract methods and override onClick. The id helpers find views only after onCreateView
 * has stored the root. The status bar is styled on every resume and whenever the fragment is shown
 * again.
 */
package com.obdarex.common.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.activity.CommonActivity
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.Logger
import com.obdarex.common.util.WeakHandler

abstract class CommonFragment : Fragment(), View.OnClickListener {
    private var rootView: View? = null
    /**
     * Created on the first read, so every later read returns the same WeakHandler, and callers
     * cannot replace it.
     */
    var handler: Handler? = null
        get() {
            if (field == null) {
                field = WeakHandler(this)
            }
            return field
        }
        private set

    // Views looked up by id, kept until the fragment is destroyed
    private val viewCache = HashMap<Int, View>()

    var toolbar: Toolbar? = null

    fun <T : View?> findView(id: Int): T {
        return rootView?.findViewById<View>(id) as T
    }

    abstract fun initViews(view: View)

    abstract fun getLayoutId(): Int

    /**
     * A null task is ignored, and reading handler here creates the handler if it does not exist
     * yet.
     */
    fun postTask(task: Runnable?) {
        if (task != null && handler != null) {
            handler!!.post(task)
        }
    }

    fun postTaskDelayed(task: Runnable?, delayMillis: Long) {
        if (task != null && handler != null) {
            handler!!.postDelayed(task, delayMillis)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // Runs before the view is returned, so subclasses can already use findView and the other
        // lookup helpers inside initViews.
        initViews(rootView!!)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        applyImmersionBar()
    }

    /**
     * Hide and show transactions call this instead of onResume, so the bar is applied again when
     * the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            applyImmersionBar()
        }
    }

    open fun applyImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init()
    }

    open fun findCachedView(id: Int): View? {
        val view = if (rootView != null) rootView!!.findViewById<View>(id) else null
        if (view != null && !viewCache.containsKey(id)) {
            viewCache[id] = view
        }
        return view
    }

    /**
     * Throws if the id is not in the layout or belongs to a view of another type; the two helpers
     * below behave the same way.
     */
    open fun findTextView(id: Int): TextView {
        return findCachedView(id) as TextView
    }

    open fun findImageView(id: Int): ImageView {
        return findCachedView(id) as ImageView
    }

    open fun findEditText(id: Int): EditText {
        return findCachedView(id) as EditText
    }

    override fun onDestroy() {
        super.onDestroy()
        viewCache.clear()
    }

    protected fun setClickListeners(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                view.setDebouncedClickListener(this::onClick)
            }
        }
    }

    /**
     * Null ids and ids with no view in the layout are skipped, and each view found gets a
     * debounced listener that calls onClick.
     */
    protected fun setClickListenersById(vararg ids: Int?) {
        for (id in ids) {
            if (id != null) {
                val view = findCachedView(id)
                if (view != null) {
                    view.setDebouncedClickListener(this::onClick)
                }
            }
        }
    }

    /**
     * By default it only logs where it was called from; subclasses override it to handle the views
     * wired above.
     */
    override fun onClick(v: View?) {
        Logger.logCallerLocation()
    }

    open fun setViewsVisibility(visibility: Int, vararg ids: Int) {
        for (id in ids) {
            val view = findCachedView(id)
            view?.visibility = visibility
        }
    }

    open fun show(vararg ids: Int) {
        setViewsVisibility(View.VISIBLE, *ids)
    }

    /**
     * GONE frees the view's layout space, while setInvisible keeps it.
     */
    open fun hide(vararg ids: Int) {
        setViewsVisibility(View.GONE, *ids)
    }

    open fun setInvisible(vararg ids: Int) {
        setViewsVisibility(View.INVISIBLE, *ids)
    }

    fun showMessage(msg: String): Unit? {
        // Hosts that are a CommonActivity show the message through their own showToast, and any
        // other context gets a short Toast.
        return if (context is CommonActivity) {
            (context as CommonActivity).showToast(msg)
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Shows a subclass layout over a blurred image of the host activity's window. onCreateView
 * inflates getLayoutId() and wraps it in a BlurView with a fixed id. onViewCreated then finds that
 * wrapper and points it at the activity's decor view, so subclasses overriding it must call super.
 */
package com.obdarex.homecamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

/**
 * 用Activity的布局作为模糊背景的DialogFragment
 */
abstract class BlurDialogFragment : DialogFragment() {

    var blurDisabled = false
        private set

    /**
     * This fixed id lets onViewCreated find the wrapper, so inflated layouts must not reuse it.
     */
    private val blurViewId = 514214

    val blurRadius = 5f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return wrapInBlurView(inflater.inflate(getLayoutId(), container, false))
    }

    open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Matches the root view itself, since onCreateView returned the BlurView.
        val blurView: BlurView = view.findViewById(blurViewId)

        // Blurs whatever the activity's decor view draws and clears frames with that view's
        // background.
        blurView.setupWith(requireActivity().window.decorView as ViewGroup)
            .setFrameClearDrawable(requireActivity().window.decorView.background)
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
            .setBlurEnabled(!blurDisabled)
            .setBlurRadius(blurRadius)
    }

    private fun wrapInBlurView(view: View): ViewGroup {
        val blurView = BlurView(requireContext())
        blurView.id = blurViewId
        blurView.addView(view)
        return blurView
    }

    /**
     * 对话框的UI布局id
     */
    abstract fun getLayoutId(): Int
}

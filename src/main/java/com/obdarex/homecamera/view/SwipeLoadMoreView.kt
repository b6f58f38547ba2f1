/*
 * A plain centred TextView that SwipeRecyclerView uses as its load-more footer, changing only its
 * text with each loading state.
 */
package com.obdarex.homecamera.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.obdarex.common.util.DimenUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * The footer of the behaviors list: says whether more is loading, all is shown, or loading failed.
 */
class SwipeLoadMoreView(context: Context) : TextView(context), SwipeRecyclerView.LoadMoreView {
    init {
        gravity = Gravity.CENTER
        val padding = DimenUtils.dpToPx(context, 12f)
        setPadding(0, padding, 0, padding)
    }

    override fun onLoading() {
        text = "加载中..."
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        // Empty data wins over hasMore. A list that may still grow shows no text, and the end text
        // appears only when data exist and nothing more follows.
        text = if (dataEmpty) "暂无动态" else if (hasMore) "" else "没有更多了"
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener?) {
        text = ""
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        text = errorMessage
    }
}

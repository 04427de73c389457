/*
 * Builds a vertical layout of three stacked sections: a padded header, a scroll view that takes
 * all remaining height and wraps a padded content group, and a padded footer. The setters swap a
 * section by child index (0 header, 1 scroll view, 2 footer), so they depend on the children
 * staying in the order the constructor adds them. setContent is the exception: it replaces what
 * sits inside the scroll view, not a child of this layout.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritelor.core.util.Util;

public class HeaderFooterLayout extends LinearLayout {

    private ViewGroup mHeader;
    private ScrollView mContentScroll;
    private ViewGroup mContent;
    private ViewGroup mFooter;

    /**
     * Create a vertical layout with a header, scrolling content and a footer
     *
     * @param padding - padding in dp
     */
    public HeaderFooterLayout(Context c, int padding) {
        super(c);
        setOrientation(LinearLayout.VERTICAL);
        // Padding is converted from dp once and used on every side of header, content and footer;
        // for example, 8 dp on a density-2 screen gives 16 px.
        int padPx = Util.dpToPixel(padding);
        LinearLayout.LayoutParams lp;

        LinearLayout header = new LinearLayout(c);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(padPx, padPx, padPx, padPx);
        this.mHeader = header;
        addView(header);

        ScrollView content = new ScrollView(c);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1, with header and footer at wrap height, lets the scroll view fill the height
        // left between them.
        lp.weight = 1;
        this.mContentScroll = content;
        addView(content, lp);

        LinearLayout llContent = new LinearLayout(c);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setPadding(padPx, padPx, padPx, padPx);
        this.mContent = llContent;
        content.addView(llContent);

        LinearLayout footer = new LinearLayout(c);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(padPx, padPx, padPx, padPx);
        this.mFooter = footer;
        addView(footer);
    }

    public ViewGroup getHeader() {
        return mHeader;
    }

    public void setHeader(ViewGroup header) {
        removeView(mHeader);
        mHeader = header;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 keeps the new header above the scroll view. Its padding comes from the caller's
        // group, not from the constructor's value.
        addView(header, 0, lp);
    }

    public ScrollView getContentScroll() {
        return mContentScroll;
    }

    public void setContentScroll(ScrollView contentScroll) {
        removeView(mContentScroll);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        mContentScroll = contentScroll;
        // Index 1 puts the new scroll view back between header and footer. It keeps the weight so
        // it still fills the free height, but mContent still refers to the old scroll view's
        // child.
        addView(contentScroll, 1, lp);
    }

    public ViewGroup getContent() {
        return mContent;
    }

    public void setContent(ViewGroup content) {
        // A ScrollView holds a single child, so the old content is removed before the new group is
        // added.
        mContentScroll.removeAllViews();
        mContent = content;
        mContentScroll.addView(content);
    }

    public ViewGroup getFooter() {
        return mFooter;
    }

    public void setFooter(ViewGroup footer) {
        removeView(mFooter);
        mFooter = footer;
        // Index 2 assumes the header and scroll view are still the first two children. No layout
        // params are passed here, so the footer keeps its own params or gets the layout's
        // defaults.
        addView(footer, 2);
    }
}

/*
 * Shows one page of a comic chapter. newInstance stores the chapter and page indexes in the
 * argument Bundle, and onCreate reads them back and looks up the chapter in ChapterActivity's
 * static chapters array. onActivityCreated then fills the caption TextView and panel ImageView
 * from that chapter, so it depends on onCreate having set chapter first. onDestroy clears the
 * panel image.
 */
package com.bribevio.snapcoder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.ChapterActivity;
import com.bribevio.snapcoder.ChapterClass;
import com.bribevio.snapcoder.R;

public class ComicPageFragment extends Fragment {
    public static final String CHAP_KEY = "chap_key";
    public static final String PAGE_KEY = "page_key";
    /**
     * Passed as the second argument of getRef when choosing the panel image; it is static but not
     * final.
     */
    public static int INDEX_DEFAULT = -1;

    TextView descView;
    ImageView panelView;
    private ChapterClass chapter;

    private int chapNum = 0;
    private int pageNum = 0;

    public ComicPageFragment() {
        // Required empty public constructor
    }

    public static ComicPageFragment newInstance(int chapNum, int pageNum) {
        ComicPageFragment fragment = new ComicPageFragment();
        Bundle args = new Bundle();
        args.putInt(CHAP_KEY, chapNum);
        args.putInt(PAGE_KEY, pageNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chapNum = getArguments().getInt(CHAP_KEY);
            pageNum = getArguments().getInt(PAGE_KEY);
            // chapNum is used directly as an index into the static array, so it must be within
            // that array's bounds.
            chapter = ChapterActivity.chapters[chapNum];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_comic_page, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        descView = getView().findViewById(R.id.tv_comic_desc);
        switch (chapter.getChapType()) {
            case "Comic":
                // Indexes 0 and pageCount + 1 are the boundary pages; with a page count of 10,
                // pages 0 and 11 show the chapter description, or the caption for that index when
                // the description is null.
                if ((pageNum == 0) || (pageNum == chapter.getPageCount() + 1)) {
                    if (chapter.getDesc() != null) {
                        descView.setText(chapter.getDesc());
                    } else descView.setText(chapter.getCap(pageNum));
                } else {
                    // Pages between the boundaries get a caption only when the chapter marks
                    // captions as used; the text is then anchored to the bottom of the view.
                    if ((pageNum > 0) & chapter.getCapUsed()) {
                        descView.setText(chapter.getCap(pageNum));
                        descView.setGravity(Gravity.BOTTOM);
                    }
                }
                break;
            // Any chapter type other than "Comic" gets no caption, and the TextView is removed
            // from the layout with GONE.
            default:
                descView.setText("");
                descView.setVisibility(View.GONE);
                break;
        }
        panelView = getView().findViewById(R.id.iv_comic_image);
        Log.d("MYTAG", "pageNum: " + pageNum + " index default: " + INDEX_DEFAULT);
        // getRef returns a drawable resource id for this page, which setImageResource loads into
        // the panel.
        panelView.setImageResource(chapter.getRef(pageNum, INDEX_DEFAULT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the ImageView's reference to its drawable when the fragment is destroyed.
        panelView.setImageDrawable(null);
    }
}

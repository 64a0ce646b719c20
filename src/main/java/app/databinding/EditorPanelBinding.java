/*
 * Holds direct references to the editor panel's views. The constructor takes 28 views in a fixed
 * order and stores each once under its layout name. A second group of fields then points at some
 * of those same objects under other names, so several fields can be one view, and a change made
 * through one shows through the others. No view is created or looked up here, so the caller
 * decides which view fills each slot.
 */
package app.databinding;

import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.rosemoe.sora.widget.CodeEditor;

/**
 * The views of layout editor_panel that EditorPanelView uses. The buttons are named by their
 * place in the layout; EditorPanelView gives each its role.
 */
public final class EditorPanelBinding {
    /**
     * The nine ImageView buttons come first in the constructor, in the order declared here.
     */
    public final ImageView btnClose;
    public final ImageView btnReplace;
    public final ImageView btnReplaceAll;
    public final ImageView btnSearchNext;
    public final ImageView btnSearchPrev;
    public final ImageView btnSearchToggle;
    public final ImageView btnTabLeft;
    public final ImageView btnTabMenu;
    public final ImageView btnTabRight;
    public final CodeEditor editor;
    public final RecyclerView commitList;
    /** The git log panel. */
    public final LinearLayout content;
    /** The git diff / message panel. */
    public final LinearLayout errorContainer;
    public final TextView diffText;
    public final TextView diffTitle;
    public final ScrollView imageContainer;
    public final ImageView imagePreview;
    public final ProgressBar loadingIndicator;
    public final LinearLayout searchBar;
    public final EditText searchInput;
    /**
     * Also reachable as searchCount.
     */
    public final TextView matchCount;
    public final LinearLayout tabContainer;
    public final HorizontalScrollView tabScroll;
    public final TextView emptyState;
    public final TextView diffBanner;
    public final LinearLayout infoBanner;
    public final LinearLayout hintBanner;
    public final TextView title;
    // Other names the code reads for the same views
    public final LinearLayout logPanel;
    /**
     * Same object as errorContainer, the git diff / message panel.
     */
    public final LinearLayout diffPanel;
    /**
     * Same object as diffTitle.
     */
    public final TextView errorTitle;
    /**
     * Same object as diffText.
     */
    public final TextView errorMessage;
    /**
     * fileTitle and titleText both alias title, so three fields name one TextView.
     */
    public final TextView fileTitle;
    public final TextView titleText;
    /**
     * diffButton and editorContainer both alias btnReplaceAll, so anything set through one of the
     * three applies to the others.
     */
    public final ImageView diffButton;
    public final ImageView editorContainer;
    /**
     * Same object as matchCount.
     */
    public final TextView searchCount;
    /**
     * Same object as diffBanner.
     */
    public final TextView emptyView;

    /**
     * Views are matched by position, and many parameters share a type (nine ImageViews in a row,
     * several TextViews and LinearLayouts). A swapped argument still compiles but binds the wrong
     * view.
     */
    public EditorPanelBinding(ImageView btnClose, ImageView btnReplace, ImageView btnReplaceAll, ImageView btnSearchNext,
            ImageView btnSearchPrev, ImageView btnSearchToggle, ImageView btnTabLeft, ImageView btnTabMenu,
            ImageView btnTabRight, CodeEditor editor, RecyclerView commitList, LinearLayout content,
            LinearLayout errorContainer, TextView diffText, TextView diffTitle, ScrollView imageContainer,
            ImageView imagePreview, ProgressBar loadingIndicator, LinearLayout searchBar, EditText searchInput,
            TextView matchCount, LinearLayout tabContainer, HorizontalScrollView tabScroll, TextView emptyState,
            TextView diffBanner, LinearLayout infoBanner, LinearLayout hintBanner, TextView title) {
        this.btnClose = btnClose;
        this.btnReplace = btnReplace;
        this.btnReplaceAll = btnReplaceAll;
        this.btnSearchNext = btnSearchNext;
        this.btnSearchPrev = btnSearchPrev;
        this.btnSearchToggle = btnSearchToggle;
        this.btnTabLeft = btnTabLeft;
        this.btnTabMenu = btnTabMenu;
        this.btnTabRight = btnTabRight;
        this.editor = editor;
        this.commitList = commitList;
        this.content = content;
        this.errorContainer = errorContainer;
        this.diffText = diffText;
        this.diffTitle = diffTitle;
        this.imageContainer = imageContainer;
        this.imagePreview = imagePreview;
        this.loadingIndicator = loadingIndicator;
        this.searchBar = searchBar;
        this.searchInput = searchInput;
        this.matchCount = matchCount;
        this.tabContainer = tabContainer;
        this.tabScroll = tabScroll;
        this.emptyState = emptyState;
        this.diffBanner = diffBanner;
        this.infoBanner = infoBanner;
        this.hintBanner = hintBanner;
        this.title = title;
        // The aliases are set last, from parameters already stored, so each alias is the identical
        // object and not a separate view.
        this.logPanel = content;
        this.diffPanel = errorContainer;
        this.errorTitle = diffTitle;
        this.errorMessage = diffText;
        this.fileTitle = title;
        this.titleText = title;
        this.diffButton = btnReplaceAll;
        this.editorContainer = btnReplaceAll;
        this.searchCount = matchCount;
        this.emptyView = diffBanner;
    }
}

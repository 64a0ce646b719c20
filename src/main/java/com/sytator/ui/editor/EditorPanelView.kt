/*
 * Hosts a code editor panel with a tab strip, a search bar, an image preview and git change marks.
 * The init block inflates the layout, binds every child view and sets up TextMate highlighting
 * once per process. It then styles the editor and attaches the listeners. setTabs is the main
 * entry point. It redraws the tabs, then shows either the empty state, an image or the text
 * editor. When the selected text file changes, it saves the outgoing cursor and scroll into
 * viewStates, restores the incoming one, clears the line styles and starts the git load through
 * refreshGitDiff. switchSession swaps the whole viewStates map and the text size for each session
 * key. refreshGitDiff needs currentPath, gitService and coroutineScope to be set first.
 */
package com.sytator.ui.editor

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytator.R
import app.databinding.EditorPanelBinding
import app.dispatch.IndexedRunnable
import app.git.GitService
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.editor.git.EditorItemClickListener
import app.editor.git.EditorPanelClickListener
import app.editor.git.EditorResultCallback
import app.editor.git.DiffStyleCoroutine
import app.editor.git.EditorRefreshTask
import app.editor.git.OpenFileClickListener
import app.editor.git.SearchActionListener
import app.editor.git.SearchTextWatcher
import app.model.FileEntry
import textmate.TextMateHelper
import app.editor.git.loadDocument
import androidx.core.math.MathUtils
import io.github.rosemoe.sora.event.ContentChangeEvent
import io.github.rosemoe.sora.event.PublishSearchResultEvent
import io.github.rosemoe.sora.langs.textmate.TextMateColorScheme
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage
import io.github.rosemoe.sora.langs.textmate.registry.FileProviderRegistry
import io.github.rosemoe.sora.langs.textmate.registry.GrammarRegistry
import io.github.rosemoe.sora.langs.textmate.registry.ThemeRegistry
import io.github.rosemoe.sora.langs.textmate.registry.model.ThemeModel
import io.github.rosemoe.sora.langs.textmate.registry.provider.AssetsFileResolver
import io.github.rosemoe.sora.langs.textmate.registry.provider.FileResolver
import org.eclipse.tm4e.core.registry.IThemeSource
import app.editor2.EditorViewModel
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.math.max

/**
 * The inflated layout must contain every view id looked up in init, with the exact view types cast
 * there, or construction throws.
 */
class EditorPanelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {

    companion object {
        /**
         * Passed as the flags argument of hideSoftInputFromWindow, so 0 means no extra flags.
         */
        const val DEFAULT_VALUE = 0
    }
    @JvmField
    val binding: EditorPanelBinding
    @JvmField
    val editor: CodeEditor
    @JvmField
    var viewModel: EditorViewModel? = null
    /**
     * Path of the file currently shown and the key into viewStates. When it is null, saveViewState
     * and refreshGitDiff do nothing. switchSession sets it to null, so the next setTabs treats its
     * selected file as newly opened.
     */
    var currentPath: String? = null
    /**
     * True only while setTabs replaces the editor text, and false at all other times.
     */
    @JvmField
    var isUpdatingText = false
    var sessionKey: String? = null
    @JvmField
    var gitService: GitService? = null
    @JvmField var coroutineScope: CoroutineScope? = null
    /**
     * Maps a file path to Pair(cursor character index, vertical scroll offset). switchSession
     * replaces this object with the map of the new session, so no other code should keep a
     * reference to it across session switches.
     */
    var viewStates: MutableMap<String, Pair<Int, Int>> = LinkedHashMap()
    /**
     * Session key mapped to that session's viewStates map. The map is stored by reference, so
     * writes to viewStates during a session land in the same object.
     */
    val sessionViewStates = HashMap<String, MutableMap<String, Pair<Int, Int>>>()
    /**
     * Text size in pixels for each session, read from getTextSizePx when leaving a session.
     */
    val sessionTextSizes = HashMap<String, Float>()
    @JvmField
    var gitRoot: String? = null
    @JvmField
    var lineChanges: Map<*, *> = emptyMap<Any, Any>()
    /**
     * Language id last applied to the editor. setTabs builds a new TextMateLanguage only when a
     * file's languageId differs from it.
     */
    var languageId = "text"

    var isSearchVisible = false
    @JvmField var tabJob: Job? = null
    /** Set while the editor shows a diff read-only; Save waits and the diff button restores the file. */
    @JvmField var showingDiff = false
    /** Diff view line kinds by 0-based line of the shown diff text. */
    @JvmField var diffLineKinds: Map<*, *> = emptyMap<Any, Any>()

    fun setCoroutineScope(scope: CoroutineScope) { coroutineScope = scope }

    fun setGitService(service: GitService?) { gitService = service }

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false and then added explicitly, so viewRoot is the layout's
        // own root rather than this panel.
        val viewRoot = inflater.inflate(R.layout.editor_panel, this, false)
        addView(viewRoot)

        // Look up a child view of the inflated layout, failing on the first missing one
        fun requireChild(id: Int): View = viewRoot.findViewById<View>(id)
            ?: throw NullPointerException("Missing required view with ID: " + viewRoot.resources.getResourceName(id))

        // The first missing id throws a NullPointerException that names the resource. A view of
        // the wrong type fails with a ClassCastException at its cast.
        binding = EditorPanelBinding(
            requireChild(R.id.btn_close) as ImageView,
            requireChild(R.id.btn_replace) as ImageView,
            requireChild(R.id.btn_replace_all) as ImageView,
            requireChild(R.id.btn_search_next) as ImageView,
            requireChild(R.id.btn_search_prev) as ImageView,
            requireChild(R.id.btn_search_toggle) as ImageView,
            requireChild(R.id.btn_tab_left) as ImageView,
            requireChild(R.id.btn_tab_menu) as ImageView,
            requireChild(R.id.btn_tab_right) as ImageView,
            requireChild(R.id.editor) as CodeEditor,
            requireChild(R.id.commit_list) as RecyclerView,
            requireChild(R.id.content) as LinearLayout,
            requireChild(R.id.error_container) as LinearLayout,
            requireChild(R.id.diff_text) as TextView,
            requireChild(R.id.diff_title) as TextView,
            requireChild(R.id.image_container) as ScrollView,
            requireChild(R.id.image_preview) as ImageView,
            requireChild(R.id.loading_indicator) as ProgressBar,
            requireChild(R.id.search_bar) as LinearLayout,
            requireChild(R.id.search_input) as EditText,
            requireChild(R.id.match_count) as TextView,
            requireChild(R.id.tab_container) as LinearLayout,
            requireChild(R.id.tab_scroll) as HorizontalScrollView,
            requireChild(R.id.empty_state) as TextView,
            requireChild(R.id.diff_banner) as TextView,
            requireChild(R.id.info_banner) as LinearLayout,
            requireChild(R.id.hint_banner) as LinearLayout,
            requireChild(R.id.title) as TextView
        )
        orientation = VERTICAL

        editor = binding.editor

        // Apply TextMate syntax highlighting
        synchronized(TextMateHelper) {
            // The check and setup both run under the TextMateHelper lock, so only the first panel
            // to be built registers providers, the theme and grammars. If any step throws,
            // initialized stays false and the next panel retries.
            if (!TextMateHelper.initialized) {
                try {
                    val fileRegistry = FileProviderRegistry.getInstance()
                    val assets = context.applicationContext.assets
                    val resolver = AssetsFileResolver(assets)
                    synchronized(fileRegistry) {
                        if (resolver !== FileResolver.DEFAULT) {
                            fileRegistry.addFileProvider(resolver)
                        }
                    }
                    val themeRegistry = ThemeRegistry.getInstance()
                    // The theme is read through the file provider registry, so the asset resolver
                    // must be registered before this line.
                    val themeSource = IThemeSource.fromInputStream(FileProviderRegistry.getInstance().tryGetInputStream("textmate/themes/darcula.json"), "textmate/themes/darcula.json", null)
                    val theme = ThemeModel(themeSource, "darcula")
                    theme.isDark = true
                    themeRegistry.loadTheme(theme)
                    themeRegistry.setTheme("darcula")
                    GrammarRegistry.getInstance().loadGrammars("textmate/languages.json")
                    // Set only after the theme and grammars have loaded without an exception.
                    TextMateHelper.initialized = true
                } catch (ex: Exception) {
                    Log.e("TextMateHelper", "Failed to initialize TextMate", ex)
                }
            }
        }
        // Runs for every panel, even when setup above failed. Failures are only logged and the
        // editor keeps whatever colour scheme it had.
        try {
            val themeRegistry = ThemeRegistry.getInstance()
            val registry = ThemeRegistry.getInstance()
            val theme = themeRegistry.currentThemeModel
            editor.setColorScheme(TextMateColorScheme.create(registry, theme))
        } catch (ex: Exception) {
            Log.e("TextMateHelper", "Failed to apply TextMate theme", ex)
        }

        editor.setTypefaceText(Typeface.MONOSPACE)
        editor.setTypefaceLineNumber(Typeface.MONOSPACE)
        // Default size in the units of setTextSize. switchSession later restores a saved size in
        // pixels instead.
        editor.setTextSize(13f)
        editor.setLineNumberEnabled(true)
        editor.setWordwrap(false)
        editor.setInterceptParentHorizontalScrollIfNeeded(true)

        editor.subscribeEvent(ContentChangeEvent::class.java, EditorResultCallback(this, 0))
        // A late highlighting result replaces the Styles that held the git marks or diff colours: add them again
        (editor as MarkedCodeEditor).onStylesSet = Runnable {
            // In diff mode the diff colours are rebuilt through EditorRefreshTask. Otherwise the
            // current lineChanges are reapplied by calling invokeSuspend directly on the calling
            // thread.
            if (showingDiff) EditorRefreshTask(this, 0).run() else DiffStyleCoroutine(this, lineChanges, null).invokeSuspend(Unit)
        }

        // Wire search bar buttons
        binding.btnSearchToggle.setOnClickListener(EditorPanelClickListener(this, 3))
        binding.btnReplace.setOnClickListener(EditorPanelClickListener(this, 4))
        binding.btnReplaceAll.setOnClickListener(EditorPanelClickListener(this, 5))
        binding.btnClose.setOnClickListener(EditorPanelClickListener(this, 6))
        binding.btnSearchNext.setOnClickListener(EditorPanelClickListener(this, 7))
        binding.btnSearchPrev.setOnClickListener(EditorPanelClickListener(this, 8))

        binding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        binding.searchInput.setOnEditorActionListener(SearchActionListener(this))

        // Tab navigation buttons
        binding.btnTabLeft.setOnClickListener(EditorPanelClickListener(this, 0))
        binding.btnTabRight.setOnClickListener(EditorPanelClickListener(this, 1))
        binding.btnTabMenu.setOnClickListener(EditorPanelClickListener(this, 2))

        // The same callback class as the content-change subscriber, but with variant 1 for search
        // results.
        editor.subscribeEvent(PublishSearchResultEvent::class.java, EditorResultCallback(this, 1))
    }

    /**
     * Hide the search bar and clear highlights when user closes it.
     */
    fun hideSearchBar() {
        binding.searchBar.visibility = GONE

        // Search is stopped before the input is cleared, and the counter is reset to "0/0"
        // directly rather than waiting for a search result event.
        editor.searcher.stopSearch()
        binding.searchInput.setText("")
        binding.matchCount.text = "0/0"

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden using the search input's window token, then focus returns to the
        // editor.
        imm.hideSoftInputFromWindow(binding.searchInput.windowToken, DEFAULT_VALUE)

        editor.requestFocus()
    }

    /**
     * Update match count display based on the selected match and total match count.
     */
    fun updateSearchCount() {
        val searcher = editor.searcher
        // Without a query the counter shows "0/0" whatever the cursor holds.
        if (!searcher.hasQuery()) {
            binding.matchCount.text = "0/0"
            return
        }
        val cursor = editor.cursor
        // With a selection the searcher's current match index is used; without one it is -1.
        // Because the display adds 1, no selection shows "0/total", and a selection on the third
        // match of 7 shows "3/7".
        val cursorIndex = if (cursor.isSelected) {

            // Find which match index corresponds to the selected range
            // by binary search through match positions
            var index = searcher.currentMatchedPositionIndex
            index
        } else {
            -1
        }

        val matchIndex = cursorIndex + 1
        val total = searcher.matchedPositionCount
        binding.matchCount.text = "$matchIndex/$total"
    }

    /**
     * Show an error state in the editor panel.
     */
    fun showLoadError(title: String, message: String) {
        // Only the error container and content views change; editor and image visibility are left
        // as they were.
        binding.errorContainer.visibility = VISIBLE
        binding.content.visibility = GONE
        binding.errorTitle.text = title
        binding.errorMessage.text = message
    }

    /**
     * Scroll to a 1-based line and column and place the cursor there.
     */
    fun revealLineRange(line: Int, column: Int) {
        val zeroStart = max(line - 1, 0)
        val zeroEnd = max(column - 1, 0)
        if (zeroStart >= editor.getText().lineCount) return
        var endZero = zeroEnd
        if (endZero > editor.getText().getColumnCount(zeroStart)) {
            endZero = editor.getText().getColumnCount(zeroStart)
        }
        val rowHeight = editor.getRowHeight()
        // Puts the middle of the target row at the middle of the view, then clamps the result to
        // 0..scrollMaxY. For example, with a row height of 40, line index 9 and a height of 800:
        // 360 - 400 + 20 = -20, which clamps to 0.
        val scrollToY = rowHeight * zeroStart - (editor.getHeight() / 2)
        val scrollTarget = rowHeight / 2
        val clampedScroll = MathUtils.clamp(scrollToY + scrollTarget, 0, editor.getScrollMaxY())

        // Stops any running fling first, then scrolls by the difference from the current offset so
        // the scroll ends exactly at clampedScroll.
        editor.getScroller().forceFinished(true)
        editor.getScroller().startScroll(
            editor.getOffsetX(),
            editor.getOffsetY(),
            0,
            clampedScroll - editor.getOffsetY()
        )
        editor.setSelection(zeroStart, endZero)
        editor.requestFocus()
        editor.invalidate()

        // Save view state
        val cursorIndex = editor.getText().getIndexer().getCharPosition(zeroStart, endZero).index
        currentPath?.let {
            viewStates[it] = Pair(cursorIndex, clampedScroll)
        }
    }

    /**
     * Start a background git task for the current file.
     */
    fun refreshGitDiff() {
        // Each missing precondition returns silently. The path and service are captured now, so a
        // tab switch after the launch does not change which file the task loads.
        val key = currentPath ?: return
        val gs = gitService ?: return
        val scope = coroutineScope ?: return
        scope.launch {
            loadDocument(this@EditorPanelView, gs, key)
        }
    }

    /** Reloads the git marks of the current file, e.g. after it was saved. */
    fun refresh() {
        refreshGitDiff()
    }

    /**
     * Stores the left end of the selection as a character index, plus the current vertical offset,
     * replacing any earlier entry for the path. It does nothing when no path is shown.
     */
    fun saveViewState() {
        currentPath?.let { key ->
            val cursor = editor.getCursor()
            val indexer = editor.getText().getIndexer()
            val left = cursor.left()
            val cursorIndex = indexer.getCharPosition(left.line, left.column).index
            val scrollY = editor.getOffsetY()
            viewStates[key] = Pair(cursorIndex, scrollY)
        }
    }

    fun sendKeyPress(keyCode: Int) {
        // Both events go to the editor synchronously, down before up, as a single key press.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        val up = KeyEvent(KeyEvent.ACTION_UP, keyCode)
        editor.dispatchKeyEvent(down)
        editor.dispatchKeyEvent(up)
    }

    fun switchSession(sessionKey: String) {
        // Switching to the active session is a no-op, so its state is not saved or reloaded.
        if (sessionKey == this.sessionKey) return
        this.sessionKey?.let { old ->
            saveViewState()
            sessionViewStates[old] = viewStates
            sessionTextSizes[old] = editor.getTextSizePx()
        }
        this.sessionKey = sessionKey
        // A session seen for the first time gets an empty map, so none of its files has a saved
        // position.
        val restored = sessionViewStates.getOrPut(sessionKey) { LinkedHashMap() }
        viewStates = restored
        val savedSize = sessionTextSizes[sessionKey]
        // The size is restored only if the session had one saved; otherwise the current size
        // carries over.
        if (savedSize != null) {
            editor.setTextSizePx(savedSize)
        }
        // Clearing the path makes the next setTabs restore the selected file's state from the new
        // session's map. It also keeps saveViewState from writing the old path into that map.
        currentPath = null
    }

    fun setEditorFontSize(size: Float) {
        // Not recorded in sessionTextSizes until the session is left.
        editor.setTextSize(size)
    }

    fun setLineNumbersEnabled(enabled: Boolean) {
        editor.setLineNumberEnabled(enabled)
    }

    fun setWordWrap(enabled: Boolean) {
        editor.setWordwrap(enabled)
    }

    /**
     * Rebuilds every tab view on each call. An empty list hides the content views but leaves
     * currentPath unchanged. A selectedIndex outside the list draws tabs with none selected and
     * leaves the content area untouched.
     */
    fun setTabs(selectedIndex: Int, tabs: List<FileEntry>) {
        // Clear existing tab views immediately so a second call doesn't duplicate tabs.
        binding.tabContainer.removeAllViews()

        if (tabs.isEmpty()) {
            // Returns before touching currentPath or the tab strip buttons, so only the content
            // area and search controls are hidden.
            binding.emptyState.visibility = View.VISIBLE
            editor.visibility = View.GONE
            binding.imageContainer.visibility = View.GONE
            binding.title.visibility = View.GONE
            binding.btnSearchToggle.visibility = View.GONE
            binding.btnReplace.visibility = View.GONE
            binding.btnReplaceAll.visibility = View.GONE
            binding.btnClose.visibility = View.GONE
            binding.errorContainer.visibility = View.GONE
            binding.content.visibility = View.GONE
            return
        }

        binding.emptyState.visibility = View.GONE

        val tabContainer = binding.tabContainer

        // Each tab is inflated fresh. Its index i is given to both listeners, so indices refer to
        // positions in this tabs list.
        for (i in tabs.indices) {
            val file = tabs[i]
            val tab = LayoutInflater.from(context).inflate(R.layout.tab_item, tabContainer, false)
            val tabLabel = tab.findViewById<TextView>(R.id.tab_label)
            val tabClose = tab.findViewById<View>(R.id.tab_close)
            val tabDot = tab.findViewById<View>(R.id.tab_dot)

            tabLabel.text = file.name

            // For the selected tab, layer 1 is inset from the bottom by borderHeight, so the green
            // layer shows only as a bottom strip of 2dp. At density 3 that strip is 6 pixels.
            if (i == selectedIndex) {
                tabLabel.setTextColor(0xFFFFFFFF.toInt())
                val dp = resources.displayMetrics.density
                val borderHeight = (2 * dp).toInt()
                val bg = android.graphics.drawable.LayerDrawable(
                    arrayOf<android.graphics.drawable.Drawable>(
                        android.graphics.drawable.ColorDrawable(0xFF4CAF50.toInt()),
                        android.graphics.drawable.ColorDrawable(0xFF2D2D2D.toInt())
                    )
                )
                bg.setLayerInset(1, 0, 0, 0, borderHeight)
                tab.background = bg
            } else {
                tabLabel.setTextColor(0xFF858585.toInt())
                tab.setBackgroundColor(0xFF1E1E1E.toInt())
            }

            // Show modified dot if content differs from original
            if (file.original != file.modified) {
                tabDot.visibility = View.VISIBLE
                val dotBg = tabDot.background
                // The dot is tinted only when its background is a GradientDrawable; otherwise it
                // keeps its own colour.
                if (dotBg is GradientDrawable) {
                    dotBg.setColor(0xFFD4D4D4.toInt())
                }
            } else {
                tabDot.visibility = View.GONE
            }

            // Click to switch tab
            tab.setOnClickListener(EditorItemClickListener(this, i))

            // Close button
            tabClose.setOnClickListener(OpenFileClickListener(file, this, i))

            tabContainer.addView(tab)
        }

        // Scroll selected tab into view
        if (selectedIndex in tabs.indices) {
            // Posted rather than run now, so it runs after the tab views just added have gone
            // through layout.
            tabContainer.post(IndexedRunnable(selectedIndex, 2, this))
        }

        // The content area is updated only for a selectedIndex inside the list.
        if (selectedIndex in tabs.indices) {
            val file = tabs[selectedIndex]
            binding.title.text = file.path
            binding.title.visibility = View.VISIBLE

            val bytes = file.imageBytes
            if (bytes != null) {
                // The outgoing text file keeps its cursor and scroll, as on a switch between text files.
                if (currentPath != file.path && currentPath != null) saveViewState()
                binding.errorContainer.visibility = View.GONE
                binding.content.visibility = View.GONE
                binding.editor.visibility = View.GONE
                binding.imageContainer.visibility = View.VISIBLE
                binding.btnSearchToggle.visibility = View.GONE
                binding.btnReplace.visibility = View.GONE
                binding.btnReplaceAll.visibility = View.GONE
                binding.btnClose.visibility = View.GONE

                // decodeByteArray returns null for data it cannot decode. In that case the preview
                // is cleared and the title marks the format as unsupported.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    binding.imagePreview.setImageBitmap(bitmap)
                } else {
                    binding.imagePreview.setImageDrawable(null)
                    binding.title.text = "${file.path} (unsupported format)"
                }
                // The image path becomes currentPath, so selecting a text file afterwards counts
                // as a file change.
                currentPath = file.path
            } else {
                binding.editor.visibility = View.VISIBLE
                binding.imageContainer.visibility = View.GONE
                binding.btnReplace.visibility = View.VISIBLE
                binding.btnReplaceAll.visibility = View.VISIBLE
                binding.btnClose.visibility = View.VISIBLE
                // The search toggle is visible only when the file's modified text differs from its
                // original.
                binding.btnSearchToggle.visibility = if (file.original != file.modified) View.VISIBLE else View.GONE

                // Saving the outgoing file happens before setText replaces the content, so its
                // stored index refers to the outgoing text.
                val sameFile = currentPath == file.path
                if (!sameFile && currentPath != null) {
                    saveViewState()
                }

                // Switch TextMate language if the file's language changed
                if (file.languageId != languageId) {
                    languageId = file.languageId
                    val scopeName = TextMateHelper.scopeNames[file.languageId]
                    // With no scope mapping, or a failed create, the previous language stays
                    // active. languageId is still updated, so the same id is not retried until a
                    // different one comes in.
                    val lang = if (scopeName == null) {
                        Log.w("TextMateHelper", "No scope name mapping for languageId: ${file.languageId}")
                        null
                    } else {
                        try {
                            TextMateLanguage.create(scopeName, true)
                        } catch (e: Exception) {
                            Log.e("TextMateHelper", "Failed to create TextMateLanguage for ${file.languageId} ($scopeName)", e)
                            null
                        }
                    }
                    if (lang != null) {
                        editor.setEditorLanguage(lang)
                    }
                }

                // Replace the editor content only when it differs
                val modified = file.modified
                // The text is replaced only when it differs, so reselecting a file whose text is
                // unchanged keeps its cursor and undo position.
                if (editor.getText().toString() != modified) {
                    isUpdatingText = true
                    editor.setText(modified)
                    isUpdatingText = false
                }

                if (!sameFile) {
                    currentPath = file.path
                    val target = modified.length
                    val state = viewStates[file.path]
                    if (state != null) {
                        val cursorIndex = state.first
                        val scrollY = state.second
                        // The saved index is clamped to the new text length, because the file may
                        // have shrunk. For example, a saved 500 with a 300-character text gives
                        // 300, the end of the text.
                        val clampedCursor = MathUtils.clamp(cursorIndex, 0, target)
                        val textPos = editor.getText().getIndexer().getCharPosition(clampedCursor)
                        editor.setSelection(textPos.line, textPos.column)
                        // A scroll of 0 is not applied, and the editor keeps the offset it had
                        // after the text change.
                        if (scrollY > 0) {
                            editor.getScroller().forceFinished(true)
                            editor.getScroller().startScroll(
                                editor.getOffsetX(),
                                editor.getOffsetY(),
                                0,
                                scrollY - editor.getOffsetY()
                            )
                            editor.invalidate()
                        }
                    }
                    // Reset for the new file, so a git root from the previous file is not reused.
                    gitRoot = null

                    // Ensure no stale code styles carry over to the new file
                    lineChanges = emptyMap<Any, Any>()
                    editor.styles?.eraseAllLineStyles()
                    editor.invalidate()

                    // Error and content panels from the previous file are hidden.
                    binding.errorContainer.visibility = View.GONE
                    binding.content.visibility = View.GONE

                    // Start the git task for the new file
                    refreshGitDiff()
                }
            }
        }
    }

}

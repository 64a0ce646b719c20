/*
 * Hosts the SSH workspace screen and wires the views of its layout to four view models and to
 * numbered WorkspaceCallback, WorkspaceAction, WorkspaceActionListener and WorkspaceCallbacks
 * objects, which receive the activity and do the handling. Panel state lives in plain fields: the
 * shown flags, the two ratios and connectionsShown. applyPanelLayout is the one place that turns
 * them into visibility, widths and weights, so callers change a field and then call it. After each
 * terminal layout a changed grid size is handed to a coroutine. Voice input uses one
 * VoiceInputDialog at a time, held in voiceDialog, and dismissing it resets the mic state and the
 * recognizer.
 */
package com.sytator.ui.workspace

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.speech.SpeechRecognizer
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.connection.PreferencesHolder
import app.dispatch.DispatchRunnable
import app.editor2.ConnectionViewModel
import app.editor2.EditorViewModel
import app.editor2.FileTreeViewModel
import app.editor2.SessionViewModel
import app.terminal.VoiceInputDialog
import app.terminal.RecordingIndicatorView
import app.workspace.ConnectionListView
import app.workspace.DialogChoiceListener
import app.workspace.FocusChangeHandler
import app.workspace.ProfileListListener
import app.workspace.MicButtonLayouter
import app.workspace.MicButtonTouchListener
import app.workspace.SplitHandleLayoutListener
import app.workspace.SplitSizeUpdateCoroutine
import app.workspace.WorkspaceAction
import app.workspace.WorkspaceActionListener
import app.workspace.WorkspaceCallback
import app.workspace.WorkspaceCallbacks
import app.workspace.WorkspaceLifecycleCoroutine
import com.sytator.R
import com.sytator.service.SshConnectionService
import com.sytator.ui.editor.EditorPanelView
import com.sytator.ui.filetree.FileTreePanelView
import com.sytator.ui.terminal.KeyboardToolbarView
import com.sytator.ui.terminal.TerminalView
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The workspace for one or more SSH sessions: session tabs, the terminal with its keyboard
 * toolbar and floating keys, the file tree side panel and the editor split. Started with the
 * extra "profile_id", which is connected at once.
 */
@AndroidEntryPoint
class WorkspaceActivity : AppCompatActivity(), GeneratedComponentManagerHolder {
    // ---- Hilt base (what the generated Hilt_WorkspaceActivity holds), written out ----
    private var savedStateHandleHolder: SavedStateHandleHolder? = null
    /**
     * Created lazily; the volatile read lets the fast path skip the lock once the manager is set.
     */
    @Volatile private var componentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()
    /**
     * Ensures injection happens only once, even if the context-available callback runs more than
     * once.
     */
    private var injected = false

    init {
        // Injection runs when the context becomes available, during super.onCreate, so
        // preferencesHolder is set before the body of onCreate reads it.
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                (generatedComponent() as WorkspaceActivity_GeneratedInjector).injectWorkspaceActivity(this)
            }
        }
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun componentManager(): ActivityComponentManager {
        // Fast path without locking; the synchronized block checks again, so two threads never
        // create two managers.
        componentManager?.let { return it }
        synchronized(componentManagerLock) {
            return componentManager ?: ActivityComponentManager(this).also { componentManager = it }
        }
    }

    /**
     * Wraps the default factory so view models created through viewModels() can get injected
     * dependencies.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
    // ---- end of the Hilt base ----

    companion object {
        /** Removes the runnable held by [holder] from [v]'s queue and empties the holder. */
        @JvmStatic
        fun clearPendingAction(holder: Ref.ObjectRef<Runnable?>, v: View) {
            // An empty holder stays empty and no callback is removed; otherwise the runnable is
            // removed and the holder is cleared, so a second call does nothing.
            val pending = holder.element
            if (pending != null) v.removeCallbacks(pending)
            holder.element = null
        }
    }

    @Inject
    lateinit var preferencesHolder: PreferencesHolder

    private val sessionVm: SessionViewModel by viewModels()
    private val editorVm: EditorViewModel by viewModels()
    private val treeVm: FileTreeViewModel by viewModels()
    val stateViewModel: ConnectionViewModel by viewModels()

    /**
     * The JVM names make these look like property getters to Java-side callers, while Kotlin code
     * calls them as functions.
     */
    @JvmName("getSessionViewModel")
    fun sessionViewModel(): SessionViewModel = sessionVm

    @JvmName("getEditorViewModel")
    fun editorModel(): EditorViewModel = editorVm

    @JvmName("getFileTreeViewModel")
    fun fileTreeModel(): FileTreeViewModel = treeVm

    // Views
    lateinit var rootView: View
    lateinit var sessionTabBar: SessionTabBar
    lateinit var fileTreePanel: FileTreePanelView
    lateinit var editorPanel: EditorPanelView
    lateinit var terminalView: TerminalView
    lateinit var keyboardToolbar: KeyboardToolbarView
    lateinit var overlayConnecting: View
    lateinit var textConnectingStatus: TextView
    lateinit var statusDot: View
    lateinit var textTitle: TextView
    @JvmField var transcriptView: TextView? = null
    @JvmField var sidePanelHandle: View? = null
    @JvmField var editorTerminalFrame: View? = null
    @JvmField var editorSplitHandle: View? = null
    @JvmField var splitHandle: SplitHandleView? = null
    @JvmField var bottomPanel: View? = null
    @JvmField var sidePanel: View? = null
    @JvmField var micButton: FrameLayout? = null
    @JvmField var recordingIndicator: RecordingIndicatorView? = null
    @JvmField var connectionListView: ConnectionListView? = null
    @JvmField var profileListListener: ProfileListListener? = null

    // Panel layout
    @JvmField var sidePanelShown = false
    @JvmField var editorSplitShown = false
    @JvmField var showingEditor = false
    @JvmField var pendingEditorClose = false
    /**
     * showEditor sets this to "editor" and hideEditorPanel sets it back to "terminal";
     * showEditorPanel alone leaves it unchanged.
     */
    @JvmField var currentPanel = "terminal"
    /**
     * Fraction of the row's free width given to the side panel; 0.3 of 1000 px gives 300 px.
     */
    @JvmField var sidePanelRatio = 0.3f
    /**
     * The editor's weight in split mode; the terminal frame gets 1 minus this, so 0.5 splits
     * evenly.
     */
    @JvmField var editorSplitRatio = 0.5f
    /**
     * True on screens narrower than 600 dp; it chooses how a file tapped in the terminal is
     * opened.
     */
    @JvmField var compactLayout = false
    @JvmField var relayoutOnInsets = true
    @JvmField var connectionsShown = false
    @JvmField var connectionsJob: Job? = null

    // Sessions and terminal size
    @JvmField var activeSessionId: String? = null
    @JvmField var skipSessionSync = false
    /**
     * Set by applyPanelLayout before it requests a relayout, along with the posted
     * DispatchRunnable 18.
     */
    @JvmField var resizeLocked = false
    /**
     * The grid size last recorded; onTerminalLayout skips layouts that report the same pair.
     */
    var lastCols = 0
    var lastRows = 0
    private var resizeJob: Job? = null

    // Voice input and the floating mic button
    @JvmField var voiceDialog: VoiceInputDialog? = null
    @JvmField var speechRecognizer: SpeechRecognizer? = null
    @JvmField var continuousListening = false
    @JvmField var voiceStartPending = false
    @JvmField var savedButtonY = -1f
    var isRecording = false
    /**
     * The same BooleanRef is handed to MicButtonTouchListener, so stopVoiceInput clearing it is
     * seen by the touch handling.
     */
    private val micState = Ref.BooleanRef()
    /**
     * Idle size of the recording indicator in px; hideRecordingOverlay shrinks the indicator back
     * to it.
     */
    private var micIdleSize = 0

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    @JvmField
    val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), callbacks(0) as ActivityResultCallback<Uri?>)

    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), callbacks(1) as ActivityResultCallback<Boolean>)

    /**
     * One WorkspaceCallbacks class serves several roles chosen by kind; the unchecked cast lets it
     * pass as whichever callback type each launcher needs.
     */
    @Suppress("UNCHECKED_CAST")
    private fun callbacks(kind: Int): ActivityResultCallback<*> = WorkspaceCallbacks(this, kind) as ActivityResultCallback<*>

    /**
     * Throws if the id is missing from the layout, so a layout mismatch fails at once in onCreate.
     */
    private fun <T : View> find(id: Int): T = ActivityCompat.requireViewById(this, id)

    /**
     * Wraps a WorkspaceCallback in a Kotlin lambda; each call builds its own instance.
     */
    private fun callback(id: Int): (Any?) -> Unit {
        val c = WorkspaceCallback(this, id)
        return { c.invoke(it) }
    }

    private fun action(id: Int): () -> Unit {
        val a = WorkspaceAction(this, id)
        return { a.invoke() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the holder the creation extras when it has none, before any view model is first
        // used.
        val holder = componentManager().savedStateHandleHolder
        if (holder.isInvalid) holder.setExtras(defaultViewModelCreationExtras)
        savedStateHandleHolder = holder
        setContentView(R.layout.activity_workspace)
        val density = resources.displayMetrics.density
        // Widths below 600 dp count as compact: a 411 dp phone is compact, an 800 dp tablet is
        // not.
        compactLayout = resources.configuration.screenWidthDp < 600

        rootView = find(R.id.workspace_root)
        sessionTabBar = find(R.id.session_tab_bar)
        fileTreePanel = find(R.id.file_tree_panel)
        editorPanel = find(R.id.editor_panel)
        terminalView = find(R.id.terminal_view)
        keyboardToolbar = find(R.id.keyboard_toolbar)
        overlayConnecting = find(R.id.overlay_connecting)
        textConnectingStatus = find(R.id.text_connecting_status)
        statusDot = find(R.id.status_dot)
        textTitle = find(R.id.text_title)
        transcriptView = find(R.id.transcript_view)
        sidePanelHandle = find(R.id.side_chat_handle)
        editorTerminalFrame = find(R.id.editor_terminal_frame)
        editorSplitHandle = find(R.id.editor_split_handle)
        splitHandle = find(R.id.split_handle)
        bottomPanel = find(R.id.content_frame)
        sidePanel = find(R.id.side_chat_frame)

        ViewCompat.setOnApplyWindowInsetsListener(rootView, WorkspaceCallbacks(this, 2))

        // Session tabs
        sessionTabBar.onTabSelected = callback(10)
        sessionTabBar.onTabClosed = callback(11)
        sessionTabBar.onConnectionsTab = action(7)

        // Terminal and keyboard toolbar
        terminalView.onKeyInput = callback(2)
        // Opens the file at the link's line and column, then shows the editor in the way that
        // suits the screen size.
        terminalView.onPathTap = { link, dir -> editorModel().openFile(tappedPath(link.path, dir), link.line, link.column); showEditorForFile() }
        terminalView.onFocusChangeListener = FocusChangeHandler(0, this)
        // Every layout change of the terminal checks whether its grid size changed.
        terminalView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> onTerminalLayout() }
        keyboardToolbar.onSpecialKey = WorkspaceCallback(this, 3)
        keyboardToolbar.onTextKey = WorkspaceCallback(this, 4)
        keyboardToolbar.onFirstModifierChanged = WorkspaceCallback(this, 5)
        keyboardToolbar.onSecondModifierChanged = WorkspaceCallback(this, 6)
        // Once a key has gone out with modifiers, the toolbar's afterKeySent is called.
        terminalView.onModifiersUsed = keyboardToolbar::afterKeySent
        keyboardToolbar.onButtonClick = { pickFile() }
        applyKeyboardToolbarSetting()
        applyBellMode()

        // File tree and editor
        fileTreePanel.viewModel = fileTreeModel()
        fileTreePanel.onFileClick = callback(9)
        editorPanel.viewModel = editorModel()
        editorPanel.setCoroutineScope(lifecycleScope)

        // Top bar buttons
        find<View>(R.id.btn_files).setOnClickListener(WorkspaceActionListener(this, 0))
        find<View>(R.id.btn_editor).setOnClickListener(WorkspaceActionListener(this, 1))
        find<View>(R.id.btn_mic).setOnClickListener(WorkspaceActionListener(this, 4))
        find<View>(R.id.btn_bell).setOnClickListener(WorkspaceActionListener(this, 5))
        find<View>(R.id.btn_menu).setOnClickListener(WorkspaceActionListener(this, 3))

        // Split handle: drags move the dividers, a tap opens the closed panels or closes both
        val dragSide = WorkspaceCallback(this, 1)
        val dragEditor = WorkspaceCallback(this, 7)
        // One drag feeds both dividers: the x delta goes to WorkspaceCallback 1 and the y delta to
        // WorkspaceCallback 7.
        splitHandle?.onDrag = { dx, dy ->
            dragSide.invoke(dx)
            dragEditor.invoke(dy)
        }
        splitHandle?.onTap = { if (sidePanelShown && editorSplitShown) action(18)() else action(17)() }

        setUpFloatingButtons(density)
        // This first call runs before the row has a width, so the side panel gets the 240 dp
        // fallback until the posted call below.
        applyPanelLayout()

        // Back closes the connections list first; only when the list is hidden does it ask whether
        // to exit.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (connectionsShown) hideConnections() else showExitDialog()
            }
        })

        // Runs in the lifecycle scope, which cancels it when the activity is destroyed.
        lifecycleScope.launch { WorkspaceLifecycleCoroutine() }

        // The side panel width follows its ratio once the row has a width.
        rootView.post { applyPanelLayout() }

        val profileId = intent.getStringExtra("profile_id")
        // Only on a fresh start; after recreation with saved state the profile is not connected
        // again.
        if (savedInstanceState == null && profileId != null) callback(13)(profileId)
    }

    /** Builds the floating Esc/Backspace/Enter keys, the keyboard-toolbar toggle and the mic button. */
    private fun setUpFloatingButtons(density: Float) {
        val container = find<FrameLayout>(R.id.floating_container)
        val micButton = find<FrameLayout>(R.id.mic_button)
        val column = find<LinearLayout>(R.id.mic_column)
        this.micButton = micButton
        // 48 dp in px; at density 3 this is 144 px, also used as the indicator's width and height.
        micIdleSize = (48 * density).toInt()
        val indicator = RecordingIndicatorView(this)
        column.addView(indicator, LinearLayout.LayoutParams(micIdleSize, micIdleSize))
        recordingIndicator = indicator

        val esc = find<View>(R.id.btn_esc)
        val backspace = find<View>(R.id.btn_backspace)
        val enter = find<View>(R.id.btn_enter)
        val image = find<ImageView>(R.id.btn_image)
        // Maps each floating key to its action, so the one shared touch listener can tell which
        // key was touched.
        val handlers = HashMap<View, Any>()
        handlers[esc] = WorkspaceAction(this, 1)
        handlers[backspace] = WorkspaceAction(this, 2)
        handlers[enter] = WorkspaceAction(this, 3)
        val margin = (8 * density).toInt()
        // The Ref holders give the listener its own mutable state across events; only micState is
        // shared with the activity.
        val listener = MicButtonTouchListener(
            container, Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), micButton, Ref.FloatRef(), Ref.BooleanRef(),
            indicator, Ref.ObjectRef<Runnable?>(), handlers, image, Ref.ObjectRef<Runnable?>(), density, micState,
            this, margin, (72 * density).toInt(), Ref.ObjectRef<Runnable?>(),
        )
        // The indicator gets the same listener as the keys and the image button.
        for (v in listOf(esc, backspace, enter, image, indicator)) v.setOnTouchListener(listener)
        // Posted so the container has been measured before MicButtonLayouter runs.
        container.post(MicButtonLayouter(container, this, micButton, margin))
    }

    // ---- panels ----

    /** Applies the side panel, editor split and editor visibility with their ratios. */
    fun applyPanelLayout() {
        // sidePanel must already be set, as onCreate does, or this throws.
        val side = sidePanel!!
        side.visibility = if (sidePanelShown) View.VISIBLE else View.GONE
        sidePanelHandle?.visibility = side.visibility
        val row = side.parent as View
        // Free width excludes padding and the side handle; before the first layout the row width
        // is 0, so the 240 dp fallback below is used.
        val available = row.width - row.paddingLeft - row.paddingRight - (sidePanelHandle?.width ?: 0)
        val sideParams = side.layoutParams as LinearLayout.LayoutParams
        // For example, a 1200 px row with no padding and a 24 px handle leaves 1176 px, and a
        // ratio of 0.3 gives 352 px.
        sideParams.width = if (available > 0) (sidePanelRatio * available).toInt() else (240 * resources.displayMetrics.density).toInt()
        side.layoutParams = sideParams

        // Split mode shows both; otherwise showingEditor picks either the editor or the terminal.
        val editorVisible = editorSplitShown || showingEditor
        val terminalVisible = editorSplitShown || !showingEditor
        editorPanel.visibility = if (editorVisible) View.VISIBLE else View.GONE
        editorSplitHandle?.visibility = if (editorSplitShown) View.VISIBLE else View.GONE
        val frame = editorTerminalFrame
        // While the connections list is shown, the terminal frame's visibility is left as it is.
        if (frame != null && !connectionsShown) frame.visibility = if (terminalVisible) View.VISIBLE else View.GONE
        val editorParams = editorPanel.layoutParams as LinearLayout.LayoutParams
        // At a ratio of 0.7 the editor gets weight 0.7 and the terminal about 0.3; outside split
        // mode each visible one fills the space alone with weight 1.
        editorParams.weight = if (editorSplitShown) editorSplitRatio else 1f
        editorPanel.layoutParams = editorParams
        if (frame != null) {
            val frameParams = frame.layoutParams as LinearLayout.LayoutParams
            frameParams.weight = if (editorSplitShown) 1f - editorSplitRatio else 1f
            frame.layoutParams = frameParams
        }

        val handle = splitHandle
        val handleLeft = sidePanelHandle
        val handleRight = editorSplitHandle
        if (handle != null && handleLeft != null && handleRight != null) {
            // The mode chooses only the drawing: two strokes for DRAG, one otherwise.
            handle.mode = when {
                sidePanelShown && editorSplitShown -> SplitHandleView.Mode.DRAG
                sidePanelShown -> SplitHandleView.Mode.COLLAPSE_LEFT
                editorSplitShown -> SplitHandleView.Mode.COLLAPSE_RIGHT
                else -> SplitHandleView.Mode.RESTORE_LEFT
            }
            val anchor = handle.parent as View
            // Hands the anchor, the floating handle and both divider handles to
            // SplitHandleLayoutListener, which runs on a later global layout, after the changes
            // above take effect.
            anchor.viewTreeObserver.addOnGlobalLayoutListener(SplitHandleLayoutListener(anchor, handle, handleLeft, handleRight, this))
        }
        // The terminal size is resent once the new layout is done.
        resizeLocked = true
        rootView.requestLayout()
        // Posted to the terminal so that DispatchRunnable 18 runs after the layout requested just
        // above.
        terminalView.post(DispatchRunnable(18, this))
    }

    private fun onTerminalLayout() {
        val cols = terminalView.columns
        val rows = terminalView.rows
        // Skips layouts before the grid has a size and those that keep the same columns and rows;
        // going from 80x24 to 100x24 passes.
        if (cols <= 0 || rows <= 0 || (cols == lastCols && rows == lastRows)) return
        // Cancelling the previous job means a quick run of layouts hands on only the last size.
        resizeJob?.cancel()
        resizeJob = lifecycleScope.launch { SplitSizeUpdateCoroutine(cols, rows) }
    }

    fun showEditor() {
        currentPanel = "editor"
        showEditorPanel()
    }

    fun showEditorPanel() {
        showingEditor = true
        applyPanelLayout()
    }

    fun hideEditorPanel() {
        showingEditor = false
        currentPanel = "terminal"
        applyPanelLayout()
    }

    /**
     * A relative path tapped in the terminal lies in the directory its prompt names, else in the home; "~" is the file
     * tree's home, so the path takes the same absolute form as the tree's and one file gets one tab.
     */
    private fun tappedPath(path: String, dir: String?): String {
        // For example, "src/a.kt" with dir "/srv/app/" gives "/srv/app/src/a.kt"; with no dir it
        // becomes "~/src/a.kt".
        val full = if (path.startsWith("/") || path.startsWith("~")) path else "${(dir ?: "~").trimEnd('/')}/$path"
        // With home "/home/u/", "~/src/a.kt" becomes "/home/u/src/a.kt"; a bare "~" with no slash
        // stays as it is.
        return if (full.startsWith("~/")) fileTreeModel().homePath.value.trimEnd('/') + full.substring(1) else full
    }

    private fun showEditorForFile() {
        // Compact screens run action 15 instead of showing the editor panel.
        if (compactLayout) action(15)() else showEditor()
    }

    /**
     * A hidden editor never counts as focused, even if its view kept focus.
     */
    fun isEditorFocused(): Boolean = editorPanel.visibility == View.VISIBLE && editorPanel.editor.hasFocus()

    // ---- sessions ----

    fun refreshSessions() {
        // Reads the session list and the active id from the view model at the time of the call.
        sessionTabBar.setSessions(sessionViewModel().sessions.value, sessionViewModel().activeSessionId.value)
    }

    fun switchSession(sessionId: String) {
        sessionViewModel().switchSession(sessionId)
    }

    fun closeSession(sessionId: String) {
        sessionViewModel().closeSession(sessionId)
    }

    /** Hides the connections list and brings back the panels it replaced. */
    fun hideConnections() {
        // Returns at once when the list is already hidden, so a second call does nothing.
        if (!connectionsShown) return
        connectionsShown = false
        connectionsJob?.cancel()
        connectionsJob = null
        sessionTabBar.setConnectionsTabActive(false)
        connectionListView?.visibility = View.GONE
        findViewById<View>(R.id.compact_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.compact_status_bar)?.visibility = View.VISIBLE
        (terminalView.parent as? View)?.visibility = View.VISIBLE
        splitHandle?.visibility = View.VISIBLE
        bottomPanel?.visibility = View.VISIBLE
        // Every panel is made visible here; applyPanelLayout just after hides again the ones whose
        // flags say they are closed.
        sidePanel?.visibility = View.VISIBLE
        applyKeyboardToolbarSetting()
        applyPanelLayout()
    }

    fun onConnected() {
        val prefs = preferencesHolder.preferences
        val power = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The prompt appears at most once: it is skipped if already shown or if the app is already
        // exempt, and the flag is saved before the dialog opens.
        if (prefs.getBoolean("battery_prompt_shown", false) || power.isIgnoringBatteryOptimizations(packageName)) return
        prefs.edit().putBoolean("battery_prompt_shown", true).apply()
        showBatteryDialog()
    }

    // ---- menu and dialogs ----

    fun showMenu() {
        val menu = PopupMenu(this, find(R.id.btn_menu))
        // Item ids 7, 200 and 201 are handled directly; the others reach WorkspaceActionListener
        // by remainder: 107 gives 7, 108 gives 8, 102 gives 2 and 6 stays 6.
        menu.menu.add(0, 7, 0, "Connections")
        menu.menu.add(0, 6, 1, "Upload image")
        menu.menu.add(0, 107, 2, "Paste")
        menu.menu.add(0, 108, 3, "Toggle keyboard")
        menu.menu.add(0, 102, 4, "Settings")
        menu.menu.add(0, 200, 5, "Battery optimization")
        menu.menu.add(0, 201, 6, "Exit")
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                7 -> action(7)()
                200 -> showBatteryDialog()
                201 -> showExitDialog()
                else -> WorkspaceActionListener(this, item.itemId % 100).onClick(rootView)
            }
            true
        }
        menu.show()
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle("Exit workspace")
            .setMessage("Close the workspace?")
            .setPositiveButton("Exit", DialogChoiceListener(this, 0))
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showBatteryDialog() {
        AlertDialog.Builder(this)
            .setTitle("Battery optimization")
            .setMessage("Allow SytaTor to run in the background so SSH sessions stay connected.")
            .setPositiveButton("Open settings", DialogChoiceListener(this, 2))
            .setNegativeButton("Later", null)
            .show()
    }

    /** Asks where a picked image goes, then opens the image picker. */
    fun pickFile() {
        AlertDialog.Builder(this)
            .setTitle("Upload image to")
            .setItems(arrayOf("/tmp", "Project images folder"), DialogChoiceListener(this, 1))
            .show()
    }

    fun pasteClipboard() {
        terminalView.paste()
    }

    fun toggleKeyboard() {
        terminalView.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus goes to the terminal first, so the soft keyboard toggles for it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    private fun applyKeyboardToolbarSetting() {
        // Shown by default when the preference was never set.
        keyboardToolbar.visibility = if (preferencesHolder.preferences.getBoolean("show_keyboard_toolbar", true)) View.VISIBLE else View.GONE
    }

    fun applyBellMode() {
        // Bell mode is 2 when the preference was never set.
        terminalView.bellMode = preferencesHolder.preferences.getInt("bell_mode", 2)
    }

    // ---- voice input ----

    private fun newVoiceDialog(): VoiceInputDialog {
        val session = VoiceInputDialog(this)
        session.onRecordStart = action(13)
        session.onRecordStop = action(14)
        session.onCancel = action(12)
        session.onResult = callback(16)
        // A dialog closed by Back, Cancel or Send also ends the session (Cancel and Send drop it
        // first), so the mic starts a new one next time.
        session.setOnDismissListener { if (voiceDialog === session || voiceDialog == null) { releaseRecognizer(); stopVoiceInput(); voiceDialog = null } }
        voiceDialog = session
        return session
    }

    private fun hasMicPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /** Opens the voice dialog, asking for the microphone first when needed. */
    fun startVoiceInput() {
        // Without permission, the wish to start is remembered in voiceStartPending and the request
        // result is left to WorkspaceCallbacks kind 1.
        if (!hasMicPermission()) {
            voiceStartPending = true
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        // A tap-started dialog is not continuous, unlike beginRecording.
        continuousListening = false
        newVoiceDialog().show()
    }

    fun toggleVoiceInput() {
        val session = voiceDialog
        if (session == null) {
            startVoiceInput()
        } else {
            // Dismissing runs the dismiss listener, which clears voiceDialog; after that the same
            // action as the dialog's Cancel runs.
            session.dismiss()
            action(12)()
        }
    }

    /** Hold-to-talk: listens continuously into the voice dialog until the mic is released. */
    fun beginRecording() {
        continuousListening = true
        val session = newVoiceDialog()
        session.show()
        session.startRecording()
    }

    /** Ends a recognition run: the mic goes back to its idle state. */
    fun stopVoiceInput() {
        continuousListening = false
        micState.element = false
        hideRecordingOverlay()
    }

    fun releaseRecognizer() {
        // Destroying and then nulling lets this run more than once; onDestroy and
        // exitRecordingMode both call it.
        speechRecognizer?.destroy()
        speechRecognizer = null
    }

    fun hideRecordingOverlay() {
        isRecording = false
        val indicator = recordingIndicator ?: return
        val params = indicator.layoutParams
        // Both dimensions go back to the idle size set in setUpFloatingButtons.
        params.width = micIdleSize
        params.height = micIdleSize
        indicator.layoutParams = params
        updateMicButton()
        transcriptView?.visibility = View.GONE
    }

    fun updateMicButton() {
        // The indicator follows isRecording, so hideRecordingOverlay clears that flag before
        // calling this.
        recordingIndicator?.recording = isRecording
    }

    fun flushDisplayBuffer() {
        transcriptView?.text = ""
    }

    fun exitRecordingMode() {
        stopVoiceInput()
        releaseRecognizer()
    }

    /** Applies the stored settings, also after coming back from the settings screen. */
    override fun onResume() {
        super.onResume()
        val prefs = preferencesHolder.preferences
        // The font size is 14 when never set.
        editorPanel.setEditorFontSize(prefs.getFloat("font_size", 14f))
        // The flag is cleared when the setting is off, so turning it off takes effect on the next
        // resume.
        if (prefs.getBoolean("keep_screen_on", false)) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        // The recognizer is released on every destroy, configuration changes included.
        releaseRecognizer()
        // Leaving the workspace closes its sessions, so the connection notification goes too.
        if (isFinishing) stopService(Intent(this, SshConnectionService::class.java))
        super.onDestroy()
        // The holder is cleared after super.onDestroy.
        savedStateHandleHolder?.clear()
    }
}

/*
 * Handles clicks on the editor panel's controls, choosing the action by index: search navigation,
 * closing or toggling the search bar, saving the current file, switching between the editor text
 * and a git diff, loading commit history, and hiding banners. Every branch reads and writes state
 * on the target panel. The diff and history branches share tabJob: each cancels the job stored
 * there before launching a new one, so starting either replaces whichever was running.
 */
package app.editor.git

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import app.editor.git.OpenDocumentCoroutine
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import app.editor2.SaveFileCoroutine

class EditorPanelClickListener(
    val target: EditorPanelView,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                val self = target

                // Each search action does nothing while the searcher has no query.
                if (self.editor.searcher.hasQuery()) {
                    self.editor.searcher.gotoNext()
                    self.updateSearchCount()
                }
            }

            1 -> {
                val self = target

                if (self.editor.searcher.hasQuery()) {
                    val searcher = self.editor.searcher
                    // Select the previous match before the cursor, wrapping around to the last one.
                    searcher.gotoPrevious()
                    self.updateSearchCount()
                }
            }

            2 -> {
                val self = target

                self.hideSearchBar()
            }

            3 -> {
                val self = target

                // Nothing opens while showingDiff is set, and nothing opens without a view model or
                // a current file.
                if (self.showingDiff) return

                val mainViewModel = self.viewModel ?: return

                val selected = mainViewModel.currentFile() ?: return

                // The save runs in the view model's viewModelScope, so it is cancelled when that
                // view model is cleared rather than with the panel's coroutineScope.
                mainViewModel.viewModelScope.launch(
                    block = SaveFileCoroutine(mainViewModel, selected, null) as suspend CoroutineScope.() -> Unit,
                )
            }

            4 -> {
                val self = target

                val searchBar = self.binding.searchBar

                // Acts as a toggle: a visible bar is hidden through hideSearchBar, and any other
                // visibility shows it.
                if (searchBar.visibility == View.VISIBLE) {
                    self.hideSearchBar()
                } else {
                    searchBar.visibility = View.VISIBLE
                    val input = self.binding.searchInput

                    // Focus goes to the input before showSoftInput, since the keyboard is shown
                    // for the focused view.
                    input.requestFocus()
                    val imm = self.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.showSoftInput(input, 0)
                }
            }

            5 -> {
                val self = target

                // When showingDiff is set, the panel becomes editable again and reloads the current
                // file's content. Otherwise a diff is loaded.
                if (self.showingDiff) {
                    self.showingDiff = false
                    self.editor.run {
                        isEditable = true

                        val viewModel = self.viewModel

                        val file = viewModel?.currentFile()
                        val content = file?.content

                        // isUpdatingText is true only while setText replaces the text; with no
                        // file or content, the existing text stays.
                        content?.let {
                            self.isUpdatingText = true
                            setText(content)
                            self.isUpdatingText = false
                        }

                        // Line styles are cleared and the editor redrawn whether or not the text
                        // was replaced.
                        styles?.eraseAllLineStyles()
                        invalidate()
                    }
                    // Restores the non-diff chrome: the title shows currentPath, the diff button
                    // is drawn at 0.6 alpha and the diff banner is removed from layout.
                    self.binding.run {
                        title.text = self.currentPath
                        diffButton.alpha = 0.6f
                        diffBanner.visibility = View.GONE
                    }
                    self.refreshGitDiff()
                } else {
                    // Nothing happens unless currentPath, gitService and coroutineScope are all
                    // set; refreshDocument then resolves the git root, cached in gitRoot, and
                    // shows the diff or the not-in-git state.
                    self.currentPath?.let { path ->
                        self.gitService?.let { git ->
                            self.coroutineScope?.let { scope ->
                                self.tabJob?.cancel(null)
                                self.tabJob = scope.launch {
                                    refreshDocument(self, git, path)
                                }
                            }
                        }
                    }
                }
            }

            6 -> {
                val self = target

                self.currentPath?.let { path ->
                    self.gitService?.let { git ->
                        self.coroutineScope?.let { scope ->
                            self.tabJob?.cancel(null)
                            self.tabJob = scope.launch {
                                // loadOutline shows up to 50 history entries for the root, or the
                                // not-in-git log state when no root resolves.
                                loadOutline(self, git, path)
                            }
                        }
                    }
                }
            }

            7 -> {
                val self = target

                self.binding.infoBanner.visibility = View.GONE
            }

            else -> {
                val self = target

                self.binding.hintBanner.visibility = View.GONE
            }
        }
    }
}

package app.editor.git

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import app.editor.git.OpenDocumentCoroutine
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.launch

class EditorPanelClickListener(
    val target: EditorPanelView,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                val self = target

                // Each search action does nothing while searcher.b is null.
                if (self.editor.searcher.b != null) {
                    self.editor.searcher.c()
                    self.updateSearchCount()
                }
            }

            1 -> {
                val self = target

                if (self.editor.searcher.b != null) {
                    val searcher = self.editor.searcher
                    searcher.a()
                    // Select the previous match before the cursor, wrapping around to the last one.
                    if (searcher.d()) {
                        val results = searcher.e
                        if (results != null && results.e != 0) {
                            val editor = searcher.a
                            // Starts from the match index that j returns for the cursor position.
                            var matchIndex = results.j(editor.cursor.c.a)
                            if (matchIndex == results.e || (results.i(matchIndex) shr 32).toInt() >= matchIndex) {
                                matchIndex--
                            }
                            // Before the first match, it wraps around to the last match.
                            if (matchIndex < 0) {
                                matchIndex = results.e - 1
                            }
                            if (matchIndex >= 0 && matchIndex < results.e) {
                                val range = results.i(matchIndex)
                                // A range packs the start in the high 32 bits and the end in the
                                // low 32. For example, 0x0000000A_00000014 gives start 10 and end
                                // 20.
                                val start = editor.text.n().z((range shr 32).toInt())
                                val end = editor.text.n().z((range and 0xffffffffL).toInt())
                                editor.k0(start.b, start.c, end.b, end.c, true, 6)
                            }
                        }
                    }
                    self.updateSearchCount()
                }
            }

            2 -> {
                val self = target

                self.hideSearchBar()
            }

            3 -> {
                val self = target

                // Nothing opens while unusedFlag is set, and nothing opens without a view model or
                // a current file.
                if (self.unusedFlag) return

                val mainViewModel = self.viewModel ?: return

                val selected = mainViewModel.currentFile() ?: return

                mainViewModel.viewModelScope.launch(
                    block = OpenDocumentCoroutine(mainViewModel, selected),
                )
            }

            4 -> {
                val self = target

                val searchBar = self.binding.searchBar

                // The same button shows and hides the search bar.
                if (searchBar.visibility == View.VISIBLE) {
                    self.hideSearchBar()
                } else {
                    searchBar.visibility = View.VISIBLE
                    val input = self.binding.searchInput

                    // The input gets focus first because the soft keyboard is shown for the
                    // focused view.
                    input.requestFocus()
                    val imm = self.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.showSoftInput(input, 0)
                }
            }

            5 -> {
                val self = target

                // When unusedFlag is set, the panel becomes editable again and reloads the current
                // file's content. Otherwise a diff is loaded.
                if (self.unusedFlag) {
                    self.unusedFlag = false
                    self.editor.run {
                        isEditable = true

                        val viewModel = self.viewModel

                        val diffData = viewModel?.currentFile()
                        val jsonBuffer = diffData?.content

                        jsonBuffer?.let {
                            // isUpdatingText is true only while setText runs.
                            self.isUpdatingText = true
                            setText(jsonBuffer)
                            self.isUpdatingText = false
                        }

                        styles?.d()
                        invalidate()
                    }
                    self.binding.run {
                        titleText.text = self.languageId
                        diffButton.alpha = 0.6f
                        diffBanner.visibility = View.GONE
                    }
                    self.refreshGitDiff()
                } else {
                    self.languageId?.let { lang ->
                        self.gitService?.let { gr ->
                            self.coroutineScope?.let { scope ->
                                self.tabJob?.cancel(null)
                                self.tabJob = scope.launch {
                                    refreshDocument(self, gr, lang)
                                }
                            }
                        }
                    }
                }
            }

            6 -> {
                val self = target

                self.languageId?.let { lang ->
                    self.gitService?.let { gr ->
                        self.coroutineScope?.let { scope ->
                            self.tabJob?.cancel(null)
                            self.tabJob = scope.launch {
                                loadOutline(self, gr, lang)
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

/*
 * Answers git questions about remote files by running git commands on an exec channel and parsing
 * their text output. Every public call builds a git -C command on a quoted directory and hands it
 * to run, which works on the IO dispatcher. A failed or non-zero exit comes back as no result: a
 * null root, an empty map, an empty list or empty text. resolveRoot supplies the root that the
 * other calls take.
 */
package app.git

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.sshd.client.channel.ClientChannelEvent
import org.apache.sshd.client.session.ClientSession
import java.io.ByteArrayOutputStream
import java.util.EnumSet
import java.util.concurrent.TimeUnit

/**
 * Runs git on the server over the session's exec channel. Paths are quoted for the remote shell.
 */
class GitService(private val session: ClientSession) {

    /** The repository root holding the file, or null when the file is outside a repository. */
    suspend fun resolveRoot(path: String): String? {
        // Takes the path's directory: "/home/u/a.txt" gives "/home/u", a bare name gives ".", and
        // "/a.txt" gives "", which becomes "/".
        val dir = path.substringBeforeLast('/', ".").ifEmpty { "/" }
        // Empty output also counts as no repository.
        return run("git -C ${quote(dir)} rev-parse --show-toplevel")?.trim()?.ifEmpty { null }
    }

    /** Changed lines of the working file against HEAD, by 1-based line number. */
    suspend fun getLineChanges(root: String, path: String): Map<Int, LineChangeStatus> {
        // With -U0 there are no context lines, so each hunk header gives the exact changed ranges.
        val diff = run("git -C ${quote(root)} diff --no-color -U0 HEAD -- ${quote(path)}") ?: return emptyMap()
        val changes = LinkedHashMap<Int, LineChangeStatus>()
        for (line in diff.lines()) {
            val hunk = HUNK.find(line) ?: continue
            val oldCount = hunk.groupValues[1].ifEmpty { "1" }.toInt()
            val newStart = hunk.groupValues[2].toInt()
            val newCount = hunk.groupValues[3].ifEmpty { "1" }.toInt()
            when {
                // Removed lines are marked on the line they were removed after.
                newCount == 0 -> changes[maxOf(newStart, 1)] = LineChangeStatus.DELETED
                oldCount == 0 -> for (n in newStart until newStart + newCount) changes[n] = LineChangeStatus.ADDED
                else -> for (n in newStart until newStart + newCount) changes[n] = LineChangeStatus.MODIFIED
            }
        }
        return changes
    }

    /** The unified diff of the working file against HEAD; empty when nothing changed. */
    suspend fun getDiffText(root: String, path: String): String =
        run("git -C ${quote(root)} diff --no-color HEAD -- ${quote(path)}") ?: ""

    /** The newest commits of the repository, at most limit of them. */
    suspend fun getHistory(root: String, limit: Int): List<CommitInfo> {
        // %x1f puts a 0x1f separator between the full hash, short hash, subject, author and short
        // date, since a subject can hold spaces or tabs.
        val log = run("git -C ${quote(root)} log -n $limit --date=short --format=%H%x1f%h%x1f%s%x1f%an%x1f%ad")
            ?: return emptyList()
        return log.lines().filter { it.isNotBlank() }.map { line ->
            val f = line.split('\u001f')
            // Missing trailing fields become empty strings instead of throwing.
            CommitInfo(f[0], f.getOrElse(1) { "" }, f.getOrElse(2) { "" }, f.getOrElse(3) { "" }, f.getOrElse(4) { "" })
        }
    }

    /** The commit's header and diff as git show prints it. */
    suspend fun getTextAt(root: String, commitId: String): String =
        run("git -C ${quote(root)} show --no-color ${quote(commitId)}") ?: ""

    // Returns the command's output, or null when it fails or exits with a non-zero status.
    private suspend fun run(command: String): String? = withContext(Dispatchers.IO) {
        val out = ByteArrayOutputStream()
        session.createExecChannel(command).use { channel ->
            channel.setOut(out)
            // Error output goes to its own buffer and is dropped, so it never mixes into the
            // parsed text.
            channel.setErr(ByteArrayOutputStream())
            // Opening waits up to 15 seconds, and the command then gets up to 60 seconds to close;
            // if it is still running, exitStatus is not 0 and the result is null.
            channel.open().verify(TIMEOUT_MS)
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), TimeUnit.SECONDS.toMillis(60))
            if (channel.exitStatus == 0) out.toString(Charsets.UTF_8.name()) else null
        }
    }

    /**
     * Wraps the string in single quotes and turns each ' into '\'' (close, escaped quote, reopen),
     * so it's becomes 'it'\''s'.
     */
    private fun quote(s: String) = "'" + s.replace("'", "'\\''") + "'"

    private companion object {
        const val TIMEOUT_MS = 15_000L
        /**
         * Group 1 is the old count, group 2 the new start and group 3 the new count; the old start
         * is not captured.
         */
        val HUNK = Regex("^@@ -\\d+(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@")
    }
}

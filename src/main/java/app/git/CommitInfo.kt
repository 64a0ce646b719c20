package app.git

/**
 * One entry of the git log: the full commit id, its short hash and the subject, author and date
 * as git prints them.
 */
data class CommitInfo(
    @JvmField val id: String,
    @JvmField val hash: String,
    @JvmField val message: String,
    @JvmField val author: String,
    @JvmField val date: String
)

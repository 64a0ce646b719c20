package app.model

/** How a profile authenticates; stored by name, ordinal 0 is password and 1 is key. */
enum class AuthType { PASSWORD, PRIVATE_KEY }

package model

/** Whether this run of the app is a fresh install or an update. */
enum class InstallType { INSTALL, UPDATE }

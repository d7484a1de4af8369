/* Stand-in for the in-app engine's campaign update type and session termination data (not served). */
package model

enum class CampaignUpdateType { SHOWN, CLICKED, DISMISSED }

data class SessionTerminationMeta(val reason: String)

/* Stand-in for the in-app engine's payload type (not served). */
package payload

data class InAppPayload(val campaignId: String, val content: String)

/* Stand-in for the in-app engine's campaign type (not served). */
package campaign

data class Campaign(val campaignId: String)

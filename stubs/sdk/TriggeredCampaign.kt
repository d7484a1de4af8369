/* Stand-in for the in-app engine's triggered campaign type (not served). */
package sdk

data class TriggeredCampaign(val campaignId: String, val triggerEvent: String)

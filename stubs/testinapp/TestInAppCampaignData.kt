/* Stand-in for the in-app engine's test in-app data (not served). */
package testinapp

data class TestInAppCampaignData(val campaignId: String)

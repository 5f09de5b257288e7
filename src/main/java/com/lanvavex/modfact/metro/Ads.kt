/*
 * Log tags for each ad format and the ad unit IDs. AD_ID_BANNER is the unit assigned to every
 * banner view built by AdaptiveBannerAdPresenter.
 */
package com.lanvavex.modfact.metro

const val TAG_INTER: String = "ADS_INTERSTITIAL"
const val TAG_BANNER: String = "ADS_BANNER"
const val TAG_REWARDED: String = "ADS_REWARDED"
const val TAG_APP_OPEN: String = "ADS_APP_OPEN"
const val TAG_NATIVE: String = "ADS_NATIVE"

const val AD_ID_APP_OPEN: String = "YOUR_APP_OPEN_AD_UNIT_ID"
const val AD_ID_BANNER: String = "YOUR_BANNER_AD_UNIT_ID"
const val AD_ID_INTERSTITIAL: String = "YOUR_INTERSTITIAL_AD_UNIT_ID"
const val AD_ID_REWARDED: String = "YOUR_REWARDED_AD_UNIT_ID"

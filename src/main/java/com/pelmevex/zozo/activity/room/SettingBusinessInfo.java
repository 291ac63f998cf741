package com.pelmevex.zozo.activity.room;

import com.pelmevex.zozo.activity.redpacket.menChartSponsorActivity;

/**
 * The merchant's own information (name, logo, picture, website, introduction) shown with their red
 * packets, opened from the merchant red-packet page (BusinessRedPocketActivity). It is the merchant
 * info editor menChartSponsorActivity (cz:busread to read, set:bussign to save),
 * reached from this page.
 */
public class SettingBusinessInfo extends menChartSponsorActivity {
}
